/*
 * Stores external player entries, each an app name and a package name under an auto id, in their
 * own SQLite file. Callers read the whole list in the order the rows were inserted, or ask whether
 * an app name is already stored.
 */
package com.dalredor.megatvsapphiretvboxapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalredor.megatvsapphiretvboxapp.model.ExternalPlayerModelClass;

import java.util.ArrayList;

/** The external player apps the user added for playback ("play with ..."). */
public class ExternalPlayerDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "external_players.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "external_players";

    public ExternalPlayerDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, app_name TEXT, package_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<ExternalPlayerModelClass> getExternalPlayer() {
        ArrayList<ExternalPlayerModelClass> list = new ArrayList<>();
        // Ordering by the auto id returns the players in the order they were inserted.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, app_name, package_name FROM " + TABLE + " ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                ExternalPlayerModelClass m = new ExternalPlayerModelClass();
                m.setId(c.getInt(0));
                // NULL columns become empty strings, so callers never receive a null name or
                // package.
                m.setAppName(c.isNull(1) ? "" : c.getString(1));
                m.setPackageName(c.isNull(2) ? "" : c.getString(2));
                list.add(m);
            }
        } finally {
            // Closing in finally releases the cursor even if a getter throws partway through the
            // rows.
            c.close();
        }
        return list;
    }

    /** Whether a player of this app name is in the list. */
    public boolean CheckPlayerExistense(String appName) {
        // A null name is bound as "", so the bound argument is never null. The comparison is exact
        // and, under SQLite's default collation, case-sensitive.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE app_name = ?",
                new String[]{appName == null ? "" : appName});
        try {
            // COUNT(*) always yields one row, so moveToFirst only guards the read and the answer
            // is whether the count is above zero.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }
}
