/*
 * Wraps the list that Gson reads from "content". Each item is one series with its own nested
 * Content type. Compared with the player_api series model, num is an Int, categories is an integer
 * array, and rating, tmdb_id and is_adult are typed Any. Those Any values keep whatever JSON type
 * arrives, so callers check the type before using them.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of play/b2c/v1/content/series: the series in "content".
 */
class GetSeriesStreamCallbackOneStream {
    /**
     * The JvmName moves the generated getter off getSeriesStreamsList. Without it, that getter and
     * the explicit function below would compile to the same JVM signature and clash.
     */
    @SerializedName("content")
    @Expose
    @get:JvmName("seriesStreamsListValue")
    var seriesStreamsList: ArrayList<Content>? = null

    /**
     * Lets Java callers use the usual getSeriesStreamsList name. It returns the same list the
     * property holds.
     */
    fun getSeriesStreamsList(): ArrayList<Content>? = seriesStreamsList

    /** One OneStream series. */
    class Content {
        @SerializedName("num")
        @Expose
        var num: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("series_id")
        @Expose
        var seriesId: String? = null

        @SerializedName("cover")
        @Expose
        var cover: String? = null

        @SerializedName("plot")
        @Expose
        var plot: String? = null

        @SerializedName("cast")
        @Expose
        var cast: String? = null

        @SerializedName("director")
        @Expose
        var director: String? = null

        @SerializedName("genre")
        @Expose
        var genre: String? = null

        @SerializedName("release_date")
        @Expose
        var releaseDate: String? = null

        @SerializedName("last_modified")
        @Expose
        var lastModified: String? = null

        /**
         * Any keeps whatever JSON value arrives. With Gson defaults a number becomes a Double (8
         * reads as 8.0), text stays a String, and an object becomes a map.
         */
        @SerializedName("rating")
        @Expose
        var rating: Any? = null

        /**
         * Category ids as an integer array, where the player_api series model has a single text
         * category_id.
         */
        @SerializedName("categories")
        @Expose
        var categories: ArrayList<Int>? = null

        @SerializedName("backdrop")
        @Expose
        var backdrop: String? = null

        @SerializedName("youtube_trailer")
        @Expose
        var youtubeTrailer: String? = null

        @SerializedName("episode_run_time")
        @Expose
        var episodeRunTime: String? = null

        @SerializedName("tmdb_id")
        @Expose
        var tmdbID: Any? = null

        @SerializedName("is_adult")
        @Expose
        var isAdult: Any? = null
    }
}
