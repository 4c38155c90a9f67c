/*
 * Clears the shared live favourites list, then refills it from the given stream IDs.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import java.util.ArrayList

suspend fun reloadLiveFavourites(listOfFavouritedIdsForStorage: ArrayList<String?>) {
    AppConst.liveFavouritesList.clear()
    addLiveFavourites(listOfFavouritedIdsForStorage)
}
