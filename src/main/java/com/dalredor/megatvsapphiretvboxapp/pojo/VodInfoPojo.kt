/*
 * Gson data holder for the details of one movie. Keys absent from the reply leave their var null.
 * Fields whose JSON type varies are typed Any?, so readers must check the runtime type before
 * using them. The nested Video and Audio classes are filled from the reply's "video" and "audio"
 * objects.
 */
package com.dalredor.megatvsapphiretvboxapp.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The "info" object of player_api.php?action=get_vod_info.
 */
class VodInfoPojo {
    @SerializedName("movie_image")
    @Expose
    var movieImage: String? = null

    /**
     * Typed Any? so Gson can take either form the server sends: with Any as the target, a JSON
     * number arrives as a Double and a JSON string as a String.
     */
    @SerializedName("tmdb_id")
    @Expose
    var tmdb_id: Any? = null

    /**
     * A JSON array of image paths, which may be empty or null, so take an element only after
     * checking the size.
     */
    @SerializedName("backdrop_path")
    @Expose
    var backdropPath: List<String>? = null

    @SerializedName("youtube_trailer")
    @Expose
    var youTubeTrailer: String? = null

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
    var rating: String? = null

    @SerializedName("director")
    @Expose
    var director: String? = null

    @SerializedName("releasedate")
    @Expose
    var releasedate: String? = null

    /**
     * durationSec is the length as a number, while duration is the text form; the two are read
     * independently and nothing checks that they agree.
     */
    @SerializedName("duration_secs")
    @Expose
    var durationSec: Int? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    /**
     * Any? for the same reason as tmdb_id: the flag can arrive as a number or as a string.
     */
    @SerializedName("is_adult")
    @Expose
    var isAdult: Any? = null

    /** ffprobe data of the video stream; width is a number (Int or Double as parsed). */
    @SerializedName("video")
    @Expose
    var video: Video? = null

    @SerializedName("audio")
    @Expose
    var audio: Audio? = null

    /**
     * A Kotlin nested class is not inner, so it has no hidden outer reference and Gson can create
     * it on its own.
     */
    class Video {
        @SerializedName("width")
        @Expose
        var width: Any? = null

        @SerializedName("coded_width")
        @Expose
        var codedWidth: Any? = null
    }

    /**
     * channelLayout is free text such as a layout name; it stays null when the reply has no audio
     * data.
     */
    class Audio {
        @SerializedName("channel_layout")
        @Expose
        var channelLayout: String? = null
    }
}
