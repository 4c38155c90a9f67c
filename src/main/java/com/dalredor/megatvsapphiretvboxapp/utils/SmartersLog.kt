/*
 * Sends messages to android.util.Log at five levels, keeping the caller's tag and priority
 * unchanged.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.util.Log

/** App-wide logging helper: forwards to android.util.Log with the caller's tag. */
object SmartersLog {

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        // A null message is logged as the text "null", so every level receives a non-null string.
        Log.v(tag, msg ?: "null")
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        Log.w(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "null")
    }
}
