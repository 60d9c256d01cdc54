/*
 * One shared instance whose cache and loading set keep a slot from loading twice. load starts a
 * request and, when the ad arrives, caches the config and tells listener. show takes the slot out
 * of the cache, counts the show and displays the ad; the later dismissal runs the config's
 * callback. Callers check isLoaded or hasBackup first, because show(activity, name, callback)
 * needs the slot to be in the cache.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

import java.util.HashSet;

import util.JsonUtils;

/**
 * Loads, keeps and shows the full-screen ads of every slot. A slot is allowed while its config is
 * open and the daily limit is not reached.
 */
public final class InterstitialAdManager {
    public static final InterstitialAdManager instance = new InterstitialAdManager();

    public final AdCache cache = new AdCache();

    /**
     * Holds the slot names with a request in flight. add returns false for a name already present,
     * and load uses this to skip duplicate requests.
     */
    public final HashSet<String> loading = new HashSet<>();

    // Told each time a requested ad arrives.
    public NativeAdLoadListener listener;

    /**
     * Drops the listener, so no screen is told of later arrivals until one sets it again.
     */
    public void reset() {
        listener = null;
    }

    public void load(Activity activity, AdConfig config) {
        // Skips a null or closed config, a slot already in the cache, and a slot already loading.
        if (config == null || !config.open || cache.isLoaded(config.name) || !loading.add(config.name)) {
            return;
        }
        InterstitialAd.load(activity, config.unitId, new InterstitialAd.Callback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading.remove(config.name);
                config.ad = ad;
                cache.loaded.put(config.name, config);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                // Each click counts toward the daily Max_Total_Click limit.
                Analytics.countClick();
            }

            @Override
            public void onAdDismissed() {
                if (config.callback != null) {
                    config.callback.onAdClosed();
                }
            }
        });
    }

    /**
     * Reads the slot's current config instead of the cached one, so a slot that closed after
     * loading, or a reached daily limit, blocks showing.
     */
    public boolean canShow(String name) {
        AdConfig config = JsonUtils.getAdConfig(name);
        return config != null && !Analytics.isLimited(config);
    }

    public boolean isLoaded(String name) {
        return cache.isLoaded(name) && canShow(name);
    }

    /**
     * The named slot's config must allow showing, but the ad itself comes from the "Backup" slot.
     */
    public boolean hasBackup(String name) {
        return canShow(name) && cache.isLoaded("Backup");
    }

    public void show(Activity activity, AdConfig config) {
        // Removing the entry before showing means the same ad is never shown twice, and load can
        // fetch a new one for the slot.
        cache.loaded.remove(config.name);
        Analytics.countShow();
        config.ad.show(activity);
    }

    public void show(Activity activity, String name, BackCallback callback) {
        AdConfig config = cache.get(name);
        // The callback is stored on the config so that onAdDismissed in that ad's load callback
        // can run it.
        config.callback = callback;
        show(activity, config);
    }
}
