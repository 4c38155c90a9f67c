/*
 * Rebuilds the shared movie favourites list from a snapshot whose children map movie IDs to a
 * sequence number or to some other value. The keys are put in order, each movie is looked up in
 * the repository on the IO dispatcher, and then the adapter is refreshed.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.google.firebase.database.DataSnapshot
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewAllVODActivity.onMovieFavoritesDataChange(rootSnapshot: DataSnapshot) {
    val keysList = ArrayList<String>()
    val favouriteMoviesWithSequenceNumber: MutableMap<String, Long> = HashMap()
    for (snapshot in rootSnapshot.children) {
        // Only Long values count as sequence numbers; any other child becomes a plain key, added
        // once.
        if (snapshot.value != null && snapshot.value is Long) {
            snapshot.key?.let {
                snapshot.value?.let { it1 ->
                    favouriteMoviesWithSequenceNumber.put(it, it1 as Long)
                }
            }
        } else {
            if (!keysList.contains(snapshot.key)) {
                snapshot.key?.let { keysList.add(it) }
            }
        }
    }
    // Entries with a sequence number are appended in ascending order, then the whole list is reversed
    if (!favouriteMoviesWithSequenceNumber.isEmpty()) {
        favouriteMoviesWithSequenceNumber
            .toList().sortedBy { (_, value) -> value }.toMap()
            .entries.forEach { it1 ->
                keysList.add(it1.key)
            }
        // With c unnumbered and a=3, b=1, the list goes from [c, b, a] to [a, b, c], so the
        // highest number comes first and unnumbered keys come last.
        keysList.reverse()
    }

    // A row whose streamId differs from the key is dropped, so missing movies are skipped.
    val loadedFavourites = withContext(Dispatchers.IO) {
        keysList.mapNotNull { movieID ->
            val favouriteLiveStream =
                Common.repo?.getSingleLiveMovieInfoFromDB(movieID, "movie")!!
            if (favouriteLiveStream.streamId == movieID) favouriteLiveStream else null
        }
    }
    // Cleared before refilling so that a change rebuilds the list instead of appending to it.
    AppConst.movieFavouritesList.clear()
    AppConst.movieFavouritesList.addAll(loadedFavourites)

    if (!AppConst.movieFavouritesList.isEmpty()) {
        allMoviesAdapter?.notifyDataSetChanged()
    } else {
        allMoviesAdapter?.notifyDataSetChanged()
    }
}
