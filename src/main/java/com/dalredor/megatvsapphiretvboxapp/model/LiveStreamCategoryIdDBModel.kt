package com.dalredor.megatvsapphiretvboxapp.model

/**
 * A live, movie or series category row: id, name, how many streams it holds and its sorting place.
 */
data class LiveStreamCategoryIdDBModel(
    var liveStreamCategoryID: String? = "",
    var liveStreamCategoryName: String? = "",
    var liveStreamCounter: Int? = 0,
) {
    var sortingPos: Int = 0
    var currentIndexPosition: Int = 0
    var categoryId: String? = ""
    var categoryName: String? = ""
    var customType: String? = ""
    var livesortingCategoryID: String? = ""
    var videoRating: Int = 0
}
