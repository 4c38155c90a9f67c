package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.SeriesCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.FetchRecentlyAddedMoviesSeriesOnImportScreenModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * Fetches movie and series categories and the recently added content shown on
 * the import screen, from the Xtream Codes and OneStream APIs.
 */
class ImportDataRepository(
    private val iptvService: IPTVService,
    private val userRepo: UserRepository
) {
    /**
     * Both flags are cleared at the start of each matching fetch, so a value left by an earlier
     * call does not carry over to the next one.
     */
    private var emptyMovies = false
    private var emptySeries = false

    suspend fun getMovieCategories(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptyMovies = false
        var vodCategoriesCallback: List<VodCategoriesCallback>
        // The network call runs on the IO dispatcher; this function suspends until it returns,
        // without blocking the caller's thread.
        val response: APIResult? = withContext(Dispatchers.IO) {
            iptvService.getMovieCategories(username, password)
        }
        when (response) {
            is APIResult.Success -> {
                // Generic types are erased, so this cast is not checked at run time; a payload of
                // another shape only fails later, as a ClassCastException, when its elements are
                // read.
                vodCategoriesCallback = (response as APIResult.Success<List<VodCategoriesCallback>>).data
                return handleVodCategoriesResponseSuccessXtreamCodes(
                    vodCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                // A null message becomes the text "null" through toString() instead of throwing.
                return GetCategoriesResponseModel.getCategoriesResponse(response.message.toString())
            }

            is APIResult.Redirect -> {
                return GetCategoriesResponseModel.getCategoriesResponse("")
            }

            // Empty and null results get the same "failed" message, so callers cannot tell them
            // apart.
            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                // A throwable without a message also yields "null" here.
                return GetCategoriesResponseModel.getCategoriesResponse(response.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }

    suspend fun getMovieCategoriesOneStreamAPI(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptyMovies = false
        var vodCategoriesCallback: LiveStreamCategoriesCallbackOneStream
        val response: APIResult? = withContext(Dispatchers.IO) {
            iptvService.getMovieCategoriesOneStreamAPI(oneStreamToken)
        }
        when (response) {
            is APIResult.Success -> {
                // The OneStream payload is one callback object rather than a list, so it needs a
                // different handler from the Xtream Codes path.
                vodCategoriesCallback =
                    (response as APIResult.Success<LiveStreamCategoriesCallbackOneStream>).data
                return handleVodCategoriesResponseSuccessOneStreamAPI(
                    vodCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.message.toString())
            }

            is APIResult.Redirect -> {
                return GetCategoriesResponseModel.getCategoriesResponse("")
            }

            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }

    suspend fun getRecentlyAddedMoviesAndSeriesOneStreamAPI(
        userID: Int,
        calledFrom: String
    ): FetchRecentlyAddedMoviesSeriesOnImportScreenModel {
        // A null from either lookup becomes an empty list, so the model always gets two lists and
        // one missing set does not drop the other. Movies are fetched before series, one after the
        // other.
        val recentlyAddedMovies =
            userRepo.getLastAddedMoviesOneStreamAPI(calledFrom, userID) ?: arrayListOf()
        val recentlyAddedSeries =
            userRepo.getLastAddedSeriesOneStreamAPI(calledFrom, userID) ?: arrayListOf()
        return FetchRecentlyAddedMoviesSeriesOnImportScreenModel.OnFetchedRecentlyAddedMovieSeriesOneStreamAPI(
            recentlyAddedMovies,
            recentlyAddedSeries
        )
    }

    suspend fun getSeriesCategories(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptySeries = false
        var seriesCategoriesCallback: List<SeriesCategoriesCallback>
        val response: APIResult? = withContext(Dispatchers.IO) {
            iptvService.getSeriesCategories(username, password)
        }
        when (response) {
            is APIResult.Success -> {
                // Same unchecked cast as the movie path, with series elements.
                seriesCategoriesCallback = (response as APIResult.Success<List<SeriesCategoriesCallback>>).data
                return handleSeriesCategoriesResponseSuccessXtreamCodes(
                    seriesCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.message.toString())
            }

            is APIResult.Redirect -> {
                return GetCategoriesResponseModel.getCategoriesResponse("")
            }

            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                return GetCategoriesResponseModel.getCategoriesResponse(response.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }

    suspend fun getSeriesCategoriesOneStreamAPI(
        username: String,
        password: String,
        loginType: String,
        oneStreamToken: String,
        userID: Int
    ): GetCategoriesResponseModel {
        emptySeries = false
        var seriesCategoriesCallback: LiveStreamCategoriesCallbackOneStream
        val res: APIResult? = withContext(Dispatchers.IO) {
            iptvService.getSeriesCategoriesOneStreamAPI(oneStreamToken)
        }
        when (res) {
            is APIResult.Success -> {
                // Unchecked cast to the OneStream callback type, as in the movie path.
                seriesCategoriesCallback =
                    (res as APIResult.Success<LiveStreamCategoriesCallbackOneStream>).data
                return handleSeriesCategoriesResponseSuccessOneStreamAPI(
                    seriesCategoriesCallback,
                    loginType,
                    userID
                )
            }

            is APIResult.Error -> {
                return GetCategoriesResponseModel.getCategoriesResponse(res.message.toString())
            }

            is APIResult.Redirect -> {
                // Unlike the other category fetches, a redirect here is not turned into a message;
                // the call is handed to getLiveCategories with the same arguments and its result
                // is returned unchanged.
                return getLiveCategories(username, password, loginType, oneStreamToken, userID)
            }

            APIResult.Empty -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }

            is APIResult.Exception -> {
                return GetCategoriesResponseModel.getCategoriesResponse(res.throwable.message.toString())
            }

            null -> {
                return GetCategoriesResponseModel.getCategoriesResponse("failed")
            }
        }
    }

}
