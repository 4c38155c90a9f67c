package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetStreamsResponseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow
/**
 * Keeps one "empty" flag per content type; every stream response carries all three so callers see
 * the whole set, not only the type just fetched.
 */
class ImportDataRepository {

    val events : SharedFlow
    var emptyLive : Boolean = false
        private set
    var emptySeries : Boolean = false
        private set
    var emptyMovies : Boolean = false
        private set
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var episodeCover : String
        private set

    suspend fun getLiveCategories(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetCategoriesResponseModel {
        // Cleared before each category fetch so that a failed stream fetch earlier does not leave
        // live marked empty; a failed category fetch does not set it back to true.
        emptyLive = false
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            importLiveCategories(username, password)
        } ?: return GetCategoriesResponseModel.getCategoriesResponse("failed")

        return when (apiResult) {
            is APIResult.Success -> {
                // This return leaves the function directly with the handler's response, bypassing
                // the when's value.
                return handleLiveCategoriesResponseSuccessXtreamCodes(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                // toString() on a null message yields the text "null", so the response message is
                // never null.
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.message.toString())
            }
            is APIResult.Exception -> {
                // A throwable without a message also produces the text "null".
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.throwable.message.toString())
            }
            is APIResult.Redirect -> {
                GetCategoriesResponseModel.getCategoriesResponse("")
            }

            else -> GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
    }

    suspend fun getLiveCategoriesOneStream(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetCategoriesResponseModel {
        emptyLive = false
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            // This variant sends only oneStreamToken to the request.
            importLiveCategoriesOneStream(oneStreamToken)
        } ?: return GetCategoriesResponseModel.getCategoriesResponse("failed")

        return when (apiResult) {
            is APIResult.Success -> {
                return handleLiveCategoriesResponseSuccessOneStreamAPI(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.message.toString())
            }
            is APIResult.Exception -> {
                GetCategoriesResponseModel.getCategoriesResponse(apiResult.throwable.message.toString())
            }
            is APIResult.Redirect -> {
                GetCategoriesResponseModel.getCategoriesResponse("")
            }

            else -> GetCategoriesResponseModel.getCategoriesResponse("failed")
        }
    }

    suspend fun getLiveStreams(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetStreamsResponseModel {
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            importLiveStreams(username, password)
        }

        // A null result counts as a failure: live is marked empty and "failed" is reported without
        // calling any handler.
        if (apiResult == null) {
            emptyLive = true
            // emptyMovies and emptySeries are passed through as currently held; only the live flag
            // changes here.
            return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
        }

        return when (apiResult) {
            is APIResult.Success -> {
                return handleLiveStreamsResponseSuccessXtreamCodes(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Exception -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.throwable.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Redirect -> {
                // A redirect leaves emptyLive as it was and reports the flags unchanged with an
                // empty message, unlike Error and Exception, which mark live as empty.
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "",
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }

            else -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
            }
        }
    }

    suspend fun getLiveStreamsOneStreamAPI(username : String, password : String, loginType : String, oneStreamToken: String, userID: Int) : GetStreamsResponseModel {
        @Suppress("BlockingMethodInNonBlockingContext")
        val apiResult = withContext(Dispatchers.IO) {
            // Same flag rules as getLiveStreams; the request sends only oneStreamToken.
            importLiveStreamsOneStreamAPI(oneStreamToken)
        }

        if (apiResult == null) {
            emptyLive = true
            return GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
        }

        return when (apiResult) {
            is APIResult.Success -> {
                return handleLiveStreamsResponseSuccessOneStream(apiResult.data, loginType, userID)
            }
            is APIResult.Error -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Exception -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    apiResult.throwable.message.toString(),
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }
            is APIResult.Redirect -> {
                GetStreamsResponseModel.onStreamsResponseSavedToDB(
                    "",
                    false,
                    emptyLive,
                    emptyMovies,
                    emptySeries
                )
            }

            else -> {
                emptyLive = true
                GetStreamsResponseModel.onStreamsResponseSavedToDB("failed", false, emptyLive, emptyMovies, emptySeries)
            }
        }
    }

}
