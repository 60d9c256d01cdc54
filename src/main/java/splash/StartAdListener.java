/*
 * Listens for native ad loads for a StartActivity and, each time an ad arrives while its ad
 * manager refuses the "Start" slot, sets that activity's limitReached flag; otherwise it leaves
 * the flag as it was.
 */
package splash;

import ads.NativeAdLoadListener;

import com.telveren.vpn.server.tool.start.StartActivity;

/**
 * When an ad arrives while the Start slot may not be shown, the splash stops waiting for it.
 */
public final class StartAdListener implements NativeAdLoadListener {
    public final StartActivity activity;

    public StartAdListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        if (!activity.adManager.canShow("Start")) {
            activity.limitReached = true;
        }
    }
}
