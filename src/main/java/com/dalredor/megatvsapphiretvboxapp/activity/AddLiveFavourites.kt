package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList

// Resolves each favourited live-stream ID to its DB row and adds
// the matching rows to the live favourites list.
suspend fun addLiveFavourites(listOfFavouritedIdsForStorage: ArrayList<String?>) {

    //move to background thread
    withContext(Dispatchers.IO) {
        if (listOfFavouritedIdsForStorage.isEmpty()) {
            return@withContext
        }

        for (favouritedIdForStorage in listOfFavouritedIdsForStorage) {
            if (favouritedIdForStorage == null) continue
            //get the model info of this live stream id
            val movieInfo =
                Common
                    .repo
                    ?.getSingleLiveMovieInfoFromDB(
                    favouritedIdForStorage, "live"
                )!!
            // Only rows whose streamId matches are appended. Repeated input IDs are appended
            // again.
            if (movieInfo.streamId == favouritedIdForStorage) {
                AppConst.liveFavouritesList.add(movieInfo)
            }
        }
    }
}
