/*
 * Once the full-screen ad this callback is attached to closes, it opens the server picker through
 * the home screen's choseLauncher, so the picker's result goes to that launcher's callback.
 */
package adcallback;

import android.content.Intent;

import ads.BackCallback;

import com.telveren.vpn.server.tool.chose.ChoseActivity;
import com.telveren.vpn.server.tool.home.HomeActivity;

/**
 * Opens the server picker once the "ChoseIn111" ad is closed.
 */
public final class ChoseOpenCallback implements BackCallback {
    public final HomeActivity activity;

    public ChoseOpenCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.choseLauncher.launch(new Intent(activity, ChoseActivity.class));
    }
}
