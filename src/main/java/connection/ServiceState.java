/*
 * Wraps the binder received on connection. Each getState call asks the service again, so the value
 * is current but needs the binding to be alive.
 */
package connection;

import android.os.RemoteException;

import com.github.shadowsocks.bg.VpnService;

/** The bound service's state, read on demand. */
public class ServiceState {
    public final VpnService.LocalBinder binder;

    public ServiceState(VpnService.LocalBinder binder) {
        this.binder = binder;
    }

    /** The service's state code, an ordinal of VpnState. */
    public int getState() throws RemoteException {
        return binder.getState();
    }
}
