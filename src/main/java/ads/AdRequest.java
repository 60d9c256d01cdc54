/*
 * Plain holder that NativeAdManager changes. It sets ad and loaded when the ad arrives or is taken
 * over from an earlier unshown request, and sets shown once the ad is placed.
 */
package ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * One native slot as the remote config describes it. A preloaded request only fills the cache; a
 * request that is not preloaded tells the manager's listener when its ad arrives.
 */
public final class AdRequest {
    public String name;
    public String unitId;
    public boolean open;
    public boolean preload;
    public boolean loaded;
    public boolean shown;
    public NativeAd ad;
}
