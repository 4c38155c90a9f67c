/*
 * Splits the reply into "info" with the movie's details and "vod" with its id, name and stream
 * URLs, which are nested in Links as mkv and mp4. Several info values are typed Any. With Gson
 * defaults a JSON number in those becomes a Double and a string stays a String, so callers must
 * check the type before use. Every object and value may be null.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of play/b2c/v1/content/vod/{stream_id}: "vod" (the stream) and "info" (its details).
 */
class VODSingleStreamInfoCallback {
    @SerializedName("info")
    @Expose
    var info: Info? = null

    @SerializedName("vod")
    @Expose
    var vod: Vod? = null

    /** Details of a movie. */
    class Info {
        @SerializedName("movie_image")
        @Expose
        var movieImage: String? = null

        @SerializedName("backdrop")
        @Expose
        var backdrop: String? = null

        /**
         * Both backdrop (one string) and backdrop_path (an array) are mapped, and either may be
         * null.
         */
        @SerializedName("backdrop_path")
        @Expose
        var backdropPath: List<String>? = null

        @SerializedName("tmdb_id")
        @Expose
        var tmdbID: Any? = null

        @SerializedName("youtube_trailer")
        @Expose
        var youtubeTrailer: String? = null

        @SerializedName("genre")
        @Expose
        var genre: String? = null

        @SerializedName("plot")
        @Expose
        var plot: String? = null

        @SerializedName("cast")
        @Expose
        var cast: String? = null

        @SerializedName("rating")
        @Expose
        var rating: Any? = null

        @SerializedName("director")
        @Expose
        var director: String? = null

        @SerializedName("release_date")
        @Expose
        var releaseDate: String? = null

        /**
         * Any, so 5400 in the JSON arrives as the Double 5400.0 under default Gson settings, while
         * "5400" stays a String.
         */
        @SerializedName("duration_secs")
        @Expose
        var durationSecs: Any? = null

        @SerializedName("duration")
        @Expose
        var duration: String? = null

        @SerializedName("categories")
        @Expose
        var categories: ArrayList<Int>? = null

        @SerializedName("is_adult")
        @Expose
        var isAdult: Any? = null
    }

    /** The movie stream. */
    class Vod {
        @SerializedName("stream_id")
        @Expose
        var streamID: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        /**
         * Null when the vod object has no "links". The mkv and mp4 URLs are independent, and
         * either can be missing.
         */
        @SerializedName("links")
        @Expose
        var links: Links? = null
    }

    /** Stream URLs of the movie. */
    class Links {
        @SerializedName("mkv")
        @Expose
        var mkv: String? = null

        @SerializedName("mp4")
        @Expose
        var mp4: String? = null
    }
}
