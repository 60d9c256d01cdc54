/*
 * Static helpers that keep daily counters in Prefs. Every count calls refresh first, so the first
 * count of a new day resets both counters and the limit flag before adding to them.
 */
package ads;

import util.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts ad shows and clicks per day, the counts starting anew on the first count or refresh of a day. Reaching Max_Total_Show or Max_Total_Click sets
 * Max_Total_Limit, which holds until the next day's refresh.
 */
public final class Analytics {

    /**
     * A closed slot is limited whatever the counters say.
     */
    public static boolean isLimited(AdConfig config) {
        return !config.open || Prefs.getBoolean("Max_Total_Limit", false);
    }

    public static void refresh() {
        // The day key is formatted with Locale.US, so its digits and form stay the same whatever
        // the device locale is.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(Prefs.getString("Ad_Count_Day"))) {
            Prefs.putString("Ad_Count_Day", today);
            Prefs.putLong("Ad_Show_Num", 0L);
            Prefs.putLong("Ad_Click_Num", 0L);
            Prefs.putBoolean("Max_Total_Limit", false);
        }
    }

    public static void countShow() {
        count("Ad_Show_Num", "Max_Total_Show");
    }

    public static void countClick() {
        count("Ad_Click_Num", "Max_Total_Click");
    }

    private static void count(String key, String maxKey) {
        refresh();
        long count = Prefs.getLong(key, 0L) + 1;
        Prefs.putLong(key, count);
        // A missing max key reads as Long.MAX_VALUE, so no limit is set unless one was stored.
        // With Max_Total_Show at 10, the tenth show sets the flag.
        if (count >= Prefs.getLong(maxKey, Long.MAX_VALUE)) {
            Prefs.putBoolean("Max_Total_Limit", true);
        }
    }
}
