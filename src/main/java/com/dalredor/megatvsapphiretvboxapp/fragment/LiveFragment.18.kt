package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.p_2
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener

class LiveFragment : p_2(), ITrafficSpeedListener {
    // ***********these are the global variable section******
    var binding: FragmentLiveBinding? = null

    private var trans_right_out: Animation? = null


    /**
     * onBackPress hides the controls and leaves full screen only while this is true.
     */
    private var fullScreen: Boolean = false

    private var fade_out: Animation? = null




    private var episodesBoxSlideDown: Animation? = null



    /**
     * Handles the back press by closing one overlay per press: first the episodes box, then the
     * settings box, then (in full screen) the player header/footer with its controls. Leaves full
     * screen when no overlay is showing, or when the click-to-play view is showing.
     */
    fun onBackPress() {
        // Any exception from a step ends this press's handling and is not rethrown, so later steps
        // in the same press are skipped.
        try {
            // This runs before any branch, so every back press calls it, even one that closes
            // nothing.
            stopHeaderFooterRunnable()
            // The branch order sets priority: the episodes box closes first, then the settings
            // box, then the header/footer. Each press closes at most one of them.
            if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox.visibility == View.VISIBLE) {
                //hide episode box
                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox != null) {
                    // The slide-down starts before the box is set GONE in the same press. Keep
                    // this order when changing the step.
                    binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox.startAnimation(
                        episodesBoxSlideDown
                    )
                }


                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox != null) {
                    binding!!.layoutSmartersPlayerLiveIjk.rlEpisodesBox.visibility = View.GONE
                }
            } else if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox.visibility == View.VISIBLE) {
                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox != null) {
                    binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox.startAnimation(
                        trans_right_out
                    )
                }


                if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox != null) {
                    binding!!.layoutSmartersPlayerLiveIjk.rlSettingsBox.visibility = View.GONE
                }
            } else {
                // When not in full screen and no box is showing, this press changes nothing.
                if (fullScreen) {
                    //hide header
                    if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter != null
                        && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter.visibility == View.VISIBLE
                    ) {
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter != null) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter.startAnimation(
                                fade_out
                            )
                        }
                        // Brightness, pause/play and volume fade out only when they are visible.
                        // Hidden ones are left alone.
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llBrightness.startAnimation(
                                fade_out
                            )
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.startAnimation(
                                fade_out
                            )
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llVolume.startAnimation(fade_out)
                        }
                        //hide the views
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter != null) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPlayerHeaderFooter.visibility =
                                View.GONE
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk.llBrightness.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llBrightness.visibility =
                                View.GONE
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llPausePlay.visibility =
                                View.GONE
                        }
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk.llVolume.visibility == View.VISIBLE
                        ) {
                            binding!!.layoutSmartersPlayerLiveIjk.llVolume.visibility = View.GONE
                        }
                        // If the click-to-play view is showing, the same press also leaves full
                        // screen after hiding the controls.
                        if (binding != null && binding!!.layoutSmartersPlayerLiveIjk != null && binding!!.layoutSmartersPlayerLiveIjk.llClickToPlay != null && binding!!.layoutSmartersPlayerLiveIjk.llClickToPlay.visibility == View.VISIBLE
                        ) {
                            smallScreen()
                        }


                        // The return makes this press only hide the controls. The smallScreen()
                        // call below is skipped, so a second press is needed to leave full screen.
                        return
                    }
                    // This is reached only when the header/footer is already hidden or absent, so
                    // leaving full screen is the last step of the back chain.
                    smallScreen()
                }
            }
        } catch (ex: Exception) {
        }
    }
}
