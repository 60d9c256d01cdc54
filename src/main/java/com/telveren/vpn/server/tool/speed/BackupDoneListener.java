/*
 * Close callback for the Backup ad that message 30 shows: when the ad closes, it opens
 * ConnectActivity from the handler's AnalyzeActivity and finishes that activity.
 */
package com.telveren.vpn.server.tool.speed;

import android.content.Intent;

import ads.BackCallback;

import com.telveren.vpn.server.tool.connect.ConnectActivity;

public final class BackupDoneListener implements BackCallback {
    public final ScanMessageHandler handler;

    public BackupDoneListener(ScanMessageHandler scanMessageHandler) {
        this.handler = scanMessageHandler;
    }

    @Override
    public final void onAdClosed() {
        ScanMessageHandler messageHandler = this.handler;
        messageHandler.activity.startActivity(new Intent(messageHandler.activity, ConnectActivity.class));
        messageHandler.activity.finish();
    }
}
