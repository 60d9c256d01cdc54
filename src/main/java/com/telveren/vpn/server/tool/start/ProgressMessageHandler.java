/*
 * Drives the start screen from codes posted by its timer task. Code 0 copies the activity's
 * progress into the bar and label. Codes 10, 20 and 30 each stop the timers, cancel the animator
 * and pin the display at 100% before leaving. Codes 20 and 30 try to show the cached Start or
 * Backup ad with a listener that later opens the home screen, and fall back to posting 10 when
 * nothing is cached or the activity isn't resumed.
 */
package com.telveren.vpn.server.tool.start;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.Lifecycle;

import ads.AdConfig;

import com.telveren.vpn.server.tool.app.HelloApplication;
import com.telveren.vpn.server.tool.home.HomeActivity;

public final class ProgressMessageHandler implements Handler.Callback {
    public final StartActivity activity;

    public ProgressMessageHandler(StartActivity activity) {
        this.activity = activity;
    }

    // 0: 刷新进度；10: 进入首页；20: 展示开屏广告；30: 展示备用广告
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.progressBar.setProgress(activity.progress);
                activity.progressText.setText(activity.progress + "%");
                break;
            case 10:
                // Stopping the timer first keeps later ticks from posting more exit codes while
                // this one is handled.
                activity.stopTimers();
                if (activity.progressAnimator != null) {
                    activity.progressAnimator.cancel();
                }
                activity.progressBar.setProgress(100);
                activity.progressText.setText("100%");
                if (HelloApplication.instance.inForeground) {
                    activity.startActivity(new Intent(activity, HomeActivity.class));
                }
                activity.finish();
                break;
            case 20:
                activity.stopTimers();
                if (activity.progressAnimator != null) {
                    activity.progressAnimator.cancel();
                }
                activity.progressBar.setProgress(100);
                activity.progressText.setText("100%");
                AdConfig callback = activity.adManager.cache.get("Start");
                if (callback != null) {
                    callback.callback = new StartFinishListener(this);
                    // The ad is shown only while resumed; otherwise the listener stays attached
                    // but the code falls through to code 10 and goes straight home.
                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        activity.adManager.show(activity, callback);
                        return false;
                    }
                }
                activity.progressHandler.sendEmptyMessage(10);
                break;
            case 30:
                activity.stopTimers();
                if (activity.progressAnimator != null) {
                    activity.progressAnimator.cancel();
                }
                activity.progressBar.setProgress(100);
                activity.progressText.setText("100%");
                callback = activity.adManager.cache.get("Backup");
                if (callback != null) {
                    callback.callback = new BackupFinishListener(this);
                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        activity.adManager.show(activity, callback);
                        return false;
                    }
                }
                activity.progressHandler.sendEmptyMessage(10);
                break;
            default:
                // 其他消息类型不处理
                break;
        }
        // Returning false also lets the Handler's own handleMessage run, which the plain Handler
        // built in StartActivity does not override.
        return false;
    }
}
