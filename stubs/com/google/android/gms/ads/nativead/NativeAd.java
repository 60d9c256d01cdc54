// Stand-in for the mobile ads SDK's native ad: a blank ad that loads at once.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class NativeAd {
    public interface Callback {
        void onAdLoaded(NativeAd ad);
    }

    public final String unitId;

    NativeAd(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Always loads; the SDK's ad loading can fail.
     */
    public static void load(Context context, String unitId, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new NativeAd(unitId)));
    }
}
