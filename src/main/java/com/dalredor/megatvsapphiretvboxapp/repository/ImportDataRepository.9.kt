package com.dalredor.megatvsapphiretvboxapp.repository

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import java.util.ArrayList

class ImportDataRepository(   ) {

    /**
     * Continues the series pass with the next request while the list for this login type still has
     * entries, and emits AllSeriesInfoFetchedSuccessfully once it is empty. A loginType matching
     * neither constant emits nothing and starts no request.
     */
    private suspend fun proceedFromSeriesInfo(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {
        if (loginType == AppConst.TYPE_API) {
            if (lastAddedSeriesListXtreamCodes.size > 0) {
                getNextSeriesInfo(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllSeriesInfoFetchedSuccessfully)
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            if (lastAddedSeriesListOneStream.size > 0) {
                getNextSeriesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllSeriesInfoFetchedSuccessfully)
            }
        }
    }

    /**
     * Same stepping as the series pass, but the completion event carries the credentials, login
     * type and token.
     */
    private suspend fun proceedFromVodInfo(
        username: String,
        password: String,
        userID: Int,
        oneStreamToken: String,
        loginType: String
    ) {
        if (loginType == AppConst.TYPE_API) {
            if (lastAddedMoviesListXtreamCodes.size > 0) {
                getNextMoviesInfo(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllMoviesInfoFetchedSuccessfully(username, password, userID, loginType, oneStreamToken))
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            if (lastAddedMoviesListOneStream.size > 0) {
                getNextMoviesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
            } else {
                _events.emit(RepoEvent.AllMoviesInfoFetchedSuccessfully(username, password, userID, loginType, oneStreamToken))
            }
        }
    }

    private val _events = MutableSharedFlow<RepoEvent>(replay = 0)

    /**
     * Pending entries per login type; proceedFromSeriesInfo and proceedFromVodInfo only test
     * whether these are empty.
     */
    private var lastAddedMoviesListXtreamCodes: ArrayList<LiveStreamsDBModel> = ArrayList()
    private var lastAddedSeriesListXtreamCodes: ArrayList<SeriesDBModel> = ArrayList()

    private var lastAddedMoviesListOneStream: ArrayList<VodStreamDBModelOneStream> = ArrayList()
    private var lastAddedSeriesListOneStream: ArrayList<SeriesDBModelOneStream> = ArrayList()

    /**
     * Fetches episodes for one series with username and password, then routes the result to the
     * success or error handler.
     */
    private suspend fun seriesEpisodeRequest(
        seriesID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        // withContext suspends until the fetch returns, and the handling below resumes on the
        // caller's context.
        val result = withContext(Dispatchers.IO) {
            fetchSeriesEpisodes(this@ImportDataRepository, username, password, seriesID)
        }
        // Only a Success reaches seriesInfoSuccess; a null result, Error, Exception, Redirect or
        // any other subtype takes the error path.
        if (result != null) {
            when (result) {
                is APIResult.Error -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Exception -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Redirect -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Success<*> -> {
                    // The cast is unchecked, and the data may be null; it is passed on as is.
                    val data = (result as APIResult.Success<com.google.gson.JsonElement?>).data
                    seriesInfoSuccess(seriesID, username, password, userID, loginType, oneStreamToken, data)
                }
                else -> {
                    seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
                }
            }
        } else {
            seriesInfoError(username, password, seriesID, userID, loginType, oneStreamToken)
        }
    }

    /**
     * Same routing as seriesEpisodeRequest, but the fetch sends the series ID and oneStreamToken
     * instead of username and password.
     */
    private suspend fun seriesEpisodeRequestOneStreamAPI(
        seriesID: String,
        username: String,
        password: String,
        userID: Int,
        loginType: String,
        oneStreamToken: String
    ) {
        val result = withContext(Dispatchers.IO) {
            fetchSeriesEpisodesOneStreamAPI(this@ImportDataRepository, seriesID, oneStreamToken)
        }
        if (result != null) {
            when (result) {
                is APIResult.Error -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Exception -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Redirect -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
                is APIResult.Success<*> -> {
                    val data = (result as APIResult.Success<com.google.gson.JsonElement?>).data
                    seriesInfoSuccessOneStreamAPI(seriesID, username, password, userID, loginType, oneStreamToken, data)
                }
                else -> {
                    seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
                }
            }
        } else {
            seriesInfoErrorOneStreamAPI(username, password, seriesID, userID, loginType, oneStreamToken)
        }
    }

}
