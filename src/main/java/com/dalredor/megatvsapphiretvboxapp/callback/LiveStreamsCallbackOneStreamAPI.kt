/*
 * Holds the channel list Gson reads from "content". Each channel's stream URLs sit in a nested
 * Links object. Unlike the player_api channel model, num is an Int and categories is an integer
 * array. Every property is nullable.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of play/b2c/v1/content/live: the channels in "content".
 */
class LiveStreamsCallbackOneStreamAPI {
    /**
     * Getter renamed so the explicit getLiveStreamsList function can keep that JVM name without a
     * signature clash.
     */
    @SerializedName("content")
    @Expose
    @get:JvmName("liveStreamsListValue")
    var liveStreamsList: ArrayList<Content>? = null

    /**
     * Returns the same list as the property; it exists so Java can call it by the usual getter
     * name.
     */
    fun getLiveStreamsList(): ArrayList<Content>? = liveStreamsList

    /** One OneStream channel; links holds its stream URLs. */
    class Content {
        @SerializedName("num")
        @Expose
        var num: Int? = null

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

        @SerializedName("categories")
        @Expose
        var categories: ArrayList<Int>? = null

        @SerializedName("tv_archive")
        @Expose
        var tvArchive: String? = null

        @SerializedName("tv_archive_duration")
        @Expose
        var tvArchiveDuration: String? = null

        /**
         * Any keeps the flag in whatever JSON type arrives. Under Gson defaults a numeric 1 reads
         * back as the Double 1.0.
         */
        @SerializedName("is_adult")
        @Expose
        var isAdult: Any? = null

        /**
         * Null when the item has no "links" object. Either URL inside it may also be null on its
         * own.
         */
        @SerializedName("links")
        @Expose
        var links: Links? = null
    }

    /** Stream URLs of a channel. */
    class Links {
        @SerializedName("m3u8")
        @Expose
        var m3u8: String? = null

        @SerializedName("ts")
        @Expose
        var ts: String? = null
    }
}
