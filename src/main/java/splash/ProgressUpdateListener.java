/*
 * On each animator frame, stores the animated Integer in the splash screen's progress field and
 * then sends message 0 to progressHandler, which reads it. The animator must produce Integer
 * values.
 */
package splash;

import android.animation.ValueAnimator;

import com.telveren.vpn.server.tool.start.StartActivity;

/**
 * Shows the splash animator's value through message 0.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final StartActivity activity;

    public ProgressUpdateListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.progress = (Integer) animation.getAnimatedValue();
        activity.progressHandler.sendEmptyMessage(0);
    }
}
