/*
 * Ends the start screen after the Start ad is dismissed, opening the home screen only if the
 * application is still in the foreground.
 */
package com.telveren.vpn.server.tool.start;

import android.content.Intent;

import ads.BackCallback;

import com.telveren.vpn.server.tool.app.HelloApplication;
import com.telveren.vpn.server.tool.home.HomeActivity;

public final class StartFinishListener implements BackCallback {
    public final ProgressMessageHandler handler;

    public StartFinishListener(ProgressMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAdClosed() {
        if (HelloApplication.instance.inForeground) {
            Intent intent = new Intent(handler.activity, HomeActivity.class);
            handler.activity.startActivity(intent);
        }
        // The activity finishes whether or not home was opened, so a dismissal in the background
        // leaves nothing on screen.
        handler.activity.finish();
    }
}
