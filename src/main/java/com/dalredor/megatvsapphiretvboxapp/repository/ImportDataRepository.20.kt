package com.dalredor.megatvsapphiretvboxapp.repository

import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class ImportDataRepository(val userRepo: UserRepository) {

    /**
     * No replay and a one-slot buffer dropping the oldest, so emit never suspends. An event
     * emitted while nothing collects is lost, and a slow collector sees only the newest.
     */
    private val _events: MutableSharedFlow<RepoEvent> = MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST)

    private var emptyLive: Boolean = false
    private var emptyMovies: Boolean = false
    private var emptySeries: Boolean = false

    private var lastAddedSeriesListXtreamCodes = ArrayList<SeriesDBModel>()
    private var lastAddedSeriesListOneStream = ArrayList<SeriesDBModelOneStream>()

    lateinit var episodeCover : String


    suspend fun initializeSeriesInfoRequestFromImport(loginType: String, userID: Int, username: String, password: String, oneStreamToken: String) {
        // either begins the series info request or emits an event if there are no series

        // sorts between XtreamCodes or OneStream API type
        if (loginType == AppConst.TYPE_API) {
            // Cleared first so series from an earlier import never leak into this one.
            lastAddedSeriesListXtreamCodes.clear()
            // Only the lookup runs on the IO dispatcher. A null result counts as an empty list.
            withContext(Dispatchers.IO) {
                lastAddedSeriesListXtreamCodes.addAll(
                    userRepo.getLastAddedSeries("user", userID) ?: ArrayList()
                )
            }

            // if the series xtream list is empty, emit an event to reload main items without series
            if (lastAddedSeriesListXtreamCodes.size <= 0) {

                // Returning here keeps the per-series info requests from starting on an empty
                // list.
                _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
                return
            }

            getNextSeriesInfo(username, password, userID, oneStreamToken, loginType)
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            // Cleared first so series from an earlier import never leak into this one.
            lastAddedSeriesListOneStream.clear()
            withContext(Dispatchers.IO) {
                lastAddedSeriesListOneStream.addAll(
                    userRepo.getLastAddedSeriesOneStreamAPI("user", userID) ?: ArrayList()
                )
            }

            // if the series onestream api list is empty, emit an event to reload main items without series
            if (lastAddedSeriesListOneStream.size <= 0) {
                // Returning here keeps the per-series info requests from starting on an empty
                // list.
                _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
                return
            }

            getNextSeriesInfoOneStreamAPI(username, password, userID, oneStreamToken, loginType)
        } else {
            // unknown login type, treat it as having no series
            _events.emit(RepoEvent.OnEmptySeriesListFound(username, password, loginType, oneStreamToken, userID))
        }

    }

    fun setEmptyLive(emptyLive: Boolean) {
        this.emptyLive = emptyLive
    }

    fun setEmptyMovies(emptyMovies: Boolean) {
        this.emptyMovies = emptyMovies
    }

    fun setEmptySeries(emptySeries: Boolean) {
        this.emptySeries = emptySeries
    }


    sealed class RepoEvent {
        data class AllMoviesInfoFetchedSuccessfully(
            val username: String,
            val password: String,
            val userID: Int,
            val loginType: String,
            val oneStreamToken: String,
        ) : RepoEvent()

        data object AllSeriesInfoFetchedSuccessfully : RepoEvent()
        /**
         * A plain class, so two events with equal fields are not equal.
         */
        class OnEmptySeriesListFound(val username: String, val password: String, val loginType: String, val oneStreamToken: String, val userID: Int): RepoEvent()
        data class Error(val error: String) : RepoEvent()
    }
}
