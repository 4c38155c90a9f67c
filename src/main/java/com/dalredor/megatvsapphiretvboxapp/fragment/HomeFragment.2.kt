package com.dalredor.megatvsapphiretvboxapp.fragment


import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.TopPicksAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.util.ArrayList

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {

    var binding: FragmentHomeBinding? = null

    var contextt: Context? = null

    private lateinit var adapterRecentlyAdded: TopPicksAdapter
    var adapterContinueWatchingMovies: ContinueWatchingMoviesSeriesAdapter? = null
    private var layoutManagerRecentlyAdded: RecyclerView.LayoutManager? = null
    private val setSliderImages = ArrayList<RecentMoviesInfoModel>()

    /**
     * Bound to the main looper, so the slider runnable always runs on the UI thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null

    private var zoom_out_4: Animation? = null
    private var screenNumber = 1
    var selectedIndex = 0

    // Shows the poster and name of a top-picks series with a fade-in, then asks the dashboard for its details.
    private fun showTopPicksSeriesInfoPosterAndName(posterUrl: String?, seriesName: String?, seriesId: String?) {
        // Placeholder and error colours follow night mode, so an empty or failed poster shows as a
        // plain black or white background. Load errors, including a missing binding, are swallowed
        // and the name is still set.
        if (AppConst.useCustomAppBackgrounds) {
            if (Common.getNightMode(contextt)) {
                try {
                    Glide.with(this).load(posterUrl).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                        .addListener(`HomeFragment$loadTopPicksSeriesInfoPosterAndNameOneStream$1$1`(this))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            } else {
                try {
                    Glide.with(this).load(posterUrl).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                        .addListener(`HomeFragment$loadTopPicksSeriesInfoPosterAndNameOneStream$1$2`(this))
                        .into(binding?.imageView2!!)
                } catch (e: Exception) {
                }
            }
        } else if (Common.getNightMode(contextt)) {
            try {
                Glide.with(this).load(posterUrl).placeholder(R.color.black).error(R.color.black).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                    .into(binding?.imageView2!!)
            } catch (e: Exception) {
            }
        } else {
            try {
                Glide.with(this).load(posterUrl).placeholder(R.color.white).error(R.color.white).dontAnimate().transition(DrawableTransitionOptions.withCrossFade(400))
                    .into(binding?.imageView2!!)
            } catch (e: Exception) {
            }
        }

        binding?.movieNameTopPics?.text = seriesName
        // Cleared here because the details fetched below belong to the new series.
        binding?.movieGenreTopPics?.text = ""

        val animator = ObjectAnimator.ofFloat(binding?.movieNameTopPics, "alpha", 0.0f, 1.0f)
        animator.duration = 1000L
        animator.addListener(`HomeFragment$loadTopPicksSeriesInfoPosterAndNameOneStream$1$3`(this))
        animator.start()

        try {
            val context = contextt
            // Details are requested only when the host is the dashboard activity.
            if (context is DashboardTVActivity) {
                context.fetchSeriesDetailsOneStreamAPI(seriesId)
            }
        } catch (e: Exception) {
        }
    }

    private fun onHomeSliderListChanged(list: ArrayList<RecentMoviesInfoModel>?): Unit {
        // The index, the stored slides and the info fields are reset before the new list is
        // checked, so a null or empty list leaves no old slide showing.
        this.selectedIndex = 0
        this.setSliderImages.clear()
        this.resetSliderInfoParams()
        if (list != null && !list.isEmpty()) {
            this.setSliderImages.addAll(list)
            var currentBinding: FragmentHomeBinding? = this.binding
            if (currentBinding != null) {
                // 0 is View.VISIBLE and 8 is View.GONE.
                currentBinding.containerSliderText?.visibility = 0
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.indicatorGroup?.visibility = 0
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.buttonContainer?.visibility = 0
            }

            this.setupIndicators()
        } else {
            var currentBinding: FragmentHomeBinding? = this.binding
            if (currentBinding != null) {
                currentBinding.containerSliderText?.visibility = 8
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.indicatorGroup?.removeAllViews()
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.indicatorGroup?.visibility = 8
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.buttonContainer?.visibility = 8
            }
        }

        return Unit
    }

    private fun onTopAddedListChanged(list: ArrayList<RecentMoviesInfoModel>?): Unit {
        if (list != null && !list.isEmpty()) {
            var currentBinding: FragmentHomeBinding? = this.binding
            if (currentBinding != null) {
                currentBinding.tvTopPicks?.text = this.getString(R.string.top_picks_for_you)
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.tvTopPicks?.visibility = 0
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.rvTopAdded?.visibility = 0
            }
        } else {
            var currentBinding: FragmentHomeBinding? = this.binding
            if (currentBinding != null) {
                currentBinding.tvTopPicks?.text = ""
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.tvTopPicks?.visibility = 8
            }

            currentBinding = this.binding
            if (currentBinding != null) {
                currentBinding.rvTopAdded?.visibility = 8
            }
        }

        // Runs for empty lists too, so the adapter never keeps items from an earlier list.
        this.adapterRecentlyAdded.updateDataSet(list!!)
        return Unit
    }

    /**
     * Stops any pending slide first so it cannot fire as well, then posts the slider runnable at
     * once instead of waiting for the next tick. Does nothing while no runnable is set.
     */
    private fun nextSlide() {
        this.stopSliderHandler()
        if (this.runnable != null) {
            handler.post(runnable!!)
        }
    }

    private fun observeHomeSliderList() {
        // Observing with the view's lifecycle drops the observer when the view is destroyed, so
        // updates never reach a dead binding. The cast throws if the host is not the dashboard
        // activity.
        val triggerInfo = (contextt as DashboardTVActivity).viewModelClass.getHomeSliderList()
        val viewLifecycleOwner: LifecycleOwner = this.viewLifecycleOwner
        triggerInfo.e(
            viewLifecycleOwner
        ) { list -> this.onHomeSliderListChanged(list as ArrayList<RecentMoviesInfoModel>?) }
    }

    private fun observeRecyclerviewTopAdded() {
        val triggerInfo = (contextt as DashboardTVActivity).viewModelClass.getRecenttlyAddedVODList()
        val viewLifecycleOwner: LifecycleOwner = this.viewLifecycleOwner
        triggerInfo.e(
            viewLifecycleOwner
        ) { list -> this.onTopAddedListChanged(list as ArrayList<RecentMoviesInfoModel>?) }
    }

    private fun previousSlide() {
        // Lowers the index by two, not one, before the slider runnable runs again, so the net step
        // back depends on how that runnable moves selectedIndex.
        this.selectedIndex -= 2
        this.stopSliderHandler()
        if (this.runnable != null) {
            handler.post(runnable!!)
        }
    }

    private fun recentlyAddedAdapterSet() {
        val contextt = contextt!!
        adapterRecentlyAdded = TopPicksAdapter(
            contextt, ArrayList(), binding?.imageView2,
            -1, this.lifecycleScope, Common.repo
        )

        binding?.rvTopAdded?.let {

            binding?.rvTopAdded?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                // Lays out half the row's width ahead of the start edge, so items before the
                // focused one are already built when scrolling back.
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    val width = binding?.rvTopAdded?.width
                    return width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

            val offsetPx: Int = Common.convertPixeltoDp(35, requireContext())

            // Keeps the focused item aligned near the start of the row.
            val alignment = ParentAlignment(
                ParentAlignment.Edge.MIN,
                offsetPx,
                0.45f,
                true,
                false
            )

            binding?.rvTopAdded?.setParentAlignment(alignment, true)

            val interpolator = LinearInterpolator()
            binding?.rvTopAdded?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                // A scroll back (dx < 0) takes 200 ms, a scroll forward 250 ms, both linear.
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    val duration: Long = if (dx < 0) {
                        200L
                    } else {
                        250L
                    }
                    return duration.toInt()
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            })

            binding?.rvTopAdded?.setHasFixedSize(true)

            binding?.rvTopAdded?.setFocusOutAllowed(false, false)

            // No item animator, so data updates rebind rows without change animations.
            binding?.rvTopAdded?.itemAnimator = null

            binding?.rvTopAdded?.adapter?.setHasStableIds(true)

            binding?.rvTopAdded?.adapter = adapterRecentlyAdded


            binding?.rvTopAdded?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    // Captured only after a layout pass has completed, so it stays null until the
                    // row has been laid out once.
                    layoutManagerRecentlyAdded = binding?.rvTopAdded?.layoutManager
                }
            })
        }
    }

    fun removeContinueWatchingMoviesAndNotifyAdapter() {

        try {
            // In Firebase mode the shared recent list is emptied in place and handed to the
            // adapter. In local mode the adapter gets a new empty list and the shared list is left
            // alone.
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                AppConst.movieRecentList.clear()
                adapterContinueWatchingMovies?.updateDataSet(AppConst.movieRecentList)
            } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                adapterContinueWatchingMovies?.updateDataSet(ArrayList())
            }
            binding?.tvContinueWatchingMovies?.startAnimation(zoom_out_4)
            binding?.tvContinueWatchingMovies?.visibility = View.GONE
            binding?.rvMainContent?.visibility = View.GONE

            // On screen 3 the same up-navigation as a back press is run once the row is hidden.
            if (screenNumber == 3) {
                screenNo2_dpadUP(fromBackpress = true)
            }

        } catch (e: Exception) {
        }
    }


}
