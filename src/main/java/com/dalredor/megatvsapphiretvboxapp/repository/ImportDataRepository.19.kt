package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class ImportDataRepository {
    private val userRepo = UserRepository()

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is dropped rather
     * than queued.
     */
    private val _events = MutableSharedFlow<RepoEvent>()



    /** Import MOVIES */

    private var moviesRequestCountNumber = 0;
    private var seriesRequestCountNumber = 0;
    var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>();
    var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>();


    // 1) Import Movies Info Actions
    suspend fun initializeMoviesInfoRequestFromImport(loginType: String,
                                                      userID: Int,
                                                      username: String,
                                                      password: String,
                                                      oneStreamToken: String) {
        // Both counters restart at zero on every import, including the series counter, though this
        // method only imports movies.
        moviesRequestCountNumber = 0
        seriesRequestCountNumber = 0

        if (loginType == AppConst.TYPE_API) {
            // Cleared first so that a repeated import replaces the list instead of appending
            // duplicates.
            lastAddedMoviesListXtreamCodes.clear()
            // Load the user's last added movies
            withContext(Dispatchers.IO) {
                // A null result from the repository is treated the same as an empty list.
                lastAddedMoviesListXtreamCodes.addAll(
                    userRepo.getLastAddedMovies("user", userID) ?: arrayListOf()
                )
            }
            // With no stored movies there is nothing to continue from, so the caller is signalled
            // and paging never starts.
            if (lastAddedMoviesListXtreamCodes.size <= 0) {
                _events.emit(
                    RepoEvent.OnEmptyMoviesListFound(
                        username,
                        password,
                        loginType,
                        oneStreamToken,
                        userID
                    )
                )
                return
            }

            // Start getting new movies info as from last movie call
            getNextMoviesInfo(username, password, userID, oneStreamToken, loginType)
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            lastAddedMoviesListOneStream.clear()
            // Load the user's last added movies
            withContext(Dispatchers.IO) {
                lastAddedMoviesListOneStream.addAll(
                    userRepo.getLastAddedMoviesOneStreamAPI("user", userID) ?: arrayListOf()
                )
            }
            if (lastAddedMoviesListOneStream.size <= 0) {
                _events.emit(
                    RepoEvent.OnEmptyMoviesListFound(
                        username,
                        password,
                        loginType,
                        oneStreamToken,
                        userID
                    )
                )
                return
            }
            // Start getting new movies info as from last movie call
            getNextMoviesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
        } else {
            // Any other login type gets the same empty-list event, so callers handle a single
            // outcome.
            _events.emit(
                RepoEvent.OnEmptyMoviesListFound(
                    username,
                    password,
                    loginType,
                    oneStreamToken,
                    userID
                )
            )
        }
    }

}
