// Stand-in for ObjectBox's EntityInfo: names the entity class T through its type argument.
package ia;

public interface EntityInfo<T> {
    void A();

    void k();

    void u();

    void w();

    void z();
}
