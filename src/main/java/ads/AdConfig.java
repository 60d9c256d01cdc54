/*
 * Plain holder filled from the remote config. InterstitialAdManager sets ad on arrival and
 * callback before showing, then runs callback when the ad is dismissed.
 */
package ads;

import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial slot as the remote config describes it, and its ad once loaded.
 */
public final class AdConfig {
    public String name;
    public String unitId;
    public boolean open;
    public InterstitialAd ad;
    public BackCallback callback;
}
