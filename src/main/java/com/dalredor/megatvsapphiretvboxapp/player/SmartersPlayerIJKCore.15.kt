/*
 * Hosts an IJK media player inside a FrameLayout and exposes it through the
 * MediaController.MediaPlayerControl interface. The init block stores the context, casts it to the
 * SmartersPlayerIJK activity and calls initVideoView. The render-view callback either binds a new
 * surface to an existing player or opens the video, and it starts playback once the surface and
 * video sizes agree. Player listeners write the shared status, mCurrentState and mTargetState
 * fields. handler1 runs a main-thread progress loop that the seek listener stops while the user
 * drags and restarts afterwards. Separate seek-bar listeners drive window brightness, music-stream
 * volume and seeking.
 */
package com.dalredor.megatvsapphiretvboxapp.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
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
import tv.danmaku.ijk.media.player.IMediaPlayer

class SmartersPlayerIJKCore(context: Context, attributeSet: AttributeSet, deffStyleAttr: Int) :
    FrameLayout(context, attributeSet, deffStyleAttr),
    MediaController.MediaPlayerControl, View.OnClickListener {

    private val TAG = "SmartersPlayerCore"
    /**
     * Playback states kept in status, mCurrentState and mTargetState. The listeners below also
     * write the literals 3 and 5, which equal STATE_PLAYING and STATE_PLAYBACK_COMPLETED.
     */
    private var STATE_IDLE = 0
    private val STATE_ERROR = -1
    private val STATE_PREPARING = 1
    private val STATE_PREPARED = 2
    private val STATE_PLAYING = 3
    private val STATE_PAUSED = 4
    private val STATE_PLAYBACK_COMPLETED = 5
    private val STATE_BUFFERING_END = 6
    private var status: Int = STATE_IDLE

    private var subtitleStatus = "visible"
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE
    var handlerSaveStream = Handler(Looper.getMainLooper())
    /**
     * Ten seconds expressed in milliseconds.
     */
    var handlerSaveTimeDelayDuration: Long = 10 * 1000
    var handlerSaveMovieTime = Handler(Looper.getMainLooper())
    var handlerSaveSeriesTime = Handler(Looper.getMainLooper())
    /**
     * Thirty seconds expressed in milliseconds.
     */
    var movieSaveTimeDelay: Long = 30 * 1000

    /**
     * Fixed capability flags; they never change after construction.
     */
    private val mCanPause = true
    private val mCanSeekBack = true
    private val mCanSeekForward = true

    // Position picked on the seek bar; -1 when no seek is pending
    private var newPosition: Long = -1
    var hideEPGData = true

    private var query: Query? = null
    /**
     * Message codes handled by handler1.
     */
    private val MESSAGE_SHOW_PROGRESS: Int = 1
    private val MESSAGE_FADE_OUT: Int = 2
    private val MESSAGE_SEEK_NEW_POSITION: Int = 3
    private val MESSAGE_HIDE_CENTER_BOX: Int = 4

    /**
     * Time labels that seekListener.onProgressChanged rewrites on every user drag.
     */
    private var seek_start_time: TextView? = null
    private var seek_stop_time: TextView? = null

    var audioFocusHelper: AudioFocusHelper? = null

    private var progress = false
    private val defaultTimeout = 7000
    private var isShowing = false
    var isDragging = false
    private val maxRetry = 5
    private var mActivity: Activity? = null
    private var brightness: Float = -1f

    private var openedStreamId = ""

    // UI controls
    private var tv_volume: TextView? = null
    private var tv_brightness: TextView? = null
    var mRenderView: IRenderView? = null
    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null
    private var mMediaPlayer: IMediaPlayer? = null
    private var mAppContext: Context? = null
    /**
     * Same type as this class. The seek listener dereferences it with !!, so it must be set before
     * the user drags the seek bar.
     */
    private var mVideoView: SmartersPlayerIJKCore? = null
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0
    /**
     * onSurfaceChanged seeks to this position before starting, but only when it is nonzero.
     */
    private var mSeekWhenPrepared = 0 // recording the seek position while preparing

    /**
     * Render modes; mCurrentRender starts at RENDER_NONE.
     */
    private var RENDER_NONE = 0
    private val RENDER_SURFACE_VIEW = 1
    private val RENDER_TEXTURE_VIEW = 2
    /**
     * Divisor for the volume percentage in volumeListener, so it is compared against raw stream
     * volume indices.
     */
    private var mMaxVolume = 0

    private var timeLeftToAutoplay = 5

    /**
     * Handles messages on the main looper, so every state change it makes runs on the UI thread.
     */
    var handler1: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_FADE_OUT, MESSAGE_HIDE_CENTER_BOX -> {
                }

                // Applies a pending seek once and resets newPosition to -1, so repeated messages
                // without a new drag do nothing.
                MESSAGE_SEEK_NEW_POSITION -> if (newPosition >= 0) {
                    mVideoView?.seekTo(newPosition.toInt())
                    newPosition = -1
                }

                // The progress loop reschedules itself every 300 ms only while the controls are
                // showing and no drag is in progress. Removing MESSAGE_SHOW_PROGRESS or setting
                // isDragging stops the loop until another message is sent.
                MESSAGE_SHOW_PROGRESS -> {
                    setProgress()
                    if (!isDragging && isShowing) {
                        val message = obtainMessage(MESSAGE_SHOW_PROGRESS)
                        sendMessageDelayed(message, 300)
                        updatePausePlay()
                    }
                }
            }
        }
    }

    /**
     * Stores the video dimensions that onSurfaceChanged compares with the surface size. It also
     * passes the sample aspect ratio to the render view and calls requestLayout so the view is
     * measured again with the new size.
     */
    private var mSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener =
        IMediaPlayer.OnVideoSizeChangedListener { player, width, height, sar_num, sar_den ->
            mVideoWidth = width
            mVideoHeight = height
            if (mRenderView != null) {
                mRenderView!!.setVideoSize(width, height)
                mRenderView!!.setVideoSampleAspectRatio(sar_num, sar_den)
            }
            requestLayout()
        }

    /**
     * Starts playback only if playing was requested; otherwise the player stays in STATE_PREPARED
     * until start is called elsewhere.
     */
    private var mPreparedListener: IMediaPlayer.OnPreparedListener =
        IMediaPlayer.OnPreparedListener { player ->
            status = STATE_PREPARED
            if (mTargetState == STATE_PLAYING) {
                start()
                status = 3
            }
        }

    /**
     * Marks all three state trackers as completed, so onSurfaceChanged no longer auto-starts,
     * because the target state is no longer STATE_PLAYING.
     */
    private val mCompletionListener =
        IMediaPlayer.OnCompletionListener {
            status = 5
            mCurrentState = STATE_PLAYBACK_COMPLETED
            mTargetState = STATE_PLAYBACK_COMPLETED
        }

    private val onClickListener = View.OnClickListener { v ->

    }

    /**
     * Hides the status view when buffering ends; every info code, including other ones, returns
     * false.
     */
    private val mInfoListener =
        IMediaPlayer.OnInfoListener { player, arg1, arg2 ->
            if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                status = STATE_BUFFERING_END
                query?.id(R.id.app_video_status)?.gone()
            }
            false
        }

    /**
     * Sets both the current and the target state to error, so a later surface change will not
     * restart playback. It then hides the status view and returns false.
     */
    private val mErrorListener =
        IMediaPlayer.OnErrorListener { _, framework_err, impl_err ->
            status = STATE_ERROR
            mCurrentState = STATE_ERROR
            mTargetState = STATE_ERROR
            query?.id(R.id.app_video_status)?.gone()

            return@OnErrorListener false
        }

    private val mBufferingUpdateListener =
        IMediaPlayer.OnBufferingUpdateListener { mp, percent ->
        }

    private val mSeekCompleteListener = IMediaPlayer.OnSeekCompleteListener { }
    private val mOnTimedTextListener = IMediaPlayer.OnTimedTextListener { player, text ->
    }

    /**
     * Each callback ignores holders whose renderView is not the current mRenderView, so events
     * from a replaced render view cannot touch this player's state.
     */
    private var mSHCallback: IRenderView.IRenderCallback =
        object : IRenderView.IRenderCallback {
            override fun onSurfaceChanged(
                holder: IRenderView.ISurfaceHolder,
                format: Int,
                w: Int,
                h: Int
            ) {
                if (holder.renderView !== mRenderView) {
                    return
                }
                mSurfaceWidth = w
                mSurfaceHeight = h
                // Playback starts here only if it was requested and the sizes are ready. For
                // example, a 1920x1080 surface with a 1920x1080 video passes even when the view
                // waits for resize; a 1280x720 surface with the same video passes only if
                // shouldWaitForResize returns false.
                val isValidState: Boolean = (mTargetState == STATE_PLAYING)
                val hasValidSize: Boolean =
                    mRenderView?.shouldWaitForResize() == false || (mVideoWidth == w && mVideoHeight == h)
                if (mMediaPlayer != null && isValidState && hasValidSize) {
                    if (mSeekWhenPrepared != 0) {
                        seekTo(mSeekWhenPrepared)
                    }
                    start()
                }
            }

            // A surface that arrives after the player exists is only bound to it; without a
            // player, the surface triggers openVideo.
            override fun onSurfaceCreated(holder: IRenderView.ISurfaceHolder, width: Int, height: Int) {
                if (holder.renderView !== mRenderView) {
                    return
                }

                mSurfaceHolder = holder
                if (mMediaPlayer != null) {
                    bindSurfaceHolder(mMediaPlayer, holder)
                } else {
                    openVideo()
                }
            }

            // Clears the holder before releasing, because the surface becomes unusable once this
            // callback returns.
            override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
                if (holder.renderView !== mRenderView) {
                    return
                }

                // after we return from this we can't use the surface holder anymore
                mSurfaceHolder = null
                releaseWithoutStop()
            }
        }

    /**
     * Aspect-ratio modes selectable by index.
     */
    private val s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT,
        IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT,
        IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )

    private var mCurrentAspectRatioIndex = 4
    private var mCurrentAspectRatio = s_allAspectRatio[0]

    private val mAllRenders: MutableList<Int> = mutableListOf<Int>()
    private var mCurrentRender = RENDER_NONE

    /**
     * Treats progress as a 0 to 255 level. The icon is picked from the percentage: progress 100
     * gives 100/255*100 = 39, so hp_bright_3 is shown; 255 gives 100, so hp_bright_7 is shown.
     * Each icon is set only when tv_brightness exists.
     */
    private val brightnessListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val brightnessSetting: Float = progress.toFloat()
                brightness = brightnessSetting
                var brightnessPercent = ((brightness / 255.0f) * 100).toInt()
                var brightness_drawable: Drawable? = null
                if (brightnessPercent < 20) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_1,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 30) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_2,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 40) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_3,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 50) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_4,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 60) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_5,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else if (brightnessPercent < 70) {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_6,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                } else {
                    if (tv_brightness != null) {
                        brightness_drawable = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.hp_bright_7,
                            null
                        )
                        tv_brightness!!.setBackground(brightness_drawable)
                    }
                }

                // The modified attributes are assigned back to the window, because Android applies
                // LayoutParams changes only through that setter. Progress 100 sets
                // screenBrightness to about 0.39.
                var windowAttributes: WindowManager.LayoutParams? = null

                windowAttributes = mActivity?.window?.attributes

                if (windowAttributes != null) {
                    windowAttributes.screenBrightness = (brightness / 255.0f)
                }

                // Requires mAppContext, which init sets before any listener can run.
                Common.setBrightness(
                    mAppContext!!,
                    brightness.toInt()
                )

                mActivity?.window?.attributes = windowAttributes
            }

            // Stops the header and footer hide runnable while the thumb is held, then on release
            // schedules auto hide after 3000.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                stopHeaderFooterRunnable()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                stopHeaderFooterRunnable()
                autoHideAfterFewSecondsMobile(3000)
            }
        }

    /**
     * Sets STREAM_MUSIC directly to the bar progress as a volume index, then reads the volume back
     * and converts it to a percentage of mMaxVolume. Any exception is swallowed, leaving the icon
     * unchanged.
     */
    @SuppressLint("WrongConstant")
    val volumeListener: SeekBar.OnSeekBarChangeListener =

        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (audioFocusHelper?.audioManager === null) {
                    return
                }

                try {
                    audioFocusHelper?.audioManager
                        ?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                    // With mMaxVolume 15 and volume 6: 6/15*100 = 40, so hp_volume_2 is shown.
                    // With mMaxVolume 0, a volume of 0 gives NaN, which becomes 0 (mute); any
                    // other volume gives Infinity, which becomes Int.MAX_VALUE and selects the
                    // last branch.
                    var currentVolume: Int =
                        (audioFocusHelper?.audioManager
                            ?.getStreamVolume(AudioManager.STREAM_MUSIC)!!
                            .toFloat() / mMaxVolume * 100).toInt()
                    var drawable: Drawable? = null
                    if (currentVolume == 0 || currentVolume < 0) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_mute,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else if (currentVolume < 40) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_1,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else if (currentVolume < 80) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_2,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else if (currentVolume < 100) {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_3,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    } else {
                        if (tv_volume != null) {
                            drawable = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.hp_volume_3,
                                null
                            )
                            tv_volume!!.setBackground(drawable)
                        }
                    }
                } catch (ignored: Exception) {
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

    /**
     * The seek bar runs on a 0 to 1000 scale that maps linearly onto the video duration.
     */
    val seekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Drops milliseconds and omits hours when they are zero: 3725000 gives 01:02:05, and
        // 125000 gives 02:05.
        fun generateTime(long: Long): String {
            var totalSeconds = (long / 1000).toInt()
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            return if (hours > 0) {
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only user drags act; progress set from code returns here at once.
            if (!fromUser) {
                return
            }
            try {
                // Tells the hosting activity that the user moved the bar; failures are swallowed
                // so the seek still proceeds.
                if (mActivity is SmartersPlayerIJK) {
                    (mActivity as SmartersPlayerIJK).setSeekbarValueChanged(true)
                }
            } catch (e: Exception) {

            }
            if (mMediaPlayer == null) {
                return
            }
            query?.id(R.id.app_video_status)?.gone()

            // Duration 600000 with progress 250 gives 600000 * 0.25 = 150000.
            newPosition =
                ((mVideoView!!.getDuration() * (progress * 1.0 / 1000)).toInt()).toLong()
            generateTime(newPosition)
            // Drops any queued seek before sending a new one, so handler1 applies only the latest
            // dragged position.
            if (instantSeeking) {
                handler1?.removeMessages(MESSAGE_SEEK_NEW_POSITION)
                handler1?.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION)
            }
            // Stops the progress loop and pauses playback for the drag, so the loop cannot move
            // the bar under the user's finger.
            isDragging = true
            handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)

            if (mVideoView != null && mVideoView!!.isPlaying()) {

                mVideoView?.pause()

            }
            stopHeaderFooterRunnable()
            seek_start_time?.text = stringForTime(newPosition.toInt())
            seek_stop_time?.text = stringForTime(mVideoView!!.getDuration())
        }

        // When instant seeking is on, the music stream is muted so the repeated seeks made during
        // the drag stay silent.
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isDragging = true
            handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)

            //Check if instant seeking is enabled
            if (instantSeeking) {

                audioFocusHelper?.audioManager
                    ?.setStreamMute(AudioManager.STREAM_MUSIC, true)
            }
        }

        // Without a player, this only unmutes the stream and restarts the progress loop after one
        // second.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            //Send new position to mediaplayer when seek bar is used
            if (mMediaPlayer == null) {
                audioFocusHelper?.audioManager
                    ?.setStreamMute(AudioManager.STREAM_MUSIC, false)
                isDragging = false
                handler1?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
                return
            }

            // Without instant seeking, the single seek happens here, computed from the bar's final
            // progress on the same 0 to 1000 scale.
            if (!instantSeeking) {


                mVideoView?.seekTo(
                    (mVideoView!!.getDuration() * (seekBar.progress * 1.0 / 1000)).toInt()
                )
            }

            // Playback resumes after every drag, even if it was paused before the drag began.
            mVideoView?.start()
            stopHeaderFooterRunnable()
            autoHideAfterFewSecondsMobile(0)
            // Removes queued progress messages before scheduling one for a second later, so only
            // one progress loop runs.
            handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
            audioFocusHelper?.audioManager
                ?.setStreamMute(AudioManager.STREAM_MUSIC, false)
            isDragging = false
            handler1?.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000)
        }
    }

    /**
     * The cast requires the context to be a SmartersPlayerIJK; any other context throws
     * ClassCastException. initVideoView runs only after both context fields are set.
     */
    init {
        mAppContext = context

        mActivity = context as SmartersPlayerIJK
        initVideoView(context)
    }
}
