/*
 * Marks a series as a favourite from a poster's view holder. The adapter stores it on the IO
 * dispatcher, then, back in the caller's coroutine context, the holder's favourite icon is shown
 * and a DashboardTVActivity host refreshes its series favourites.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View

import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun addSeriesToLocalDb(holder: SeriesPosterAdapter.PosterViewHolder, adapter: SeriesPosterAdapter, categoryId: String?, streamId: String, position: Int, name: String?) {
    // Store the favourite off the main thread before updating the UI
    withContext(Dispatchers.IO, {
        adapter.addFavoriteSeries(categoryId, streamId, name, position)
    })
    holder.ivFavorite?.visibility = View.VISIBLE

    val context = adapter.context
    // Hosts of any other type get no refresh, so only this row's icon changes.
    if(context is DashboardTVActivity){
        context.updateSeriesFavoritesInAdapterFromLocalDB(categoryId,streamId,"",position)
    }
}
