/*
 * Base for the app's Robolectric tests: it starts a local HTTP backend once per JVM, hosts the VPN
 * service before each test and clears Prefs, the static ad managers and the database after it.
 * Tests drive screens through a list of ActivityControllers: launch builds the splash, next takes
 * the app's next started intent and moves lifecycles in the system's order, closeAd and uncover
 * handle a top screen that finished, and waitFor delivers VPN service messages while sleeping so
 * work on real time can run.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
    /**
     * The application Robolectric created for this test, read from HelloApplication.instance
     * before each test.
     */
    protected HelloApplication app;

    /** Every screen a test created, in order. */
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        // The property is JVM-wide, so the server starts only for the first test class; later
        // classes reuse the same URL and server.
        if (System.getProperty("api.base.url") == null) {
            // Port 0 lets the system pick a free port; the socket is closed before the backend
            // binds that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("api.base.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            }
            // portOf takes the port back out of the URL just set.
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
        // The device info thread the app started stores into Prefs; it ends before they are cleared.
        waitFor(() -> !Prefs.getString("Device_Locale").isEmpty(), 5000);
        // The timer and the device info thread are stopped before the Prefs fields are nulled,
        // because every Prefs method dereferences them.
        app.timer.cancel();
        // The next test's application sets both fields again in its onCreate.
        Prefs.preferences = null;
        Prefs.editor = null;
        // These managers are reached through static instance fields that outlive the test's
        // application, so their maps, lists and listener are emptied here.
        InterstitialAdManager.instance.cache.loaded.clear();
        InterstitialAdManager.instance.loading.clear();
        InterstitialAdManager.instance.listener = null;
        NativeAdManager.instance.requests.clear();
        NativeAdManager.instance.loading.clear();
        // Back to 0, the value every test starts from; BackendTest sets 500 to make the server
        // answer with an error.
        BackendServer.errorCode = 0;
        PrivateDatabase.close();
    }

    /** Runs the main looper and the VPN service until the condition holds, as the timers' real seconds pass. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // Checks the condition before each 20 ms real-time sleep and delivers VPN service messages
        // each round, so a condition already true returns at once; it fails with "timed out" once
        // millis have passed.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            VpnHost.deliver();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The next screen the app started, as Android brings it up: the screen on top is paused, the new one created
     * and resumed, then the old one stopped, and finished screens are destroyed. A single-task screen that lives
     * is brought back through onNewIntent instead, and the screens above it are destroyed.
     */
    public <T extends Activity> T next(Class<T> type) {
        // Polls for up to 25 s for any started activity, then consumes it; a started intent for
        // another class fails the assertion.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 25000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Controllers already destroyed are dropped first, so top is a live screen.
        screens.removeIf(s -> s.get().isDestroyed());
        ActivityController<?> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        ActivityController<?> screen = null;
        try {
            // Only single-task screens are reused, and then the first living instance of the type;
            // for any other launch mode a new instance is always built.
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                screen = screens.stream().filter(s -> type.isInstance(s.get())).findFirst().orElse(null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        List<ActivityController<?>> above = new ArrayList<>();
        if (top != null) {
            // The old top pauses before the new or reused screen resumes, as the system orders it.
            top.pause();
        }
        if (screen == null) {
            // Robolectric's setup runs create, start, post-create, resume and visible, so the new
            // screen ends resumed.
            screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
        } else {
            // Screens above the reused one are captured before any lifecycle call, to be destroyed
            // once it is back.
            above.addAll(screens.subList(screens.indexOf(screen) + 1, screens.size()));
            (screen == top ? screen : screen.restart()).newIntent(intent).resume();
        }
        // A reused screen that was already on top was only paused and resumed, so it must not be
        // stopped.
        if (top != null && top != screen) {
            top.stop();
        }
        // Destroying and removing the screens above the reused one copies the clearing a
        // single-task launch does.
        above.forEach(ActivityController::destroy);
        screens.removeAll(above);
        dropFinished(screen);
        return type.cast(screen.get());
    }

    /** Destroys the finished screens but the one shown; Android has stopped them. */
    void dropFinished(ActivityController<?> shown) {
        // Iterates over a copy because entries are removed while looping.
        for (ActivityController<?> s : new ArrayList<>(screens)) {
            // The shown screen is kept even when finishing, so the caller still gets its
            // controller; uncover may pass null, and then every finishing screen is destroyed.
            if (s != shown && s.get().isFinishing()) {
                s.destroy();
                screens.remove(s);
            }
        }
    }

    /** Launches the manifest's launcher activity. */
    public ActivityController<StartActivity> launch() {
        // The package's launch intent gives the splash the same main action and launcher category
        // a cold start would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, intent).setup();
        screens.add(splash);
        return splash;
    }

    /** The home screen, reached through the splash and its ad. */
    public HomeActivity home() {
        launch();
        // The splash shows its ad before home; closing it lets the splash start HomeActivity.
        closeAd();
        return next(HomeActivity.class);
    }

    /** Closes the full-screen ad the app opened, as a user pressing back. */
    public void closeAd() {
        // Back on the ad screen finishes it; idling the main looper then runs what the app does
        // after the ad closes.
        next(AdActivity.class).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // When the close started no new screen, the ad just finished, and uncover brings back what
        // lies beneath it.
        if (shadowOf(app).peekNextStartedActivity() == null) {
            uncover();
        }
    }

    /** Once the screen on top has finished with nothing new started, the screen beneath comes back. */
    public void uncover() {
        ActivityController<?> top = screens.get(screens.size() - 1);
        // Does nothing while the top screen is still live.
        if (!top.get().isFinishing()) {
            return;
        }
        ActivityController<?> under = null;
        for (ActivityController<?> s : screens) {
            // Ends on the last screen in the list that is not finishing, the highest live one, or
            // null if all are finishing.
            under = s.get().isFinishing() ? under : s;
        }
        // The finishing top pauses, the live screen beneath restarts and resumes, then the top
        // stops and finished screens are destroyed.
        top.pause();
        if (under != null) {
            under.restart().resume();
        }
        top.stop();
        dropFinished(under);
    }
}
