/*
 * Lifecycle callbacks around a request: start, finish, and failure with a nullable message.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface BaseInterface {
    fun atStart()
    fun onFinish()
    fun onFailed(errorMessage: String?)
}
