/*
 * Static state set once by init: the application used to send intents, and the launcher that
 * Options uses. startService sends the current profileId as an extra, so switchProfile must come
 * first. stopService sends ACTION_STOP to the same service.
 */
package core;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.github.shadowsocks.bg.VpnService;
import com.github.shadowsocks.database.PrivateDatabase;

import launch.ActivityLauncher;

/** Controls the VPN service: which profile it runs, start and stop. */
public final class AdsManager {
    public static Application app;
    public static ActivityLauncher launcher;
    /** The profile the next start runs. */
    public static long profileId;

    public static void init(Application application, ActivityLauncher activityLauncher) {
        app = application;
        launcher = activityLauncher;
        PrivateDatabase.init(application);
    }

    /** The last screen is gone: closes the profile database (it reopens on use). */
    public static void release() {
        PrivateDatabase.close();
    }

    public static void switchProfile(long id) {
        profileId = id;
    }

    public static void startService() {
        app.startService(new Intent(app, VpnService.class).putExtra(VpnService.EXTRA_PROFILE_ID, profileId));
    }

    public static void stopService() {
        app.startService(new Intent(app, VpnService.class).setAction(VpnService.ACTION_STOP));
    }

    /** How long the service has been Connected, 0 when it is not. */
    public static long connectedMillis() {
        // Subtracts from elapsedRealtime, so connectedAt must be on that clock. For example,
        // connectedAt 5000 and now 65000 give 60000 ms.
        return VpnService.connectedAt == 0 ? 0 : SystemClock.elapsedRealtime() - VpnService.connectedAt;
    }
}
