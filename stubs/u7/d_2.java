// Stand-in for the Firebase app: the default instance and its component registry.
package u7;

import android.content.Context;
import java.util.HashMap;

public final class d_2 {
    private static d_2 instance;
    public final Components d = new Components();

    /** Initialises the default app, with the remote config component. */
    public static void e(Context context) {
        // Each call replaces the default app, while Firebase returns the existing default
        // instance.
        instance = new d_2();
        instance.d.map.put(c9.m_2.class, new c9.m_2());
    }

    public static d_2 b() {
        if (instance == null) throw new IllegalStateException("App not initialised");
        return instance;
    }

    public void a() { if (instance != this) throw new IllegalStateException("App not initialised"); }

    public static final class Components {
        final HashMap<Class<?>, Object> map = new HashMap<>();

        public <T> T a(Class<T> type) { return type.cast(map.get(type)); }
    }
}
