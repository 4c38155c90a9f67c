/*
 * Looks up whether a movie is in the user's "vod" favourites and shows the answer in the UI. The
 * query runs on the IO dispatcher. For "long_click" the result sets the popup label and
 * addOrRemoveFavorite; any other calledFrom toggles the holder's favourite icon.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviePosterAdapter.PosterViewHolder
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MoviePosterAdapter.checkFavoriteStatusFromLocalDbRoutine(calledFrom: String, adapter: MoviePosterAdapter,  holder: PosterViewHolder, streamID : String, categoryID : String?) {
    // Any exception from the query becomes null, which the size checks below treat as zero
    // matches, that is, not a favourite.
    val checkFavorites = withContext(Dispatchers.IO){
        try {
            adapter.repo?.checkFavourite(streamID, categoryID , "vod", Common.getUserID(context))
        }catch (_ : Exception){ null }
    }
    // One or more matches yields "remove" with its label, none yields "add".
    if(calledFrom == "long_click"){
        if((checkFavorites?.size ?: 0) > 0 ){
            adapter.tv_add_to_fav?.text = context.getString(R.string.remove_fav)
            adapter.addOrRemoveFavorite = "remove"
        }else{
            adapter.tv_add_to_fav?.text = context.getString(R.string.add_fav)
            adapter.addOrRemoveFavorite = "add"
        }
    }else {
        // A holder rebound to another movie meanwhile keeps the icon of its newer check.
        if ((adapter.moviesList?.getOrNull(holder.adapterPosition)?.streamId ?: "") != streamID) return
        if ((checkFavorites?.size
                ?: 0) > 0
        ) { // Entry is made in favorites
            holder.ivFavorite?.visibility = View.VISIBLE
        } else {
            holder.ivFavorite?.visibility = View.GONE
        }
    }
}
