/*
 * Reports login outcomes back to the screen: plain validation, activation, MAG login, OneStream
 * login and auth token, plus multi-DNS variants that carry the candidate URL list.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken
import java.util.ArrayList

interface LoginInterface : BaseInterface {
    fun validateLogin(loginCallback: LoginCallback?, validateLogin: String?)

    fun validateLoginActivationFailed(message: String?)

    fun validateLoginActivation(username: String?, password: String?)


    /**
     * Multi-DNS methods pass the URL list back so the implementer still holds the candidate
     * servers.
     */
    fun validateloginMultiDNS(
        loginCallback: LoginCallback?,
        validateLogin: String?,
        urls: ArrayList<String>?
    )

    fun magFailedtoLogin(message: String?)

    fun stopLoader(message: String?)
    fun validateLoginOneStreamAPI(loginCallback: LoginCallbackOneStream?)

    fun validateOneStreamAuthTokenSuccess(responseBody: LoginCallbackOneStreamAuthToken?)
    fun validateOneStreamAuthTokenFailed(error:String?)

    fun reValidateLogin(loginCallback: LoginCallback?, validateLogin: String?, urlCountValue: Int, urls: ArrayList<String>?)

    fun stopLoaderMultiDNS(urls: ArrayList<String>?, message: String?)
    fun magFailedtoLoginMultiDNS(urls: ArrayList<String>?, message: String?)

    /**
     * Overload of the one-argument validateOneStreamAuthTokenFailed, told apart by argument count;
     * this form carries the multi-DNS URL list.
     */
    fun validateOneStreamAuthTokenFailed(error: String?, urls: java.util.ArrayList<String>?)
}
