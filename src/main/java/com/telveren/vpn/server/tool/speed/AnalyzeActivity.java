/*
 * Runs a timed analysis screen that starts the VPN service when needed, shows a percentage with a
 * spinning image, and then opens the connect screen, sometimes through a full-screen ad first.
 * onResume either starts progress and ad loading at once or first launches the permission request.
 * That request's callback stores a new profile and starts the service, and the later Connected
 * report starts the scan. A Timer thread advances currentTime and currentProgress and posts
 * message codes to handler, and its ScanMessageHandler acts on them on the main thread. stopTimers
 * clears the timer so that startProgress can build a fresh one.
 */
package com.telveren.vpn.server.tool.speed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import ads.AdConfig;
import ads.AdRequest;
import ads.NativeAdLoadListener;

import base.BaseActivity;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.app.HelloApplication;

import connection.ProfileInfo;
import connection.ServiceState;
import connection.VpnConnector;

import contract.Options;

import core.AdsManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import util.JsonUtils;

import listeners.ProgressUpdateListener;

import logging.Logger;

import util.Prefs;

import state.VpnState;

public class AnalyzeActivity extends BaseActivity implements VpnConnector.VpnConnectorListener {
    public final ActivityResultLauncher permissionLauncher;
    public NativeAdView adView;
    public LinearLayout holderLayout;
    public TextView titleView;
    public TextView textView;
    public ImageView rotateView;
    public VpnConnector serviceConnection;
    public VpnState vpnState;
    public Timer timer;
    public TimerTask timerTask;
    public ValueAnimator valueAnimator;
    public ObjectAnimator objectAnimator;
    /**
     * Copied from HelloApplication.statusMode in initViews. A value of 3 selects the initializing
     * texts; 2 changes which flag onResume checks and keeps the service running in onStop.
     */
    public int mode = 0;
    /**
     * Zero, used both as the starting percentage in the texts and as the timer's initial delay.
     */
    private static final int defaultValue = 0;
    /**
     * Percentage shown by message 40; the timer task writes 96 to 99 here just before posting that
     * message.
     */
    public int currentProgress;
    /**
     * Milliseconds since startProgress, advanced by 500 on each timer tick.
     */
    public int currentTime;
    // Set when the service has to be started first; the scan begins once it is connected.
    public boolean mResetApp = false;
    /**
     * Built in the constructor, and activities are constructed on the main thread, so timer ticks
     * use it to move UI work off the Timer thread.
     */
    public final Handler handler;

    public AnalyzeActivity() {
        Options contract = new Options();
        // The callback's result is cast to Boolean: true means the request was refused and only
        // shows a toast.
        permissionLauncher = registerLauncher(new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object isReject) {
                if ((Boolean) isReject) {
                    Toast.makeText(AnalyzeActivity.this, AnalyzeActivity.this.getString(R.string.relax_permission_denied), Toast.LENGTH_LONG).show();
                } else {
                    // Empty or missing preference strings leave the Profile's own defaults in
                    // place.
                    Profile profile = new Profile();
                    String name = Prefs.getString("Relax_Current_Name");
                    if (!TextUtils.isEmpty(name)) {
                        profile.setName(name);
                    }
                    String host = Prefs.getString("Relax_Current_Host");
                    if (!TextUtils.isEmpty(host)) {
                        profile.setHost(host);
                    }
                    String pwd = Prefs.getString("Relax_Current_Pwd");
                    if (!TextUtils.isEmpty(pwd)) {
                        profile.setPassword(pwd);
                    }
                    String proto = Prefs.getString("Relax_Current_Proto");
                    if (!TextUtils.isEmpty(proto)) {
                        profile.setMethod(proto);
                    }
                    int start = Prefs.getInt("Relax_Current_port_start", 0);
                    if (start == 0) {
                        start = 7621;
                    }
                    int end = Prefs.getInt("Relax_Current_port_end", 0);
                    if (end == 0) {
                        end = 7624;
                    }
                    // A stored 0 counts as unset. The port runs from start inclusive to end
                    // exclusive: with the defaults, nextInt(3) + 7621 gives 7621, 7622 or 7623.
                    // end must exceed start, since Random.nextInt rejects a bound of zero or less.
                    profile.setRemotePort(new Random().nextInt(end - start) + start);
                    try {
                        if (false) {
                            throw (SQLException) null;
                        }
                        // The id returned by create replaces the placeholder 0, and a null
                        // nextOrder is stored as order 0. If create throws
                        // android.database.SQLException, it is only printed, the lookup below runs
                        // with id 0, and the service is still started.
                        profile.setId(0L);
                        Long order = PrivateDatabase.Companion.getProfileDao().nextOrder();
                        profile.setUserOrder(order == null ? 0 : order.longValue());
                        long id = PrivateDatabase.Companion.getProfileDao().create(profile);
                        profile.setId(id);
                    } catch (android.database.SQLException e2) {
                        e2.printStackTrace();
                    } catch (SQLException e3) {
                        throw new RuntimeException(e3);
                    }
                    try {
                        long profileId = profile.getId();
                        Profile stored;
                        // An open failure becomes an IOException that is printed, and other
                        // SQLExceptions are logged. In both cases no switch happens, but
                        // AdsManager.startService() below still runs.
                        try {
                            if (false) {
                                throw (SQLException) null;
                            }
                            stored = PrivateDatabase.Companion.getProfileDao().getById(profileId);
                        } catch (SQLiteCantOpenDatabaseException e4) {
                            throw new IOException(e4);
                        } catch (SQLException e4) {
                            Logger.instance.warn(e4);
                            stored = null;
                        }
                        if (stored != null) {
                            AdsManager.switchProfile(profile.getId());
                        }
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                    AdsManager.startService();
                }
            }
        }, contract);
        handler = new Handler(new ScanMessageHandler(this));
        currentProgress = 0;
    }

    @Override
    public final void initViews() {
        adView = findViewById(R.id.local_root);
        holderLayout = findViewById(R.id.local_root_holder);
        titleView = findViewById(R.id.analyze_title);
        textView = findViewById(R.id.analyze_text);
        rotateView = findViewById(R.id.analyze_rotate);
        // vpnState starts as Idle and changes only through updateState, so onResume sees Stopped
        // only after the service has reported it.
        vpnState = VpnState.Idle;
        serviceConnection = new VpnConnector();
        serviceConnection.connect(this, this);

        mode = HelloApplication.instance.statusMode;
        if (mode == 3) {
            titleView.setText(R.string.title_initializing);
            textView.setText(String.format(getString(R.string.text_initializing_0), defaultValue));
        } else {
            titleView.setText(R.string.title_analyzing);
            textView.setText(String.format(getString(R.string.text_analyzing_0), defaultValue));
        }

        // The blocker stays enabled, so the back key does nothing here; the screen ends through
        // the finish calls in ScanMessageHandler and its ad listeners.
        BackPressBlocker blocker = new BackPressBlocker();
        getOnBackPressedDispatcher().addCallback(this, blocker);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.analyze_activity_layout;
    }

    @Override
    public final void onStateChanged(VpnState vpnState, String s) {
        updateState(vpnState);
    }

    @Override
    public final void onTrafficUpdated(ProfileInfo trafficStats) {

    }

    @Override
    public final void onServiceRebound() {

    }

    @Override
    public final void onServiceUnbound() {

    }

    @Override
    public final void onStatusChanged(ServiceState serviceState) {
        // The service's int state is used as an index into VpnState.values(), so both orderings
        // must match; a RemoteException counts as Stopped.
        try {
            updateState(VpnState.values()[serviceState.getState()]);
        } catch (RemoteException unused) {
            updateState(VpnState.Stopped);
        }
    }

    @Override
    public final void onServiceStopped() {
        updateState(VpnState.Stopped);
    }

    @Override
    public void onClick(View view) {

    }

    public final void updateState(VpnState vpnState) {
        this.vpnState = vpnState;
        if (VpnState.Idle == vpnState || VpnState.Connecting == vpnState) {
        } else if (VpnState.Connected == vpnState) {
            HelloApplication.instance.vpnConnected = true;
            // Clearing the flag keeps a repeated Connected report from restarting the progress and
            // the scan.
            if (mResetApp) {
                startProgress();
                startScan();
                mResetApp = false;
            }
        } else if (VpnState.Stopping == vpnState) {
        } else if (VpnState.Stopped == vpnState) {
            HelloApplication.instance.vpnConnected = false;
        }
    }

    public final void startScan() {
        adManager.reset();
        AdRequest scanRequest = JsonUtils.getAdRequest("ScanLocal");
        scanRequest.preload = false;
        nativeAds.show(this, scanRequest, adView, holderLayout);
        // The listener covers a ScanLocal ad that wasn't ready for the show call above: it shows
        // the ad when loading finishes, unless it has already been shown.
        nativeAds.listener = new NativeAdLoadListener() {
            @Override
            public final void onAdLoaded() {
                AdRequest request = nativeAds.requests.get("ScanLocal");
                if (request != null && !request.shown) {
                    nativeAds.show(AnalyzeActivity.this, request, adView, holderLayout);
                }
            }
        };
        AdConfig connectConfig = JsonUtils.getAdConfig("Connect");
        adManager.load(this, connectConfig);
        AdRequest connectRequest = JsonUtils.getAdRequest("ConnectLocal");
        connectRequest.preload = true;
        nativeAds.load(this, connectRequest);
    }

    public final void startProgress() {
        this.currentTime = 0;
        // The progress animator is made once and reused. Removing its listeners before adding a
        // new ProgressUpdateListener keeps repeated calls from stacking listeners.
        if (this.valueAnimator == null) {
            this.valueAnimator = ValueAnimator.ofInt(0, 95);
        }
        this.valueAnimator.setDuration(5500);
        this.valueAnimator.removeAllUpdateListeners();
        this.valueAnimator.addUpdateListener(new ProgressUpdateListener(this));
        this.valueAnimator.start();
        // A new rotation animator is made on each call and turns the image once every 2 s,
        // repeating until onStop pauses it.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(rotateView, "rotation", 0.0f, 360.0f);
        this.objectAnimator = ofFloat;
        ofFloat.setDuration(2000L);
        this.objectAnimator.setInterpolator(new AccelerateInterpolator());
        this.objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        this.objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        this.objectAnimator.start();
        // unlimited is true only when neither Max_Total_Limit nor Scan_Fun_Limit is set. When it
        // is false, no ad codes are posted and the scan ends with message 10 at 20 s.
        final boolean unlimited = !(Prefs.getBoolean("Max_Total_Limit", false) || Prefs.getBoolean("Scan_Fun_Limit", false));
        // Both objects are built only when absent; stopTimers sets them to null because a
        // cancelled Timer can't schedule again.
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.timerTask == null) {
            // Ticks every 500 ms: 20 shows the scan ad, 40 updates the progress text, 10/30 finish the scan.
            TimerTask task = this.timerTask = new TimerTask() {
                @Override
                public final void run() {
                    // All thresholds are multiples of 500 and the count starts at 0, so each exact
                    // == check below is met on one tick: the first tick gives 500, and the
                    // sixteenth gives 8000.
                    currentTime += 500;

                    // From 6 s on, a loaded Scan ad ends the wait early with message 20, which is
                    // posted on each tick until the main thread has cancelled the timer.
                    if ((currentTime >= 6000) && unlimited && adManager.cache.isLoaded("Scan")) {
                        handler.sendEmptyMessage(20);
                    }

                    if (currentTime == 8000) {
                        currentProgress = 96;
                        handler.sendEmptyMessage(40);
                    }

                    if (currentTime == 10000) {
                        currentProgress = 97;
                        handler.sendEmptyMessage(40);
                    }

                    if (currentTime == 14000) {
                        currentProgress = 98;
                        handler.sendEmptyMessage(40);
                    }

                    if (currentTime == 17000) {
                        currentProgress = 99;
                        handler.sendEmptyMessage(40);
                    }

                    // At 20 s or later, a loaded Scan ad gives 20; otherwise a showable Scan slot
                    // with a loaded Backup ad gives 30; otherwise the code is 10. Example:
                    // unlimited, Scan not loaded, canShow true and Backup loaded gives 30.
                    if (currentTime >= 20000) {
                        int stage = 10;
                        if (unlimited) {
                            if (adManager.cache.isLoaded("Scan")) {
                                handler.sendEmptyMessage(20);
                                return;
                            }
                            if (adManager.canShow("Scan") && adManager.cache.isLoaded("Backup")) {
                                stage = 30;
                            }
                        }
                        handler.sendEmptyMessage(stage);
                    }
                }
            };
            this.timer.schedule(task, defaultValue, 500);
        }
    }

    @Override
    public final void onStop() {
        serviceConnection.setTrafficInterval(0L);
        super.onStop();
        stopTimers();
        ObjectAnimator ofFloat = this.objectAnimator;
        if (ofFloat != null) {
            ofFloat.pause();
        }
        ValueAnimator ofInt = this.valueAnimator;
        if (ofInt != null) {
            ofInt.cancel();
        }
        // Outside mode 2, leaving the app while this screen is stopped also stops the service.
        if (mode != 2 && HelloApplication.instance.inBackground) {
            AdsManager.stopService();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        serviceConnection.disconnect(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        nativeAds.release("ScanLocal");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing starts while startAdShown is set. Mode 2 takes the permission path when
        // remoteLoaded is true, and other modes take it once Stopped has been reported; otherwise
        // progress and scan start at once.
        if (!HelloApplication.instance.startAdShown) {
            if (mode == 2 ? HelloApplication.instance.remoteLoaded : vpnState == VpnState.Stopped) {
                mResetApp = true;
                permissionLauncher.launch(null);
            } else {
                startProgress();
                startScan();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        serviceConnection.setTrafficInterval(500L);
    }

    /**
     * Once both fields are null, a further call does nothing. This happens when ScanMessageHandler
     * calls it after onStop or after an earlier message.
     */
    public final void stopTimers() {
        TimerTask timerTask2 = this.timerTask;
        if (timerTask2 != null) {
            timerTask2.cancel();
            this.timerTask = null;
        }
        Timer timer2 = this.timer;
        if (timer2 != null) {
            timer2.cancel();
            this.timer = null;
        }
    }
}
