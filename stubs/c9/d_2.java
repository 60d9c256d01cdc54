// Stand-in for Firebase remote config: values from a JSON file (property "remote.config" or resource remote_config.json).
package c9;

import com.google.gson.*;
import java.io.*;
import java.nio.file.*;
import java.util.concurrent.*;
import l6.*;

public final class d_2 {
    public final Executor c = Executors.newSingleThreadExecutor();
    public volatile long minInterval = 43200L;
    private JsonObject fetched;
    private long fetchedAt;
    private volatile JsonObject active = new JsonObject();

    public Task<Void> c() { return l_2.c(() -> { fetch(); return null; }, c); }

    /** Fetch, then activate; true when the active values changed. */
    public Task<Boolean> a() {
        return l_2.c(() -> {
            fetch();
            boolean changed = !fetched.equals(active);
            active = fetched;
            return changed;
        }, c);
    }

    /** The active value: a JSON string's text, other values as JSON, "" if absent. */
    public String b(String key) {
        JsonElement v = active.get(key);
        if (v == null) return "";
        return v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : v.toString();
    }

    // Keeps a fetch younger than the minimum interval.
    private void fetch() throws Exception {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchedAt < minInterval * 1000L) return;
        String path = System.getProperty("remote.config");
        try (Reader in = path != null ? Files.newBufferedReader(Paths.get(path))
                : new InputStreamReader(d_2.class.getClassLoader().getResourceAsStream("remote_config.json"), "UTF-8")) {
            fetched = JsonParser.parseReader(in).getAsJsonObject();
        }
        fetchedAt = now;
    }
}
