package com.dalredor.megatvsapphiretvboxapp.viewmodel

/**
 * Progress events of a playlist import as ImportDataViewModel forwards them to the screen.
 */
sealed class PlaylistEvent {
    data class UpdateCurrentlyCompletedStreamTypeProgress(
        val streamType: String,
        val count: Int,
        val lastAddedMoviesListXtreamCodesSize: Int,
        val lastAddedSeriesListXtreamCodesSize: Int,
        val lastAddedMoviesListOneStreamAPISize: Int,
        val lastAddedSeriesListOneStreamAPISize: Int,
        val loginType: String,
    ) : PlaylistEvent()

    data class AllMoviesInfoFetchedSuccessfully(
        val username: String,
        val password: String,
        val userID: Int,
        val oneStreamToken: String,
        val loginType: String,
    ) : PlaylistEvent()

    data object AllSeriesInfoFetchedSuccessfully : PlaylistEvent()

    data class OnRecentlyAddedMoviesListEmptyFound(
        val username: String,
        val password: String,
        val oneStreamToken: String,
        val responseType: String,
        val loginType: String,
        val userID: Int,
    ) : PlaylistEvent()

    data class OnRecentlyAddedSeriesListEmptyFound(
        val username: String,
        val password: String,
        val oneStreamToken: String,
        val responseType: String,
        val loginType: String,
        val userID: Int,
    ) : PlaylistEvent()
}
