/*
 * Runs AddFavoriteFromPopup on the IO dispatcher, then, back in the caller's context, shows this
 * holder's favourite icon and has a DashboardTVActivity host refresh its movie list.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MasterSearchAdapter.ViewHolder.AddToFavAddedCoroutine(
adapter: MasterSearchAdapter,
categoryID: String?,
streamID: String,
name: String?,
position: Int,
) {
    withContext(Dispatchers.IO) {
        AddFavoriteFromPopup(adapter, categoryID, streamID, name, position).run()
    }
    // This waits for withContext to return, so the icon appears only after the IO work finishes.
    this@AddToFavAddedCoroutine.ivFavorite?.visibility = View.VISIBLE
    val context = adapter.context
    if (context is DashboardTVActivity) {
        context.updateMovieAdapterFromMasterSearch()
    }
}
