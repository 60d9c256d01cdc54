// Stand-in for ObjectBox's ModelBuilder: writes the entity model as a FlatBuffer for the BoxStore.
package ia;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    public final ja.b_2 a = new ja.b_2(1024);
    public final ArrayList<Integer> b = new ArrayList<>(); // offsets of the finished entity tables
    public Integer c, e, g; // last entity, index and relation id
    public Long d, f, h; // and their uids

    /** Writes a vector of table offsets and returns its offset. */
    public int a(List<Integer> offsets) {
        a.startVector(4, offsets.size(), 4);
        for (int i = offsets.size() - 1; i >= 0; i--) {
            a.addOffset(offsets.get(i));
        }
        return a.endVector();
    }

    /** Entity builder: collects the offsets of the entity's property tables. */
    public class a_2 {
        public String a = ""; // name: none is given, the BoxStore pairs entities with EntityInfos in order
        public final ArrayList<Integer> b = new ArrayList<>(); // property table offsets
        public final ArrayList<Integer> c = new ArrayList<>(); // relation table offsets
        public Integer d, f, g; // id, flags, last property id
        public Long e, h; // uids of the id and of the last property id
        public b_2 i; // the property being built
        public boolean j; // finished

        /** Fails once the entity is finished. */
        public void a() {
            if (j) {
                throw new IllegalStateException("Already finished");
            }
        }

        /** Finishes the property being built, if any, and keeps its table. */
        public void b() {
            if (i != null) {
                b.add(i.finish());
                i = null;
            }
        }

        /** Starts a property of the given name and type. */
        public b_2 c(String name, int type) {
            b();
            i = new b_2(name, type);
            return i;
        }
    }

    /** Property builder: a property's id/uid, name, type and flags. */
    public class b_2 {
        public boolean e; // finished: its table is written
        public int f; // flags
        private final int name;
        private final int type;
        private Integer id;
        private long uid;

        b_2(String name, int type) {
            this.name = d_2.this.a.e(name);
            this.type = type;
        }

        public void a(int id, long uid) {
            this.id = id;
            this.uid = uid;
        }

        int finish() {
            ja.b_2 fb = d_2.this.a;
            e = true;
            fb.k(4);
            fb.b(1, name);
            fb.h(2, 0);
            fb.a.putShort(fb.b -= 2, (short) type);
            fb.j(2);
            if (f != 0) {
                fb.a(3, f);
            }
            if (id != null) {
                fb.d(0, ac.b_2.f(fb, id, uid));
            }
            return fb.f();
        }
    }
}
