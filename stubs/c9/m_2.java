// Stand-in for the Firebase remote config component: holds the one config.
package c9;

public final class m_2 {
    private final d_2 config = new d_2();

    public d_2 c() { return config; }
}
