// Stand-in for the mobile ads SDK's init status listener: init complete -> waiting callbacks.
package a5;

public final class u2_2 {
    private final v2_2 manager;

    public u2_2(v2_2 manager) { this.manager = manager; }

    public void a() { manager.b(); }
}
