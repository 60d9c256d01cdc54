// Stand-in for ObjectBox's BoxStore: reads the entity model and keeps each entity's rows in memory.
package io.objectbox;

import ia.EntityInfo;
import ia.a_2;
import ia.b_2;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BoxStore {
    public final ConcurrentHashMap<Class<?>, a_2<?>> B = new ConcurrentHashMap<>(); // boxes by entity class
    public final Map<Class<?>, EntityInfo<?>> w = new HashMap<>(); // EntityInfo by entity class
    public final Map<Class<?>, Table> tables = new HashMap<>(); // rows by entity class

    /** One entity: property names by id; rows by id, values indexed by property id. */
    public static class Table {
        public final TreeMap<Integer, String> properties = new TreeMap<>();
        public final TreeMap<Long, Object[]> rows = new TreeMap<>();
        public long lastId;

        /** Stores the value after each non-zero property id; id 0 takes the next id. */
        synchronized long put(long id, Object[] pairs) {
            if (id == 0) {
                id = ++lastId;
            } else {
                lastId = Math.max(lastId, id);
            }
            Object[] row = new Object[properties.lastKey() + 1];
            for (int i = 0; i < pairs.length; i += 2) {
                if ((Integer) pairs[i] != 0) {
                    row[(Integer) pairs[i]] = pairs[i + 1];
                }
            }
            rows.put(id, row);
            return id;
        }
    }

    public BoxStore(b_2 builder) {
        File dir = builder.b;
        // Only the directory is created here and no data is ever written to it, whereas ObjectBox
        // keeps its database files in that directory.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("Could not create " + dir);
        }
        byte[] model = builder.a;
        ByteBuffer bb = ByteBuffer.wrap(model).order(ByteOrder.LITTLE_ENDIAN);
        int entities = ref(bb, field(bb, bb.getInt(0), 3));
        int count = bb.getInt(entities);
        if (count != builder.e.size()) {
            throw new IllegalArgumentException("Model and EntityInfo counts differ");
        }
        for (int i = 0; i < count; i++) {
            int entity = ref(bb, entities + 4 + 4 * i);
            int props = ref(bb, field(bb, entity, 2));
            Table table = new Table();
            for (int j = 0; j < bb.getInt(props); j++) {
                int prop = ref(bb, props + 4 + 4 * j);
                int name = ref(bb, field(bb, prop, 1));
                table.properties.put(bb.getInt(field(bb, prop, 0)),
                        new String(model, name + 4, bb.getInt(name), StandardCharsets.UTF_8));
            }
            EntityInfo<?> info = builder.e.get(i);
            w.put(entityClass(info), info);
            tables.put(entityClass(info), table);
        }
    }

    /** Position of a table's field (the model builder writes every field read here). */
    private static int field(ByteBuffer bb, int table, int field) {
        return table + bb.getShort(table - bb.getInt(table) + 4 + 2 * field);
    }

    /** Position that the offset stored at pos points to. */
    private static int ref(ByteBuffer bb, int pos) {
        return pos + bb.getInt(pos);
    }

    /** The entity class T of a class that implements EntityInfo&lt;T&gt; (its one interface). */
    static Class<?> entityClass(EntityInfo<?> info) {
        ParameterizedType type = (ParameterizedType) info.getClass().getGenericInterfaces()[0];
        return (Class<?>) type.getActualTypeArguments()[0];
    }
}
