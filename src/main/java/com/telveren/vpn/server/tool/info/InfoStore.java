/*
 * Static fields that stay null until the application assigns them at startup.
 */
package com.telveren.vpn.server.tool.info;

import io.objectbox.BoxStore;

/**
 * Holds the InfoEntity store and its box that HelloApplication opens.
 */
public final class InfoStore {
    public static BoxStore store;

    public static ia.a_2 box;
}
