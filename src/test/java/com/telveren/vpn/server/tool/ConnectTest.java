/*
 * Tests home's top button: each tap connects or disconnects, shows an ad, then opens one
 * RelaxActivity whose Relax_Type extra is 1 after a connect and 2 after a disconnect. A rebind
 * reports the same state without replaying the animation or the result, and a refused VPN
 * permission shows a toast and frees the buttons.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.relax.RelaxActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import state.VpnState;

public class ConnectTest extends AppTest {

    /** Taps the top button and, after the animation and its ad, gives the one result screen it opened. */
    RelaxActivity tapAndResult(HomeActivity home, int type, VpnState state) {
        home.topButton.performClick();
        // Delivers the service's messages so the new state reaches home before the ad is closed.
        VpnHost.deliver();
        closeAd();
        VpnHost.deliver();
        RelaxActivity result = next(RelaxActivity.class);
        assertEquals(type, result.getIntent().getIntExtra("Relax_Type", 0));
        // The service's numeric state must equal the expected enum's ordinal.
        assertEquals(state.ordinal(), VpnHost.service.state);
        // Nothing else may be started after the result screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
        return result;
    }

    @Test
    public void connectDisconnectAndConnectAgainThroughOneHome() {
        HomeActivity home = home();
        home.topButton.performClick();
        // Right after the tap, before any service message is delivered, home already shows the
        // connecting text.
        assertEquals(home.getString(R.string.relax_connecting), home.stateText.getText().toString());
        VpnHost.deliver();
        assertEquals(VpnState.Connected.ordinal(), VpnHost.service.state);
        closeAd();
        RelaxActivity connected = next(RelaxActivity.class);
        assertEquals(1, connected.getIntent().getIntExtra("Relax_Type", 0));
        assertEquals(home.getString(R.string.relax_connect_success), connected.statusText.getText().toString());
        assertEquals(home.getString(R.string.relax_connected), home.stateText.getText().toString());

        connected.findViewById(R.id.relax_back).performClick();
        // assertSame holds because next reuses the living home when the manifest declares it
        // single-task.
        assertSame(home, next(HomeActivity.class));
        // Type 2 with Stopped marks the disconnect; its back button returns to the same home.
        tapAndResult(home, 2, VpnState.Stopped).findViewById(R.id.relax_back).performClick();
        assertEquals(VpnState.Stopped, home.connectState);
        assertSame(home, next(HomeActivity.class));
        tapAndResult(home, 1, VpnState.Connected);
        assertEquals(VpnState.Connected, home.connectState);

        // A rebind reports Connected again, which replays neither the animation nor the result screen.
        home.vpnManager.onBindingDied(null);
        VpnHost.deliver();
        assertEquals(VpnState.Connected, home.connectState);
        // A null timer shows the rebind started no new animation.
        assertNull(home.timer);
    }

    @Test
    public void refusedPermissionToastsAndFreesButtons() {
        // A non-null prepare intent makes the app ask for VPN permission instead of connecting.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP_VPN"));
        HomeActivity home = home();
        home.topButton.performClick();
        // Both buttons stay locked while the permission request is open.
        assertTrue(!home.topButton.isClickable());
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        // Canceling the request must leave the service idle and unlock the buttons.
        shadowOf(home).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.relax_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(home.topButton.isClickable() && home.choseItem.isClickable());
        assertEquals(VpnState.Idle.ordinal(), VpnHost.service.state);
    }
}
