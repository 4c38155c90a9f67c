/*
 * Models a paged list of VOD streams parsed by Gson: content items go into vodStreamsList and the
 * pagination object carries the total item count. Each stream points to a Links object holding mkv
 * and mp4 strings. Every class here is Serializable, so the whole object graph can be written out
 * through Java serialization.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class VodStreamsCallbackOneStream : Serializable {
    @SerializedName("content")
    @Expose
    var vodStreamsList: ArrayList<Content>? = null
    @SerializedName("pagination")
    @Expose
    var pagination: Pagination? = null

    class Content : Serializable {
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
        @SerializedName("links")
        @Expose
        var links: Links? = null
        @SerializedName("stream_icon")
        @Expose
        var streamIcon: String? = null
        /**
         * Typed Any because the JSON value's type is not fixed; Gson fills it with a String,
         * Double or other JSON-derived object, so readers must check its type before use.
         */
        @SerializedName("rating")
        @Expose
        var rating: Any? = null
        @SerializedName("rating_5based")
        @Expose
        var rating5Based: Any? = null
        @SerializedName("tmdb_id")
        @Expose
        var tmdbID: Any? = null
        @SerializedName("added")
        @Expose
        var added: String? = null
        @SerializedName("is_adult")
        @Expose
        var isAdult: Any? = null
        @SerializedName("categories")
        @Expose
        var categories: ArrayList<Int>? = null
        @SerializedName("genre")
        @Expose
        var genre: String? = null

    }

    class Pagination : Serializable {
        @SerializedName("total_items")
        @Expose
        var totalItems: Any? = null
    }

    class Links : Serializable {
        @SerializedName("mkv")
        @Expose
        var mkv: String? = null
        @SerializedName("mp4")
        @Expose
        var mp4: String? = null
    }
}
