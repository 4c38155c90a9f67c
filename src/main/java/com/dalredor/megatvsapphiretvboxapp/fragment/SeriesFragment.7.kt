package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesPosterAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesModelClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesFragment : Fragment() {

    // region Variables
    private var binding: FragmentSeriesBinding? = null

    var scale = 0f
    var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null
    var screenNumber = 0
    // endregion

    var seriesFavoriteValueEventListener: ValueEventListener? = null

    // region Favorite Node
    private val seriesFavouritesListFromLocalDB: ArrayList<SeriesDBModel> = ArrayList<SeriesDBModel>()
    // endregion

    var rowIndex = 0
    var fadeIn: Animation? = null
    private var isFavoritesRowRemoved = false
    private val constraintSetMainContent = ConstraintSet()
    var contextt: Context? = null

    private var fetchFavoritesFromLocalDB: Job? = null

    fun screenNo2_dpadUP(fromBackpress: Boolean) {
        try {
            if (fromBackpress) {
                screenNumber = 3
                binding?.rvMainContent?.setSelectedPosition(0)
            }
            // The favorites row sits at index 1 while it is shown, otherwise the check uses 2.
            val favRowNumber: Int = if (AppConst.isSeriesFavoritesRowShowing) {
                1
            } else {
                2
            }
            if (rowIndex == favRowNumber || fromBackpress || isFavoritesRowRemoved
            ) {
                // The removal flag forces the slider back only once and is then cleared.
                if (isFavoritesRowRemoved) {
                    isFavoritesRowRemoved = false
                }
                binding?.rvSliderMovies?.visibility =View.VISIBLE



                // Slides the slider from 40 px above into place over 200 ms.
                val smoothTransition: ObjectAnimator = ObjectAnimator.ofFloat(
                    binding?.rvSliderMovies,
                    "translationY",
                    -40f,  // Start position
                    0f
                )
                smoothTransition.setDuration(200)
                smoothTransition.start()
                constraintSetMainContent.clone(binding?.layout2)

                checkQuickActionsSidebarVisibilityStatus()

                // When called from back press, screenNumber is set to 3 above and ends at 2 here,
                // because fromBackpress always passes the check.
                --screenNumber
            }
        } catch (ignored: Exception) {
        }
    }

    fun showSortingDialog() {
        val dialog: Dialog = CustomDialogSorting(requireActivity())
        dialog.setCancelable(true)
        dialog.show()
        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).showDialogShadow()
            }
        } catch (e: Exception) {
        }

        // Dismissing the sorting dialog hands control back through onSortingDialogDismissed.
        dialog.setOnDismissListener { dialogInterface ->
            onSortingDialogDismissed(this, dialogInterface)
        }
    }

    fun updateFavoriteStatusInPopUpWindow() {
        try {
            // If nothing is focused or the row holds no poster list, the cast throws, the catch
            // swallows it, and the call does nothing.
            val adapter = binding?.rvMainContent?.focusedChild?.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)?.adapter as SeriesPosterAdapter
            adapter.updateFavoriteStatusInPopUpWindow()
        } catch (ignored: Exception) {
        }
    }

    fun updateSeriesAdapterAfterResume(categoryID: String?, streamIDList: ArrayList<String>) {
        try {
            // The previous reload is cancelled first so two jobs never clear and refill the shared
            // favorites list at the same time.
            fetchFavoritesFromLocalDB?.cancelChildren()

            fetchFavoritesFromLocalDB?.cancel()

        } catch (e: Exception) {
        }

        // The list is cleared and the adapters are updated on Main, and only the load runs on IO.
        // The job is tied to the fragment lifecycle, so it stops when the fragment is destroyed.
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            seriesFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
                loadFavoritesFromLocalDbForResume(this@SeriesFragment)
            }
            // A non-empty list rebuilds the favorites row. An empty one hides it, and the route
            // depends on where the fragment resumed from.
            if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                val seriesModelClass: SeriesModelClass = createAndReturnFavoriteModel()
                seriesCategoriesAdapter?.updateAdapterAfterResume(
                    seriesModelClass,
                    rowIndex,
                    categoryID,
                    streamIDList
                )
            } else {
                AppConst.isSeriesFavoritesRowShowing = false
                if(AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter"){
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                            streamIDList
                        )
                        (contextt as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                        seriesCategoriesAdapter?.removeFavoritesRowFromTopPicks()
                    }
                }else{
                    // Row 0 refreshes by category ID and row 1 by stream IDs. Any other row acts
                    // only when no resume marker is set.
                    if (rowIndex == 0) {
                        removeFavoriteRowAndNotifyAdapter()
                        (contextt as DashboardTVActivity).notifySeriesRowWithCategoryID(
                            categoryID!!
                        )
                    } else if (rowIndex == 1) {
                        if (contextt is DashboardTVActivity) {
                            removeFavoriteRowAndNotifyAdapter()
                            (contextt as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                streamIDList
                            )
                        }
                    } else if (AppConst.isSeriesFragmentResumedFrom == "") {
                        if (contextt is DashboardTVActivity) {
                            seriesCategoriesAdapter?.removeFavoriteRow()
                            (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                            (contextt as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                            (contextt as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                streamIDList
                            )
                        }
                    }
                }

            }
            // The resume marker is reset on every path, including an empty favorites list, so the
            // next resume starts unmarked.
            AppConst.isSeriesFragmentResumedFrom = ""
        }
    }

    /**
     * This uses the same cancel-then-reload pattern as the resume path. Top picks and continue
     * watching are refreshed whether or not favorites exist.
     */
    fun updateSeriesAdapterFromMasterSearch() {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (ignored: Exception) {
        }
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            seriesFavouritesListFromLocalDB.clear()
            withContext(Dispatchers.IO) {
                loadFavoritesFromLocalDbForMasterSearch(this@SeriesFragment)
            }
            if (seriesFavouritesListFromLocalDB.isNotEmpty()) {
                val seriesModelClass: SeriesModelClass = createAndReturnFavoriteModel()
                seriesCategoriesAdapter?.updateAdapterFromTopPicks(seriesModelClass)

            } else {
                AppConst.isSeriesFavoritesRowShowing = false
                seriesCategoriesAdapter?.removeFavoritesRowFromTopPicks()
            }
            AppConst.isSeriesFragmentResumedFrom = ""
            (this@SeriesFragment.context as DashboardTVActivity).notifyTopPicksAdapter()
            (this@SeriesFragment.context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
        }
    }
}
