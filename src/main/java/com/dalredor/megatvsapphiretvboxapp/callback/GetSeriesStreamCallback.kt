/*
 * Maps one series entry for Gson. Every property is nullable and takes the JSON key named in its
 * @SerializedName, so a missing key leaves null. backdrop_path is the only collection; every other
 * value is a single string.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One series of player_api.php?action=get_series.
 */
class GetSeriesStreamCallback {
    @SerializedName("num")
    @Expose
    var num: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("stream_type")
    @Expose
    var streamType: String? = null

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

    /**
     * Unlike most keys here, this JSON name is camel case ("releaseDate"). It must match exactly
     * or the property stays null.
     */
    @SerializedName("releaseDate")
    @Expose
    var releaseDate: String? = null

    @SerializedName("last_modified")
    @Expose
    var lastModified: String? = null

    @SerializedName("rating")
    @Expose
    var rating: String? = null

    @SerializedName("category_id")
    @Expose
    var categoryId: String? = null

    /**
     * Expects a JSON array of strings. A single string sent in its place makes Gson fail the parse
     * instead of wrapping it in a list.
     */
    @SerializedName("backdrop_path")
    @Expose
    var backdropPath: List<String>? = null

    @SerializedName("youtube_trailer")
    @Expose
    var youtubeTrailer: String? = null

    @SerializedName("episode_run_time")
    @Expose
    var episodeRunTime: String? = null
}
