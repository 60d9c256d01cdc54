// Stand-in for shadowsocks' VPN service: no tunnel, only its states, profile name and traffic rates.
package com.github.shadowsocks.bg;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extends plain Service, whereas shadowsocks' service extends android.net.VpnService, so no system
 * VPN consent or tunnel interface is involved here.
 */
public class VpnService extends Service {
    // State codes, in this order: Idle, Connecting, Connected, Stopping, Stopped.
    public static final int IDLE = 0, CONNECTING = 1, CONNECTED = 2, STOPPING = 3, STOPPED = 4;
    public static final String EXTRA_PROFILE_ID = "profile_id";
    public static final String ACTION_STOP = "com.github.shadowsocks.STOP";

    /** elapsedRealtime() when the service became Connected, 0 while it is not. */
    public static long connectedAt;

    /** What a bound client hears; calls come on the main thread. */
    public interface Callback {
        void stateChanged(int state);

        /** Bytes per second sent and received over the client's interval. */
        void trafficUpdated(long txRate, long rxRate);
    }

    public int state = IDLE;
    public String profileName;
    final Map<Callback, Runnable> callbacks = new LinkedHashMap<>(); // told in the order they registered
    final Handler handler = new Handler(Looper.getMainLooper());
    final LocalBinder binder = new LocalBinder();

    public final class LocalBinder extends Binder {
        public int getState() { return state; }

        public void registerCallback(Callback cb) { callbacks.put(cb, null); }

        public void unregisterCallback(Callback cb) {
            setTrafficInterval(cb, 0);
            callbacks.remove(cb);
        }

        /** Reports traffic rates to cb every ms milliseconds; 0 stops it. */
        public void setTrafficInterval(final Callback cb, final long ms) {
            Runnable old = callbacks.get(cb);
            if (old != null) handler.removeCallbacks(old);
            if (ms <= 0) {
                callbacks.put(cb, null);
                return;
            }
            Runnable tick = new Runnable() {
                long tx = TrafficStats.getTotalTxBytes(), rx = TrafficStats.getTotalRxBytes();

                @Override
                public void run() {
                    long nowTx = TrafficStats.getTotalTxBytes(), nowRx = TrafficStats.getTotalRxBytes();
                    cb.trafficUpdated(Math.max(0, nowTx - tx) * 1000 / ms, Math.max(0, nowRx - rx) * 1000 / ms);
                    tx = nowTx;
                    rx = nowRx;
                    handler.postDelayed(this, ms);
                }
            };
            callbacks.put(cb, tick);
            handler.postDelayed(tick, ms);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            if (state == CONNECTING || state == CONNECTED) {
                setState(STOPPING);
                setState(STOPPED);
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        setState(CONNECTING);
        long id = intent == null ? 0 : intent.getLongExtra(EXTRA_PROFILE_ID, 0);
        Profile profile = PrivateDatabase.Companion.getProfileDao().getById(id);
        if (profile == null) {
            setState(STOPPED);
            stopSelf();
            return START_NOT_STICKY;
        }
        profileName = profile.getName();
        setState(CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        connectedAt = 0;
        super.onDestroy();
    }

    void setState(int s) {
        state = s;
        connectedAt = s == CONNECTED ? SystemClock.elapsedRealtime() : 0;
        for (Callback cb : callbacks.keySet().toArray(new Callback[0])) {
            cb.stateChanged(s);
        }
    }
}
