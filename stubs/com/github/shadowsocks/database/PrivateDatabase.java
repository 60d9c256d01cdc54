// Stand-in for shadowsocks' PrivateDatabase: the app's profile table in a small SQLite database.
package com.github.shadowsocks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PrivateDatabase {
    public static final PrivateDatabase Companion = new PrivateDatabase();

    private SQLiteOpenHelper helper;
    private ProfileDao profileDao;

    /** Opens (lazily) the profile database of the app; called once at start. */
    public static void init(Context context) {
        // Until this runs, getProfileDao gives null; shadowsocks' database instead builds itself
        // lazily on first use.
        Companion.helper = new SQLiteOpenHelper(context.getApplicationContext(), "profile.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(ProfileDao.CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        Companion.profileDao = new ProfileDao(Companion.helper);
    }

    /** Closes the open connection; the next DAO call opens it again. */
    public static void close() {
        if (Companion.helper != null) {
            Companion.helper.close();
        }
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }
}
