/*
 * The same start, finish and failure callbacks, plus atProcess for a stage between start and
 * finish.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface BaseInterfaceV2 {
    fun atStart()
    fun atProcess()
    fun onFinish()
    fun onFailed(messsage: String?)
}
