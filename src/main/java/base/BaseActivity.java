/*
 * Subclasses give a layout id and look up their views in initViews, which runs right after
 * setContentView, so the views already exist then. registerLauncher wraps
 * registerForActivityResult with the arguments swapped. Like that method, it must be called before
 * the activity is started, for example from a field initializer or in onCreate.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import ads.InterstitialAdManager;
import ads.NativeAdManager;

/**
 * Base of every screen: inflates getLayoutId(), then initViews(). The two ad managers are shared by
 * all screens, so an ad loaded on one screen can be shown on the next.
 */
public abstract class BaseActivity extends ComponentActivity implements View.OnClickListener {

    /**
     * Both fields point to the process-wide singletons, not to copies per screen.
     */
    public final InterstitialAdManager adManager = InterstitialAdManager.instance;

    public final NativeAdManager nativeAds = NativeAdManager.instance;

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    /**
     * Takes the callback first and the contract second, the reverse of registerForActivityResult.
     */
    public final <I, O> ActivityResultLauncher<I> registerLauncher(ActivityResultCallback<O> callback,
                                                                 ActivityResultContract<I, O> contract) {
        return registerForActivityResult(contract, callback);
    }
}
