/*
 * Maps one season object. id, episode_count and season_number are Ints and the rest are text, each
 * null when its key is missing.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One season of a series (get_series_info "seasons").
 */
class SeasonsDetailCallback {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("air_date")
    @Expose
    var airDate: String? = null

    @SerializedName("episode_count")
    @Expose
    var episodeCount: Int? = null

    @SerializedName("overview")
    @Expose
    var overview: String? = null

    /**
     * An Int here, so a non-numeric string in the JSON fails the parse of the whole reply.
     */
    @SerializedName("season_number")
    @Expose
    var seasonNumber: Int? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("cover_big")
    @Expose
    var coverBig: String? = null
}
