/*
 * Reads a slot's JSON from Prefs under a key derived from the slot name, parses it with Gson and
 * copies its "id" and "open" fields into an AdConfig or AdRequest. Interstitial keys get
 * underscores between camel-case words; native keys only lose "Local".
 */
package util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ads.AdConfig;
import ads.AdRequest;

/**
 * Parses JSON text and builds a slot's config or native request from the JSON that the splash
 * stored in Prefs.
 */
public final class JsonUtils {

    public static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    /**
     * The slot's Prefs key is its name split into words, then "_Inters_Entity" and any trailing
     * digits: ChoseBack111 is read from Chose_Back_Inters_Entity111. Null until the splash stored it.
     */
    public static AdConfig getAdConfig(String name) {
        // The lazy prefix leaves every trailing digit to the group, which may be empty:
        // ChoseBack111 gives "111", a name with no trailing digits gives "".
        String digits = name.replaceAll("^.*?(\\d*)$", "$1");
        // An underscore goes between each lowercase letter and the capital after it, so ChoseBack
        // becomes Chose_Back; consecutive capitals stay joined.
        String words = name.substring(0, name.length() - digits.length()).replaceAll("(?<=[a-z])(?=[A-Z])", "_");
        JsonObject slot = slot(words + "_Inters_Entity" + digits);
        if (slot == null) {
            return null;
        }
        AdConfig config = new AdConfig();
        config.name = name;
        // Both "id" and "open" must be present: Gson's get returns null for a missing member and
        // the getAs call then throws.
        config.unitId = slot.get("id").getAsString();
        config.open = slot.get("open").getAsBoolean();
        return config;
    }

    /**
     * Builds a native slot's request from the JSON the splash stored under the slot's Prefs key:
     * MainLocal is read from Main_local_Entity. A slot not stored yet gives a closed request.
     */
    public static AdRequest getAdRequest(String name) {
        AdRequest request = new AdRequest();
        request.name = name;
        // Every "Local" is removed, not only a trailing one, and no underscores are inserted, so a
        // camel-case name keeps its capitals in the key.
        JsonObject slot = slot(name.replace("Local", "") + "_local_Entity");
        if (slot != null) {
            request.unitId = slot.get("id").getAsString();
            request.open = slot.get("open").getAsBoolean();
        }
        return request;
    }

    public static JsonObject slot(String key) {
        String json = Prefs.getString(key);
        // An absent key reads as "" from Prefs and gives null; stored text that is not a JSON
        // object makes getAsJsonObject throw.
        return TextUtils.isEmpty(json) ? null : parse(json).getAsJsonObject();
    }
}
