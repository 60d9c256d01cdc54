// Stand-in for the mobile ads SDK's init manager: no ad service; init completes and tells the callbacks.
package a5;

import android.content.Context;
import android.os.RemoteException;
import com.google.android.gms.internal.ads.l00;
import java.util.ArrayList;

public final class v2_2 {
    private static final v2_2 instance = new v2_2();
    public final Object a = new Object();
    public final Object e = new Object();
    public final ArrayList<y4.b_2> b = new ArrayList<>();
    public boolean c;
    public boolean d;
    public Service f;

    public static v2_2 c() { return instance; }

    public void a(Context context) { if (f == null) f = new Service(); }

    /** Calls and drops every waiting callback. */
    public void b() {
        ArrayList<y4.b_2> waiting;
        synchronized (a) { waiting = new ArrayList<>(b); b.clear(); }
        for (y4.b_2 callback : waiting) callback.a();
    }

    /** Marks init done and reports it through the status listener. */
    public void e(Context context) {
        synchronized (a) { c = false; d = true; }
        if (f != null && f.listener != null) f.listener.a(); else b();
    }

    public static final class Service {
        u2_2 listener;

        public void s2(u2_2 statusListener) throws RemoteException { listener = statusListener; }

        public void g3(l00 adapterCreator) throws RemoteException {}
    }
}
