/*
 * Writes the Android ID, model, OS release and default locale tag to the Device_* keys in Prefs. A
 * baseParams call made before this runs finds those keys unset.
 */
package app.hello;

import android.os.Build;
import android.provider.Settings;

import com.telveren.vpn.server.tool.app.HelloApplication;

import java.util.Locale;

import util.Prefs;

/** Stores the device info that ApiClient.baseParams sends. Runs on its own thread. */
public class DeviceInfoLoader implements Runnable {

    public final HelloApplication app;

    /** app and instance are the same application object; app is kept. */
    public DeviceInfoLoader(HelloApplication app, HelloApplication instance) {
        this.app = app;
    }

    @Override
    public void run() {
        Prefs.putString("Device_Android_Id", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        Prefs.putString("Device_Model", Build.MODEL);
        Prefs.putString("Device_Os_Version", Build.VERSION.RELEASE);
        // toLanguageTag gives a BCP 47 tag, such as en-US.
        Prefs.putString("Device_Locale", Locale.getDefault().toLanguageTag());
    }
}
