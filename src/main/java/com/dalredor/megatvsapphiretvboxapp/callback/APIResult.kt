package com.dalredor.megatvsapphiretvboxapp.callback

import retrofit2.Response

/**
 * Outcome of a network call (see Common.safeApiCall): the body on success, the HTTP code and
 * message on an error status, the exception when the call threw, the raw response of a redirect
 * not followed, or nothing.
 */
sealed class APIResult<out T> {
    data class Success<out T>(val data: T) : APIResult<T>()

    data class Error(val code: Int?, val message: String?) : APIResult<Nothing>()

    data class Exception(val throwable: Throwable) : APIResult<Nothing>()

    data class Redirect<out T>(val response: Response<out T>?) : APIResult<T>()

    data object Empty : APIResult<Nothing>()
}
