/*
 * Stores playlist logins in one SQLite table and reads them back as MultiUserDBModel objects.
 * addmultiusers writes rows without a duplicate check, so callers find an existing match first
 * through checkregistration or getAutoIdLoggedInUser. getUserDetails, checkUserExists and
 * deleteUserAPI look up or remove rows by id. Every query that returns models goes through read,
 * which turns NULL or absent columns into empty strings, and each method closes its own cursor.
 */
package com.dalredor.megatvsapphiretvboxapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel;

import java.util.ArrayList;

/**
 * The playlists (one row per login): name, username, password, server URL (magportal, and
 * magportal2 for a second address), how it was logged in (loggedInUsing: the API type),
 * playlist icon and the activation code it came from. The row's auto id is the playlist id
 * that every other store (LiveStreamDBHandler) keys its rows by.
 */
public class MultiUserDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "multi_user.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "multi_users";

    /** Compares every login field, treating a missing value as empty. */
    private static final String SAME_LOGIN = "IFNULL(name, '') = ? AND IFNULL(username, '') = ? AND IFNULL(password, '') = ?"
            + " AND IFNULL(magportal, '') = ? AND IFNULL(magportal2, '') = ? AND IFNULL(logged_in_using, '') = ?";

    public MultiUserDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so an id kept by other
        // stores never comes to name a different playlist.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, "
                + "password TEXT, magportal TEXT, magportal2 TEXT, logged_in_using TEXT, playlist_icon TEXT, "
                + "activation_code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String nn(String value) {
        return value == null ? "" : value;
    }

    /**
     * magportal2 comes before magportal in the parameter list. Values are stored as given, so a
     * null stays NULL, and the same login can be inserted twice.
     */
    public void addmultiusers(String name, String username, String password, String magportal2, String magportal,
                              String loggedInUsing, String playlistIcon, String activationCode) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("username", username);
        v.put("password", password);
        v.put("magportal", magportal);
        v.put("magportal2", magportal2);
        v.put("logged_in_using", loggedInUsing);
        v.put("playlist_icon", playlistIcon);
        v.put("activation_code", activationCode);
        // The new row id, which becomes the playlist id, is not returned, so callers look it up
        // with getAutoIdLoggedInUser.
        getWritableDatabase().insert(TABLE, null, v);
    }

    /** Whether this playlist (same name, credentials, server and login type) is already stored. */
    public boolean checkregistration(String name, String username, String password, String magportal2,
                                     String loggedInUsing, String magportal) {
        // Takes magportal2, loggedInUsing, magportal in that order and passes them on in
        // getAutoIdLoggedInUser's order: magportal, loggedInUsing, magportal2.
        return getAutoIdLoggedInUser(name, username, password, magportal, loggedInUsing, magportal2) != -1;
    }

    /** The id of the stored playlist with these fields, or -1. */
    public int getAutoIdLoggedInUser(String name, String username, String password, String magportal,
                                     String loggedInUsing, String magportal2) {
        // nn on each argument pairs with SAME_LOGIN's IFNULL, so a stored NULL matches a passed
        // null or empty string. For example, a row inserted with magportal2 = null is found when
        // magportal2 is "". When duplicates match, ORDER BY id LIMIT 1 returns the oldest.
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE + " WHERE " + SAME_LOGIN + " ORDER BY id LIMIT 1",
                new String[]{nn(name), nn(username), nn(password), nn(magportal), nn(magportal2), nn(loggedInUsing)});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public void deleteUserAPI(int playlistID) {
        // An id with no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(playlistID)});
    }

    /** The playlist with this id, or null. */
    public MultiUserDBModel getUserDetails(int playlistID) {
        ArrayList<MultiUserDBModel> list = read("SELECT * FROM " + TABLE + " WHERE id = ?",
                new String[]{String.valueOf(playlistID)});
        // id is the primary key, so at most one row comes back.
        return list.isEmpty() ? null : list.get(0);
    }

    /** 1 when a playlist with this id is stored, else 0. */
    public int checkUserExists(int playlistID) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE id = ?",
                new String[]{String.valueOf(playlistID)});
        try {
            // COUNT(*) always yields one row, and because id is unique the count is already 0 or
            // 1.
            return c.moveToFirst() && c.getInt(0) > 0 ? 1 : 0;
        } finally {
            c.close();
        }
    }

    public ArrayList<MultiUserDBModel> getAllUsers() {
        return read("SELECT * FROM " + TABLE + " ORDER BY id", null);
    }

    private ArrayList<MultiUserDBModel> read(String sql, String[] args) {
        ArrayList<MultiUserDBModel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                MultiUserDBModel m = new MultiUserDBModel();
                // getColumnIndexOrThrow is used only for id, which every query passed here selects
                // through *. The other columns go through text.
                m.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                m.setName(text(c, "name"));
                m.setUsername(text(c, "username"));
                m.setPassword(text(c, "password"));
                m.setMagportal(text(c, "magportal"));
                m.setMagportal2(text(c, "magportal2"));
                // logged_in_using fills loggedInUsing, type and appType, so all three always hold
                // the same value.
                m.setLoggedInUsing(text(c, "logged_in_using"));
                m.setType(text(c, "logged_in_using"));
                m.setAppType(text(c, "logged_in_using"));
                m.setPlaylistIcon(text(c, "playlist_icon"));
                m.setActivationCode(text(c, "activation_code"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String text(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex returns -1 for an absent column. Both that case and SQL NULL become "",
        // so these model fields are never null.
        return index < 0 || c.isNull(index) ? "" : c.getString(index);
    }
}
