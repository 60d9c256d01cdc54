/*
 * A screen calls connect, which binds with BIND_AUTO_CREATE. On connection the binder gets this
 * object as its callback along with the stored traffic interval, and the listener receives a
 * ServiceState. Service callbacks then arrive as stateChanged and trafficUpdated, mapped to
 * VpnState and ProfileInfo. disconnect unregisters and unbinds, and must get the same activity
 * that connected.
 */
package connection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.github.shadowsocks.bg.VpnService;

import state.VpnState;

/**
 * Binds a screen to the VPN service and passes the service's states and traffic rates to its listener.
 */
public class VpnConnector implements ServiceConnection, VpnService.Callback {

    public interface VpnConnectorListener {
        void onStateChanged(VpnState state, String msg);

        void onStatusChanged(ServiceState state);

        void onServiceStopped();

        void onTrafficUpdated(ProfileInfo info);

        /** The binding died; the listener may bind again. */
        void onServiceRebound();

        /** disconnect() has unbound the service. */
        void onServiceUnbound();
    }

    public VpnConnectorListener listener;
    public VpnService.LocalBinder binder;
    public long trafficInterval;
    /**
     * Whether bindService succeeded. disconnect unbinds only when this is set, because unbinding a
     * connection that was never bound throws.
     */
    boolean bound;

    public void connect(Activity act, VpnConnectorListener l) {
        listener = l;
        bound = act.bindService(new Intent(act, VpnService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Activity act) {
        if (binder != null) {
            // Unregisters before dropping the binder, so the service stops calling into a screen
            // that is going away.
            binder.unregisterCallback(this);
            binder = null;
        }
        if (bound) {
            bound = false;
            act.unbindService(this);
            listener.onServiceUnbound();
        }
    }

    /** Traffic updates every ms milliseconds; 0 stops them. */
    public void setTrafficInterval(long ms) {
        // Kept so that a value set before the connection is applied in onServiceConnected.
        trafficInterval = ms;
        if (binder != null) {
            binder.setTrafficInterval(this, ms);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = (VpnService.LocalBinder) service;
        binder.registerCallback(this);
        binder.setTrafficInterval(this, trafficInterval);
        listener.onStatusChanged(new ServiceState(binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The service's process is gone but the binding stays, and the system may connect it again
        // later.
        binder = null;
        listener.onServiceStopped();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // The system does not reconnect a dead binding, so the listener hears that the service
        // stopped and then that it may bind again.
        binder = null;
        listener.onServiceStopped();
        listener.onServiceRebound();
    }

    @Override
    public void stateChanged(int state) {
        // The code indexes VpnState.values(), so both sides must keep the same order; a code out
        // of range throws.
        listener.onStateChanged(VpnState.values()[state], null);
    }

    @Override
    public void trafficUpdated(long txRate, long rxRate) {
        ProfileInfo info = new ProfileInfo();
        info.uploadRate = txRate;
        info.downloadRate = rxRate;
        listener.onTrafficUpdated(info);
    }
}
