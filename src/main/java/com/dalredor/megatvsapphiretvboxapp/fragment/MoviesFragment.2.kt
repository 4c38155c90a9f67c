package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MovieCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import o4.e_2

class MoviesFragment : Fragment() {

    internal var contextt: Context? = null

    internal var movieCategoryList = ArrayList<LiveStreamCategoryIdDBModel>()
    private var movieFavouritesListFromLocalDB = ArrayList<LiveStreamsDBModel>()
    private var binding: FragmentMoviesBinding? = null

    private var slideDown: Animation? = null
    private var fadeIn: Animation? = null
    private var zoom_in_categories_title: Animation? = null
    private var zoom_out_categories_title: Animation? = null
    private var zoom_in_vod_title: Animation? = null
    private var zoom_in_vod_title_first_row_only: Animation? = null
    private var zoom_out_vod_title: Animation? = null

    private val constraintSetHeadertitles = ConstraintSet()

    private var movieFavoriteValueEventListener: ValueEventListener? = null


    private var setSliderImages = ArrayList<RecentMoviesInfoModel>()

    private var moviesSliderAdapter: MoviesSliderAdapter? = null

    internal var movieCategoriesAdapter: MovieCategoriesAdapter? = null

    private var layoutManagerMainContent: RecyclerView.LayoutManager? = null

    private var movieFavoriteListenerJob: Job? = null

    internal var rowIndex = 0

    /**
     * The RTL branch only takes effect if contextt is set before this runs, since only contextt
     * feeds the locale check.
     */
    private fun initAnimations() {
        slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        if (Common.isSelectedLocaleRTL(contextt)) {
            zoom_in_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_categories_title_rtl
            )
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_rtl)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_vod_title_rtl_first_row_only
            )
            zoom_out_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_categories_title_rtl
            )
            zoom_out_vod_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_vod_title_rtl
            )
        } else {
            zoom_in_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_categories_title
            )
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_in_vod_title_first_row_only
            )
            zoom_out_categories_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_categories_title
            )
            zoom_out_vod_title = AnimationUtils.loadAnimation(
                activity,
                R.anim.zoom_out_vod_title
            )
        }
    }

    /**
     * Builds the listener only once, so repeated calls keep the same instance and any registration
     * made with it stays valid.
     */
    private fun initializeMovieFavoriteValueEventListener() {
        if (movieFavoriteValueEventListener == null) {
            movieFavoriteValueEventListener = object : ValueEventListener {
                // Each new snapshot first cancels the job for the previous one, so only the latest
                // favorites data is still being processed.
                override fun onDataChange(snapShot: DataSnapshot) {
                    try {
                        movieFavoriteListenerJob?.cancel()
                        movieFavoriteListenerJob?.cancelChildren()
                    } catch (_: Exception) {
                    }

                    // A missing snapshot means there are no favorites, so the row is removed right
                    // away on the calling thread instead of in a coroutine.
                    try {
                        if (snapShot.exists()) {
                            // Processing runs off the main thread in lifecycleScope, so it is
                            // cancelled when the fragment's lifecycle ends.
                            movieFavoriteListenerJob = lifecycleScope.launch(Dispatchers.Default) {
                                onFavoriteMoviesDataChange(snapShot)
                            }
                        } else {
                            removeFavoriteRowAndNotifyAdapter()
                        }

                    } catch (_: Exception) {
                    }
                }

                // A cancelled query leaves the current favorites row as it is.
                override fun onCancelled(databaseError: DatabaseError) {
                }
            }
        }

    }

    internal fun isUncatCategoryAlreadyExists(): Boolean {
        // "-3" marks the uncategorized category
        for (movieCategoryItem in movieCategoryList) {
            // This is a substring test, so an ID such as "-31" also counts as a match.
            if (movieCategoryItem.liveStreamCategoryID.contains("-3")
            ) {
                return true
            }
        }
        return false
    }


    private fun observeSliderRecyclerview() {
        (contextt as DashboardTVActivity).viewModelClass.movieSliderList.observe(
            viewLifecycleOwner
        ) { sliderItemsList ->
            observeSliderRecyclerviewHelper(sliderItemsList as ArrayList<*>)
        }

    }

    /**
     * Before the adapter exists, updates are dropped silently.
     */
    private fun observeSliderRecyclerviewHelper(sliderItemsList: ArrayList<*>) {
        moviesSliderAdapter?.updateDataSet(sliderItemsList)
    }

    private fun onKeyDownHelper() {
        try {
            showQuickActionsSidebarText()
            binding?.ivViewAllCategories?.requestFocus()
            binding?.tvViewAllCategories?.text = getString(R.string.view_all_categories)
            binding?.tvSort?.text = getString(R.string.sort)
        } catch (_: Exception) {
        }
    }

    /**
     * The shared and local lists and the showing flag are reset before the row is removed, so the
     * adapter's update does not see stale favorites.
     */
    internal fun removeFavoriteRowAndNotifyAdapter() {
        AppConst.movieFavouritesList.clear()
        movieFavouritesListFromLocalDB.clear()
        AppConst.movieFavoritesRowShowing = false

        try {
            movieCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, 0)
        } catch (_: Exception) {
        }

        // Each step has its own try, so a failure in one still lets the remaining adapters be
        // notified.
        try {
            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                // The pending IDs are copied before the shared collection is cleared, so the
                // notify call keeps its own list.
                val streamIDList = ArrayList<String>()
                streamIDList.addAll(AppConst.moviesStreamIDsToNotify)
                notifySubAdapterWithStreamIDAfterResume(streamIDList)
                AppConst.moviesStreamIDsToNotify.clear()
            }
        } catch (_: Exception) {
        }

        try {
            // An empty list tells these adapters that no favorite stream IDs remain.
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).notifyTopPicksAdapterAfterResume(arrayListOf())
            }
        } catch (_: Exception) {
        }

        try {
            if (contextt is DashboardTVActivity) {
                (contextt as DashboardTVActivity).notifyContinueWatchingMoviesAdapterAfterResume(
                    arrayListOf()
                )
            }
        } catch (_: Exception) {
        }

    }

    private fun resetSliderAdapterPosition() {
        try {
            binding?.rvSliderMovies?.setSelectedPosition(0)
        } catch (_: Exception) {
        }
    }


    private fun screenNo0DpadUpHelper() {
        try {
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetHeadertitles
                .c(binding?.layout2)
        } catch (_: Exception) {
        }
    }

    private fun setSliderAdapter() {
        // The !! throws if the view binding is already gone, so this must only run while the view
        // exists.
        moviesSliderAdapter = MoviesSliderAdapter(
            requireContext(),
            setSliderImages,
            binding?.posterBGColorPalleteView!!,
            "movies",
            lifecycleScope
        )

        if (binding?.rvSliderMovies != null) {

            // Half the slider width is laid out ahead on the start side only. For a 1920 px wide
            // slider, 960 px before the first visible item and nothing past the end.
            binding!!.rvSliderMovies.setExtraLayoutSpaceStrategy(object : e_2 {
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {

                    return (0)
                }

                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {

                    return (binding!!.rvSliderMovies.width / 2)
                }

            })

            val itemSpacing: Int =
                Common.convertPixeltoDp(35, requireContext())
            val space = a_2(
                a_2.b_2.MIN_MAX,
                itemSpacing, 0.45f, true, false
            )
            binding?.rvSliderMovies?.d0(space, true)
            val constantVelocityInterpolator = LinearInterpolator()
            binding?.rvSliderMovies?.setSmoothScrollBehavior(
                SliderSmoothScrollBehavior(
                    constantVelocityInterpolator
                )
            )
            binding?.rvSliderMovies?.setHasFixedSize(true)
            // Runs before the adapter is attached, so the focus-out rule is in place when the
            // first items are bound.
            checkSliderRecyclerviewFocusOutAllowedStatus()
            binding?.rvSliderMovies?.adapter = moviesSliderAdapter
            binding?.rvSliderMovies?.S(SliderScrollListener())

        }


    }

    private fun setupClickListeners() {
        // Categories button
        binding?.ivViewAllCategories?.setOnClickListener {
            // Outside DashboardTVActivity the categories button does nothing.
            contextt?.let {
                if (it is DashboardTVActivity) {
                    showCategoriesPopup(it)
                }
            }
        }

        // Sort button
        binding?.ivSort?.setOnClickListener {
            showSortingDialog()
        }
    }

    private fun setupFocusChangeListeners() {

        binding?.ivViewAllCategories?.setOnFocusChangeListener(
            OnFocusChangeAccountListener()
        )


        binding?.ivSort?.setOnFocusChangeListener(OnFocusChangeAccountListener())
    }

    private fun setupRecyclerviewFirstTime() {

        if (binding?.rvMainContent != null) {

            val itemSpacing: Int =
                Common.convertPixeltoDp(1, requireContext())
            val space = a_2(
                a_2.b_2.MIN,
                itemSpacing, 0.4f, true, false
            )
            binding?.rvMainContent?.d0(space, true)

            binding?.rvMainContent?.setHasFixedSize(true)
            // At most one alignment is kept pending, so held D-pad keys do not queue up a backlog
            // of scrolls.
            binding?.rvMainContent?.setSmoothScrollMaxPendingAlignments(1)
            binding?.rvMainContent?.setSmoothFocusChangesEnabled(true)

            val constantVelocityInterpolator = MainContentSmoothScrollBehavior()
            binding?.rvMainContent?.setSmoothScrollBehavior(
                constantVelocityInterpolator
            )
            // Keeps five off-screen rows bound, so scrolling back to them does not rebind them.
            binding?.rvMainContent?.setItemViewCacheSize(5)


            binding?.rvMainContent?.b0(
                true,
                false
            )
            binding?.rvMainContent?.c0(
                false,
                false
            )

            binding?.rvMainContent?.addItemDecoration(x4.b_2.d.a(50, 0, 0))


            // The layout manager is recaptured after every completed layout, so the stored
            // reference follows the list's current one.
            binding?.rvMainContent?.S(object : DpadRecyclerView.d_2 {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    layoutManagerMainContent = binding?.rvMainContent?.layoutManager

                }
            })


        }
    }

}
