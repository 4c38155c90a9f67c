package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviePosterAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesFragment : Fragment() {
    private var binding: FragmentMoviesBinding? = null
    var contextt: Context? = null
    var scale = 0f
    var blockDPAD: Boolean = false
    var fadeIn: Animation? = null
    private var isFavoritesRowRemoved = false

    var movieCategoriesAdapter: MovieCategoriesAdapter? = null
    private var movieFavouritesListFromLocalDB = ArrayList<LiveStreamsDBModel>()
    var movieFavoriteValueEventListener: ValueEventListener? = null
    private var fetchFavoritesFromLocalDB: Job? = null
    var screenNumber = 0


    //Manging Dpad key events

    fun screenNo2_dpadUP(fromBackpress: Boolean) {
        try {
            if (moviesSliderAdapter != null && moviesSliderAdapter!!.getItemCount() != 0) {
                if (fromBackpress) {
                    // Set to 3 so the decrement below leaves the screen at 2.
                    screenNumber = 3
                    binding?.rvMainContent?.setSelectedPosition(0)
                }

                // The row that brings the slider back moves with the favorites row: row 1 while
                // favorites is shown, row 2 once it is gone.
                val favoritesRowIndex = if (AppConst.isMovieFavoritesRowShowing) 1 else 2
                // Back press and a just-removed favorites row both reveal the slider whatever row
                // has focus.
                if (rowIndex == favoritesRowIndex || fromBackpress || isFavoritesRowRemoved) {
                    if (isFavoritesRowRemoved) {
                        // One-shot flag: only the first dpad-up after the favorites row is removed
                        // skips the row check.
                        isFavoritesRowRemoved = false
                    }
                    binding?.rvSliderMovies?.setVisibility(View.VISIBLE)
                    val animator = ObjectAnimator.ofFloat(binding?.rvSliderMovies, "translationY", -40f, 0f)
                    animator.setDuration(200.toLong()) // Set animation duration (in milliseconds)
                    animator.start()
                    constraintSetMainContent.applyTo(binding?.layout2)
                    checkQuickActionsSidebarVisibilityStatus()
                    // Steps back one screen only when the slider was revealed; other rows keep the
                    // current screen number.
                    --screenNumber
                }
            } else {
                (contextt as DashboardTVActivity).showHeaderSection()
                constraintSetHeadertitles.applyTo(binding?.layout2)
                screenNumber = 2
            }
        } catch (e: Exception) {
        }
    }

    fun showMoviesLoadingShimmer(shouldNotifyDashboard: Boolean) {
        binding?.rvSliderMovies?.setVisibility(View.GONE)
        binding?.rvMainContent?.setVisibility(View.GONE)
        binding?.shimmerLayout?.setVisibility(View.VISIBLE)
        // The shimmer is shown in both cases but only animated when the dashboard is not notified.
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.startShimmer()
        }
    }

    //Showing Sorting Dialog
    fun showSortingDialog() {
        val dialog: Dialog = CustomDialogSorting((requireActivity()))
        dialog.setCancelable(true)
        dialog.show()
        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).showDialogShadow()
            }
        } catch (e: Exception) {
        }
        // Dialog dismissal is handled by the fragment-level handler.
        dialog.setOnDismissListener { di: DialogInterface ->
            showSortingDialogOnDismiss(
                this, di
            )
        }
    }

    fun updateFavoriteStatusInPopUpWindow() {
        try {
            // No focused row or no poster adapter throws, and the exception is dropped, so nothing
            // is updated.
            val mainRvItem = binding!!.rvMainContent.focusedChild
            val rvInsideMainRV =
                mainRvItem!!.findViewById<DpadRecyclerView>(R.id.mainRecyclerView)
            val currenySposter =
                rvInsideMainRV.adapter as MoviePosterAdapter?
            currenySposter!!.updateFavoriteStatusInPopUpWindow()
        } catch (e: Exception) {
        }
    }

    fun updateMovieAdapterFromMasterSearch() {
        try {
            // Both favorites loaders share one job and one list, so the previous run is cancelled
            // before the list is cleared and refilled.
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (e: Exception) {
        }
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            movieFavouritesListFromLocalDB.clear()
            // The list is read right after this returns, so the load must have filled it by then.
            withContext(Dispatchers.IO) { loadFavouritesFromLocalDb(this@MoviesFragment) }
            if (movieFavouritesListFromLocalDB.isNotEmpty()) {
                val mmc = createAndReturnFavoriteModel()
                movieCategoriesAdapter?.updateAdapterFromTopPicks(mmc)
            } else {
                // This flag decides which row reveals the slider on dpad up.
                AppConst.isMovieFavoritesRowShowing = false
                movieCategoriesAdapter?.removeFavoritesRowFromTopPicks()
            }
            // The resumed-from marker is cleared once favorites are refreshed.
            AppConst.moviesFragmentResumedFrom = ""
            (getContext() as DashboardTVActivity).notifyTopPicksAdapter()
            (getContext() as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
        }
    }

    fun updateMovieFavoritesInAdapterFromLocalDB(
        calledFrom: String?, categoryID: String?, streamID: String?, position: Int
    ) {
        try {
            fetchFavoritesFromLocalDB?.cancelChildren()
            fetchFavoritesFromLocalDB?.cancel()
        } catch (e: Exception) {
        }
        fetchFavoritesFromLocalDB = lifecycleScope.launch(Dispatchers.Main) {
            movieFavouritesListFromLocalDB.clear()
            // Runs on IO; the list is only read back on Main.
            withContext(Dispatchers.IO) { loadFavouritesFromLocalDbForAdapter(this@MoviesFragment) }
            if (movieFavouritesListFromLocalDB.isNotEmpty()) {
                val mmc = createAndReturnFavoriteModel()
                movieCategoriesAdapter?.addFavoritesInAdapter(
                    mmc, rowIndex, calledFrom, categoryID, streamID
                )
            } else {
                AppConst.isMovieFavoritesRowShowing = false
                movieCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, position)
                // The adapter named by calledFrom is left alone; any other value notifies no extra
                // adapter.
                if (calledFrom == "top_picks") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    }
                } else if (calledFrom == "continue_watching") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                    }
                } else if (calledFrom == "popup") {
                    if (contextt is DashboardTVActivity) {
                        (contextt as DashboardTVActivity).notifyTopPicksAdapter()
                        (contextt as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    }
                }
            }
        }
    }

    private val constraintSetMainContent = ConstraintSet()
    private val constraintSetHeadertitles = ConstraintSet()

    private var moviesSliderAdapter: MoviesSliderAdapter? = null
    private var rowIndex: Int = 0


}
