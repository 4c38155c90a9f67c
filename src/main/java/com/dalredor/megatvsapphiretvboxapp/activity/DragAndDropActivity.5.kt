package com.dalredor.megatvsapphiretvboxapp.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DragAndDropCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.PasswordStatusDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.CustomWorkManagerDownloadSlidersContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

class DragAndDropActivity : BaseActivity() {
    var binding: ActivityDragAndDropBinding?=null

    /**
     * 0 is Live, 1 is Movies and 2 is Series, matching the tab order used when focusing and
     * reloading.
     */
    private var currentlyFocusedTabIndex = 0
    private var redownloadAllRecentMoviesSeries = false

    private var dragAndDropCategoriesAdapterLive: DragAndDropCategoriesAdapter? = null
    private var dragAndDropCategoriesAdapterMovies: DragAndDropCategoriesAdapter? = null
    private var dragAndDropCategoriesAdapterSeries: DragAndDropCategoriesAdapter? = null

    private var totalHiddenCategoriesLive = ArrayList<PasswordStatusDBModel>()
    private var totalHiddenCategoriesMovies = ArrayList<PasswordStatusDBModel>()
    private var totalHiddenCategoriesSeries = ArrayList<PasswordStatusDBModel>()
    private var dialogConfirmation: CustomDialogConfirmation?=null

    private var isLiveContentUpdatedByUser = false
    private var isMoviesContentUpdatedByUser = false
    private var isSeriesContentUpdatedByUser = false

    private fun reloadAdapters() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The lists are emptied on the main thread before the IO reload, so they stay empty
            // until reloadCategoryData() refills them.
            getLiveCategoryList().clear()
            getMovieCategoryList().clear()
            getSeriesCategoryList().clear()
            getHiddenCategoriesListTemp().clear()

            // These totals are rebuilt on every reload, so clearing them here keeps counts from
            // adding up across reloads.
            totalHiddenCategoriesLive.clear()
            totalHiddenCategoriesMovies.clear()
            totalHiddenCategoriesSeries.clear()

            binding?.containerLoading?.visibility = View.VISIBLE
            delay(200)
            withContext(Dispatchers.IO) {
                reloadCategoryData()
            }

            try {
                // Each adapter is refreshed only when the reloaded list is non-empty and the
                // adapter already shows items, so an adapter that started empty is left unchanged.
                if (getLiveCategoryList().isNotEmpty() && dragAndDropCategoriesAdapterLive != null && dragAndDropCategoriesAdapterLive!!.itemCount > 0) {
                    dragAndDropCategoriesAdapterLive?.updateDataSet(getLiveCategoryList())
                }
                if (getMovieCategoryList().isNotEmpty() && dragAndDropCategoriesAdapterMovies != null && dragAndDropCategoriesAdapterMovies!!.itemCount > 0) {
                    dragAndDropCategoriesAdapterMovies?.updateDataSet(getMovieCategoryList())
                }
                if (getSeriesCategoryList().isNotEmpty() && dragAndDropCategoriesAdapterSeries != null && dragAndDropCategoriesAdapterSeries!!.itemCount > 0) {
                    dragAndDropCategoriesAdapterSeries?.updateDataSet(getSeriesCategoryList())
                }

                binding?.containerLoading?.visibility = View.GONE
                binding?.tvNoRecordFound?.visibility = View.GONE
                // Index 0 selects Live and 1 selects Movies; any other value falls through to
                // Series.
                if (currentlyFocusedTabIndex == 0) {
                    currentFocusLiveTab()
                } else if (currentlyFocusedTabIndex == 1) {
                    currentFocusMoviesTab()
                } else {
                    currentFocusSeriesTab()
                }
                setShowHideButtonText()
                try {
                    Common.dismissProgressLoader()
                }catch (_:Exception){}
                try {
                    Common.showToast(this@DragAndDropActivity,resources.getString(R.string.updated_successfully))
                }catch (_:Exception){}
                // The confirmation dialog is dismissed only after the adapters have been
                // refreshed, and only if it is still showing.
                if (dialogConfirmation != null && dialogConfirmation!!.isShowing) {
                    dialogConfirmation!!.dismiss()
                }
            } catch (_: Exception) {

            }
        }
    }

    private fun resetData() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                Common.showProgressLoader(this@DragAndDropActivity,"")
            }catch (_:Exception){}
            withContext(Dispatchers.IO) {
                resetCategoryData()
            }
            // These flags are set only after resetCategoryData() has finished on the IO
            // dispatcher, so sections that read them see the reset order.
            AppConst.resumeHomeSliderInstantly = "true"
            AppConst.shouldNotifyLiveSectionForSorting = true
            AppConst.shouldNotifyMoviesSectionForSorting = true
            AppConst.shouldNotifySeriesSectionForSorting = true
            delay(200)
            reloadAdapters()
        }
    }

    public fun runRecentlyAddedMoviesSeriesWorker() {
        // This runs on the caller's thread and queries the database directly. Common.repo must be
        // set; a null repo or a null result throws at the !! below.
        if (redownloadAllRecentMoviesSeries) {
            val moviesInList = ArrayList<RecentMoviesInfoModel>()
            val seriesInList = ArrayList<RecentMoviesInfoModel>()
            val moviesList = Common.repo?.getLastAddedMoviesSeriesFromDB("movies")
            moviesInList.addAll(moviesList!!)
            val seriesList = Common.repo?.getLastAddedMoviesSeriesFromDB("series")
            seriesInList.addAll(seriesList!!)
            // The download is queued only when at least one of movies or series has recently added
            // entries.
            if (moviesInList.isNotEmpty() || seriesInList.isNotEmpty()) {
                try {
                    val workRequestDownloadRecentFiles =
                        OneTimeWorkRequest.Builder(CustomWorkManagerDownloadSlidersContent::class.java)
                            .addTag(AppConst.ONE_TIME_WORK_MANAGER_TAG_DOWNLOAD_SLIDERS_CONTENT)
                            .build()
                    // REPLACE cancels any queued or running work under this unique name, so at
                    // most one slider download is active.
                    WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                        AppConst.ONE_TIME_WORK_MANAGER_TAG_DOWNLOAD_SLIDERS_CONTENT,
                        ExistingWorkPolicy.REPLACE,
                        workRequestDownloadRecentFiles
                    )
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun saveIntoDB() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                Common.showProgressLoader(this@DragAndDropActivity,"")
            }catch (_:Exception){}
            withContext(Dispatchers.IO) {
                saveCategoryDataToDb()
            }

            // A Live change marks only the Live section, while a Movies or Series change also
            // resumes the home slider.
            if (isLiveContentUpdatedByUser()) {
                AppConst.shouldNotifyLiveSectionForSorting = true
            }

            if (isMoviesContentUpdatedByUser()) {
                AppConst.shouldNotifyMoviesSectionForSorting = true
                AppConst.resumeHomeSliderInstantly = "true"
            }

            if (isSeriesContentUpdatedByUser()) {
                AppConst.shouldNotifySeriesSectionForSorting = true
                AppConst.resumeHomeSliderInstantly = "true"
            }
            // The reload starts 200 ms after the flags are set, once the progress loader has been
            // shown.
            delay(200)
            reloadAdapters()
        }
    }

    private fun setFocusChangeListeners() {
        binding?.tabbLive?.onFocusChangeListener = OnFocusChangeListener()
        binding?.tabbMovies?.onFocusChangeListener = OnFocusChangeListener()
        binding?.tabbSeries?.onFocusChangeListener = OnFocusChangeListener()
        binding?.btnSave?.onFocusChangeListener = OnFocusChangeListener()
        binding?.btnShowHideAll?.onFocusChangeListener = OnFocusChangeListener()
        binding?.btnResetOrder?.onFocusChangeListener = OnFocusChangeListener()
    }

    /**
     * Unlike reloadAdapters, an index outside 0..2 requests no focus at all.
     */
    private fun setFocusOnRecyclerview() {
        try {
            when (currentlyFocusedTabIndex) {
                0 -> {
                    binding?.rvCategoriesLive?.requestFocus()
                }

                1 -> {
                    binding?.rvCategoriesMovies?.requestFocus()
                }

                2 -> {
                    binding?.rvCategoriesSeries?.requestFocus()
                }
            }
        } catch (_: Exception) {

        }
    }

}
