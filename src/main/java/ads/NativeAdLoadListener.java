/*
 * Each screen's implementation forwards to NativeAdManager.showLate with its own slot and views.
 */
package ads;

/**
 * Told when an ad that a screen asked for has finished loading.
 */
public interface NativeAdLoadListener {
    void onAdLoaded();
}
