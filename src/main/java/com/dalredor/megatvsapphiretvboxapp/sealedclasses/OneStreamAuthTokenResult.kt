package com.dalredor.megatvsapphiretvboxapp.sealedclasses

import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken

/**
 * Outcome of asking a OneStream portal for an auth token: the reply holding the token, a failure
 * with its message, or (multi-DNS login) the servers left to try.
 */
sealed class OneStreamAuthTokenResult {

    data class validateOneStreamAuthTokenSuccess(val response: LoginCallbackOneStreamAuthToken?) : OneStreamAuthTokenResult()

    data class validateOneStreamAuthTokenFailed(val messageRes: Int) : OneStreamAuthTokenResult()

    data class magFailedToLoginMultiDNS(val serverList: ArrayList<String>?, val errorMessageRes: Int) : OneStreamAuthTokenResult()
}
