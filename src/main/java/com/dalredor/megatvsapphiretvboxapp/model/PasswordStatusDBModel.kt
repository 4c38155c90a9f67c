package com.dalredor.megatvsapphiretvboxapp.model

/**
 * Parental-lock state of one category for a user ("1" locked).
 */
class PasswordStatusDBModel {
    var passwordStatusCategoryId: String? = ""
    var passwordStatus: String? = ""
    var passwordStatusUserDetail: String? = ""
    var userID: Int = 0
    var seriesID: String? = ""
    var streamID: String? = ""
    var streamId: String? = ""
}
