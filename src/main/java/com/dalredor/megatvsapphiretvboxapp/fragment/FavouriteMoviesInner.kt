/*
 * Builds the favourite movies list from a database snapshot whose children map movie ids to
 * values. Ids with Long values are ordered by that value, largest first. Each collected id is then
 * looked up in the local repository, and matching movie records are appended to movieFavListTemp.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.google.firebase.database.DataSnapshot
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

internal class FavouriteMoviesInner(
    private val rootSnapshot: DataSnapshot,
    private val map: HashMap<String?, Long>,
    private val list: ArrayList<String?>,
    private val movieFavListTemp: ArrayList<LiveStreamsDBModel>
) {
    operator fun invoke() {

        // Any exception ends this stage silently. The list keeps whatever was added before the
        // failure, and the lookup stage below still runs.
        try {

            for (data in rootSnapshot.children) {
                // Null or non-Long values put the key straight into list, once only; Long values
                // go to map for sorting.
                if (!(data.value == null) && data.value is Long) {
                    map[data.key] = data.value as Long
                } else {
                    if (!list.contains(data.key)) {
                        list.add(data.key)
                    }
                }
            }
            if (!map.isEmpty()) {
                // Sort by the stored value, then reverse so the largest comes first
                val sorted = map.toList().sortedWith(FavouriteSortComparator<Any?>()).toMap()

                for ((key, _) in sorted) {
                    list.add(key)
                }
                // The reversal covers the whole list, including ids added in the loop above. With
                // c non-Long, a=5 and b=9, the list goes [c, a, b] and then [b, a, c].
                list.reverse()
            }

        } catch (e: Exception) {

        }

        // fetching movie obj from db for each favourite id

        try {
            if (list.isNotEmpty()) {
                list.forEach { itemId ->
                    var resultObj: LiveStreamsDBModel? = null
                    if (itemId != null) {
                        resultObj = Common.repo?.getSingleLiveMovieInfoFromDB(
                            itemId,
                            "movie"
                        )

                        // Only a record whose streamId equals the requested id is kept. A null
                        // result, including when Common.repo is null, adds nothing.
                        if (resultObj?.streamId == itemId) {
                            movieFavListTemp.add(resultObj!!)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }
}
