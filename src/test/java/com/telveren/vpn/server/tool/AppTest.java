package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.telveren.vpn.server.tool.app.HelloApplication;
import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.start.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.github.shadowsocks.database.PrivateDatabase;

import ads.InterstitialAdManager;
import ads.NativeAdManager;
import backend.BackendServer;
import util.Prefs;

/**
 * Runs the app as a new process would: the stand-in backend on a loopback port that the api.base.url
 * setting names, the VPN service hosted through VpnHost, and the app's static state cleared after each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected HelloApplication app;

    /** Every screen a test created, in order. */
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        if (System.getProperty("api.base.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("api.base.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            }
            BackendServer.start(BackendServer.portOf(System.getProperty("api.base.url")));
        }
    }

    @Before
    public void host() {
        app = HelloApplication.instance;
        VpnHost.install();
    }

    @After
    public void reset() {
        app.timer.cancel();
        Prefs.preferences = null;
        Prefs.editor = null;
        InterstitialAdManager.instance.cache.loaded.clear();
        InterstitialAdManager.instance.loading.clear();
        InterstitialAdManager.instance.listener = null;
        NativeAdManager.instance.requests.clear();
        NativeAdManager.instance.loading.clear();
        BackendServer.errorCode = 0;
        PrivateDatabase.close();
    }

    /** Runs the main looper until the condition holds, as the timers' real seconds pass. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the app started, created and resumed, once it was asked for. */
    public <T extends Activity> T next(Class<T> type) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 25000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Launches the manifest's launcher activity. */
    public ActivityController<StartActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, intent).setup();
        screens.add(splash);
        return splash;
    }

    /** The home screen, reached through the splash and its ad. */
    public HomeActivity home() {
        launch();
        closeAd();
        return next(HomeActivity.class);
    }

    /** Closes the full-screen ad the app opened, as a user pressing back. */
    public void closeAd() {
        next(AdActivity.class).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
