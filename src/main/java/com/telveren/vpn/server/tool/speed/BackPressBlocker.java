package com.telveren.vpn.server.tool.speed;

import androidx.activity.OnBackPressedCallback;

public final class BackPressBlocker extends OnBackPressedCallback {
    /**
     * Created enabled, so it is active from registration.
     */
    public BackPressBlocker() {
        super(true);
    }

    // Swallows back presses while the analysis runs.
    @Override
    public final void handleOnBackPressed() {

    }
}
