/*
 * Gson data holder for one guide programme. Each JSON key named in @SerializedName fills the
 * matching var, and any key missing from the reply leaves its var null, so every reader must allow
 * null. @Expose has an effect only when the Gson instance is built to skip fields without it.
 */
package com.dalredor.megatvsapphiretvboxapp.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One programme of a player_api.php EPG reply (get_simple_data_table / get_short_epg). title and
 * description arrive base64-encoded; start/end are "yyyy-MM-dd HH:mm:ss", the timestamps epoch
 * seconds.
 */
class EpgListingPojo {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("epg_id")
    @Expose
    var epgId: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("lang")
    @Expose
    var lang: String? = null

    @SerializedName("start")
    @Expose
    var start: String? = null

    @SerializedName("end")
    @Expose
    var end: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("channel_id")
    @Expose
    var channelId: String? = null

    /**
     * Both timestamps are kept as the strings that arrive, so comparing or sorting by time needs a
     * numeric parse first; a string comparison would order "999" after "1000".
     */
    @SerializedName("start_timestamp")
    @Expose
    var startTimestamp: String? = null

    @SerializedName("stop_timestamp")
    @Expose
    var stopTimestamp: String? = null

    /**
     * nowPlaying and hasArchive are nullable Int, so a reply without the key stays null and can be
     * told apart from an explicit 0.
     */
    @SerializedName("now_playing")
    @Expose
    var nowPlaying: Int? = null

    @SerializedName("has_archive")
    @Expose
    var hasArchive: Int? = null
}
