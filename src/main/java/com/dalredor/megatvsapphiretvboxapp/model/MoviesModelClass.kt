package com.dalredor.megatvsapphiretvboxapp.model

/**
 * One row of the movies screen: a category and the movies it shows.
 */
class MoviesModelClass {
    var liveStreamCategoryID: String? = ""
    var liveStreamCategoryName: String? = ""
    var liveStreamCounter: Int? = 0
    var currentIndexPosition: Int = 0
    var moviesList: ArrayList<LiveStreamsDBModel> = ArrayList()
}
