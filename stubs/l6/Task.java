// Stand-in for the Play services task: a result set once, delivered to listeners on the main looper.
package l6;

import android.app.Activity;
import android.os.*;
import java.util.ArrayList;

public final class Task<T> {
    private final ArrayList<Runnable> waiting = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception error;

    synchronized void set(T value, Exception e) {
        done = true;
        result = value;
        error = e;
        for (Runnable r : waiting) post(r);
        waiting.clear();
    }

    public synchronized boolean isSuccessful() { return done && error == null; }

    /**
     * Returns null before completion or after failure, unlike Play services, which throws
     * IllegalStateException or RuntimeExecutionException.
     */
    public synchronized T getResult() { return result; }

    public synchronized Exception getException() { return error; }

    public Task<T> d(d_2<T> listener) { return add(() -> listener.a(this)); }

    /** As d, but nothing is delivered once the activity is destroyed. */
    public Task<T> b(Activity activity, d_2<T> listener) {
        return add(() -> { if (!activity.isDestroyed()) listener.a(this); });
    }

    private synchronized Task<T> add(Runnable r) {
        if (done) post(r); else waiting.add(r);
        return this;
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
