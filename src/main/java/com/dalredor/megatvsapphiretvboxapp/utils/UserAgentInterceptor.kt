/*
 * Replaces the User-Agent header of every request with the app_name string resource followed by
 * "TV", then passes the rebuilt request down the chain.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.R
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val myRequest = chain.request().newBuilder()
            .header(
                "User-Agent",
                context.getString(R.string.app_name) + "TV"
            ).build()
        return chain.proceed(myRequest)
    }
}
