// Stand-in for ObjectBox's Property: one property of an entity, by id and name.
package ia;

public class Property<T> {
    public final EntityInfo<T> entity;
    public final int id;
    public final String name;
    public final String dbName;

    public Property(EntityInfo<T> entity, int id, String name, String dbName) {
        this.entity = entity;
        this.id = id;
        this.name = name;
        this.dbName = dbName;
    }
}
