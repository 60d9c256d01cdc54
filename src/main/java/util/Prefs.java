/*
 * Static wrappers over one SharedPreferences and its editor: reads take defaults, and each write
 * is applied at once, so callers never batch or commit edits themselves.
 */
package util;

import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file; HelloApplication sets both fields in onCreate.
 */
public final class Prefs {
    /**
     * Null until set; every method here dereferences these fields, so calls before they are set,
     * or after a test clears them, throw NullPointerException.
     */
    public static SharedPreferences preferences;

    public static SharedPreferences.Editor editor;

    public static String getString(String key) {
        // A missing key reads as the empty string, never null, so callers test with isEmpty or
        // equals instead of a null check.
        return preferences.getString(key, "");
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next read at
        // once.
        editor.putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }
}
