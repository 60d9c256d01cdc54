/*
 * Tests home's drawer and guide: each drawer row sends its intent and closes the drawer, the rate
 * row starts nothing until some app resolves its market link, back closes an open drawer before it
 * could leave home, and a closed guide stays hidden on a newly built home.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.telveren.vpn.server.tool.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class HomeTest extends AppTest {

    /** Lets the drawer's slide run to its end, as the frames a screen draws would. */
    static void settle(HomeActivity home) {
        // Sixty 16 ms steps, about one second of frames, each followed by computeScroll so the
        // drawer's slide moves on.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.drawerLayout.computeScroll();
        }
    }

    /** Opens the drawer with the menu icon, taps a row, and gives the intent the row sent. */
    Intent tapDrawerRow(HomeActivity home, int row) {
        home.findViewById(R.id.home_draw_img).performClick();
        settle(home);
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.START));
        home.findViewById(row).performClick();
        settle(home);
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));
        // Consumes the started intent, so each call sees only what its own tap started; null when
        // the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void drawerRowsSendTheirIntentsAndClose() {
        HomeActivity home = home();
        Intent privacy = tapDrawerRow(home, R.id.home_drawer_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());

        Intent share = tapDrawerRow(home, R.id.home_drawer_rating_us);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));

        // With no activity resolving the market link, the rate row starts nothing.
        assertEquals(null, tapDrawerRow(home, R.id.home_drawer_rate_gp));
        // Registers a resolver for the market details intent of this package, which lets the rate
        // row start it.
        Intent market = new Intent(Intent.ACTION_VIEW).setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                market.setData(android.net.Uri.parse("market://details?id=" + app.getPackageName())), store);
        assertEquals("market", tapDrawerRow(home, R.id.home_drawer_rate_gp).getData().getScheme());

        home.findViewById(R.id.home_draw_img).performClick();
        settle(home);
        // The first back closes the open drawer.
        home.onBackPressed();
        settle(home);
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));
        // A second back, with the drawer closed, must not finish home.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void closedGuideStaysHiddenOnNextStart() {
        HomeActivity home = home();
        assertEquals(View.VISIBLE, home.leadLayout.getVisibility());
        home.findViewById(R.id.home_lead_close).performClick();
        assertEquals(View.GONE, home.leadLayout.getVisibility());
        // A home built outside the launch path still hides the guide, so the closed state outlives
        // the first instance.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, again.leadLayout.getVisibility());
    }
}
