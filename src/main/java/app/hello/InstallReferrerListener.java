/*
 * Gets the setup result of the application's referrerClient. It reads the referrer string only on
 * OK, and ends the client's connection whatever the code, so the client is not left bound.
 */
package app.hello;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.telveren.vpn.server.tool.app.HelloApplication;

import util.Prefs;

/** Stores the install referrer (Prefs "Install_Referrer") once the client connects, then ends the connection. */
public class InstallReferrerListener implements InstallReferrerStateListener {

    public final HelloApplication app;

    public InstallReferrerListener(HelloApplication app) {
        this.app = app;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK has a referrer to read; other codes store nothing.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                Prefs.putString("Install_Referrer", app.referrerClient.getInstallReferrer().getInstallReferrer());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Runs for every response code, including failures.
        app.referrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
