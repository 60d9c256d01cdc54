/*
 * Plain holder. When the row is tapped, ItemListener copies every field into the Relax_Current_*
 * keys in Prefs.
 */
package choselist;

/**
 * One relay server of the picker, read from an entry of the "relax_list" JSON array.
 */
public class ChoseItem {

    public String name;

    /** 1 = US, 2 = CA; picks the flag. */
    public int type;

    public String host;

    public String password;

    public String protocol;

    public int portStart;

    public int portEnd;
}
