/*
 * When a requested native ad arrives, asks the shared native ad manager to show the "MainLocal"
 * slot in the home screen's adView and rootHolder, if that slot's request exists and is unshown.
 */
package adcallback;

import ads.NativeAdLoadListener;

import com.telveren.vpn.server.tool.home.HomeActivity;

public final class NativeAdListener implements NativeAdLoadListener {
    public final HomeActivity activity;

    public NativeAdListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.nativeAds.showLate(activity, "MainLocal", activity.adView, activity.rootHolder);
    }
}
