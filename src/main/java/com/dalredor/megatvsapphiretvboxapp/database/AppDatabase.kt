/*
 * Keeps one SQLite file with four tables and hands out small DAO objects that query it through the
 * helper's readable and writable connections. getDatabase builds the single shared instance with
 * double-checked locking on the companion. Each DAO is made once with that instance and opens
 * connections only when a method runs. StreamDao turns favourite marks back into full movie or
 * series records by asking the lazily built content store for each marked id. The CategoryDao
 * objects share one table and are told apart by a kind string fixed when each is made.
 */
package com.dalredor.megatvsapphiretvboxapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel

/**
 * The app's second store, reached through DAO objects: the login records with their adult-content
 * block settings, the live favourites kept per server login, the movie and series favourite
 * marks, and the per-category hidden flags of the category screens. One instance per process.
 */
class AppDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database file does not exist yet. Every column apart from the ids and
     * sort_order is TEXT, so flags and ratings are stored as strings.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $T_LOGIN (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, " +
                    "adult_block_code TEXT, is_adult_blocking_enabled TEXT)"
        )
        db.execSQL(
            "CREATE TABLE $T_LIVE_FAVOURITE (id INTEGER PRIMARY KEY AUTOINCREMENT, stream_id TEXT, " +
                    "status TEXT, user_name TEXT, user_password TEXT, server_url TEXT, sort_order INTEGER)"
        )
        // Movie and series marks share this table, told apart by kind ("movie" or "series" from
        // StreamDao). It has no unique constraint, so add must check for an existing mark before
        // inserting.
        db.execSQL(
            "CREATE TABLE $T_STREAM_FAVOURITE (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, " +
                    "stream_id TEXT, category_id TEXT)"
        )
        // Shared by the live, movies and series CategoryDao objects, whose kind value is stored in
        // every row.
        db.execSQL(
            "CREATE TABLE $T_CATEGORY_SELECTION (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, " +
                    "category_id TEXT, video_rating TEXT)"
        )
    }

    /**
     * Empty. If DATABASE_VERSION is raised, this runs on existing files and leaves their tables as
     * they were, so a schema change in onCreate would not reach them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Properties are set in declaration order. Passing this here is harmless because each DAO only
     * stores the reference and queries later.
     */
    private val loginDao = LoginDao(this)
    private val liveFavouriteDao = LiveFavouriteDao(this)
    private val streamDao = StreamDao(this)
    /**
     * The second argument is written to and filtered on the kind column. Changing one of these
     * strings leaves rows saved under the old value unreachable.
     */
    private val liveStreamCategoryDao = CategoryDao(this, "live")
    private val movieCategoryDao = CategoryDao(this, "movies")
    private val seriesCategoryDao = CategoryDao(this, "series")

    fun loginDao(): LoginDao = loginDao
    fun liveFavouriteDao(): LiveFavouriteDao = liveFavouriteDao
    fun streamDao(): StreamDao = streamDao
    fun liveStreamCategoryDao(): CategoryDao = liveStreamCategoryDao
    fun movieCategoryDao(): CategoryDao = movieCategoryDao
    fun seriesCategoryDao(): CategoryDao = seriesCategoryDao

    /** The content store the favourite marks point into. */
    internal fun contentStore(): LiveStreamDBHandler = contentStore

    /**
     * Built on the first contentStore() call, so a LiveStreamDBHandler exists only once favourites
     * are resolved into records.
     */
    private val contentStore by lazy { LiveStreamDBHandler(context) }

    companion object {
        private const val DATABASE_NAME = "app_database.db"
        private const val DATABASE_VERSION = 1
        internal const val T_LOGIN = "login"
        internal const val T_LIVE_FAVOURITE = "live_favourite"
        internal const val T_STREAM_FAVOURITE = "stream_favourite"
        internal const val T_CATEGORY_SELECTION = "category_selection"

        /**
         * Volatile, so a thread that reads a non-null instance outside the lock also sees it fully
         * built.
         */
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again inside the lock, so two threads racing past the first check still
                // create only one helper. The application context is kept when it exists, so the
                // singleton does not hold an Activity.
                instance ?: AppDatabase(context.applicationContext ?: context).also { instance = it }
            }

        /**
         * Returns the existing instance even when context is null. If no instance exists yet, a
         * null context throws a NullPointerException at the !!.
         */
        @JvmStatic
        fun getDatabaseInstance(context: Context?): AppDatabase = instance ?: getDatabase(context!!)
    }
}

/** A login record: the username and its adult-content block code and switch. */
data class LoginEntity(
    var id: Int = 0,
    var username: String? = "",
    var adultBlockCode: String? = "",
    var isAdultBlockingEnabled: String? = ""
)

class LoginDao internal constructor(private val db: AppDatabase) {
    /**
     * Returns every row whose username matches exactly, oldest id first. An unknown name gives an
     * empty list, and NULL text cells come back as "" through the text helper.
     */
    fun getAll(username: String): List<LoginEntity> {
        val list = ArrayList<LoginEntity>()
        db.readableDatabase.rawQuery(
            "SELECT * FROM ${AppDatabase.T_LOGIN} WHERE username = ? ORDER BY id", arrayOf(username)
        ).use { c ->
            while (c.moveToNext()) {
                list.add(
                    LoginEntity(
                        c.getInt(c.getColumnIndexOrThrow("id")),
                        c.text("username"),
                        c.text("adult_block_code"),
                        c.text("is_adult_blocking_enabled")
                    )
                )
            }
        }
        return list
    }
}

/** A live channel marked favourite under one server login (name, password and server URL). */
data class LiveFavouriteEntity(
    var id: Int = 0,
    var stream_id: String? = "",
    var status: String? = "",
    var user_name: String? = "",
    var user_password: String? = "",
    var server_url: String? = "",
    var sort_order: Int = 0
)

class LiveFavouriteDao internal constructor(private val db: AppDatabase) {
    /** The login's favourites with this status, in their saved order. */
    fun getFavByOrder(status: String, userName: String, password: String, serverUrl: String): List<LiveFavouriteEntity> {
        val list = ArrayList<LiveFavouriteEntity>()
        // All four values must match exactly, so a stream saved under another password or server
        // URL is not returned. Rows with equal sort_order keep insertion order by id.
        db.readableDatabase.rawQuery(
            "SELECT * FROM ${AppDatabase.T_LIVE_FAVOURITE} WHERE status = ? AND user_name = ? AND " +
                    "user_password = ? AND server_url = ? ORDER BY sort_order, id",
            arrayOf(status, userName, password, serverUrl)
        ).use { c ->
            while (c.moveToNext()) {
                list.add(
                    LiveFavouriteEntity(
                        c.getInt(c.getColumnIndexOrThrow("id")),
                        c.text("stream_id"),
                        c.text("status"),
                        c.text("user_name"),
                        c.text("user_password"),
                        c.text("server_url"),
                        c.getInt(c.getColumnIndexOrThrow("sort_order"))
                    )
                )
            }
        }
        return list
    }
}

/** Favourite marks of movies and series, by stream (series) id and category id. */
class StreamDao internal constructor(private val db: AppDatabase) {

    /**
     * A second call with the same ids inserts nothing, because add checks marks first.
     */
    fun addToFavoriteMovie(streamId: String?, categoryId: String?) = add(KIND_MOVIE, streamId, categoryId)

    fun addToFavoriteSeries(seriesId: String?, categoryId: String?) = add(KIND_SERIES, seriesId, categoryId)

    /**
     * Deletes only rows whose kind, stream id and category id all match. A null id matches rows
     * saved from a null id, since both become "".
     */
    fun removeFromFavoriteMovie(streamId: String?, categoryId: String?) = remove(KIND_MOVIE, streamId, categoryId)

    fun removeFromFavoriteSeries(seriesId: String?, categoryId: String?) = remove(KIND_SERIES, seriesId, categoryId)

    /** The marks of this movie in this category (empty when it is not a favourite). */
    fun getMovieByStreamIDAndCategoryID(streamId: String?, categoryId: String?): List<String> =
        marks(KIND_MOVIE, streamId, categoryId)

    /**
     * The list is non-empty exactly when this series is marked in this category.
     */
    fun getSeriesBySeriesIDAndCategoryID(seriesId: String?, categoryId: String?): List<String> =
        marks(KIND_SERIES, seriesId, categoryId)

    /** The favourite movies marked under this id (as stream or as category), as stored streams. */
    fun getAllFavouriteMoviesByCategoryId(id: String?): ArrayList<LiveStreamsDBModel> {
        val list = ArrayList<LiveStreamsDBModel>()
        // markedIds matches the id against either column. A category id therefore lists that
        // category's movies, and a stream id finds that movie under any category.
        for (streamId in markedIds(KIND_MOVIE, id)) {
            val movie = db.contentStore().getSingleLiveMovieInfoFromDB(streamId, "movie")
            // Only a record whose streamId equals the marked id is added, so any lookup result for
            // a different stream is left out.
            if (movie.streamId == streamId) list.add(movie)
        }
        return list
    }

    fun getAllFavouriteSeriesByCategoryId(id: String?): ArrayList<SeriesDBModel> {
        val list = ArrayList<SeriesDBModel>()
        for (seriesId in markedIds(KIND_SERIES, id)) {
            // A null lookup result is skipped, so the list can be shorter than the number of
            // marks.
            db.contentStore().getSeriesStreamsWithSeriesId(seriesId)?.let { list.add(it) }
        }
        return list
    }

    private fun add(kind: String, streamId: String?, categoryId: String?) {
        // Check-then-insert is what keeps duplicates out. Example: with ("movie", "12", "5")
        // already stored, a second add of those ids returns here and inserts nothing.
        if (marks(kind, streamId, categoryId).isNotEmpty()) return
        val values = ContentValues()
        values.put("kind", kind)
        // Null ids are stored as "", matching how marks, remove and markedIds turn null arguments
        // into "" before querying.
        values.put("stream_id", streamId ?: "")
        values.put("category_id", categoryId ?: "")
        db.writableDatabase.insert(AppDatabase.T_STREAM_FAVOURITE, null, values)
    }

    private fun remove(kind: String, streamId: String?, categoryId: String?) {
        db.writableDatabase.delete(
            AppDatabase.T_STREAM_FAVOURITE, "kind = ? AND stream_id = ? AND category_id = ?",
            arrayOf(kind, streamId ?: "", categoryId ?: "")
        )
    }

    /**
     * One entry per matching row. A NULL cell comes back as "", so the list's size still shows how
     * many rows matched.
     */
    private fun marks(kind: String, streamId: String?, categoryId: String?): List<String> {
        val list = ArrayList<String>()
        db.readableDatabase.rawQuery(
            "SELECT stream_id FROM ${AppDatabase.T_STREAM_FAVOURITE} WHERE kind = ? AND stream_id = ? AND category_id = ?",
            arrayOf(kind, streamId ?: "", categoryId ?: "")
        ).use { c -> while (c.moveToNext()) list.add(c.getString(0) ?: "") }
        return list
    }

    private fun markedIds(kind: String, id: String?): List<String> {
        val list = ArrayList<String>()
        // DISTINCT stops a stream marked under two categories from appearing twice; results are
        // ordered by row id.
        db.readableDatabase.rawQuery(
            "SELECT DISTINCT stream_id FROM ${AppDatabase.T_STREAM_FAVOURITE} WHERE kind = ? AND " +
                    "(stream_id = ? OR category_id = ?) ORDER BY id",
            arrayOf(kind, id ?: "", id ?: "")
        ).use { c -> while (c.moveToNext()) list.add(c.getString(0) ?: "") }
        return list
    }

    /**
     * These strings are written into the kind column, so changing them leaves rows already saved
     * unreachable.
     */
    private companion object {
        const val KIND_MOVIE = "movie"
        const val KIND_SERIES = "series"
    }
}

/** The show/hide choice (videoRating 1 = hidden) of each category of one section. */
class CategoryDao internal constructor(private val db: AppDatabase, private val kind: String) {
    /**
     * Replaces each category's saved row inside one transaction. Deleting before inserting keeps
     * at most one row per kind and category id, and categories with a null id are skipped.
     * Example: on the movies DAO, a category with id "7" and videoRating 1 leaves one row
     * ("movies", "7", "1"), since videoRating is stored through toString.
     */
    fun updateSelectedData(categories: List<LiveStreamCategoryIdDBModel>) {
        val database = db.writableDatabase
        database.beginTransaction()
        try {
            for (category in categories) {
                val id = category.liveStreamCategoryID ?: continue
                database.delete(
                    AppDatabase.T_CATEGORY_SELECTION, "kind = ? AND category_id = ?", arrayOf(kind, id)
                )
                val values = ContentValues()
                values.put("kind", kind)
                values.put("category_id", id)
                values.put("video_rating", category.videoRating.toString())
                database.insert(AppDatabase.T_CATEGORY_SELECTION, null, values)
            }
            // If any row throws before this call, endTransaction rolls back every row written in
            // this call.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}

/**
 * Reads a column by name and returns "" both when the column is missing from the result and when
 * the cell is NULL. Entity text fields built with it are therefore never null.
 */
private fun Cursor.text(column: String): String {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) "" else getString(index)
}
