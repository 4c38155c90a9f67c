/*
 * Removes a favourite on the IO dispatcher, then hides the holder's favourite icon and has a
 * DashboardTVActivity host refresh its series list.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MasterSearchAdapter.ViewHolder.AddToFavRemovedCoroutine(
    adapter: MasterSearchAdapter,
    position: Int,
    streamID: String
) {
    withContext(Dispatchers.IO) {
        adapter.AddToFavRemoveModelCoroutine(position, streamID)
    }
    // GONE hides the icon and also frees its layout space; this runs only after the delete call
    // has returned.
    this.ivFavorite?.visibility = View.GONE
    val context = adapter.context
    if (context is DashboardTVActivity) {
        context.updateSeriesAdapterFromMasterSearch()
    }
}
