/*
 * Contract for the system VPN permission. When prepare returns null the permission is already
 * held, so the result is false at once and nothing is launched.
 */
package contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.activity.result.contract.ActivityResultContract;

import core.AdsManager;

/** Asks for the VPN permission; the result is true when it was refused. */
public class Options extends ActivityResultContract<Void, Boolean> {

    @Override
    public Intent createIntent(Context context, Void input) {
        Intent intent = VpnService.prepare(context);
        // Reached only if the permission becomes held between the two prepare calls.
        return intent != null ? intent : new Intent(context, AdsManager.launcher.activityClass);
    }

    @Override
    public SynchronousResult<Boolean> getSynchronousResult(Context context, Void input) {
        return VpnService.prepare(context) == null ? new SynchronousResult<>(false) : null;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        // Any result other than RESULT_OK, including RESULT_CANCELED from a back press, counts as
        // refused.
        return resultCode != Activity.RESULT_OK;
    }
}
