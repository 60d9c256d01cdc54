// Stand-in for ObjectBox's BoxStoreBuilder: what a BoxStore is opened with.
package ia;

import java.io.File;
import java.util.ArrayList;

public class b_2 {
    public final byte[] a; // the model, a FlatBuffer written by d_2
    public File b; // directory
    public String c; // name
    public Object d; // application context
    public final ArrayList<EntityInfo<?>> e = new ArrayList<>(); // one per entity, in the model's order

    public b_2(byte[] model) {
        a = model;
    }
}
