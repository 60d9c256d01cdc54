// Stand-in for the mobile ads SDK's client holder: d.c is the flag store, every flag off.
package a5;

public final class r {
    public static final r d = new r();
    public final Flags c = new Flags();

    public static final class Flags {
        public Object a(String flag) { return Boolean.FALSE; }
    }
}
