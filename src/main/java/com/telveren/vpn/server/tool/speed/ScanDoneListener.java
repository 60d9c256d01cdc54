/*
 * Close callback for the Scan ad that message 20 shows: when the ad closes, it opens
 * ConnectActivity from the handler's AnalyzeActivity and finishes it, as message 10 would.
 */
package com.telveren.vpn.server.tool.speed;

import android.content.Intent;

import ads.BackCallback;

import com.telveren.vpn.server.tool.connect.ConnectActivity;

public final class ScanDoneListener implements BackCallback {
    public final ScanMessageHandler handler;

    public ScanDoneListener(ScanMessageHandler scanMessageHandler) {
        this.handler = scanMessageHandler;
    }

    @Override
    public final void onAdClosed() {
        ScanMessageHandler messageHandler = this.handler;
        messageHandler.activity.startActivity(new Intent(messageHandler.activity, ConnectActivity.class));
        messageHandler.activity.finish();
    }
}
