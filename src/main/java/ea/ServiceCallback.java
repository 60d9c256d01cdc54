/*
 * When a requested native ad arrives, shows the "ResultLocal" slot in the relax screen's adView
 * and adContainer, if that slot's request exists and is unshown.
 */
package ea;

import ads.NativeAdLoadListener;

import com.telveren.vpn.server.tool.relax.RelaxActivity;

public final class ServiceCallback implements NativeAdLoadListener {
    public final RelaxActivity activity;

    public ServiceCallback(RelaxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.nativeAds.showLate(activity, "ResultLocal", activity.adView, activity.adContainer);
    }
}
