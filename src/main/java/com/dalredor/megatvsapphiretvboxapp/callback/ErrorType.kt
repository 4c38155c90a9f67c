/*
 * Closed set of error kinds, one per API source, each carrying an Int message resource ID; being
 * data classes, they compare by that ID.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

sealed class ErrorType {
    data class ERROR_TYPE_LOGIN_API(val errorMessageResID: Int) : ErrorType()
    data class ERROR_TYPE_SBP_PANEL_API(val errorMessageResID: Int) : ErrorType()
}
