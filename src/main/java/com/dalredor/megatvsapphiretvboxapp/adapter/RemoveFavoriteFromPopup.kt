/*
 * Deletes a stream from the current user's favourites on the IO dispatcher, then, back on the
 * caller's context, hides the row's favourite icon. When the adapter's context is the dashboard
 * activity, it also asks that activity to refresh its movie adapter.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SearchMoviesSeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveFavoriteFromPopup(
    private val adapter: MasterSearchAdapter,
    private val holder: MasterSearchAdapter.ViewHolder,
    private val position: Int,
    private val streamID: String?
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            val m = FavouriteDBModel()
            m.categoryID = (adapter.searchList?.get(position) as SearchMoviesSeriesModelClass?)?.categoryID
            m.streamID = streamID
            m.name = (adapter.searchList?.get(position) as SearchMoviesSeriesModelClass?)?.name
            m.num = (adapter.searchList?.get(position) as SearchMoviesSeriesModelClass?)?.num.toString()
            m.userID = Common.getUserID(adapter.context)

            adapter.repo?.deleteFavourite(streamID, Common.getUserID(adapter.context))
        }
        // This runs only after withContext returns, so the icon is hidden once the delete call has
        // finished, and it is hidden even when the repository is null.
        holder.ivFavorite?.visibility = View.GONE

        if ((adapter.context is DashboardTVActivity)) {
            (adapter.context as DashboardTVActivity).updateMovieAdapterFromMasterSearch()
        }
    }
}
