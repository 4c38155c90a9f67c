package com.dalredor.megatvsapphiretvboxapp.model

/**
 * One favourite: the stream, its category and type ("live", "movie", "series") for a user.
 */
class FavouriteDBModel {
    var categoryID: String? = ""
    var name: String? = ""
    var num: String? = ""
    var streamID: String? = ""
    var userID: Int = 0
    var type: String? = ""
}
