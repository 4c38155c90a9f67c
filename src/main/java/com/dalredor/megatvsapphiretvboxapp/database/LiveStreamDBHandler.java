/*
 * Persists IPTV playlist content and the user's own data, and rebuilds the app's models from those
 * rows. Incoming callback objects are turned into Gson JSON trees, fields are picked by key with
 * fallbacks (j, linkOf, jCategories), and batches are inserted inside transactions. Reads build
 * SQL strings and map each cursor row back through s and l, which turn missing or NULL columns
 * into "" or 0. The active playlist id and app type are read from preferences on every call rather
 * than cached, so switching playlists redirects every method that does not take an explicit
 * playlist id. Category screens are built by merging the category table, the sorting table and the
 * hidden-category statuses.
 */
package com.dalredor.megatvsapphiretvboxapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallbackOneStream;
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallbackOneStreamAPI;
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallbackOneStream;
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass;
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel;
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel;
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.PasswordDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel;
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel;
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream;
import com.dalredor.megatvsapphiretvboxapp.model.SortingModelClass;
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream;
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The app's local store (one SQLite file) for the playlist content and the user's own data.
 * Every row carries the playlist id (user_id, the auto id of MultiUserDBHandler's row) that was
 * active when it was written, and every read filters by the active playlist
 * (the login preferences' userID), so several playlists share the file.
 *
 * The content tables (categories, streams, recent movie/series info) each have a "_bg" twin:
 * writes with updatedFrom "bg" (the background content refresh) go to the twin, which is then
 * swapped in with clearOriginalTables + copyPlaylistContentFromBackupTables.
 *
 * API records (Xtream and OneStream callbacks) are read through their JSON field names, the
 * same names the server sends, so the stored row mirrors the server's record.
 */
public class LiveStreamDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "iptv_content.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Appended to a content table's name to get its backup twin, e.g. live_streams becomes
     * live_streams_bg. createPair, table() and the backup methods all rely on this one suffix.
     */
    private static final String BG_SUFFIX = "_bg";
    /**
     * Row cap applied when a caller asks for a limited stream list (isLimitApplied), so a preview
     * shows at most 15 rows.
     */
    private static final int ROW_LIMIT = 15;
    /**
     * Cap on the "related" lists of one category returned by the getRelated...WithCategoryIdLimit
     * methods.
     */
    private static final int RELATED_LIMIT = 100;
    /**
     * Number of newest titles returned by each getLastAdded* method.
     */
    private static final int LAST_ADDED_LIMIT = 6;

    /**
     * Package-visible table names. The ones listed in CONTENT_TABLES also exist as a twin named
     * with BG_SUFFIX.
     */
    static final String T_LIVE_CATEGORIES = "live_categories";
    static final String T_MOVIE_CATEGORIES = "movie_categories";
    static final String T_SERIES_CATEGORIES = "series_categories";
    static final String T_LIVE_STREAMS = "live_streams";
    static final String T_VOD_STREAMS = "vod_streams";
    static final String T_SERIES_STREAMS = "series_streams";
    static final String T_RECENT_INFO = "recent_movies_series_info";
    static final String T_FAVOURITES = "favourites";
    static final String T_LIVE_RECENT = "live_recently_watched";
    static final String T_RECENT_WATCH = "recent_watch";
    static final String T_EPG = "epg";
    static final String T_EPG_SOURCES = "epg_sources";
    static final String T_IMPORT_STATUS = "import_status";
    static final String T_PASSWORD = "parental_password";
    static final String T_PASSWORD_STATUS = "password_status";
    static final String T_PASSWORD_SKIP = "parental_password_skip_status";
    static final String T_SORTING = "categories_sorting";
    static final String T_CUSTOM_STREAMS = "custom_category_streams";

    /**
     * Shared by the three category tables and their twins. user_id has INTEGER affinity, so the
     * uid() strings written here are stored as numbers, and "user_id = ?" with a string argument
     * still matches them.
     */
    private static final String CATEGORY_COLUMNS =
            "id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, category_name TEXT, parent_id TEXT, "
                    + "user_id INTEGER, app_type TEXT";
    /**
     * Live rows keep the raw links JSON together with the m3u8 and ts URLs that liveValues pulls
     * out of it at insert time.
     */
    private static final String LIVE_COLUMNS =
            "id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, "
                    + "stream_icon TEXT, epg_channel_id TEXT, added TEXT, category_id TEXT, custom_sid TEXT, "
                    + "tv_archive TEXT, direct_source TEXT, tv_archive_duration TEXT, is_adult TEXT, links TEXT, "
                    + "m3u8_link TEXT, ts_link TEXT, user_id INTEGER, app_type TEXT";
    /**
     * The VOD columns add the container extension, rating, tmdb id, genre and duration that live
     * rows lack. streamFromCursor reads both tables with one column list and gets "" for the
     * columns a table does not have.
     */
    private static final String VOD_COLUMNS =
            "id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, "
                    + "stream_icon TEXT, added TEXT, category_id TEXT, custom_sid TEXT, direct_source TEXT, "
                    + "container_extension TEXT, rating TEXT, tmdb_id TEXT, genre TEXT, is_adult TEXT, links TEXT, "
                    + "duration TEXT, user_id INTEGER, app_type TEXT";
    /**
     * Series rows are keyed by series_id instead of stream_id, and store the cast in cast_names.
     */
    private static final String SERIES_COLUMNS =
            "id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, name TEXT, stream_type TEXT, series_id TEXT, "
                    + "cover TEXT, plot TEXT, cast_names TEXT, director TEXT, genre TEXT, release_date TEXT, "
                    + "last_modified TEXT, rating TEXT, category_id TEXT, backdrop TEXT, youtube_trailer TEXT, "
                    + "episode_run_time TEXT, tmdb_id TEXT, user_id INTEGER, app_type TEXT";
    /**
     * The api column ("xtream" or "onestream") lets each delete method clear one source's rows
     * without touching the other's.
     */
    private static final String RECENT_INFO_COLUMNS =
            "id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, num TEXT, name TEXT, stream_id TEXT, "
                    + "stream_type TEXT, description TEXT, director TEXT, genre TEXT, rating TEXT, "
                    + "youtube_trailer TEXT, backdrop_path TEXT, cast_names TEXT, cover TEXT, release_date TEXT, "
                    + "type TEXT, last_modified TEXT, tmdb_id TEXT, url TEXT, duration TEXT, container_extension TEXT, "
                    + "seasons TEXT, audio_quality TEXT, video_quality TEXT, is_adult TEXT, "
                    + "tmdb_movie_name_file_path TEXT, episode_runtime TEXT, ref_cat_id TEXT, series_id TEXT, "
                    + "api TEXT, user_id INTEGER";

    /**
     * The tables that have a _bg twin. clearBackupTables, clearOriginalTables,
     * copyPlaylistContentFromBackupTables and deleteDataForUser loop over exactly this list, so
     * any new content table has to be listed here and created with createPair.
     */
    private static final String[] CONTENT_TABLES = {
            T_LIVE_CATEGORIES, T_MOVIE_CATEGORIES, T_SERIES_CATEGORIES,
            T_LIVE_STREAMS, T_VOD_STREAMS, T_SERIES_STREAMS, T_RECENT_INFO
    };

    /**
     * Values written to the recent-info api column, which the two recent-info delete methods
     * filter on.
     */
    private static final String API_XTREAM = "xtream";
    private static final String API_ONESTREAM = "onestream";

    /**
     * The application context when one is available, so this long-lived helper holds no Activity.
     * It is used only to reach SharedPreferences.
     */
    private final Context context;
    /**
     * Converts callback objects into JSON trees, so their fields are read by their serialized
     * names rather than through per-class getters.
     */
    private final Gson gson = new Gson();

    public LiveStreamDBHandler(Context context) {
        // Passes the same application context to SQLiteOpenHelper as is kept in the field.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each content table is created together with a twin that has identical columns.
        // copyPlaylistContentFromBackupTables relies on this when it copies rows by column name.
        createPair(db, T_LIVE_CATEGORIES, CATEGORY_COLUMNS);
        createPair(db, T_MOVIE_CATEGORIES, CATEGORY_COLUMNS);
        createPair(db, T_SERIES_CATEGORIES, CATEGORY_COLUMNS);
        createPair(db, T_LIVE_STREAMS, LIVE_COLUMNS);
        createPair(db, T_VOD_STREAMS, VOD_COLUMNS);
        createPair(db, T_SERIES_STREAMS, SERIES_COLUMNS);
        createPair(db, T_RECENT_INFO, RECENT_INFO_COLUMNS);
        // Favourites carry a type string ("live", "radio_streams", "vod", "movie", "movies",
        // "series"). favouriteTypeClause matches the spellings that belong to one type.
        db.execSQL("CREATE TABLE " + T_FAVOURITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, "
                + "stream_id TEXT, category_id TEXT, name TEXT, num TEXT, user_id INTEGER)");
        // watched_at is epoch ms. Ordering and trimming of the channel history both use it.
        db.execSQL("CREATE TABLE " + T_LIVE_RECENT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, stream_id TEXT, "
                + "watched_at INTEGER, user_id INTEGER)");
        // Holds one row per movie, keyed by stream_id, or one row per episode, keyed by item_id.
        // time_stamp is epoch ms stored as TEXT, which is why the readers CAST it to sort.
        db.execSQL("CREATE TABLE " + T_RECENT_WATCH + " (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, "
                + "category_id TEXT, num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, "
                + "url TEXT, added TEXT, genre TEXT, image TEXT, rating TEXT, is_adult TEXT, "
                + "container_extension TEXT, movie_image TEXT, movie_duration INTEGER, movie_elapsed_time INTEGER, "
                + "series_id TEXT, series_name TEXT, series_cover TEXT, main_series_image TEXT, season_number INTEGER, "
                + "episode_number TEXT, series_duration_sec INTEGER, series_elapsed_time INTEGER, "
                + "watched_status TEXT, watched_date_time TEXT, show_in_continue_watching TEXT, ref_cat_id TEXT, "
                + "time_stamp TEXT, user_id INTEGER)");
        // start and stop keep the XMLTV text, while start_ms and stop_ms keep the parsed epoch ms
        // used for the "running now" comparisons.
        db.execSQL("CREATE TABLE " + T_EPG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT, "
                + "start TEXT, stop TEXT, start_ms INTEGER, stop_ms INTEGER, title TEXT, description TEXT, "
                + "source_ref TEXT, user_id INTEGER)");
        // This index serves the per-channel lookups, which filter by channel_id and order by
        // start_ms.
        db.execSQL("CREATE INDEX epg_channel_idx ON " + T_EPG + " (channel_id, start_ms)");
        // A default_source of "1" marks the source that the EPG readers filter on.
        db.execSQL("CREATE TABLE " + T_EPG_SOURCES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "source_type TEXT, epg_url TEXT, default_source TEXT, user_id INTEGER)");
        // Holds one status row per type and source_ref per playlist. date is dd/MM/yyyy text and
        // time is epoch ms text.
        db.execSQL("CREATE TABLE " + T_IMPORT_STATUS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, "
                + "status TEXT, date TEXT, time TEXT, source_ref TEXT, app_type TEXT, user_id INTEGER)");
        db.execSQL("CREATE TABLE " + T_PASSWORD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_detail TEXT, "
                + "password TEXT, password_status TEXT, user_id INTEGER)");
        db.execSQL("CREATE TABLE " + T_PASSWORD_STATUS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "category_id TEXT, status TEXT, user_detail TEXT, user_id INTEGER)");
        db.execSQL("CREATE TABLE " + T_PASSWORD_SKIP + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "skip_status TEXT, user_id INTEGER)");
        // Unlike the other tables, user_id here is TEXT. sortingValues stores whatever string it
        // is given, so matching against uid() is a text comparison.
        db.execSQL("CREATE TABLE " + T_SORTING + " (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, "
                + "category_name TEXT, position INTEGER, stream_type TEXT, sorting_type TEXT, user_id TEXT, "
                + "time_stamp INTEGER)");
        // original_category_id records which category row a member was picked from, because a
        // stream can be stored under several categories. The custom-category joins match on it.
        db.execSQL("CREATE TABLE " + T_CUSTOM_STREAMS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "custom_category_id TEXT, stream_type TEXT, stream_id TEXT, original_category_id TEXT, "
                + "user_id INTEGER)");
    }

    private static void createPair(SQLiteDatabase db, String table, String columns) {
        // Main table and twin get the same column text, so copying by column name between them
        // always lines up.
        db.execSQL("CREATE TABLE " + table + " (" + columns + ")");
        db.execSQL("CREATE TABLE " + table + BG_SUFFIX + " (" + columns + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ------------------------------------------------------------------ helpers

    // The active playlist, app type and time zone are read from the login preferences that Common's getUserID,
    // getCurrentAPPType and getTimeZoneName read, so the store does not depend on the screens' hub.
    private SharedPreferences loginPrefs() {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    private int userId() {
        // Gives -1 when no userID is stored. Writes made then are filed under -1, and reads see
        // only those rows.
        return loginPrefs().getInt("userID", -1);
    }

    private String uid() {
        return String.valueOf(userId());
    }

    private String appType() {
        // Falls back to AppConst.TYPE_API when unset. A stored null becomes "" so the value can be
        // written to app_type.
        String type = loginPrefs().getString("current_app_type", AppConst.TYPE_API);
        return type == null ? "" : type;
    }

    private static String table(String base, String updatedFrom) {
        // Any updatedFrom other than "bg", null included, selects the main table. For example,
        // table(T_VOD_STREAMS, "bg") gives vod_streams_bg.
        return "bg".equals(updatedFrom) ? base + BG_SUFFIX : base;
    }

    /** "movie", "movies" and "vod" name the VOD streams; "series" the series; anything else live. */
    private static boolean isVodType(String type) {
        // The checks are substring tests, so a value such as "vod_streams" also counts as VOD.
        return type != null && (type.contains("movie") || type.contains("vod"));
    }

    private static boolean isSeriesType(String type) {
        return type != null && type.contains("series");
    }

    private static String customStreamType(String type) {
        // Series is tested first, so a type containing both "series" and "movie" maps to "series".
        // These three results are the only stream_type values written to custom_category_streams.
        if (isSeriesType(type)) return "series";
        if (isVodType(type)) return "vod";
        return "live";
    }

    private static String sortingStreamType(String type) {
        // Same mapping as customStreamType, except that VOD becomes "movies", the word stored in
        // the sorting table. The two vocabularies are not interchangeable in queries.
        if (isSeriesType(type)) return "series";
        if (isVodType(type)) return "movies";
        return "live";
    }

    private static String s(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // An absent column (index -1) and a NULL both give "". This lets one reader map tables
        // that lack some of the columns it asks for.
        if (index < 0 || c.isNull(index)) return "";
        return c.getString(index);
    }

    private static long l(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // Like s, returns 0 for an absent column or NULL, so ids, positions and times default to
        // 0.
        if (index < 0 || c.isNull(index)) return 0L;
        return c.getLong(index);
    }

    private static String nn(String value) {
        return value == null ? "" : value;
    }

    private JsonObject json(Object record) {
        try {
            // Any serialization failure, or a result that is not an object, falls through to an
            // empty object. Every j lookup on it then returns "".
            JsonElement element = gson.toJsonTree(record);
            if (element != null && element.isJsonObject()) return element.getAsJsonObject();
        } catch (Exception ignored) {
        }
        return new JsonObject();
    }

    /** Text of the first present key; whole numbers sent as 4.0 are stored as "4". */
    private static String j(JsonObject o, String... keys) {
        for (String key : keys) {
            // Keys are tried in order, and an absent or JSON-null key falls through to the next.
            // For example, j(o, "stream_id", "id") uses id only when stream_id is missing or null.
            if (o == null || !o.has(key)) continue;
            JsonElement e = o.get(key);
            if (e == null || e.isJsonNull()) continue;
            if (e.isJsonPrimitive()) {
                if (e.getAsJsonPrimitive().isNumber()) {
                    double d = e.getAsDouble();
                    // Gson can hand numbers over as doubles, so the rint test keeps a value like
                    // 1712 from being stored as "1712.0". An infinite value skips this branch and
                    // is stored as "Infinity".
                    if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
                    return String.valueOf(d);
                }
                return e.getAsString();
            }
            if (e.isJsonArray()) {
                JsonArray array = e.getAsJsonArray();
                // An empty array returns "" at once, without trying the later keys.
                if (array.size() == 0) return "";
                JsonElement first = array.get(0);
                // Only the first element of an array is kept. For example, ["Drama","Action"]
                // gives "Drama", and a non-primitive first element gives its JSON text.
                return first.isJsonPrimitive() ? first.getAsString() : first.toString();
            }
            // A nested object comes back as its JSON text.
            return e.toString();
        }
        return "";
    }

    private static String jRaw(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        // Returns the element's JSON text. A string value keeps its quotes, and the links object
        // is stored whole so it can be parsed again later.
        return o.get(key).toString();
    }

    /** The category ids of a OneStream record ("categories": [..]) or its single category_id. */
    private static List<String> jCategories(JsonObject o) {
        List<String> ids = new ArrayList<>();
        if (o != null && o.has("categories") && o.get("categories").isJsonArray()) {
            for (JsonElement e : o.get("categories").getAsJsonArray()) {
                if (e == null || e.isJsonNull()) continue;
                if (e.isJsonPrimitive()) {
                    String v = e.getAsString();
                    if (e.getAsJsonPrimitive().isNumber()) {
                        double d = e.getAsDouble();
                        // Whole numeric ids lose ".0" as they do in j, so 3.0 becomes "3" and
                        // matches categories stored through j.
                        if (d == Math.rint(d)) v = String.valueOf((long) d);
                    }
                    ids.add(v);
                } else if (e.isJsonObject()) {
                    // An object entry contributes its category_id, or its id when category_id is
                    // absent.
                    ids.add(j(e.getAsJsonObject(), "category_id", "id"));
                }
            }
        }
        // With no usable categories array this falls back to category_id, which is "" when absent.
        // The list therefore always has at least one entry, so insertStreams writes at least one
        // row per record.
        if (ids.isEmpty()) ids.add(j(o, "category_id"));
        return ids;
    }

    private static String linkOf(JsonObject o, String key) {
        if (o != null && o.has("links") && o.get("links").isJsonObject()) {
            // Reads one URL out of the nested links object. A record without a links object yields
            // "".
            return j(o.getAsJsonObject("links"), key);
        }
        return "";
    }

    private int count(String sql, String... args) {
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql, args);
            // Returns the first column of the first row. Both an empty result and any SQL error
            // give 0, so callers cannot tell a failure from a zero count.
            if (c.moveToFirst()) return c.getInt(0);
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        return 0;
    }

    private String today() {
        // Locale.US keeps the digits ASCII. The date uses the device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    // ------------------------------------------------------------------ categories (write)

    public boolean addLiveCategories(List<LiveStreamCategoriesCallback> categories, String updatedFrom) {
        // The callback list is stored as-is, and updatedFrom "bg" sends it to the twin table.
        return insertCategories(table(T_LIVE_CATEGORIES, updatedFrom), categories);
    }

    public boolean addMovieCategories(List<VodCategoriesCallback> categories, String updatedFrom) {
        return insertCategories(table(T_MOVIE_CATEGORIES, updatedFrom), categories);
    }

    public boolean addSeriesCategories(ArrayList<GetSeriesStreamCategoriesCallback> categories, String updatedFrom) {
        return insertCategories(table(T_SERIES_CATEGORIES, updatedFrom), categories);
    }

    public boolean addLiveCategoriesOneStream(ArrayList<LiveStreamCategoriesCallbackOneStream.Content> categories) {
        // The OneStream writers always target the main tables and take no updatedFrom.
        return insertCategories(T_LIVE_CATEGORIES, categories);
    }

    public boolean addMovieCategoriesOneStream(ArrayList<LiveStreamCategoriesCallbackOneStream.Content> categories) {
        return insertCategories(T_MOVIE_CATEGORIES, categories);
    }

    public boolean addSeriesCategoriesOneStream(ArrayList<LiveStreamCategoriesCallbackOneStream.Content> categories) {
        return insertCategories(T_SERIES_CATEGORIES, categories);
    }

    private boolean insertCategories(String table, List<?> categories) {
        if (categories == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        // The playlist and app type are read once before the loop, so the whole batch is filed
        // under the same playlist.
        String user = uid();
        String type = appType();
        db.beginTransaction();
        try {
            for (Object category : categories) {
                // Null elements are skipped. Any exception rolls the whole batch back and returns
                // false, so a partial category list is never committed.
                if (category == null) continue;
                JsonObject o = json(category);
                ContentValues v = new ContentValues();
                // The id falls back from category_id to id, and the name from category_name to
                // name to title. This lets Xtream and OneStream objects share this code.
                v.put("category_id", j(o, "category_id", "id"));
                v.put("category_name", j(o, "category_name", "name", "title"));
                v.put("parent_id", j(o, "parent_id"));
                v.put("user_id", user);
                v.put("app_type", type);
                db.insert(table, null, v);
            }
            // Only marking the transaction successful before endTransaction commits the inserts.
            // Without it the batch is discarded.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public void makeEmptyLiveCategory(int playlistID, String loginType, String updatedFrom) {
        // loginType is not used. Rows are removed for the explicit playlistID, not for the active
        // playlist.
        deleteForUser(table(T_LIVE_CATEGORIES, updatedFrom), playlistID);
    }

    public void makeEmptyMovieCategory(int playlistID, String loginType, String updatedFrom) {
        deleteForUser(table(T_MOVIE_CATEGORIES, updatedFrom), playlistID);
    }

    public void makeEmptySeriesCategories(int playlistID, String loginType, String updatedFrom) {
        deleteForUser(table(T_SERIES_CATEGORIES, updatedFrom), playlistID);
    }

    /**
     * Empties the playlist's streams of one kind. With shouldClearAllData the user's own rows
     * about those streams (favourites, custom category members) go too: that is a playlist reset,
     * not a refresh.
     */
    public void makeEmptyLiveStreams(int playlistID, String loginType, String updatedFrom, boolean shouldClearAllData) {
        deleteForUser(table(T_LIVE_STREAMS, updatedFrom), playlistID);
        // The playlist's favourites and custom members of this kind go only on a full reset. A
        // plain refresh keeps them.
        if (shouldClearAllData) clearUserRowsOfType(playlistID, "live");
    }

    public void makeEmptyVODStreams(int playlistID, String loginType, String updatedFrom, boolean shouldClearAllData) {
        deleteForUser(table(T_VOD_STREAMS, updatedFrom), playlistID);
        if (shouldClearAllData) clearUserRowsOfType(playlistID, "vod");
    }

    public void makeEmptySeriesStreams(int playlistID, String loginType, String updatedFrom, boolean shouldClearAllData) {
        deleteForUser(table(T_SERIES_STREAMS, updatedFrom), playlistID);
        if (shouldClearAllData) clearUserRowsOfType(playlistID, "series");
    }

    private void clearUserRowsOfType(int playlistID, String type) {
        String user = String.valueOf(playlistID);
        SQLiteDatabase db = getWritableDatabase();
        if ("live".equals(type)) {
            // For live, this removes both live and radio favourites and the whole channel history
            // of the playlist.
            db.delete(T_FAVOURITES, "user_id = ? AND type IN ('live', 'radio_streams')", new String[]{user});
            db.delete(T_LIVE_RECENT, "user_id = ?", new String[]{user});
        } else {
            // For "vod" or "series", the type is passed to favouriteTypeClause, so "vod" also
            // removes rows typed "movie" or "movies". Its placeholder comes after user_id, which
            // matches the argument order.
            db.delete(T_FAVOURITES, "user_id = ? AND " + favouriteTypeClause(type), new String[]{user, type});
        }
        // Custom-category members are matched by the stream_type words customStreamType writes
        // ("live", "vod", "series").
        db.delete(T_CUSTOM_STREAMS, "user_id = ? AND stream_type = ?", new String[]{user, type});
    }

    private void deleteForUser(String table, int playlistID) {
        try {
            // Errors are swallowed, so a failed delete leaves the rows in place without telling
            // the caller.
            getWritableDatabase().delete(table, "user_id = ?", new String[]{String.valueOf(playlistID)});
        } catch (Exception ignored) {
        }
    }

    // ------------------------------------------------------------------ streams (write)

    /** The columns of one stream row, read from the server's record by its JSON names. */
    private interface RowValues {
        /**
         * Builds every column except category_id, which insertStreams adds per row.
         */
        ContentValues of(JsonObject record, String user, String type);
    }

    /**
     * Inserts the streams in one transaction: one row per stream under its category_id, or (OneStream, whose
     * records list several categories) one row per listed category.
     */
    private boolean insertStreams(List<?> streams, String table, boolean rowPerCategory, RowValues rowValues) {
        if (streams == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        String user = uid();
        String type = appType();
        db.beginTransaction();
        try {
            for (Object stream : streams) {
                if (stream == null) continue;
                JsonObject o = json(stream);
                // With rowPerCategory, a OneStream record listing categories [3, 7] becomes two
                // rows that differ only in category_id, so each category query finds it. Xtream
                // records give one row under their own category_id.
                List<String> categories = rowPerCategory ? jCategories(o) : Collections.singletonList(j(o, "category_id"));
                for (String categoryId : categories) {
                    // The values are rebuilt for each category row because category_id is put into
                    // the ContentValues afterwards.
                    ContentValues v = rowValues.of(o, user, type);
                    v.put("category_id", categoryId);
                    // insert reports a rejected row as -1 rather than throwing, so such a row is
                    // skipped and the batch still commits.
                    db.insert(table, null, v);
                }
            }
            // A null list returns false before any transaction. Otherwise success means the loop
            // finished without an exception.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean addAllAvailableChannel(List<LiveStreamsCallback> streams, String updatedFrom) {
        return insertStreams(streams, table(T_LIVE_STREAMS, updatedFrom), false, this::liveValues);
    }

    public boolean addAllAvailableChannelOneStreamAPI(ArrayList<LiveStreamsCallbackOneStreamAPI.Content> streams) {
        return insertStreams(streams, T_LIVE_STREAMS, true, this::liveValues);
    }

    private ContentValues liveValues(JsonObject o, String user, String type) {
        ContentValues v = new ContentValues();
        v.put("num", j(o, "num"));
        v.put("name", j(o, "name", "title"));
        String streamType = j(o, "stream_type");
        // Records without a stream_type are stored as "live". "radio_streams" is kept as sent, and
        // liveTypeClause later separates it.
        v.put("stream_type", streamType.isEmpty() ? "live" : streamType);
        // OneStream records carry id instead of stream_id, so the fallback gives both APIs the
        // same stream_id column.
        v.put("stream_id", j(o, "stream_id", "id"));
        v.put("stream_icon", j(o, "stream_icon", "icon"));
        v.put("epg_channel_id", j(o, "epg_channel_id"));
        v.put("added", j(o, "added"));
        v.put("custom_sid", j(o, "custom_sid"));
        v.put("tv_archive", j(o, "tv_archive"));
        v.put("direct_source", j(o, "direct_source"));
        v.put("tv_archive_duration", j(o, "tv_archive_duration"));
        v.put("is_adult", j(o, "is_adult"));
        v.put("links", jRaw(o, "links"));
        v.put("m3u8_link", linkOf(o, "m3u8"));
        // The two link columns are copied out of links now, so readers do not need to parse the
        // JSON to get a playable URL.
        v.put("ts_link", linkOf(o, "ts"));
        v.put("user_id", user);
        v.put("app_type", type);
        return v;
    }

    public boolean addAllAvailableMovies(List<VodStreamsCallback> streams, String updatedFrom) {
        return insertStreams(streams, table(T_VOD_STREAMS, updatedFrom), false, this::vodValues);
    }

    public boolean addAllAvailableMoviesOneStreamAPI(ArrayList<VodStreamsCallbackOneStream.Content> streams) {
        return insertStreams(streams, T_VOD_STREAMS, true, this::vodValues);
    }

    private ContentValues vodValues(JsonObject o, String user, String type) {
        ContentValues v = new ContentValues();
        v.put("num", j(o, "num"));
        v.put("name", j(o, "name", "title"));
        String streamType = j(o, "stream_type");
        // VOD rows default to "movie" when the record has no stream_type.
        v.put("stream_type", streamType.isEmpty() ? "movie" : streamType);
        v.put("stream_id", j(o, "stream_id", "id"));
        // The icon falls back from stream_icon to icon to cover, whichever the record has first.
        v.put("stream_icon", j(o, "stream_icon", "icon", "cover"));
        v.put("added", j(o, "added"));
        v.put("custom_sid", j(o, "custom_sid"));
        v.put("direct_source", j(o, "direct_source"));
        v.put("container_extension", j(o, "container_extension"));
        v.put("rating", j(o, "rating"));
        // Tries tmdb_id before tmdb.
        v.put("tmdb_id", j(o, "tmdb_id", "tmdb"));
        v.put("genre", j(o, "genre"));
        v.put("is_adult", j(o, "is_adult"));
        v.put("links", jRaw(o, "links"));
        // duration falls back to episode_run_time when the record has no duration.
        v.put("duration", j(o, "duration", "episode_run_time"));
        v.put("user_id", user);
        v.put("app_type", type);
        return v;
    }

    public boolean addAllSeriesStreams(ArrayList<GetSeriesStreamCallback> streams, String updatedFrom) {
        return insertStreams(streams, table(T_SERIES_STREAMS, updatedFrom), false, this::seriesValues);
    }

    public boolean addAllSeriesStreamsOneStreamAPI(ArrayList<GetSeriesStreamCallbackOneStream.Content> streams) {
        return insertStreams(streams, T_SERIES_STREAMS, true, this::seriesValues);
    }

    private ContentValues seriesValues(JsonObject o, String user, String type) {
        ContentValues v = new ContentValues();
        v.put("num", j(o, "num"));
        v.put("name", j(o, "name", "title"));
        // Every series row is typed "series" regardless of what the record says.
        v.put("stream_type", "series");
        // series_id falls back to stream_id and then to id, which covers both APIs' series
        // records.
        v.put("series_id", j(o, "series_id", "stream_id", "id"));
        v.put("cover", j(o, "cover", "stream_icon"));
        v.put("plot", j(o, "plot", "description"));
        v.put("cast_names", j(o, "cast"));
        v.put("director", j(o, "director"));
        v.put("genre", j(o, "genre"));
        // The camel-case releaseDate is preferred over release_date.
        v.put("release_date", j(o, "releaseDate", "release_date"));
        v.put("last_modified", j(o, "last_modified", "added"));
        v.put("rating", j(o, "rating"));
        v.put("backdrop", j(o, "backdrop_path", "backdrop"));
        v.put("youtube_trailer", j(o, "youtube_trailer", "trailer"));
        v.put("episode_run_time", j(o, "episode_run_time"));
        // Here "tmdb" is tried before "tmdb_id", the reverse of the order in vodValues.
        v.put("tmdb_id", j(o, "tmdb", "tmdb_id"));
        v.put("user_id", user);
        v.put("app_type", type);
        return v;
    }

    /** Stores the streams picked for a custom category (live or VOD rows; the row's type decides). */
    public boolean addAllAvailableMoviesFromAddIntoCustomPage(List<LiveStreamsDBModel> streams, String customCategoryID) {
        if (streams == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        String user = uid();
        db.beginTransaction();
        try {
            for (LiveStreamsDBModel stream : streams) {
                if (stream == null) continue;
                ContentValues v = new ContentValues();
                v.put("custom_category_id", customCategoryID);
                // The model's own stream type decides between "live" and "vod" through
                // customStreamType. The series writer below hard-codes "series".
                v.put("stream_type", customStreamType(stream.getStreamType()));
                v.put("stream_id", stream.getStreamId());
                // Keeping the source category lets the readers' join pick this exact row when the
                // stream also sits in other categories.
                v.put("original_category_id", stream.getCategoryId());
                v.put("user_id", user);
                db.insert(T_CUSTOM_STREAMS, null, v);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean addAllAvailableSeriesFromAddIntoCustomPage(List<SeriesDBModel> series, String customCategoryID) {
        if (series == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        String user = uid();
        db.beginTransaction();
        try {
            for (SeriesDBModel item : series) {
                if (item == null) continue;
                ContentValues v = new ContentValues();
                v.put("custom_category_id", customCategoryID);
                v.put("stream_type", "series");
                // Series members are stored by series_id in stream_id, which is the column the
                // series join compares against.
                v.put("stream_id", item.getSeriesID());
                v.put("original_category_id", item.getCategoryId());
                v.put("user_id", user);
                db.insert(T_CUSTOM_STREAMS, null, v);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public void makeEmptyCustomStreams(String customCategoryID, String streamType) {
        // streamType may use any spelling, such as "movies". It is normalised the same way as at
        // insert so the delete matches.
        getWritableDatabase().delete(T_CUSTOM_STREAMS, "custom_category_id = ? AND stream_type = ? AND user_id = ?",
                new String[]{nn(customCategoryID), customStreamType(streamType), uid()});
    }

    /** How many streams of categoryID are already members of the custom category. */
    public int getAllSelectedStreamsOfCustomCategories(String categoryID, String customCategoryID, String streamType) {
        // Counts members that came from one source category, matching stream_type in its
        // normalised spelling.
        return count("SELECT COUNT(*) FROM " + T_CUSTOM_STREAMS
                        + " WHERE original_category_id = ? AND custom_category_id = ? AND stream_type = ? AND user_id = ?",
                nn(categoryID), nn(customCategoryID), customStreamType(streamType), uid());
    }

    /** The category a stream of a custom category came from (as a number; 0 when unknown). */
    public int getOriginalCatIDFromCustomID(String categoryID, String type, String streamID) {
        Cursor c = getReadableDatabase().rawQuery("SELECT original_category_id FROM " + T_CUSTOM_STREAMS
                        + " WHERE custom_category_id = ? AND stream_id = ? AND stream_type = ? AND user_id = ? LIMIT 1",
                new String[]{nn(categoryID), nn(streamID), customStreamType(type), uid()});
        try {
            if (c.moveToFirst()) {
                try {
                    // The stored id is text, so a non-numeric id parses to the same 0 as a missing
                    // row.
                    return Integer.parseInt(s(c, "original_category_id").trim());
                } catch (NumberFormatException ignored) {
                }
            }
        } finally {
            c.close();
        }
        return 0;
    }

    // ------------------------------------------------------------------ backup tables

    public void clearBackupTables() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : CONTENT_TABLES) {
            // Only the active playlist's twin rows are removed. Other playlists' pending backups
            // stay.
            db.delete(table + BG_SUFFIX, "user_id = ?", new String[]{uid()});
        }
    }

    /** Empties the active playlist's content tables whose backup twin holds rows. */
    public void clearOriginalTables() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : CONTENT_TABLES) {
            // Only tables whose twin holds rows are emptied. A refresh that fetched, for example,
            // no series leaves the old series in place instead of blanking them.
            if (count("SELECT COUNT(*) FROM " + table + BG_SUFFIX + " WHERE user_id = ?", uid()) > 0) {
                db.delete(table, "user_id = ?", new String[]{uid()});
            }
        }
    }

    /** Moves the backup rows of the active playlist into the main tables. */
    public void copyPlaylistContentFromBackupTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : CONTENT_TABLES) {
                // The column list comes from the main table minus id, so the copied rows get fresh
                // auto ids there. This works because createPair gave both tables the same columns.
                String columns = columnsWithoutId(db, table);
                db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM "
                        + table + BG_SUFFIX + " WHERE user_id = ?", new Object[]{uid()});
                // Each twin is emptied inside the same transaction. If any copy throws,
                // endTransaction runs without success, and both the main tables and the backups
                // are rolled back together.
                db.delete(table + BG_SUFFIX, "user_id = ?", new String[]{uid()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String columnsWithoutId(SQLiteDatabase db, String table) {
        StringBuilder sb = new StringBuilder();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndexOrThrow("name"));
                if ("id".equals(name)) continue;
                if (sb.length() > 0) sb.append(", ");
                sb.append(name);
            }
        } finally {
            c.close();
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ categories (read)

    public ArrayList<LiveStreamCategoryIdDBModel> getAllliveCategoriesFromMainTable() {
        return mainCategories(T_LIVE_CATEGORIES);
    }

    public ArrayList<LiveStreamCategoryIdDBModel> getAllMovieCategoriesFromMainTable() {
        return mainCategories(T_MOVIE_CATEGORIES);
    }

    public ArrayList<LiveStreamCategoryIdDBModel> getAllSeriesCategoriesFromMainTable() {
        return mainCategories(T_SERIES_CATEGORIES);
    }

    /** Categories in the order the user gave them (sorting table), custom ones included, hidden ones too. */
    public ArrayList<LiveStreamCategoryIdDBModel> getAllliveCategoriesForParental() {
        return sortedCategories(T_LIVE_CATEGORIES, "live", false);
    }

    public ArrayList<LiveStreamCategoryIdDBModel> getAllMovieCategoriesHavingParentIdZeroForParental() {
        return sortedCategories(T_MOVIE_CATEGORIES, "movies", false);
    }

    public ArrayList<LiveStreamCategoryIdDBModel> getAllSeriesCategoriesForParental() {
        return sortedCategories(T_SERIES_CATEGORIES, "series", false);
    }

    /** The categories the screens list: user order, hidden ones left out, with their stream counts. */
    public ArrayList<LiveStreamCategoryIdDBModel> getAllliveCategories() {
        return sortedCategories(T_LIVE_CATEGORIES, "live", true);
    }

    public ArrayList<LiveStreamCategoryIdDBModel> getAllMovieCategoriesHavingParentIdZero() {
        return sortedCategories(T_MOVIE_CATEGORIES, "movies", true);
    }

    public ArrayList<LiveStreamCategoryIdDBModel> getAllSeriesCategoriesMain() {
        return sortedCategories(T_SERIES_CATEGORIES, "series", true);
    }

    private ArrayList<LiveStreamCategoryIdDBModel> mainCategories(String table) {
        ArrayList<LiveStreamCategoryIdDBModel> list = new ArrayList<>();
        String sql = "SELECT * FROM " + table + " WHERE user_id = ?";
        // For movies only, top-level categories are kept: those whose parent_id is NULL, "" or
        // "0". This applies to every path that goes through mainCategories, including
        // sortedCategories.
        if (T_MOVIE_CATEGORIES.equals(table)) sql += " AND (parent_id IS NULL OR parent_id IN ('', '0'))";
        Cursor c = getReadableDatabase().rawQuery(sql + " ORDER BY id", new String[]{uid()});
        try {
            while (c.moveToNext()) {
                LiveStreamCategoryIdDBModel m = new LiveStreamCategoryIdDBModel();
                m.setLiveStreamCategoryID(s(c, "category_id"));
                m.setLiveStreamCategoryName(s(c, "category_name"));
                m.setCategoryId(s(c, "category_id"));
                m.setCategoryName(s(c, "category_name"));
                m.setCustomType("");
                m.setLivesortingCategoryID(s(c, "category_id"));
                // Positions are 1-based and follow insertion order.
                m.setSortingPos(list.size() + 1);
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private ArrayList<LiveStreamCategoryIdDBModel> sortedCategories(String table, String sortingType, boolean forDisplay) {
        // Example: categories A, B and C, with sorting rows C at 1, custom_x at 2 (sorting_type
        // "true...") and Z at 3. Z is skipped because it is no longer a category, giving C,
        // custom_x, A (position 3) and B (position 4).
        ArrayList<LiveStreamCategoryIdDBModel> main = mainCategories(table);
        HashMap<String, LiveStreamCategoryIdDBModel> byId = new HashMap<>();
        for (LiveStreamCategoryIdDBModel m : main) byId.put(m.getLiveStreamCategoryID(), m);

        ArrayList<LiveStreamCategoryIdDBModel> result = new ArrayList<>();
        Set<String> placed = new HashSet<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + T_SORTING
                + " WHERE user_id = ? AND stream_type = ? ORDER BY position, id", new String[]{uid(), sortingType});
        try {
            while (c.moveToNext()) {
                String id = s(c, "category_id");
                String customType = s(c, "sorting_type");
                // A row is a custom category when its sorting_type text starts with "true".
                boolean custom = customType.startsWith("true");
                // A category listed twice keeps only its first, lowest-position entry.
                if (placed.contains(id)) continue;
                // Sorting rows for categories that the playlist no longer has are dropped, unless
                // they are custom.
                if (!custom && !byId.containsKey(id)) continue;
                LiveStreamCategoryIdDBModel m = new LiveStreamCategoryIdDBModel();
                m.setLiveStreamCategoryID(id);
                // A custom category takes its name from the sorting row. A plain category takes
                // its name from the category table, so server renames show up.
                m.setLiveStreamCategoryName(custom ? s(c, "category_name") : byId.get(id).getLiveStreamCategoryName());
                m.setCategoryId(id);
                m.setCategoryName(m.getLiveStreamCategoryName());
                m.setCustomType(customType);
                m.setLivesortingCategoryID(id);
                // A sorted entry keeps the position stored in its sorting row, which can leave
                // gaps.
                m.setSortingPos((int) l(c, "position"));
                result.add(m);
                placed.add(id);
            }
        } finally {
            c.close();
        }
        for (LiveStreamCategoryIdDBModel m : main) {
            if (placed.contains(m.getLiveStreamCategoryID())) continue;
            // Categories the user never ordered are appended in table order, numbered after those
            // already placed.
            m.setSortingPos(result.size() + 1);
            result.add(m);
        }
        // The parental and settings lists stop here, so they include hidden categories and carry
        // no counts.
        if (!forDisplay) return result;

        Set<String> hidden = hiddenCategoryIds();
        ArrayList<LiveStreamCategoryIdDBModel> shown = new ArrayList<>();
        for (LiveStreamCategoryIdDBModel m : result) {
            if (hidden.contains(m.getLiveStreamCategoryID())) continue;
            // Runs one COUNT query per visible category.
            m.setLiveStreamCounter(categoryCount(m.getLiveStreamCategoryID(), sortingType));
            // The index is counted among the visible categories only, so it lines up with the
            // displayed list.
            m.setCurrentIndexPosition(shown.size());
            shown.add(m);
        }
        return shown;
    }

    private int categoryCount(String categoryID, String sortingType) {
        // Custom categories are recognised by "custom" in their id and counted from the membership
        // table instead of the streams.
        if (categoryID != null && categoryID.contains("custom")) {
            return count("SELECT COUNT(*) FROM " + T_CUSTOM_STREAMS
                            + " WHERE custom_category_id = ? AND stream_type = ? AND user_id = ?",
                    categoryID, customStreamType(sortingType), uid());
        }
        // "movies" and "vod" map to the VOD table and "series" to the series table. Anything else,
        // radio included, counts live rows without a stream-type filter.
        String streams = isSeriesType(sortingType) ? T_SERIES_STREAMS : isVodType(sortingType) ? T_VOD_STREAMS : T_LIVE_STREAMS;
        return count("SELECT COUNT(*) FROM " + streams + " WHERE category_id = ? AND user_id = ?", nn(categoryID), uid());
    }

    private Set<String> hiddenCategoryIds() {
        Set<String> ids = new HashSet<>();
        // Only status "1" hides a category. Other stored status values leave it shown.
        Cursor c = getReadableDatabase().rawQuery("SELECT category_id FROM " + T_PASSWORD_STATUS
                + " WHERE user_id = ? AND status = '1'", new String[]{uid()});
        try {
            while (c.moveToNext()) ids.add(s(c, "category_id"));
        } finally {
            c.close();
        }
        return ids;
    }

    /** Streams whose category is not one of the playlist's categories (the "uncategorised" entry). */
    public int getUncatCount(String categoryID, String streamType, String currentAPPType, boolean calledFromSettings) {
        // The settings screen still gets the count when the uncategorised entry itself is hidden.
        // Elsewhere a hidden entry counts 0.
        if (!calledFromSettings && hiddenCategoryIds().contains(categoryID)) return 0;
        if (isVodType(streamType)) {
            // uncatClause carries its own placeholder, hence uid() twice: the first for the outer
            // user_id, the second for the category subquery.
            return count("SELECT COUNT(*) FROM " + T_VOD_STREAMS + " WHERE user_id = ? AND " + uncatClause(T_MOVIE_CATEGORIES),
                    uid(), uid());
        }
        // liveTypeClause adds no placeholder, so the argument order is unchanged. Radio counts
        // only radio rows, and any other type counts the non-radio ones.
        return count("SELECT COUNT(*) FROM " + T_LIVE_STREAMS + " WHERE user_id = ? AND " + liveTypeClause(streamType)
                + " AND " + uncatClause(T_LIVE_CATEGORIES), uid(), uid());
    }

    public int getUncatCountSeries(String categoryID, boolean calledFromSettings, String currentAPPType) {
        if (!calledFromSettings && hiddenCategoryIds().contains(categoryID)) return 0;
        // Uses the same pattern as the VOD count: a series counts when its category is empty or
        // not among the playlist's series categories.
        return count("SELECT COUNT(*) FROM " + T_SERIES_STREAMS + " WHERE user_id = ? AND " + uncatClause(T_SERIES_CATEGORIES),
                uid(), uid());
    }

    /** Takes one argument: the user id for the category lookup. */
    private static String uncatClause(String categoriesTable) {
        // Example: a stream stored under category "9" when the playlist's categories are 1 to 5
        // counts as uncategorised, and so does one with an empty category.
        return "(category_id IS NULL OR category_id = '' OR category_id NOT IN (SELECT category_id FROM "
                + categoriesTable + " WHERE user_id = ?))";
    }

    private static String liveTypeClause(String streamType) {
        if ("radio_streams".equals(streamType)) return "stream_type = 'radio_streams'";
        // IFNULL makes a row with no stream_type count as non-radio live.
        return "IFNULL(stream_type, '') != 'radio_streams'";
    }

    public int getStreamsCount(String streamType) {
        if (isSeriesType(streamType)) {
            return count("SELECT COUNT(*) FROM " + T_SERIES_STREAMS + " WHERE user_id = ?", uid());
        }
        if (isVodType(streamType)) {
            return count("SELECT COUNT(*) FROM " + T_VOD_STREAMS + " WHERE user_id = ?", uid());
        }
        // A type naming neither series nor VOD counts live rows, split into radio or non-radio by
        // liveTypeClause.
        return count("SELECT COUNT(*) FROM " + T_LIVE_STREAMS + " WHERE user_id = ? AND " + liveTypeClause(streamType), uid());
    }

    // ------------------------------------------------------------------ streams (read)

    /**
     * Streams of one category. "0" is every stream, "-2"/"-3" (and "-6" for series) the
     * uncategorised ones, "-5" the most recently added, "custom_..." a custom category's members.
     */
    public ArrayList<LiveStreamsDBModel> getAllLiveStreasWithCategoryId(String categoryID, String streamType, boolean isLimitApplied) {
        boolean vod = isVodType(streamType);
        // Any type that is not VOD reads live_streams, including series. The series readers are
        // separate.
        String table = vod ? T_VOD_STREAMS : T_LIVE_STREAMS;
        String id = nn(categoryID);
        String limit = isLimitApplied ? " LIMIT " + ROW_LIMIT : "";
        String typeClause = vod ? "1 = 1" : liveTypeClause(streamType);
        String sql;
        String[] args;
        if (id.contains("custom")) {
            sql = "SELECT s.* FROM " + table + " s JOIN " + T_CUSTOM_STREAMS + " c ON c.stream_id = s.stream_id"
                    + " AND c.original_category_id = s.category_id AND c.user_id = s.user_id"
                    + " WHERE s.user_id = ? AND c.custom_category_id = ? AND c.stream_type = ? ORDER BY c.id" + limit;
            // Binds "vod" or "live", the spellings the custom writers store.
            args = new String[]{uid(), id, vod ? "vod" : "live"};
        } else if (id.equals("0") || id.isEmpty()) {
            // Every stream of the kind, sorted by channel number.
            sql = "SELECT * FROM " + table + " WHERE user_id = ? AND " + typeClause + " ORDER BY " + numOrder() + limit;
            args = new String[]{uid()};
        } else if (id.equals("-2") || id.equals("-3")) {
            sql = "SELECT * FROM " + table + " WHERE user_id = ? AND " + typeClause + " AND "
                    + uncatClause(vod ? T_MOVIE_CATEGORIES : T_LIVE_CATEGORIES) + " ORDER BY " + numOrder() + limit;
            // Two uid() values, one for the outer filter and one for uncatClause's subquery.
            args = new String[]{uid(), uid()};
        } else if (id.equals("-5")) {
            sql = "SELECT * FROM " + table + " WHERE user_id = ? AND " + typeClause
                    + " ORDER BY CAST(added AS INTEGER) DESC, id DESC" + limit;
            args = new String[]{uid()};
        } else {
            sql = "SELECT * FROM " + table + " WHERE user_id = ? AND category_id = ? AND " + typeClause
                    + " ORDER BY " + (vod ? sortOrder("VODSort", "added") : numOrder()) + limit;
            args = new String[]{uid(), id};
        }
        return readStreams(sql, args, vod);
    }

    private static String numOrder() {
        // The CAST makes "10" follow "9". Text that is not a number casts to 0, so such rows sort
        // first, and ties fall back to insertion order.
        return "CAST(num AS INTEGER), id";
    }

    /**
     * The order picked in the sorting dialog of the movies ("VODSort") or series ("SeriesSort") page, as the settings
     * preferences keep it (Common.getVODSubCatSort): recently added (the default), A-Z, Z-A, else the portal's order.
     */
    private String sortOrder(String key, String addedColumn) {
        // Defaults to the recently-added order when the preference is unset.
        String sort = context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .getString(key, AppConst.SORT_ORDER_RECENT);
        if (AppConst.SORT_ORDER_RECENT.equals(sort)) return "CAST(" + addedColumn + " AS INTEGER) DESC, id DESC";
        if (AppConst.SORT_ORDER_ASC.equals(sort)) return "name COLLATE NOCASE ASC, id";
        if (AppConst.SORT_ORDER_DESC.equals(sort)) return "name COLLATE NOCASE DESC, id";
        // A stored value matching none of the three constants falls back to the channel-number
        // order.
        return numOrder();
    }

    public ArrayList<LiveStreamsDBModel> getAllLiveStreamsArchive(String categoryID) {
        String id = nn(categoryID);
        if (id.equals("0") || id.isEmpty()) {
            // The text comparison with "1" works because j stores a numeric 1 as "1"; a stored
            // "1.0" would not match.
            return readStreams("SELECT * FROM " + T_LIVE_STREAMS + " WHERE user_id = ? AND tv_archive = '1' ORDER BY "
                    + numOrder(), new String[]{uid()}, false);
        }
        return readStreams("SELECT * FROM " + T_LIVE_STREAMS + " WHERE user_id = ? AND category_id = ? AND tv_archive = '1'"
                + " ORDER BY " + numOrder(), new String[]{uid(), id}, false);
    }

    public ArrayList<LiveStreamsDBModel> getChannelDetails(String channelNum, String streamType) {
        // num is compared as text. Numbers pass through j's whole-number formatting, so "5"
        // matches a channel the server sent as 5.
        return readStreams("SELECT * FROM " + T_LIVE_STREAMS + " WHERE user_id = ? AND num = ? AND "
                + liveTypeClause(streamType) + " ORDER BY id", new String[]{uid(), nn(channelNum)}, false);
    }

    /** The stream row for an id, or an empty model when there is none. */
    public LiveStreamsDBModel getSingleLiveMovieInfoFromDB(String streamId, String streamType) {
        boolean vod = isVodType(streamType);
        // LIMIT 1 takes the first stored row for the id, whichever category it was inserted under.
        ArrayList<LiveStreamsDBModel> list = readStreams("SELECT * FROM " + (vod ? T_VOD_STREAMS : T_LIVE_STREAMS)
                + " WHERE user_id = ? AND stream_id = ? LIMIT 1", new String[]{uid(), nn(streamId)}, vod);
        return list.isEmpty() ? new LiveStreamsDBModel() : list.get(0);
    }

    /** A favourite's channel, else its movie (the movies page asks here too), saved category first; null when gone. */
    public LiveStreamsDBModel getLiveStreamFavouriteRow(String categoryID, String streamID) {
        String[] args = {uid(), nn(streamID), nn(categoryID)};
        // The placeholders bind user, stream and then category. "(category_id = ?) DESC" puts the
        // row saved under the favourite's category first, and the lowest id otherwise.
        String where = " WHERE user_id = ? AND stream_id = ? ORDER BY (category_id = ?) DESC, id LIMIT 1";
        ArrayList<LiveStreamsDBModel> list = readStreams("SELECT * FROM " + T_LIVE_STREAMS + where, args, false);
        // Tries the movies table only when no live row matched. The model's type then reads
        // "movies".
        if (list.isEmpty()) list = readStreams("SELECT * FROM " + T_VOD_STREAMS + where, args, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<LiveStreamsDBModel> getRelatedLiveMoviesStreamsWithCategoryIdLimit(String categoryID, String streamType) {
        boolean vod = isVodType(streamType);
        // The table is chosen from the type, and at most RELATED_LIMIT rows come back in
        // channel-number order.
        return readStreams("SELECT * FROM " + (vod ? T_VOD_STREAMS : T_LIVE_STREAMS)
                        + " WHERE user_id = ? AND category_id = ? ORDER BY " + numOrder() + " LIMIT " + RELATED_LIMIT,
                new String[]{uid(), nn(categoryID)}, vod);
    }

    /** Live channels and movies whose name contains the text. */
    public ArrayList<LiveStreamsDBModel> getSearchRecords(String text) {
        // The text is not escaped, so a % or _ typed by the user acts as a wildcard. SQLite's LIKE
        // ignores case only for ASCII letters.
        String like = "%" + nn(text) + "%";
        ArrayList<LiveStreamsDBModel> list = readStreams("SELECT * FROM " + T_LIVE_STREAMS
                + " WHERE user_id = ? AND name LIKE ? ORDER BY " + numOrder(), new String[]{uid(), like}, false);
        // Live matches come first, then movies, each in channel-number order.
        list.addAll(readStreams("SELECT * FROM " + T_VOD_STREAMS + " WHERE user_id = ? AND name LIKE ? ORDER BY "
                + numOrder(), new String[]{uid(), like}, true));
        return list;
    }

    public ArrayList<LiveStreamsDBModel> getLastAddedMovies(String calledFrom, int playlistID) {
        // calledFrom plays the role of updatedFrom, so "bg" reads the twin. The playlist comes
        // from the argument, not from the preferences.
        return readStreams("SELECT * FROM " + table(T_VOD_STREAMS, calledFrom)
                        + " WHERE user_id = ? ORDER BY CAST(added AS INTEGER) DESC, id DESC LIMIT " + LAST_ADDED_LIMIT,
                new String[]{String.valueOf(playlistID)}, true);
    }

    public ArrayList<VodStreamDBModelOneStream> getLastAddedMoviesOneStreamAPI(String calledFrom, int playlistID) {
        ArrayList<VodStreamDBModelOneStream> list = new ArrayList<>();
        // GROUP BY stream_id collapses the per-category copies that OneStream inserts into one
        // entry per movie.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + table(T_VOD_STREAMS, calledFrom)
                        + " WHERE user_id = ? GROUP BY stream_id ORDER BY added DESC, id DESC LIMIT " + LAST_ADDED_LIMIT,
                new String[]{String.valueOf(playlistID)});
        try {
            while (c.moveToNext()) {
                VodStreamDBModelOneStream m = new VodStreamDBModelOneStream();
                m.setNum(s(c, "num"));
                m.setName(s(c, "name"));
                m.setStreamId(s(c, "stream_id"));
                m.setCategoryId(s(c, "category_id"));
                m.setGenre(s(c, "genre"));
                m.setLinks(s(c, "links"));
                m.setMovieImage(s(c, "stream_icon"));
                m.setRating(s(c, "rating"));
                m.setTmdbID(s(c, "tmdb_id"));
                m.setIsAdult(s(c, "is_adult"));
                m.setMovieDuraton(s(c, "duration"));
                m.setAdded(s(c, "added"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private ArrayList<LiveStreamsDBModel> readStreams(String sql, String[] args, boolean vod) {
        ArrayList<LiveStreamsDBModel> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Any SQL error is swallowed, so the caller gets an empty or partial list rather than
            // an exception.
            c = getReadableDatabase().rawQuery(sql, args);
            while (c.moveToNext()) list.add(streamFromCursor(c, vod));
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    private static LiveStreamsDBModel streamFromCursor(Cursor c, boolean vod) {
        LiveStreamsDBModel m = new LiveStreamsDBModel();
        m.setIdAuto((int) l(c, "id"));
        m.setNum(s(c, "num"));
        m.setName(s(c, "name"));
        m.setStreamType(s(c, "stream_type"));
        m.setStreamId(s(c, "stream_id"));
        // Both spellings of the id and category setters get the same value, so code reading either
        // one sees it.
        m.setStreamID(s(c, "stream_id"));
        m.setStreamIcon(s(c, "stream_icon"));
        m.setEpgChannelId(s(c, "epg_channel_id"));
        m.setAdded(s(c, "added"));
        m.setCategoryId(s(c, "category_id"));
        m.setCategoryID(s(c, "category_id"));
        m.setCustomSid(s(c, "custom_sid"));
        m.setTvArchive(s(c, "tv_archive"));
        m.setDirectSource(s(c, "direct_source"));
        m.setTvArchiveDuration(s(c, "tv_archive_duration"));
        // is_adult goes through AdultFlags, the same helper that the recent-info and recent-watch
        // mappings use.
        AdultFlags.set(m, s(c, "is_adult"));
        m.setLinks(s(c, "links"));
        m.setM3u8Link(s(c, "m3u8_link"));
        m.setTsLink(s(c, "ts_link"));
        // Live rows have no container_extension, rating, genre or tmdb_id columns, so those come
        // back as "".
        m.setContaiinerExtension(s(c, "container_extension"));
        m.setRatingFromTen(s(c, "rating"));
        m.setGenre(s(c, "genre"));
        m.setTmdbID(s(c, "tmdb_id"));
        // Type name and live flag come from which table was read, not from the row's stream_type.
        m.setTypeName(vod ? "movies" : "live");
        m.setLive(vod ? "0" : "1");
        return m;
    }

    // ------------------------------------------------------------------ series (read)

    public ArrayList<SeriesDBModel> getAllSeriesStreamsWithCategoryId(String categoryID, boolean isLimitApplied) {
        String id = nn(categoryID);
        String limit = isLimitApplied ? " LIMIT " + ROW_LIMIT : "";
        if (id.contains("custom")) {
            // Series members are joined on series_id, the column the series custom writer stores
            // in stream_id.
            return readSeries("SELECT s.* FROM " + T_SERIES_STREAMS + " s JOIN " + T_CUSTOM_STREAMS
                    + " c ON c.stream_id = s.series_id AND c.original_category_id = s.category_id AND c.user_id = s.user_id"
                    + " WHERE s.user_id = ? AND c.custom_category_id = ? AND c.stream_type = 'series' ORDER BY c.id"
                    + limit, new String[]{uid(), id});
        }
        if (id.equals("0") || id.isEmpty()) {
            return readSeries("SELECT * FROM " + T_SERIES_STREAMS + " WHERE user_id = ? ORDER BY " + numOrder() + limit,
                    new String[]{uid()});
        }
        if (id.equals("-5")) {
            return readSeries("SELECT * FROM " + T_SERIES_STREAMS + " WHERE user_id = ?"
                    + " ORDER BY CAST(last_modified AS INTEGER) DESC, id DESC" + limit, new String[]{uid()});
        }
        if (id.equals("-6") || id.equals("-2") || id.equals("-3")) {
            // "-6", "-2" and "-3" all mean the uncategorised series.
            return readSeries("SELECT * FROM " + T_SERIES_STREAMS + " WHERE user_id = ? AND "
                    + uncatClause(T_SERIES_CATEGORIES) + " ORDER BY " + numOrder() + limit, new String[]{uid(), uid()});
        }
        // A normal category follows the series sort dialog, with last_modified as the
        // recently-added key.
        return readSeries("SELECT * FROM " + T_SERIES_STREAMS + " WHERE user_id = ? AND category_id = ? ORDER BY "
                + sortOrder("SeriesSort", "last_modified") + limit, new String[]{uid(), id});
    }

    public SeriesDBModel getSeriesStreamsWithSeriesId(String seriesID) {
        ArrayList<SeriesDBModel> list = readSeries("SELECT * FROM " + T_SERIES_STREAMS
                + " WHERE user_id = ? AND series_id = ? LIMIT 1", new String[]{uid(), nn(seriesID)});
        // Returns null when there is no row, unlike getSingleLiveMovieInfoFromDB, which returns an
        // empty model.
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<SeriesDBModel> getRelatedSeriesStreamsWithCategoryIdLimit(String categoryID) {
        return readSeries("SELECT * FROM " + T_SERIES_STREAMS + " WHERE user_id = ? AND category_id = ? ORDER BY "
                + numOrder() + " LIMIT " + RELATED_LIMIT, new String[]{uid(), nn(categoryID)});
    }

    public ArrayList<SeriesDBModel> getSearchRecordsSeries(String text) {
        return readSeries("SELECT * FROM " + T_SERIES_STREAMS + " WHERE user_id = ? AND name LIKE ? ORDER BY "
                + numOrder(), new String[]{uid(), "%" + nn(text) + "%"});
    }

    public ArrayList<SeriesDBModel> getLastAddedSeries(String calledFrom, int playlistID) {
        // "bg" reads the twin, and the playlist comes from the argument.
        return readSeries("SELECT * FROM " + table(T_SERIES_STREAMS, calledFrom)
                        + " WHERE user_id = ? ORDER BY CAST(last_modified AS INTEGER) DESC, id DESC LIMIT " + LAST_ADDED_LIMIT,
                new String[]{String.valueOf(playlistID)});
    }

    public ArrayList<SeriesDBModelOneStream> getLastAddedSeriesOneStream(String calledFrom, int playlistID) {
        ArrayList<SeriesDBModelOneStream> list = new ArrayList<>();
        // GROUP BY series_id keeps one entry per series when OneStream stored it under several
        // categories.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + table(T_SERIES_STREAMS, calledFrom)
                        + " WHERE user_id = ? GROUP BY series_id ORDER BY last_modified DESC, id DESC LIMIT " + LAST_ADDED_LIMIT,
                new String[]{String.valueOf(playlistID)});
        try {
            while (c.moveToNext()) {
                SeriesDBModelOneStream m = new SeriesDBModelOneStream();
                m.setNum(s(c, "num"));
                m.setName(s(c, "name"));
                m.setSeriesID(s(c, "series_id"));
                m.setStreamId(s(c, "series_id"));
                m.setCover(s(c, "cover"));
                m.setPlot(s(c, "plot"));
                m.setCast(s(c, "cast_names"));
                m.setDirector(s(c, "director"));
                m.setGenre(s(c, "genre"));
                m.setReleaseDate(s(c, "release_date"));
                m.setLast_modified(s(c, "last_modified"));
                m.setRating(s(c, "rating"));
                m.setCategoryId(s(c, "category_id"));
                m.setBackdrop(s(c, "backdrop"));
                m.setYouTubeTrailer(s(c, "youtube_trailer"));
                m.setEpisodeRunTime(s(c, "episode_run_time"));
                m.setTmdbID(s(c, "tmdb_id"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private ArrayList<SeriesDBModel> readSeries(String sql, String[] args) {
        ArrayList<SeriesDBModel> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql, args);
            while (c.moveToNext()) {
                SeriesDBModel m = new SeriesDBModel();
                m.setIdAuto((int) l(c, "id"));
                m.setNum(s(c, "num"));
                m.setName(s(c, "name"));
                m.setStreamType("series");
                m.setSeriesID(s(c, "series_id"));
                // The series id is also exposed as the stream id, so screens shared with movies
                // can read it.
                m.setStreamID(s(c, "series_id"));
                m.setCover(s(c, "cover"));
                m.setPlot(s(c, "plot"));
                m.setCast(s(c, "cast_names"));
                m.setDirector(s(c, "director"));
                m.setGenre(s(c, "genre"));
                m.setReleaseDate(s(c, "release_date"));
                m.setLast_modified(s(c, "last_modified"));
                m.setRating(s(c, "rating"));
                m.setCategoryId(s(c, "category_id"));
                m.setBackdrop(s(c, "backdrop"));
                m.setYouTubeTrailer(s(c, "youtube_trailer"));
                m.setEpisodeRuntime(s(c, "episode_run_time"));
                m.setTmdbID(s(c, "tmdb_id"));
                // The login type comes from the app_type stored at insert time, not from the
                // current preference.
                m.setLoginType(s(c, "app_type"));
                // The ref category is the row's own category_id.
                m.setRefCatId(s(c, "category_id"));
                list.add(m);
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ recently added info

    public void addToRecentMoviesSeriesInfoTable(RecentMoviesInfoModel info, String updatedFrom, int playlistID) {
        // The Xtream path can write to the twin and takes an explicit playlist. The OneStream path
        // always writes the main table for the active playlist.
        insertRecentInfo(table(T_RECENT_INFO, updatedFrom), info, API_XTREAM, playlistID);
    }

    public void addToRecentMoviesSeriesInfoTableOneStream(RecentMoviesInfoModel info) {
        insertRecentInfo(T_RECENT_INFO, info, API_ONESTREAM, userId());
    }

    private void insertRecentInfo(String table, RecentMoviesInfoModel m, String api, int playlistID) {
        // A null model is ignored silently.
        if (m == null) return;
        ContentValues v = new ContentValues();
        v.put("category_id", m.getCategoryID());
        v.put("num", m.getNum());
        v.put("name", m.getName());
        v.put("stream_id", m.getStreamID());
        v.put("stream_type", m.getStreamType());
        v.put("description", m.getDescription());
        v.put("director", m.getDirector());
        v.put("genre", m.getGenre());
        v.put("rating", m.getRating());
        v.put("youtube_trailer", m.getYoutubeTrailer());
        v.put("backdrop_path", m.getBackdropPath());
        v.put("cast_names", m.getCast());
        v.put("cover", m.getCover());
        v.put("release_date", m.getReleaseDate());
        v.put("type", m.getType());
        v.put("last_modified", m.getLastModified());
        v.put("tmdb_id", m.getTmdbID());
        v.put("url", m.getUrl());
        v.put("duration", m.getDuration());
        v.put("container_extension", m.getContainerExtension());
        v.put("seasons", m.getSeasons());
        v.put("audio_quality", m.getAudioQualityName());
        v.put("video_quality", m.getVideoQualityName());
        v.put("is_adult", AdultFlags.get(m));
        v.put("tmdb_movie_name_file_path", m.getTmdbMovieNameFilePath());
        v.put("episode_runtime", m.getEpisodeRuntime());
        v.put("ref_cat_id", m.getRefCatID());
        v.put("series_id", m.getSeriesID());
        v.put("api", api);
        v.put("user_id", playlistID);
        // Unlike the batch writers, a single row is inserted without a transaction, and a failure
        // shows only as insert returning -1.
        getWritableDatabase().insert(table, null, v);
    }

    /** "movies" or "series": the stored info of the active playlist's recently added titles. */
    public ArrayList<RecentMoviesInfoModel> getLastAddedMoviesSeriesFromDB(String streamType) {
        ArrayList<RecentMoviesInfoModel> list = new ArrayList<>();
        // "series" selects exact series rows. Everything else, NULL type included, is treated as
        // movies.
        String where = isSeriesType(streamType) ? "type = 'series'" : "IFNULL(type, '') != 'series'";
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + T_RECENT_INFO + " WHERE user_id = ? AND " + where
                + " ORDER BY id", new String[]{uid()});
        try {
            while (c.moveToNext()) {
                RecentMoviesInfoModel m = new RecentMoviesInfoModel();
                m.setCategoryID(s(c, "category_id"));
                m.setNum(s(c, "num"));
                m.setName(s(c, "name"));
                m.setStreamID(s(c, "stream_id"));
                m.setStreamId(s(c, "stream_id"));
                m.setStreamType(s(c, "stream_type"));
                m.setDescription(s(c, "description"));
                m.setDirector(s(c, "director"));
                m.setGenre(s(c, "genre"));
                m.setRating(s(c, "rating"));
                m.setYoutubeTrailer(s(c, "youtube_trailer"));
                m.setBackdropPath(s(c, "backdrop_path"));
                m.setCast(s(c, "cast_names"));
                m.setCover(s(c, "cover"));
                m.setReleaseDate(s(c, "release_date"));
                m.setType(s(c, "type"));
                m.setLastModified(s(c, "last_modified"));
                m.setTmdbID(s(c, "tmdb_id"));
                m.setUrl(s(c, "url"));
                m.setDuration(s(c, "duration"));
                m.setContainerExtension(s(c, "container_extension"));
                m.setSeasons(s(c, "seasons"));
                m.setAudioQualityName(s(c, "audio_quality"));
                m.setVideoQualityName(s(c, "video_quality"));
                AdultFlags.set(m, s(c, "is_adult"));
                m.setTmdbMovieNameFilePath(s(c, "tmdb_movie_name_file_path"));
                m.setEpisodeRuntime(s(c, "episode_runtime"));
                m.setRefCatID(s(c, "ref_cat_id"));
                m.setSeriesID(s(c, "series_id"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteFromRecentMoviesSeriesInfoTable(int playlistID) {
        // Clears only the Xtream rows of the playlist. OneStream rows stay.
        getWritableDatabase().delete(T_RECENT_INFO, "user_id = ? AND api = ?",
                new String[]{String.valueOf(playlistID), API_XTREAM});
    }

    public void deleteFromRecentMoviesSeriesInfoTableOneStream(int playlistID) {
        getWritableDatabase().delete(T_RECENT_INFO, "user_id = ? AND api = ?",
                new String[]{String.valueOf(playlistID), API_ONESTREAM});
    }

    public void clearRecentMoviesInfoTable(String updatedFrom) {
        // Clears main or twin per updatedFrom for the active playlist, whatever the api.
        getWritableDatabase().delete(table(T_RECENT_INFO, updatedFrom), "user_id = ?", new String[]{uid()});
    }

    // ------------------------------------------------------------------ favourites

    public void addToFavourite(FavouriteDBModel favourite, String type) {
        if (favourite == null) return;
        ContentValues v = new ContentValues();
        // An explicit type wins over the model's own type.
        v.put("type", type != null ? type : favourite.getType());
        v.put("stream_id", favourite.getStreamID());
        v.put("category_id", favourite.getCategoryID());
        v.put("name", favourite.getName());
        v.put("num", favourite.getNum());
        // A userID of 0 means "the active playlist".
        v.put("user_id", favourite.getUserID() != 0 ? favourite.getUserID() : userId());
        getWritableDatabase().insert(T_FAVOURITES, null, v);
    }

    /** Favourites of one type ("live", "vod", "series") for the playlist, oldest first. */
    public ArrayList<FavouriteDBModel> getAllFavourites(String type, int playlistID) {
        // favouriteTypeClause's placeholder comes first and user_id second, which is why type is
        // bound before the playlist id.
        return readFavourites("SELECT * FROM " + T_FAVOURITES + " WHERE " + favouriteTypeClause(type)
                + " AND user_id = ? ORDER BY id", new String[]{nn(type), String.valueOf(playlistID)});
    }

    /** The favourite rows of one stream (any category it was saved from). */
    public ArrayList<FavouriteDBModel> checkFavourite(String streamId, String categoryId, String type, int playlistID) {
        // categoryId is not used. Rows saved from any category match.
        return readFavourites("SELECT * FROM " + T_FAVOURITES + " WHERE stream_id = ? AND " + favouriteTypeClause(type)
                + " AND user_id = ?", new String[]{nn(streamId), nn(type), String.valueOf(playlistID)});
    }

    public void deleteFavourite(String streamID, int playlistID) {
        // Removes every favourite row of this stream id in the playlist, whatever its type or
        // category.
        getWritableDatabase().delete(T_FAVOURITES, "stream_id = ? AND user_id = ?",
                new String[]{nn(streamID), String.valueOf(playlistID)});
    }

    /** 1 when the stream is a favourite of the current user (saved from any category), else 0. */
    public int channelIsFavourite(String streamID, String categoryID) {
        // categoryID is not used. The check covers any category and type.
        return count("SELECT COUNT(*) FROM " + T_FAVOURITES + " WHERE stream_id = ? AND user_id = ?", nn(streamID), uid()) > 0 ? 1 : 0;
    }

    public int getFavouriteCount(String type, int playlistID) {
        return count("SELECT COUNT(*) FROM " + T_FAVOURITES + " WHERE " + favouriteTypeClause(type) + " AND user_id = ?",
                nn(type), String.valueOf(playlistID));
    }

    /** Takes one argument, the type; live favourites include radio ones saved under their stream type. */
    private static String favouriteTypeClause(String type) {
        if ("live".equals(type)) return "(type = ? OR type = 'radio_streams')";
        // For example, "movies" matches rows typed movies, vod or movie, while "series" matches
        // exactly.
        if (isVodType(type)) return "(type = ? OR type IN ('vod', 'movie', 'movies'))";
        return "type = ?";
    }

    private ArrayList<FavouriteDBModel> readFavourites(String sql, String[] args) {
        ArrayList<FavouriteDBModel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                FavouriteDBModel m = new FavouriteDBModel();
                m.setType(s(c, "type"));
                m.setStreamID(s(c, "stream_id"));
                m.setCategoryID(s(c, "category_id"));
                m.setName(s(c, "name"));
                m.setNum(s(c, "num"));
                m.setUserID((int) l(c, "user_id"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ live recently watched

    public void addLiveRecentlyWatched(String streamID) {
        if (streamID == null || streamID.isEmpty()) return;
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first and then inserting moves a re-watched channel to the top with a new
        // watched_at instead of duplicating it.
        db.delete(T_LIVE_RECENT, "stream_id = ? AND user_id = ?", new String[]{streamID, uid()});
        ContentValues v = new ContentValues();
        v.put("stream_id", streamID);
        v.put("watched_at", System.currentTimeMillis());
        v.put("user_id", userId());
        db.insert(T_LIVE_RECENT, null, v);
        // Trimming after each insert keeps the history within the limit.
        deleteExtraLiveRecentlyWatched();
    }

    /** Keeps only the newest entries, as many as the channel history limit setting allows. */
    public void deleteExtraLiveRecentlyWatched() {
        // The AppConst default applies when the preference is missing or unreadable.
        int limit = AppConst.recentlyWatchedLimitLive;
        try {
            limit = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    .getInt(AppConst.LOGIN_PREF_RECENTLY_WATCHED_LIMIT_LIVE, limit);
        } catch (Exception ignored) {
        }
        // With a limit of 10 and 12 rows, the two oldest are deleted. A negative limit becomes 0,
        // which clears the whole history.
        getWritableDatabase().delete(T_LIVE_RECENT, "user_id = ? AND id NOT IN (SELECT id FROM " + T_LIVE_RECENT
                        + " WHERE user_id = ? ORDER BY watched_at DESC, id DESC LIMIT " + Math.max(limit, 0) + ")",
                new String[]{uid(), uid()});
    }

    public int liveRecentlyWatchedCount() {
        // Counts only channels that still exist in the playlist's live table, so entries for
        // removed channels are ignored.
        return count("SELECT COUNT(*) FROM " + T_LIVE_RECENT + " r WHERE r.user_id = ? AND EXISTS (SELECT 1 FROM "
                + T_LIVE_STREAMS + " s WHERE s.stream_id = r.stream_id AND s.user_id = r.user_id)", uid());
    }

    public void deleteLiveRecentlyWatched(String streamID) {
        getWritableDatabase().delete(T_LIVE_RECENT, "stream_id = ? AND user_id = ?", new String[]{nn(streamID), uid()});
    }

    public void deleteALLLiveRecentlyWatched() {
        getWritableDatabase().delete(T_LIVE_RECENT, "user_id = ?", new String[]{uid()});
    }

    /** The recently watched channels, newest first. */
    public ArrayList<LiveStreamsDBModel> getAllRecentlyWatchedLiveStreams() {
        // GROUP BY collapses a channel stored under several categories to one entry, and
        // MAX(watched_at) orders by its latest watch.
        return readStreams("SELECT s.* FROM " + T_LIVE_RECENT + " r JOIN " + T_LIVE_STREAMS
                + " s ON s.stream_id = r.stream_id AND s.user_id = r.user_id WHERE r.user_id = ?"
                + " GROUP BY r.stream_id ORDER BY MAX(r.watched_at) DESC", new String[]{uid()}, false);
    }

    // ------------------------------------------------------------------ movies / episodes watch history

    public void addStreamIntoRecentWatch(ContinueWatchingMoviesSeriesClass m) {
        if (m == null) return;
        // A model userID of 0 means the active playlist.
        String user = String.valueOf(m.getUserID() != 0 ? m.getUserID() : userId());
        SQLiteDatabase db = getWritableDatabase();
        // Episodes are replaced by item_id. Movies are replaced by stream_id, but only among
        // non-series rows, so a movie and an episode sharing an id never replace each other.
        if (isSeriesType(m.getStreamType()) && m.getId() != null && !m.getId().isEmpty()) {
            db.delete(T_RECENT_WATCH, "item_id = ? AND user_id = ?", new String[]{m.getId(), user});
        } else {
            db.delete(T_RECENT_WATCH, "stream_id = ? AND user_id = ? AND IFNULL(stream_type, '') != 'series'",
                    new String[]{nn(m.getStreamID()), user});
        }
        ContentValues v = new ContentValues();
        v.put("item_id", m.getId());
        v.put("category_id", m.getCategoryID());
        v.put("num", m.getNum());
        v.put("name", m.getName());
        v.put("stream_type", m.getStreamType());
        v.put("stream_id", m.getStreamID());
        v.put("stream_icon", m.getStreamIcon());
        v.put("url", m.getUrl());
        v.put("added", m.getAdded());
        v.put("genre", m.getGenre());
        v.put("image", m.getImage());
        v.put("rating", m.getRating());
        v.put("is_adult", AdultFlags.get(m));
        v.put("container_extension", m.getContainerExtension());
        v.put("movie_image", m.getMovieImage());
        v.put("movie_duration", m.getMovieDuration());
        v.put("movie_elapsed_time", m.getMovieElapsedTime());
        v.put("series_id", m.getSeriesID());
        v.put("series_name", m.getSeriesName());
        v.put("series_cover", m.getSeriesCover());
        v.put("main_series_image", m.getMainSeriesImage());
        v.put("season_number", m.getSeasonNumber());
        v.put("episode_number", m.getEpisodeNumber());
        v.put("series_duration_sec", m.getSeriesDurationSec());
        v.put("series_elapsed_time", m.getSeriesElapsedTime());
        v.put("watched_status", m.getRecentlyWatchedStatus());
        v.put("watched_date_time", m.getRecentlyWatchedDateTime());
        // A missing flag defaults to "true", so a new entry appears under continue watching.
        v.put("show_in_continue_watching", m.getShowInContinueWatchingList() == null
                || m.getShowInContinueWatchingList().isEmpty() ? "true" : m.getShowInContinueWatchingList());
        v.put("ref_cat_id", m.getRefCatID());
        // Stamped with the write time. The readers sort by it, newest first.
        v.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        v.put("user_id", user);
        db.insert(T_RECENT_WATCH, null, v);
    }

    /** "all" or one stream type ("movie", "series"); newest first. */
    public ArrayList<ContinueWatchingMoviesSeriesClass> getAllStreamsFromRecentWatch(String type) {
        if ("all".equals(type)) {
            // "all" returns every kind. Any other value goes through recentTypeClause.
            return readRecentWatch("SELECT * FROM " + T_RECENT_WATCH + " WHERE user_id = ? ORDER BY CAST(time_stamp AS INTEGER) DESC",
                    new String[]{uid()});
        }
        return getAllMovieStreamsFromRecentWatchDB(type);
    }

    public ArrayList<ContinueWatchingMoviesSeriesClass> getAllMovieStreamsFromRecentWatchDB(String type) {
        // "series" gives episodes. Any other type, "movie" included, gives every non-series row.
        return readRecentWatch("SELECT * FROM " + T_RECENT_WATCH + " WHERE user_id = ? AND " + recentTypeClause(type)
                + " ORDER BY CAST(time_stamp AS INTEGER) DESC", new String[]{uid()});
    }

    /** The entries still offered under "continue watching", newest first. */
    public ArrayList<ContinueWatchingMoviesSeriesClass> getAllStreamsFromRecentWatchForContinueWatchingAdapter() {
        // The flag is compared as the text "true". The update methods set it to "true" or "false".
        return readRecentWatch("SELECT * FROM " + T_RECENT_WATCH + " WHERE user_id = ? AND show_in_continue_watching = 'true'"
                + " ORDER BY CAST(time_stamp AS INTEGER) DESC", new String[]{uid()});
    }

    public ArrayList<ContinueWatchingMoviesSeriesClass> getRecentWatchedByStreamID(String streamID) {
        return readRecentWatch("SELECT * FROM " + T_RECENT_WATCH + " WHERE user_id = ? AND stream_id = ?",
                new String[]{uid(), nn(streamID)});
    }

    public ArrayList<ContinueWatchingMoviesSeriesClass> getStreamStatusInRecentWatch(String streamID, int playlistID) {
        // The same lookup as getRecentWatchedByStreamID, but for an explicit playlist.
        return readRecentWatch("SELECT * FROM " + T_RECENT_WATCH + " WHERE user_id = ? AND stream_id = ?",
                new String[]{String.valueOf(playlistID), nn(streamID)});
    }

    public ArrayList<ContinueWatchingMoviesSeriesClass> getRecentWatchedByEpisodeID(String episodeID) {
        return readRecentWatch("SELECT * FROM " + T_RECENT_WATCH + " WHERE user_id = ? AND item_id = ?",
                new String[]{uid(), nn(episodeID)});
    }

    /** A series' watched episodes, the last watched first. */
    public ArrayList<ContinueWatchingMoviesSeriesClass> getRecentWatchedBySeriesID(String seriesID) {
        return readRecentWatch("SELECT * FROM " + T_RECENT_WATCH + " WHERE user_id = ? AND series_id = ?"
                + " ORDER BY CAST(time_stamp AS INTEGER) DESC", new String[]{uid(), nn(seriesID)});
    }

    public int isStreamAvailableInRecentWatch(String streamID, int playlistID) {
        return count("SELECT COUNT(*) FROM " + T_RECENT_WATCH + " WHERE stream_id = ? AND user_id = ?",
                nn(streamID), String.valueOf(playlistID));
    }

    public int isRecentSeriesStreamAvailable(String episodeID) {
        return count("SELECT COUNT(*) FROM " + T_RECENT_WATCH + " WHERE item_id = ? AND user_id = ?", nn(episodeID), uid());
    }

    public void updateStreamRecentWatchTime(String seekTime, String streamID, String duration) {
        ContentValues v = new ContentValues();
        // Non-numeric input stores 0. For example, " 1234 " becomes 1234, while "12.5" becomes 0.
        v.put("movie_elapsed_time", parseLong(seekTime));
        v.put("movie_duration", parseLong(duration));
        // Saving progress brings the movie back into continue watching even if it was removed from
        // it.
        v.put("show_in_continue_watching", "true");
        v.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        // This only updates. With no existing row for the stream nothing is written, so the entry
        // has to be added with addStreamIntoRecentWatch first.
        getWritableDatabase().update(T_RECENT_WATCH, v, "stream_id = ? AND user_id = ?", new String[]{nn(streamID), uid()});
    }

    public void updateSeriesEpisodeRecentWatchTime(String seekTime, String episodeID, String duration) {
        ContentValues v = new ContentValues();
        v.put("series_elapsed_time", parseLong(seekTime));
        v.put("series_duration_sec", parseLong(duration));
        v.put("show_in_continue_watching", "true");
        v.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        getWritableDatabase().update(T_RECENT_WATCH, v, "item_id = ? AND user_id = ?", new String[]{nn(episodeID), uid()});
    }

    public int updateSeriesRecentWatch(String episodeID, long seekTime) {
        ContentValues v = new ContentValues();
        // Unlike updateSeriesEpisodeRecentWatchTime, this does not change
        // show_in_continue_watching or the duration. It returns the number of rows changed.
        v.put("series_elapsed_time", seekTime);
        v.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        return getWritableDatabase().update(T_RECENT_WATCH, v, "item_id = ? AND user_id = ?", new String[]{nn(episodeID), uid()});
    }

    /** Takes a movie off "continue watching" (its history stays). */
    public int updateAllRecordsRecentWatchDB(String streamID) {
        ContentValues v = new ContentValues();
        v.put("show_in_continue_watching", "false");
        return getWritableDatabase().update(T_RECENT_WATCH, v, "stream_id = ? AND user_id = ?", new String[]{nn(streamID), uid()});
    }

    /** Takes every episode of a series off "continue watching". */
    public int updateAllRecordsBySeriesNumRecentWatchDB(String seriesID) {
        ContentValues v = new ContentValues();
        v.put("show_in_continue_watching", "false");
        return getWritableDatabase().update(T_RECENT_WATCH, v, "series_id = ? AND user_id = ?", new String[]{nn(seriesID), uid()});
    }

    public void deleteSeriesRecentwatch(String episodeID) {
        getWritableDatabase().delete(T_RECENT_WATCH, "item_id = ? AND user_id = ?", new String[]{nn(episodeID), uid()});
    }

    public void deleteALLRecentWatchedStreams(String type) {
        // Deletes episodes for a series type and every non-series row otherwise.
        getWritableDatabase().delete(T_RECENT_WATCH, "user_id = ? AND " + recentTypeClause(type), new String[]{uid()});
    }

    public void deleteALLRecentwatchMoviesSeries() {
        getWritableDatabase().delete(T_RECENT_WATCH, "user_id = ?", new String[]{uid()});
    }

    private static String recentTypeClause(String type) {
        // Exact match for series. IFNULL puts rows without a type on the movie side.
        if (isSeriesType(type)) return "stream_type = 'series'";
        return "IFNULL(stream_type, '') != 'series'";
    }

    private static long parseLong(String value) {
        try {
            // A null value throws inside the try and gives 0, like unparseable text.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    private ArrayList<ContinueWatchingMoviesSeriesClass> readRecentWatch(String sql, String[] args) {
        ArrayList<ContinueWatchingMoviesSeriesClass> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                ContinueWatchingMoviesSeriesClass m = new ContinueWatchingMoviesSeriesClass();
                m.setId(s(c, "item_id"));
                m.setCategoryID(s(c, "category_id"));
                m.setNum(s(c, "num"));
                m.setName(s(c, "name"));
                m.setStreamType(s(c, "stream_type"));
                m.setStreamID(s(c, "stream_id"));
                m.setStreamIcon(s(c, "stream_icon"));
                m.setUrl(s(c, "url"));
                m.setAdded(s(c, "added"));
                m.setGenre(s(c, "genre"));
                m.setImage(s(c, "image"));
                m.setRating(s(c, "rating"));
                AdultFlags.set(m, s(c, "is_adult"));
                m.setContainerExtension(s(c, "container_extension"));
                m.setMovieImage(s(c, "movie_image"));
                m.setMovieDuration(l(c, "movie_duration"));
                m.setMovieElapsedTime(l(c, "movie_elapsed_time"));
                m.setSeriesID(s(c, "series_id"));
                m.setSeriesName(s(c, "series_name"));
                m.setSeriesCover(s(c, "series_cover"));
                m.setMainSeriesImage(s(c, "main_series_image"));
                m.setSeasonNumber((int) l(c, "season_number"));
                m.setEpisodeNumber(s(c, "episode_number"));
                // The INTEGER columns are read back as text through getString, the form the model
                // takes.
                m.setSeriesDurationSec(s(c, "series_duration_sec"));
                m.setSeriesElapsedTime(s(c, "series_elapsed_time"));
                m.setRecentlyWatchedStatus(s(c, "watched_status"));
                m.setRecentlyWatchedDateTime(s(c, "watched_date_time"));
                m.setShowInContinueWatchingList(s(c, "show_in_continue_watching"));
                m.setRefCatID(s(c, "ref_cat_id"));
                m.setTimestamp(s(c, "time_stamp"));
                m.setUserID((int) l(c, "user_id"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ EPG programmes

    /** Stores parsed XMLTV programmes (a batch); start/stop are also kept as epoch ms. */
    public boolean addEPGTesting2(ArrayList<XMLTVProgrammePojo> programmes) {
        if (programmes == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        // The playlist is read once, so the whole batch is filed under the same playlist.
        String user = uid();
        db.beginTransaction();
        try {
            for (XMLTVProgrammePojo p : programmes) {
                if (p == null) continue;
                ContentValues v = new ContentValues();
                v.put("channel_id", p.getChannel());
                v.put("start", p.getStart());
                v.put("stop", p.getStop());
                // The epoch-ms copies let the "running now" queries compare numbers instead of
                // formatted text.
                v.put("start_ms", xmltvMillis(p.getStart()));
                v.put("stop_ms", xmltvMillis(p.getStop()));
                v.put("title", p.getTitle());
                v.put("description", p.getDesc());
                v.put("source_ref", p.getSourceRef());
                v.put("user_id", user);
                db.insert(T_EPG, null, v);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** XMLTV time "yyyyMMddHHmmss +hhmm" (offset optional, UTC when absent) as epoch ms. */
    static long xmltvMillis(String time) {
        if (time == null) return 0L;
        String t = time.trim();
        try {
            // A string longer than 14 characters has an offset after the space, which the Z
            // pattern parses (for example "+0100").
            if (t.length() > 14) {
                return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(t).getTime();
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // Without an offset, the time is read as UTC rather than in the device zone.
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(t).getTime();
        } catch (Exception e) {
            // Unparseable or null times store 0, which never satisfies a "stop_ms > now" test.
            return 0L;
        }
    }

    /** A "yyyyMMddHHmmss" time written in the app's time zone setting, as epoch ms. */
    private long localMillis(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // An empty zone leaves the formatter on the device's default zone.
            String zone = loginPrefs().getString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, AppConst.defaultTimeZone);
            if (zone != null && !zone.isEmpty()) f.setTimeZone(TimeZone.getTimeZone(zone));
            return f.parse(time.trim()).getTime();
        } catch (Exception e) {
            // On any parse failure, including a null time, the current instant is used, so the
            // query still asks for what is running now.
            return System.currentTimeMillis();
        }
    }

    /** Programmes of the active EPG source only (or all of the playlist's when none is active). */
    private String epgSourceClause() {
        // source_ref is compared with the active source's auto id, so only programmes stored under
        // that id as their source_ref match.
        return getActiveEPGSource().isEmpty() ? "user_id = ?" : "user_id = ? AND source_ref = ?";
    }

    /** The arguments of epgSourceClause followed by the query's own. */
    private String[] epgArgs(String... more) {
        // Reads the active source again on its own. The clause and the arguments both take the
        // first active source, so they agree as long as the sources do not change between the two
        // calls.
        ArrayList<EPGSourcesModel> active = getActiveEPGSource();
        ArrayList<String> args = new ArrayList<>();
        args.add(uid());
        // When several sources are marked default, the one with the lowest id is used.
        if (!active.isEmpty()) args.add(String.valueOf(active.get(0).getIdAuto()));
        for (String m : more) args.add(m);
        return args.toArray(new String[0]);
    }

    public ArrayList<XMLTVProgrammePojo> getEPG(String channelID) {
        return readEPG("SELECT * FROM " + T_EPG + " WHERE " + epgSourceClause() + " AND channel_id = ? ORDER BY start_ms",
                epgArgs(nn(channelID)));
    }

    /** Every channel's programme running at the given time ("yyyyMMddHHmmss", app time zone). */
    public ArrayList<XMLTVProgrammePojo> getEPGTesting(String channelID, String currentTime) {
        // The time is parsed once and bound twice, as the upper bound on start and the lower bound
        // on stop.
        String now = String.valueOf(localMillis(currentTime));
        if (channelID != null) {
            // A programme runs when start_ms is at most now and stop_ms is greater than now, so
            // one ending exactly now is excluded.
            return readEPG("SELECT * FROM " + T_EPG + " WHERE " + epgSourceClause()
                    + " AND channel_id = ? AND start_ms <= ? AND stop_ms > ? ORDER BY start_ms", epgArgs(channelID, now, now));
        }
        // With no channel given, every channel's current programme comes back, ordered by channel
        // id.
        return readEPG("SELECT * FROM " + T_EPG + " WHERE " + epgSourceClause()
                + " AND start_ms <= ? AND stop_ms > ? ORDER BY channel_id", epgArgs(now, now));
    }

    /** The programme running now, keyed by EPG channel id. */
    public HashMap<String, XMLTVProgrammePojo> getEPGTestingForLiveFragmentOnly(String currentTime) {
        HashMap<String, XMLTVProgrammePojo> map = new HashMap<>();
        for (XMLTVProgrammePojo p : getEPGTesting(null, currentTime)) {
            // When programmes of one channel overlap, the first one returned is kept and the rest
            // are ignored.
            if (p.getChannel() != null && !map.containsKey(p.getChannel())) map.put(p.getChannel(), p);
        }
        return map;
    }

    /** Programmes whose title contains the text, from the given day ("yyyyMMdd...") on when given. */
    public ArrayList<XMLTVProgrammePojo> getEPGSearch(String text, String fromDate) {
        String like = "%" + nn(text) + "%";
        if (fromDate != null && !fromDate.isEmpty()) {
            // start is compared as text. A start beginning with the given day compares at least
            // equal to the bare day, so the whole day and later days are included.
            return readEPG("SELECT * FROM " + T_EPG + " WHERE " + epgSourceClause()
                    + " AND title LIKE ? AND start >= ? ORDER BY start_ms", epgArgs(like, fromDate));
        }
        return readEPG("SELECT * FROM " + T_EPG + " WHERE " + epgSourceClause() + " AND title LIKE ? ORDER BY start_ms",
                epgArgs(like));
    }

    public int getTotalNumberOFChannelsWithEPG(String sourceRef) {
        // DISTINCT counts each channel once, however many programmes it has.
        return count("SELECT COUNT(DISTINCT channel_id) FROM " + T_EPG + " WHERE source_ref = ? AND user_id = ?", nn(sourceRef), uid());
    }

    public int getEPGCountWithSourceRef(String sourceRef) {
        return count("SELECT COUNT(*) FROM " + T_EPG + " WHERE source_ref = ? AND user_id = ?", nn(sourceRef), uid());
    }

    public void makeEmptyEPGWithSourceRef(String sourceRef) {
        getWritableDatabase().delete(T_EPG, "source_ref = ? AND user_id = ?", new String[]{nn(sourceRef), uid()});
    }

    public void makeEmptyEPGWithUserID(int playlistID, String loginType) {
        getWritableDatabase().delete(T_EPG, "user_id = ?", new String[]{String.valueOf(playlistID)});
    }

    private ArrayList<XMLTVProgrammePojo> readEPG(String sql, String[] args) {
        ArrayList<XMLTVProgrammePojo> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql, args);
            while (c.moveToNext()) {
                XMLTVProgrammePojo p = new XMLTVProgrammePojo();
                p.setChannel(s(c, "channel_id"));
                p.setStart(s(c, "start"));
                p.setStop(s(c, "stop"));
                p.setStartTimeStamp(String.valueOf(l(c, "start_ms")));
                p.setEndTimeStamp(String.valueOf(l(c, "stop_ms")));
                p.setTitle(s(c, "title"));
                p.setDesc(s(c, "description"));
                p.setSourceRef(s(c, "source_ref"));
                list.add(p);
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ EPG sources

    /** Adds a source for the active playlist; a default ("1") source replaces the previous default. */
    public void addEPGSource(String name, String sourceType, String sourceUrl, String defaultSource) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing first leaves the new row as the playlist's only default.
        if ("1".equals(defaultSource)) clearDefaultEPGSource(db);
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("source_type", sourceType);
        v.put("epg_url", sourceUrl);
        v.put("default_source", defaultSource);
        v.put("user_id", userId());
        db.insert(T_EPG_SOURCES, null, v);
    }

    public void updateEPGSource(String name, String sourceType, String sourceUrl, String defaultSource, int sourceRef) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing first and then updating makes the edited source the only default. Updating with
        // "0" leaves the other sources as they were.
        if ("1".equals(defaultSource)) clearDefaultEPGSource(db);
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("source_type", sourceType);
        v.put("epg_url", sourceUrl);
        v.put("default_source", defaultSource);
        db.update(T_EPG_SOURCES, v, "id = ? AND user_id = ?", new String[]{String.valueOf(sourceRef), uid()});
    }

    private void clearDefaultEPGSource(SQLiteDatabase db) {
        ContentValues v = new ContentValues();
        v.put("default_source", "0");
        // Resets every source of the active playlist, which is the first step in choosing a new
        // default.
        db.update(T_EPG_SOURCES, v, "user_id = ?", new String[]{uid()});
    }

    public void deleteEPGSource(int sourceRef) {
        getWritableDatabase().delete(T_EPG_SOURCES, "id = ? AND user_id = ?", new String[]{String.valueOf(sourceRef), uid()});
    }

    public void deleteAllEPGSources(int playlistID, String loginType) {
        getWritableDatabase().delete(T_EPG_SOURCES, "user_id = ?", new String[]{String.valueOf(playlistID)});
    }

    public int checkIfEPGSourceAlreadyExists(String sourceUrl) {
        return count("SELECT COUNT(*) FROM " + T_EPG_SOURCES + " WHERE epg_url = ? AND user_id = ?", nn(sourceUrl), uid());
    }

    /** How many panel (provider) EPG sources the playlist has. */
    public int getPanelEPGSource(int playlistID) {
        // Sources are matched by the panel source type constant, for the given playlist.
        return count("SELECT COUNT(*) FROM " + T_EPG_SOURCES + " WHERE source_type = ? AND user_id = ?",
                AppConst.EPG_SOURCE_TYPE_PANEL, String.valueOf(playlistID));
    }

    /** Makes the playlist's panel source the default one again. */
    public void updatePanelEPGSourceToDefault() {
        // Clears all defaults and then marks the panel sources. With no panel source, the playlist
        // is left with no default.
        SQLiteDatabase db = getWritableDatabase();
        clearDefaultEPGSource(db);
        ContentValues v = new ContentValues();
        v.put("default_source", "1");
        db.update(T_EPG_SOURCES, v, "source_type = ? AND user_id = ?", new String[]{AppConst.EPG_SOURCE_TYPE_PANEL, uid()});
    }

    public ArrayList<EPGSourcesModel> getEpgSources() {
        return readEPGSources("SELECT * FROM " + T_EPG_SOURCES + " WHERE user_id = ? ORDER BY id", new String[]{uid()});
    }

    public ArrayList<EPGSourcesModel> getActiveEPGSource() {
        // The "1" is compared as text, the value the default writers store.
        return readEPGSources("SELECT * FROM " + T_EPG_SOURCES + " WHERE user_id = ? AND default_source = '1' ORDER BY id",
                new String[]{uid()});
    }

    private ArrayList<EPGSourcesModel> readEPGSources(String sql, String[] args) {
        ArrayList<EPGSourcesModel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                EPGSourcesModel m = new EPGSourcesModel();
                m.setIdAuto((int) l(c, "id"));
                m.setName(s(c, "name"));
                m.setSource_type(s(c, "source_type"));
                m.setEpgurl(s(c, "epg_url"));
                m.setDefault_source(s(c, "default_source"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ------------------------------------------------------------------ import status

    /** Adds status rows (type live/movies/series/epg) for the active playlist, one per type and source. */
    public void importDataStatusArrayList(ArrayList<ImportStatusModel> statuses, String currentAppType) {
        if (statuses == null) return;
        SQLiteDatabase db = getWritableDatabase();
        for (ImportStatusModel m : statuses) {
            if (m == null) continue;
            // Deleting and then inserting works as an upsert per type and source. IFNULL lets a
            // stored NULL source_ref match the "" that nn supplies.
            db.delete(T_IMPORT_STATUS, "type = ? AND IFNULL(source_ref, '') = ? AND user_id = ?",
                    new String[]{nn(m.getType()), nn(m.getSourceRef()), uid()});
            ContentValues v = new ContentValues();
            v.put("type", m.getType());
            v.put("status", m.getStatus());
            v.put("date", m.getDate());
            v.put("time", m.getTime());
            v.put("source_ref", nn(m.getSourceRef()));
            v.put("app_type", currentAppType);
            // The row goes to the active playlist, while app_type comes from the caller.
            v.put("user_id", userId());
            db.insert(T_IMPORT_STATUS, null, v);
        }
    }

    public void updateImportStatus(String type, String status) {
        writeImportStatus(type, status, null);
    }

    public void updateImportStatus(String type, String status, String sourceRef) {
        writeImportStatus(type, status, sourceRef);
    }

    /** Sets the status with today's date (dd/MM/yyyy) and the time in ms; adds the row when missing. */
    private void writeImportStatus(String type, String status, String sourceRef) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("status", status);
        v.put("date", today());
        v.put("time", String.valueOf(System.currentTimeMillis()));
        int rows;
        // A null sourceRef updates every row of the type for the playlist, whatever its source.
        if (sourceRef == null) {
            rows = db.update(T_IMPORT_STATUS, v, "type = ? AND user_id = ?", new String[]{nn(type), uid()});
        } else {
            rows = db.update(T_IMPORT_STATUS, v, "type = ? AND source_ref = ? AND user_id = ?", new String[]{nn(type), sourceRef, uid()});
        }
        // When no row was updated, one is added with source_ref "" for a null ref. That is the
        // value getdateDBStatus matches for a missing source.
        if (rows == 0) {
            v.put("type", type);
            v.put("source_ref", sourceRef == null ? "" : sourceRef);
            v.put("app_type", appType());
            v.put("user_id", userId());
            db.insert(T_IMPORT_STATUS, null, v);
        }
    }

    /** All status rows of a playlist. */
    public ArrayList<ImportStatusModel> getdateDBStatus(int playlistID) {
        return readImportStatus("SELECT * FROM " + T_IMPORT_STATUS + " WHERE user_id = ? ORDER BY id",
                new String[]{String.valueOf(playlistID)});
    }

    /** The row of one type and source for the active playlist; an all-empty model when there is none. */
    public ImportStatusModel getdateDBStatus(String type, String sourceRef) {
        // source_ref is matched exactly, and null is looked up as "". The import writers store ""
        // for a missing source, so the lookup finds those rows.
        ArrayList<ImportStatusModel> list = readImportStatus("SELECT * FROM " + T_IMPORT_STATUS
                + " WHERE type = ? AND source_ref = ? AND user_id = ? LIMIT 1", new String[]{nn(type), nn(sourceRef), uid()});
        return list.isEmpty() ? new ImportStatusModel() : list.get(0);
    }

    public int getImportTableCount(String currentAppType) {
        // Counts only the status rows written under the given app type.
        return count("SELECT COUNT(*) FROM " + T_IMPORT_STATUS + " WHERE user_id = ? AND app_type = ?", uid(), nn(currentAppType));
    }

    public void deleteImportStatusForUser(int playlistID, String loginType) {
        getWritableDatabase().delete(T_IMPORT_STATUS, "user_id = ?", new String[]{String.valueOf(playlistID)});
    }

    /** Removes the status row of one EPG source (the callers pass its source ref second). */
    public void deleteImportStatusForUser(int playlistID, String sourceRef, String currentAppType) {
        // currentAppType is not used. Only playlist and source ref decide which rows go.
        getWritableDatabase().delete(T_IMPORT_STATUS, "user_id = ? AND source_ref = ?",
                new String[]{String.valueOf(playlistID), nn(sourceRef)});
    }

    private ArrayList<ImportStatusModel> readImportStatus(String sql, String[] args) {
        ArrayList<ImportStatusModel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                ImportStatusModel m = new ImportStatusModel();
                m.setType(s(c, "type"));
                m.setStatus(s(c, "status"));
                m.setDate(s(c, "date"));
                m.setTime(s(c, "time"));
                m.setSourceRef(s(c, "source_ref"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Everything stored for a playlist that is being removed. */
    public void deleteDataForUser(int playlistID) {
        SQLiteDatabase db = getWritableDatabase();
        // The id is bound as text. The INTEGER user_id columns still match through affinity, and
        // the TEXT user_id in the sorting table matches directly.
        String[] user = {String.valueOf(playlistID)};
        // Both each content table and its twin are emptied, so no pending backup survives the
        // playlist.
        for (String table : CONTENT_TABLES) {
            db.delete(table, "user_id = ?", user);
            db.delete(table + BG_SUFFIX, "user_id = ?", user);
        }
        for (String table : new String[]{T_FAVOURITES, T_LIVE_RECENT, T_RECENT_WATCH, T_EPG, T_EPG_SOURCES,
                T_IMPORT_STATUS, T_PASSWORD, T_PASSWORD_STATUS, T_PASSWORD_SKIP, T_SORTING, T_CUSTOM_STREAMS}) {
            db.delete(table, "user_id = ?", user);
        }
    }

    // ------------------------------------------------------------------ parental control

    public void addParentalPassword(PasswordDBModel password) {
        if (password == null) return;
        ContentValues v = new ContentValues();
        v.put("user_detail", password.getUserDetail());
        v.put("password", password.getUserPassword());
        v.put("password_status", password.getPasswordStatus());
        // A null model user id means the active playlist.
        v.put("user_id", password.getUserId() != null ? password.getUserId() : userId());
        getWritableDatabase().insert(T_PASSWORD, null, v);
    }

    public ArrayList<PasswordDBModel> getAllPassword(int playlistID) {
        ArrayList<PasswordDBModel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + T_PASSWORD + " WHERE user_id = ? ORDER BY id",
                new String[]{String.valueOf(playlistID)});
        try {
            while (c.moveToNext()) {
                PasswordDBModel m = new PasswordDBModel();
                m.setId((int) l(c, "id"));
                m.setUserDetail(s(c, "user_detail"));
                m.setUserPassword(s(c, "password"));
                m.setUserId((int) l(c, "user_id"));
                m.setPasswordStatus(s(c, "password_status"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public boolean upDatePassword(String userDetail, String newPassword, int playlistID) {
        ContentValues v = new ContentValues();
        v.put("password", newPassword);
        // Reports true when at least one row for this user detail in the playlist was changed.
        return getWritableDatabase().update(T_PASSWORD, v, "user_detail = ? AND user_id = ?",
                new String[]{nn(userDetail), String.valueOf(playlistID)}) > 0;
    }

    /** Turns the PIN check on ("true") or off ("false"). */
    public boolean updateParentalPasswordStatus(String userDetail, String status, int playlistID) {
        ContentValues v = new ContentValues();
        v.put("password_status", status);
        return getWritableDatabase().update(T_PASSWORD, v, "user_detail = ? AND user_id = ?",
                new String[]{nn(userDetail), String.valueOf(playlistID)}) > 0;
    }

    public PasswordStatusDBModel getParentalPasswordStatus(String userDetail, int playlistID) {
        PasswordStatusDBModel m = new PasswordStatusDBModel();
        // With several rows for the same user detail, the newest by id wins.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + T_PASSWORD + " WHERE user_detail = ? AND user_id = ?"
                + " ORDER BY id DESC LIMIT 1", new String[]{nn(userDetail), String.valueOf(playlistID)});
        try {
            // When no row exists, the returned model keeps its defaults.
            if (c.moveToFirst()) {
                m.setPasswordStatusUserDetail(s(c, "user_detail"));
                m.setPasswordStatus(s(c, "password_status"));
                m.setUserID((int) l(c, "user_id"));
            }
        } finally {
            c.close();
        }
        return m;
    }

    public void deletePasswordDataForUser(int playlistID, String loginType) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(T_PASSWORD, "user_id = ?", new String[]{String.valueOf(playlistID)});
        // The hidden-category statuses are removed together with the password rows.
        db.delete(T_PASSWORD_STATUS, "user_id = ?", new String[]{String.valueOf(playlistID)});
    }

    public void deleteFromParentalPasswordSkipStatus(int playlistID) {
        getWritableDatabase().delete(T_PASSWORD_SKIP, "user_id = ?", new String[]{String.valueOf(playlistID)});
    }

    // ------------------------------------------------------------------ hidden categories

    /** Category ids marked (status "1") as hidden. */
    public boolean addPasswordStatus(ArrayList<PasswordStatusDBModel> statuses) {
        if (statuses == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Rows are appended, not replaced. makeEmptyHiddenCategories clears the active
            // playlist's list, and only a status of "1" hides a category when read.
            for (PasswordStatusDBModel m : statuses) {
                if (m == null) continue;
                ContentValues v = new ContentValues();
                v.put("category_id", m.getPasswordStatusCategoryId());
                v.put("status", m.getPasswordStatus());
                v.put("user_detail", m.getPasswordStatusUserDetail());
                // A model userID of 0 means the active playlist.
                v.put("user_id", m.getUserID() != 0 ? m.getUserID() : userId());
                db.insert(T_PASSWORD_STATUS, null, v);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<PasswordStatusDBModel> getAllHiddenCategoriesFromDB(int playlistID) {
        ArrayList<PasswordStatusDBModel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + T_PASSWORD_STATUS + " WHERE user_id = ? ORDER BY id",
                new String[]{String.valueOf(playlistID)});
        try {
            while (c.moveToNext()) {
                PasswordStatusDBModel m = new PasswordStatusDBModel();
                m.setPasswordStatusCategoryId(s(c, "category_id"));
                m.setPasswordStatus(s(c, "status"));
                m.setPasswordStatusUserDetail(s(c, "user_detail"));
                m.setUserID((int) l(c, "user_id"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void makeEmptyHiddenCategories() {
        getWritableDatabase().delete(T_PASSWORD_STATUS, "user_id = ?", new String[]{uid()});
    }

    // ------------------------------------------------------------------ sorting and custom categories

    public int sortingTableCount() {
        return count("SELECT COUNT(*) FROM " + T_SORTING + " WHERE user_id = ?", uid());
    }

    public int getLastSortedCategoryPosition(String streamType) {
        // IFNULL makes an empty table give 0, so the next free position is the result plus one.
        return count("SELECT IFNULL(MAX(position), 0) FROM " + T_SORTING + " WHERE stream_type = ? AND user_id = ?",
                sortingStreamType(streamType), uid());
    }

    public boolean addCustomSortingCategories(SortingModelClass sorting) {
        if (sorting == null) return false;
        // insert reports a failure as -1, which becomes false here.
        return getWritableDatabase().insert(T_SORTING, null, sortingValues(sorting)) != -1;
    }

    public void addSortingCategories(ArrayList<SortingModelClass> sortingList) {
        if (sortingList == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SortingModelClass sorting : sortingList) {
                // Inserts in one transaction. With no catch here, an exception rolls the batch
                // back and reaches the caller.
                if (sorting != null) db.insert(T_SORTING, null, sortingValues(sorting));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ContentValues sortingValues(SortingModelClass m) {
        ContentValues v = new ContentValues();
        v.put("category_id", m.getSortingCategoryID());
        v.put("category_name", m.getSortingCategoryName());
        v.put("position", m.getSortingPos());
        // The stream type is normalised to live, movies or series, the spelling every sorting
        // query binds.
        v.put("stream_type", sortingStreamType(m.getSortingStreamType()));
        v.put("sorting_type", nn(m.getSortingType()));
        // An empty or null user id falls back to the active playlist.
        v.put("user_id", m.getSortingUserID() != null && !m.getSortingUserID().isEmpty() ? m.getSortingUserID() : uid());
        // A timestamp of 0 is replaced with the current time, which getCustomCategoriesByTimeStamp
        // orders by.
        v.put("time_stamp", m.getSortingTimeStamp() != 0L ? m.getSortingTimeStamp() : System.currentTimeMillis());
        return v;
    }

    /** With shouldClearFullTable every row of the playlist goes, else only the plain (non-custom) ones. */
    public void makeEmptySortingTable(boolean shouldClearFullTable) {
        // Without the full flag, custom categories (sorting_type "true...") survive and only the
        // plain order is reset.
        getWritableDatabase().delete(T_SORTING, "user_id = ?" + (shouldClearFullTable ? "" : " AND sorting_type NOT LIKE 'true%'"),
                new String[]{uid()});
    }

    public void makeEmptySortingTable(boolean shouldClearFullTable, String streamType) {
        getWritableDatabase().delete(T_SORTING, "user_id = ? AND stream_type = ?"
                        + (shouldClearFullTable ? "" : " AND sorting_type NOT LIKE 'true%'"),
                new String[]{uid(), sortingStreamType(streamType)});
    }

    /** Removes the listed ids (comma separated) from the playlist's order. */
    public void deleteUnavailableCategoriesFromSortingTable(String categoryIDs) {
        if (categoryIDs == null) return;
        SQLiteDatabase db = getWritableDatabase();
        for (String id : categoryIDs.split(",")) {
            // Quotes and spaces are stripped, so "'12', \"15\"" removes 12 and 15. Custom
            // categories are never touched.
            String trimmed = id.trim().replace("'", "").replace("\"", "");
            if (trimmed.isEmpty()) continue;
            db.delete(T_SORTING, "category_id = ? AND user_id = ? AND sorting_type NOT LIKE 'true%'", new String[]{trimmed, uid()});
        }
    }

    /** The user's own categories of a type ("live", "movies", "series") in their order, with member counts. */
    public ArrayList<LiveStreamCategoryIdDBModel> getCustomCategories(String streamType) {
        ArrayList<LiveStreamCategoryIdDBModel> list = new ArrayList<>();
        String type = sortingStreamType(streamType);
        // Only custom rows, in the user's order and then by insert order.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + T_SORTING
                + " WHERE stream_type = ? AND user_id = ? AND sorting_type LIKE 'true%' ORDER BY position, id", new String[]{type, uid()});
        try {
            while (c.moveToNext()) {
                LiveStreamCategoryIdDBModel m = new LiveStreamCategoryIdDBModel();
                m.setLiveStreamCategoryID(s(c, "category_id"));
                m.setLiveStreamCategoryName(s(c, "category_name"));
                m.setCategoryId(s(c, "category_id"));
                m.setCategoryName(s(c, "category_name"));
                m.setCustomType(s(c, "sorting_type"));
                m.setLivesortingCategoryID(s(c, "category_id"));
                m.setSortingPos((int) l(c, "position"));
                m.setCurrentIndexPosition(list.size());
                list.add(m);
            }
        } finally {
            c.close();
        }
        // Counting happens after the cursor is closed, with one query per category. "movies" maps
        // to "vod" inside categoryCount, the membership table's spelling.
        for (LiveStreamCategoryIdDBModel m : list) m.setLiveStreamCounter(categoryCount(m.getLiveStreamCategoryID(), type));
        return list;
    }

    public ArrayList<SortingModelClass> getCustomCategoriesByTimeStamp(String streamType) {
        ArrayList<SortingModelClass> list = new ArrayList<>();
        // Lists the same custom rows as getCustomCategories, but in creation order by time_stamp,
        // without counts.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + T_SORTING
                        + " WHERE stream_type = ? AND user_id = ? AND sorting_type LIKE 'true%' ORDER BY time_stamp, id",
                new String[]{sortingStreamType(streamType), uid()});
        try {
            while (c.moveToNext()) {
                SortingModelClass m = new SortingModelClass();
                m.setSortingCategoryID(s(c, "category_id"));
                m.setSortingCategoryName(s(c, "category_name"));
                m.setSortingPos((int) l(c, "position"));
                m.setSortingStreamType(s(c, "stream_type"));
                m.setSortingType(s(c, "sorting_type"));
                m.setSortingUserID(s(c, "user_id"));
                m.setSortingTimeStamp(l(c, "time_stamp"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public boolean renameCustomCategory(String name, String categoryID) {
        ContentValues v = new ContentValues();
        v.put("category_name", name);
        // The rename applies to every sorting row with this id, whatever its stream type.
        return getWritableDatabase().update(T_SORTING, v, "category_id = ? AND user_id = ?", new String[]{nn(categoryID), uid()}) > 0;
    }

    public void deleteCustomCategories(String categoryID) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(T_SORTING, "category_id = ? AND user_id = ?", new String[]{nn(categoryID), uid()});
        // Any hidden status of the category is removed together with its sorting row.
        db.delete(T_PASSWORD_STATUS, "category_id = ? AND user_id = ?", new String[]{nn(categoryID), uid()});
    }
}
