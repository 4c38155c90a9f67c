/*
 * Holds one series record together with its episode watch progress, all as mutable fields; a
 * no-argument constructor yields a blank record to fill in field by field.
 */
package com.dalredor.megatvsapphiretvboxapp.model

/**
 * Besides its own fields, each instance is itself an ArrayList of SeriesDBModel, so it can also
 * hold other records.
 */
data class SeriesDBModel(
    var idAuto: Int?,
    var num: String?,
    var name: String?,
    var streamType: String?,
    var seriesID: String?,
    var streamID: String?,
    var cover: String?,
    var plot: String?,
    var cast: String?,
    var director: String?,
    var genre: String?,
    var releaseDate: String?,
    var last_modified: String?,
    var rating: String?,
    var categoryId: String?,
    var backdrop: String?,
    var seasons: String?,
    var loginType: String?,
    var url: String?,
    var youTubeTrailer: String?,
    var episodeID: String,
    var episodeElapsedTime: Long,
    var episodeTotalDuration: Long,
    var seasonNum: String,
    var episodeThumbnail: String,
    var isLastWatched: String,
    var episodeRuntime: String?,
    var tmdbID: String?,
    var refCatId: String?
) : ArrayList<SeriesDBModel>() {
    /**
     * Blank record: idAuto and both episode durations start at 0, seriesID at "0", and every other
     * text field empty.
     */
    constructor() : this(
        0,
        "", "", "",
        "0",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", 0, 0, "", "", "", "", "", ""
    )
}
