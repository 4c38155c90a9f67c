/*
 * Every field is a mutable nullable string starting empty, with no logic, so a caller sets only
 * the fields its source provides.
 */
package com.dalredor.megatvsapphiretvboxapp.model

/**
 * Details of a recently added movie or series (slider and info screens), filled field by field.
 */
class RecentMoviesInfoModel {
    var categoryID: String? = ""
    var num: String? = ""
    var name: String? = ""
    var streamID: String? = ""
    var streamType: String? = ""
    var description: String? = ""
    var director: String? = ""
    var genre: String? = ""
    var rating: String? = ""
    var youtubeTrailer: String? = ""
    var backdropPath: String? = ""
    var cast: String? = ""
    var cover: String? = ""
    var releaseDate: String? = ""
    var type: String? = ""
    var lastModified: String? = ""
    var tmdbID: String? = ""
    var url: String? = ""
    var duration: String? = ""
    var containerExtension: String? = ""
    var seasons: String? = ""
    var audioQualityName: String? = ""
    var videoQualityName: String? = ""
    var isAdult: String? = ""
    /**
     * Kotlin gives the isAdult property a setter named setAdult, the same JVM signature this
     * property would get. Renaming this setter to setAdultFlag lets both properties compile side
     * by side.
     */
    @set:JvmName("setAdultFlag")
    var adult: String? = ""
    var tmdbMovieNameFilePath: String? = ""
    var episodeRuntime: String? = ""
    var refCatID: String? = ""
    var passwordStatusCategoryId: String? = ""
    var seriesID: String? = ""
    var streamId: String? = ""
}
