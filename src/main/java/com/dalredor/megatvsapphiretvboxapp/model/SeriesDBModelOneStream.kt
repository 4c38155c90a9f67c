/*
 * A data holder whose constructor fields, all nullable strings defaulting to empty, drive the
 * generated equals, hashCode, toString and copy.
 */
package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A series row imported through the OneStream API.
 */
data class SeriesDBModelOneStream(
    var num: String? = "",
    var name: String? = "",
    var seriesID: String? = "",
    var streamId: String? = "",
    var cover: String? = "",
    var plot: String? = "",
    var cast: String? = "",
    var director: String? = "",
    var genre: String? = "",
    var releaseDate: String? = "",
    var last_modified: String? = "",
    var rating: String? = "",
    var categoryId: String? = "",
    var backdrop: String? = "",
    var youTubeTrailer: String? = "",
    var episodeRunTime: String? = "",
    var tmdbID: String? = "",
) {
    /**
     * Declared in the body, so it is left out of those generated members and reset to empty by
     * copy.
     */
    var passwordStatusCategoryId: String? = ""
}
