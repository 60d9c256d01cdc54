/*
 * Maps a slot name to its loaded AdConfig. InterstitialAdManager adds an entry when an ad arrives
 * and removes it when the ad is shown.
 */
package ads;

import java.util.HashMap;

/**
 * The interstitial ads that have loaded and are not shown yet, by slot name.
 */
public final class AdCache {
    public final HashMap<String, AdConfig> loaded = new HashMap<>();

    public AdConfig get(String name) {
        return loaded.get(name);
    }

    public boolean isLoaded(String name) {
        return loaded.containsKey(name);
    }
}
