package com.dalredor.megatvsapphiretvboxapp.player

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TableLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import o7.H_2
import tv.danmaku.ijk.media.player.IMediaPlayer

// This excerpt is part 10 of 18 of the player view class. It covers playback
// control, seeking, release and render sizing, plus the setup of the view's
// controls and the small setters. Members used here but declared in other
// parts:
//   private fun isInPlaybackState(): Boolean
//   fun checkIfAutoPlayIsVisible(): Boolean
//   override fun getDuration(): Int
//   override fun isPlaying(): Boolean
//   fun openVideo()
//   fun showControllerForTV()
//   fun stopEpisodeCompleteRunnable()
//   fun stopHeaderFooterRunnable()
//   fun stringForTime(timeMs: Int): String
//   class Query
// The vals declared below without an initializer get their values in the
// class's init code.
class SmartersPlayerIJKCore @JvmOverloads constructor(
    context: Context
) : FrameLayout(context), MediaController.MediaPlayerControl, View.OnClickListener {

    private var released: Boolean = false
    private var STATE_IDLE = 0
    private val STATE_PAUSED: Int
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE
    private var mSeekWhenPrepared = 0
    private var type: String? = null
    private var dfo_path: String? = null
    private var openedStreamDuration: Int = 0

    private var query: Query? = null

    private var mMediaPlayer: IMediaPlayer? = null
     public var mVideoView: SmartersPlayerIJKCore? = null
    private var mSeekStartTime: Long = 0
    private var vlcSeekbar: SeekBar? = null
    private var seek_start_time: TextView? = null
    private var seek_stop_time: TextView? = null
    private var audioFocusHelper: AudioFocusHelper? = null
    private var mRenderView: IRenderView? = null
    private var rg_video: RadioGroup? = null
    private var rg_audio: RadioGroup? = null
    private var rg_subtitle: RadioGroup? = null
    private var no_video_track: TextView? = null
    private var no_audio_track: TextView? = null
    private var no_subtitle_track: TextView? = null
    private var tv_sub_font_size: TextView? = null
    private var sb_brightness: SeekBar? = null
    private var sb_volume: SeekBar? = null
    private var ll_player_header_footer: LinearLayout? = null
    private var fade_in: Animation? = null
    private var fade_out: Animation? = null
    private var handler: Handler? = null
    private var hideShowHeaderFooterHandler: Handler? = null
    private var tv_forward_rewind_seek_handler: Handler? = null
    private var tv_seek_left: TextView? = null
    private var tv_seek_right: TextView? = null
    private var isDragging: Boolean = false
    private var ll_brightness: LinearLayout? = null
    private var ll_volume: LinearLayout? = null
    private var tv_brightness: TextView? = null
    private var ll_pause_play: LinearLayout? = null
    private var handlerSeekbarForwardRewind: Handler? = null
    private var seekBarMilliseconds: Int = 0
    private var currentPositionSeekbar: Int = 0
    private var tv_seek_count_right: TextView? = null
    private var tv_seek_count_left: TextView? = null
    private var fl_seek_right: FrameLayout? = null
    private var fl_seek_left: FrameLayout? = null
    private var trans_bottom_in: Animation? = null
    private var trans_zoom_in: Animation? = null
    private var tv_volume: TextView? = null
    private var rl_settings_box: RelativeLayout? = null
    private var settingsBoxFadeOut: Animation? = null
    private var ll_screen_locked: LinearLayout? = null
    private var hideShowLockUnlockHandler: Handler? = null
    private var trans_top_in: Animation? = null
    private var trans_top_out: Animation? = null
    private var rl_next_episode: RelativeLayout? = null
    private var iv_next_episode: ImageView? = null
    private var cancel_autoplay: TextView? = null
    private var rl_episodes_box: ConstraintLayout? = null
    private var tv_seconds_left: TextView? = null
    private var episodeCompleteHandler: Handler? = null
    private var currentWindowIndex: Int = 0
    private var tv_autoplay_next_episode_button: TextView? = null
    private var ll_auto_play_next_episode: LinearLayout? = null
    private var fl_sub_font_size: FrameLayout? = null

    private var brightness: Float = 0.0F
    private var lifeCycleScope: H_2? = null

    private var hudView: TableLayout? = null
    private var handlerAspectRatio: Handler? = null
    private var runnableSaveMovieTime: Runnable? = null
    private var runnableSaveSeriesTime: Runnable? = null
    private var viewDialogShadow: View? = null

    private var newPosition: Long = 0
    private val MESSAGE_SHOW_PROGRESS: Int
    private val brightnessListener: SeekBar.OnSeekBarChangeListener
    private val volumeListener: SeekBar.OnSeekBarChangeListener
    private var handler1: Handler? = null
    private var mActivity: Activity? = null

    override fun pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
                mMediaPlayer?.pause()
                mCurrentState = STATE_PAUSED
            }
        }
        // The target is recorded even when the player is not yet playing or ready, so a paused
        // request is not lost before preparation ends.
        mTargetState = STATE_PAUSED
    }

    fun resume() {
        // Resuming reopens the stream through openVideo rather than restarting the current player.
        openVideo()
    }

    fun release(cleartargetstate: Boolean) {
        try {
            stopEpisodeCompleteRunnable()
            if (mMediaPlayer != null) {
                // The whole teardown runs only when a player exists, and any exception is
                // swallowed, so a failed reset or release leaves no error for the caller.
                mMediaPlayer?.reset()
                mMediaPlayer?.release()
                mMediaPlayer = null
                mCurrentState = STATE_IDLE
                // With cleartargetstate false the earlier target state survives, so code that
                // reads it can still act on the pre-release request.
                if (cleartargetstate) {
                    mTargetState = mCurrentState
                }
                // Audio focus is given up only when a player was actually released.
                audioFocusHelper?.abandonFocus()
            }
        } catch (e: Exception) {
        }
    }

    fun releaseWithoutStop() {
        // Only detaches the display surface; the player itself is neither stopped nor released.
        mMediaPlayer?.setDisplay(null)
    }

    fun released(released: Boolean) {
        this.released = released
    }

    fun removeHandlerCallback() {
         // A null token removes every pending callback and message on this handler.
         if (handler != null) handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Returns 0 both when there is no render view and when it has not been laid out yet.
     */
    fun renderViewHeight(): Int {
        return if (mRenderView?.view != null) {
            if (mRenderView?.view!!.height == 0) {
                0
            } else {
                this.mRenderView?.view?.height!!
            }
        } else {
            0
        }
    }

    /**
     * Returns 0 both when there is no render view and when it has not been laid out yet.
     */
    fun renderViewWidth(): Int {
        return if (mRenderView?.view != null) {
            if (mRenderView?.view!!.width == 0) {
                0
            } else {
                this.mRenderView?.view?.width!!
            }
        } else {
            0
        }
    }

    fun seekForwardRewindTv(progress: Int) {
        if (mMediaPlayer != null) {
            // Progress is read on a 0..1000 scale of the duration; with a 600000 ms duration,
            // progress 250 gives 150000 ms.
            newPosition = ((mVideoView?.duration!! * (progress * 1.0 / 1000)).toInt()).toLong()
            isDragging = true
            // Progress updates are stopped while dragging so they do not overwrite the chosen
            // position.
            handler1?.removeMessages(MESSAGE_SHOW_PROGRESS)
            if (mVideoView!!.isPlaying) {
                mVideoView?.pause()
            }
            stopHeaderFooterRunnable()
            seek_start_time?.text = stringForTime(newPosition.toInt())
            seek_stop_time?.text = stringForTime(mVideoView!!.duration)
            if (tv_forward_rewind_seek_handler != null) {
                tv_forward_rewind_seek_handler?.removeCallbacksAndMessages(null)
                // Every call clears the pending callback before posting a new one, so repeated TV
                // seeks within 1000 ms collapse into one seek, to the last chosen position, and
                // playback resumes only then.
                tv_forward_rewind_seek_handler?.postDelayed({
                    handler1!!.removeMessages(MESSAGE_SHOW_PROGRESS)
                    if (!mVideoView!!.isPlaying) {
                        mVideoView?.start()
                    }
                    isDragging = false
                    mVideoView?.seekTo(newPosition.toInt())
                    showControllerForTV()
                }, 1000)
            }
        }
    }

    override fun seekTo(msec: Int) {
        // Before the player is ready the position is kept in mSeekWhenPrepared; after a real seek
        // it is cleared so it is not applied a second time.
        if (isInPlaybackState()) {
            mSeekStartTime = System.currentTimeMillis()
            mMediaPlayer?.seekTo(msec.toLong())
            mSeekWhenPrepared = 0
        } else {
            mSeekWhenPrepared = msec
        }
    }

    fun seek_right() {
        stopHeaderFooterRunnable()
        // Seeking is blocked while the screen is locked or the autoplay prompt is showing.
        if (!SmartersPlayerIJK.lockEnabled && !checkIfAutoPlayIsVisible()) {
            // Right seeking is ignored while the left seek overlay is showing, so the two
            // directions never stack.
            if (mVideoView != null && fl_seek_left?.visibility == View.GONE) {
                handlerSeekbarForwardRewind?.removeCallbacksAndMessages(null)
                // A non-empty dfo_path adds an extra 10000 ms on top of the step below, so each
                // press moves 20000 ms, or 70000 ms for catch_up.
                if (dfo_path != null && dfo_path != "") {
                    // seekBarMilliseconds accumulates across presses; two catch_up presses without
                    // dfo_path give 120000 and show "+120s".
                    seekBarMilliseconds += 10000
                }
                seekBarMilliseconds += if (type != null && type.equals("catch_up")) {
                    60000
                } else {
                    10000
                }

                // A total of zero or below is shown without the plus sign.
                if (seekBarMilliseconds > 0) {
                    tv_seek_count_right?.setText("+" + (seekBarMilliseconds / 1000).toString() + "s")
                } else {
                    tv_seek_count_right?.setText((seekBarMilliseconds / 1000).toString() + "s")
                }
                tv_seek_right?.setText("")
                tv_seek_right?.startAnimation(trans_zoom_in)
                tv_seek_right?.visibility = View.VISIBLE
                if (fl_seek_right?.visibility == View.GONE) {
                    fl_seek_right?.startAnimation(trans_bottom_in)
                    fl_seek_right?.visibility = View.VISIBLE
                } else {
                    fl_seek_right?.startAnimation(trans_zoom_in)
                }
                // Debounced like the TV seek: earlier pending callbacks were removed above, so
                // only the last press within 1000 ms seeks, to currentPositionSeekbar plus the
                // whole accumulated offset.
                handlerSeekbarForwardRewind?.postDelayed({

                    handler1!!.removeMessages(MESSAGE_SHOW_PROGRESS)
                    if (!mVideoView!!.isPlaying) {
                        mVideoView?.start()
                    }
                    val plus = this.currentPositionSeekbar + seekBarMilliseconds
                    mVideoView?.seekTo(plus)
                    tv_seek_right?.text = ""
                    tv_seek_count_right?.text = ""
                    tv_seek_right?.visibility = View.GONE
                    fl_seek_right?.visibility = View.GONE
                }, 1000)
            }
        }

    }

    fun selectTrack(stream: Int) {
        MediaPlayerCompat.selectTrack(mMediaPlayer, stream)
    }

    fun setActivity(
        context: Activity,
        mVideoView: SmartersPlayerIJKCore?,
        vlcSeekbar: SeekBar?,
        seek_start_time: TextView?,
        seek_stop_time: TextView?,
        rg_video: RadioGroup?,
        rg_audio: RadioGroup?,
        rg_subtitle: RadioGroup?,
        no_video_track: TextView?,
        no_audio_track: TextView?,
        no_subtitle_track: TextView?,
        tv_sub_font_size: TextView?,
        sb_brightness: SeekBar,
        sb_volume: SeekBar?,
        ll_player_header_footer: LinearLayout?,
        fade_in: Animation?,
        fade_out: Animation?,
        tv_seek_left: TextView?,
        tv_seek_right: TextView?,
        ll_brightness: LinearLayout?,
        ll_volume: LinearLayout?,
        tv_brightness: TextView?,
        ll_pause_play: LinearLayout?,
        dfo_path: String?,
        type: String?,
        tv_seek_count_right: TextView?,
        fl_seek_right: FrameLayout?,
        trans_bottom_in: Animation?,
        trans_zoom_in: Animation?,
        tv_seek_count_left: TextView?,
        fl_seek_left: FrameLayout?,
        tv_volume: TextView?,
        rl_settings_box: RelativeLayout?,
        settingsBoxFadeOut: Animation?,
        ll_screen_locked: LinearLayout?,
        trans_top_in: Animation?,
        trans_top_out: Animation?,
        rl_next_episode: RelativeLayout?,
        iv_next_episode: ImageView?,
        cancel_autoplay: TextView?,
        rl_episodes_box: ConstraintLayout?,
        tv_seconds_left: TextView?,
        tv_autoplay_next_episode_button: TextView?,
        ll_auto_play_next_episode: LinearLayout?,
        fl_sub_font_size: FrameLayout?,
        lifeCycleScopee: H_2,
        hudView: TableLayout?,
        openedStreamDurationn: Int,
        viewDialogShadow: View?
    ) {
        this.mActivity = context
        this.mVideoView = mVideoView
        // The no-argument Handler binds to the Looper of the calling thread, unlike the handlers
        // below, which always use the main Looper.
        handler = Handler()
        this.vlcSeekbar = vlcSeekbar
        this.seek_start_time = seek_start_time
        this.seek_stop_time = seek_stop_time
        lifeCycleScope = lifeCycleScopee
        handlerAspectRatio = Handler(Looper.getMainLooper())
        this.hudView = hudView
        this.rg_video = rg_video
        this.rg_audio = rg_audio
        this.rg_subtitle = rg_subtitle
        this.no_video_track = no_video_track
        this.no_audio_track = no_audio_track
        this.no_subtitle_track = no_subtitle_track
        this.tv_sub_font_size = tv_sub_font_size
        this.sb_brightness = sb_brightness
        this.sb_volume = sb_volume
        this.ll_player_header_footer = ll_player_header_footer
        hideShowHeaderFooterHandler = Handler(Looper.getMainLooper())
        hideShowLockUnlockHandler = Handler(Looper.getMainLooper())
        handlerSeekbarForwardRewind = Handler(Looper.getMainLooper())
        episodeCompleteHandler = Handler(Looper.getMainLooper())
        tv_forward_rewind_seek_handler = Handler(Looper.getMainLooper())
        this.fade_in = fade_in
        this.fade_out = fade_out
        this.tv_seek_left = tv_seek_left
        this.tv_seek_left?.setOnClickListener(this)
        this.tv_seek_right = tv_seek_right
        this.tv_seek_right?.setOnClickListener(this)
        this.ll_brightness = ll_brightness
        this.ll_volume = ll_volume
        this.sb_brightness?.setOnSeekBarChangeListener(brightnessListener)
        this.sb_volume?.setOnSeekBarChangeListener(volumeListener)
        this.tv_brightness = tv_brightness
        // Each D-pad key press moves the brightness bar by one step.
        this.sb_brightness?.setKeyProgressIncrement(1)
        // The !! throws if the activity has no window. A value of -1 is
        // WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, meaning the window follows the
        // system level, so the level is read from Common instead.
        brightness = context.window?.attributes?.screenBrightness!!
        if (brightness == -1f) {
            this.brightness = Common.getBrightness(context)
        }
        this.sb_brightness?.progress = this.brightness.toInt()
        this.ll_pause_play = ll_pause_play
        this.dfo_path = dfo_path
        this.type = type
        this.tv_seek_count_right = tv_seek_count_right
        this.tv_seek_count_left = tv_seek_count_left
        this.fl_seek_right = fl_seek_right
        this.fl_seek_left = fl_seek_left
        this.trans_bottom_in = trans_bottom_in
        this.trans_zoom_in = trans_zoom_in
        this.tv_volume = tv_volume
        this.rl_settings_box = rl_settings_box
        this.settingsBoxFadeOut = settingsBoxFadeOut
        this.ll_screen_locked = ll_screen_locked
        this.trans_top_in = trans_top_in
        this.trans_top_out = trans_top_out
        this.rl_next_episode = rl_next_episode
        this.iv_next_episode = iv_next_episode
        this.cancel_autoplay = cancel_autoplay
        this.rl_episodes_box = rl_episodes_box
        this.tv_seconds_left = tv_seconds_left
        this.tv_autoplay_next_episode_button = tv_autoplay_next_episode_button
        this.ll_auto_play_next_episode = ll_auto_play_next_episode
        query = Query(context)
        this.fl_sub_font_size = fl_sub_font_size
        // Duration of the opened stream as given by the caller; it is stored unchanged.
        openedStreamDuration = openedStreamDurationn
        this.viewDialogShadow = viewDialogShadow
        runnableSaveMovieTime = Runnable {

            // A recent-movie entry at position 0 is added, and playback paused, only when the
            // stream is not already recorded.
            if (query?.checkIfRecentMovieInserted(SmartersPlayerIJK.streamId) == false) {
                this.mVideoView?.pause()
                query?.insertRecentMovies(
                    object : RecentMoviesListener {
                        override fun onSuccess() {
                        }

                        override fun onError() {
                        }

                    }, false,
                    streamId = SmartersPlayerIJK.streamId?.toInt(),
                    position = 0.toLong(),
                    streamName = SmartersPlayerIJK.channel
                )
            }
        }

        runnableSaveSeriesTime = Runnable {

            // The series position is saved only when no dialog shadow, track picker or
            // header/footer is on screen.
            if (this.viewDialogShadow?.visibility == View.GONE && this.rg_video?.visibility == View.GONE && this.rg_audio?.visibility == View.GONE
                && this.rg_subtitle?.visibility == View.GONE && this.ll_player_header_footer?.visibility == View.GONE
            ) {
                // This is the setActivity parameter captured by the lambda, not this.mVideoView;
                // it throws if that argument was null.
                mVideoView!!.pause()
                query?.insertRecentSeriesMovies(
                    object : RecentSeriesMoviesListener {
                        override fun onSuccess() {

                        }

                        override fun onError() {
                        }

                    }, false, SmartersPlayerIJK.currentWindowIndex, 0.toLong()
                )

            }
        }
    }

    fun setAudioFocusHelper(audioFocusHelper: AudioFocusHelper?) {
        this.audioFocusHelper = audioFocusHelper
    }

    fun setCancel_autoplay(cancel_autoplay: TextView?) {
        this.cancel_autoplay = cancel_autoplay
    }

    fun setCurrentPositionSeekbar(currentPositionSeekbar: Int) {
        this.currentPositionSeekbar = currentPositionSeekbar
    }

    fun setCurrentWindowIndex(index: Int) {
        this.currentWindowIndex = index
    }
}
