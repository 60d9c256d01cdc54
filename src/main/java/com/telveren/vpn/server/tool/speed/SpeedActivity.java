/*
 * Shows the live upload and download rates of the VPN service next to a native ad, and leads back
 * to the home screen. VpnConnector reports traffic every 500 ms between onStart and onStop, and
 * its state or status callbacks update the app-wide vpnConnected flag. The back key and both
 * buttons go through goHome, which first shows the ChoseBack111 ad when one is loaded. Each resume
 * shows the ResultLocal native ad and stops the service if stopVpnAfterTest is set.
 */
package com.telveren.vpn.server.tool.speed;

import android.content.Intent;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;

import ads.AdRequest;
import ads.Analytics;
import ads.BackCallback;

import base.BaseActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.app.HelloApplication;
import com.telveren.vpn.server.tool.home.HomeActivity;

import connection.ProfileInfo;
import connection.ServiceState;
import connection.VpnConnector;

import core.AdsManager;

import listeners.ResultAdLoadListener;

import state.VpnState;

import util.JsonUtils;

public class SpeedActivity extends BaseActivity implements VpnConnector.VpnConnectorListener {
    public NativeAdView adView;
    public LinearLayout holderLayout;
    public VpnConnector connection;
    public TextView downloadRateView;
    public TextView uploadRateView;

    @Override
    public final void onTrafficUpdated(ProfileInfo trafficStats) {
        // The rates are passed to Formatter.formatFileSize as byte counts, which picks the unit,
        // and "/s" is appended.
        uploadRateView.setText(Formatter.formatFileSize(this, trafficStats.uploadRate) + "/s");
        downloadRateView.setText(Formatter.formatFileSize(this, trafficStats.downloadRate) + "/s");
    }

    @Override
    public final void initViews() {
        adView = findViewById(R.id.local_root);
        holderLayout = findViewById(R.id.local_root_holder);
        downloadRateView = findViewById(R.id.home_download_rate);
        uploadRateView = findViewById(R.id.home_upload_rate);

        ((ImageView) findViewById(R.id.speed_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.speed_button)).setOnClickListener(this);

        // Connecting registers this activity as the listener for the traffic, state and status
        // callbacks.
        connection = new VpnConnector();
        connection.connect(this, this);

        // Back goes through goHome too, so it follows the same ad rule as the two buttons.
        OnBackPressedCallback activityBackPress = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                goHome();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, activityBackPress);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.speed_activity_layout;
    }

    @Override
    public final void onStateChanged(VpnState vpnState, String s) {
        updateState(vpnState);
    }

    // Rebinds to the service after the connection was lost.
    @Override
    public final void onServiceRebound() {
        connection.disconnect(this);
        connection.connect(this, this);
    }

    @Override
    public final void onServiceUnbound() {

    }

    @Override
    public final void onStatusChanged(ServiceState serviceState) {
        try {
            // The service's int state indexes VpnState.values(), so both orderings must match; a
            // RemoteException counts as Stopped.
            VpnState values = VpnState.values()[serviceState.getState()];
            updateState(values);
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
        int id = view.getId();
        if (R.id.speed_back == id || R.id.speed_button == id) {
            goHome();
        }
    }

    /**
     * vpnConnected follows only Connected and Stopped, and the other states leave it unchanged.
     */
    public final void updateState(VpnState vpnState) {
        if (VpnState.Idle == vpnState || VpnState.Connecting == vpnState) {
        } else if (VpnState.Connected == vpnState) {
            HelloApplication.instance.vpnConnected = true;
        } else if (VpnState.Stopping == vpnState) {
        } else if (VpnState.Stopped == vpnState) {
            HelloApplication.instance.vpnConnected = false;
        }
    }

    public final void goHome() {
        // With the ad loaded, going home waits for the ad's close callback. If the activity isn't
        // RESUMED at that moment, neither the ad nor the navigation happens. Without a loaded ad
        // it goes home at once.
        if (adManager.isLoaded("ChoseBack111")) {
            BackCallback callback = new BackCallback() {
                @Override
                public final void onAdClosed() {
                    startActivity(new Intent(SpeedActivity.this, HomeActivity.class));
                    finish();
                }
            };
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                adManager.show(this, "ChoseBack111", callback);
            }
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        connection.disconnect(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Released on every pause; onResume shows it again.
        nativeAds.release("ResultLocal");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.refresh();
        AdRequest resultRequest = JsonUtils.getAdRequest("ResultLocal");
        resultRequest.preload = false;
        nativeAds.show(this, resultRequest, adView, holderLayout);
        nativeAds.listener = new ResultAdLoadListener(this);
        // Checked on every resume, so the service is stopped each time this screen returns while
        // the flag is set.
        if (HelloApplication.instance.stopVpnAfterTest) {
            AdsManager.stopService();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Traffic updates run only while the screen is started: 500 ms here, and 0 again in
        // onStop.
        connection.setTrafficInterval(500L);
    }

    @Override
    public final void onStop() {
        connection.setTrafficInterval(0L);
        super.onStop();
    }
}
