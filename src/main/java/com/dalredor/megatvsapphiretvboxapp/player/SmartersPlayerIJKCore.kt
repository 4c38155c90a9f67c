package com.dalredor.megatvsapphiretvboxapp.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import tv.danmaku.ijk.media.player.IMediaPlayer

// Video view built on the IJK player, with seek, brightness and volume controls.
public class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl, View.OnClickListener {

    private val TAG = "SmartersPlayerCore"
    private var STATE_IDLE: Int = 0
    private val STATE_ERROR = -1
    private val STATE_PREPARING = 1
    private val STATE_PREPARED = 2
    private val STATE_PLAYING = 3
    private val STATE_PAUSED = 4
    private val STATE_PLAYBACK_COMPLETED = 5
    private val STATE_BUFFERING_END = 6

    /**
     * mCurrentState is the player's state, while mTargetState is the state that playback should
     * reach once the surface and player are ready.
     */
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE

    private var queryHelper: Query? = null
    private var mAppContext: Context? = null
    private var mActivity: Activity? = null
    /**
     * All handlers use the main looper, so their callbacks run on the UI thread.
     */
    private var handlerSaveStream: Handler = Handler(Looper.getMainLooper())

    /**
     * 10000 ms, i.e. 10 s.
     */
    private var handlerSaveTimeDelayDuration: Long = 10000
    private var handlerSaveMovieTime: Handler = Handler(Looper.getMainLooper())
    private var handlerSaveSeriesTime: Handler = Handler(Looper.getMainLooper())

    /**
     * 30000 ms, i.e. 30 s.
     */
    private var movieSaveTimeDelay: Long = 30000

    private val mCanPause = true
    private val mCanSeekBack = true
    private val mCanSeekForward = true
    private var status = STATE_IDLE

    /**
     * Target of a drag in milliseconds; -1 means no seek is pending.
     */
    private var newPosition: Long = -1L
    private var hideEPGData: Boolean = true
    private val MESSAGE_SHOW_PROGRESS = 1
    private val MESSAGE_FADE_OUT = 2
    private val MESSAGE_SEEK_NEW_POSITION = 3
    private val MESSAGE_HIDE_CENTER_BOX = 4
    private val defaultTimeout = 7000
    private val maxRetry = 5
    private var seek_start_time: TextView? = null
    private var seek_stop_time: TextView? = null
    private var subtitleStatus: String = "visible"

    private var tv_brightness: TextView? = null
    private var brightness: Float = -1.0f
    private var tv_volume: TextView? = null
    private var mMaxVolume: Int = 0
    private var progress: Boolean = false
    private var isDragging: Boolean = false
    private var isShowing: Boolean = false
    private var mSurfaceWidth: Int = 0
    private var mSurfaceHeight: Int = 0
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    private var mSeekWhenPrepared: Int = 0 // recording the seek position while preparing
    private var openedStreamId: String = ""
    private var timeLeftToAutoplay: Int = 5

    private val brightnessListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            brightness = progress.toFloat()

            // Slider progress is treated as 0 to 255 and turned into a percent for the icon, e.g.
            // 128 gives 50 and picks hp_bright_5.
            val curBright = (brightness / 255f * 100).toInt()
            if (curBright < 20) {
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_1, null)
            } else if (curBright < 30) {
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_2, null)
            } else if (curBright < 40) {
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_3, null)
            } else if (curBright < 50) {
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_4, null)
            } else if (curBright < 60) {
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_5, null)
            } else if (curBright < 70) {
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_6, null)
            } else {
                tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_7, null)
            }

            val lp = mActivity?.window?.attributes

            // The window expects a fraction from 0 to 1, so 255 maps to full brightness and 0 to
            // the darkest setting.
            lp?.screenBrightness = brightness / 255.0f

            // The raw 0 to 255 value is stored through Common, the same scale that the header-show
            // branch reads back and converts to a percent.
            Common.setBrightness(mAppContext!!,brightness.toInt())

            // The attributes object is assigned back to the window, because Android applies window
            // layout changes only when they are set again.
            mActivity?.window?.attributes = lp
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Auto-hide is held off while the slider is touched and rescheduled 3000 ms after
            // release.
            stopHeaderFooterRunnable()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            stopHeaderFooterRunnable()
            autoHideAfterFewSecondsMobile(3000)
        }
    }

    private val volumeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {


            if (getAudioFocusHelper()?.getAudioManager() != null) {
                try {
                    // Flags 0 change the volume without showing the system volume panel.
                    getAudioFocusHelper()?.getAudioManager()?.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        progress,
                        0
                    )

                    val volume: Int? =
                        getAudioFocusHelper()?.getAudioManager()?.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // Volume as a percent of mMaxVolume, e.g. 7 of 15 gives 46 and picks
                    // hp_volume_2. If mMaxVolume is 0, 0/0 is NaN and gives 0 (mute icon), while
                    // any other volume is Infinity and gives Int.MAX_VALUE (top icon).
                    val percents = (volume!!.toFloat() / mMaxVolume.toFloat() * 100f).toInt()
                    // Only strictly positive percents get a level icon; 0 shows the mute icon.
                    if (percents != 0 && percents >= 0) {
                        if (percents < 40) {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_1, null)
                        } else if (percents < 80) {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_2, null)
                        } else if (percents < 100) {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                        } else {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                        }
                    } else {
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_mute, null)
                    }
                } catch (e: Exception) {

                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            stopHeaderFooterRunnable()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            stopHeaderFooterRunnable()
            autoHideAfterFewSecondsMobile(3000)
        }
    }

    private val seekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Formats milliseconds as a clock, e.g. 3725000 gives "01:02:05" and 65000 gives "01:05";
        // the hours field appears only from one hour up.
        private fun generateTime(time: Long): String {
            val totalSeconds: Int = (time / 1000).toInt()
            val seconds: Int = totalSeconds % 60
            val minutes: Int = totalSeconds / 60 % 60
            val hours: Int = totalSeconds / 3600
            return if (hours > 0) {
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromuser: Boolean) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return
            }

            try {
                // The host activity is told that the user moved the seek bar.
                if (mActivity is SmartersPlayerIJK) {
                    (mActivity as SmartersPlayerIJK).setSeekbarValueChanged(true)
                }
            } catch (e: Exception) {

            }


            if (mMediaPlayer == null) {
                return
            }

            queryHelper?.id(R.id.app_video_status)?.gone()

            // Progress is read as thousandths of the duration, e.g. a duration of 120000 ms at
            // progress 250 gives 30000 ms.
            newPosition = (mVideoView?.getDuration()?.times(progress * 1.0 / 1000))!!.toInt().toLong()
            val time = generateTime(newPosition)
            setDragging(true)
            getHandler1()?.removeMessages(MESSAGE_SHOW_PROGRESS)

            // Playback pauses while the user drags and resumes through start() when the touch
            // ends.
            if (mVideoView?.isPlaying() == true) {
                mVideoView?.pause()
            }
            stopHeaderFooterRunnable()
            // During a drag the left label shows the target position, not the playing one.
            seek_start_time?.text = stringForTime(newPosition.toInt())
            seek_stop_time?.text = stringForTime(mVideoView?.getDuration()!!)


        }

        override fun onStartTrackingTouch(bar: SeekBar) {
            setDragging(true)
            getHandler1()?.removeMessages(MESSAGE_SHOW_PROGRESS)

            // With instant seeking the music stream is muted for the drag; it is unmuted when the
            // touch ends, whatever the mode.
            if (getInstantSeeking()) {
                getAudioFocusHelper()?.getAudioManager()?.setStreamMute(AudioManager.STREAM_MUSIC, true)
            }
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            if (mMediaPlayer == null) {
                return
            }

            // Without instant seeking the seek is made only once, on release, using the same
            // thousandths mapping as the drag.
            if (!getInstantSeeking()) {
                mVideoView?.seekTo((mVideoView?.getDuration()?.times(bar.progress * 1.0 / 1000))!!.toInt())
            }


            mVideoView?.start()
            stopHeaderFooterRunnable()

            autoHideAfterFewSecondsMobile(0) //force zero

            // Any queued progress tick is dropped before the single delayed one below, so only one
            // update loop runs.
            getHandler1()?.removeMessages(MESSAGE_SHOW_PROGRESS)

            getAudioFocusHelper()?.getAudioManager()?.setStreamMute(AudioManager.STREAM_MUSIC, false)
            setDragging(false)
            // The progress loop restarts after 1000 ms, once dragging is off.
            getHandler1()?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000L)
        }
    }

    private var handler1: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_FADE_OUT, MESSAGE_HIDE_CENTER_BOX -> {
                    // Nothing to do for these messages
                }

                MESSAGE_SEEK_NEW_POSITION -> {
                    // -1 marks no pending seek. It is reset after use, so a repeated message does
                    // not seek again.
                    if (newPosition >= 0) {
                        mVideoView?.seekTo(newPosition.toInt())
                        newPosition = -1
                    }
                }

                MESSAGE_SHOW_PROGRESS -> {
                    setProgress()
                    // The loop reposts itself every 300 ms only while not dragging and while
                    // shown; otherwise it stops until a new MESSAGE_SHOW_PROGRESS is sent.
                    if (!isDragging() && isShowing) {
                        val message = obtainMessage(MESSAGE_SHOW_PROGRESS)
                        sendMessageDelayed(message, 300)
                        updatePausePlay()
                    }
                }
            }
        }
    }

    // region Listeners
    private var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener =
        IMediaPlayer.OnVideoSizeChangedListener { iMediaPlayer, width, height, sarNum, sarDen ->
            mVideoWidth = iMediaPlayer.getVideoWidth()
            mVideoHeight = iMediaPlayer.getVideoHeight()
            // A zero width or height means the size is not known yet, so the render view is left
            // unchanged.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView?.setVideoSampleAspectRatio(
                    iMediaPlayer.getVideoSarNum().toInt(),
                    iMediaPlayer.getVideoSarDen().toInt()
                )
            }
        }

    private var mPreparedListener: IMediaPlayer.OnPreparedListener = IMediaPlayer.OnPreparedListener {
        status = STATE_PREPARED

        // Get the video size of this stream
        mVideoWidth = it.getVideoWidth()
        mVideoHeight = it.getVideoHeight()

        // The total duration label is filled as soon as the stream is prepared.
        seek_stop_time?.text = stringForTime(mVideoView?.getDuration()!!)

        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mRenderView?.setVideoSize(mVideoWidth, mVideoHeight)
            mRenderView?.setVideoSampleAspectRatio(
                it.getVideoSarNum().toInt(),
                it.getVideoSarDen().toInt()
            )

            // Playback continues here only if the render view does not wait for a resize, or the
            // surface already matches the video size; otherwise onSurfaceChanged does it.
            if (!mRenderView?.shouldWaitForResize()!! || mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                // The surface already has the needed size, so no
                // "surface changed" callback will follow.
                val targetState = if (mTargetState == STATE_PREPARED) {
                    status = STATE_PLAYING;
                    STATE_PLAYING
                } else {
                    mTargetState
                }

                // 0 means no pending seek, so a saved position of exactly 0 is never replayed.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
            }
        } else {
            val targetState = if (mTargetState == STATE_PREPARED) {
                status = STATE_PLAYING;
                STATE_PLAYING
            } else {
                mTargetState
            }

            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared)
            }
        }
    }

    /**
     * Current and target state are both set, so the surface callbacks do not restart playback on
     * their own.
     */
    private val mCompletionListener = IMediaPlayer.OnCompletionListener {
        mCurrentState = STATE_PLAYBACK_COMPLETED
        mTargetState = STATE_PLAYBACK_COMPLETED
        status = STATE_PLAYBACK_COMPLETED
        updatePausePlay()
    }

    private val onClickListener = View.OnClickListener { v ->
        stopRecordEventHandler()
        if (v.id == R.id.app_video_playtime) {
            Log.i(TAG, "Play time clicked.")
        } else if (v.id == R.id.iv_arrow_left) {
                if (tv_brightness?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Brightness control left arrow clicked.")
                    // Left arrow lowers the stored brightness by one step and clamps it at 0. The
                    // thresholds below are applied to this raw value, not to a percent.
                    var cur_brightness = Common.getBrightness(mAppContext!!)
                    cur_brightness -= 1
                    if (cur_brightness < 0) {
                        cur_brightness = 0
                    }
                    Common.setBrightness(mAppContext!!,cur_brightness)
                    if (cur_brightness < 20) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_1, null)
                    } else if (cur_brightness < 30) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_2, null)
                    } else if (cur_brightness < 40) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_3, null)
                    } else if (cur_brightness < 50) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_4, null)
                    } else if (cur_brightness < 60) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_5, null)
                    } else if (cur_brightness < 70) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_6, null)
                    } else {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_7, null)
                    }
                } else if (tv_volume?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Volume control left arrow clicked.")
                    val aManager = getAudioFocusHelper()?.getAudioManager()
                    // Lowers the music stream by one system step with no volume panel; the icon
                    // then follows the new level.
                    aManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0)
                    if (aManager != null) {
                        val volume: Int? = getAudioFocusHelper()?.getAudioManager()?.getStreamVolume(AudioManager.STREAM_MUSIC)
                        val percents = (volume!!.toFloat() / mMaxVolume.toFloat() * 100f).toInt()
                        if (percents != 0 && percents >= 0) {
                            if (percents < 40) {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_1, null)
                            } else if (percents < 80) {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_2, null)
                            } else if (percents < 100) {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                            } else {
                                tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                            }
                        } else {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_mute, null)
                        }
                    }
                }
                // The EPG separator and info panel are updated only when the activity is not a
                // SmartersPlayerIJK.
                if (!(mActivity is SmartersPlayerIJK)) {
                    if (hideEPGData) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                    } else {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.VISIBLE
                    }
                }
                updatePausePlay()
                autoHideAfterFewSecondsMobile(3000)
            } else if (v.id == R.id.pause) {
                Log.i(TAG, "Pause button clicked.")
                mVideoView?.pause()
                stopHeaderFooterRunnable()
                updatePausePlay()
                autoHideAfterFewSecondsMobile(0) //force zero
            } else if (v.id == R.id.rew) {
                Log.i(TAG, "Rewind button clicked.")
                val pos = mVideoView?.getCurrentPosition()
                // Steps are 5000 ms. The target is not clamped here, so a value below 0 or past
                // the end reaches seekTo unchanged.
                mVideoView?.seekTo((pos)?.minus(5000)!!)
                autoHideAfterFewSecondsMobile(0)
            } else if (v.id == R.id.ffwd) {
                Log.i(TAG, "Fast forward button clicked.")
                val pos = mVideoView?.getCurrentPosition()
                mVideoView?.seekTo((pos)?.plus(5000)!!)
                autoHideAfterFewSecondsMobile(0)
            } else if (v.id == R.id.ll_saperator_hide){
                Log.i(TAG, "Header hide clicked.")
                // Each click moves the header along brightness, then volume, then hidden.
                if (tv_brightness?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header hide clicked and brightness is visibile so showing volume")
                    tv_brightness?.visibility = View.GONE
                    tv_volume?.visibility = View.VISIBLE
                    if (!(mActivity is SmartersPlayerIJK)) {
                        if (hideEPGData) {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                        } else {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility = View.VISIBLE
                        }
                    }
                    // Gives the volume control a default icon the first time it is shown.
                    if (tv_volume?.background == null) {
                        tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_1, null)
                    }
                } else if (tv_volume?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header hide clicked and volume is visibile so hiding volume")
                    tv_volume?.visibility = View.GONE
                    if (!(mActivity is SmartersPlayerIJK)) {
                        if (hideEPGData) {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                        } else {
                            queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                            queryHelper?.id(R.id.rl_epg_info)?.visibility = View.VISIBLE
                        }
                    }
                    autoHideAfterFewSecondsMobile(0) //force zero
                }
            } else if (v.id == R.id.ll_saperator_show) {
                Log.i(TAG, "Header show clicked.")
                // Showing works only from the fully hidden state and always opens on brightness,
                // also setting the EPG panel to shown.
                if (tv_brightness?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header show clicked but brightness is already visibile.")
                } else if (tv_volume?.visibility == View.VISIBLE) {
                    Log.i(TAG, "Header show clicked but volume is already visibile.")
                } else {
                    Log.i(TAG, "Header show was hidden, making brightness visible with updated brightness value")
                    hideEPGData = false
                    tv_brightness?.visibility = View.VISIBLE
                    tv_volume?.visibility = View.GONE
                    // The stored 0 to 255 brightness is turned into a percent before picking the
                    // icon.
                    val curBright = (Common.getBrightness(mAppContext!!) / 255f * 100).toInt()
                    if (curBright < 20) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_1, null)
                    } else if (curBright < 30) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_2, null)
                    } else if (curBright < 40) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_3, null)
                    } else if (curBright < 50) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_4, null)
                    } else if (curBright < 60) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_5, null)
                    } else if (curBright < 70) {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_6, null)
                    } else {
                        tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_7, null)
                    }
                }
            } else if (v.id == R.id.ll_saperator_epg_data) {
                Log.i(TAG, "EPG data hide show clicked.")
                // Each click flips the EPG panel between hidden and shown.
                hideEPGData = !hideEPGData
                if (hideEPGData) {
                    if (!(mActivity is SmartersPlayerIJK)) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                    }
                } else {
                    if (!(mActivity is SmartersPlayerIJK)) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.VISIBLE
                    }
                }
            } else if (v.id == R.id.rr_scale_hide) {
                Log.i(TAG, "Scale hide clicked.")
                if (!(mActivity is SmartersPlayerIJK)) {
                    if (hideEPGData) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                    } else {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.VISIBLE
                    }
                    queryHelper?.id(R.id.rr_scale_hide)?.isSelected = true
                    queryHelper?.id(R.id.rr_scale_show)?.isSelected = false
                }
            } else if (v.id == R.id.rr_scale_show) {
                Log.i(TAG, "Scale show clicked.")
                if (!(mActivity is SmartersPlayerIJK)) {
                    if (hideEPGData) {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                    } else {
                        queryHelper?.id(R.id.ll_saperator_epg_data)?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_small_v_saperator, null)
                        queryHelper?.id(R.id.rl_epg_info)?.visibility = View.VISIBLE
                    }
                    queryHelper?.id(R.id.rr_scale_hide)?.isSelected = false
                    queryHelper?.id(R.id.rr_scale_show)?.isSelected = true
                }
            } else if (v.id == R.id.rr_audio_left) {
                // getCurrentTrackNumber returns the current track as first and the track count as
                // second.
                val currentTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).first.toLong()
                val previousTrackNumber = getPreviousTrackNumber(currentTrackNumber)
                val maxTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).second.toLong()
                // A negative result means there is no track in that direction, so the language
                // stays as it is.
                if (previousTrackNumber >= 0) {
                    setLanguage(previousTrackNumber, maxTrackNumber)
                }
                if (!(mActivity is SmartersPlayerIJK)) {
                    queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                    queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                }

            } else if (v.id == R.id.rr_audio_right) {
                val currentTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).first.toLong()
                val nextTrackNumber = getNextTrackNumber(currentTrackNumber)
                val maxTrackNumber = Common.getCurrentTrackNumber(mActivity!!, AudioManager.STREAM_MUSIC).second.toLong()
                if (nextTrackNumber >= 0) {
                    setLanguage(nextTrackNumber, maxTrackNumber)
                }
                if (!(mActivity is SmartersPlayerIJK)) {
                    queryHelper?.id(R.id.ll_saperator_epg_data)?.view?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_w_large_v_saperator, null)
                    queryHelper?.id(R.id.rl_epg_info)?.visibility = View.GONE
                }
            }
            // Runs after every branch, so each click ends by refreshing the play button and
            // scheduling a 3000 ms hide after any call made in the branch.
            updatePausePlay()
            autoHideAfterFewSecondsMobile(3000)
    }

    /**
     * Every info event is reported as handled, including one with a null player.
     */
    private val mInfoListener = IMediaPlayer.OnInfoListener { iMediaPlayer, arg1, arg2 ->
        if (iMediaPlayer == null) {
            return@OnInfoListener true
        }

        true
    }

    /**
     * Returning true marks the error as handled, so the player does not go on to report
     * completion.
     */
    private val mErrorListener = IMediaPlayer.OnErrorListener { player, frameworkErr, implErr ->
        if (player == null) {
            return@OnErrorListener true
        }

        true
    }

    private val mBufferingUpdateListener = IMediaPlayer.OnBufferingUpdateListener { iMediaPlayer, i -> }

    private val mSeekCompleteListener =
        IMediaPlayer.OnSeekCompleteListener {
            // After a seek, playback restarts only if the view already counts as playing; a paused
            // video stays paused.
            if (this@SmartersPlayerIJKCore.isPlaying()) {
                mVideoView?.start()
                updatePausePlay()
            }
        }

    private val mOnTimedTextListener = IMediaPlayer.OnTimedTextListener { iMediaPlayer, iTimedText ->

    }

    // endregion Listeners

    constructor(context: Context) : super(context) {
        mAppContext = context
        // The context must be a SmartersPlayerIJK; any other context throws ClassCastException
        // here.
        mActivity = context as SmartersPlayerIJK // Set the activity from context
        initVideoView(context)
    }

    private var mRenderView: IRenderView? = null
    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null
    private var mMediaPlayer: IMediaPlayer? = null
    private var mVideoView: SmartersPlayerIJKCore? = null

    private var mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceChanged(holder: IRenderView.ISurfaceHolder, format: Int, w: Int, h: Int) {
            // Callbacks from a render view that is no longer the current one are ignored.
            if (holder.getRenderView() !== getMRenderView()) {
                return
            }
            mSurfaceWidth = w
            mSurfaceHeight = h
            val isValidState = (mTargetState == STATE_PLAYING)
            // Playback starts only when the target state is playing and the surface size is
            // usable, the same test as in the prepared listener.
            val hasValidSize = (getMRenderView()?.shouldWaitForResize() == false || mVideoWidth == w && mVideoHeight == h)
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
            if (holder.getRenderView() !== getMRenderView()) {
                return
            }
            // The holder is saved first, so openVideo and later binds find the surface.
            mSurfaceHolder = holder
            if (mMediaPlayer != null) {
                bindSurfaceHolder(mMediaPlayer, holder)
            } else {
                openVideo()
            }
        }

        override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
            if (holder.getRenderView() !== getMRenderView()) {
                return
            }

            // The holder is cleared before release, so nothing draws to a destroyed surface.
            mSurfaceHolder = null
            releaseWithoutStop()
        }
    }


    /**
     * The order of this list is the index order used by mCurrentAspectRatioIndex.
     */
    private final val s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT,
        IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT,
        IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )
    /**
     * Index 4 in s_allAspectRatio is AR_16_9_FIT_PARENT.
     */
    private var mCurrentAspectRatioIndex: Int = 4
    private var mCurrentAspectRatio: Int = s_allAspectRatio[0]

    private var RENDER_NONE: Int = 0
    private val RENDER_SURFACE_VIEW = 1
    private val RENDER_TEXTURE_VIEW = 2
    private val mAllRenders: MutableList<Int> = ArrayList()
    private var mCurrentRender: Int = RENDER_NONE
    private var audioFocusHelper: AudioFocusHelper? = null
}
