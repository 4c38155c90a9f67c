package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Toggles the current series in the favourites: checkFavourite() and the add/delete
 * run on the IO dispatcher, then the heart icon and tvAddToFav text are updated
 * on the calling context and the related series adapter is notified.
 * Must be called from a coroutine context (lifecycleScope).
 */
internal suspend fun SeriesInfoActivity.updateFavouriteButton() {
    // Written inside the IO block and read only after withContext returns, so the UI branch always
    // sees the final value.
    var addOrRemove = ""

    withContext(Dispatchers.IO) {
        val checkFavourite = Common.repo?.checkFavourite(
            seriesID, categoryID, "series", Common.getUserID(context!!)
        )
        // A null result (no repo) counts as zero matches, so the add branch runs and the flag
        // becomes "added".
        if ((checkFavourite?.size ?: 0) > 0) {
            val favouriteDBModel = FavouriteDBModel()
            favouriteDBModel.categoryID = categoryID
            favouriteDBModel.streamID = seriesID
            favouriteDBModel.name = title
            favouriteDBModel.num = num
            favouriteDBModel.userID = Common.getUserID(context!!)
            // Deletion matches only series ID and user, not category.
            Common.repo?.deleteFavourite(seriesID, Common.getUserID(context!!))
            addOrRemove = "removed"
        } else {
            val favouriteDBModel = FavouriteDBModel()
            favouriteDBModel.categoryID = categoryID
            favouriteDBModel.streamID = seriesID
            favouriteDBModel.name = title
            favouriteDBModel.num = num
            favouriteDBModel.userID = Common.getUserID(context!!)
            Common.repo?.addToFavourite(favouriteDBModel, "series")
            addOrRemove = "added"
        }
    }

    // Any value other than "added" shows the not-favourite icon and text.
    if (addOrRemove == "added") {
        binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
        binding?.tvAddToFav?.text = getString(R.string.remove_fav)
    } else {
        binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
        binding?.tvAddToFav?.text = getString(R.string.add_fav)
    }
    adapterRelatedSeries?.notifySingleStreamID(seriesID.toString())
}
