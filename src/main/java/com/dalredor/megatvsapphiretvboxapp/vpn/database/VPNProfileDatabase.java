/*
 * Keeps the VPN profiles in one SQLite table of vpn_profiles.db. Each ServerListModel field maps
 * to a TEXT column, and an autoincrement id is added. values() is the single field-to-column
 * mapping, shared by insert and update. getAllVPNProfile rebuilds the models column by column and
 * turns missing or NULL columns into "". The table has no unique constraint, so checkProfile is
 * the way to test for an existing profile before addVpnProfile. Panel profiles can be removed as a
 * group by their type.
 */
package com.dalredor.megatvsapphiretvboxapp.vpn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel;

import java.util.ArrayList;

/**
 * The imported VPN profiles: the .ovpn file (name and path), its server name, the credentials
 * saved for it and its origin (type "sbp" for the panel's profiles, "" for the user's imports).
 */
public class VPNProfileDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vpn_profiles.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "vpn_profiles";
    /**
     * The type value that marks the panel's profiles. checkProfile and deleteAllSBPVpnProfiles
     * both filter on it.
     */
    private static final String TYPE_PANEL = "sbp";

    public VPNProfileDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the only column not taken from the model. Because values() leaves it out, each
        // insert gets a fresh id and an update keeps the row's id.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, server_name TEXT, type TEXT, "
                + "vpn_username TEXT, vpn_password TEXT, auth_required TEXT, file_name TEXT, remember TEXT, "
                + "server_file_path TEXT, user_id TEXT, flag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Covers every model field except id. An update therefore rewrites all ten columns, not only
     * the credentials.
     */
    private static ContentValues values(ServerListModel m) {
        ContentValues v = new ContentValues();
        v.put("server_name", m.getServerName());
        v.put("type", m.getType());
        v.put("vpn_username", m.getVpnUserName());
        v.put("vpn_password", m.getVpnPassword());
        v.put("auth_required", m.getAuthRequired());
        v.put("file_name", m.getFileNameOVPN());
        v.put("remember", m.getRemember());
        v.put("server_file_path", m.getServerFilePath());
        v.put("user_id", m.getUserId());
        v.put("flag", m.getFlag());
        return v;
    }

    /**
     * Inserts every non-null profile inside one transaction, and a null list does nothing.
     * SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so one bad
     * row does not roll back the others. The models' own ids are not set from the new rows.
     */
    public void addVpnProfile(ArrayList<ServerListModel> profiles) {
        if (profiles == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ServerListModel m : profiles) {
                if (m != null) db.insert(TABLE, null, values(m));
            }
            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached because an exception was thrown,
            // endTransaction rolls back every insert of this batch.
            db.endTransaction();
        }
    }

    /**
     * Whether a profile of this file, server name and path is stored already; panelProfile
     * limits the check to the panel's ("sbp") profiles.
     */
    public boolean checkProfile(String fileName, String serverName, String filePath, boolean panelProfile) {
        // Tests exact equality on all three columns. Nulls go through nn() because rawQuery cannot
        // bind a null argument. For example, ("a.ovpn", "US", "/x/a.ovpn", true) appends "AND type
        // = ?" and binds four arguments, the last one being "sbp".
        String sql = "SELECT COUNT(*) FROM " + TABLE + " WHERE file_name = ? AND server_name = ? AND server_file_path = ?"
                + (panelProfile ? " AND type = ?" : "");
        String[] args = panelProfile
                ? new String[]{nn(fileName), nn(serverName), nn(filePath), TYPE_PANEL}
                : new String[]{nn(fileName), nn(serverName), nn(filePath)};
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // COUNT(*) always yields exactly one row, so the result is true only when at least one
            // row matched.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /** Saves the profile's credentials and settings (matched by its id). */
    public void updateVpnProfile(ServerListModel profile) {
        if (profile == null) return;
        // Matches on id alone. A model that was never read from the table still has id 0, which no
        // AUTOINCREMENT row uses (they start at 1), so that update changes nothing.
        getWritableDatabase().update(TABLE, values(profile), "id = ?", new String[]{String.valueOf(profile.getId())});
    }

    public ArrayList<ServerListModel> getAllVPNProfile() {
        ArrayList<ServerListModel> list = new ArrayList<>();
        // Ordering by id returns the profiles in the order they were inserted.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                ServerListModel m = new ServerListModel();
                // id is read with getColumnIndexOrThrow, so it must be present. The other columns
                // go through text(), which tolerates their absence.
                m.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                m.setServerName(text(c, "server_name"));
                m.setType(text(c, "type"));
                m.setVpnUserName(text(c, "vpn_username"));
                m.setVpnPassword(text(c, "vpn_password"));
                m.setAuthRequired(text(c, "auth_required"));
                m.setFileNameOVPN(text(c, "file_name"));
                m.setRemember(text(c, "remember"));
                m.setServerFilePath(text(c, "server_file_path"));
                m.setUserId(text(c, "user_id"));
                m.setFlag(text(c, "flag"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteAllSBPVpnProfiles() {
        // Only rows whose type is "sbp" are removed. Imported profiles (type "") stay.
        getWritableDatabase().delete(TABLE, "type = ?", new String[]{TYPE_PANEL});
    }

    public void deleteVpnProfile(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private static String nn(String value) {
        // A null argument becomes "" so that it can be bound as a string.
        return value == null ? "" : value;
    }

    private static String text(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the cursor lacks. Both that case and SQL NULL
        // give "", so models read back never hold a null field.
        return index < 0 || c.isNull(index) ? "" : c.getString(index);
    }
}
