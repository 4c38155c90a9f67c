/*
 * Two-stage TV code flow: generation and verification each report success with a nullable response
 * body, or a bare failure that carries no reason.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeGenerateCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeVerifyCallBack

interface OnTVCodeProcessListener {
    fun onTVCodeGenerateSuccess(body: TVCodeGenerateCallBack?)
    fun onTVCodeGenerateFailed()
    fun onTVCodeVerificationSuccess(body: TVCodeVerifyCallBack?)
    fun onTVCodeVerificationFailed()
}
