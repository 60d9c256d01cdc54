// Stand-in for the mobile ads SDK's initialisation-complete listener.
package y4;

public interface b_2 {
    /**
     * Takes no status, unlike the ads SDK's listener, which receives the initialisation status.
     */
    void a();
}
