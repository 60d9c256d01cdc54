/*
 * Lets the splash run to the home screen, then checks three things through Prefs: the stored
 * start-ad entity has open set to true, the chosen server name appears as a "name" entry in the
 * stored server list, and home shows that same name.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telveren.vpn.server.tool.home.HomeActivity;

import org.junit.Test;

import util.Prefs;

public class StartTest extends AppTest {

    @Test
    public void splashStoresConfigPicksServerAndOpensHome() {
        HomeActivity home = home();
        assertTrue(Prefs.getString("Start_Inters_Entity").contains("\"open\":true"));
        String name = Prefs.getString("Relax_Current_Name");
        assertTrue(Prefs.getString("Relax_List").contains("\"name\":\"" + name + "\""));
        assertEquals(name, ((TextView) home.findViewById(R.id.home_chose_name)).getText().toString());
    }
}
