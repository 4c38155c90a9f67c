/*
 * Flips the movie's favourite state on the IO dispatcher, then updates the heart icon and its
 * label to match. Finally it asks the related-movies adapter to refresh the entry for this stream
 * ID.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun MoviesInfoActivity.setupClickListenersCoroutine() = coroutineScope {

    val addOrRemove = Ref.ObjectRef<String>()
    // Only "added" selects the filled-heart branch. Any other value, including this starting empty
    // string, shows the add-to-favourites state.
    addOrRemove.element = ""
    val checkFavourite = Ref.ObjectRef<ArrayList<FavouriteDBModel>?>()
    // The result is read only after this block returns, so the UI changes below always follow the
    // database work.
    withContext(Dispatchers.IO) {
        this@setupClickListenersCoroutine.toggleFavouriteCoroutine(checkFavourite, addOrRemove)
    }
    // "added" means the movie is now a favourite, so the label offers removal.
    if (addOrRemove.element == "added") {
        binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
        binding?.tvAddToFav?.text = getString(R.string.remove_fav)
    } else {
        binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
        binding?.tvAddToFav?.text = getString(R.string.add_fav)
    }
    adapterRelatedMovies?.notifySingleStreamID(streamID.toString())
}
