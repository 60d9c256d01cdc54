package androidx.lifecycle;

import io.objectbox.BoxStore;

/**
 * Holds the InfoEntity store and its box that HelloApplication opens.
 */
public final class g0_2 {
    public static BoxStore c0;

    public static ia.a_2 d0;
}
