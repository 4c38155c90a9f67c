package com.dalredor.megatvsapphiretvboxapp.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SeriesRecentClass
import tv.danmaku.ijk.media.player.IMediaPlayer

class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl, View.OnClickListener {

    private var mUri: Uri? = null
    private var mVideoTitle: String? = null
    private var mHeaders: Map<String, String>? = null
    private var mSeekWhenPrepared: Int = 0
    private var mRenderView: IRenderView? = null
    private var mMediaPlayer: IMediaPlayer? = null

    private var mCurrentAspectRatioIndex = 0
    private var mCurrentAspectRatio: Int = 0
    private val s_allAspectRatio: IntArray

    private  var mCurrentRenderIndex = 0
    private var mCurrentRender: Int = 0
    private val mAllRenders: List<Int>

    private var mAppContext: Context? = null
    private var mActivity: Activity? = null

    private var mVideoView: SmartersPlayerIJKCore? = null
    private var video_num = 0

    private var vlcSeekbar: SeekBar? = null
    private var seek_start_time: TextView? = null
    private var seek_stop_time: TextView? = null
    private var fullscreen = false
    private var isDragging = false

    private var seriesRecentClass: SeriesRecentClass? = null

    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var sb_volume: SeekBar? = null
    private var released = false
    private var settingsBoxFadeOut: Animation? = null
    private var handlerAspectRatio: Handler? = null
    private var userIdReferred = 0

    private var ll_player_header_footer: LinearLayout? = null
    private var rl_settings_box: RelativeLayout? = null
    private var rl_episodes_box: ConstraintLayout? = null
    private var ll_screen_locked: LinearLayout? = null
    private var ll_pause_play: LinearLayout? = null

    private var isTimeElapsed = false
    private var typeofStream: String? = null
    private var timeElapsed: Long = 0
    private var openedStreamId: String = ""
    private var audioFocusHelper: AudioFocusHelper? = null

    private var liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>? = null
    private var currentWindowIndex = 0
    private var appType: String? = null

    /**
     * Steps to the next aspect-ratio mode and wraps to 0 after the last, so repeated calls cycle
     * through s_allAspectRatio in order.
     */
    fun toggleAspectRatio(): Int {
        mCurrentAspectRatioIndex++
        mCurrentAspectRatioIndex %= s_allAspectRatio.size

        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex]
        if (mRenderView != null) {
            val ll_aspect_ratio = mActivity?.findViewById<View>(R_2.id.ll_aspect_ratio) as LinearLayout
            val app_aspect_ratio_text =
                mActivity?.findViewById<View>(R_2.id.app_aspect_ratio_text) as TextView
            mRenderView?.setAspectRatio(mCurrentAspectRatio)
            // The label is chosen by index, not by value, so it assumes s_allAspectRatio lists the
            // modes in this order: fit, fill, wrap, match, 16:9, 4:3. An index of 6 or more leaves
            // the previous text.
            if (mCurrentAspectRatioIndex == 0) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R_2.string.fit_parent)

            } else if (mCurrentAspectRatioIndex == 1) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R_2.string.fill_parent)

            } else if (mCurrentAspectRatioIndex == 2) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R_2.string.wrap_parent)

            } else if (mCurrentAspectRatioIndex == 3) {
                app_aspect_ratio_text.text =
                    mAppContext?.resources?.getString(R_2.string.match_parent)

            } else if (mCurrentAspectRatioIndex == 4) {
                app_aspect_ratio_text.text = "16:9"
            } else if (mCurrentAspectRatioIndex == 5) {
                app_aspect_ratio_text.text = "4:3"
            }
            // Stores the index rather than the mode value, so a later read must look it up in
            // s_allAspectRatio.
            loginPreferencesSharedPref?.edit()?.putInt(
                AppConst.ASPECT_RATIO,
                mCurrentAspectRatioIndex
            )?.apply()
            ll_aspect_ratio.visibility = VISIBLE
            if (ll_pause_play != null && ll_pause_play!!.visibility == VISIBLE) {
                ll_pause_play?.visibility = GONE
            }
            // Cancels any pending hide first, so quick repeated taps keep the label up for a full
            // 3 seconds after the last tap.
            handlerAspectRatio?.removeCallbacksAndMessages(null)
            val mVideoView = this@SmartersPlayerIJKCore
            handlerAspectRatio?.postDelayed(
                Runnable
                {

                    // After the delay the label goes away, and the pause/play overlay comes back
                    // only when not fullscreen and not playing.
                    ll_aspect_ratio.visibility = GONE
                    if (ll_pause_play != null && ll_pause_play!!.visibility != VISIBLE) {
                        if (fullscreen || mVideoView.mMediaPlayer!!.isPlaying) {
                            ll_pause_play?.visibility = View.GONE
                        } else {
                            ll_pause_play?.visibility = View.VISIBLE
                        }
                    }
                },
                3000
            )
        }

        return mCurrentAspectRatio
    }


    fun toggleHeaderAndFooterMobile() {
        mVideoView?.hideSystemUi()

        // While the episodes box is open, a tap only hides the system UI and leaves all overlays
        // alone.
        if (rl_episodes_box != null && rl_episodes_box!!.visibility == VISIBLE) {
            return
        }
        // When the screen is locked, a tap toggles only the lock/unlock control with a 3 second
        // auto-hide. Otherwise it toggles header and footer with a 5 second auto-hide.
        if (!SmartersPlayerIJK.lockEnabled) {
            if (checkIfAutoPlayIsVisible()) return
            // Syncs the volume bar to the current music-stream volume before the controls appear.
            if (sb_volume != null) {
                sb_volume?.progress =
                    audioFocusHelper?.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)!!
            }
            stopHeaderFooterRunnable()

            // An open settings box takes the tap. It is closed and the header and footer are left
            // unchanged.
            if (rl_settings_box != null && rl_settings_box!!.visibility == VISIBLE) {

                rl_settings_box?.startAnimation(settingsBoxFadeOut)
                rl_settings_box?.visibility = GONE
            } else {
                if (ll_player_header_footer != null && ll_player_header_footer!!.visibility == VISIBLE) {

                    hideHeaderFooterMobile()
                } else {
                    showHeaderFooter()
                    autoHideAfterFewSecondsMobile(5000)

                }
            }
        } else {
            if (checkIfAutoPlayIsVisible()) return
            stopLockUnlockRunnable()

            if (ll_screen_locked != null && ll_screen_locked!!.visibility == VISIBLE) {
                hideLockUnlockMobile()
            } else {
                showLockUnlock()
                autoHideLockUnlockAfterFewSecondsMobile(3000)
            }
        }


    }

    fun togglePlayer(): Int {
        // The current player is released before openVideo creates its replacement.
        if (mMediaPlayer != null) mMediaPlayer!!.release()
        if (mRenderView != null) mRenderView!!.view?.invalidate()
        openVideo()
        return Common.getPlayer(mAppContext!!)
    }

    fun toggleRender(): Int {
        // Pre-increments and then wraps, so renders cycle in list order starting from index 1.
        mCurrentRenderIndex = ++mCurrentRenderIndex % mAllRenders.size
        mCurrentRender = mAllRenders[mCurrentRenderIndex]
        setRender(mCurrentRender)
        return mCurrentRender
    }

    private fun setProgress(): Int {

        // While the user drags the seek bar, its position is not overwritten, and 0 is returned
        // instead of the playback position.
        if (isDragging) {
            return 0
        }
        // Skips one update and clears the flag, so only the next call after a release is ignored.
        if (released) {
            released = false
            return 0
        }
        val position = mVideoView!!.currentPosition
        val duration = mVideoView!!.duration

        if (vlcSeekbar != null) {
            // The seek bar runs from 0 to 1000. For example, 30000 ms into 120000 ms gives 250.
            // Multiplying as Long avoids Int overflow on long streams, and a zero duration leaves
            // the bar where it is.
            if (duration > 0) {
                val pos = 1000L * position / duration
                vlcSeekbar!!.progress = pos.toInt()
            }
            val percent = mVideoView!!.bufferPercentage
            // Scales buffer percent (0–100) to the same 0–1000 range, so 40% gives 400.
            vlcSeekbar!!.secondaryProgress = percent * 10
        }

        try {
            // A zero duration is treated as a live stream. It shows "Live" and no end time.
            if (duration == 0) {
                if (seek_start_time != null) {
                    seek_start_time!!.text = "Live"
                }
                if (seek_stop_time != null) {
                    seek_stop_time!!.text = ""
                }
            } else {
                if (seek_start_time != null) {
                    seek_start_time!!.text = stringForTime(position)
                }
                if (seek_stop_time != null) {
                    seek_stop_time!!.text = stringForTime(duration)
                }

            }
        } catch (ex: Exception) {
        }
        return position
    }

    private fun setVideoURI(
        uri: Uri?,
        headers: Map<String, String>?,
        fullScreen: Boolean, videoTitle: String?, timeElapsed: Long,
        opened_stream_id: String, typeofStream: String?,
        liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>,
        currentWindowIndex: Int, video_num: Int, appType: String?
    ) {
        mUri = uri
        mVideoTitle = videoTitle
        mHeaders = headers
        // Resets any pending seek so a new URI starts from the beginning.
        mSeekWhenPrepared = 0
        this.fullscreen = fullScreen
        this.typeofStream = typeofStream
        this.timeElapsed = timeElapsed
        openedStreamId = opened_stream_id
        this.video_num = video_num
        this.liveListDetailAvailableChannels_temp = liveListDetailAvailableChannels_temp
        seriesRecentClass = SeriesRecentClass()
        userIdReferred = Common.getUserID(mAppContext!!)
        this.currentWindowIndex = currentWindowIndex
        this.appType = appType

        // Stops the current playback before opening the new URI, then asks for relayout and
        // redraw.
        stopPlayback()
        openVideo()
        requestLayout()
        invalidate()
    }

    fun setTimeElapsed(isTimeElapsed: Boolean) {
        this.isTimeElapsed = isTimeElapsed
    }
}
