// Stand-in for the mobile ads SDK's full-screen ad: a blank ad that loads at once and shows in AdActivity.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    public interface Callback {
        void onAdLoaded(InterstitialAd ad);

        void onAdClicked();

        void onAdDismissed();
    }

    static InterstitialAd showing;

    public final String unitId;

    final Callback callback;

    InterstitialAd(String unitId, Callback callback) {
        this.unitId = unitId;
        this.callback = callback;
    }

    /**
     * Always succeeds on the next main-loop turn; the SDK's load can also report a failure.
     */
    public static void load(Context context, String unitId, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(unitId, callback)));
    }

    public void show(Activity activity) {
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }
}
