/*
 * Points each OkHttp request at the server URL saved in SharedPreferences under
 * LOGIN_PREF_SERVER_URL_MAG, keeping the request's path and query and setting a User-Agent from
 * app_name. On every call the stored value is lowercased, normalised and copied into
 * AppConst.SERVER_URL_FOR_MULTI_USER, then used as the base. When nothing is stored, the request
 * goes to a fixed default base instead.
 */
package com.dalredor.megatvsapphiretvboxapp.interceptor

import android.content.Context
import android.content.SharedPreferences
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class BaseUrlInterceptor(private val sharedPreferences: SharedPreferences, private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = " TV - (" + context.getString(R.string.app_name) + ")"

        val originalRequest = chain.request()
        val originalHttpUrl = originalRequest.url

        var hostUrl = (sharedPreferences.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")
            ?: "").lowercase(Locale.getDefault())
        // The isNotEmpty checks keep an unset preference empty, so it reaches the default-base
        // branch below instead of turning into a bare scheme or a lone slash.
        if (hostUrl.isNotEmpty() and !hostUrl.startsWith("http://") and !hostUrl.startsWith("https://")) {
            hostUrl = "http://$hostUrl"
        }
        if (hostUrl.isNotEmpty() and !hostUrl.endsWith("/")) {
            hostUrl = "$hostUrl/"
        }
        // This is written on every request, including an empty string when nothing is stored, so
        // the field always holds the value from the most recent intercepted request.
        AppConst.SERVER_URL_FOR_MULTI_USER = hostUrl

        val baseHttpUrl = (if (hostUrl.isEmpty()) "http://abc.com/" else hostUrl).toHttpUrlOrNull()
        val newUrl = baseHttpUrl?.newBuilder()
            ?.encodedPath(originalHttpUrl.encodedPath)
            ?.encodedQuery(originalHttpUrl.encodedQuery)
            ?.build()
        val requestBuilder = originalRequest.newBuilder().header("User-Agent", userAgent)
        return chain.proceed(requestBuilder.url(newUrl!!).build())
    }
}
