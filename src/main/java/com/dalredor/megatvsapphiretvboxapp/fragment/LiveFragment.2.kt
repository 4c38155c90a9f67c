package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener

/**
 * Fragment for the live tab. Every view helper below checks binding and does nothing while it is
 * null, so the helpers can be called at any point in the lifecycle without touching a released
 * layout.
 */
class LiveFragment : Fragment(), ITrafficSpeedListener {
    /**
     * Must hold a DashboardTVActivity before focusLiveTab runs, because that method casts it
     * without checking. Other helpers only read string resources from it.
     */
    var contextt: Context? = null
    var binding: FragmentLiveBinding? = null
    /**
     * Animation shared by every panel in hideHeaderFooter, so all of them fade with the same
     * timing.
     */
    private var fade_out: Animation? = null

    /**
     * Throws if contextt is null or is not a DashboardTVActivity. The background is set before
     * focus is requested, so the tab already has its selector drawable when it gains focus.
     */
    private fun focusLiveTab() {
        (contextt as DashboardTVActivity).binding
            ?.tabLive
            ?.setBackgroundResource(R.drawable.selector_header_titles)
        (contextt as DashboardTVActivity).binding
            ?.tabLive
            ?.requestFocus()
    }


    /**
     * Puts the player overlay and the guide area into the "no EPG" state. Now and next get
     * placeholder text, both times are cleared, the progress bar goes back to 0, and only the
     * not-available message stays visible. If contextt is null, both titles are set to null and
     * show as empty.
     */
    private fun hideEPGData() {
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.progressBar != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.progressBar.progress = 0
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvCurrentProgram != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvCurrentProgram.text =
                    contextt?.resources?.getString(R.string.now_program_found)
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvCurrentTime != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvCurrentTime.text = ""
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvNextProgram != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvNextProgram.text =
                    contextt?.resources?.getString(R.string.next_program_found)
            }
        }
        if (binding != null) {
            if (binding!!.layoutSmartersPlayerLiveIjk?.tvNextProgramTime != null) {
                binding!!.layoutSmartersPlayerLiveIjk!!.tvNextProgramTime.text = ""
            }
        }
        // This is the only status view left visible here. The first-time hint, the downloading
        // text, the spinner and the download container are all hidden below.
        if (binding != null) {
            if (binding!!.tvEpgNotAvailable != null) {
                binding!!.tvEpgNotAvailable?.visibility = View.VISIBLE
            }
        }
        if (binding != null) {
            if (binding!!.tvGuideMessageFirsttime != null) {
                binding!!.tvGuideMessageFirsttime?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvEpgDownloading != null) {
                binding!!.tvEpgDownloading?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.progressEpgLoading != null) {
                binding!!.progressEpgLoading?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.containerDownloadingSmartersEpg != null) {
                binding!!.containerDownloadingSmartersEpg?.visibility = View.GONE
            }
        }
    }


    /**
     * Does nothing unless llPlayerHeaderFooter is currently VISIBLE. That visibility acts as the
     * flag that the overlay is showing.
     */
    private fun hideHeaderFooter() {
        if (binding != null) {
            // All fade_out animations are started first and the views are set to GONE afterwards.
            // startAnimation does not change visibility, so the later VISIBLE checks still see the
            // same state.
            if (binding!!.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null && binding!!.layoutSmartersPlayerLiveIjk!!.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llPlayerHeaderFooter.startAnimation(
                            fade_out
                        )
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llBottomFooterIcons.startAnimation(
                            fade_out
                        )
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopRightSetting != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopRightSetting.startAnimation(
                            fade_out
                        )
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopLeftBack != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopLeftBack.startAnimation(
                            fade_out
                        )
                    }
                }
                // Brightness, pause/play and volume panels are shown only some of the time. They
                // are animated only if they are visible at this moment.
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.startAnimation(
                                    fade_out
                                )
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.startAnimation(
                                    fade_out
                                )
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.startAnimation(
                                    fade_out
                                )
                            }
                        }
                    }
                }
                // The outer container is hidden first. Each child panel is still set to GONE on
                // its own, so it stays hidden if the container is shown again.
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llPlayerHeaderFooter.visibility =
                            View.GONE
                    }
                }
                // Repeats the visibility test from the animation step. A panel that was already
                // hidden is left alone.
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null && binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llBrightness != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llBrightness.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null && binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llPausePlay != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llPausePlay.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null && binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.visibility == View.VISIBLE) {
                        if (binding != null) {
                            if (binding!!.layoutSmartersPlayerLiveIjk?.llVolume != null) {
                                binding!!.layoutSmartersPlayerLiveIjk!!.llVolume.visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llBottomFooterIcons.visibility =
                            View.GONE
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopRightSetting != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopRightSetting.visibility =
                            View.GONE
                    }
                }
                if (binding != null) {
                    if (binding!!.layoutSmartersPlayerLiveIjk?.llTopLeftBack != null) {
                        binding!!.layoutSmartersPlayerLiveIjk!!.llTopLeftBack.visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Clears the four time/description rows of the short guide and switches the area into a
     * loading state. It is the reverse of hideEPGData: the not-available message is hidden and the
     * progress spinner is shown.
     */
    private fun hideShortEPGTimeAndProgram() {
        if (binding != null) {
            if (binding!!.tvTime1 != null) {
                binding!!.tvTime1.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvTime2 != null) {
                binding!!.tvTime2.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvTime3 != null) {
                binding!!.tvTime3.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvTime4 != null) {
                binding!!.tvTime4.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc1 != null) {
                binding!!.tvDesc1.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc2 != null) {
                binding!!.tvDesc2.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc3 != null) {
                binding!!.tvDesc3.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvDesc4 != null) {
                binding!!.tvDesc4.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvEpgNotAvailable != null) {
                binding!!.tvEpgNotAvailable?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvGuideMessageFirsttime != null) {
                binding!!.tvGuideMessageFirsttime?.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.tvEpgDownloading != null) {
                binding!!.tvEpgDownloading?.visibility = View.GONE
            }
        }
        // After this method runs, the spinner is the only EPG status view left visible.
        if (binding != null) {
            if (binding!!.progressEpgLoading != null) {
                binding!!.progressEpgLoading?.visibility = View.VISIBLE
            }
        }

    }

}
