/*
 * On each animator frame, stores the animated Integer in currentProgress and then sends message 40
 * to the activity's handler, so the handler reads the newest value. The animator must produce
 * Integer values, or the cast throws.
 */
package listeners;

import android.animation.ValueAnimator;

import com.telveren.vpn.server.tool.speed.AnalyzeActivity;

/**
 * Shows the scan animator's value through message 40.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnalyzeActivity activity;

    public ProgressUpdateListener(AnalyzeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.currentProgress = (Integer) animation.getAnimatedValue();
        activity.handler.sendEmptyMessage(40);
    }
}
