/*
 * Tests start-up state: the info store opens with its entity model and a first row written through
 * its cursor, and auto stop ends a connected VPN after its set time only as often as its count
 * allows. The connect helper creates a profile, switches to it, starts the service and delivers
 * its messages until it reports CONNECTED.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.shadowsocks.bg.VpnService;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.telveren.vpn.server.tool.info.InfoEntity;
import com.telveren.vpn.server.tool.info.InfoEntityCursor;
import com.telveren.vpn.server.tool.info.InfoEntityInfo;
import com.telveren.vpn.server.tool.info.InfoStore;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import core.AdsManager;
import io.objectbox.BoxStore;
import io.objectbox.Transaction;
import util.Prefs;

public class AppStartTest extends AppTest {

    @Test
    public void storeOpensWithInfoEntityModelAndBox() {
        BoxStore store = InfoStore.store;
        assertSame(InfoStore.box, store.B.get(InfoEntity.class));
        assertSame(InfoEntityInfo.entityInfo, store.w.get(InfoEntity.class));
        BoxStore.Table table = store.tables.get(InfoEntity.class);
        assertEquals(10, table.properties.size());
        assertEquals("infoName", table.properties.get(InfoEntityCursor.nameId));
        assertTrue(new File(app.getFilesDir(), "objectbox/objectbox").isDirectory());

        InfoEntity entity = new InfoEntity();
        entity.infoName = "first";
        // The first put into the empty box returns id 1, which then keys the stored row.
        assertEquals(1, new InfoEntityCursor(new Transaction(), 0, store).put(entity));
        assertEquals("first", table.rows.get(1L)[InfoEntityCursor.nameId]);
    }

    /** Connects the VPN to a stored profile, as the screens do. */
    static void connect() {
        Profile profile = new Profile();
        profile.setName("Auto");
        AdsManager.switchProfile(PrivateDatabase.Companion.getProfileDao().create(profile));
        AdsManager.startService();
        VpnHost.deliver();
        assertEquals(VpnService.CONNECTED, VpnHost.service.state);
    }

    @Test
    public void autoStopStopsConnectedVpnUpToItsCount() throws Exception {
        // Auto stop on, after 60 seconds, at most once.
        Prefs.putString("Relax_Auto_Stop", "true");
        Prefs.putLong("Relax_Auto_Stop_Time", 60L);
        Prefs.putLong("Relax_Auto_Stop_Num", 1L);
        connect();
        // 2.5 real seconds without advancing the main looper leave the VPN connected, so the stop
        // has to come from the looper's delayed work.
        Thread.sleep(2500);
        VpnHost.deliver();
        assertEquals(VpnService.CONNECTED, VpnHost.service.state);
        // Moving the main looper past the 60 s limit lets the stop run; waitFor then delivers
        // service messages until STOPPED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> {
            VpnHost.deliver();
            return VpnHost.service.state == VpnService.STOPPED;
        }, 5000);

        // With the single allowed stop used up, a second connection stays connected past the
        // limit.
        connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(2500);
        VpnHost.deliver();
        assertEquals(VpnService.CONNECTED, VpnHost.service.state);
    }
}
