package com.dalredor.megatvsapphiretvboxapp.fragment

import J2.a_2
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.MoviesSliderAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.SeriesCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import o4.e_2

class SeriesFragment : Fragment() {
    private var binding: FragmentSeriesBinding? = null

    private var setSliderImages: ArrayList<RecentMoviesInfoModel> = arrayListOf()

    var seriesCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()

    private var fadeIn: Animation? = null

    var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null

    private var layoutManagerMainContent: RecyclerView.LayoutManager? = null
    private val seriesFavouritesListFromLocalDB = ArrayList<SeriesDBModel>()

    private var seriesSliderAdapter: MoviesSliderAdapter? = null
    private var seriesFavoriteValueEventListener: ValueEventListener? = null
    private var seriesFavoriteListenerJob: Job? = null
    private var zoom_in_categories_title: Animation? = null
    private var zoom_in_vod_title: Animation? = null
    private var zoom_in_vod_title_first_row_only: Animation? = null
    private var zoom_out_categories_title: Animation? = null
    private var zoom_out_vod_title: Animation? = null
    private var slideDown: Animation? = null
    var rowIndex: Int = 0
    private val constraintSetHeadertitles = ConstraintSet()
    var contextt: Context? = null
    private fun hideOverlayMainContentFirstRow(isBackPressed: Boolean) {
        try {
            layoutManagerMainContent?.let {
                // The view at position 0 is null while that row is not laid out, and then nothing
                // is changed.
                if (it.findViewByPosition(0) != null) {
                    (layoutManagerMainContent?.findViewByPosition(0)?.findViewById(R.id.category_name) as View?)?.let {
                        val holder = layoutManagerMainContent?.findViewByPosition(0)?.findViewById(R.id.category_name) as TextView?
                        contextt?.let { context ->
                            holder?.setTextColor(Common.getColorAccordingToTheme(context, a_2.i))
                            holder?.alpha = 1f
                            // A back press drops the title's bottom padding. Otherwise the title
                            // keeps a 12 px bottom inset.
                            if (isBackPressed) {
                                holder?.setPadding(0, 0, 0, 0)
                            } else {
                                holder?.setPadding(0, 0, 0, 12)
                            }
                            holder?.startAnimation(zoom_out_vod_title)
                        }
                    }
                }
            }

        } catch (_: Exception) {

        }
    }

    private fun hideQuickActionsSidebar() {
        binding?.containerQuickActions?.visibility = View.GONE
    }

    private fun hideSeriesLoadingShimmer(shouldNotifyDashboard: Boolean) {
        // The e() call runs only when shouldNotifyDashboard is false. The shimmer is hidden in
        // both cases.
        if (!shouldNotifyDashboard) {
            binding?.shimmerLayout?.e()
        }
        binding?.shimmerLayout?.visibility = View.GONE

    }

    private fun initAnimations() {
        slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down)
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)

        // An RTL locale selects the mirrored zoom animations. Slide and fade are the same for both
        // directions.
        if (Common.isSelectedLocaleRTL(contextt)) {
            zoom_in_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_categories_title_rtl)
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_rtl)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_rtl_first_row_only)
            zoom_out_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_categories_title_rtl)
            zoom_out_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_vod_title_rtl)
        } else {
            zoom_in_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_categories_title)
            zoom_in_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title)
            zoom_in_vod_title_first_row_only = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_vod_title_first_row_only)
            zoom_out_categories_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_categories_title)
            zoom_out_vod_title = AnimationUtils.loadAnimation(activity, R.anim.zoom_out_vod_title)
        }
    }

    private fun initializeSeriesFavoriteValueEventListener() {
        // The listener is created only once, so repeated calls reuse the same instance.
        if (seriesFavoriteValueEventListener == null) {
            seriesFavoriteValueEventListener = object : ValueEventListener {
                override fun onDataChange(rootSnapshot: DataSnapshot) {
                    try {
                        // Cancel the previous rebuild first, so an older snapshot still being
                        // copied cannot overwrite the list built from this newer one.
                        seriesFavoriteListenerJob?.cancel()
                        seriesFavoriteListenerJob?.cancelChildren()
                    } catch (_: Exception) {
                    }
                    try {

                        if (rootSnapshot.exists()) {
                            // The rebuild runs off the main thread in lifecycleScope, so it is
                            // also cancelled when the fragment's lifecycle is destroyed.
                            seriesFavoriteListenerJob = lifecycleScope.launch(Dispatchers.Default) {
                                // Rebuild the local favourites list from the snapshot
                                seriesFavouritesListFromLocalDB.clear()
                                for (child in rootSnapshot.children) {
                                    child.getValue(SeriesDBModel::class.java)?.let { seriesFavouritesListFromLocalDB.add(it) }
                                }
                            }
                        } else {
                            // A missing node means there are no favourites left, so the row and
                            // the shared favourites state are cleared.
                            removeFavoriteRowAndNotifyAdapter()
                        }
                    } catch (_: Exception) {
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }
            }
        }
    }

    internal fun isUncatCategoryAlreadyExists(): Boolean {
        // The match uses contains, so any category ID with "-5" anywhere in it counts.
        return seriesCategoryList.any { item -> item.liveStreamCategoryID.contains("-5") }
    }

    private fun observeSliderRecyclerview() {
        // contextt must be a DashboardTVActivity, or the cast throws. The observer is tied to
        // viewLifecycleOwner, so it stops when the view is destroyed.
        val dashboardTVActivity = contextt as DashboardTVActivity
        dashboardTVActivity.viewModelClass.seriesSliderList.observe(viewLifecycleOwner) {
            seriesSliderAdapter?.updateDataSet(it!!)
        }
    }

    internal fun removeFavoriteRowAndNotifyAdapter() {
        // The shared list, the local list and the row flag are reset before the adapter row is
        // removed. A failure in the adapter call then leaves no stale favourites behind.
        AppConst.seriesFavouritesList.clear()
        seriesFavouritesListFromLocalDB.clear()
        AppConst.seriesFavoritesRowShowing = false
        try {
            seriesCategoriesAdapter?.removeFavoritesRowFromAdapter(rowIndex, 0)
        } catch (_: Exception) {

        }
        try {
            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                // The IDs are copied into a new list so the callee gets its own list, not the
                // shared AppConst collection.
                val list = ArrayList<String>()
                list.addAll(AppConst.seriesStreamIDsToNotify)
                notifySubAdapterWithStreamIDAfterResume(list)
            }
        } catch (_: Exception) { }

        // Each call has its own try block, so a failed cast or call here does not skip the next
        // one. Both are given an empty list.
        try { (contextt as DashboardTVActivity).notifyTopPicksAdapterAfterResume(arrayListOf()) } catch (_: Exception) { }

        try { (contextt as DashboardTVActivity).notifyContinueWatchingSeriesAdapterAfterResume(arrayListOf()) } catch (_: Exception) { }

    }
    private fun resetSliderAdapterPosition() {
        try {
            binding?.rvSliderMovies?.setSelectedPosition(0)
        } catch (e: java.lang.Exception) {

        }
    }
     private fun screenNo0DpadUpCallback() {
        try {
            Common.animationCompleteCallback(binding?.layout_2)
            constraintSetHeadertitles.c(binding?.layout_2)
        } catch (e: java.lang.Exception) {

        }
    }
    private fun setSliderAdapter() {
        // contextt and posterBGColorPalleteView must be non-null here, or the !! throws.
        seriesSliderAdapter =
            MoviesSliderAdapter(contextt!!, setSliderImages, binding?.posterBGColorPalleteView!!, "series", lifecycleScope)
        binding?.rvSliderMovies?.let {
            binding?.rvSliderMovies?.setExtraLayoutSpaceStrategy(object : e_2 {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    // The start side gets half the slider's width as extra layout space. For
                    // example, a width of 1920 gives 960, so items before the selected one are
                    // laid out ahead of scrolling. The end side gets none.
                    val startSpace = binding?.rvSliderMovies?.width!!/2

                    return startSpace
                }
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })
            val pixelOffset = Common.convertPixeltoDp(35, requireContext())
            val alignment = com.rubensousa.dpadrecyclerview.a_2(
                com.rubensousa.dpadrecyclerview.a_2.b_2.MIN_MAX, pixelOffset, 0.45f, true,
                false
            )
            binding?.rvSliderMovies?.d0(alignment, true)

            val decelerateInterpolator = LinearInterpolator()
            binding?.rvSliderMovies?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    // UNDEFINED_DURATION lets RecyclerView derive the duration from the scroll
                    // distance. The returned interpolator keeps the speed constant.
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                    return decelerateInterpolator
                }
            })
            binding?.rvSliderMovies?.setHasFixedSize(true)


            // The focus-out status is applied before the adapter is attached.
            checkSliderRecyclerviewFocusOutAllowedStatus()

            binding?.rvSliderMovies?.adapter = seriesSliderAdapter
        }


    }

    private fun setupClickListeners() {
        binding?.let { binding ->
            binding.ivViewAllCategories?.setOnClickListener {
                // The popup opens only when the host is a DashboardTVActivity. Otherwise the click
                // does nothing.
                if (contextt is DashboardTVActivity) {
                    showCategoriesPopup(contextt as DashboardTVActivity)
                }
            }

            binding.ivSort?.setOnClickListener {
                showSortingDialog()
            }
        }
    }

    private fun setupFocusChangeListeners() {
        binding?.let { binding ->
            binding.ivViewAllCategories?.onFocusChangeListener = OnFocusChangeAccountListener()
            binding.ivSort?.onFocusChangeListener = OnFocusChangeAccountListener()
        }
    }

    private fun onKeyDownUpdateLabels() {
        try {
            showQuickActionsSidebarText()
            binding?.let {
                // Focus moves to the view-all button before the labels are set.
                it.ivViewAllCategories?.requestFocus()
                it.tvViewAllCategories?.text = getString(R.string.view_all_categories)
                it.tvSort?.text = getString(R.string.sort)
            }
        } catch (_: Exception) {
        }
    }

}
