/*
 * Saves a series favourite on the IO dispatcher, then shows the holder's favourite icon and has a
 * DashboardTVActivity host refresh its series list.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MasterSearchAdapter.ViewHolder.AddToFavAddedSeriesCoroutine(
    adapter: MasterSearchAdapter,
    categoryID: String?,
    streamID: String,
    name: String?,
    position: Int
) {
    withContext(Dispatchers.IO) {
        adapter.AddToFavAddSeriesModelCoroutine(categoryID, streamID, name, position)
    }
    // The icon changes only after the save returns and back on the caller's context, so no view is
    // touched from the IO thread.
    this.ivFavorite?.visibility = View.VISIBLE
    val context = adapter.context
    if (context is DashboardTVActivity) {
        context.updateSeriesAdapterFromMasterSearch()
    }
}
