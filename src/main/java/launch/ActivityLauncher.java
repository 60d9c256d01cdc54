/*
 * Options' createIntent opens this class when no VPN consent screen is needed.
 */
package launch;

import android.app.Activity;

/** Names the screen that opens the app (kept by AdsManager). */
public class ActivityLauncher {
    public final Class<? extends Activity> activityClass;

    public ActivityLauncher(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }
}
