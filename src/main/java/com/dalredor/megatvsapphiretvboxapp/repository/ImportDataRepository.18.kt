package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetStreamsResponseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches series and VOD stream lists and turns every outcome into a
 * GetStreamsResponseModel.onStreamsResponseSavedToDB, whose last three flags report which
 * categories came back empty.
 */
class ImportDataRepository(
    private val categoriesDao: CategoriesDao,
    private val seriesRepository: SeriesRepository,
    private val liveStreamsRepository: LiveStreamsRepository,
    private val vodStreamsRepository: VodStreamsRepository,
    private val categoryIdWithCountRepository: CategoryIdWithCountRepository,
) {





    /**
     * These flags live as long as the instance and are only ever set to true here, so a failure in
     * one call is still reported by every later response.
     */
    private var emptyLive = false
    private var emptyMovies = false
    private var emptySeries = false

    /**
     * Needs both username and password; if either is empty no request is made and series are
     * reported as empty with "failed".
     */
    suspend fun getSeriesStreams(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        // The request runs on the IO dispatcher, so callers may invoke this from the main thread.
        val result = withContext(Dispatchers.IO) {
            if (
                username.isNotEmpty() && password.isNotEmpty()
            ) seriesRepository.getSeriesStreams(
                username,
                password
            ) else null
        }

        // A null result here only means the credentials were missing, and it takes the same path
        // as a failed request.
        return if (result == null) {
            emptySeries = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val seriesStreamsCallbacks = result.data
                    handleSeriesStreamsResponseSuccessXtreamCodes(seriesStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptySeries = true
                    // If the message is null, toString() passes the text "null" on rather than
                    // throwing.
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect -> {
                    // A redirect leaves emptySeries untouched and sends an empty message, so it is
                    // not counted as an empty category.
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    // Catches any other APIResult subtype; the literal true matches the flag that
                    // was just set.
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
                }
            }

        }

    }

    /**
     * Same mapping as getSeriesStreams, but the request depends only on a non-empty oneStreamToken
     * and sends the MPV user agent.
     */
    suspend fun getSeriesStreamsOneStreamAPI(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        val result = withContext(Dispatchers.IO) {
            if (oneStreamToken.isNotEmpty()) seriesRepository.getSeriesStreamsOneStreamAPI(oneStreamToken, QuickDatabaseBackupAndExportUtil.APP_USER_AGENT_MPV) else null
        }

        return if (result == null) {
            emptySeries = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val seriesStreamsCallbacks = result.data
                    handleSeriesStreamsResponseSuccessOneStream(seriesStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect -> {
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    emptySeries = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, true)
                }
            }

        }

    }

    /**
     * Movie counterpart of getSeriesStreams: both credentials must be non-empty, and every failure
     * sets emptyMovies instead of emptySeries.
     */
    suspend fun getVodStreams(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        val result = withContext(Dispatchers.IO) {
            if (username.isNotEmpty() && password.isNotEmpty())
                vodStreamsRepository.getVodStreams(
                    username,
                    password
                )
            else null
        }

        return if (result == null) {
            emptyMovies = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val vodStreamsCallbacks = result.data
                    handleVodStreamsResponseSuccessXtreamCodes(vodStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect -> {
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
                }
            }
        }

    }

    /**
     * Movie counterpart of getSeriesStreamsOneStreamAPI; with an empty token no request is made
     * and movies are reported as empty.
     */
    suspend fun getVodStreamsOneStreamAPI(username: String, password: String, loginType: String, oneStreamToken: String, userID: Int): GetStreamsResponseModel {

        val result = withContext(Dispatchers.IO) {
            if (oneStreamToken.isNotEmpty())
                vodStreamsRepository.getVodStreamsOneStreamAPI(
                    oneStreamToken,
                    QuickDatabaseBackupAndExportUtil.APP_USER_AGENT_MPV
                )
            else null
        }

        return if (result == null) {
            emptyMovies = true
            GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
        } else {
            when (result) {
                is APIResult.Success -> {
                    val vodStreamsCallbacks = result.data
                    handleVodStreamsResponseSuccessOneStream(vodStreamsCallbacks, loginType, userID)
                }
                is APIResult.Error -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Exception -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB(result.throwable.message.toString(), false, emptyLive, emptyMovies, emptySeries)
                }
                is APIResult.Redirect -> {
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("", false, emptyLive, emptyMovies, emptySeries)
                }
                else -> {
                    emptyMovies = true
                    GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, true, emptySeries)
                }
            }
        }

    }
}
