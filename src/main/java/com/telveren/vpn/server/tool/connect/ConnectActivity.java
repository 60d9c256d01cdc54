/*
 * Shows a progress screen while a connect, disconnect or test runs, then leaves for the next
 * screen once a timed wait for an interstitial ad ends. initViews binds the service connector and
 * sets the text from the app-wide mode. onResume then either launches permissionLauncher and waits
 * for a Connected report, or starts the progress animation, the rotation and a 500 ms Timer at
 * once. The timer thread only posts codes to uiHandler, which updates the percentage text (40) or
 * ends the screen (10 directly, 20 through the Connect ad, 30 through the Backup ad). Service
 * callbacks all go through setVpnState, which starts a pending connect when Connected arrives.
 */
package com.telveren.vpn.server.tool.connect;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;

import progress.ProgressListener;

import ads.AdConfig;
import ads.Analytics;
import ads.NativeAdLoadListener;
import ads.AdRequest;
import ads.BackCallback;

import contract.Options;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.app.HelloApplication;
import com.telveren.vpn.server.tool.relax.RelaxActivity;
import com.telveren.vpn.server.tool.speed.SpeedActivity;

import util.Prefs;
import core.AdsManager;
import connection.ProfileInfo;
import connection.ServiceState;
import connection.VpnConnector;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import state.VpnState;

import util.JsonUtils;
import base.BaseActivity;

/**
 * Implements VpnConnector.VpnConnectorListener so the connector bound in initViews reports service
 * events here; every state callback ends in setVpnState.
 */
public class ConnectActivity extends BaseActivity implements VpnConnector.VpnConnectorListener {
    public ImageView rotateView;
    public TextView titleView, textView;

    public VpnConnector serviceBinder;

    public LinearLayout adHolder;
    public NativeAdView adView;

    public VpnState vpnState;
    public static final int initialCode = 0;
    /**
     * Counted up in 500 ms steps by the timer task on the Timer thread, and reset to 0 by each
     * startProgress call.
     */
    public int elapsedMillis;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Set by onResume when it launches permissionLauncher instead of starting progress;
     * setVpnState reads it to start progress and ads on Connected.
     */
    public boolean pendingConnect = false;
    public ValueAnimator progressAnimator;
    public ObjectAnimator rotateAnimator;
    /* 1 - connect; 2 - disconnect; 3 - test */
    public int statusMode = 0;
    /**
     * Shown by code 40; the timer task sets it to 96, 97, 98 and 99 at the 8, 10, 14 and 17 second
     * marks.
     */
    public int progressPercent = 0;

    /**
     * Mode 3 goes to SpeedActivity and every other mode, 1 and 2 included, goes to RelaxActivity;
     * finish() removes this screen so back cannot return to it. Called by code 10 and by the
     * ad-closed callbacks of codes 20 and 30.
     */
    public static void startNextScreen(ConnectActivity activity) {
        if (activity.statusMode == 3) {
            activity.startActivity(new Intent(activity, SpeedActivity.class));
        } else {
            activity.startActivity(new Intent(activity, RelaxActivity.class));
        }
        activity.finish();
    }

    /**
     * Created during construction, so it handles messages on the main thread. Codes 10, 20 and 30
     * each stop the timer and progress animation, queue the next screen's ads through resetAds and
     * show 100 percent before leaving; 40 only refreshes the text.
     */
    public final Handler uiHandler = new Handler(message -> {
        AdConfig config;
        switch (message.what) {
            case 10:
                // The timer goes first so no further tick can post another exit code once this one
                // is being handled.
                cancelTimers();
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                resetAds(this);
                if (statusMode == 1) {
                    titleView.setText(R.string.title_connecting);
                    textView.setText(String.format(getString(R.string.text_connecting_0), 100));
                } else if (statusMode == 2) {
                    titleView.setText(R.string.title_disconnecting);
                    textView.setText(String.format(getString(R.string.text_disconnecting_0), 100));
                } else {
                    titleView.setText(R.string.title_testing);
                    textView.setText(String.format(getString(R.string.text_testing_0), 100));
                }
                // goto next screen
                startNextScreen(this);
                break;

            case 20:
                cancelTimers();
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                resetAds(this);
                if (statusMode == 1) {
                    titleView.setText(R.string.title_connecting);
                    textView.setText(String.format(getString(R.string.text_connecting_0), 100));
                } else if (statusMode == 2) {
                    titleView.setText(R.string.title_disconnecting);
                    textView.setText(String.format(getString(R.string.text_disconnecting_0), 100));
                } else {
                    titleView.setText(R.string.title_testing);
                    textView.setText(String.format(getString(R.string.text_testing_0), 100));
                }
                // show ads from connect
                config = adManager.cache.get("Connect");
                // An ad is used only when the cache holds a Connect config that Analytics does not
                // report as limited; the callback is set before showing so that closing the ad
                // moves to the next screen.
                if (config != null && !Analytics.isLimited(config)) {
                    config.callback = new BackCallback() {
                        @Override
                        public void onAdClosed() {
                            startNextScreen(ConnectActivity.this);
                        }
                    };
                    // When the activity is not resumed the ad is skipped and code 10 is posted
                    // instead, so leaving never depends on the ad being shown.
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        adManager.show(this, config);
                        // Returning here skips the code 10 fallback, so leaving now waits for
                        // onAdClosed.
                        return false;
                    }
                }
                // do not show, goto next screen
                this.uiHandler.sendEmptyMessage(10);
                break;

            case 30:
                cancelTimers();
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                resetAds(this);
                if (statusMode == 1) {
                    titleView.setText(R.string.title_connecting);
                    textView.setText(String.format(getString(R.string.text_connecting_0), 100));
                } else if (statusMode == 2) {
                    titleView.setText(R.string.title_disconnecting);
                    textView.setText(String.format(getString(R.string.text_disconnecting_0), 100));
                } else {
                    titleView.setText(R.string.title_testing);
                    textView.setText(String.format(getString(R.string.text_testing_0), 100));
                }
                // show ads from backup
                config = adManager.cache.get("Backup");
                // Same flow as code 20 but with the Backup config, which the timer picks only at
                // the 20 second timeout.
                if (config != null && !Analytics.isLimited(config)) {
                    config.callback = new BackCallback() {
                        @Override
                        public void onAdClosed() {
                            startNextScreen(ConnectActivity.this);
                        }
                    };
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        adManager.show(this, config);
                        return false;
                    }
                }
                // do not show, goto next screen
                this.uiHandler.sendEmptyMessage(10);
                break;

            case 40:
                // Only the text changes; the timer and the animations keep running.
                if (statusMode == 1) {
                    titleView.setText(R.string.title_connecting);
                    textView.setText(String.format(getString(R.string.text_connecting_0), progressPercent));
                } else if (statusMode == 2) {
                    titleView.setText(R.string.title_disconnecting);
                    textView.setText(String.format(getString(R.string.text_disconnecting_0), progressPercent));
                } else {
                    titleView.setText(R.string.title_testing);
                    textView.setText(String.format(getString(R.string.text_testing_0), progressPercent));
                }
                break;
        }
        return false;
    });

    /**
     * Only Connected and Stopped have effects: they toggle the app-wide vpnConnected flag. A pending
     * connect is resumed just once, on the first Connected.
     */
    public final void setVpnState(VpnState state) {
        vpnState = state;
        if (VpnState.Idle == state || VpnState.Connecting == state) {
            // ignore
        } else if (VpnState.Connected == state) {
            HelloApplication.instance.vpnConnected = true;
            if (pendingConnect) {
                startProgress();
                loadAds();
                pendingConnect = false;
            }
        } else if (VpnState.Stopping == state) {
            // ignore
        } else if (VpnState.Stopped == state) {
            HelloApplication.instance.vpnConnected = false;
        }
    }

    /**
     * Resets the interstitial manager, shows the ConnectLocal native ad, loads the ChoseBack111
     * interstitial and preloads the ResultLocal native ad. Called from onResume, or from
     * setVpnState when a connect was pending.
     */
    public final void loadAds() {
        adManager.reset();

        AdRequest dataConnect = JsonUtils.getAdRequest("ConnectLocal");
        dataConnect.preload = false;
        nativeAds.show(this, dataConnect, adView, adHolder);
        // On each onAdLoaded, ConnectLocal is shown again if its stored request exists and is not
        // yet marked loaded, which covers the case where it was not ready when first shown above.
        nativeAds.listener = new NativeAdLoadListener() {
            @Override
            public void onAdLoaded() {
                AdRequest data = nativeAds.requests.get("ConnectLocal");
                if (data != null && !data.loaded) {
                    nativeAds.show(ConnectActivity.this, data, adView, adHolder);
                }
            }
        };

        AdConfig dataChoseBack = JsonUtils.getAdConfig("ChoseBack111");
        adManager.load(this, dataChoseBack);

        AdRequest dataResult = JsonUtils.getAdRequest("ResultLocal");
        dataResult.preload = true;
        nativeAds.load(this, dataResult);
    }

    /**
     * Starts a 0 to 95 value animation over 5.5 s, an endless rotation of rotateView, and a 500 ms
     * timer that moves the percentage past 95 and decides when to leave.
     */
    public final void startProgress() {
        // progress
        elapsedMillis = 0;
        // The animator is built once and reused; its listeners are cleared before a new
        // ProgressListener is added, so repeated calls do not stack listeners.
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(0, 95);
        }
        progressAnimator.setDuration(5500);
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.addUpdateListener(new ProgressListener(this));
        progressAnimator.start();

        // rotate
        rotateAnimator = ObjectAnimator.ofFloat(rotateView, "rotation", 0f, 360f);
        // One turn takes 2 s from 0 to 360 degrees and restarts until onStop pauses it; each call
        // builds a new rotation animator.
        rotateAnimator.setDuration(2000);
        rotateAnimator.setInterpolator(new AccelerateInterpolator());
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();

        // ads timer
        boolean allowed = !(Prefs.getBoolean("Max_Total_Limit", false) || Prefs.getBoolean("Connect_Fun_Limit", false));
        // allowed is read once per call: if either limit pref is true, the Connect and Backup
        // paths are both closed and the timer can only end with code 10. While an earlier timer
        // still exists it is kept, together with the allowed value it captured.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The counter is raised before the checks and the first run is at time 0, so
                    // it leads real time by 500 ms: the 6000 check first passes on the 12th tick,
                    // about 5.5 s after start.
                    elapsedMillis += 500;
                    // check if ads loaded every 0.5s with max start 6s
                    if (elapsedMillis >= 6000 && allowed && adManager.cache.isLoaded("Connect")) {
                        // From that point every tick posts code 20 while the Connect ad is loaded,
                        // until uiHandler cancels the timer.
                        uiHandler.sendEmptyMessage(20);
                    }
                    // update progress
                    if (elapsedMillis == 8000) {
                        progressPercent = 96;
                        uiHandler.sendEmptyMessage(40);
                    } else if (elapsedMillis == 10000) {
                        progressPercent = 97;
                        uiHandler.sendEmptyMessage(40);
                    } else if (elapsedMillis == 14000) {
                        progressPercent = 98;
                        uiHandler.sendEmptyMessage(40);
                    } else if (elapsedMillis == 17000) {
                        progressPercent = 99;
                        uiHandler.sendEmptyMessage(40);
                    }
                    // check if ads timeout 20s
                    if (elapsedMillis >= 20000) {
                        // message code
                        int msgCode = 10;
                        // At 20 s a loaded Connect ad wins (code 20). Otherwise Backup (30) is
                        // used only when adManager.canShow("Connect") and Backup is loaded, and
                        // anything else gives 10. With allowed false the result is always 10.
                        if (allowed) {
                            if (adManager.cache.isLoaded("Connect")) {
                                uiHandler.sendEmptyMessage(20);
                                return;
                            }
                            if (adManager.canShow("Connect") && adManager.cache.isLoaded("Backup")) {
                                msgCode = 30;
                            }
                        }
                        uiHandler.sendEmptyMessage(msgCode);
                    }
                }
            };
            // Delay 0 and period 500 ms; the count lives in elapsedMillis, not in the task.
            timer.schedule(timerTask, 0, 500);
        }
    }

    @Override
    public final void onResume() {
        // When startAdShown is set, this resume starts neither progress nor ads.
        super.onResume();
        // if app open show skip
        if (HelloApplication.instance.startAdShown) {
            // do nothing
        } else {
            // connect
            if (statusMode == 2 ?
                    HelloApplication.instance.remoteLoaded :
                    VpnState.Stopped == vpnState) {
                // In mode 2 this path is taken when remoteLoaded is set; in other modes it is
                // taken when the last known state is Stopped. Progress and ads then wait until
                // setVpnState sees Connected.
                pendingConnect = true;
                // The input is null because the launcher takes Void; its result handler builds the
                // profile and starts the service.
                permissionLauncher.launch(null);
            } else {
                // start progress
                startProgress();
                // load ads
                loadAds();
            }
        }

    }

    @Override
    public final void onStop() {
        // Traffic updates are turned off here (interval 0) and turned back on at 500 ms in
        // onStart.
        serviceBinder.setTrafficInterval(0);
        super.onStop();
        // cancel timers
        cancelTimers();
        // The rotation is paused and the progress animator is cancelled; the next startProgress
        // builds a new rotation anyway.
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // background
        if (statusMode != 2 && HelloApplication.instance.inBackground) {
            // The service is stopped only when the app is in the background and the mode is not
            // disconnect.
            AdsManager.stopService();
        }
    }

    /**
     * Cancels and nulls both objects. startProgress builds a new timer only when both are null, so
     * this must run before progress can restart. A second call does nothing.
     */
    public final void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with serviceBinder.connect in initViews.
        serviceBinder.disconnect(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Releases the ConnectLocal native ad; loadAds shows it again on the next resume that
        // starts progress.
        nativeAds.release("ConnectLocal");
    }

    @Override
    public final void onStart() {
        super.onStart();
        serviceBinder.setTrafficInterval(500L);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.connect_activity_layout;
    }

    @Override
    public final void initViews() {
        adView = findViewById(R.id.local_root);
        adHolder = findViewById(R.id.local_root_holder);
        titleView = findViewById(R.id.connect_title);
        textView = findViewById(R.id.connect_text);
        rotateView = findViewById(R.id.connect_rotate);
        // target state
        vpnState = VpnState.Idle;
        // service connector
        serviceBinder = new VpnConnector();
        // This activity is passed as the listener, so state callbacks from here on call
        // setVpnState.
        serviceBinder.connect(this, this);
        // The screen mode is taken from the app-wide statusMode: 1 connect, 2 disconnect,
        // anything else test.
        statusMode = HelloApplication.instance.statusMode;
        if (statusMode == 1) {
            titleView.setText(R.string.title_connecting);
            textView.setText(String.format(getString(R.string.text_connecting_0), 0));
        } else if (statusMode == 2) {
            titleView.setText(R.string.title_disconnecting);
            textView.setText(String.format(getString(R.string.text_disconnecting_0), 0));
        } else {
            titleView.setText(R.string.title_testing);
            textView.setText(String.format(getString(R.string.text_testing_0), 0));
        }
        // back pressed callback
        ConnectBackCallback callback = new ConnectBackCallback();
        // ConnectBackCallback is enabled and does nothing, so back presses on this screen are
        // consumed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public final void onStateChanged(VpnState state, String message) {
        // The message text is not used.
        setVpnState(state);
    }

    @Override
    public final void onStatusChanged(ServiceState state) {
        try {
            // The service's int state is used as an index into VpnState.values(), so both must use
            // the same order. A RemoteException from the call is treated as Stopped.
            VpnState invoke = VpnState.values()[state.getState()];
            setVpnState(invoke);
        } catch (RemoteException e) {
            setVpnState(VpnState.Stopped);
        }
    }

    @Override
    public final void onServiceStopped() {
        // Handled like a Stopped report, so vpnConnected is cleared.
        setVpnState(VpnState.Stopped);
    }

    @Override
    public final void onTrafficUpdated(ProfileInfo info) {

    }

    @Override
    public final void onServiceRebound() {
        // do nothing
    }

    @Override
    public final void onServiceUnbound() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

    /**
     * Builds a profile from the saved Relax_Current_* prefs and hands its id to
     * AdsManager.switchProfile. Empty prefs leave the Profile defaults in place.
     */
    public final ActivityResultLauncher<Void> permissionLauncher = registerLauncher(it -> {
        // A true result shows the permission-denied toast and skips both the profile setup and the
        // service start.
        if (it) {
            Toast.makeText(this, getString(R.string.relax_permission_denied), Toast.LENGTH_LONG).show();
            return;
        }

        final Profile profile = new Profile();
        final String currentName = Prefs.getString("Relax_Current_Name");
        if (!TextUtils.isEmpty(currentName)) {
            profile.setName(currentName);
        }
        final String currentHost = Prefs.getString("Relax_Current_Host");
        if (!TextUtils.isEmpty(currentHost)) {
            profile.setHost(currentHost);
        }
        final String currentPwd = Prefs.getString("Relax_Current_Pwd");
        if (!TextUtils.isEmpty(currentPwd)) {
            profile.setPassword(currentPwd);
        }
        final String currentProto = Prefs.getString("Relax_Current_Proto");
        if (!TextUtils.isEmpty(currentProto)) {
            profile.setMethod(currentProto);
        }
        // A missing or zero port pref falls back to 7621 for start and 7624 for end.
        int start = Prefs.getInt("Relax_Current_port_start", 0);
        if (start == 0) {
            start = 7621;
        }
        int end = Prefs.getInt("Relax_Current_port_end", 0);
        if (end == 0) {
            end = 7624;
        }
        // nextInt(end - start) + start picks from start up to end - 1. With the defaults this is
        // 7621, 7622 or 7623. end must be greater than start, because nextInt needs a positive
        // bound.
        profile.setRemotePort(new Random().nextInt(end - start) + start);

        {
            // The id is set to 0 before the insert and then replaced by the id that create
            // returns.
            profile.setId(0L);
            try {
                Long order = PrivateDatabase.Companion.getProfileDao().nextOrder();
                // A null next order is stored as 0.
                profile.setUserOrder(order != null ? order : 0L);
                long id = PrivateDatabase.Companion.getProfileDao().create(profile);
                profile.setId(id);
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }

            // The profile is switched to only if it can be read back by id. A can't-open error is
            // wrapped in IOException so both kinds of failure end in the same catch.
            try {
                Profile selected;
                try {
                    selected = PrivateDatabase.Companion.getProfileDao().getById(profile.getId());
                } catch (SQLiteCantOpenDatabaseException e) {
                    throw new IOException(e);
                }
                if (null != selected) {
                    AdsManager.switchProfile(profile.getId());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The service is started even when the insert or the lookup failed.
        AdsManager.startService();
    }, new Options());


    /**
     * Loads the "Backup" and "ChoseIn111" interstitials and preloads the "MainLocal" native ad. Runs in
     * every exit path (10, 20, 30) before leaving.
     */
    public static void resetAds(ConnectActivity connectActivity) {
        AdConfig dataBackup = JsonUtils.getAdConfig("Backup");
        connectActivity.adManager.load(connectActivity, dataBackup);

        AdConfig dataChooseIn = JsonUtils.getAdConfig("ChoseIn111");
        connectActivity.adManager.load(connectActivity, dataChooseIn);

        AdRequest dataMain = JsonUtils.getAdRequest("MainLocal");
        dataMain.preload = true;
        connectActivity.nativeAds.load(connectActivity, dataMain);
    }
}
