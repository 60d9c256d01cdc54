/*
 * A default method, so implementers inherit the store-and-close behaviour and may override it.
 * ChoseAdapter calls it with the picker activity on each tap.
 */
package choselist;

import android.app.Activity;

import com.telveren.vpn.server.tool.chose.ChoseActivity;

import util.Prefs;

/**
 * Called when a row of the picker is tapped. By default the item becomes the current server:
 * it is stored under the Relax_Current_* keys that HomeActivity reads back, and the picker
 * closes with RESULT_OK.
 */
public interface ItemListener {

    default void onItemClick(ChoseActivity activity, ChoseItem item) {
        Prefs.putString("Relax_Current_Name", item.name);
        Prefs.putInt("Relax_Current_Type", item.type);
        Prefs.putString("Relax_Current_Host", item.host);
        Prefs.putString("Relax_Current_Pwd", item.password);
        Prefs.putString("Relax_Current_Proto", item.protocol);
        Prefs.putInt("Relax_Current_port_start", item.portStart);
        Prefs.putInt("Relax_Current_port_end", item.portEnd);
        // The result is set before finish, so the launcher that opened the picker receives
        // RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
