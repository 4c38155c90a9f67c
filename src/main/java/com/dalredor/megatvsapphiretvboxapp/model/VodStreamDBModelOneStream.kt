package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A movie row imported through the OneStream API.
 */
data class VodStreamDBModelOneStream(
    var num: String? = "",
    var name: String? = "",
    var streamId: String? = "",
    var categoryId: String? = "",
    var genre: String? = "",
    var links: String? = "",
    var movieImage: String? = "",
    var rating: String? = "",
    var tmdbID: String? = "",
    @get:JvmName("getIsAdult") @set:JvmName("setIsAdult")
    var isAdult: String? = "",
    var movieDuraton: String? = "",
) {
    var passwordStatusCategoryId: String? = ""
    var seriesID: String? = ""
    var added: String? = ""
    var director: String? = ""
    var cast: String? = ""
    var releaseDate: String? = ""
    var youtubeTrailer: String? = ""

    /** Adult flag as the import reads it ("1" adult). */
    fun isAdult(): String? = isAdult
}
