/*
 * Loads movies from the same category as the one shown, shuffles them into random order and trims
 * long lists. The result goes into the activity's relatedMoviesList.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref

internal suspend fun MoviesInfoActivity.fetchRelatedMoviesCoroutine(isCategoryAvailable: Ref.BooleanRef) =
    coroutineScope {
        // When this is false, nothing is loaded and relatedMoviesList keeps its previous value.
        if (isCategoryAvailable.element) {
            // Throws if the repository is missing or returns null.
            relatedMoviesList = Common.repo?.getRelatedLiveMoviesStreamsWithCategoryIdLimit(
                categoryID,
                "movie"
            )!! as ArrayList<LiveStreamsDBModel>
            if (relatedMoviesList.isNotEmpty()) {
                relatedMoviesList.shuffle()
                // Shuffling comes first, so the kept items are a random selection. A list of 16
                // passes through unchanged, while a list of 20 is cut to its first 15.
                if (relatedMoviesList.size > 16) {
                    relatedMoviesList = relatedMoviesList.take(15) as ArrayList<LiveStreamsDBModel>
                }
            }
        }
    }
