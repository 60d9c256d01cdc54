// Stand-in for the mobile ads SDK's background init task: finishes init.
package a5;

public final class t2_2 implements Runnable {
    private final v2_2 manager;
    private final android.content.Context context;

    public t2_2(v2_2 manager, android.content.Context context) { this.manager = manager; this.context = context; }

    @Override
    public void run() { manager.e(context); }
}
