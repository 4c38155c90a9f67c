/*
 * Holds one series episode as Gson builds it from JSON. Each property takes the key named in its
 * @SerializedName and is nullable, so a key missing from the reply leaves it null. @Expose only
 * matters to a Gson built to honour that annotation. The keys season, episode_num and
 * episode_watched_percentage are typed Int; all the others are text.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One episode of a series (from get_series_info or the OneStream series call) with where it was left.
 */
class GetEpisdoeDetailsCallback {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * Filled from the key "season". Gson accepts a number or a numeric string here, but any other
     * text makes the whole parse fail.
     */
    @SerializedName("season")
    @Expose
    var seasonNumber: Int? = null

    @SerializedName("episode_num")
    @Expose
    var episodeNumber: Int? = null

    @SerializedName("container_extension")
    @Expose
    var containerExtension: String? = null

    @SerializedName("custom_sid")
    @Expose
    var customSid: String? = null

    @SerializedName("added")
    @Expose
    var added: String? = null

    @SerializedName("direct_source")
    @Expose
    var directSource: String? = null

    @SerializedName("links")
    @Expose
    var links: String? = null

    @SerializedName("movie_image")
    @Expose
    var movieImage: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("rating")
    @Expose
    var rating: String? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    /**
     * This value is kept as text even though the key names seconds, so it has to be parsed before
     * any arithmetic.
     */
    @SerializedName("duration_secs")
    @Expose
    var duration_sec: String? = null

    /**
     * Filled from the key "plot". The annotation decides which JSON key fills a property, not the
     * property's name.
     */
    @SerializedName("plot")
    @Expose
    var desc: String? = null

    @SerializedName("category_id")
    @Expose
    var categoryId: String? = null

    @SerializedName("series_id")
    @Expose
    var seriesId: String? = null

    @SerializedName("main_series_img")
    @Expose
    var mainSeriesImg: String? = null

    @SerializedName("series_num")
    @Expose
    var series_num: String? = null

    @SerializedName("series_name")
    @Expose
    var series_name: String? = null

    @SerializedName("elapsed_time")
    @Expose
    var elapsed_time: String? = null

    @SerializedName("episode_watched_percentage")
    @Expose
    var episode_watched_percentage: Int? = null
}
