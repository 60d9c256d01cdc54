/*
 * Runs the home screen of a VPN client: connect and disconnect from the top button, pick a server,
 * run a speed test, and show ads around each of these. A tap while disconnected sets pendingState
 * to Stopped and launches vpnPermissionLauncher. That launcher stores a profile from Prefs and
 * starts the service. The service's Connected report reaches applyState through the VpnConnector
 * listener, which calls startConnecting because connectRequested is set. A tap while connected
 * sets pendingState to Connected and calls startConnecting directly. In both cases the timer posts
 * message 20, and uiHandler shows the "Connect" ad if cached, then calls launchRelaxConnected or
 * launchRelaxDisconnected.
 */
package com.telveren.vpn.server.tool.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import ads.AdConfig;
import ads.AdRequest;
import ads.Analytics;
import ads.BackCallback;

import contract.Options;

import adcallback.ChoseOpenCallback;
import adcallback.NativeAdListener;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.JsonObject;
import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.app.HelloApplication;
import com.telveren.vpn.server.tool.chose.ChoseActivity;
import com.telveren.vpn.server.tool.relax.RelaxActivity;
import com.telveren.vpn.server.tool.speed.AnalyzeActivity;

import api.ApiClient;
import api.JsonCallback;
import util.AppState;
import util.JsonUtils;
import util.Prefs;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import core.AdsManager;
import connection.ProfileInfo;
import connection.ServiceState;
import connection.VpnConnector;
import state.VpnState;
import base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements VpnConnector.VpnConnectorListener {

    public static final int NO_ID = 0;

    public NativeAdView adView;

    public LinearLayout rootHolder;

    public ImageView topRotateIcon;

    public DrawerLayout drawerLayout;

    public LinearLayout topBackground;

    public RelativeLayout topButton;

    public ImageView topIcon;

    public TextView stateText;

    public LinearLayout choseItem;

    public TextView choseName;

    public ImageView choseFlag;

    public ConstraintLayout speedItem;

    public RelativeLayout leadLayout;

    public ImageView leadFinger;

    /**
     * Created and bound in initViews, unbound in onDestroy, and rebound in onServiceRebound; it
     * delivers the service callbacks below.
     */
    public VpnConnector vpnManager;

    public boolean localReady = true;

    /**
     * The last stable state; applyState assigns only Idle, Connected or Stopped, so Connecting and
     * Stopping never overwrite it.
     */
    public VpnState connectState = VpnState.Idle;

    /**
     * Records which way the current action runs: Connected means a disconnect is in progress, and
     * Stopped means a connect is in progress. The message-20 handling reads it to pick the Relax
     * screen.
     */
    public VpnState pendingState = VpnState.Stopped;

    /**
     * Counts timer ticks in milliseconds, 1000 per tick; startConnecting resets it to 0.
     */
    public long elapsedMillis;

    /**
     * timer and timerTask are null whenever no countdown is pending; uiHandler and onPause cancel
     * them and null them out.
     */
    public Timer timer;

    public TimerTask timerTask;

    public ObjectAnimator rotateAnimator;

    /**
     * Set by requestConnect and the speed item so that the next Connected report continues the
     * user's action instead of only redrawing the connected UI; applyState clears it.
     */
    public boolean connectRequested = false;

    /**
     * On RESULT_OK from ChoseActivity, shows the chosen server's name and flag, then starts the
     * connect or disconnect flow through requestConnect.
     */
    public final ActivityResultLauncher choseLauncher = registerLauncher(new ActivityResultCallback() {
        @Override
        public final void onActivityResult(Object obj) {
            ActivityResult result = (ActivityResult) obj;
            if (result.getResultCode() == Activity.RESULT_OK) {
                String name;

                String host;

                String pwd;

                String proto;

                int type;

                Profile p = new Profile();

                name = Prefs.getString("Relax_Current_Name");
                if (!TextUtils.isEmpty(name)) {
                    p.setName(name);
                    choseName.setText(name);
                }

                // Defaults to 1 here but to 0 in initViews. Type 1 shows the US flag, type 2 the
                // CA flag, and any other value leaves the current flag.
                type = Prefs.getInt("Relax_Current_Type", 1);
                if (1 == type) {
                    choseFlag.setImageResource(R.mipmap.chose_flag_us);
                } else if (2 == type) {
                    choseFlag.setImageResource(R.mipmap.chose_flag_ca);
                }

                host = Prefs.getString("Relax_Current_Host");
                if (!TextUtils.isEmpty(host)) {
                    p.setHost(host);
                }

                pwd = Prefs.getString("Relax_Current_Pwd");
                if (!TextUtils.isEmpty(pwd)) {
                    p.setPassword(pwd);
                }

                proto = Prefs.getString("Relax_Current_Proto");
                if (!TextUtils.isEmpty(proto)) {
                    p.setMethod(proto);
                }

                // With both Prefs ports unset, start = 7621 and end = 7624, so nextInt(3) gives 0
                // to 2 and the port is 7621 to 7623. nextInt needs end greater than start, or it
                // throws IllegalArgumentException.
                int start = Prefs.getInt("Relax_Current_port_start", 0);
                if (0 == start) {
                    start = 7621;
                }

                int end = Prefs.getInt("Relax_Current_port_end", 0);
                if (0 == end) {
                    end = 7624;
                }

                // Random remote port in [start, end).
                p.setRemotePort(start + new Random().nextInt(end - start));

                // Runs only on RESULT_OK; a cancelled pick changes nothing.
                requestConnect();
            }
        }
    }, new ActivityResultContracts.StartActivityForResult());

    /**
     * Launched with null through the Options contract. A true result re-enables the two buttons
     * and shows the permission-denied message. A false result stores a profile built from the same
     * Prefs keys as choseLauncher, makes it active, and toggles the service.
     */
    public final ActivityResultLauncher vpnPermissionLauncher = registerLauncher(new ActivityResultCallback() {
        @Override
        public final void onActivityResult(Object obj) {
            Boolean bool = (Boolean) obj;
            localReady = true;
            // Re-enabling is needed because requestConnect made both views unclickable before
            // launching.
            if (bool.booleanValue()) {
                topButton.setClickable(true);
                choseItem.setClickable(true);
                Toast.makeText(HomeActivity.this, HomeActivity.this.getString(R.string.relax_permission_denied),
                        Toast.LENGTH_LONG).show();
            } else {

                String name;

                String host;

                String pwd;

                String proto;

                Profile p = new Profile();

                name = Prefs.getString("Relax_Current_Name");
                if (!TextUtils.isEmpty(name)) {
                    p.setName(name);
                }

                host = Prefs.getString("Relax_Current_Host");
                if (!TextUtils.isEmpty(host)) {
                    p.setHost(host);
                }

                pwd = Prefs.getString("Relax_Current_Pwd");
                if (!TextUtils.isEmpty(pwd)) {
                    p.setPassword(pwd);
                }

                proto = Prefs.getString("Relax_Current_Proto");
                if (!TextUtils.isEmpty(proto)) {
                    p.setMethod(proto);
                }

                int start = Prefs.getInt("Relax_Current_port_start", 0);
                if (0 == start) {
                    start = 7621;
                }

                int end = Prefs.getInt("Relax_Current_port_end", 0);
                if (0 == end) {
                    end = 7624;
                }

                // Random remote port in [start, end).
                p.setRemotePort(start + new Random().nextInt(end - start));

                // Store the profile and make it the active one.
                try {
                    // An id of 0 before create lets the DAO assign a new one; create's return
                    // value becomes the profile's id.
                    p.setId(0L);
                    Long order = PrivateDatabase.Companion.getProfileDao().nextOrder();
                    // nextOrder can return null, for example with no stored profiles, so the order
                    // falls back to 0.
                    p.setUserOrder(order != null ? order : 0L);
                    p.setId(PrivateDatabase.Companion.getProfileDao().create(p));
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }

                // Switches to the profile only if it reads back from the database. If create
                // threw, p keeps id 0 and the lookup decides. A cannot-open error is wrapped in
                // IOException and only printed.
                try {
                    long id = p.getId();
                    Profile saved;
                    try {
                        saved = PrivateDatabase.Companion.getProfileDao().getById(id);
                    } catch (SQLiteCantOpenDatabaseException e) {
                        throw new IOException(e);
                    }
                    if (null != saved) {
                        AdsManager.switchProfile(p.getId());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Connected stops the service and anything else starts it; the service's next
                // state report arrives through applyState.
                if (connectState == VpnState.Connected) {
                    AdsManager.stopService();
                } else {
                    AdsManager.startService();
                }
            }
        }
    }, new Options());

    /**
     * Handles messages on the looper of the thread that built the activity, so the Timer thread
     * can hand the end of the countdown to the UI safely.
     */
    public final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            // Message 20 is sent by the timer once the connect animation has run for eight seconds.
            if (20 == message.what) {
                // Cancelling first matters: the task sends 20 on every tick once elapsedMillis
                // reaches 8000, so a live timer would repeat this handling every second.
                if (null != timerTask) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (null != timer) {
                    timer.cancel();
                    timer = null;
                }
                // Reads the ad preloaded by startConnecting. If it has not loaded yet, the Relax
                // screen opens with no ad.
                AdConfig config = adManager.cache.get("Connect");
                if (null != config) {
                    config.callback = new BackCallback() {
                        @Override
                        public final void onAdClosed() {
                            // pendingState Connected means the user was disconnecting, so closing
                            // the ad finishes the disconnect; otherwise it finishes the connect.
                            if (pendingState == VpnState.Connected) {
                                HomeActivity.launchRelaxDisconnected(HomeActivity.this);
                            } else {
                                HomeActivity.launchRelaxConnected(HomeActivity.this);
                            }
                        }
                    };
                    // The ad is shown only while resumed; otherwise the same Relax step runs at
                    // once.
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        adManager.show(HomeActivity.this, config);
                    } else {
                        if (pendingState == VpnState.Connected) {
                            launchRelaxDisconnected(HomeActivity.this);
                        } else {
                            launchRelaxConnected(HomeActivity.this);
                        }
                    }
                } else {
                    if (pendingState == VpnState.Connected) {
                        launchRelaxDisconnected(HomeActivity.this);
                    } else {
                        launchRelaxConnected(HomeActivity.this);
                    }
                }
            }
            // Returning false lets the Handler run its own handleMessage as well.
            return false;
        }
    });

    @Override
    public final int getLayoutId() {
        return R.layout.home_activity_layout;
    }

    /**
     * Binds the views and click listeners, binds vpnManager, restores the saved server's name and
     * flag, and shows the first-run lead overlay. Sends one report when AppState allows it.
     */
    @Override
    public final void initViews() {
        adView = findViewById(R.id.local_root);
        rootHolder = findViewById(R.id.local_root_holder);
        topRotateIcon = findViewById(R.id.home_top_rotate);
        drawerLayout = findViewById(R.id.home_draw_root);
        ((ImageView) findViewById(R.id.home_draw_img)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.home_drawer_privacy)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.home_drawer_rating_us)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.home_drawer_rate_gp)).setOnClickListener(this);
        topBackground = findViewById(R.id.home_top_bg);
        topButton = findViewById(R.id.home_top_btn);
        topButton.setOnClickListener(this);
        topIcon = findViewById(R.id.home_top_icon);
        stateText = findViewById(R.id.home_state_text);
        choseItem = findViewById(R.id.home_chose_item);
        choseItem.setOnClickListener(this);
        choseName = findViewById(R.id.home_chose_name);
        choseFlag = findViewById(R.id.home_chose_flag);
        speedItem = findViewById(R.id.home_speed_item);
        speedItem.setOnClickListener(this);
        leadLayout = findViewById(R.id.home_lead_layout);
        // The empty handler in onClick still makes the overlay clickable, so it absorbs taps aimed
        // at views behind it.
        leadLayout.setOnClickListener(this);
        ((ImageView) findViewById(R.id.home_lead_button)).setOnClickListener(this);
        leadFinger = findViewById(R.id.home_lead_finger);
        ((ImageView) findViewById(R.id.home_lead_close)).setOnClickListener(this);

        // Reset before binding; the service's first callback then sets the real state.
        connectState = VpnState.Idle;

        vpnManager = new VpnConnector();
        vpnManager.connect(this, this);

        String name = Prefs.getString("Relax_Current_Name");
        if (!TextUtils.isEmpty(name)) {
            choseName.setText(name);
        }

        int type = Prefs.getInt("Relax_Current_Type", 0);
        if (1 == type) {
            choseFlag.setImageResource(R.mipmap.chose_flag_us);
        } else if (2 == type) {
            choseFlag.setImageResource(R.mipmap.chose_flag_ca);
        }

        // The flag stays true until the lead button or the close button stores false.
        boolean needShowLead = Prefs.getBoolean("Need_Show_Lead", true);
        if (needShowLead) {
            leadLayout.setVisibility(View.VISIBLE);

            // Scales the finger from 1.0 to 1.2 about its centre over 1000 ms, then reverses, so
            // one full pulse takes 2 s and repeats without end.
            Animation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000L);
            leadFinger.startAnimation(animation);
        } else {
            leadLayout.setVisibility(View.GONE);
        }

        // Only ever made visible here; in other modes the item keeps its layout visibility.
        if (AppState.isSpeedMode()) {
            speedItem.setVisibility(View.VISIBLE);
        }

        ApiClient apiClient = ApiClient.getInstance();
        // Posts the base parameters with an empty "jon" object as JSON. JsonCallback receives the
        // same object along with the response.
        if (AppState.shouldReport()) {
            JsonObject json = ApiClient.baseParams();
            json.add("jon", new JsonObject());
            String content = json.toString();
            RequestBody body = RequestBody.create(content, MediaType.get("application/json"));
            HashMap headers = ApiClient.headers();
            apiClient.service.post("/alfred/merle/shay", body, headers).enqueue(new JsonCallback(json));
        }
    }

    @Override
    public final void onServiceUnbound() {

    }

    @Override
    public final void onTrafficUpdated(ProfileInfo data) {

    }

    /**
     * Maps the service's numeric state to VpnState by ordinal; it must lie within
     * VpnState.values(), or the lookup throws. A RemoteException falls back to Idle.
     */
    @Override
    public final void onStatusChanged(ServiceState state) {
        try {
            applyState(VpnState.values()[state.getState()]);
        } catch (RemoteException e) {
            applyState(VpnState.Idle);
        }
    }

    @Override
    public final void onServiceStopped() {
        applyState(VpnState.Idle);
    }

    @Override
    public final void onStateChanged(VpnState state, String profileName) {
        applyState(state);
        if (null != profileName) {
            Toast toast = Toast.makeText(HomeActivity.this, profileName, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Rebinding needs a disconnect first so the same listener is not bound twice.
     */
    @Override
    public final void onServiceRebound() {
        vpnManager.disconnect(this);
        vpnManager.connect(this, this);
    }

    /**
     * Idle and Stopped draw the disconnected UI. Connected either continues a requested action or
     * just draws the connected UI. Connecting and Stopping change nothing.
     */
    public final void applyState(VpnState state) {
        if (VpnState.Idle == state) {
            connectState = state;
            HelloApplication.instance.vpnConnected = false;
            topBackground.setBackgroundResource(R.mipmap.home_top_bg);
            topIcon.setImageResource(R.mipmap.home_top_disconnect_icon);
            topRotateIcon.setImageResource(R.mipmap.home_top_rotate_normal);
            stateText.setText(R.string.relax_dissconnected);
        } else if (VpnState.Connecting == state) {
        } else if (VpnState.Connected == state) {
            connectState = state;
            HelloApplication.instance.vpnConnected = true;
            // With connectRequested false, for example when the service was already connected at
            // bind time, only the UI is redrawn, with no countdown or ad.
            if (connectRequested) {
                connectRequested = false;
                if (AppState.isSpeedMode()) {
                    openSpeedAnalysis();
                } else {
                    startConnecting();
                }
            } else {
                topBackground.setBackgroundResource(R.mipmap.home_top_bg_con);
                topIcon.setImageResource(R.mipmap.home_top_connect_icon);
                topRotateIcon.setImageResource(R.mipmap.home_top_rotate_normal);
                stateText.setText(R.string.relax_connected);
            }

            // Both branches fetch server info; each callback stores the body in
            // HelloApplication.remoteValue.
            ApiClient.getInstance().fetchInfo(new ServerInfoFetchCallback());
        } else if (VpnState.Stopping == state) {
        } else if (VpnState.Stopped == state) {
            connectState = state;
            HelloApplication.instance.vpnConnected = false;
            topBackground.setBackgroundResource(R.mipmap.home_top_bg);
            topIcon.setImageResource(R.mipmap.home_top_disconnect_icon);
            topRotateIcon.setImageResource(R.mipmap.home_top_rotate_normal);
            stateText.setText(R.string.relax_dissconnected);

            ApiClient.getInstance().fetchInfo(new ServerInfoRefreshCallback());
        }
    }

    /**
     * Clears adManager, preloads the Scan, ScanLocal and Start ads, then opens AnalyzeActivity
     * after the ChoseIn111 ad, or at once if it is not loaded.
     */
    public final void openSpeedAnalysis() {
        adManager.reset();

        AdConfig cfgScan = JsonUtils.getAdConfig("Scan");
        adManager.load(this, cfgScan);
        AdRequest reqScan = JsonUtils.getAdRequest("ScanLocal");
        reqScan.preload = true;
        nativeAds.load(this, reqScan);

        AdConfig cfgStart = JsonUtils.getAdConfig("Start");
        adManager.load(this, cfgStart);

        // If the ad is loaded but the activity is not resumed, neither the ad nor AnalyzeActivity
        // opens.
        if (adManager.isLoaded("ChoseIn111")) {
            BackCallback callback = new BackCallback() {
                @Override
                public final void onAdClosed() {
                    HomeActivity.this.startActivity(new Intent(HomeActivity.this, AnalyzeActivity.class));
                }
            };
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                adManager.show(this, "ChoseIn111", callback);
            }
        } else {
            startActivity(new Intent(this, AnalyzeActivity.class));
        }
    }

    /**
     * Starts the spinner and a one-second countdown whose end, through message 20, shows the
     * "Connect" ad and opens the Relax screen.
     */
    public final void startConnecting() {
        elapsedMillis = 0L;

        // Preloaded now so it may be in adManager.cache when message 20 arrives.
        AdConfig config = JsonUtils.getAdConfig("Connect");
        adManager.load(HomeActivity.this, config);

        topRotateIcon.setImageResource(R.mipmap.home_top_rotate);
        // One turn every 2000 ms, accelerating within each turn and restarting from 0 each time.
        rotateAnimator = ObjectAnimator.ofFloat(topRotateIcon, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(2000L);
        rotateAnimator.setInterpolator(new AccelerateInterpolator());
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();

        if (null == timer) {
            timer = new Timer();
        }
        // An existing task is reused, so callers must not reach here while it is still scheduled,
        // because Timer.schedule throws IllegalStateException for such a task. uiHandler and
        // onPause null it out first.
        if (null == timerTask) {
            timerTask = new TimerTask() {
                @Override
                public final void run() {
                    elapsedMillis += 1000;
                    if (elapsedMillis >= 8 * 1000) {
                        uiHandler.sendEmptyMessage(20);
                    }
                }
            };
        }
        // The first tick runs at once, so the eighth tick, about seven seconds later, brings
        // elapsedMillis to 8000 and sends message 20.
        timer.schedule(timerTask, 0L, 1000L);
    }

    /**
     * Starts a connect or disconnect from the current connectState; speed mode leads to the speed
     * test instead of the countdown.
     */
    public final void requestConnect() {
        connectRequested = true;
        if (AppState.isSpeedMode()) {
            // Speed mode sets statusMode to 2 when already connected and to 1 when connecting
            // through the permission launcher.
            if (connectState == VpnState.Connected) {
                HelloApplication.instance.statusMode = 2;
                openSpeedAnalysis();
            } else {
                vpnPermissionLauncher.launch(null);
                HelloApplication.instance.statusMode = 1;
            }
        } else {

            // Disconnecting needs no service call yet: the countdown runs first, and
            // launchRelaxDisconnected stops the service at its end.
            if (connectState == VpnState.Connected) {
                pendingState = VpnState.Connected;

                topButton.setClickable(false);
                choseItem.setClickable(false);
                stateText.setText(R.string.relax_disconnecting);

                startConnecting();
            } else {

                // Buttons are disabled until the flow ends; the permission callback, onPause or
                // the launchRelax methods enable them again.
                pendingState = VpnState.Stopped;

                vpnPermissionLauncher.launch(null);

                topButton.setClickable(false);
                choseItem.setClickable(false);
                stateText.setText(R.string.relax_connecting);
            }
        }
    }

    /**
     * Dispatches every click registered in initViews by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.home_draw_img == id) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (R.id.home_drawer_privacy == id) {
            Uri uri = Uri.parse("https://app.example/Policy/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            }
        } else if (R.id.home_drawer_rating_us == id) {
            Intent sharingIntent = new Intent();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);

            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            }
        } else if (R.id.home_drawer_rate_gp == id) {
            final String appPackageName = getPackageName();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                intent.setPackage("com.android.vending");
                PackageManager packageManager = getPackageManager();

                // Opens the store app listing when a handler resolves, falls back to the web
                // listing, and does nothing if neither resolves. Any exception is only printed.
                if (null != intent.resolveActivity(packageManager)) {
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    if (null != intent.resolveActivity(packageManager)) {
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            }
        } else if (R.id.home_top_btn == id) {
            requestConnect();
        } else if (R.id.home_chose_item == id) {
            // Clears adManager and preloads the ChoseBack111 and ChoseLocal ads for the chooser
            // screen.
            adManager.reset();

            AdConfig cfgBack = JsonUtils.getAdConfig("ChoseBack111");
            adManager.load(this, cfgBack);
            AdRequest reqChose = JsonUtils.getAdRequest("ChoseLocal");
            reqChose.preload = true;
            nativeAds.load(this, reqChose);

            // With ChoseIn111 loaded, ChoseOpenCallback takes over after the ad, and only while
            // resumed. Otherwise ChoseActivity opens through choseLauncher, whose RESULT_OK calls
            // requestConnect.
            if (adManager.isLoaded("ChoseIn111")) {
                ChoseOpenCallback back = new ChoseOpenCallback(HomeActivity.this);
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    adManager.show(this, "ChoseIn111", back);
                }
            } else {
                Intent intent = new Intent(HomeActivity.this, ChoseActivity.class);
                choseLauncher.launch(intent);
            }
        } else if (R.id.home_speed_item == id) {
            connectRequested = true;
            // statusMode 3 marks a test started from the speed item.
            HelloApplication.instance.statusMode = 3;

            // stopVpnAfterTest is always the inverse of vpnConnected, which applyState sets true only while
            // connected.
            if (HelloApplication.instance.vpnConnected) {
                HelloApplication.instance.stopVpnAfterTest = false;
            } else {
                HelloApplication.instance.stopVpnAfterTest = true;
            }

            // Already connected goes straight to the test. Otherwise the permission flow starts
            // the service, and applyState's Connected branch continues because connectRequested is
            // set.
            if (connectState == VpnState.Connected) {
                openSpeedAnalysis();
            } else {
                vpnPermissionLauncher.launch(null);
            }
        } else if (R.id.home_lead_layout == id) {
        } else if (R.id.home_lead_button == id) {
            // Stores false so initViews hides the overlay from now on, then starts a connect.
            leadLayout.setVisibility(View.GONE);
            Prefs.putBoolean("Need_Show_Lead", false);
            requestConnect();
        } else if (R.id.home_lead_close == id) {
            leadLayout.setVisibility(View.GONE);
            Prefs.putBoolean("Need_Show_Lead", false);
        }
    }

    /**
     * Never calls super, so Back only closes an open drawer and never leaves this screen.
     */
    @Override
    public final void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Unbinds the connector bound in initViews.
        vpnManager.disconnect(this);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Traffic updates use a 500 ms interval while visible; onStop sets it to 0 before the
        // activity stops.
        vpnManager.setTrafficInterval(500L);
    }

    @Override
    public final void onStop() {
        vpnManager.setTrafficInterval(0L);

        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Releases the MainLocal native ad that onResume shows again.
        if (localReady) {
            nativeAds.release("MainLocal");
        }

        // Outside speed mode, leaving the screen aborts a running countdown. Message 20 never
        // arrives, the spinner stops, and the buttons and state text are restored from
        // connectState.
        if (!AppState.isSpeedMode()) {
            if (null != timerTask) {
                timerTask.cancel();
                timerTask = null;
            }
            if (null != timer) {
                timer.cancel();
                timer = null;
            }

            if (null != rotateAnimator) {
                rotateAnimator.pause();
            }
            topRotateIcon.setImageResource(R.mipmap.home_top_rotate_normal);

            topButton.setClickable(true);
            choseItem.setClickable(true);
            if (connectState == VpnState.Connected) {
                stateText.setText(R.string.relax_connected);
            } else {
                stateText.setText(R.string.relax_dissconnect);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        Analytics.refresh();

        AdRequest reqMain = JsonUtils.getAdRequest("MainLocal");
        reqMain.preload = false;
        // Shows the MainLocal native ad in adView inside rootHolder, and adds NativeAdListener
        // after the show call.
        nativeAds.show(this, reqMain, adView, rootHolder);
        nativeAds.listener = new NativeAdListener(this);

        // Preloads ChoseIn111, which the server chooser and openSpeedAnalysis check with isLoaded,
        // plus the Backup ad.
        AdConfig cfgIn = JsonUtils.getAdConfig("ChoseIn111");
        adManager.load(this, cfgIn);

        AdConfig cfgBackUp = JsonUtils.getAdConfig("Backup");
        adManager.load(this, cfgBackUp);
    }

    /**
     * Ends a connect: draws the connected UI, re-enables the buttons, stops the spinner and opens
     * RelaxActivity with Relax_Type 1.
     */
    public static void launchRelaxConnected(HomeActivity activity) {
        activity.topBackground.setBackgroundResource(R.mipmap.home_top_bg_con);
        activity.topIcon.setImageResource(R.mipmap.home_top_connect_icon);

        activity.topButton.setClickable(true);
        activity.choseItem.setClickable(true);
        activity.stateText.setText(R.string.relax_connected);

        if (null != activity.rotateAnimator) {
            activity.rotateAnimator.pause();
        }
        activity.topRotateIcon.setImageResource(R.mipmap.home_top_rotate_normal);

        Intent intent = new Intent(activity, RelaxActivity.class);
        intent.putExtra("Relax_Type", 1);
        activity.startActivity(intent);
    }

    /**
     * Ends a disconnect: stops the service first, then draws the disconnected UI and opens
     * RelaxActivity with Relax_Type 2.
     */
    public static void launchRelaxDisconnected(HomeActivity activity) {
        AdsManager.stopService();

        activity.topBackground.setBackgroundResource(R.mipmap.home_top_bg);
        activity.topIcon.setImageResource(R.mipmap.home_top_disconnect_icon);

        activity.topButton.setClickable(true);
        activity.choseItem.setClickable(true);
        activity.stateText.setText(R.string.relax_dissconnected);

        if (null != activity.rotateAnimator) {
            activity.rotateAnimator.pause();
        }
        activity.topRotateIcon.setImageResource(R.mipmap.home_top_rotate_normal);

        Intent intent = new Intent(activity, RelaxActivity.class);
        intent.putExtra("Relax_Type", 2);
        activity.startActivity(intent);
    }
}
