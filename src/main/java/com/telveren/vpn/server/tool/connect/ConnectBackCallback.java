/*
 * Enabled back-press handler that does nothing, so any screen it is registered on ignores back.
 */
package com.telveren.vpn.server.tool.connect;

import androidx.activity.OnBackPressedCallback;

public final class ConnectBackCallback extends OnBackPressedCallback {
    public ConnectBackCallback() {
        super(true);
    }

    @Override
    public final void handleOnBackPressed() {
        // do nothing
    }
}
