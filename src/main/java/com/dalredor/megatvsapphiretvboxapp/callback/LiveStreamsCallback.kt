/*
 * Maps one channel object for Gson. Every property is a nullable String, including flags and
 * counts such as tv_archive and tv_archive_duration, so callers compare or parse the text
 * themselves. Keys absent from the JSON leave null.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One channel of player_api.php?action=get_live_streams.
 */
class LiveStreamsCallback {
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

    @SerializedName("epg_channel_id")
    @Expose
    var epgChannelId: String? = null

    @SerializedName("added")
    @Expose
    var added: String? = null

    @SerializedName("category_id")
    @Expose
    var categoryId: String? = null

    @SerializedName("custom_sid")
    @Expose
    var customSid: String? = null

    /**
     * A JSON number is still accepted here, because Gson hands a String property the number's
     * text.
     */
    @SerializedName("tv_archive")
    @Expose
    var tvArchive: String? = null

    @SerializedName("direct_source")
    @Expose
    var directSource: String? = null

    @SerializedName("tv_archive_duration")
    @Expose
    var tvArchiveDuration: String? = null
}
