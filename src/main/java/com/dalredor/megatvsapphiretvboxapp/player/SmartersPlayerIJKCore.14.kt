/*
 * A FrameLayout video view that drives an IJK IMediaPlayer and implements
 * MediaController.MediaPlayerControl, keeping the current and target playback states as ints.
 * Player callbacks are held as listener fields that forward to helper functions, passing this view
 * as the first argument. The render callback ties the surface lifecycle to the player: a new
 * surface is bound to an existing player or triggers openVideo, a resize may seek and start, and
 * destruction releases the player. Seekbar drags pause playback, map the 0–1000 bar scale to a
 * millisecond position, and seek either on release or through handler1, which also runs a 300 ms
 * progress loop. Brightness and volume seekbars change window brightness and STREAM_MUSIC volume
 * and swap their icons by percentage band.
 */
package com.dalredor.megatvsapphiretvboxapp.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.util.ArrayList
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Implementing MediaPlayerControl lets a standard MediaController drive this view; the surrounding
 * UI calls the same start, pause and seekTo members.
 */
class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl, View.OnClickListener {


    private val TAG = "SmartersPlayerCore"
    private var status: Int = 0

    private val  STATE_ERROR = -1
    private var  STATE_IDLE = 0
    private val  STATE_PREPARING = 1
    private val  STATE_PREPARED = 2
    private val  STATE_PLAYING = 3
    private val  STATE_PAUSED = 4
    private val  STATE_PLAYBACK_COMPLETED = 5
    private val STATE_BUFFERING_END = 6


    /**
     * mTargetState is what the view wants; onSurfaceChanged starts playback only when it equals
     * STATE_PLAYING, whatever mCurrentState is.
     */
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE




    private var handlerSaveStream = Handler(Looper.getMainLooper())
    /**
     * 10,000 ms, written as 1000L * 10.
     */
    private var handlerSaveTimeDelayDuration: Long = 1000L * 10

    private var handlerSaveMovieTime = Handler(Looper.getMainLooper())
    private var handlerSaveSeriesTime = Handler(Looper.getMainLooper())
    /**
     * 30,000 ms, written as 1000L * 30.
     */
    private var movieSaveTimeDelay: Long = 1000L * 30

    private var mSeekWhenPrepared: Int = 0  // recording the seek position while preparing

    private val mCanPause = true
    private val mCanSeekBack = true
    private val mCanSeekForward = true


    /**
     * -1 means no pending seek; handler1 seeks only when the value is >= 0 and then resets it to
     * -1, so a repeated MESSAGE_SEEK_NEW_POSITION does nothing.
     */
    private var newPosition: Long = -1


    private var hideEPGData = true


    private var query: Query? = null
    /**
     * handler1 acts only on MESSAGE_SHOW_PROGRESS and MESSAGE_SEEK_NEW_POSITION; it receives
     * MESSAGE_FADE_OUT and MESSAGE_HIDE_CENTER_BOX and ignores them.
     */
    private val MESSAGE_SHOW_PROGRESS = 1
    private val MESSAGE_FADE_OUT = 2
    private val MESSAGE_SEEK_NEW_POSITION = 3
    private val MESSAGE_HIDE_CENTER_BOX = 4
    private val defaultTimeout = 7000
    private var audioFocusHelper: AudioFocusHelper? = null

    private var mMediaPlayer: IMediaPlayer? = null
    private var mRenderView: IRenderView? = null
    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null
    private var mVideoView: SmartersPlayerIJKCore? = null
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0

    /**
     * While true, the progress loop in handler1 stops rescheduling itself, so the bar is not
     * overwritten during a drag.
     */
    private var isDragging = false
    private var isShowing = false


    private var seek_start_time: TextView? = null
    private var seek_stop_time: TextView? = null
    private var tv_volume: TextView? = null
    private var tv_brightness: TextView? = null


    private val maxRetry = 5


    private var subtitleStatus = "visible"
    private var brightness = -1f
    /**
     * Divisor for the volume icon percentage.
     */
    private var mMaxVolume: Int = 0

    private var openedStreamId = ""

    private var timeLeftToAutoplay = 5

    // System-related
    private val brightnessListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress is read on a 0–255 scale, e.g. 128 gives 128/255*100 = 50 percent,
                // which picks hp_bright_5; 70 percent and above falls to hp_bright_7.
                brightness = progress.toFloat()
                val precentage: Int = (brightness / 255 * 100).toInt()
                if (precentage < 20) {
                    tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_1, null)
                } else if (precentage in 20..29) {
                    tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_2, null)
                } else if (precentage in 30..39) {
                    tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_3, null)
                } else if (precentage in 40..49) {
                    tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_4, null)
                } else if (precentage in 50..59) {
                    tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_5, null)
                } else if (precentage in 60..69) {
                    tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_6, null)
                } else {
                    tv_brightness?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_bright_7, null)
                }
                // The window takes screenBrightness as a 0–1 fraction, so 128 becomes about 0.50.
                // Common.setBrightness gets the raw 0–255 value. The attributes must be assigned
                // back to the window for the change to take effect.
                val lp: WindowManager.LayoutParams? = mActivity?.window?.attributes
                lp?.screenBrightness = brightness / 255
                // Throws if mAppContext is null; the constructor sets it before any listener can
                // fire.
                Common.setBrightness(mAppContext!!, brightness.toInt())
                mActivity?.window?.attributes = lp
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                stopHeaderFooterRunnable()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                stopHeaderFooterRunnable()
                autoHideAfterFewSecondsMobile(3000)
            }
        }

    private val volumeListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                if (getAudioFocusHelper()?.getAudioManager() != null) {
                    try {
                        // Flags 0 sets the volume without showing the system volume UI.
                        getAudioFocusHelper()?.getAudioManager()
                            ?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                        // The percentage uses the volume read back from AudioManager, not the
                        // requested progress. For example, with mMaxVolume 15 and a read-back of 9
                        // the result is 60, so hp_volume_2 is shown. If the read-back is null, the
                        // !! throws and the catch below swallows it, leaving the icon unchanged.
                        val precentage: Int =
                            (getAudioFocusHelper()?.getAudioManager()
                                ?.getStreamVolume(AudioManager.STREAM_MUSIC)!!.toFloat() /
                                    mMaxVolume.toFloat() * 100).toInt()
                        // Bands are: 0 or less gives mute, below 40 gives hp_volume_1, below 80
                        // gives hp_volume_2, and anything higher gives hp_volume_3.
                        if (precentage == 0 || precentage < 0) {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_mute, null)
                        } else if (precentage < 40) {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_1, null)
                        } else if (precentage < 80) {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_2, null)
                        } else if (precentage < 100) {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                        } else {
                            tv_volume?.background = ResourcesCompat.getDrawable(resources, R.drawable.hp_volume_3, null)
                        }
                    } catch (_: Exception) {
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

    private var mActivity: Activity? = null
    private var progress = false

    private val seekListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {

            // formats milliseconds as mm:ss, or hh:mm:ss when at least one hour
            fun generateTime(time: Long): String {
                // Example: 3,725,000 ms is 3725 s, which gives 01:02:05; 125,000 ms has no hour
                // part and gives 02:05.
                val totalSeconds = (time / 1000).toInt()
                val seconds = totalSeconds % 60
                val minutes = totalSeconds / 60 % 60
                val hours = totalSeconds / 3600
                if (hours > 0) {
                    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
                }
                return String.format("%02d:%02d", minutes, seconds)
            }

            override fun onProgressChanged(
                seekBar: SeekBar, progress_: Int, fromUser: Boolean
            ) {
                if (fromUser) { // this is when actually seekbar has been seeked to a new position
                    try {
                        // The activity is told that the user moved the bar only when it is a
                        // SmartersPlayerIJK; any failure there is ignored so the seek still
                        // proceeds.
                        if (mActivity is SmartersPlayerIJK) {
                            (mActivity as SmartersPlayerIJK).setSeekbarValueChanged(true)
                        }
                    } catch (_: Exception) {
                    }
                    if (mMediaPlayer != null) {
                        query?.id(R.id.app_video_status)?.gone()
                        // The bar runs 0–1000, so the position is duration * progress/1000. For
                        // example, a 600,000 ms video at progress 250 gives 150,000 ms. This value
                        // is what MESSAGE_SEEK_NEW_POSITION later seeks to.
                        newPosition =
                            (mVideoView!!.duration * (progress_ * 1.0 / 1000)).toInt().toLong()
                        generateTime(newPosition)
                        setDragging(true)
                        // Cancels the pending progress refresh so the loop cannot move the bar
                        // back while the user drags.
                        getHandler1()?.removeMessages(MESSAGE_SHOW_PROGRESS)

                        if (mVideoView != null && mVideoView!!.isPlaying) {
                            mVideoView?.pause() // when main video is playing and user start dragging the seekbar, the main video should be paused and only be resumed when user stops dragging
                        }

                        stopHeaderFooterRunnable()

                        if (seek_start_time != null) {
                            seek_start_time?.text =
                                stringForTime(newPosition.toInt())
                        }
                        if (seek_stop_time != null) {
                            seek_stop_time?.text =
                                stringForTime(mVideoView!!.duration)
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                setDragging(true)
                getHandler1()?.removeMessages(MESSAGE_SHOW_PROGRESS)
                // With instant seeking on, STREAM_MUSIC is muted for the whole drag; both branches
                // of onStopTrackingTouch unmute it.
                if (getInstantSeeking()) {
                    getAudioFocusHelper()?.getAudioManager()
                        ?.setStreamMute(AudioManager.STREAM_MUSIC, true)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mMediaPlayer != null) {
                    // Without instant seeking, the seek uses the bar's final progress directly.
                    // With it, handler1 seeks to the newPosition stored by the last
                    // onProgressChanged. The message is removed before sending so only one seek is
                    // queued.
                    if (!getInstantSeeking()) {
                        if (mVideoView != null) {
                            mVideoView!!.seekTo(
                                (mVideoView!!.duration * (seekBar.progress * 1.0 / 1000)).toInt()
                            )
                        }
                    } else {
                        getHandler1()?.removeMessages(MESSAGE_SEEK_NEW_POSITION)
                        getHandler1()?.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION)
                    }
                    mVideoView?.start() // once user has stopped dragging the seekbar, previously paused main video should be resumed here
                    stopHeaderFooterRunnable()

                    // The progress loop is cancelled here and restarted 1000 ms later.
                    // setDragging(false) comes first so that handler1 keeps rescheduling when the
                    // message arrives.
                    autoHideAfterFewSecondsMobile(0)
                    getHandler1()?.removeMessages(MESSAGE_SHOW_PROGRESS)
                    getAudioFocusHelper()?.getAudioManager()
                        ?.setStreamMute(AudioManager.STREAM_MUSIC, false)
                    setDragging(false)
                    getHandler1()?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
                } else {
                    getAudioFocusHelper()?.getAudioManager()
                        ?.setStreamMute(AudioManager.STREAM_MUSIC, false)
                    setDragging(false)
                    getHandler1()?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
                }
            }
        }

    /**
     * Bound to the main looper, so setProgress and updatePausePlay run on the UI thread.
     */
    private var handler1: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what != MESSAGE_FADE_OUT && what != MESSAGE_HIDE_CENTER_BOX) {
                if (what == MESSAGE_SEEK_NEW_POSITION) {
                    if (newPosition >= 0L) {
                        mVideoView?.seekTo(newPosition.toInt())
                        newPosition = -1L
                    }
                } else if (what == MESSAGE_SHOW_PROGRESS) {
                    setProgress()
                    // The loop continues every 300 ms only while controls are showing and no drag
                    // is active; otherwise it stops until another MESSAGE_SHOW_PROGRESS is sent.
                    if (!isDragging() && isShowing) {
                        val message = obtainMessage(MESSAGE_SHOW_PROGRESS)
                        sendMessageDelayed(message, 300L)
                        updatePausePlay()
                    }
                }
            }
        }
    }
    private var mSurfaceWidth: Int = 0
    private var mSurfaceHeight: Int = 0

    /**
     * Each listener field below forwards its callback, with this view as the first argument, to a
     * matching helper, keeping the callback bodies out of the field initializers.
     */
    private var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener =
        IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sar_num, sar_den ->
            mSizeChangedListenerLambda16(this, mp, width, height, sar_num, sar_den)
        }

    private var mPreparedListener: IMediaPlayer.OnPreparedListener =
        IMediaPlayer.OnPreparedListener { mp -> mPreparedListenerLambda17(this, mp) }

    private val mCompletionListener: IMediaPlayer.OnCompletionListener =
        IMediaPlayer.OnCompletionListener { mp -> mCompletionListenerLambda18(this, mp) }

    private val onClickListener: View.OnClickListener =
        View.OnClickListener { view -> onClickListenerLambda19(this, view) }

    private val mInfoListener: IMediaPlayer.OnInfoListener =
        IMediaPlayer.OnInfoListener { mp, arg1, arg2 -> mInfoListenerLambda20(this, mp, arg1, arg2) }

    private val mErrorListener: IMediaPlayer.OnErrorListener =
        IMediaPlayer.OnErrorListener { mp, arg1, arg2 -> mErrorListenerLambda21(this, mp, arg1, arg2) }

    private val mBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener =
        IMediaPlayer.OnBufferingUpdateListener { mp, percent ->
            updateBufferPercentage(this, mp, percent)
        }

    private val mSeekCompleteListener: IMediaPlayer.OnSeekCompleteListener =
        IMediaPlayer.OnSeekCompleteListener { mp -> mSeekCompleteListenerLambda23(this, mp) }

    private val mOnTimedTextListener: IMediaPlayer.OnTimedTextListener =
        IMediaPlayer.OnTimedTextListener { mp, text -> mOnTimedTextListenerLambda25(this, mp, text) }

    /**
     * Each callback first ignores holders whose render view is not the current one, so a surface
     * from a replaced render view cannot change the player.
     */
    private var mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceChanged(
            holder: IRenderView.ISurfaceHolder,
            format: Int,
            w: Int,
            h: Int
        ) {
            if (holder.getRenderView() != getMRenderView()) {
                return
            }
            this@SmartersPlayerIJKCore.mSurfaceWidth = w
            this@SmartersPlayerIJKCore.mSurfaceHeight = h
            // Playback starts only if the target is playing and either the render view does not
            // wait for a resize or the surface already matches the video. For example, a 1280x720
            // surface for a 1280x720 video starts even when the render view waits for resizes.
            val isValidState: Boolean = mTargetState == STATE_PLAYING
            val renderView = getMRenderView()
            val hasValidSize = (renderView != null && !renderView.shouldWaitForResize()) ||
                    (mVideoWidth == w && mVideoHeight == h)
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                // A seek recorded while preparing is applied before start; 0 means there is none.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        override fun onSurfaceCreated(
            holder: IRenderView.ISurfaceHolder,
            width: Int,
            height: Int
        ) {
            if (holder.getRenderView() != getMRenderView()) {
                return
            }
            // The holder is stored first because openVideo needs a surface. An existing player is
            // only rebound to it, which avoids reopening the stream.
            mSurfaceHolder = holder
            if (mMediaPlayer != null) {
                bindSurfaceHolder(mMediaPlayer, holder)
            } else {
                openVideo()
            }
        }

        override fun onSurfaceDestroyed(
            holder: IRenderView.ISurfaceHolder
        ) {
            if (holder.getRenderView() != getMRenderView()) {
                return
            }

            // The holder is cleared before the player is released without a stop call, so a later
            // onSurfaceCreated must supply a new one.
            mSurfaceHolder = null
            releaseWithoutStop()
        }
    }

    /**
     * Six modes; mCurrentAspectRatioIndex starts at 4, which is AR_16_9_FIT_PARENT, while
     * mCurrentAspectRatio is initialised separately from entry 0, AR_ASPECT_FIT_PARENT.
     */
    private val s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT,
        IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT,
        IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )

    private var mCurrentAspectRatioIndex: Int = 4

    private var mCurrentAspectRatio: Int = s_allAspectRatio[0]
    /**
     * Render kinds are 1 for SurfaceView, 2 for TextureView and 0 for none; mCurrentRender starts
     * at none.
     */
    private val RENDER_SURFACE_VIEW: Int = 1
    private val RENDER_TEXTURE_VIEW: Int = 2
    private var RENDER_NONE = 0

    private val mAllRenders: MutableList<Int> = ArrayList()

    private var mCurrentRender: Int = RENDER_NONE

    private var mAppContext: Context? = null

    /**
     * The cast throws ClassCastException unless the view is inflated in a SmartersPlayerIJK.
     * mAppContext holds that same context, not the application context. initVideoView runs last,
     * after the property initializers and both context fields are set.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)  {
        mAppContext = context
        mActivity = context as SmartersPlayerIJK
        initVideoView(context)
    }

}
