package com.google.android.gms.internal.measurement;

import com.google.gson.JsonObject;

import ads.AdRequest;
import util.JsonUtils;

/**
 * Builds a native slot's request from the JSON the splash stored under the slot's Prefs key:
 * MainLocal is read from Main_local_Entity. A slot not stored yet gives a closed request.
 */
public final class e9_2 {

    public static AdRequest j(String name) {
        AdRequest request = new AdRequest();
        request.name = name;
        JsonObject slot = JsonUtils.slot(name.replace("Local", "") + "_local_Entity");
        if (slot != null) {
            request.unitId = slot.get("id").getAsString();
            request.open = slot.get("open").getAsBoolean();
        }
        return request;
    }
}
