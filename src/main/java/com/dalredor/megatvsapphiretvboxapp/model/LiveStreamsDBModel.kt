package com.dalredor.megatvsapphiretvboxapp.model

/**
 * One row of the live/movie/series stream tables as the screens use it. Every field has a default,
 * so LiveStreamsDBModel() builds an empty row; the positional order is the one the "view all" tiles
 * are built with (numbers at positions 1, 14-16 and 25-27). Like SeriesDBModel, each instance is
 * also a list of LiveStreamsDBModel (the custom-category screens keep selections that way); the
 * generated equals, hashCode and toString use only the constructor fields.
 */
data class LiveStreamsDBModel(
    var idAuto: Int = 0,
    var num: String? = "",
    var name: String? = "",
    var streamType: String? = "",
    var streamId: String? = "",
    var streamIcon: String? = "",
    var epgChannelId: String? = "",
    var added: String? = "",
    var categoryId: String? = "",
    var customSid: String? = "",
    var tvArchive: String? = "",
    var directSource: String? = "",
    var tvArchiveDuration: String? = "",
    var epgPercentage: Int = 0,
    var movieDuraton: Long? = 0L,
    var movieElapsedTime: Long? = 0L,
    var typeName: String? = "",
    var categoryName: String? = "",
    var seriesNo: String? = "",
    var live: String? = "",
    var contaiinerExtension: String? = "",
    var url: String? = "",
    var m3u8Link: String? = "",
    var tsLink: String? = "",
    var seriesDurationSec: Long? = 0L,
    var seriesElapsedTime: Long? = 0L,
    var sortingPos: Int = 0,
    var links: String? = "",
    var isAdult: String? = "",
    var ratingFromTen: String? = "",
    var genre: String? = "",
    var tmdbID: String? = "",
    var programName: String? = "",
    var programTime: String? = "",
    @set:JvmName("setAdultFlag")
    var adult: String? = "",
    var seriesID: String? = "",
    var categoryID: String? = "",
    var streamID: String? = "",
) : ArrayList<LiveStreamsDBModel>() {
    /** Category id the parental lock is checked against. */
    var passwordStatusCategoryId: String? = ""
}
