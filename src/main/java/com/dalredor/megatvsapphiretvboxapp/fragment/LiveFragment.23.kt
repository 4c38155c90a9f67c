package com.dalredor.megatvsapphiretvboxapp.fragment

import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.google.firebase.database.ValueEventListener
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener

class LiveFragment : Fragment(), ITrafficSpeedListener {

    /**
     * Null when no view is bound. Every access here uses safe calls, so methods do nothing in that
     * state.
     */
    var binding: FragmentLiveBinding? = null

    /**
     * Reading this before setSelectedCategoryID throws UninitializedPropertyAccessException.
     */
    lateinit var selectedCatID: String

    private var currentlyPlayingChannelStreamID: String? = null

    private var currentlyFocusedCategoryIndex = 0
    private var currentlyFocusedChannelIndex = 0
    private var screenNumber = 0
    /**
     * Holds a time value as a Long. It starts at 0 until the first
     * setDPADLastPressTimeLiveChannels call.
     */
    private var DPADLastPressTimeLiveChannels = 0L
    private var blockLeftRightDPADEvent = false
    private var currentChannelLogo: String? = null

    private var fadeIn: Animation? = null
    private var fadeOut: Animation? = null
    private var fade_in: Animation? = null

    private var liveFavoriteValueEventListener: ValueEventListener? = null
    private var liveRecentValueEventListener: ValueEventListener? = null
    /**
     * Holds the loaded state as text and starts as "false" until set.
     */
    private var isChannelsRecyclerviewLoadedSuccessfully: String = "false"
    private var showStatusInTopRightCorner = false

    fun setChannelsRecyclerviewLoadedSuccessfully(channelsRecyclerviewLoadedSuccessfully: String) {
        isChannelsRecyclerviewLoadedSuccessfully = channelsRecyclerviewLoadedSuccessfully
    }

    fun setCurrentlyFocusedCategoryIndex(currentlyFocusedCategoryIndex: Int) {
        this.currentlyFocusedCategoryIndex = currentlyFocusedCategoryIndex
    }

    // Focusing a channel also enables the status display in the top right corner
    fun setCurrentlyFocusedChannelIndex(currentlyFocusedChannelIndex: Int) {
        showStatusInTopRightCorner = true
        this.currentlyFocusedChannelIndex = currentlyFocusedChannelIndex
    }

    fun setCurrentlyPlayingChannelStreamID(currentlyPlayingChannelStreamID: String?) {
        this.currentlyPlayingChannelStreamID = currentlyPlayingChannelStreamID
    }

    fun setDPADLastPressTimeLiveChannels(DPADLastPressTimeLiveChannels: Long) {
        this.DPADLastPressTimeLiveChannels = DPADLastPressTimeLiveChannels
    }

    fun setFadeIn(fadeIn: Animation?) {
        this.fadeIn = fadeIn
    }

    fun setFadeOut(fadeOut: Animation?) {
        this.fadeOut = fadeOut
    }

    fun setFocusOnFirstCategoryIndex() {
        // Scrolls to row 0 before requesting focus so that row can be laid out. Exceptions are
        // ignored and focus is left unchanged.
        try {
            binding?.rvCategories?.scrollToPosition(0)
            binding?.rvCategories?.requestFocus()
        } catch (ignored: java.lang.Exception) {

        }
    }

    fun setFocusOnFirstChannelIndex() {
        try {
            binding?.rvChannels?.scrollToPosition(0)
            binding?.rvChannels?.requestFocus()
        } catch (ignored: java.lang.Exception) {

        }
    }

    fun setLiveFavoriteValueEventListener(liveFavoriteValueEventListener: ValueEventListener?) {
        this.liveFavoriteValueEventListener = liveFavoriteValueEventListener
    }

    fun setLiveRecentValueEventListener(liveRecentValueEventListener: ValueEventListener?) {
        this.liveRecentValueEventListener = liveRecentValueEventListener
    }

    fun setScreenNumber(screenNumber: Int) {
        this.screenNumber = screenNumber
    }

    fun setSelectedCategoryID(selectedCatID: String) {
        this.selectedCatID = selectedCatID
    }

    /**
     * Writes the same field as setCurrentlyPlayingChannelStreamID but does not accept null.
     */
    fun setSelectedChannelStreamID(currentlyPlayingChannelStreamID: String) {
        this.currentlyPlayingChannelStreamID = currentlyPlayingChannelStreamID
    }

    fun shouldBlockLeftRightDPADEvent(blockLeftRightDPADEvent: Boolean) {
        this.blockLeftRightDPADEvent = blockLeftRightDPADEvent
    }

    fun showHeaderFooter() {
        // Shows the overlay only when the settings box is gone and the header is hidden, so an
        // open settings box or an already visible overlay is never re-animated.
        if (binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE) {
            if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility ==
                View.GONE
            ) {
                // Refreshes the logo before the fade-in so the header never appears with a stale
                // logo.
                updateChannelLogo(currentChannelLogo)
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility =
                    View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.llTopRightSetting?.visibility =
                    View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.llTopLeftBack?.visibility = View.VISIBLE
                binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility =
                    View.VISIBLE

                // Focus goes to pause if it is visible, otherwise to play. If neither is visible,
                // focus stays where it was. Any exception here is ignored so the overlay still
                // stays shown.
                try {
                    if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility ==
                        View.VISIBLE
                    ) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                    } else if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility ==
                        View.VISIBLE
                    ) {
                        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Each sub-panel below is animated only if it is gone, so a panel that is already visible does
     * not flicker when the header reappears.
     */
    fun showHeaderFooterMobile() {
        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility ==
            View.GONE
        ) {
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.startAnimation(fade_in)
            binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility =
                View.VISIBLE
            if (binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility ==
                View.GONE
            ) {
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.startAnimation(
                    fade_in
                )
                binding?.layoutSmartersPlayerLiveIjk?.llBrightness?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.startAnimation(fade_in)
                binding?.layoutSmartersPlayerLiveIjk?.llPausePlay?.visibility = View.VISIBLE
            }
            if (binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility == View.GONE) {
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.startAnimation(fade_in)
                binding?.layoutSmartersPlayerLiveIjk?.llVolume?.visibility = View.VISIBLE
            }
        }
    }

}
