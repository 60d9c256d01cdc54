// Stand-in for the mobile ads SDK's flag names; no flags to load.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class sq {
    public static final String A8 = "init_on_bg_thread";

    public static void b(Context context) {}
}
