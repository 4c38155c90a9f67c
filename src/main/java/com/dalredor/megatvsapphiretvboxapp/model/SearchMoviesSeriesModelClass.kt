/*
 * A plain holder of mutable nullable strings, each starting empty.
 */
package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A search hit over channels, movies and series.
 */
class SearchMoviesSeriesModelClass {
    var num: String? = ""
    var name: String? = ""
    var type: String? = ""
    var streamID: String? = ""
    var categoryID: String? = ""
    var epgChannelID: String? = ""
    var customSid: String? = ""
    var url: String? = ""
    var m3u8Link: String? = ""
    var tsLink: String? = ""
    var links: String? = ""
    var containerExtension: String? = ""
    var cover: String? = ""
    var backdropPath: String? = ""
    var description: String? = ""
    var director: String? = ""
    var cast: String? = ""
    var genre: String? = ""
    var rating: String? = ""
    var releaseDate: String? = ""
    var lastModified: String? = ""
    var duration: String? = ""
    var youtubeTrailer: String? = ""
    var tmdbID: String? = ""
    var refCatID: String? = ""
    /**
     * Kotlin would otherwise give this property the getter isAdult(). Renaming its accessors to
     * getIsAdult and setIsAdult frees that name for the function below, which returns the same
     * value.
     */
    @get:JvmName("getIsAdult") @set:JvmName("setIsAdult")
    var isAdult: String? = ""

    fun isAdult(): String? = isAdult
}
