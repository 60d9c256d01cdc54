// Stand-in for ObjectBox's Box: the box of one entity class over a store.
package ia;

import io.objectbox.BoxStore;

public class a_2<T> {
    public final BoxStore store;

    public a_2(BoxStore store) {
        this.store = store;
    }
}
