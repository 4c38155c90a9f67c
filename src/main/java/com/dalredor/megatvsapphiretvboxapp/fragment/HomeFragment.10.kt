package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {
    var binding: FragmentHomeBinding? = null
    var contextt: Context? = null

    private var runnable: Runnable? = null
    private var onCreate = false
    private var screenNumber = 0
    private val posterAutoScrollTime = 3500
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var setSliderImages: ArrayList<RecentMoviesInfoModel> = ArrayList()
    private var zoom_out: Animation? = null
    private var zoom_out_2: Animation? = null

    private val constraintSetHeadertitles = ConstraintSet()
    private val constraintSetSliderView = ConstraintSet()
    private val constraintSetEmptyHomeSlider = ConstraintSet()
    private var rowIndex: Int = -1

    fun removeContinueWatchingSection() {
        screenNo2_dpadUP(false)
        binding?.rvTopAdded?.requestFocus()
        binding?.tvContinueWatchingMovies?.visibility = View.GONE
        binding?.rvMainContent?.visibility = View.GONE
    }

    fun resumeSliderHandler() {
        try {
            // The first call after creation only clears onCreate and does not schedule the slider;
            // later calls resume it.
            if (onCreate.not()) {
                // Auto-scroll resumes only on screen 0 and only when there are slider images to
                // cycle.
                if (screenNumber == 0 && setSliderImages.isNotEmpty()) {
                    // This flag works once: it is set back to "false" here, so later resumes wait
                    // the full 3500 ms.
                    if (AppConst.resumeHomeSliderInstantly == "true") {
                        AppConst.resumeHomeSliderInstantly = "false"
                        runnable?.let { handler.post(it) }
                    } else {
                        runnable?.let { handler.postDelayed(it, posterAutoScrollTime.toLong()) }
                    }
                }
            } else {
                onCreate = false
            }
        } catch (e: Exception) {
        }
    }

    fun screenNo0_dpadUP() {
        try {
            Common.animationCompleteCallback(binding?.layout_2)
            // Records the current constraints of layout_2 into this set, after the pending
            // animation callback.
            constraintSetHeadertitles.clone(binding?.layout_2)

            // contextt must be a DashboardTVActivity; otherwise the cast throws, the empty catch
            // ends the method, and rowIndex and screenNumber stay as they were.
            Common.unBlockFocus((contextt as DashboardTVActivity).binding?.containerHeader)

            Common.blockFocus(binding?.rvMainContent)
            Common.blockFocus(binding?.rvTopAdded)
            Common.blockFocus(binding?.buttonContainer)
            Common.blockFocus(binding?.containerTopPicks)

            (contextt as DashboardTVActivity).binding?.tabHome?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()
            AppConst.shouldRefreshHomeSectionAdapters = true

            if (AppConst.useColorPickerEffect) {
                // The !! throws if binding is null, which skips everything below, including the
                // screen and row updates.
                Common.setDefaultThemeBackgroundColor(binding?.posterBGColorPalleteView!!)
            }

            binding?.tvTopPicks?.startAnimation(zoom_out)

            // These run only if every step above succeeded, since any exception is swallowed.
            rowIndex = 1
            screenNumber = 0
        } catch (_: Exception) {
        }
    }

    fun screenNo1_dpadUP() {
        try {

            // With slider images, moving up returns to the slider (screen 0); with none, focus
            // goes to the header and screenNumber stays 1.
            if (setSliderImages.isNotEmpty()) {
                Common.animationCompleteCallback(binding?.layout_2)
                constraintSetSliderView.clone(binding?.layout_2)

                Common.unBlockFocus(binding?.buttonContainer)
                binding?.button?.requestFocus()

                (contextt as DashboardTVActivity).showHeaderSection()
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.containerHeader, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.ivLogo, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvProfile, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvVpn, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvAnnouncement, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.announcementDot, "alpha", 0f, 1f)
                    )
                    // The header views fade in together over 1000 ms.
                    duration = 1000
                }.start()

                binding?.tvTopPicks?.startAnimation(zoom_out_2)

                if (handler != null) {
                    binding?.imageView2?.visibility = View.GONE
                    ObjectAnimator.ofFloat(binding?.sliderImageView1, "alpha", 0f, 1f)
                        .setDuration(400).apply {
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    // The slider image becomes visible after its 400 ms fade-in,
                                    // and only if it was GONE.
                                    if (binding?.sliderImageView1?.visibility == View.GONE) {
                                        binding?.sliderImageView1?.visibility = View.VISIBLE
                                    }
                                }
                            })
                        }.start()
                    // Restarts slider auto-scroll 3500 ms after returning to the slider.
                    runnable?.let { handler.postDelayed(it, posterAutoScrollTime.toLong()) }
                }

                rowIndex = 2
                // Screen 0 is assumed to be one step above the current screen here, unlike the
                // else branch, which sets the value directly.
                screenNumber--

            } else {
                Common.animationCompleteCallback(binding?.layout_2)
                constraintSetEmptyHomeSlider.clone(binding?.layout_2)

                Common.unBlockFocus((contextt as DashboardTVActivity).binding?.containerHeader)

                binding?.tvTopPicks?.startAnimation(zoom_out_2)
                (contextt as DashboardTVActivity).binding?.tabHome?.setBackgroundResource(R.drawable.selector_header_titles)
                (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()

                AppConst.shouldRefreshHomeSectionAdapters = true

                Common.setDefaultThemeBackgroundColor(binding?.posterBGColorPalleteView!!)
                try {
                    // The movies preview wins when its adapter exists and has items; otherwise
                    // movies are hidden and the series row is checked the same way.
                    if (binding?.rvMainContent?.adapter != null && binding?.rvMainContent?.adapter?.itemCount != 0) {
                        showContinueWatchingMoviesRecyclerviewPreview()
                    } else {
                        hideContinueWatchingMoviesSection()
                        // A missing series adapter is treated like an empty one: the section is
                        // hidden.
                        if (binding?.rvContinueWatchingSeries?.adapter != null) {
                            if (binding?.rvContinueWatchingSeries?.adapter?.itemCount != 0) {
                                showContinueWatchingSeriesRecyclerviewPreview()
                            } else {
                                hideContinueWatchingSeriesSection()
                            }
                        } else {
                            hideContinueWatchingSeriesSection()
                        }
                    }
                } catch (_: Exception) {
                }

                binding?.imageView2?.visibility = View.GONE

                rowIndex = 1
                screenNumber = 1
            }

        } catch (_: Exception) {
        }
    }

}
