package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Live TV fragment. onKeyDown moves the D-pad focus between the player controls,
 * the channel list, the category list and the dashboard tabs, and handles the
 * play/pause, channel up/down and back keys.
 */
class LiveFragment : Fragment(), ITrafficSpeedListener {

    // get a reference to the binding object
    var binding: FragmentLiveBinding? = null
    /**
     * Used for the RTL locale check and cast to DashboardTVActivity for the dashboard tabs. A
     * failed cast inside a try lands in its catch.
     */
    var contextt: Context? = null
    private var currentEpgChannelID: String? = null
    /**
     * The key handling treats the channel grid as four columns wide. An index below 4 is the first
     * row, index % 4 == 0 is the first column and (index + 1) % 4 == 0 is the last column.
     */
    private var currentlyFocusedChannelIndex: Int = 0
    private var rq: Boolean = false
    private var fullScreen = false
    /**
     * Minimum gap in milliseconds between D-pad presses, shared by all four directions through
     * DPADLastPressTimeVOD. At 0 the elapsed time is never below it, so no press is dropped. Any
     * larger value throttles up, down, left and right together, not each direction on its own.
     */
    private val DpadPauseTime = 0
    private var DPADLastPressTimeVOD: Long = 0
    /**
     * Separate 350 ms throttle, used by up and down only while a channel grid cell has focus. It
     * does not interact with DPADLastPressTimeVOD.
     */
    private var DPADLastPressTimeLiveChannels: Long = 0


    /**
     * Routes one key press for this screen. It returns true when the key is consumed here. It
     * returns false to leave the key unhandled, which also happens wherever an exception is
     * caught. In full screen the keys move through the player header and footer controls.
     * Otherwise they move between the channel grid, the category list, the two search fields, the
     * player and the dashboard tabs. Each left/right step checks Common.isSelectedLocaleRTL and
     * mirrors its direction.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Get the currently focused view
        val focusedView = activity?.currentFocus

        when (keyCode) {
            // Every play/pause-type key is consumed, even when rq is false or the player is not
            // prepared, so none of them reaches default handling.
            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                try {
                    if (rq) {

                        if (fullScreen) {
                            // In full screen the EPG is fetched before the play/pause state
                            // changes.
                            fetchEPGFromDB(currentEpgChannelID)
                        }

                        if (binding?.layoutSmartersPlayerLiveIjk?.videoView?.getPlayerIsPrepared() == true) {
                            // Only a fresh press can start playback. A held key (repeatCount above
                            // 0), a null event, or a press while already playing falls through to
                            // the pause below. Holding the key therefore never toggles back and
                            // forth.
                            if (event?.repeatCount == 0) { //to stop long time key press
                                // The key is a single press
                                val videoView = binding?.layoutSmartersPlayerLiveIjk?.videoView
                                if (videoView != null && !(videoView.isPlaying)) {
                                    if (fullScreen) {
                                        // In full screen the on-screen button's click handler runs
                                        // instead of the player call, so anything else that
                                        // handler does also happens. The same applies to ivPause
                                        // below.
                                        binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.performClick()
                                    }
                                    else{
                                        videoView.start()
                                    }
                                    return true
                                }
                            }
                            if (fullScreen) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.performClick()
                            }
                            else{
                                binding?.layoutSmartersPlayerLiveIjk?.videoView?.pause()
                            }
                        }
                    }

                } catch (_: Exception) {
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    var pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {

                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()
                }
                catch (_:Exception)
                {

                }
                if (fullScreen) {
                    try {
                        // With the bottom icons, the settings box and the episodes box all gone,
                        // up switches to the next channel. It is consumed only when rq is true.
                        // Down does the same with the previous channel.
                        if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){
                            if(rq){
                                binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                                return true
                            }
                            return false
                        }
                        // iv_play moves up to iv_back even when the header/footer is hidden,
                        // whereas iv_pause needs llPlayerHeaderFooter visible.
                        if (focusedView?.id == R.id.iv_play){
                            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                            return true
                        }
                        if (focusedView?.id == R.id.iv_pause  && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE){
                            binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                            return true
                        }
                        return false
                    } catch (_: Exception) {
                        return false
                    }

                } //if (fullScreen) {
                else {
                    try {
                        // From the category search, the player or the live tab itself, up goes to
                        // the live dashboard tab.
                        if (focusedView?.id == R.id.et_search_categories || focusedView?.id == R.id.cl_player || focusedView?.id == R.id.tab_live) {
                            focusLiveTab()
                            return true
                        }
                        if (focusedView?.id == R.id.cl_live_channel) {
                            // The timestamp is updated before the row check. A quick second press
                            // is therefore dropped even when the first one was left to default
                            // handling.
                            if (System.currentTimeMillis() - DPADLastPressTimeLiveChannels < 350) {
                                return true
                            }
                            DPADLastPressTimeLiveChannels =
                                System.currentTimeMillis()

                            // the first row of channels moves up to the channel search field
                            if (currentlyFocusedChannelIndex < 4) {
                                binding?.etSearchChannels?.requestFocus()
                                return true
                            }
                        }
                        // Index 4 and above, and any other focus, leave the move unhandled here.
                        // For example, index 2 goes to the channel search and index 5 returns
                        // false.
                        return false
                    } catch (_: Exception) {
                        return false
                    }
                }
            } //KeyEvent.KEYCODE_DPAD_UP

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    var pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {
                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()
                }
                catch(_:Exception){

                }
                if (fullScreen) { // currently in full screen mode
                    try {
                        if (binding?.layoutSmartersPlayerLiveIjk?.llBottomFooterIcons?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){
                            if(rq){ //channel list available
                                binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                                return true
                            }
                            return false
                        }
                        // iv_back moves down to ivPlay if visible, otherwise to ivPause. If
                        // neither is visible it reaches the return false below.
                        if (focusedView?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                                return true
                            }else if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                return true
                            }
                        }
                        // The subtitle/audio control in the header moves down to the next-channel
                        // control in the footer.
                        if (focusedView?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                            return true
                        }
                        return false
                    } catch (_: Exception) {
                        return false
                    }
                } //if (fullScreen) {
                else {
                    try {
                        // The live tab only switches to its active background here. Returning
                        // false leaves the focus move itself to default handling.
                        if (focusedView?.id == R.id.tab_live) {
                            (contextt as DashboardTVActivity).binding?.tabLive?.setBackgroundResource(R.drawable.shape_header_titles_active)
                            return false
                        }
                        // Inside the grid, down is only throttled. The move itself is left to
                        // default handling.
                        if (focusedView?.id == R.id.cl_live_channel) {
                            if (System.currentTimeMillis() - DPADLastPressTimeLiveChannels < 350) {
                                return true
                            }
                            DPADLastPressTimeLiveChannels =
                                System.currentTimeMillis()
                            return false
                        }
                        // The category search moves down to the category list only if the list has
                        // items. The press is consumed either way, so with a missing or empty
                        // adapter focus stays in the search field.
                        if (focusedView?.id == R.id.et_search_categories) {
                            try {
                                if(binding?.rvCategories?.adapter !=null) {
                                    if((binding?.rvCategories?.adapter?.itemCount ?: 0) > 0){
                                        binding?.rvCategories?.requestFocus()
                                    }
                                }
                            }
                            catch(_:Exception){

                            }
                            return true
                        }
                        // Only the channel search field continues to the block below. Any other
                        // focus is unhandled.
                        if (focusedView?.id != R.id.et_search_channels) {
                            return false
                        }
                    } catch (_: Exception) {
                        return false
                    }
                    // the channel search field moves down to the channel list
                    try {
                        if(binding?.rvChannels?.adapter !=null) {
                            if((binding?.rvChannels?.adapter?.itemCount ?: 0) > 0){
                                binding?.rvChannels?.requestFocus()
                            }
                        }
                    }
                    catch(_:Exception){

                    }
                    // Consumed even when the channel list is empty or has no adapter, leaving
                    // focus on the channel search field.
                    return true
                }
            } //KeyEvent.KEYCODE_DPAD_DOWN

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // A blocked left/right press returns before the throttle, so it does not update
                // DPADLastPressTimeVOD.
                if (isLeftRightDPADEventBlocked()) {

                    return true
                }
                try {
                    val pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {
                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()

                }
                catch(_:Exception){

                }
                try {
                    if (fullScreen) {
                        // Unlike up/down, this tests llPlayerHeaderFooter rather than
                        // llBottomFooterIcons. When it, the settings box and the episodes box are
                        // all gone, left only brings up the header and footer and moves no focus.
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){

                            fetchEPGFromDB(currentEpgChannelID)
                            // The header/footer runnable is stopped before the toggle and
                            // autoHideAfterFewSeconds is called after it. The 5000 ms count
                            // therefore starts from this press.
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(5000L) //5 seconds
                            return true
                        }

                        // In LTR the footer runs left to right as play/pause, previous channel,
                        // related channels, crop, multi screen, next channel. Left walks this
                        // chain backwards, and RTL reverses the direction. A target that is not
                        // visible is not focused, but the key is still consumed, so focus stays
                        // where it is.
                        if (focusedView?.id == R.id.iv_play) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                            }
                            return true
                        }
                        if (focusedView?.id == R.id.iv_pause && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                            }
                            return true
                        }
                        if (focusedView?.id == R.id.ll_previous_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                                }
                                else if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_related_channels && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                                return true

                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_crop && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_multi_screen && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                                }
                                return true
                            }
                            else {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                                return true
                            }
                        }
                        // In RTL, next channel is the left end, and the request keeps focus on
                        // itself.
                        if (focusedView?.id == R.id.ll_next_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                            }
                            else {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                            }
                            return true
                        }
                        // The header holds iv_back then iv_audio_subtitle_track in LTR. Left from
                        // iv_back stays put in LTR. In RTL it goes to the subtitle control without
                        // a visibility check.
                        if (focusedView?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                            }
                            return true

                        }
                        if (focusedView?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            } else {
                                if (binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                                }
                                return true
                            }

                        }
                        // Any other focus in full screen, or a header/footer control while
                        // llPlayerHeaderFooter is hidden, leaves the key unhandled.
                        return false

                    } //if (fullScreen) {
                    // Indexes 0, 4 and 8 are the first column and move to the categories. Index 5
                    // returns false, so default focus search moves within the row. In RTL the
                    // first column consumes left without moving, because right from the last
                    // column is what reaches the categories there.
                    if (focusedView?.id == R.id.cl_live_channel) {
                        // the first column of channels moves left to the categories
                        if (currentlyFocusedChannelIndex % 4 == 0) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            }
                            // The category search field is the fallback when the category list has
                            // no adapter or no items.
                            if(binding?.rvCategories?.adapter !=null) {
                                val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                                if (totalRows > 0) {
                                    binding?.rvCategories?.requestFocus()
                                    return true
                                }
                            }
                            binding?.etSearchCategories?.requestFocus()
                            return true
                        }
                        return false
                    }
                    // If contextt is not a DashboardTVActivity, the cast throws and the catch
                    // returns false.
                    if (focusedView?.id == R.id.tab_live) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabMovies?.requestFocus()

                        }
                        else {
                            (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()
                        }
                        return true
                    }
                    // Only cl_player continues past this try. In RTL left keeps focus on the
                    // player itself.
                    if (focusedView?.id != R.id.cl_player) {
                        return false
                    }
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        binding?.clPlayer?.requestFocus()
                        return true
                    }
                } catch (_: Exception) {
                    return false
                }
                // the player moves left to the categories, or to the category search field
                try {
                    if(binding?.rvCategories?.adapter !=null) {
                        val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                        if (totalRows > 0) {
                            binding?.rvCategories?.requestFocus()
                            return true
                        }
                    }
                    binding?.etSearchCategories?.requestFocus()
                } catch (_: Exception) {
                }
                // Consumed even if neither focus request succeeds.
                return true
            } //KeyEvent.KEYCODE_DPAD_LEFT

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // As with left, a blocked press skips the throttle and its timestamp update.
                if (isLeftRightDPADEventBlocked()) {

                    return true
                }
                try {
                    var pauseTime = DpadPauseTime

                    // ignore presses that come too quickly after the last one
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < pauseTime) {

                        return true
                    }

                    // set the last-pressed time to now
                    DPADLastPressTimeVOD =
                        System.currentTimeMillis()
                }
                catch(_:Exception){

                }
                try {
                    if (fullScreen) {
                        if (binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlSettingsBox?.visibility == View.GONE && binding?.layoutSmartersPlayerLiveIjk?.rlEpisodesBox?.visibility == View.GONE){
                            fetchEPGFromDB(currentEpgChannelID)
                            stopHeaderFooterRunnable()
                            toggleHeaderAndFooter()
                            autoHideAfterFewSeconds(5000L) //5 seconds
                            return true
                        }

                        // Right walks the same header and footer chains as left in the other
                        // direction, with RTL reversed again.
                        if (focusedView?.id == R.id.iv_audio_subtitle_track && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {

                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.ivBack?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivBack?.requestFocus()
                                }
                            }
                            else {
                                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                            }
                            return true

                        }
                        if (focusedView?.id == R.id.iv_back && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            }
                            else{
                                binding?.layoutSmartersPlayerLiveIjk?.ivAudioSubtitleTrack?.requestFocus()
                            }
                            return true
                        }
                        // As with up, iv_play is matched without the header/footer visibility
                        // check that iv_pause requires.
                        if (focusedView?.id == R.id.iv_play ||
                            (focusedView?.id == R.id.iv_pause && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE)) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                return true
                            }
                            else{
                                binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                            }
                            return true
                        }

                        if (focusedView?.id == R.id.ll_previous_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {

                                if (binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPlay?.requestFocus()
                                }
                                else if (binding?.layoutSmartersPlayerLiveIjk?.ivPause?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.ivPause?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (focusedView?.id == R.id.ll_related_channels && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                                return true
                            }

                        }
                        if (focusedView?.id == R.id.ll_crop && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llRelatedChannels?.requestFocus()
                                }
                                return true
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                            }
                            return true
                        }
                        if (focusedView?.id == R.id.ll_multi_screen && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llCrop?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llCrop?.requestFocus()
                                }
                            }
                            else{
                                if (binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.requestFocus()
                                }
                            }
                            return true
                        }
                        // In LTR, next channel is the right end of the footer, so right is
                        // consumed with no move.
                        if (focusedView?.id == R.id.ll_next_channel && binding?.layoutSmartersPlayerLiveIjk?.llPlayerHeaderFooter?.visibility == View.VISIBLE) {
                            if (Common.isSelectedLocaleRTL(contextt)) {
                                if (binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.visibility == View.VISIBLE) {
                                    binding?.layoutSmartersPlayerLiveIjk?.llMultiScreen?.requestFocus()
                                }
                            }
                            return true
                        }
                        return false

                    } //if (fullScreen) {
                    // In RTL, right from the player goes to the categories only when the list has
                    // items. Unlike left, there is no fallback to the category search field.
                    if (focusedView?.id == R.id.cl_player) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            if(binding?.rvCategories?.adapter !=null) {
                                val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                                if (totalRows > 0) {
                                    binding?.rvCategories?.requestFocus()
                                }
                            }
                        }
                        else {
                            binding?.clPlayer?.requestFocus()

                        }
                        return true
                    }
                    // In LTR, right inside the grid is always left to default handling.
                    if (focusedView?.id == R.id.cl_live_channel) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            // the last column of channels moves to the categories in right-to-left layouts
                            if (currentlyFocusedChannelIndex !=0 && (currentlyFocusedChannelIndex+1) %4 == 0){
                                if(binding?.rvCategories?.adapter !=null) {
                                    val totalRows = binding?.rvCategories?.adapter?.itemCount ?: 0
                                    if (totalRows > 0) {
                                        binding?.rvCategories?.requestFocus()
                                    }
                                }
                                return true
                            }
                        }
                        return false
                    }
                    // LTR left goes to tabHome and right to tabMovies. RTL swaps them.
                    if (focusedView?.id == R.id.tab_live) {
                        if (Common.isSelectedLocaleRTL(contextt)) {
                            (contextt as DashboardTVActivity).binding?.tabHome?.requestFocus()

                        }
                        else {
                            (contextt as DashboardTVActivity).binding?.tabMovies?.requestFocus()
                        }
                        return true
                    }
                    return false
                } catch (_: Exception) {
                    return false
                }
            } //KeyEvent.KEYCODE_DPAD_RIGHT

            KeyEvent.KEYCODE_CHANNEL_UP -> {
                // Channel keys act only in full screen with rq true, otherwise they are unhandled.
                // Channel up matches D-pad up and goes to the next channel, and channel down goes
                // to the previous one.
                if(rq && fullScreen){
                    binding?.layoutSmartersPlayerLiveIjk?.llNextChannel?.performClick()
                    return true
                }
                return false
            }

            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if(rq && fullScreen){
                    binding?.layoutSmartersPlayerLiveIjk?.llPreviousChannel?.performClick()
                    return true
                }
                return false
            }

            KeyEvent.KEYCODE_BACK -> {
                // Back is always consumed, even when contextt is not a DashboardTVActivity and
                // nothing runs.
                if (contextt is DashboardTVActivity) {
                    (contextt as DashboardTVActivity).backPressed()
                }
                return true

            }

            else -> return false
        }
    }


}
