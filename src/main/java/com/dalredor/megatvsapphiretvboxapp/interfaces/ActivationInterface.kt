/*
 * Callbacks for an activation login. One reports a failure message; the other two each pass a
 * nullable parsed response together with a string, for the standard check and the client check.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.ActivationCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.ActivationClientCallBack

interface ActivationInterface {
    fun msgFailedtoLogin(message: String?)
    fun validateActiveLogin(activationCallBack: ActivationCallBack?,validateActiveLogin: String?)
    fun validateActiveLoginClient(activationCallBackClient: ActivationClientCallBack?, validateActiveLoginClient: String?)
}
