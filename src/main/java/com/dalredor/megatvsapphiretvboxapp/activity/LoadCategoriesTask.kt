/*
 * Fetches the category list for the activity's focused tab from the repository on the IO
 * dispatcher, then either installs a new adapter in the categories dialog or shows its empty
 * message. run shows the loading container first and hides it in both branches once the fetch
 * ends. A repository error is swallowed and leaves the list empty, so a failure and a tab with no
 * categories both end in the empty-message branch.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads the categories of the focused tab and shows them in the categories dialog. */
class LoadCategoriesTask(
    private val categories: AddEditCategoriesActivity.CustomDialogCategories,
    private val activity: AddEditCategoriesActivity,
) {
    suspend fun run() {
        categories.containerLoadingCategories?.visibility = View.VISIBLE
        val list = ArrayList<LiveStreamCategoryIdDBModel>()
        withContext(Dispatchers.IO) {
            try {
                val repo = Common.repo
                // Index 0 reads live categories, 1 only movie categories whose parent id is zero,
                // any other index the main series categories; a null repo adds an empty list.
                when (activity.currentlyFocusedTabIndex) {
                    0 -> list.addAll(repo?.getAllLiveCategories() ?: ArrayList())
                    1 -> list.addAll(repo?.getAllMovieCategoriesHavingParentIdZero() ?: ArrayList())
                    else -> list.addAll(repo?.getAllSeriesCategoriesMain() ?: ArrayList())
                }
            } catch (e: Exception) {
            }
        }
        if (list.isNotEmpty()) {
            val s = categories.liveStreamCustomCategoryID
            val n_ = activity.lifecycleScope
            val repo = Common.repo
            // The adapter is assigned on the activity before setupCategoriesRecyclerView runs; its
            // type string follows the same index mapping as the fetch, and all three share the
            // dialog's custom category id and the activity's lifecycle scope.
            activity.movieSeriesCategoryAdapter = when (activity.currentlyFocusedTabIndex) {
                0 -> MovieSeriesCategoryAdapter(
                    activity,
                    "live",
                    list,
                    s,
                    n_,
                    repo,
                )
                1 -> MovieSeriesCategoryAdapter(
                    activity,
                    "vod",
                    list,
                    s,
                    n_,
                    repo,
                )
                else -> MovieSeriesCategoryAdapter(
                    activity,
                    "series",
                    list,
                    s,
                    n_,
                    repo,
                )
            }
            categories.setupCategoriesRecyclerView()
            categories.containerLoadingCategories?.visibility = View.GONE
            categories.tvNoLiveCategoryAvailable?.visibility = View.GONE
            // Focus moves into the list so D-pad navigation starts there once loading ends.
            categories.rvCategories?.requestFocus()
        } else {
            categories.containerLoadingCategories?.visibility = View.GONE
            categories.tvNoLiveCategoryAvailable?.visibility = View.VISIBLE
            categories.rvCategories?.visibility = View.GONE
        }
    }
}
