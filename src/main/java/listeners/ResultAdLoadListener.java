/*
 * When a requested native ad arrives, shows the "ResultLocal" slot in the speed screen's adView
 * and holderLayout. The relax screen's listener uses the same slot name.
 */
package listeners;

import ads.NativeAdLoadListener;

import com.telveren.vpn.server.tool.speed.SpeedActivity;

public final class ResultAdLoadListener implements NativeAdLoadListener {
    public final SpeedActivity activity;

    public ResultAdLoadListener(SpeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.nativeAds.showLate(activity, "ResultLocal", activity.adView, activity.holderLayout);
    }
}
