// Stand-in for ObjectBox's Cursor: puts an entity's values as a row into the store's memory.
package io.objectbox;

import ia.EntityInfo;

public abstract class Cursor<T> {
    protected final long cursor;
    private final BoxStore.Table table;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        table = boxStore.tables.get(BoxStore.entityClass(entityInfo));
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /** Puts a row: each value goes to the property id before it (0 skips it); id 0 takes the next id. */
    protected long collect313311(long cursor, long id, int flags,
            int idStr1, String str1, int idStr2, String str2, int idStr3, String str3, int idBytes, byte[] bytes,
            int idLong1, long long1, int idLong2, long long2,
            int idInt1, int int1, int idInt2, int int2, int idInt3, int int3, int idInt4, int int4,
            int idFloat, float float1, int idDouble, double double1) {
        // The cursor and flags are ignored and each call replaces the whole row, whereas ObjectBox
        // merges successive collect calls into one row until a call flagged complete.
        return table.put(id, new Object[]{idStr1, str1, idStr2, str2, idStr3, str3, idBytes, bytes,
                idLong1, long1, idLong2, long2, idInt1, int1, idInt2, int2, idInt3, int3, idInt4, int4,
                idFloat, float1, idDouble, double1});
    }
}
