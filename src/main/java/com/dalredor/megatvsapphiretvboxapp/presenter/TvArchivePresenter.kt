/*
 * Fetches a stream's archive EPG table through Retrofit and passes the parsed
 * LiveStreamsEpgCallback to a LiveStreamsEpgInterface listener. Both methods send the same
 * request, built from the credentials, the simple-data-table action and a stream id. They differ
 * only in which extra values they relay. Those extra values are never sent to the server: the
 * callback captures them and hands them back unchanged with the body. Each call signals atStart
 * before the request, and both the response and failure callbacks call onFinish first, so the
 * listener sees onFinish before any result or error.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback
import com.dalredor.megatvsapphiretvboxapp.interfaces.LiveStreamsEpgInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TvArchivePresenter(
    private val context: Context,
    private val liveStreamsEpgInterface: LiveStreamsEpgInterface,
) {


    fun getTvArchive(
        username: String?,
        password: String?,
        streamId: Int,
        openedChannelId: String?,
        openedStreamId: String?,
        openedNum: String?,
        openedChannelName: String?,
        openedChannelIcon: String?,
        openedChannelDuration: String?,
    ) {
        // atStart runs even when no Retrofit instance is available; in that case no request is
        // enqueued and onFinish never follows.
        liveStreamsEpgInterface.atStart()
        val retrofit: RetrofitPost? = Common.retrofitObject(context)?.create(RetrofitPost::class.java)
        val tvArchive: Call<LiveStreamsEpgCallback>? = retrofit?.getTVArchive(
            AppConst.CONTENT_TYPE, username, password,
            AppConst.ACTION_GET_SIMPLE_DATA_TABLE, streamId
        )
        tvArchive?.enqueue(object : Callback<LiveStreamsEpgCallback> {
            override fun onResponse(call: Call<LiveStreamsEpgCallback>, response: Response<LiveStreamsEpgCallback>) {
                liveStreamsEpgInterface.onFinish()
                try {
                    // A 2xx status hands the body, which may still be null, to liveStreamsEpg. A
                    // non-2xx response has a null body from Retrofit, so the else branch reports
                    // INVALID_REQUEST.
                    if (response.isSuccessful) liveStreamsEpgInterface.liveStreamsEpg(
                        response.body(),
                        openedChannelId, openedStreamId, openedNum,
                        openedChannelName, openedChannelIcon, openedChannelDuration
                    )
                    else if (response.body() == null) liveStreamsEpgInterface.onFailed(AppConst.INVALID_REQUEST)
                } catch (e: Exception) {
                    // Any exception thrown by the listener while handling the result is also
                    // reported as INVALID_REQUEST, so onFailed may follow a partly processed
                    // success.
                    liveStreamsEpgInterface.onFailed(AppConst.INVALID_REQUEST)
                }
            }

            override fun onFailure(call: Call<LiveStreamsEpgCallback?>, t: Throwable) {
                liveStreamsEpgInterface.onFinish()
                // Transport errors pass the throwable's message, which can be null.
                liveStreamsEpgInterface.onFailed(t.message)
            }
        })
    }
    /**
     * Sends the same archive request as getTvArchive, keyed by streamID. All other parameters,
     * including the event timestamps, are passed untouched to liveStreamsEpgNew.
     */
    fun getTvArchiveNew(
        username: String?,
        password: String?,
        selectedPlayer: String?,
        streamID: Int,
        num: String?,
        name: String?,
        epgChannelId: String?,
        channelLogo: String?,
        openedCategoryID: String?,
        videoURL: String?,
        catID: String?,
        tvArchive: String?,
        tvArchiveDuration: String?,
        s: String?,
        s1: String?,
        s2: String?,
        selectedEventStartTimeStamp: Long?,
        selectedEventEndTimeStamp: Long?
    ) {
        liveStreamsEpgInterface.atStart()
        val retrofit: RetrofitPost? = Common.retrofitObject(context)?.create(RetrofitPost::class.java)
        val tvArchive1: Call<LiveStreamsEpgCallback>? = retrofit?.getTVArchive(
            AppConst.CONTENT_TYPE, username, password,
            AppConst.ACTION_GET_SIMPLE_DATA_TABLE, streamID
        )
        tvArchive1?.enqueue(object : Callback<LiveStreamsEpgCallback> {
            override fun onResponse(call: Call<LiveStreamsEpgCallback>, response: Response<LiveStreamsEpgCallback>) {
                liveStreamsEpgInterface.onFinish()
                try {
                    if (response.isSuccessful) liveStreamsEpgInterface.liveStreamsEpgNew(
                        response.body(),
                        selectedPlayer, streamID, num,
                        name, epgChannelId, channelLogo, openedCategoryID, videoURL, catID, tvArchive, tvArchiveDuration, s, s1,
                        s2, selectedEventStartTimeStamp, selectedEventEndTimeStamp
                    )
                    else if (response.body() == null) liveStreamsEpgInterface.onFailed(AppConst.INVALID_REQUEST)
                } catch (e: Exception) {
                    liveStreamsEpgInterface.onFailed(AppConst.INVALID_REQUEST)
                }
            }

            override fun onFailure(call: Call<LiveStreamsEpgCallback?>, t: Throwable) {
                liveStreamsEpgInterface.onFinish()
                liveStreamsEpgInterface.onFailed(t.message)
            }
        })
    }
}
