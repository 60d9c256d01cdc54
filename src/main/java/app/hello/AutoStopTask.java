/*
 * Runs on a Timer thread and reads the connected time and Prefs there. It posts the stop to the
 * main thread and counts each stop in Relax_Auto_Stop_Count, which is never reset here.
 */
package app.hello;

import android.os.Handler;
import android.os.Looper;

import com.telveren.vpn.server.tool.app.HelloApplication;

import java.util.TimerTask;

import core.AdsManager;
import util.Prefs;

/**
 * With Relax_Auto_Stop "true", stops the VPN once it has been connected for Relax_Auto_Stop_Time
 * seconds, at most Relax_Auto_Stop_Num times.
 */
public final class AutoStopTask extends TimerTask {
    public final HelloApplication app;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public AutoStopTask(HelloApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        long connected = AdsManager.connectedMillis();
        long stops = Prefs.getLong("Relax_Auto_Stop_Count", 0L);
        // connected > 0 stops a disconnected service from matching a time of 0. With
        // Relax_Auto_Stop_Time at 600, the stop fires once 600000 ms have passed. A missing
        // Relax_Auto_Stop_Num reads as 0, which never allows a stop.
        if ("true".equals(Prefs.getString("Relax_Auto_Stop")) && connected > 0
                && connected >= Prefs.getLong("Relax_Auto_Stop_Time", 0L) * 1000
                && stops < Prefs.getLong("Relax_Auto_Stop_Num", 0L)) {
            Prefs.putLong("Relax_Auto_Stop_Count", stops + 1);
            handler.post(AdsManager::stopService);
        }
    }
}
