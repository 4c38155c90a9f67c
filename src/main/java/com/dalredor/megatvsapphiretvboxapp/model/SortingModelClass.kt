package com.dalredor.megatvsapphiretvboxapp.model

/**
 * The user's own order of a category (or stream) within a stream type.
 */
class SortingModelClass {
    var sortingCategoryID: String? = ""
    var sortingCategoryName: String? = ""
    var sortingPos: Int = 0
    var sortingStreamType: String? = ""
    var sortingType: String? = ""
    var sortingUserID: String? = ""
    var sortingTimeStamp: Long = 0L
}
