// Stand-in for ObjectBox's IdUid FlatBuffers struct: an id (uint) and a uid (ulong), 16 bytes.
package ac;

public class b_2 {
    /** Writes the struct inline and returns its offset. */
    public static int f(ja.b_2 fb, int id, long uid) {
        fb.h(8, 16);
        fb.a.putLong(fb.b -= 8, uid);
        fb.a.putInt(fb.b -= 4, 0);
        fb.a.putInt(fb.b -= 4, id);
        return fb.g();
    }
}
