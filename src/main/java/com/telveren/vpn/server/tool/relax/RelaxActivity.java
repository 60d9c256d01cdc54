/*
 * Result screen shown after a connect or disconnect. It shows a native ad, offers a way back to
 * home, and has a pulsing speed item that leads to AnalyzeActivity. initViews binds a
 * VpnConnector. Its callbacks all feed updateState, which mirrors the VPN state into
 * HelloApplication.instance.vpnConnected. Tapping the speed item either goes straight to analysis
 * when the VPN is up, or asks for VPN permission, builds and saves a Profile from Prefs, and
 * starts the service. The Connected state that follows then calls goToAnalyze, because
 * waitingConnect is already set.
 */
package com.telveren.vpn.server.tool.relax;

import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import ads.AdConfig;
import ads.AdRequest;
import ads.Analytics;
import ads.BackCallback;

import contract.Options;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.app.HelloApplication;
import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.speed.AnalyzeActivity;

import util.JsonUtils;
import ea.ServiceCallback;
import util.AppState;
import util.Prefs;
import logging.Logger;
import core.AdsManager;
import connection.ProfileInfo;
import connection.ServiceState;
import connection.VpnConnector;
import state.VpnState;
import base.BaseActivity;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Random;

public class RelaxActivity extends BaseActivity implements VpnConnector.VpnConnectorListener {

    public static final int defaultCode = 0;

    public LinearLayout adContainer;
    public NativeAdView adView;

    public ImageView statusImage;
    public TextView statusText;
    public ImageView backgroundImage;
    public ConstraintLayout speedItem;

    public VpnConnector vpnConnector;
    /**
     * Copied from statusMode only in speed mode; onResume reads it to decide whether to stop the
     * service.
     */
    public int connectType = 0;

    public VpnState vpnState = VpnState.Idle;
    /**
     * Set only by a speed item tap, so a Connected state navigates to analysis only after the user
     * asked for it.
     */
    public boolean waitingConnect = false;

    // Starts the VPN service; a true result means the request was denied.
    public final ActivityResultLauncher permissionLauncher =
            registerLauncher(result -> {
                boolean userCancel = (Boolean) result;
                if (userCancel) {
                    Toast.makeText(RelaxActivity.this, getString(R.string.relax_permission_denied), Toast.LENGTH_LONG).show();
                } else {
                    // A Profile field is overwritten only when its pref is non-empty; otherwise
                    // the Profile default stays.
                    Profile profile = new Profile();
                    String profileName = Prefs.getString("Relax_Current_Name");
                    if (!TextUtils.isEmpty(profileName)) {
                        profile.setName(profileName);
                    }
                    String profileHost = Prefs.getString("Relax_Current_Host");
                    if (!TextUtils.isEmpty(profileHost)) {
                        profile.setHost(profileHost);
                    }
                    String profilePassword = Prefs.getString("Relax_Current_Pwd");
                    if (!TextUtils.isEmpty(profilePassword)) {
                        profile.setPassword(profilePassword);
                    }
                    String profileMethod = Prefs.getString("Relax_Current_Proto");
                    if (!TextUtils.isEmpty(profileMethod)) {
                        profile.setMethod(profileMethod);
                    }
                    // A stored 0 means unset, so the range falls back to 7621 to 7624.
                    int start = Prefs.getInt("Relax_Current_port_start", 0);
                    if (start == 0) {
                        start = 7621;
                    }
                    int end = Prefs.getInt("Relax_Current_port_end", 0);
                    if (end == 0) {
                        end = 7624;
                    }
                    // nextInt excludes its bound, so the port lies in [start, end). With the
                    // defaults this gives 7621, 7622 or 7623. end must be greater than start, or
                    // nextInt throws.
                    profile.setRemotePort(new Random().nextInt(end - start) + start);
                    try {
                        // the database calls may throw SQLException without declaring it
                        if (false) {
                            throw (SQLException) null;
                        }
                        // The id is reset to 0 before create, and create's return value becomes
                        // the profile id. A null nextOrder falls back to 0.
                        profile.setId(0L);
                        Long nextOrder = PrivateDatabase.Companion.getProfileDao().nextOrder();
                        profile.setUserOrder(nextOrder != null ? nextOrder : 0L);
                        profile.setId(PrivateDatabase.Companion.getProfileDao().create(profile));
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                    try {
                        long profileId = profile.getId();
                        Profile entity;
                        try {
                            if (false) {
                                throw (SQLException) null;
                            }
                            entity = PrivateDatabase.Companion.getProfileDao().getById(profileId);
                        } catch (SQLiteCantOpenDatabaseException e) {
                            throw new IOException(e);
                        } catch (SQLException e) {
                            // Any other lookup failure is logged and treated as a missing row.
                            Logger.instance.warn(e);
                            entity = null;
                        }
                        // The profile is selected only when the stored row reads back;
                        // AdsManager.startService runs either way.
                        if (entity != null) {
                            AdsManager.switchProfile(profile.getId());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    AdsManager.startService();
                }
            }, new Options());

    @Override
    public final int getLayoutId() {
        return R.layout.relax_activity_layout;
    }

    @Override
    public final void initViews() {
        // These two views are handed to nativeAds in onResume.
        adView = findViewById(R.id.local_root);
        adContainer = findViewById(R.id.local_root_holder);
        ImageView back = findViewById(R.id.relax_back);
        // The back button and the speed item both route to onClick, with the activity as listener.
        back.setOnClickListener(this);

        statusImage = findViewById(R.id.relax_img);
        statusText = findViewById(R.id.relax_text);
        backgroundImage = findViewById(R.id.relax_bg);
        speedItem = findViewById(R.id.home_speed_item);
        speedItem.setOnClickListener(this);

        (vpnConnector = new VpnConnector()).connect(this, this);

        // statusMode picks the look: 1 shows the connected state, 2 the disconnected state, and
        // any other value keeps the layout defaults. Only this branch changes the background and
        // shows the speed item.
        if (AppState.isSpeedMode()) {
            connectType = HelloApplication.instance.statusMode;
            if (connectType == 1) {
                backgroundImage.setImageResource(R.mipmap.relax_bg_con);
                statusImage.setImageResource(R.mipmap.relax_connected);
                statusText.setText(R.string.relax_connect_success);
            } else if (connectType == 2) {
                backgroundImage.setImageResource(R.mipmap.relax_bg_discon);
                statusImage.setImageResource(R.mipmap.relax_disconnect);
                statusText.setText(R.string.relax_disconnect_success);
            }

            // Scales between 80% and 100% around the view centre and reverses forever, so the item
            // pulses.
            Animation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000);
            speedItem.startAnimation(animation);
            speedItem.setVisibility(View.VISIBLE);
        } else {
            if (getIntent() != null) {
                // A missing extra defaults to 1, so the connected look is shown.
                int type = getIntent().getIntExtra("Relax_Type", 1);
                if (type == 1) {
                    statusImage.setImageResource(R.mipmap.relax_connected);
                    statusText.setText(R.string.relax_connect_success);
                } else if (type == 2) {
                    statusImage.setImageResource(R.mipmap.relax_disconnect);
                    statusText.setText(R.string.relax_disconnect_success);
                }
            }
        }

        // The system back gesture takes the same ad-gated path as the back button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                goBack();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.refresh();
        // Shows the "ResultLocal" native ad without preloading; onPause releases it.
        AdRequest request = JsonUtils.getAdRequest("ResultLocal");
        request.preload = false;
        nativeAds.show(RelaxActivity.this, request, adView, adContainer);
        nativeAds.listener = new ServiceCallback(RelaxActivity.this);

        // On the disconnect result, AdsManager.stopService runs on each resume, not just once.
        if (AppState.isSpeedMode() && connectType == 2) {
            AdsManager.stopService();
        }
    }

    public final void updateState(VpnState state) {
        this.vpnState = state;
        // Idle, Connecting and Stopping only record the state for onClick.
        if (VpnState.Idle == state || VpnState.Connecting == state) {
        } else if (VpnState.Connected == state) {
            // vpnConnected tracks whether the VPN is up; onClick reads it to decide whether to ask for
            // permission.
            HelloApplication.instance.vpnConnected = true;

            // Navigate only if the connection was started from the speed item.
            if (waitingConnect) {
                goToAnalyze();
            }
        } else if (VpnState.Stopping == state) {
        } else if (VpnState.Stopped == state) {
            HelloApplication.instance.vpnConnected = false;
        }
    }

    @Override
    public final void onStatusChanged(ServiceState state) {
        try {
            // The service's int state is used as an index into VpnState.values(), so both orders
            // must agree. A RemoteException is treated as Stopped.
            VpnState s = VpnState.values()[state.getState()];
            updateState(s);
        } catch (RemoteException e) {
            updateState(VpnState.Stopped);
        }
    }

    @Override
    public final void onStateChanged(VpnState state, String msg) {
        updateState(state);
    }

    @Override
    public final void onTrafficUpdated(ProfileInfo profileInfo) {
    }

    @Override
    public final void onServiceRebound() {
    }

    @Override
    public final void onServiceStopped() {
        // A stopped service is reported as the Stopped state, which clears vpnConnected.
        updateState(VpnState.Stopped);
    }

    @Override
    public final void onServiceUnbound() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        vpnConnector.disconnect(this);
    }

    public final void goBack() {
        // When the "ChoseBack111" ad is loaded, going home waits for the ad to close. If the
        // activity is not RESUMED, neither the ad nor navigation happens, so the tap does nothing.
        if (adManager.isLoaded("ChoseBack111")) {
            BackCallback callback = new BackCallback() {
                @Override
                public final void onAdClosed() {
                    startActivity(new Intent(RelaxActivity.this, HomeActivity.class));
                    RelaxActivity.this.finish();
                }
            };
            if (RelaxActivity.this.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                adManager.show(RelaxActivity.this, "ChoseBack111", callback);
            }
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    public final void goToAnalyze() {
        // Before leaving, ad slots are reset and ads are preloaded for the next screens: the
        // "Scan" and "Start" configs and the "ScanLocal" native ad.
        adManager.reset();
        AdConfig adConfig = JsonUtils.getAdConfig("Scan");
        adManager.load(RelaxActivity.this, adConfig);
        AdRequest request = JsonUtils.getAdRequest("ScanLocal");
        request.preload = true;
        nativeAds.load(RelaxActivity.this, request);
        adConfig = JsonUtils.getAdConfig("Start");
        adManager.load(RelaxActivity.this, adConfig);

        // Same ad-gated pattern as goBack, but the target is AnalyzeActivity.
        if (adManager.isLoaded("ChoseIn111")) {
            BackCallback callback = new BackCallback() {
                @Override
                public final void onAdClosed() {
                    startActivity(new Intent(RelaxActivity.this, AnalyzeActivity.class));
                    RelaxActivity.this.finish();
                }
            };
            if (RelaxActivity.this.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                adManager.show(RelaxActivity.this, "ChoseIn111", callback);
            }
        } else {
            startActivity(new Intent(this, AnalyzeActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.relax_back == id) {
            goBack();
        } else if (R.id.home_speed_item == id) {
            waitingConnect = true;

            // Sets statusMode to 3, which initViews here maps to neither look. stopVpnAfterTest is
            // true when the VPN was not up at the moment of the tap.
            HelloApplication.instance.statusMode = 3;
            HelloApplication.instance.stopVpnAfterTest = !HelloApplication.instance.vpnConnected;

            // Skip the permission flow when already connected, or when idle while vpnConnected still
            // marks the VPN as up.
            if (vpnState == VpnState.Connected || (vpnState == VpnState.Idle && HelloApplication.instance.vpnConnected)) {
                goToAnalyze();
            } else {
                // The permission result handler at the top of the class builds the profile and
                // starts the service.
                permissionLauncher.launch(null);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Releases the native ad shown in onResume.
        nativeAds.release("ResultLocal");
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Traffic interval is 500 while the activity is started and is set back to 0 in onStop.
        vpnConnector.setTrafficInterval(500);
    }

    @Override
    public final void onStop() {
        vpnConnector.setTrafficInterval(0);
        super.onStop();
    }
}
