/*
 * Tests speed mode, turned on by storing Hi_Can_Speed: from home, the speed item or the top button
 * leads through AnalyzeActivity and ConnectActivity, each behind an ad, to SpeedActivity or a
 * RelaxActivity result. It checks the title each step shows, that the top button connects or
 * disconnects, that a speed test from the result keeps the VPN in the state it had, and the rates
 * SpeedActivity derives from traffic counters.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;

import com.telveren.vpn.server.tool.connect.ConnectActivity;
import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.relax.RelaxActivity;
import com.telveren.vpn.server.tool.speed.AnalyzeActivity;
import com.telveren.vpn.server.tool.speed.SpeedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

import state.VpnState;
import util.Prefs;

public class SpeedTest extends AppTest {

    /** Home with the remote config's hi_speed on. */
    HomeActivity speedHome() {
        launch();
        closeAd();
        // Written after the splash's ad closes and before home is created, so home reads this
        // value and shows its speed item.
        Prefs.putString("Hi_Can_Speed", "true");
        return next(HomeActivity.class);
    }

    @Test
    public void speedItemRunsTestAndShowsRates() {
        HomeActivity home = speedHome();
        assertEquals(View.VISIBLE, home.speedItem.getVisibility());
        home.speedItem.performClick();
        VpnHost.deliver();
        closeAd();
        AnalyzeActivity analyze = next(AnalyzeActivity.class);
        assertEquals(home.getString(R.string.title_initializing), analyze.titleView.getText().toString());
        closeAd();
        // After the analysis ad closes, the progress text reads 100.
        assertEquals(String.format(home.getString(R.string.text_initializing_0), 100), analyze.textView.getText().toString());
        ConnectActivity connect = next(ConnectActivity.class);
        assertEquals(home.getString(R.string.title_testing), connect.titleView.getText().toString());
        // Both counters start at 0 here, the base the rates below are measured from.
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(0);
        closeAd();
        assertTrue("the loaded ad ends the test before the 20 s timeout", connect.elapsedMillis < 20000);
        SpeedActivity speed = next(SpeedActivity.class);
        VpnHost.deliver();
        // After this speed test the service reports Stopped.
        assertEquals(VpnState.Stopped.ordinal(), VpnHost.service.state);

        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Counters move from 0 to 1000 sent and 3000 received over 500 ms, giving 2000 and 6000
        // bytes per second, shown with a "/s" suffix.
        assertEquals(Formatter.formatFileSize(speed, 2000) + "/s", speed.uploadRateView.getText().toString());
        assertEquals(Formatter.formatFileSize(speed, 6000) + "/s", speed.downloadRateView.getText().toString());
    }

    /** Taps the top button in speed mode and goes through the analysis and its screens to the result. */
    RelaxActivity analyzeAndResult(HomeActivity home, int connectTitle) {
        home.topButton.performClick();
        VpnHost.deliver();
        closeAd();
        AnalyzeActivity analyze = next(AnalyzeActivity.class);
        assertEquals(home.getString(R.string.title_analyzing), analyze.titleView.getText().toString());
        closeAd();
        ConnectActivity connect = next(ConnectActivity.class);
        assertEquals(home.getString(connectTitle), connect.titleView.getText().toString());
        closeAd();
        RelaxActivity relax = next(RelaxActivity.class);
        VpnHost.deliver();
        // The result screen must be the last screen started.
        assertNull(shadowOf(app).peekNextStartedActivity());
        return relax;
    }

    @Test
    public void speedModeConnectDisconnectAndResultSpeedTestEachRunOnce() {
        HomeActivity home = speedHome();
        RelaxActivity relax = analyzeAndResult(home, R.string.title_connecting);
        assertEquals(home.getString(R.string.relax_connect_success), relax.statusText.getText().toString());
        assertEquals(VpnState.Connected.ordinal(), VpnHost.service.state);

        relax.findViewById(R.id.relax_back).performClick();
        closeAd();
        // Back from the result shows an ad before home returns, unlike the plain mode in
        // ConnectTest; the home is the same instance.
        assertSame(home, next(HomeActivity.class));
        // The second run through the same home disconnects, so the connect screen shows the
        // disconnecting title.
        relax = analyzeAndResult(home, R.string.title_disconnecting);
        assertEquals(home.getString(R.string.relax_disconnect_success), relax.statusText.getText().toString());
        assertEquals(VpnState.Stopped.ordinal(), VpnHost.service.state);

        speedFromResult(relax);
        // A speed test from the result while disconnected leaves the VPN stopped.
        assertEquals(VpnState.Stopped.ordinal(), VpnHost.service.state);
    }

    /** Taps the result screen's speed item and goes through one analysis to the speed screen. */
    void speedFromResult(RelaxActivity relax) {
        relax.speedItem.performClick();
        VpnHost.deliver();
        closeAd();
        AnalyzeActivity analyze = next(AnalyzeActivity.class);
        // From the result, the analysis shows the initializing title, as the speed item on home
        // does, not analyzing.
        assertEquals(relax.getString(R.string.title_initializing), analyze.titleView.getText().toString());
        closeAd();
        next(ConnectActivity.class);
        closeAd();
        next(SpeedActivity.class);
        VpnHost.deliver();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void resultSpeedTestWhileConnectedKeepsVpnOn() {
        HomeActivity home = speedHome();
        speedFromResult(analyzeAndResult(home, R.string.title_connecting));
        // A speed test from the result while connected leaves the VPN connected.
        assertEquals(VpnState.Connected.ordinal(), VpnHost.service.state);
    }
}
