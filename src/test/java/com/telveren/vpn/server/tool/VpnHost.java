/*
 * Both methods share the static service and startId. install runs once, before the app binds, to
 * create the stub service and wire bindService to its binder. deliver runs whenever the app may
 * have started or stopped the service: it drains Robolectric's record of started services into
 * onStartCommand, so the state callbacks fire synchronously inside the test.
 */
package com.telveren.vpn.server.tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.github.shadowsocks.bg.VpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Plays the system's part for the VPN service under Robolectric: creates it, makes bindService hand out
 * its binder, and passes the intents the app started to it.
 */
public final class VpnHost {
    public static VpnService service;
    /**
     * Counts up across every delivery since the class loaded, so the first intent delivered gets
     * 1; install does not reset it.
     */
    static int startId;

    /** Creates the service and registers its binder, with the VPN permission already granted. */
    public static VpnService install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        // connectedAt is static and outlives an earlier test's service, so it is cleared before a
        // new service is created.
        VpnService.connectedAt = 0;
        service = Robolectric.buildService(VpnService.class).create().get();
        // onBind(null) is enough because the stub returns the same binder for any intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnService.class),
                service.onBind(null));
        // Android calls onServiceDisconnected only when the service dies, never on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /**
     * Runs what the main looper holds, then hands every start/stop intent sent to the service so far to its onStartCommand, in order. Robolectric
     * also lists bindService intents as started; they carry neither profile id nor stop action and are dropped.
     */
    public static void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first lets startService calls still queued on the main looper be recorded before
        // the list is drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (VpnService.class.getName().equals(intent.getComponent().getClassName())
                    && (intent.hasExtra(VpnService.EXTRA_PROFILE_ID) || VpnService.ACTION_STOP.equals(intent.getAction()))) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }
}
