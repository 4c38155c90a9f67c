package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View

import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity

import o7.W_2
import o7.i_2

/**
 * Only a DashboardTVActivity host is told to refresh its series favourites. Any other context just
 * gets the icon made visible.
 */
internal suspend fun addToFavourite(holder: SeriesPosterAdapter.PosterViewHolder, adapter: SeriesPosterAdapter, categoryId: String, streamId: String, position: Int, name: String?) {
    // Store the favourite off the main thread before updating the UI
    i_2.g(W_2.b(), {
        addToFavDatabase(categoryId, streamId, name, adapter, position)
    })
    holder.ivFavorite?.visibility = View.VISIBLE

    val context = adapter.context
    if(context is DashboardTVActivity){
        context.updateSeriesFavoritesInAdapterFromLocalDB(categoryId,streamId,"",position)
    }
}
