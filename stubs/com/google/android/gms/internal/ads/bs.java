// Stand-in for the mobile ads SDK's init switches: both off.
package com.google.android.gms.internal.ads;

public final class bs {
    public static final bs a = new bs();
    public static final bs b = new bs();

    public Object d() { return Boolean.FALSE; }
}
