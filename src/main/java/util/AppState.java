/*
 * Static checks on stored Prefs values that gate start-up and features: whether this is the main
 * process, whether speed mode is on, and whether one more info report may go out, which also bumps
 * a stored counter.
 */
package util;

import android.app.Application;
import android.content.Context;

/**
 * App-wide switches, read from the remote config values the splash stored in Prefs.
 */
public final class AppState {

    // The app's work starts only in its main process, which carries the package name.
    public static boolean shouldInitialize(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }

    public static boolean isSpeedMode() {
        // Only the exact string "true" turns speed mode on; a missing key reads as "" and gives
        // false.
        return "true".equals(Prefs.getString("Hi_Can_Speed"));
    }

    /**
     * Reports while Hi_Can_Info is on, at most Hi_Can_Info_Num times unless Hi_Can_Info_Imp lifts
     * the cap. Each true answer counts as one report.
     */
    public static boolean shouldReport() {
        long sent = Prefs.getLong("Hi_Can_Info_Sent", 0L);
        // Example: Hi_Can_Info "true", Hi_Can_Info_Imp unset, Hi_Can_Info_Num 3 and Sent 3 gives
        // false; with Sent 2 it returns true and stores 3. An unset Num defaults to 0, so without
        // Imp no report is ever allowed.
        if (!"true".equals(Prefs.getString("Hi_Can_Info"))
                || (!"true".equals(Prefs.getString("Hi_Can_Info_Imp")) && sent >= Prefs.getLong("Hi_Can_Info_Num", 0L))) {
            return false;
        }
        // The count is stored before returning, so a caller that then drops the report still uses
        // up one allowed send.
        Prefs.putLong("Hi_Can_Info_Sent", sent + 1);
        return true;
    }
}
