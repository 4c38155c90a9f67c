package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import java.util.ArrayList

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {

    var binding: FragmentHomeBinding? = null
    var contextt: Context? = null

    //Adapters
    var adapterContinueWatchingSeries: ContinueWatchingMoviesSeriesAdapter? = null

    private lateinit var setSliderImages: ArrayList<RecentMoviesInfoModel>


    private var screenNumber = 0
    private var zoom_out_4: Animation? = null
    private var zoom_in: Animation? = null

    //ConstraintLayout
    private val constraintSetEmptyHomeSlider = ConstraintSet()


    /**
     * Empties the continue-watching series list, hides its title and row, and moves dpad focus for
     * screens 3 and 4.
     */
    internal fun removeContinueWatchingSeriesAndNotifyAdapter() {
        // Any exception is swallowed, so a failure partway through can leave the row visible or
        // the list uncleared.
        try {
            if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                AppConst.continueWatchingSeriesListFromFirebase.clear()
            } else if (Common.getAppStoragePreferenceMode(contextt) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                adapterContinueWatchingSeries?.updateDataSet(java.util.ArrayList())
            }

            adapterContinueWatchingSeries?.updateDataSet(AppConst.continueWatchingSeriesListFromFirebase)

            binding?.tvContinueWatchingSeries?.startAnimation(zoom_out_4)
            binding?.tvContinueWatchingSeries?.visibility = View.GONE
            binding?.rvContinueWatchingSeries?.visibility = View.GONE

            // Only screens 4 and 3 run a dpad-up handler after the row is hidden. Every other
            // screen keeps its current focus.
            if (screenNumber == 4) {
                screenNo4_dpadUP(true)
            } else if (screenNumber == 3) {
                screenNo2_dpadUP(true)
            }

        } catch (err: Exception) {
        }
    }


    private fun resetSliderInfoParams() {
        binding?.sliderMovieTitle?.text = ""
        // Resource id 0 clears the image instead of loading one.
        binding?.sliderImageView1?.setImageResource(0)
        // Two line breaks keep the description at least two lines tall. INVISIBLE keeps its space,
        // unlike GONE, so the slider layout does not shift.
        binding?.sliderMovieDescription?.text = "\n \n"
        binding?.sliderMovieDescription?.visibility = View.INVISIBLE
        binding?.containerSliderTvRating?.visibility = View.GONE
        binding?.sliderTvDuration?.visibility = View.GONE
        binding?.sliderTvReleaseDate?.text = ""
        binding?.sliderTvReleaseDate?.visibility = View.GONE
        binding?.sliderTvGenre?.text = ""
        binding?.sliderTvGenre?.visibility = View.GONE
        binding?.sliderTvGenreTitle?.visibility = View.GONE
        binding?.sliderTvDirector?.text = ""
        binding?.sliderTvDirector?.visibility = View.INVISIBLE
        binding?.sliderTvDirectorTitle?.visibility = View.INVISIBLE
        binding?.tvVideoQualityName?.visibility = View.GONE
        binding?.tvAudioQualityName?.visibility = View.INVISIBLE
        binding?.buttonTrailer?.visibility = View.INVISIBLE
    }


    private fun setContinueWatchingMoviesRecyclerviewForFirstTime() {

        binding?.rvMainContent?.setExtraLayoutSpaceStrategy(
            object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    // The !! throws if binding or the row is gone when layout asks. Half the row
                    // width is laid out ahead of the start and nothing past the end; a 1920 px row
                    // gets 960 px extra.
                    return binding?.rvMainContent?.width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

        if(binding?.rvMainContent!=null) {
            // requireContext throws if the fragment is not attached.
            val topPaddingFocus = Common.convertPixeltoDp(35, requireContext())
            val alignment = ParentAlignment(ParentAlignment.Edge.MIN, topPaddingFocus, 0.45f, true, false)
            binding?.rvMainContent?.setParentAlignment(alignment, true)

            val interpolator = LinearInterpolator()
            binding?.rvMainContent?.setSmoothScrollBehavior(
                SetContinueWatchingMoviesScrollBehavior(
                    interpolator
                )
            )

            binding?.rvMainContent?.setFocusOutAllowed(false, false)
        }

    }


    private fun setContinueWatchingSeriesRecyclerviewForFirstTime() {

        binding?.rvContinueWatchingSeries?.setExtraLayoutSpaceStrategy(
            object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Same rule as the movies row: half the width before the start, none after,
                    // and !! throws if binding or the row is null.
                    return binding?.rvContinueWatchingSeries?.width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

        if(binding?.rvContinueWatchingSeries!=null) {
            val topPaddingFocus = Common.convertPixeltoDp(35, requireContext())
            val alignment = ParentAlignment(ParentAlignment.Edge.MIN, topPaddingFocus, 0.45f, true, false)
            binding?.rvContinueWatchingSeries?.setParentAlignment(alignment, true)

            val interpolator = LinearInterpolator()
            binding?.rvContinueWatchingSeries?.setSmoothScrollBehavior(
                SetContinueWatchingSeriesScrollBehavior(
                    interpolator
                )
            )

            binding?.rvContinueWatchingSeries?.setFocusOutAllowed(false, false)
        }

    }


    private fun setEmptySliderConstraintSet() {
        try {
            constraintSetEmptyHomeSlider.applyTo(binding?.layout_2)
            // If setSliderImages was never assigned, this throws and the catch drops it. The
            // constraint set has still been captured from layout_2 by then.
            if (setSliderImages.isEmpty()) {
                binding?.containerSliderText?.visibility = View.GONE
                binding?.indicatorGroup?.visibility = View.GONE
                binding?.buttonContainer?.visibility = View.GONE
                binding?.tvTopPicks?.startAnimation(zoom_in)
                // Later handlers branch on screenNumber, so an empty slider starts navigation on
                // screen 1.
                screenNumber = 1
            }
    }catch (err: Exception){}
    }

    // Selects the first item of the continue-watching movies row and focuses it
    private fun setFocusOnContinueWatchingRecyclerviewMovies(fragment: HomeFragment) {
            fragment.binding?.rvMainContent?.setSelectedPosition(0)
            fragment.binding?.rvMainContent?.requestFocus()
    }

    // Selects the first item of the continue-watching series row and focuses it
    private fun setFocusOnContinueWatchingRecyclerviewSeries(fragment: HomeFragment) {
        fragment.binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
        fragment.binding?.rvContinueWatchingSeries?.requestFocus()
    }


}
