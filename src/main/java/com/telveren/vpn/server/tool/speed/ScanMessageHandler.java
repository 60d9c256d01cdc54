/*
 * Turns the codes posted by AnalyzeActivity's timer into screen steps, on the handler's thread.
 * Codes 10, 20 and 30 first stop the timers, cancel the progress animator and show 100%. Codes 20
 * and 30 then try a cached full-screen ad whose close callback opens the connect screen, and they
 * post 10 instead when that ad can't be shown. Code 40 only redraws the percentage.
 */
package com.telveren.vpn.server.tool.speed;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import ads.AdConfig;
import ads.Analytics;

import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.connect.ConnectActivity;

/**
 * 10 opens the connect screen, 20 shows the scan ad, 30 shows the backup ad,
 * 40 refreshes the progress text.
 */
public final class ScanMessageHandler implements Handler.Callback {
    /**
     * The ad close listeners also use this reference to start the next screen and finish the
     * activity.
     */
    public final AnalyzeActivity activity;

    public ScanMessageHandler(AnalyzeActivity analyzeActivity) {
        this.activity = analyzeActivity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        AnalyzeActivity target;
        // Message 10 leaves without waiting for any ad: it opens ConnectActivity and finishes at
        // once.
        if (message.what == 10) {
            target = this.activity;
            target.stopTimers();
            ValueAnimator valueAnimator = target.valueAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            // In every branch, mode 3 picks the initializing text and any other mode picks the
            // analyzing text.
            if (target.mode == 3) {
                TextView textView = target.textView;
                textView.setText(String.format(target.getString(R.string.text_initializing_0), 100));
            } else {
                TextView textView2 = target.textView;
                textView2.setText(String.format(target.getString(R.string.text_analyzing_0), 100));
            }
            target.startActivity(new Intent(target, ConnectActivity.class));
            target.finish();
        } else if (message.what == 20) {
            target = this.activity;
            target.stopTimers();
            ValueAnimator valueAnimator2 = target.valueAnimator;
            if (valueAnimator2 != null) {
                valueAnimator2.cancel();
            }
            if (target.mode == 3) {
                TextView textView3 = target.textView;
                textView3.setText(String.format(target.getString(R.string.text_initializing_0), 100));
            } else {
                TextView textView4 = target.textView;
                textView4.setText(String.format(target.getString(R.string.text_analyzing_0), 100));
            }
            // The ad is shown only when a Scan config is cached, isn't limited and the activity is
            // RESUMED. The close callback is attached before the lifecycle check. Every other case
            // posts 10, which repeats the 100% text and then leaves.
            AdConfig scanConfig = target.adManager.cache.get("Scan");
            if (scanConfig != null) {
                if (!Analytics.isLimited(scanConfig)) {
                    scanConfig.callback = new ScanDoneListener(this);
                    if (target.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        target.adManager.show(target, scanConfig);
                        // Returning here skips the fallback; the screen changes later, in
                        // ScanDoneListener.onAdClosed.
                        return false;
                    }
                }
            }
            target.handler.sendEmptyMessage(10);
        } else if (message.what == 30) {
            target = this.activity;
            target.stopTimers();
            ValueAnimator valueAnimator3 = target.valueAnimator;
            if (valueAnimator3 != null) {
                valueAnimator3.cancel();
            }
            if (target.mode == 3) {
                TextView textView5 = target.textView;
                textView5.setText(String.format(target.getString(R.string.text_initializing_0), 100));
            } else {
                TextView textView6 = target.textView;
                textView6.setText(String.format(target.getString(R.string.text_analyzing_0), 100));
            }
            // Same steps as message 20, but with the Backup config and BackupDoneListener.
            AdConfig backupConfig = target.adManager.cache.get("Backup");
            if (backupConfig != null) {
                if (!Analytics.isLimited(backupConfig)) {
                    backupConfig.callback = new BackupDoneListener(this);
                    if (target.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        target.adManager.show(target, backupConfig);
                        return false;
                    }
                }
            }
            target.handler.sendEmptyMessage(10);
        } else if (message.what == 40) {
            if (this.activity.mode == 3) {
                TextView textView7 = this.activity.textView;
                // currentProgress was set by the timer thread just before it posted this message.
                textView7.setText(String.format(this.activity.getString(R.string.text_initializing_0), this.activity.currentProgress));
                return false;
            }
            TextView textView8 = this.activity.textView;
            textView8.setText(String.format(this.activity.getString(R.string.text_analyzing_0), this.activity.currentProgress));
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing on
        // a plain Handler.
        return false;
    }
}
