/*
 * Requests series season and episode data over Retrofit and forwards the raw JSON to a
 * SeriesInterface listener. Each method builds a RetrofitPost from Common.retrofitObject, enqueues
 * an asynchronous call, and sends a non-null body to the matching success callback. On a null body
 * or a transport failure it calls onFinish and then the matching error callback with the HTTP
 * message or throwable message. The success path does not call onFinish here; that is left to the
 * listener.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.interfaces.SeriesInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.google.gson.JsonElement

class SeriesPresenter(val context: Context, val seriesInterface: SeriesInterface) {

    fun getSeriesEpisode(
        username: String?,
        password: String?,
        seriesId: String?,
    ) {
        // A null Retrofit instance makes the whole chain null, so nothing is enqueued and the
        // listener receives no callback at all.
        val retrofitPost = Common.retrofitObject(context)?.create(RetrofitPost::class.java)
        // Sends the content type, the credentials, the get-series-info action and the series id.
        val seriesEpisodeInfo = retrofitPost?.seasonsEpisode(
            AppConst.CONTENT_TYPE, username, password,
            AppConst.ACTION_GET_SERIES_INFO, seriesId
        )

        seriesEpisodeInfo?.enqueue(object : Callback<JsonElement> {
            override fun onResponse(
                call: Call<JsonElement>,
                response: Response<JsonElement>,
            ) {
                // A null body, which Retrofit gives for non-2xx statuses, is reported as an error.
                val body = response.body()
                if (body != null) {
                    seriesInterface.getSeriesEpisodeInfo(body)
                } else {
                    seriesInterface.onFinish()
                    seriesInterface.seriesError(response.message())
                }
            }

            // Network or conversion failures end here, and t.message can be null.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                seriesInterface.onFinish()
                seriesInterface.seriesError(t.message)
            }
        })
    }
    /**
     * Variant that sends only the series id and token, and reports through the OneStream success
     * and error callbacks.
     */
    fun getSeriesEpisodeInfoOneStream(
        seriesID:String?,
        token:String?
    ) {
        val retrofitPost = Common.retrofitObject(context)?.create(RetrofitPost::class.java)
        val seriesEpisodeInfo = retrofitPost?.seasonsEpisodeOneStream(seriesID,token)
        seriesEpisodeInfo?.enqueue(object : Callback<JsonElement> {
            override fun onResponse(
                call: Call<JsonElement>,
                response: Response<JsonElement>,
            ) {
                val body = response.body()
                if (body != null) {
                    seriesInterface.getSeriesEpisodeInfoOneStream(body)
                } else {
                    seriesInterface.onFinish()
                    seriesInterface.seriesErrorOneStream(response.message())
                }
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                seriesInterface.onFinish()
                seriesInterface.seriesErrorOneStream(t.message)
            }
        })
    }
}
