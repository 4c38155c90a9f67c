/*
 * Maps one movie entry for Gson, with every value held as nullable text, including ids, ratings
 * and the added time. Gson also accepts JSON numbers for these and keeps their text, and a missing
 * key leaves null.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One movie of player_api.php?action=get_vod_streams.
 */
class VodStreamsCallback {
    @SerializedName("num")
    @Expose
    var num: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("stream_type")
    @Expose
    var streamType: String? = null

    @SerializedName("stream_id")
    @Expose
    var streamId: String? = null

    @SerializedName("stream_icon")
    @Expose
    var streamIcon: String? = null

    @SerializedName("rating")
    @Expose
    var rating: String? = null

    /**
     * A separate key from rating. Both are kept as sent, and neither is converted to the other's
     * scale.
     */
    @SerializedName("rating_5based")
    @Expose
    var rating5based: String? = null

    @SerializedName("added")
    @Expose
    var added: String? = null

    @SerializedName("category_id")
    @Expose
    var categoryId: String? = null

    @SerializedName("container_extension")
    @Expose
    var containerExtension: String? = null

    @SerializedName("custom_sid")
    @Expose
    var customSid: String? = null

    @SerializedName("direct_source")
    @Expose
    var directSource: String? = null
}
