package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Coroutine job method
 *
 */
class SaveDataAction(
    private val activity: AddIntoCustomCategoriesActivity
) {

    /**
     * Coroutine job method
     */
    fun run(): Any? {
        // Yields the repository's add result; a thrown exception yields false like a failed add,
        // so the caller can tell a failed save from a successful one.
        return try {
            if(activity.adapterType.toString().equals("live")) {
                // The flag is raised before the write, so it stays set even if the save throws.
                AppConst.shouldNotifyLiveSectionForSorting = true
                // Existing custom streams are cleared first, so the saved selection replaces the
                // category contents instead of merging with them. Without a loaded selection (a
                // category without channels) they are kept, as the add below then fails.
                if (activity.liveAdapter != null) Common.repo?.makeEmptyCustomStreams(activity.openedCustomCategoryID, "live")
                // Selection map values are flattened into one list; a null adapter or map passes
                // null to the repository.
                Common.repo?.addAllAvailableMoviesFromAddIntoCustomPage(
                    activity.liveAdapter?.hashMappedOldSelectedData?.values?.toMutableList() as MutableList<LiveStreamsDBModel>?,
                    activity.openedCustomCategoryID
                )
            } else if(activity.adapterType.toString().equals("vod")) {
                AppConst.shouldNotifyMoviesSectionForSorting = true
                if (activity.moviesAdapter != null) Common.repo?.makeEmptyCustomStreams(activity.openedCustomCategoryID, "vod")
                Common.repo?.addAllAvailableMoviesFromAddIntoCustomPage(
                    activity.moviesAdapter?.hashMappedOldSelectedData?.values?.toMutableList() as MutableList<LiveStreamsDBModel>?,
                    activity.openedCustomCategoryID
                )
            }else{
                AppConst.shouldNotifySeriesSectionForSorting = true
                if (activity.seriesAdapter != null) Common.repo?.makeEmptyCustomStreams(activity.openedCustomCategoryID, "series")
                Common.repo?.addAllAvailableSeriesFromAddIntoCustomPage(
                    activity.seriesAdapter?.hashMappedOldSelectedDataSeries?.values?.toMutableList() as MutableList<SeriesDBModel>?, activity.openedCustomCategoryID
                )
            }
        }catch (e: Exception) {
            false
        }
    }
}
