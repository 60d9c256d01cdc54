/*
 * Tests the server picker opened from home: picking the second of two listed servers must update
 * home's shown name, the stored profile's host and port and the VPN service's profile name, while
 * backing out keeps the current name and leaves the VPN idle.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.google.gson.JsonObject;
import com.telveren.vpn.server.tool.chose.ChoseActivity;
import com.telveren.vpn.server.tool.home.HomeActivity;

import org.junit.Test;

import core.AdsManager;
import util.JsonUtils;
import util.Prefs;

public class ChoseTest extends AppTest {

    /** Opens the picker from home: the "ChoseIn111" ad first, then the picker. */
    ChoseActivity openPicker(HomeActivity home) {
        home.choseItem.performClick();
        closeAd();
        return next(ChoseActivity.class);
    }

    /**
     * Resumes home under the finished picker, then hands home the picker's result code as the
     * answer to its request.
     */
    void returnTo(HomeActivity home, ChoseActivity picker) {
        uncover();
        // The result code is passed with no data, so home sees only whether the picker answered OK
        // or canceled.
        shadowOf(home).receiveResult(new Intent(home, ChoseActivity.class), shadowOf(picker).getResultCode(), null);
    }

    @Test
    public void pickSecondServerAndConnectToIt() {
        HomeActivity home = home();
        ChoseActivity picker = openPicker(home);
        // Two rows are expected, matching the relax_list entries read from Relax_List below.
        assertEquals(2, picker.adapter.getItemCount());
        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        returnTo(home, picker);
        VpnHost.deliver();

        JsonObject second = JsonUtils.parse(Prefs.getString("Relax_List")).getAsJsonObject()
                .getAsJsonArray("relax_list").get(1).getAsJsonObject();
        assertEquals(second.get("name").getAsString(), home.choseName.getText().toString());
        Profile profile = PrivateDatabase.Companion.getProfileDao().getById(AdsManager.profileId);
        assertEquals(second.get("host").getAsString(), profile.getHost());
        // The profile's remote port has to lie in the range from port_start inclusive to port_end
        // exclusive.
        assertTrue(profile.getRemotePort() >= second.get("port_start").getAsInt()
                && profile.getRemotePort() < second.get("port_end").getAsInt());
        assertEquals(second.get("name").getAsString(), VpnHost.service.profileName);
    }

    @Test
    public void backLeavesWithoutChoice() {
        HomeActivity home = home();
        String name = home.choseName.getText().toString();
        ChoseActivity picker = openPicker(home);
        // Back on the picker first shows an ad; closing it lets the picker finish.
        picker.onBackPressed();
        closeAd();
        assertTrue(picker.isFinishing());
        returnTo(home, picker);
        assertEquals(name, Prefs.getString("Relax_Current_Name"));
        assertEquals(name, ((TextView) home.findViewById(R.id.home_chose_name)).getText().toString());
        // State 0 is VpnState.Idle's ordinal, so no connection was started.
        assertEquals(0, VpnHost.service.state);
    }
}
