/*
 * Carries the recently added movie and series lists for the import screen as a sealed result, with
 * one case per source API. Because the class is sealed, a `when` over it can cover both cases
 * without an else branch.
 */
package com.dalredor.megatvsapphiretvboxapp.sealedclasses

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModelOneStream
import com.dalredor.megatvsapphiretvboxapp.model.VodStreamDBModelOneStream

import java.util.ArrayList

sealed class FetchRecentlyAddedMoviesSeriesOnImportScreenModel {

    /**
     * Both lists are held as the given ArrayList instances, so a receiver that mutates them
     * changes the sender's lists too.
     */
    data class OnFetchedRecentlyAddedMovieSeriesXtreamCodes(
        val recentlyAddedMoviesList : ArrayList<LiveStreamsDBModel>,
        val recentlyAddedSeriesList : ArrayList<SeriesDBModel>
    ) : FetchRecentlyAddedMoviesSeriesOnImportScreenModel()

    data class OnFetchedRecentlyAddedMovieSeriesOneStreamAPI(
        val recentlyAddedMoviesList: ArrayList<VodStreamDBModelOneStream>,
        val recentlyAddedSeriesList: ArrayList<SeriesDBModelOneStream>
    ) : FetchRecentlyAddedMoviesSeriesOnImportScreenModel()

}
