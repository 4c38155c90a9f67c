/*
 * Deletes the custom category held by the dialog box, refreshes the activity's list for the
 * focused tab and reports the result in a toast. run dismisses the dialog first, does the
 * repository work on the IO dispatcher, then updates the adapters and shows the toast back on the
 * caller's context. A success flag set inside the IO block picks which toast message is shown.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Deletes the dialog's custom category, empties its streams and refreshes the focused tab. */
class DeleteCategoryJob(
    private val activity: AddEditCategoriesActivity,
    private val box: AddEditCategoriesActivity.CustomDialogBox,
) {
    /**
     * Each stage has its own try block, so a failure while dismissing, deleting or refreshing does
     * not stop the later stages.
     */
    suspend fun run() {
        var isOperationSuccess = false
        try {
            activity.hideDialogShadow()
            box.dismiss()
        } catch (e: Exception) {
        }
        withContext(Dispatchers.IO) {
            try {
                // With a null or empty catID nothing is deleted and the flag stays false, so the
                // error toast is shown.
                if (!box.catID.isNullOrEmpty()) {
                    Common.repo?.deleteCustomCategories(box.catID)
                    // Index 0 maps to live and 1 to vod; any other index, not only 2, empties
                    // series streams.
                    when (activity.currentlyFocusedTabIndex) {
                        0 -> Common.repo?.makeEmptyCustomStreams(box.catID, "live")
                        1 -> Common.repo?.makeEmptyCustomStreams(box.catID, "vod")
                        else -> Common.repo?.makeEmptyCustomStreams(box.catID, "series")
                    }
                    isOperationSuccess = true
                }
            } catch (e: Exception) {
            }
        }
        try {
            // Unlike the delete step, an index outside 0 to 2 refreshes no adapter; each branch
            // sets its section's sorting flag before the notify call.
            when (activity.currentlyFocusedTabIndex) {
                1 -> {
                    AppConst.shouldNotifyMoviesSectionForSorting = true
                    activity.notifyMoviesAdapter()
                }
                2 -> {
                    AppConst.shouldNotifySeriesSectionForSorting = true
                    activity.notifySeriesAdapter()
                }
                0 -> {
                    AppConst.shouldNotifyLiveSectionForSorting = true
                    activity.notifyLiveAdapter()
                }
            }
        } catch (e: Exception) {
        }
        try {
            if (isOperationSuccess) Common.showToast(
                box.context,
                box.context.resources.getString(R.string.custom_category_deleted),
            ) else Common.showToast(
                box.context,
                box.context.resources.getString(R.string.something_wrong),
            )
        } catch (e: Exception) {
        }
    }
}
