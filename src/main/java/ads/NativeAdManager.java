/*
 * One shared instance. load records each slot's newest request, reuses an earlier unshown ad, or
 * else starts one request per slot. An arriving ad goes to whichever request is current for the
 * slot at that moment, and a request that is not a preload tells listener, whose screen calls
 * showLate to place the ad. show places an ad at most once per request, and release forgets a slot
 * so that an ad arriving afterwards is dropped.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads native ads and shows them inside a screen's NativeAdView. The last request of each slot is
 * kept in requests, so a screen's listener can show an ad that arrives late.
 */
public final class NativeAdManager {
    public static final NativeAdManager instance = new NativeAdManager();

    public final HashMap<String, AdRequest> requests = new HashMap<>();

    public final HashSet<String> loading = new HashSet<>();

    public NativeAdLoadListener listener;

    public void load(Activity activity, AdRequest request) {
        // The new request replaces the old one. An ad the old request loaded but never showed is
        // handed over, so moving between screens does not waste it.
        AdRequest last = requests.put(request.name, request);
        if (last != null && last != request && last.loaded && !last.shown) {
            request.ad = last.ad;
            request.loaded = true;
        }
        // Returns early when the ad is already here, the slot is closed, or a request for this
        // name is in flight. In the last case the arriving ad goes to this newest request.
        if (request.loaded || !request.open || !loading.add(request.name)) {
            return;
        }
        NativeAd.load(activity, request.unitId, ad -> {
            loading.remove(request.name);
            // Looks up the current request instead of the captured one, because a later load may
            // have replaced it.
            AdRequest current = requests.get(request.name);
            // A slot released while loading drops its ad.
            if (current == null) {
                return;
            }
            current.ad = ad;
            current.loaded = true;
            // A preload only fills the request; the listener is told only when a screen asked for
            // the ad.
            if (!current.preload && listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void show(Activity activity, AdRequest request, NativeAdView adView, LinearLayout holder) {
        // Calling load first picks up a handed-over ad or starts a request. If nothing is loaded
        // yet, the holder keeps its visibility and showLate handles the arrival.
        load(activity, request);
        if (request.loaded && !request.shown) {
            adView.setNativeAd(request.ad);
            holder.setVisibility(View.VISIBLE);
            request.shown = true;
        }
    }

    // Shows a slot's ad that arrived after the screen asked for it.
    public void showLate(Activity activity, String name, NativeAdView adView, LinearLayout holder) {
        AdRequest request = requests.get(name);
        if (request != null && !request.shown) {
            show(activity, request, adView, holder);
        }
    }

    public void release(String name) {
        requests.remove(name);
    }
}
