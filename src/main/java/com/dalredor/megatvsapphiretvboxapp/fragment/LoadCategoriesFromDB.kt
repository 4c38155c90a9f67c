/*
 * Loads series categories into the categories dialog. On the IO dispatcher it reads the
 * repository's categories, builds a Favourites entry with id "-1", and may add an uncategorised
 * entry with id "-6". Back on the calling context it either builds a MovieSeriesCategoryAdapter
 * and focuses the list, or shows the no-categories message. It must run inside a coroutine, and
 * the loading view stays visible until one of the two branches hides it.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieSeriesCategoryAdapter
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeriesFragment.CustomDialogSeriesCategories.loadCategoriesFromDB(fragment: SeriesFragment) {
    containerLoadingCategories?.visibility = View.VISIBLE

    // This is a var because it is replaced by the repository's list. The UI only ever receives
    // tempMoviesCategoriesList.
    var moviesCategoriesList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    val tempMoviesCategoriesList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()

    // Run a coroutine in the IO (background) dispatcher
    withContext(Dispatchers.IO) {
        fragment.apply {
            try {
                // Without a context nothing is added, so the empty-list branch below runs.
                if (contextt != null) {
                    moviesCategoriesList = Common.repo?.getAllSeriesCategoriesMain() ?: ArrayList()
                    val movieCatModel = LiveStreamCategoryIdDBModel()
                    movieCatModel.liveStreamCategoryID = "-1"
                    movieCatModel.liveStreamCategoryName = resources.getString(R.string.favourites)
                    movieCatModel.liveStreamCounter = AppConst.seriesFavouritesList.size

                    // Check if "U" category already exists or not

                    if (!isUncatCategoryAlreadyExists()) {
                        // Counts series under category id "-5". The count is used only when it is
                        // above zero, and it is skipped entirely when an uncategorised entry
                        // already exists.
                        val count = Common.repo?.getUncatCountSeries(
                            "-5",
                            false,
                            Common.getCurrentAPPType(contextt!!)
                        ) ?: 0

                        // Only proceed if count > 0
                        if (count > 0) {
                            val uCatCategoryModel = LiveStreamCategoryIdDBModel()
                            uCatCategoryModel.liveStreamCategoryID = "-6"
                            uCatCategoryModel.liveStreamCategoryName = resources.getString(R.string.uncategories)
                            uCatCategoryModel.liveStreamCounter = count

                            moviesCategoriesList.add(uCatCategoryModel)
                        }
                    }

                    // Favourites goes at index 0, ahead of the repository categories, so 3
                    // categories give a list of 4. Its counter is the favourites list size at load
                    // time.
                    tempMoviesCategoriesList.add(0, movieCatModel)
                    tempMoviesCategoriesList.addAll(moviesCategoriesList)
                }
            } catch (e: Exception) {
            }
        }
    }

    // An exception in the IO block before the adds leaves this list empty, which leads to the
    // message branch.
    if (tempMoviesCategoriesList.isNotEmpty()) {
        movieSeriesCategoryAdapter = MovieSeriesCategoryAdapter(
            fragment.contextt,
            "series",
            tempMoviesCategoriesList,
            "",
            fragment.lifecycleScope,
            Common.repo
        )

        // Set up the RecyclerView
        setupCategoriesRecyclerView()


        containerLoadingCategories?.visibility = View.GONE
        tvNoLiveCategoryAvailable?.visibility = View.GONE
        // Focus moves to the list only after it is set up and the loading view is hidden.
        rvCategories?.requestFocus()
    } else {
        containerLoadingCategories?.visibility = View.GONE
        tvNoLiveCategoryAvailable?.visibility = View.VISIBLE
        // The RecyclerView is hidden only here. The success branch never sets it visible again.
        rvCategories?.visibility = View.GONE
    }
}
