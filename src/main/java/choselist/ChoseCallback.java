/*
 * When a requested native ad arrives, shows the "ChoseLocal" slot in the picker's adView and
 * adHolder, unless that slot's request was already shown or released.
 */
package choselist;

import ads.NativeAdLoadListener;

import com.telveren.vpn.server.tool.chose.ChoseActivity;

public final class ChoseCallback implements NativeAdLoadListener {
    public final ChoseActivity activity;

    public ChoseCallback(ChoseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.nativeAds.showLate(activity, "ChoseLocal", activity.adView, activity.adHolder);
    }
}
