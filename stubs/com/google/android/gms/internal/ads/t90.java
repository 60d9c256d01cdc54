// Stand-in for the mobile ads SDK's logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class t90 {
    public static void h(String message, Throwable t) { Log.e("Ads", message, t); }

    public static void b(String message) { Log.i("Ads", message); }
}
