/*
 * On each animator frame, stores the animated Integer in progressPercent before sending message
 * 40, so uiHandler reads the newest value. An animator with non-Integer values makes the cast
 * throw.
 */
package progress;

import android.animation.ValueAnimator;

import com.telveren.vpn.server.tool.connect.ConnectActivity;

/**
 * Shows the progress animator's value through message 40.
 */
public final class ProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final ConnectActivity activity;

    public ProgressListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.progressPercent = (Integer) animation.getAnimatedValue();
        activity.uiHandler.sendEmptyMessage(40);
    }
}
