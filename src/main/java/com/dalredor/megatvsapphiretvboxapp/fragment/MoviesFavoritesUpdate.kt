/*
 * Updates the movie favorites row of MoviesFragment from a Firebase snapshot. The snapshot is
 * parsed on the IO dispatcher into local collections. Then the shared AppConst list and the
 * movieFavoritesRowShowing flag are updated, and the adapter receives one favorites row
 * deduplicated by stream id. If no favorites were found, the row is removed instead. Exceptions
 * are logged, not rethrown.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.google.firebase.database.DataSnapshot
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MoviesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rebuilds the favorites row from a Firebase snapshot. The shared AppConst list is cleared once
 * the snapshot is read, so it stays empty when the snapshot holds no favorites.
 */
internal suspend fun MoviesFragment.updateMovieFavorites(rootSnapshot: DataSnapshot) {
    // FavouriteMoviesInner fills all three collections, but only movieFavoritesList is read
    // afterwards.
    val movieFavoritesList = java.util.ArrayList<LiveStreamsDBModel>()
    val favoritesIdsSet = java.util.ArrayList<String?>()
    val favoritesModelInDBMapFromFirebase =
        java.util.HashMap<String?, Long>()


    // -------------------- Firebase (Off main thread) --------------------
    withContext(Dispatchers.IO) {
        // The object is constructed and invoked at once. withContext resumes on the caller's
        // dispatcher before the UI-facing code below runs.
        FavouriteMoviesInner(
            rootSnapshot,
            favoritesModelInDBMapFromFirebase,
            favoritesIdsSet,
            movieFavoritesList
        )()
    }

    AppConst.movieFavouritesList.clear()
    try {
        if (movieFavoritesList.isNotEmpty()) {
            AppConst.movieFavouritesList.addAll(
                movieFavoritesList
            )
            AppConst.movieFavoritesRowShowing = true

            val modelClassStreams =
                MoviesModelClass()

            modelClassStreams.currentIndexPosition = 0
            modelClassStreams.liveStreamCategoryID = (-1).toString()
            modelClassStreams.liveStreamCategoryName =
                getString(R.string.favorites_camel_case)
            // This count is provisional and is replaced by the deduplicated count further down.
            modelClassStreams.liveStreamCounter =
                movieFavoritesList.size

            // Remove duplicates by stream id
            val uniqueList = java.util.ArrayList<LiveStreamsDBModel>()
            // Keeps the first entry for each stream id, in order. For example, ids 5, 7, 5 give 5,
            // 7 and a counter of 2.
            for (movie in movieFavoritesList) {
                var exists = false
                for (unique in uniqueList) {
                    if (unique.streamId == movie.streamId) {
                        exists = true
                        break
                    }
                }
                if (!exists) {
                    uniqueList.add(movie)
                }
            }

            modelClassStreams.moviesList.addAll(uniqueList)
            modelClassStreams.liveStreamCounter = uniqueList.size

            try {
                movieCategoriesAdapter?.addFavoritesInAdapter(
                    modelClassStreams,
                    rowIndex,
                    "updateFromfirebase",

                    movieFavoritesList[0].categoryId,
                    movieFavoritesList[0].streamId
                )
            } catch (ex: Exception) {
                // The flag is reset only when the adapter throws. A null adapter skips the call
                // and leaves the flag true.
                AppConst.movieFavoritesRowShowing = false
                Log.e("MoviesFragment", "Could not add favorites row", ex)
            }
        } else {
            removeFavoriteRowAndNotifyAdapter()
        }
    } catch (ex: Exception) {
        Log.e("MoviesFragment", "Could not update favorites row", ex)
    }
}
