/*
 * Turns repository events into UI events on the view model's _uiEventAction flow. An instance is
 * handed to a repository flow as its collector, so emit receives each event in turn. Most event
 * kinds are rewrapped with their fields, and the result is emitted. Because emit suspends on the
 * model's flow, collecting the next repository event waits until that emit returns.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import com.dalredor.megatvsapphiretvboxapp.repository.ImportDataRepository
import kotlinx.coroutines.flow.FlowCollector

class RepoEventCollector(private val model: ImportDataViewModel) : FlowCollector<ImportDataRepository.RepoEvent> {

    override suspend fun emit(value: ImportDataRepository.RepoEvent) {
        // Success and Error are consumed here without sending any UI event, so the UI never hears
        // of them through this path.
        when (value) {
            is ImportDataRepository.RepoEvent.Success -> {}
            is ImportDataRepository.RepoEvent.Error -> {}
            is ImportDataRepository.RepoEvent.UpdateCurrentStreamTypeResponse -> {
                // Progress is forwarded field for field: the stream type, the request count, and
                // the four recently added list sizes for both login sources.
                model._uiEventAction.emit(
                    ImportDataViewModel.UiEvent.UpdateCurrentlyCompletedStreamTypeProgress(
                        value.streamType,
                        value.requestCount,
                        value.lastAddedMoviesListXtreamCodesSize,
                        value.lastAddedSeriesListXtreamCodesSize,
                        value.lastAddedMoviesListOneStreamAPISize,
                        value.lastAddedSeriesListOneStreamAPISize,
                        value.loginType
                    )
                )
            }

            is ImportDataRepository.RepoEvent.OnEmptyMoviesListFound -> {
                // The repository event carries no content type, so the literal "movies" tags it
                // for the UI, and the credentials are passed on so the UI can act on the empty
                // list.
                model._uiEventAction.emit(
                    ImportDataViewModel.UiEvent.OnRecentlyAddedMoviesListEmptyFound(
                        value.username, value.password, value.oneStreamToken,
                        "movies",
                        value.loginType,
                        value.userID
                    )
                )
            }
            is ImportDataRepository.RepoEvent.OnEmptySeriesListFound -> {
                // Same as the movies case, tagged "series".
                model._uiEventAction.emit(
                    ImportDataViewModel.UiEvent.OnRecentlyAddedSeriesListEmptyFound(
                        value.username, value.password, value.oneStreamToken,
                        "series",
                        value.loginType,
                        value.userID
                    )
                )
            }
            is ImportDataRepository.RepoEvent.AllMoviesInfoFetchedSuccessfully -> {
                // Argument order differs from the empty-list events: userID comes before
                // oneStreamToken, which matches this UI event's constructor.
                model._uiEventAction.emit(
                    ImportDataViewModel.UiEvent.AllMoviesInfoFetchedSuccessfully(
                        value.username,
                        value.password,
                        value.userID,
                        value.oneStreamToken,
                        value.loginType
                    )
                )
            }
            is ImportDataRepository.RepoEvent.AllSeriesInfoFetchedSuccessfully -> {
                // Series completion is sent as a single object with no data, unlike the movies
                // event, which carries credentials.
                model._uiEventAction.emit(
                    ImportDataViewModel.UiEvent.AllSeriesInfoFetchedSuccessfully
                )
            }

        }
    }

}
