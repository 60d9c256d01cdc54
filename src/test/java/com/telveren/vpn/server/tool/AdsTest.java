/*
 * Robolectric tests of ads across screens: a total click cap reached on the splash's ad is stored
 * and makes the next launch go straight to home, and coming back from the background shows the
 * splash's ad again and then leaves the earlier home on top.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdActivity;
import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.start.StartActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import util.Prefs;

public class AdsTest extends AppTest {

    @Test
    public void clickLimitSendsNextSplashStraightHome() {
        launch();
        AdActivity ad = next(AdActivity.class);
        // The cap is 1 before the click, so this single click reaches it and the limit flag must
        // be stored.
        Prefs.putLong("Max_Total_Click", 1L);
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(Prefs.getBoolean("Max_Total_Limit", false));
        ad.onBackPressed();
        next(HomeActivity.class);
        // Every screen is torn down so the second launch starts a fresh splash, while the stored
        // limit stays in Prefs.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }

        launch();
        // No AdActivity is expected this time: the splash starts HomeActivity directly.
        next(HomeActivity.class);
    }

    @Test
    public void comingBackShowsSplashAndReturnsToSameScreen() {
        HomeActivity home = home();
        // Finishing screens are destroyed and the rest only stopped, which must leave the app
        // marked as in the background.
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
            } else {
                screen.pause().stop();
            }
        }
        assertTrue(app.inBackground);
        screens.get(screens.size() - 1).restart().start().resume();
        StartActivity splash = next(StartActivity.class);
        closeAd();
        assertTrue(splash.isFinishing());
        // Closing the ad starts nothing new; the splash finishes and the home already in the stack
        // stays first in app.activities.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(home, app.activities.get(0));
    }
}
