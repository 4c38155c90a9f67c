/*
 * Generic async completion callback whose Int flag accompanies both error and success.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

interface MainAsynListener<T> {
    fun onPostError(flag: Int)
    fun onPostSuccess(result: T, flag: Int, isSucess: Boolean)

}
