/*
 * Loads the movie categories for the categories dialog and switches its views between the loading,
 * list and empty states. run shows the loading container and fills the lists through
 * LoadCategoriesFromDbInner on the IO dispatcher. It then resumes in the caller's context to
 * update the views, so it belongs in a main-thread coroutine.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadCategoriesFromDbOuter(
    private val categories: MoviesFragment.CustomDialogMovieCategories,
    private val fragment: MoviesFragment
) {
    suspend fun run() {
        categories.containerLoadingCategories?.visibility =
            View.VISIBLE

        // Both lists are created here and filled by the inner loader; only finalCategoryList is
        // read afterwards.
        val categoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
        val finalCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()

        withContext(Dispatchers.IO) {

            LoadCategoriesFromDbInner(fragment, categoryList, finalCategoryList).run()

        }

        // A non-empty list means the loader reached the point where it inserts Favourites. An
        // empty one means contextt was null or an earlier step threw.
        if (finalCategoryList.isNotEmpty()) {
            // The adapter is assigned before setupCategoriesRecyclerView is called below.
            categories.movieSeriesCategoryAdapter = MovieSeriesCategoryAdapter(
                fragment.contextt,
                "vod",
                finalCategoryList,
                "",
                fragment.lifecycleScope, Common.repo
            )

            categories.setupCategoriesRecyclerView()
            categories.containerLoadingCategories?.visibility =
                View.GONE
            categories.tvNoLiveCategoryAvailable?.visibility =
                View.GONE
            // Focus moves to the list so D-pad input lands on the categories.
            categories.rvCategories?.requestFocus()

        } else {
            categories.containerLoadingCategories?.visibility =
                View.GONE
            categories.tvNoLiveCategoryAvailable?.visibility =
                View.VISIBLE
            // The list is hidden, and the no-category message shows in its place.
            categories.rvCategories?.visibility =
                View.GONE
        }

    }
}
