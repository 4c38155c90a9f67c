package com.dalredor.megatvsapphiretvboxapp.interceptor

import android.content.Context
import android.content.SharedPreferences
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class BaseURLInterceptorSBP(private val sharedPreferences: SharedPreferences, private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = " TV - (" + context.getString(R.string.app_name) + ")"

        val originalRequest = chain.request()
        val originalHttpUrl = originalRequest.url

        // The whole base string is lowercased with the device locale, so any path it contains is
        // lowercased too, not just the host.
        var hostUrl = AppConst.SBP_PANEL_BASE_URL.lowercase(Locale.getDefault())
        if (!hostUrl.startsWith("http://") and !hostUrl.startsWith("https://")) {
            hostUrl = "http://$hostUrl"
        }
        if (!hostUrl.endsWith("/")) {
            hostUrl = "$hostUrl/"
        }
        val baseHttpUrl = (if (hostUrl.isEmpty()) "http://abc.com/" else hostUrl).toHttpUrlOrNull()
        // encodedPath replaces the whole path of the base URL. A base with path /api/ and a
        // request path /player_api.php gives just /player_api.php.
        val newUrl = baseHttpUrl?.newBuilder()
            ?.encodedPath(originalHttpUrl.encodedPath)
            ?.encodedQuery(originalHttpUrl.encodedQuery)
            ?.build()
        val requestBuilder = originalRequest.newBuilder().header("User-Agent", userAgent)
        // If the base string does not parse as an HTTP URL, newUrl is null and the !! throws a
        // NullPointerException before the request proceeds.
        return chain.proceed(requestBuilder.url(newUrl!!).build())
    }
}
