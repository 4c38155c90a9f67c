/*
 * Mutable, nullable credential record whose fields default to zero or an empty string.
 */
package com.dalredor.megatvsapphiretvboxapp.model

data class PasswordDBModel(
    var id: Int? = 0,
    var userDetail: String? = "",
    var userPassword: String? = "",
    var userId: Int? = 0,
    var passwordStatus: String? = ""
)
