package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentHomeBinding
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.text.DateFormat
import java.util.Date

class HomeFragment : Fragment(), CustomKeyboardCallbackListener {

    val TAG: String = "HomeFragment"

    var binding: FragmentHomeBinding? = null

    var dt: Date? = null
    var df: DateFormat? = null
    var elv: String? = null
    var fmw: String? = null

    //Started With 1, Meaning where Recently Added Visible....
    private var screenNumber = 1
    private var pauseChangePhotoEffect = false

    // set the width of the image
    private val imageWidth = 1200

    // set the height of the image
    private val imageHeight = 1000


    private val constraintSetRecentlyAdded = ConstraintSet()

    private val constraintSetMainContent = ConstraintSet()

    private var setSliderImages = arrayListOf<RecentMoviesInfoModel>()
    private var currentlyZoomRecyclerViewIndex = 0


    private var zoom_out_4: Animation? = null

    private var zoom_in_4: Animation? = null

    /**
     * Moves focus up to the recently added row, so screenNumber ends one lower. When fromBackpress
     * is true it always ends at 2.
     */
    fun screenNo2_dpadUP(fromBackpress: Boolean) {
        try {
            //Move to recently added top
            if (fromBackpress) {
                // Set to 3 so the decrement below lands on 2, whatever screen the back press came
                // from.
                screenNumber = 3
                if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                        ?: 0) > 0
                ) {
                    // Resets the movies row to its first item so that coming back down starts at
                    // the top.
                    binding?.rvMainContent?.setSelectedPosition(0)
                }
            }

            //Go Up
            screenNumber--
            Common.animationCompleteCallback(binding?.layout_2)
            constraintSetRecentlyAdded.applyTo(binding?.layout_2)
            pauseChangePhotoEffect = false
            binding?.posterBGColorPalleteView?.visibility = View.GONE
            // -1 means no row index is zoomed after returning to the recently added layout.
            currentlyZoomRecyclerViewIndex = -1
            ObjectAnimator.ofFloat(binding?.imageView2, "alpha", 0f, 1f).setDuration(500).start()

            if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                    ?: 0) > 0
            ) {
                showContinueWatchingMoviesRecyclerviewPreview()
                binding?.tvContinueWatchingSeries?.clearAnimation()
                binding?.tvContinueWatchingMovies?.startAnimation(zoom_out_4)

                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(
                        binding?.palleteOverlayView,
                        "alpha", 1f, 0f
                    ),
                    ObjectAnimator.ofFloat(
                        binding?.tvContinueWatchingMovies,
                        "alpha", 1f, 0.5f
                    )
                )
                // The overlay is only set to GONE after its fade finishes, so the fade stays
                // visible instead of being cut off.
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding?.palleteOverlayView?.visibility = View.GONE
                    }
                })
                set.setDuration(300).start()
            } else {
                hideContinueWatchingMoviesSection()
            }
            // The series section is hidden whenever its adapter is missing or empty, whichever
            // branch ran above.
            if (binding?.rvContinueWatchingSeries?.adapter == null || ((binding?.rvContinueWatchingSeries?.adapter?.itemCount)
                    ?: 0) <= 0
            ) {
                hideContinueWatchingSeriesSection()
            }
            binding?.rvTopAdded?.requestFocus()
            // The header is only animated in when there are no slider images.
            if (setSliderImages.isEmpty()) {
                showHeaderSectionWithAnimation()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Moves up from the series row. It goes to the movies row (screen 3) when that row has items,
     * otherwise two rows up to recently added (screen 2). For example, 4 becomes 3, or 4 becomes 2
     * when the movies row is empty.
     */
    fun screenNo4_dpadUP(fromBackpress: Boolean) {
        try {
            if (fromBackpress) {
                // Set to 4 so the decrements below land on 3 or 2.
                screenNumber = 4
                if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount
                        ?: 0) > 0
                ) {
                    binding?.rvContinueWatchingSeries?.setSelectedPosition(0)
                }
            }

            // An empty movies row is skipped, so focus never lands on a hidden row.
            if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount
                    ?: 0) > 0
            ) {
                screenNumber--
                Common.animationCompleteCallback(binding?.layout_2)
                constraintSetMainContent.applyTo(binding?.layout_2)
                // Stays true while the main content layout is shown, and is set back to false when
                // returning to recently added.
                pauseChangePhotoEffect = true
                binding?.tvContinueWatchingMovies?.startAnimation(zoom_in_4)
                showContinueWatchingMoviesRecyclerviewPreview()
                // The focused row label fades from 0.5 to full alpha, and the row it leaves dims
                // to 0.5.
                ObjectAnimator.ofFloat(binding?.tvContinueWatchingMovies, "alpha", 0.5f, 1f)
                    .setDuration(300).start()

                if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount
                        ?: 0) > 0
                ) {
                    showContinueWatchingSeriesRecyclerviewPreview()
                    binding?.tvContinueWatchingSeries?.startAnimation(zoom_out_4)
                    val set = AnimatorSet()
                    set.playTogether(
                        ObjectAnimator.ofFloat(
                            binding?.tvContinueWatchingSeries,
                            "alpha", 1f, 0.5f
                        )
                    )
                    set.setDuration(300).start()
                } else {
                    hideContinueWatchingSeriesSection()
                }
                binding?.rvMainContent?.requestFocus()
            } else {
                //Move Two Steps
                screenNumber -= 2
                Common.animationCompleteCallback(binding?.layout_2)
                constraintSetRecentlyAdded.applyTo(binding?.layout_2)
                pauseChangePhotoEffect = false
                binding?.posterBGColorPalleteView?.visibility = View.GONE
                currentlyZoomRecyclerViewIndex = -1
                ObjectAnimator.ofFloat(binding?.imageView2, "alpha", 0f, 1f).setDuration(500)
                    .start()

                if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount?:0) > 0)
                {
                    showContinueWatchingMoviesRecyclerviewPreview()
                    binding?.tvContinueWatchingMovies?.startAnimation(zoom_out_4)

                    val set = AnimatorSet()
                    set.playTogether(
                        ObjectAnimator.ofFloat(
                            binding?.palleteOverlayView,
                            "alpha", 1f, 0f
                        ),
                        ObjectAnimator.ofFloat(
                            binding?.tvContinueWatchingMovies,
                            "alpha", 1f, 0.5f
                        )
                    )
                    set.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            binding?.palleteOverlayView?.visibility = View.GONE
                        }
                    })
                    set.setDuration(300).start()
                }
                else
                {
                    hideContinueWatchingMoviesSection()

                    // With the movies row hidden, the series row takes the preview slot directly
                    // below recently added.
                    if (binding?.rvContinueWatchingSeries?.adapter != null && (binding?.rvContinueWatchingSeries?.adapter?.itemCount?:0) > 0)
                    {
                        showContinueWatchingSeriesRecyclerviewPreview()
                        binding?.tvContinueWatchingSeries?.startAnimation(zoom_out_4)
                        val set = AnimatorSet()
                        set.playTogether(
                            ObjectAnimator.ofFloat(
                                binding?.palleteOverlayView,
                                "alpha", 1f, 0f
                            ),
                            ObjectAnimator.ofFloat(
                                binding?.tvContinueWatchingSeries,
                                "alpha", 1f, 0.5f
                            )
                        )
                        set.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                binding?.palleteOverlayView?.visibility = View.GONE
                            }
                        })
                        set.setDuration(300).start()
                    }
                    else
                    {
                        hideContinueWatchingSeriesSection()
                    }
                }
                binding?.rvTopAdded?.requestFocus()
            }

        }catch (e: Exception) {
        }
    }

/**
 * Focuses the movies row only on screen 3. On other screens it just shows the preview, and it
 * hides the section when the adapter is missing or empty.
 */
fun setFocusOnContinueWatchingRecyclerviewMovies()
{
    if (binding?.rvMainContent?.adapter != null && (binding?.rvMainContent?.adapter?.itemCount?:0) > 0)
    {
        if (screenNumber == 3) {

            // The scroll and focus run 250 ms later on the main thread. If binding is null by
            // then, the safe calls make this do nothing.
            Handler(Looper.getMainLooper()).postDelayed({
                binding?.rvMainContent?.scrollToPosition(0)
                binding?.rvMainContent?.requestFocus()
            }, 250)
        }
        else
        {
            showContinueWatchingMoviesRecyclerviewPreview()
        }
    }
    else
    {
        hideContinueWatchingMoviesSection()
    }
}

}
