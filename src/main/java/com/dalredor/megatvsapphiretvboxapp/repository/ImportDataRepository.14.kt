package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class ImportDataRepository {
    private var moviesRequestCountNumber = 0
    /**
     * With no replay and no buffer, emit suspends until every current subscriber takes the event.
     * When nobody is collecting, the event is dropped.
     */
    private val _events = MutableSharedFlow<RepoEvent>()
    private var lastAddedMoviesListXtreamCodes = arrayListOf<LiveStreamsDBModel>()
    private var lastAddedSeriesListXtreamCodes = arrayListOf<SeriesDBModel>()
    private var lastAddedMoviesListOneStream = arrayListOf<VodStreamDBModelOneStream>()
    private var lastAddedSeriesListOneStream = arrayListOf<SeriesDBModelOneStream>()

    private suspend fun vodInfoSuccess(
        streamID: Int,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String,
        vodInfoCallback: VodInfoCallback?
    ) {
        // The counter is pre-incremented, so the first event reports 1. Nothing shown resets it,
        // so it keeps counting across calls. The four list sizes are the counts at the moment of
        // emitting.
        _events.emit(
            RepoEvent.UpdateCurrentStreamTypeResponse(
                "movies",
                ++moviesRequestCountNumber,
                lastAddedMoviesListXtreamCodes.size,
                lastAddedSeriesListXtreamCodes.size,
                lastAddedMoviesListOneStream.size,
                lastAddedSeriesListOneStream.size,
                loginType
            )
        )
        // This suspends without blocking the thread, so the next step starts at least 700 ms after
        // the event goes out.
        delay(700)
        if (vodInfoCallback?.info != null
        ) {
            withContext(Dispatchers.IO) {
            }
        }
        // This runs whether or not vodInfoCallback or its info is null.
        proceedFromVodInfo(
            username = username,
            password = password,
            userID = userID,
            oneStreamToken = oneStreamToken,
            loginType = loginType
        )
    }

    private suspend fun vodInfoRequestOneStream(
        streamID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        var vodInfoResponse: APIResult<VODSingleStreamInfoCallback?>? = null
        withContext(context = Dispatchers.IO) {
            // If apiOneStream is null, the response stays null and takes the error branch.
            vodInfoResponse = apiOneStream?.getVodInfoOneStream(
                streamID = streamID,
                oneStreamToken = oneStreamToken
            )
        }
        // The result is copied into a val because the var is written inside a lambda and can't be
        // smart-cast. Only Success continues normally. Null, Error, Exception, Redirect and any
        // other subtype all go to vodInfoErrorOneStream.
        when (val response = vodInfoResponse) {
            null -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Error -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Exception -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Redirect -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }

            is APIResult.Success -> {
                // response.data can itself be null even on Success.
                vodInfoSuccessOneStreamAPI(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    loginType = loginType,
                    oneStreamToken = oneStreamToken,
                    vodInfoCallback = response.data
                )
            }

            else -> {
                vodInfoErrorOneStream(
                    streamID = streamID,
                    username = username,
                    password = password,
                    userID = userID,
                    oneStreamToken = oneStreamToken,
                    loginType = loginType
                )
            }
        }
    }
}
