/*
 * Removes a series from the user's local favourites and then brings the dashboard into line. The
 * delete runs on the IO dispatcher, and the UI updates run afterwards on the caller's context.
 * When this adapter is row 0 while the series favourites row is showing, the entry leaves
 * seriesList itself; otherwise only its icon is hidden. Dashboard callbacks run only when context
 * is a DashboardTVActivity.
 */
package com.dalredor.megatvsapphiretvboxapp.adapter

import android.view.View
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeriesPosterAdapter.updateAfterFavoriteRemoval(
    position: Int,
    categoryId: String?,
    streamID: String,
    holder: SeriesPosterAdapter.PosterViewHolder
) {
    withContext(Dispatchers.IO) {
        val model = FavouriteDBModel()
        model.categoryID = seriesList?.get(position)?.categoryId
        model.streamID = streamID
        model.name = seriesList?.get(position)?.name
        model.num = seriesList?.get(position)?.num
        model.userID = Common.getUserID(context)
        // The delete is keyed by streamID and user ID alone, so the category does not narrow it.
        repo?.deleteFavourite(streamID, Common.getUserID(context))
    }

    if (rowIndex == 0 && AppConst.isSeriesFavoritesRowShowing) {
        // A null categoryId or an out-of-range position throws in here and is swallowed, skipping
        // the rest of the branch.
        try {
            seriesList?.removeAt(position)

            // An emptied or null list skips the item notifications and leaves the reset to the
            // dashboard, which also gets position 0 and moves focus.
            if (seriesList != null && !seriesList!!.isEmpty()) {
                notifyItemRemoved(position)
                // removeAt shifts later entries down; for example, removing position 2 of 5 leaves
                // 4 items, and the range change rebinds from 2 onward so those holders get their
                // new positions.
                notifyItemRangeChanged(position, itemCount)
                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).notifyFavoriteRowTitleSeries(seriesList!!.size)
                    (context as DashboardTVActivity).notifySeriesRowWithCategoryID(categoryId!!)
                    (context as DashboardTVActivity).notifyTopPicksAdapter()
                    (context as DashboardTVActivity).notifyContinueWatchingSeriesAdapterAfterResume(arrayListOf())
                }
            } else {
                // Favorites Row is reset
                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).notifySeriesRowWithCategoryID(categoryId!!)
                    (context as DashboardTVActivity).notifyTopPicksAdapter()
                    (context as DashboardTVActivity).notifyContinueWatchingSeriesAdapterAfterResume(arrayListOf())
                    (context as DashboardTVActivity).updateSeriesFavoritesInAdapterFromLocalDB(
                        categoryId,
                        streamID,
                        "",
                        0
                    )
                    (context as DashboardTVActivity).resetFocusOnFavoritesRowRemovalSeries()
                }
            }
        } catch (e: Exception) {
        }
    } else {
        // Outside the favourites row the entry stays in the list and the dashboard receives the
        // real position.
        holder.ivFavorite?.visibility = View.GONE
        if (context is DashboardTVActivity) {
            (context as DashboardTVActivity).notifyTopPicksAdapter()
            (context as DashboardTVActivity).notifyContinueWatchingSeriesAdapterAfterResume(arrayListOf())
            (context as DashboardTVActivity).updateSeriesFavoritesInAdapterFromLocalDB(
                categoryId,
                streamID,
                "",
                position
            )
        }
    }
}

/** Local-storage removal chosen from the long-press popup of [adapter]. */
internal suspend fun removeSeriesFromLocalDb(adapter: SeriesPosterAdapter, position: Int, categoryId: String?, streamID: String, holder: SeriesPosterAdapter.PosterViewHolder) {
    adapter.updateAfterFavoriteRemoval(position, categoryId, streamID, holder)
}
