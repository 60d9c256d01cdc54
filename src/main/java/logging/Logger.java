/*
 * One shared instance that logs throwables as warnings under the "Hello" tag.
 */
package logging;

import android.util.Log;

public final class Logger {
    public static final Logger instance = new Logger();

    public void warn(Throwable e) {
        Log.w("Hello", e);
    }
}
