/*
 * A plain holder with no logic. Every field is mutable and starts as an empty string, zero or 0L,
 * so callers fill it one field at a time.
 */
package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A movie or series episode in the continue-watching list: what it is, where it was stopped and
 * when it was last watched.
 */
class ContinueWatchingMoviesSeriesClass {
    var id: String? = ""
    var categoryID: String? = ""
    var num: String? = ""
    var name: String? = ""
    var streamType: String? = ""
    var streamID: String? = ""
    var streamIcon: String? = ""
    var url: String? = ""
    var added: String? = ""
    var genre: String? = ""
    var image: String? = ""
    var rating: String? = ""
    var isAdult: String? = ""
    var containerExtension: String? = ""
    var movieImage: String? = ""
    /**
     * Movie progress is kept as Long values, whereas series progress (seriesDurationSec,
     * seriesElapsedTime) is kept as strings.
     */
    var movieDuration: Long? = 0L
    var movieElapsedTime: Long? = 0L
    var seriesID: String? = ""
    var seriesName: String? = ""
    var seriesCover: String? = ""
    var mainSeriesImage: String? = ""
    var seasonNumber: Int? = 0
    var episodeNumber: String? = ""
    var seriesDurationSec: String? = ""
    var seriesElapsedTime: String? = ""
    var recentlyWatchedStatus: String? = ""
    var recentlyWatchedDateTime: String? = ""
    var showInContinueWatchingList: String? = ""
    var refCatID: String? = ""
    var timestamp: String? = ""
    /**
     * The only non-nullable field, 0 until a user id is set.
     */
    var userID: Int = 0
}
