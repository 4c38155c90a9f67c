package com.dalredor.megatvsapphiretvboxapp.model

/**
 * One row of the series screen: a category and the series it shows.
 */
class SeriesModelClass {
    var liveStreamCategoryID: String? = ""
    var liveStreamCategoryName: String? = ""
    var liveStreamCounter: Int? = 0
    var currentIndexPosition: Int = 0
    var seriesList: ArrayList<SeriesDBModel> = ArrayList()
}
