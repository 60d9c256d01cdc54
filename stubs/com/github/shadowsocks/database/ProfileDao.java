// Stand-in for shadowsocks' profile DAO: reads and writes the Profile table with android.database.sqlite.
package com.github.shadowsocks.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public final class ProfileDao {
    static final String CREATE = "CREATE TABLE Profile (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, host TEXT,"
            + " remotePort INTEGER, password TEXT, method TEXT, userOrder INTEGER)";

    private final SQLiteOpenHelper helper;

    ProfileDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** The largest userOrder + 1, or null while the table is empty. */
    public Long nextOrder() {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT MAX(userOrder) + 1 FROM Profile", null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    /** Inserts the profile under a new id and returns that id. */
    public long create(Profile p) {
        ContentValues v = new ContentValues();
        v.put("name", p.name);
        v.put("host", p.host);
        v.put("remotePort", p.remotePort);
        v.put("password", p.password);
        v.put("method", p.method);
        v.put("userOrder", p.userOrder);
        return helper.getWritableDatabase().insert("Profile", null, v);
    }

    /** The stored profile with this id, or null. */
    public Profile getById(long id) {
        try (Cursor c = helper.getReadableDatabase().query("Profile", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Profile p = new Profile();
            p.id = c.getLong(c.getColumnIndexOrThrow("id"));
            p.name = c.getString(c.getColumnIndexOrThrow("name"));
            p.host = c.getString(c.getColumnIndexOrThrow("host"));
            p.remotePort = c.getInt(c.getColumnIndexOrThrow("remotePort"));
            p.password = c.getString(c.getColumnIndexOrThrow("password"));
            p.method = c.getString(c.getColumnIndexOrThrow("method"));
            p.userOrder = c.getLong(c.getColumnIndexOrThrow("userOrder"));
            return p;
        }
    }
}
