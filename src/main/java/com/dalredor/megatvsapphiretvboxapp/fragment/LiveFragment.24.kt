package com.dalredor.megatvsapphiretvboxapp.fragment

import H.h_2
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.c_2
import androidx.fragment.app.p_2
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.LiveTVChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList

/**
 * Every cast of contextt here is to DashboardTVActivity, so the fragment must be attached to that
 * activity. Any other context throws inside smallScreen's outer try, and every later step is
 * silently skipped.
 */
class LiveFragment : p_2(), ITrafficSpeedListener {
    private var fadeIn: Animation? = null
    private var screenNumber = 0
    private var epgHandler: Handler = Handler()
    var binding: FragmentLiveBinding? = null
    private var fullScreen = false
    var contextt: Context? = null
    var liveChannelsAdapter: LiveTVChannelsAdapter? = null

    private var epgRunnable: Runnable? = null
    private var currentlyPlayingChannelStreamID: String? = null
    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel> =
        ArrayList()
    private val constraintSetMain = c_2()

    /**
     * Leaves full screen. It restores the header chrome, unblocks focus, sets screenNumber to 0,
     * scrolls the channel list to the playing channel and focuses the player. Any exception ends
     * the method quietly.
     */
    fun smallScreen() {
        try {
            fullScreen = false
            shouldBlockLeftRightDPADEvent(false)
            (contextt as DashboardTVActivity).binding?.containerHeader?.visibility =
                View.VISIBLE
            (contextt as DashboardTVActivity).binding?.containerHeader?.startAnimation(
                fadeIn
            )
            (contextt as DashboardTVActivity).binding?.cvProfile?.visibility =
                View.VISIBLE
            (contextt as DashboardTVActivity).binding?.cvProfile?.startAnimation(
                fadeIn
            )
            (contextt as DashboardTVActivity).binding?.ivLogo?.visibility =
                View.VISIBLE
            if ((contextt as DashboardTVActivity).binding != null) {
                (contextt as DashboardTVActivity).binding?.ivLogo?.startAnimation(
                    fadeIn
                )
            }
            // The announcement card is shown only when HARDCODED is false, and its focus is
            // unblocked further down under the same condition. Keep both checks in step; the VPN
            // card follows the same rule with ENABLE_VPN.
            if (!AppConst.HARDCODED) {
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.startAnimation(
                    fadeIn
                )
                (contextt as DashboardTVActivity).binding?.cvAnnouncement?.visibility =
                    View.VISIBLE
            }
            if (AppConst.ENABLE_VPN) {
                (contextt as DashboardTVActivity).binding?.cvVpn?.startAnimation(
                    fadeIn
                )
                (contextt as DashboardTVActivity).binding?.cvVpn?.visibility =
                    View.VISIBLE
            }
            (contextt as DashboardTVActivity).binding?.cvRefresh?.visibility =
                View.VISIBLE
            (contextt as DashboardTVActivity).updateAnnouncementBadge()
            Common.unBlockFocus((contextt as DashboardTVActivity).binding?.containerHeader)
            Common.unBlockFocus((contextt as DashboardTVActivity).binding?.cvProfile)
            if (!AppConst.HARDCODED) {
                Common.unBlockFocus((contextt as DashboardTVActivity).binding?.cvAnnouncement)
            }
            if (AppConst.ENABLE_VPN) {
                Common.unBlockFocus((contextt as DashboardTVActivity).binding?.cvVpn)
            }
            Common.unBlockFocus(binding?.clCategories)
            Common.unBlockFocus(binding?.clChannels)
            Common.unBlockFocus(binding?.clEpg)
            screenNumber = 0
            Common.animationCompleteCallback(binding?.layout_2)
            constraintSetMain.c(binding?.layout_2)
            binding?.clPlayer?.setBackgroundResource(R_2.drawable.selector_live_player)
            try {
                if (binding?.rvChannels != null && liveChannelsAdapter != null) {
                    if (liveListDetailAvailableChannels.isNotEmpty()) {
                        val filterNewList =
                            ArrayList<LiveStreamsDBModel>()
                        filterNewList.addAll(
                            liveListDetailAvailableChannels
                        )
                        // Index of the channel that is playing now, or -1
                        val position: Int = try {
                            // Returns -1 when nothing matches. A null
                            // currentlyPlayingChannelStreamID matches a channel whose streamId is
                            // also null.
                            filterNewList.indexOfFirst { it.streamId == currentlyPlayingChannelStreamID }
                        } catch (e: Exception) {
                            -1
                        }
                        // With no match, the list is neither scrolled nor re-highlighted. Focus
                        // still reaches the player through the final requestFocus.
                        if (position != -1) {
                            binding?.rvChannels?.layoutManager?.scrollToPosition(position)
                            // A null stream ID is passed on as an empty string.
                            liveChannelsAdapter?.setSelectedChannelStreamID(
                                currentlyPlayingChannelStreamID ?: ""
                            )
                            try {
                                val rvChannels = binding?.rvChannels
                                // RecyclerView throws if notifyDataSetChanged runs while it is
                                // computing a layout. The refresh is skipped then, and the
                                // selection shows on the next bind.
                                if (rvChannels != null && !rvChannels.isComputingLayout) {
                                    liveChannelsAdapter?.notifyDataSetChanged()
                                }
                            } catch (e: Exception) {
                            }
                            binding?.clPlayer?.requestFocus()
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Requested again outside the match branch, so the player gets focus even when the
            // list is empty or the playing channel is not found.
            binding?.clPlayer?.requestFocus()
        } catch (e: Exception) {
        }
    }

    fun stopEPGHandler() {
        try {
            epgHandler.removeCallbacks(epgRunnable!!)
            // Clears every pending callback and message on epgHandler, not only epgRunnable.
            epgHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    fun stopHeaderFooterRunnable() {
        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler != null) {
            binding?.layoutSmartersPlayerLiveIjk?.videoView?.hideShowHeaderFooterHandler?.removeCallbacksAndMessages(
                null
            )
        }
    }

    fun updateChannelLogo(currentChannelLogo:String?) {
        val defaultResource = try {
            // In night mode the non-dark logo is used. If the mode can't be read, the resource
            // falls back to 0.
            if (Common.getNightMode(contextt)) R_2.drawable.logo_announcements else R_2.drawable.logo_announcements_dark
        } catch (e: Exception) {
            0
        }

        try {
            // A null or empty URL shows the default logo on the player and clears the EPG-section
            // logo.
            if (currentChannelLogo == null || currentChannelLogo == "") {
                binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                    h_2.f(
                        requireContext().resources,
                        defaultResource,
                        null
                    )
                )
                binding?.ivChannelLogoEpgSection?.setImageResource(0)
            } else {
                // The player logo is loaded at 80 x 55 with the default as placeholder. The
                // EPG-section logo uses no size override and no placeholder.
                Glide.with(requireContext())
                    .load(currentChannelLogo)
                    .override(80, 55)
                    .placeholder(defaultResource)
                    .into(binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo!!)

                Glide.with(requireContext())
                    .load(currentChannelLogo)
                    .into(binding?.ivChannelLogoEpgSection!!)
            }
        } catch (e: Exception) {
            // Reached when Glide fails or a target view is missing (the !! throws). It applies the
            // same fallback as an empty URL.
            binding?.layoutSmartersPlayerLiveIjk?.ivChannelLogo?.setImageDrawable(
                h_2.f(
                    requireContext().resources,
                    defaultResource,
                    null
                )
            )
            binding?.ivChannelLogoEpgSection?.setImageResource(0)
        }
    }

    /**
     * Touches only the EPG-section logo. Empty input or any failure leaves it blank.
     */
    fun updateChannelLogoInSmallEPGWindow(currentChannelLogo:String?) {
        try {
            if (currentChannelLogo == null || currentChannelLogo == "") {
                binding?.ivChannelLogoEpgSection?.setImageResource(0)
            } else {
                Glide.with(requireContext())
                    .load(currentChannelLogo)
                    .into(binding?.ivChannelLogoEpgSection!!)
            }
        } catch (e: Exception) {
            binding?.ivChannelLogoEpgSection?.setImageResource(0)
        }
    }

}
