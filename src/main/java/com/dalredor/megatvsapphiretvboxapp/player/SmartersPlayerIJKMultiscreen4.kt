/*
 * Implements one pane of a multi-screen player as a FrameLayout that owns an IMediaPlayer (IJK or
 * the platform player), attaches a surface or texture render view, and shows playback on overlay
 * views that the host activity hands in through setActivity. Control runs from setVideoURI through
 * stopPlayback and openVideo, but openVideo builds a player only once the render view has reported
 * a surface, so the first real open usually comes from the render callback's onSurfaceCreated.
 * Player callbacks update mCurrentState, and start, pause and seekTo compare it with mTargetState,
 * so requests made before preparation are carried out once the player is ready. Errors and end of
 * stream both go through statusChange, which reopens the uri up to five times on a shared
 * main-looper handler before giving up. Once video rendering starts, the pane lists the tracks as
 * radio buttons and can open a dialog that stores the subtitle font size in shared preferences,
 * which the timed-text listener reads for each cue.
 */
package com.dalredor.megatvsapphiretvboxapp.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PixelFormat
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.FontSizeAdapterPlayer
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.interfaces.IRenderView
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnFontSizeSelectionListener
import com.dalredor.megatvsapphiretvboxapp.services.MediaPlayerService
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.dalredor.megatvsapphiretvboxapp.utils.TextureRenderView
import com.dalredor.megatvsapphiretvboxapp.viewmodel.InfoHudViewHolder
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.OnViewHolderSelectedListener
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.TextureMediaPlayer
import tv.danmaku.ijk.media.player.misc.IMediaFormat
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

/**
 * Implements MediaController.MediaPlayerControl so an attached IMediaController can drive playback
 * through start, pause, seekTo and the query methods. Two state fields are kept: mCurrentState
 * follows what the player has actually reached, and mTargetState records what callers asked for,
 * so a start() issued while preparing takes effect in the prepared listener.
 */
class SmartersPlayerIJKMultiscreen4 : FrameLayout, MediaController.MediaPlayerControl {

    /**
     * Set from the fullScreen argument of setVideoURI; when true, statusChange moves focus to the
     * pause icon on playing and to the play icon on pause, so a remote control lands on the
     * visible button.
     */
    private var fullscreen: Boolean = false
    /**
     * Read from Common in initBackground; when true, the player is taken from MediaPlayerService
     * instead of being created here, and isBackgroundPlayEnabled reports it.
     */
    private var mEnableBackgroundPlay: Boolean = false
    private var appVideoLoading4: ProgressBar? = null
    private var appVideoStatus4: LinearLayout? = null
    private var ivPlay4: ImageView? = null
    private var ivPause4: ImageView? = null
    private var appVideoStatusText4: TextView? = null
    private var audioManager: AudioManager? = null
    /**
     * Becomes true the first time statusChange handles STATE_PREPARED; nothing in this class sets
     * it back to false, so playerIsPrepared reports whether any stream in this pane ever reached
     * that point.
     */
    private var playerPrepared: Boolean = false
    private val TAG = "SmartersPlayerMulti4"
    private val mCanPause = true
    private val mCanSeekBack = true
    private val mCanSeekForward = true
    /**
     * Last status passed to statusChange. It is kept apart from mCurrentState: the completion
     * listener, for example, sets mCurrentState to STATE_PLAYBACK_COMPLETED but status to
     * STATE_ERROR.
     */
    var status:Int = 0;
    /**
     * State codes shared by mCurrentState, mTargetState and statusChange; STATE_BUFFERING_END is
     * only ever passed to statusChange and never stored in mCurrentState.
     */
    private val STATE_ERROR = -1
    private val STATE_IDLE = 0
    private val STATE_PREPARING = 1
    private val STATE_PREPARED = 2
    private val STATE_PLAYING = 3
    private val STATE_PAUSED = 4
    private val STATE_PLAYBACK_COMPLETED = 5
    private val STATE_BUFFERING_END = 6
    /**
     * mCurrentState is what the player has reached; mTargetState is what was last requested.
     * isInPlaybackState and the prepared and surface callbacks compare the two to decide whether
     * to start now or later.
     */
    private var mCurrentState = STATE_IDLE
    private var mTargetState = STATE_IDLE
    /**
     * Uri of the stream for this pane; statusChange sets it to null once retries are exhausted,
     * which also stops restartPlayerIfNeeded from reopening it.
     */
    var mUri: Uri? = null
    private var mAppContext: Context? = null
    private var mActivity: Activity? = null
    /**
     * Position in milliseconds requested by seekTo while the player was not yet in a playback
     * state; applied by the prepared listener or onSurfaceChanged and reset to 0 once used.
     */
    private var mSeekWhenPrepared = 0

    /**
     * Retry bookkeeping for statusChange: retryCount counts reopen attempts since the last
     * successful prepare, playing or buffering-end event, and maxRetry caps them at 5 before the
     * pane shows an error instead.
     */
    var retrying = false;
    var retryCount = 0;
    private val maxRetry = 5

    private var appVideoBox4: LinearLayout? = null
    private var llPlayerHeaderFooter4: LinearLayout? = null
    private var llAspectRatio4: LinearLayout? = null
    private var llAspectRatioText4: TextView? = null
    private var llAddChannel4: LinearLayout? = null
    /**
     * Created on the main looper in setActivity. It carries both the delayed retry runnable and
     * any other posts, so hideTitleBarAndFooter and removeHandlerCallback clearing it also cancel
     * a pending retry. Before setActivity runs it is null, and the safe calls skip posting.
     */
    private var handler: android.os.Handler? = null
    /**
     * Separate main-looper handler used only to hide the aspect-ratio label three seconds after
     * toggleAspectRatio, so clearing it does not touch retries on handler.
     */
    private var handlerAspectRatio: android.os.Handler? = null
    /**
     * Overlay shown while the stream is preparing or buffering and hidden once statusChange
     * receives STATE_PREPARED.
     */
    private var tempView: LinearLayout? = null

    /**
     * Containers and empty-state labels filled by showSubTitle; the found flags record whether any
     * track of each type was listed, and the disable flags ensure each group gets exactly one
     * "Disable" button.
     */
    private var videoRadioGroup: RadioGroup? = null
    private var audioRadioGroup: RadioGroup? = null
    private var subtitleRadioGroup: RadioGroup? = null
    private var tvNoAudioTrack: TextView? = null
    private var tvNoVideoTrack: TextView? = null
    private var tvNoSubtitleTrack: TextView? = null
    private var subtitleTrackFound: Boolean = false
    private var audioTrackFound: Boolean = false
    private var videoTrackFound: Boolean = false
    private var disableAudioTrack: Boolean = false
    private var disableVideoTrack: Boolean = false
    private var disableSubTitleTrack: Boolean = false

    /**
     * Surface size comes from onSurfaceChanged and video size from the player; the prepared
     * listener and onSurfaceChanged compare them when the render view asks to wait for a resize
     * before playback starts.
     */
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var mVideoSarNum = 0
    private var mVideoSarDen = 0
    /**
     * View hidden by showStatus and shown again when the stream is prepared or buffering ends; the
     * caller passes it in setActivity, and it may be this same instance.
     */
    private var mVideoView4: SmartersPlayerIJKMultiscreen4? = null
    private var mSurfaceHolder: IRenderView.ISurfaceHolder? = null
    /**
     * Current player; null before openVideo succeeds and after stopPlayback or release. Most
     * methods check for null or go through isInPlaybackState before using it.
     */
    private var mMediaPlayer: IMediaPlayer? = null

    /**
     * Render codes stored in mAllRenders and passed to setRender; RENDER_NONE is 0 and, as the
     * property default, is also the starting value of mCurrentRender.
     */
    var RENDER_NONE: Int = 0
        private set
    val RENDER_SURFACE_VIEW  = 1
    val RENDER_TEXTURE_VIEW = 2
    /**
     * Render codes enabled in the app settings, filled by initRenders; mCurrentRenderIndex picks
     * one of them.
     */
    private val mAllRenders: MutableList<Int> = ArrayList()
    private var mCurrentRender = RENDER_NONE
    private var mVideoRotationDegree = 0
    var mRenderView: IRenderView? = null
    /**
     * Cycle order used by toggleAspectRatio; the label shown for each entry is picked by its
     * position, so reordering this array also requires changing the label branches there.
     */
    private val s_allAspectRatio = intArrayOf(
        IRenderView.AR_ASPECT_FIT_PARENT, IRenderView.AR_ASPECT_FILL_PARENT,
        IRenderView.AR_ASPECT_WRAP_CONTENT,
        IRenderView.AR_MATCH_PARENT, IRenderView.AR_16_9_FIT_PARENT,
        IRenderView.AR_4_3_FIT_PARENT
    )
    /**
     * Starts at index 3, AR_MATCH_PARENT, so the first toggle moves to AR_16_9_FIT_PARENT.
     */
    private var mCurrentAspectRatioIndex = 3
    private var mCurrentAspectRatio = s_allAspectRatio[3];
    /**
     * Optional request headers passed to setDataSource; the public setVideoURI overloads always
     * pass null.
     */
    private var mHeaders: Map<String,String>? = null;
    private var mHudViewHolder: InfoHudViewHolder? = null;
    /**
     * Listeners supplied from outside through the setOn...Listener methods; the internal listeners
     * below forward to them after updating this view's own state.
     */
    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null
    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null
    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null
    /**
     * Last percentage reported by the buffering listener; getBufferPercentage returns it only
     * while a player exists.
     */
    private var mCurrentBufferPercentage = 0
    private var mMediaController: IMediaController? = null

    /**
     * Text view that the timed-text listener fills with each subtitle cue; every use goes through
     * a safe call.
     */
    private var subtitleDisplay: TextView? = null
    /**
     * Current subtitle font size as loaded from preferences when the font dialog opens; the
     * dialog's adapter receives it as the selected value.
     */
    private var fontSize: String? = null
    /**
     * Index into mAllRenders used by initRenders; 0 picks the first enabled render.
     */
    private var mCurrentRenderIndex = 0
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var tvSubFontSize: TextView? = null
    private var flSubFontSize: FrameLayout? = null
    private var dialog: AlertDialog? = null
    private var viewDialogShadow: View? = null
    /**
     * Compared with "visible" by the timed-text listener; any other value hides each cue as it
     * arrives.
     */
    var subtitleStatus = "visible"

    /**
     * Each constructor casts the context to MultiScreenIJKActivity, so creating this view from any
     * other context throws ClassCastException before initVideoView runs.
     */
    constructor(context: Context) : super(context) {
        mAppContext = context
        // save activity into field
        mActivity = context as MultiScreenIJKActivity
        initVideoView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        mAppContext = context
        mActivity = context as MultiScreenIJKActivity
        initVideoView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, deffStyleAttr: Int) : super(
        context,
        attributeSet,
        deffStyleAttr
    ) {
        mAppContext = context
        mActivity = context as MultiScreenIJKActivity
        initVideoView(context)
    }

    /**
     * Replaces the context used for preferences, system services and resources; it does not repeat
     * initVideoView, so renders and preferences chosen earlier stay in place.
     */
    fun setContext(context: Context?) {
        this.mAppContext = context
    }

    /**
     * Hands in the overlay views of this pane and creates both handlers. It must run before
     * playback starts for status changes, retries and track lists to have any visible effect,
     * because until then every overlay field and handler is null and the safe calls do nothing.
     */
    fun setActivity(
        context: Activity?,
        mVideoView4: SmartersPlayerIJKMultiscreen4?,
        appVideoStatus: LinearLayout?,
        ivPlay: ImageView?,
        ivPause: ImageView?,
        appVideoStatusText: TextView?,
        appVideoLoading: ProgressBar?,
        llAddChannel: LinearLayout?,
        appVideoBox: LinearLayout?,
        llPlayerHeaderFooter: LinearLayout?,
        llAspectRatio: LinearLayout?,
        llAspectRatioText: TextView?,
        videoRadioGroup: RadioGroup?, audioRadioGroup: RadioGroup?, subtitleRadioGroup: RadioGroup?,
        tvNoAudioTrack: TextView?,
        tvNoVideoTrack: TextView?,
        tvNoSubtitleTrack: TextView?,
        tvSubFontSize: TextView?,
        flSubFontSize: FrameLayout?,
        viewDialogShadow: View?,
        tempView: LinearLayout?
    ) {
        this.mActivity = context;
        this.mVideoView4 = mVideoView4;
        this.appVideoStatus4 = appVideoStatus
        this.ivPlay4 = ivPlay
        this.ivPause4 = ivPause
        this.appVideoStatusText4 = appVideoStatusText
        this.appVideoLoading4 = appVideoLoading
        this.llAddChannel4 = llAddChannel
        this.appVideoBox4 = appVideoBox
        this.llPlayerHeaderFooter4 = llPlayerHeaderFooter
        this.handler = android.os.Handler(android.os.Looper.getMainLooper())
        this.handlerAspectRatio = android.os.Handler(android.os.Looper.getMainLooper())
        this.llAspectRatio4 = llAspectRatio
        this.llAspectRatioText4 = llAspectRatioText

        this.videoRadioGroup = videoRadioGroup;
        this.audioRadioGroup = audioRadioGroup;
        this.subtitleRadioGroup= subtitleRadioGroup;
        this.tvNoAudioTrack= tvNoAudioTrack;
        this.tvNoVideoTrack= tvNoVideoTrack;
        this.tvNoSubtitleTrack= tvNoSubtitleTrack;
        this.tvSubFontSize= tvSubFontSize;
        this.flSubFontSize= flSubFontSize;
        this.viewDialogShadow= viewDialogShadow;
        this.tempView= tempView;

    }

    /**
     * When background play is enabled, starts MediaPlayerService and adopts its player, so a pane
     * can pick up a player that kept running; otherwise mMediaPlayer stays null until openVideo.
     */
    private fun initBackground() {
        mEnableBackgroundPlay = Common.getEnableBackgroundPlay(mAppContext!!)
        if (mEnableBackgroundPlay) {
            MediaPlayerService.intentToStart(context)
            mMediaPlayer = MediaPlayerService.getMediaPlayer()
            mHudViewHolder?.setMediaPlayer(mMediaPlayer)
        }
    }

    /**
     * Replaces the video with a status message: the video view is hidden and the status box shows
     * the given text.
     */
    private fun showStatus(statusText: String) {
        mVideoView4?.visibility = View.GONE
        appVideoStatus4?.visibility = View.VISIBLE
        appVideoStatusText4?.text = statusText
    }

    /**
     * Hides the loading spinner, the status box and the header and footer; used before a retry and
     * when retries give up.
     */
    private fun hideAll() {
        appVideoLoading4?.visibility = View.GONE
        appVideoStatus4?.visibility = View.GONE
        hideTitleBarAndFooter()
    }

    /**
     * Besides hiding the header and footer, drops every pending post on handler, including a retry
     * scheduled by statusChange.
     */
    fun hideTitleBarAndFooter() {
        llPlayerHeaderFooter4?.visibility = View.GONE
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Maps each status to overlay visibility and drives the retry loop. STATE_PREPARED reaches
     * this method from the info listener on video rendering start, not from the prepared listener,
     * so the track list and the mute check happen once frames are shown.
     */
    private fun statusChange(newStatus: Int) {
        status = newStatus
        // Retry path, also entered on end of stream. Example: first error with retryCount 0 posts
        // a runnable after 3000 ms; it raises the count to 1, toasts "(1/5)", reopens the uri and
        // calls start(), which sets mTargetState so playback begins once prepared.
        if(status == STATE_ERROR) {
                if(retryCount < maxRetry) {
                    retrying = true;
                    handler?.postDelayed({
                            retryCount++;
                            hideAll()
                            Common.showToast(
                                mActivity,
                                mActivity?.resources?.getString(R.string.play_back_error)
                                    .toString() + " (" + retryCount + "/" + maxRetry + ")"
                            );
                            openVideo()
                            start()
                    }, 3000);
                } else {
                    // After five failed attempts retryCount equals maxRetry: the uri is cleared,
                    // the status box shows an error text and the player is released, so nothing in
                    // this class reopens the pane until a new uri is set.
                    hideAll()
                    mUri = null
                    showStatus(resources.getString(R.string.small_problem))
                    this.stopPlayback()
                    retrying = false;
                }
        } else if(status == STATE_PREPARING) {
                // Preparing and buffering start: show the loading overlays and hide the
                // add-channel button so it cannot be pressed while a stream is opening.
                tempView?.visibility = View.VISIBLE
                appVideoLoading4?.visibility = View.VISIBLE
                llAddChannel4?.visibility = View.GONE
        } else if(status == STATE_BUFFERING_END) {
            // Buffering ended, so the stream is healthy: the retry counter is reset and the video
            // replaces any status message.
            retryCount = 0;
            appVideoStatus4?.visibility = View.GONE
            mVideoView4?.visibility = View.VISIBLE
            ivPlay4?.visibility = View.GONE
            ivPause4?.visibility = View.VISIBLE
            appVideoLoading4?.visibility = View.GONE
        } else if(status == STATE_PLAYING) {
            // Playing also resets the retry counter, so a later failure starts again from attempt
            // 1.
            retryCount = 0;
            ivPlay4?.visibility = View.GONE
            ivPause4?.visibility = View.VISIBLE
            if(fullscreen){
            ivPause4?.requestFocus()}
            appVideoLoading4?.visibility = View.GONE
        } else if (status == STATE_PREPARED) {
            // Frames are on screen: the activity re-checks which pane has focus to set muting, the
            // retry counter is reset and the track lists are rebuilt from the now known tracks.
            tempView?.visibility = View.GONE
            if (mAppContext != null && mAppContext is MultiScreenIJKActivity ) {
                (mAppContext as MultiScreenIJKActivity).checkCurrentBoxFocusAndMuteUmute()
            }
            retryCount = 0;
            playerPrepared = true
                showSubTitle(
                    videoRadioGroup,
                    audioRadioGroup,
                    subtitleRadioGroup,
                    tvNoVideoTrack,
                    tvNoAudioTrack,
                    tvNoSubtitleTrack,
                    tvSubFontSize,
                    flSubFontSize
                )
                appVideoStatus4?.visibility = View.GONE
                mVideoView4?.visibility = View.VISIBLE
                ivPlay4?.visibility = View.GONE
                ivPause4?.visibility = View.VISIBLE
                appVideoLoading4?.visibility = View.GONE
                llAddChannel4?.visibility = View.GONE

                // A pane without a box, or whose box cannot take focus, is muted so only panes
                // that can be selected play sound.
                if (appVideoBox4 == null || !appVideoBox4!!.isFocusable) {
                    mutePlayer()
                }
        } else if(status == STATE_PAUSED) {
            // Shows the play icon instead of pause and, in full screen, gives it focus.
            ivPlay4?.visibility = View.VISIBLE
            ivPause4?.visibility = View.GONE
            if(fullscreen){
            ivPlay4?.requestFocus()
            }
        }
    }


    /**
     * Turns a timed-text cue into plain text for subtitleDisplay; a null cue hides the view. Fixed
     * style tags are removed first, then any remaining "{...}" blocks are stripped by splitting on
     * "{" and keeping what follows each "}".
     */
    private val mOnTimedTextListener = IMediaPlayer.OnTimedTextListener { mp, text ->
        if (text == null) {
            subtitleDisplay?.visibility = View.GONE;
        } else {
            var tempString: String = text.text;

            tempString = tempString.replace("{\\b1}", "")
            tempString = tempString.replace("{\\b0}", "")
            tempString = tempString.replace("{\\i1}", "")
            tempString = tempString.replace("{\\i0}", "")
            tempString = tempString.replace("{\\c}", "")

            var iconWithoutNumbers = StringBuilder()

            try {
                // Example: "A{\pos(1,2)}B" splits into "A" and "\pos(1,2)}B"; the first part has
                // no "}" and is kept whole, the second keeps "B", giving "AB". A leading "{"
                // produces an empty first part, which adds nothing.
                if (tempString.contains("{")) {
                    val parts = "\\{".toRegex().split(tempString)
                    val partsWithLetters = parts.dropLastWhile { it.isEmpty() }

                    for (part in partsWithLetters) {
                        if (part.contains("}")) {
                            val partWithoutNumber =
                                part.substring(part.indexOf("}") + 1)
                            iconWithoutNumbers.append(partWithoutNumber)
                        } else {
                            iconWithoutNumbers.append(part)
                        }
                    }
                }
            } catch (e: Exception) {
            }

            // The font size is read from preferences for every cue, so a change saved by the font
            // dialog applies from the next cue. A missing value falls back to 20sp; a value that
            // toFloat cannot parse throws, is caught, and leaves the previous size.
            val subFontSize = loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                AppConst.defaultSubtitleFontSize
            )
            try {
                subtitleDisplay?.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    subFontSize?.toFloat() ?: 20f
                )
            } catch (ex: Exception) {
            }
            if (getShowOrHideSubtitles() == "visible") {
                subtitleDisplay?.visibility = View.VISIBLE;
            } else {
                subtitleDisplay?.visibility = View.GONE;
            }
            // When nothing was built, either because the cue had no "{" or every part was empty,
            // the tag-stripped text is shown as is; for example "Hi" is shown unchanged.
            if (iconWithoutNumbers.isNotEmpty()) {
                subtitleDisplay?.text = iconWithoutNumbers.toString()
            } else {
                subtitleDisplay?.text = tempString
            }
        }
    };

    /**
     * Reads size and sample aspect ratio from the player rather than from the callback arguments;
     * a 0 width or height is ignored so the render view never gets a zero size.
     */
    var mSizeChangedListener = IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sar_num, sar_den ->
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
        mVideoSarNum = mp.videoSarNum
        mVideoSarDen = mp.videoSarDen
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView!!.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView!!.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
            }
            requestLayout()
        }
    }

    /**
     * Runs once prepareAsync completes. Order matters: the state becomes PREPARED before the
     * pending seek, so seekTo passes isInPlaybackState and seeks at once instead of storing the
     * position again.
     */
    var mPreparedListener = IMediaPlayer.OnPreparedListener { mp ->
        mCurrentState = STATE_PREPARED
        if (mOnPreparedListener != null) {
            mOnPreparedListener!!.onPrepared(mMediaPlayer)
        }
        if (mMediaController != null) {
            mMediaController!!.setEnabled(true)
        }

        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight

        val seekToPosition = mSeekWhenPrepared
        if (seekToPosition != 0) {
            seekTo(seekToPosition)
        }

        // The sample aspect ratio is only known if the size listener has already run; otherwise
        // the zeros stored earlier are passed.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (mRenderView != null) {
                mRenderView!!.setVideoSize(mVideoWidth, mVideoHeight)
                mRenderView!!.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
                // Starts only if the render view does not need to resize first, or the surface
                // already matches the video. Otherwise onSurfaceChanged starts playback once the
                // surface reaches the new size.
                if (!mRenderView!!.shouldWaitForResize() || mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                    if (mTargetState == STATE_PLAYING) {
                        start()
                        if (mMediaController != null) {
                            mMediaController!!.show()
                        }
                    }
                }
            }
        } else if (mTargetState == STATE_PLAYING) {
            // A stream that reports no video size, such as audio only, starts straight away when a
            // start was requested.
            start()
        }
    }

    /**
     * End of stream is routed into statusChange as an error, so a finished stream is reopened up
     * to maxRetry times like a failure before the external completion listener is told.
     */
    private val mCompletionListener = IMediaPlayer.OnCompletionListener { mp ->
        mTargetState = STATE_PLAYBACK_COMPLETED
        mCurrentState = STATE_PLAYBACK_COMPLETED
        if (mMediaController != null) {
            mMediaController!!.hide()
        }
        statusChange(STATE_ERROR);
        if (mOnCompletionListener != null) {
            mOnCompletionListener!!.onCompletion(mMediaPlayer)
        }
    }

    /**
     * Forwards every info event to the external listener first, then maps buffering, input opening
     * and rendering start onto statusChange; the other codes are only logged, except rotation,
     * which is passed to the render view.
     */
    private val mInfoListener = IMediaPlayer.OnInfoListener { mp, arg1, arg2 ->
        if (mOnInfoListener != null) {
            mOnInfoListener!!.onInfo(mp, arg1, arg2)
        }
        when (arg1) {
            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                statusChange(STATE_PREPARING)
                Log.d(TAG, "MEDIA_INFO_BUFFERING_START:")
            }

            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                statusChange(STATE_BUFFERING_END)
                Log.d(TAG, "MEDIA_INFO_BUFFERING_END:")
            }

            IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> Log.d(
                TAG,
                "MEDIA_INFO_BAD_INTERLEAVING:"
            )

            IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:")
            IMediaPlayer.MEDIA_INFO_METADATA_UPDATE -> Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:")
            IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE -> Log.d(
                TAG,
                "MEDIA_INFO_UNSUPPORTED_SUBTITLE:"
            )

            IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT -> Log.d(
                TAG,
                "MEDIA_INFO_SUBTITLE_TIMED_OUT:"
            )

            // Rotation in degrees from the player is stored so a render view attached later
            // through setRenderView gets the same rotation.
            IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED -> {
                mVideoRotationDegree = arg2
                Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: $arg2")
                if (mRenderView != null) {
                    mRenderView!!.setVideoRotation(arg2)
                }
            }

            IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START -> Log.d(
                TAG,
                "MEDIA_INFO_AUDIO_RENDERING_START:"
            )
            // Opening input is treated like buffering start so the loading overlay appears while a
            // connection is made.
            IMediaPlayer.MEDIA_INFO_OPEN_INPUT -> {
                statusChange(STATE_PREPARING)
                Log.d(TAG, "MEDIA_INFO_OPEN_INPUT:")
            }
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                statusChange(STATE_PREPARED)
                Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:")
            }
            IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> Log.d(
                TAG,
                "MEDIA_INFO_VIDEO_TRACK_LAGGING:"
            )

            IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH -> Log.d(
                TAG,
                "MEDIA_INFO_NETWORK_BANDWIDTH: $arg2"
            )
        }
        true
    }
    /**
     * Marks both states as error, hides the controller and schedules a retry through statusChange
     * before the external listener runs. The listener returns true whether or not the external
     * listener handled the error.
     */
    private val mErrorListener = IMediaPlayer.OnErrorListener { mp, arg1, arg2 ->
        Log.d(TAG, "Error: $arg1,$arg2")
        mTargetState = STATE_ERROR
        mCurrentState = STATE_ERROR
        if (mMediaController != null) {
            mMediaController!!.hide()
        }
        statusChange(STATE_ERROR);
        /* If an error handler has been supplied, use it and finish. */
        if (mOnErrorListener != null) {
            if (mOnErrorListener!!.onError(mMediaPlayer, arg1, arg2)) {
                return@OnErrorListener true
            }
        }
        true
    }
    private val mBufferingUpdateListener =
        IMediaPlayer.OnBufferingUpdateListener { mp, percent -> mCurrentBufferPercentage = percent }

    /**
     * Preferences are loaded before anything else because later track and subtitle code reads
     * them. initRenders adds the render view, whose surface callback calls openVideo; with no uri
     * yet that call does nothing. The view takes focus so onKeyDown receives keys.
     */
    private fun initVideoView(context: Context) {
        loginPreferencesSharedPref = context.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        initBackground()
        initRenders()
        mVideoWidth = 0
        mVideoHeight = 0
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        mCurrentState = STATE_IDLE
        mTargetState = mCurrentState
    }

    /**
     * Builds the render list from the app settings in a fixed order, surface, texture, none; if
     * none is enabled, surface view is used. Example: only texture enabled gives a list with that
     * one entry, and index 0 selects it.
     */
    private fun initRenders() {
        mAllRenders.clear()
        if (Common.getEnableSurfaceView(mAppContext!!)) {
            mAllRenders.add(RENDER_SURFACE_VIEW)
        }
        if (Common.getEnableTextureView(mAppContext!!)) {
            mAllRenders.add(RENDER_TEXTURE_VIEW)
        }
        if (Common.getEnableNoView(mAppContext!!)) {
            mAllRenders.add(RENDER_NONE)
        }
        if (mAllRenders.isEmpty()) {
            mAllRenders.add(RENDER_SURFACE_VIEW)
        }
        mCurrentRender = mAllRenders[mCurrentRenderIndex]
        setRender(mCurrentRender)
    }

    /**
     * Replaces the render view for the given code. A texture view is bound to an existing player
     * immediately, while a surface view waits for onSurfaceCreated to bind.
     */
    fun setRender(render: Int) {
        if (render == RENDER_NONE) {
            setRenderView(null)
        } else if (render == RENDER_TEXTURE_VIEW) {
            val renderView = TextureRenderView(mAppContext!!)
            if (mMediaPlayer != null) {
                renderView.surfaceHolder.bindToMediaPlayer(mMediaPlayer)
                renderView.setVideoSize(mMediaPlayer!!.videoWidth, mMediaPlayer!!.videoHeight)
                renderView.setVideoSampleAspectRatio(
                    mMediaPlayer!!.videoSarNum, mMediaPlayer!!.videoSarDen
                )
                renderView.setAspectRatio(mCurrentAspectRatio)
            }
            setRenderView(renderView)
        } else if (render == RENDER_SURFACE_VIEW) {
            setRenderView(SurfaceRenderView(mAppContext!!))
        } else {
            // An unknown code is only logged; the current render view stays.
            Log.e(TAG, String.format(Locale.getDefault(), "invalid render %d\n", render))
        }
    }

    /**
     * Surface callbacks for the current render view. Each one first ignores events from a render
     * view that has since been replaced, so a late callback from a removed view cannot bind or
     * detach the current player.
     */
    var mSHCallback: IRenderView.IRenderCallback = object : IRenderView.IRenderCallback {
        override fun onSurfaceChanged(
            holder: IRenderView.ISurfaceHolder, format: Int, w: Int, h: Int
        ) {
            if (holder.renderView !== mRenderView) {
                Log.e(TAG, "onSurfaceChanged: unmatched render callback\n")
                return
            }
            mSurfaceWidth = w
            mSurfaceHeight = h
            // Operator precedence makes the size test "render view exists and does not wait for
            // resize" or "video size equals the surface size". Example: a 1280x720 stream on a
            // 1280x720 surface passes even if the view asks to wait.
            val isValidState = mTargetState == STATE_PLAYING
            val hasValidSize = mRenderView != null && !mRenderView!!.shouldWaitForResize() || mVideoWidth == w && mVideoHeight == h
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared)
                }
                start()
            }
        }

        // The usual place where a stream is first opened, because openVideo needs mSurfaceHolder:
        // an existing player is rebound to the new surface, otherwise the stored uri is opened.
        override fun onSurfaceCreated(
            holder: IRenderView.ISurfaceHolder, width: Int, height: Int
        ) {
            if (holder.renderView !== mRenderView) {
                Log.e(TAG, "onSurfaceCreated: unmatched render callback\n")
                return
            }
            mSurfaceHolder = holder
            if (mMediaPlayer != null) {
                bindSurfaceHolder(mMediaPlayer, holder)
            } else {
                openVideo()
            }
        }

        // Only detaches the display; the player keeps running, so the pane can rebind it when a
        // surface is created again.
        override fun onSurfaceDestroyed(holder: IRenderView.ISurfaceHolder) {
            if (holder.renderView !== mRenderView) {
                Log.e(TAG, "onSurfaceDestroyed: unmatched render callback\n")
                return
            }
            mSurfaceHolder = null
            releaseWithoutStop()
        }
    }

    /**
     * A null holder clears the player's display; a null player means there is nothing to bind.
     */
    private fun bindSurfaceHolder(mp: IMediaPlayer?, holder: IRenderView.ISurfaceHolder?) {
        if (mp == null) return
        if (holder == null) {
            mp.setDisplay(null)
            return
        }
        holder.bindToMediaPlayer(mp)
    }

    /**
     * The player's display is cleared and the callback removed before the old view is taken out,
     * so the player never draws to a surface being torn down. The new view gets the known video
     * size, sample aspect ratio and rotation before its callback can fire.
     */
    fun setRenderView(renderView: IRenderView?) {
        if (mRenderView != null) {
            if (mMediaPlayer != null) {
                mMediaPlayer!!.setDisplay(null)
            }
            val renderUIView = mRenderView!!.view
            mRenderView!!.removeRenderCallback(mSHCallback)
            mRenderView = null
            removeView(renderUIView)
        }
        if (renderView == null) {
            return
        }
        mRenderView = renderView
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            renderView.setVideoSize(mVideoWidth, mVideoHeight)
        }
        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen)
        }
        val renderUIView = mRenderView!!.view
        // WRAP_CONTENT centred in this FrameLayout lets the render view size itself from the video
        // size and aspect ratio.
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        renderUIView.layoutParams = lp
        addView(renderUIView)
        mRenderView!!.addRenderCallback(mSHCallback)
        mRenderView!!.setVideoRotation(mVideoRotationDegree)
    }

    fun setVideoPath(path: String?, fullScreen : Boolean, videoTitle : String?) {
        setVideoURI(Uri.parse(path), fullScreen, videoTitle);
    }

    /**
     * Public entry without headers; the private overload does the work.
     */
    fun setVideoURI(uri: Uri, fullScreen: Boolean, videoTitle : String?) {
        setVideoURI(uri, null, fullScreen, videoTitle)
    }

    /**
     * Rebuilds the video, audio and subtitle radio groups from the player's track list. Each real
     * track uses its position in trackInfo as the button id, each "Disable" button uses a fixed id
     * per group, and the groups' change listeners compare against those ids to decide between
     * deselecting and selecting.
     */
    @SuppressLint("ResourceType", "SetTextI18n")
    fun showSubTitle(
        rg_video_: RadioGroup?, rg_audio_: RadioGroup?, rg_subtitle_: RadioGroup?,
        no_video_track: TextView?, no_audio_track: TextView?, no_subtitle_track: TextView?,
        tv_sub_font_size: TextView?,
        fl_sub_font_size: FrameLayout?
    ) {
        if (mMediaPlayer != null) {

            rg_video_?.removeAllViews()
            rg_audio_?.removeAllViews()
            rg_subtitle_?.removeAllViews()
            var radionButton: RadioButton? = null

            // Shows the stored subtitle font size and makes its frame open the font dialog; any
            // exception here is ignored so the track lists are still built.
            try {
                tv_sub_font_size?.text = loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                    AppConst.defaultSubtitleFontSize
                )

                fl_sub_font_size?.setOnClickListener(View.OnClickListener {
                    subtitleFontPopUp()
                })
            } catch (ex: Exception) {
            }

            // All flags are reset on each rebuild; a disable flag becoming true means the
            // "Disable" button of that group was already added, before the first track of that
            // type.
            subtitleTrackFound = false
            audioTrackFound = false
            videoTrackFound = false

            disableAudioTrack = false;
            disableVideoTrack = false;
            disableSubTitleTrack = false;


            // Indices of the tracks selected now; -1 is taken to mean none is selected, which
            // checks the matching "Disable" button.
            val currentVideoTrack =
                MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
            val currentAudioTrack =
                MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
            val currentSubTitleTrack =
                MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)

            val tracks = mMediaPlayer?.trackInfo
            if (tracks != null && tracks.isNotEmpty()) {
                // The index is raised before a track without a format is skipped, so ids stay
                // equal to positions in trackInfo. Example: video, audio without format, audio
                // gives ids 0 and 2 for the listed tracks.
                var trackIndex = -1
                for (eachTrack in tracks) {
                    trackIndex++
                    val trackType = eachTrack.trackType
                    val mediaFormat: IMediaFormat = eachTrack.format ?: continue

                    // Only tracks whose format is an IjkMediaFormat get buttons; others are passed
                    // over without setting any found flag.
                    if (mediaFormat is IjkMediaFormat) {
                        when (trackType) {
                            ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> {
                                videoTrackFound = true

                                if (!disableVideoTrack) {
                                    disableVideoTrack = true

                                    radionButton = RadioButton(mActivity)
                                    radionButton.text = "Disable"
                                    radionButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                    radionButton.textSize = 13F
                                    radionButton.buttonTintList =
                                        ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))

                                    // Fixed id that the video listener recognises as the "Disable"
                                    // choice.
                                    radionButton.id = 11111111
                                    radionButton.setPadding(0, 0, 16, 0)
                                    radionButton.onFocusChangeListener =
                                        OnFocusChangeAccountListener(radionButton)


                                    // Clearing the group's listener before adding a pre-checked
                                    // button keeps RadioGroup from reporting that initial check as
                                    // a user choice, so building the list never calls selectTrack
                                    // or deselectTrack.
                                    if (currentVideoTrack == -1) {
                                        radionButton.isChecked = true

                                        rg_video_?.setOnCheckedChangeListener(null);
                                    }

                                    // Tag "2" tells OnFocusChangeAccountListener to block left and
                                    // right D-pad handling in the activity while one of these
                                    // buttons has focus.
                                    radionButton.tag = "2"
                                    rg_video_?.addView(radionButton)
                                }

                                radionButton = RadioButton(mActivity)
                                eachTrack.infoInline
                                // Label format is "index, track info", for example "0, <info>".
                                radionButton.text = "${trackIndex}, ${eachTrack.infoInline}"
                                if (trackIndex == -1) {
                                    radionButton.id = 111
                                } else {
                                    radionButton.id = trackIndex
                                }
                                radionButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                radionButton.textSize = 13F
                                radionButton.buttonTintList =
                                    ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))

                                radionButton.setPadding(0, 0, 16, 0)
                                radionButton.onFocusChangeListener =
                                    OnFocusChangeAccountListener(radionButton)

                                if (trackIndex == currentVideoTrack) {
                                    radionButton.isChecked = true

                                    rg_video_?.setOnCheckedChangeListener(null);
                                }

                                radionButton.tag = "2"
                                rg_video_?.addView(radionButton)

                                // The listener is set again after each video track, so the last
                                // one set is active. Its disable branch deselects
                                // currentVideoTrack as captured when the list was built, not the
                                // track selected at click time.
                                rg_video_?.setOnCheckedChangeListener { _, checkedId ->
                                    if (checkedId == 111 || checkedId == 11111111) {
                                        // The choice is written to preferences before the player
                                        // is changed, under a key shared by every pane that uses
                                        // these preferences.
                                        loginPreferencesSharedPref?.edit()
                                            ?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, -1)
                                            ?.apply()

                                        deselectTrack(currentVideoTrack)
                                    } else {
                                        loginPreferencesSharedPref?.edit()
                                            ?.putInt(
                                                AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK,
                                                checkedId
                                            )
                                            ?.apply()

                                        selectTrack(checkedId)
                                    }
                                }
                            }

                            ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {
                                audioTrackFound = true

                                if (!disableAudioTrack) {
                                    disableAudioTrack = true

                                    radionButton = RadioButton(mActivity)
                                    radionButton.text = "Disable"
                                    radionButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                    radionButton.textSize = 13F
                                    radionButton.buttonTintList =
                                        ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                    radionButton.id = 1111111
                                    radionButton.setPadding(0, 0, 16, 0)
                                    radionButton.onFocusChangeListener =
                                        OnFocusChangeAccountListener(radionButton)

                                    if (currentAudioTrack == -1) {
                                        radionButton.isChecked = true

                                        rg_audio_?.setOnCheckedChangeListener(null);
                                    }

                                    radionButton.tag = "2"
                                    rg_audio_?.addView(radionButton)
                                }

                                // Audio labels add the language, with "und" when the track reports
                                // none.
                                radionButton = RadioButton(mActivity)
                                val infoInline = eachTrack.infoInline
                                val language: String =
                                    eachTrack.language
                                radionButton.text =
                                    "${trackIndex}, ${infoInline}, ${buildLanguage(language)}"
                                if (trackIndex == -1) {
                                    radionButton.id = 1111
                                } else {
                                    radionButton.id = trackIndex
                                }
                                radionButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                radionButton.textSize = 13F
                                radionButton.buttonTintList =
                                    ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                radionButton.setPadding(0, 0, 16, 0)
                                radionButton.onFocusChangeListener =
                                    OnFocusChangeAccountListener(radionButton)

                                if (trackIndex == currentAudioTrack) {
                                    radionButton.isChecked = true

                                    rg_audio_?.setOnCheckedChangeListener(null);
                                }

                                radionButton.tag = "2"
                                rg_audio_?.addView(radionButton)

                                rg_audio_?.setOnCheckedChangeListener { _, checkedId ->
                                    if (checkedId == 1111 || checkedId == 1111111) {
                                        loginPreferencesSharedPref?.edit()
                                            ?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, -1)
                                            ?.apply()

                                        // Unlike video, the audio disable branch asks the player
                                        // which audio track is selected at click time and
                                        // deselects that one.
                                        deselectTrack(MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO))

                                    } else {
                                        loginPreferencesSharedPref?.edit()
                                            ?.putInt(
                                                AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK,
                                                checkedId
                                            )
                                            ?.apply()

                                        // The position is read before switching and sought to
                                        // afterwards, so changing audio keeps the playback point;
                                        // for example 125000 ms before the switch seeks back to
                                        // 125000 ms.
                                        val currentPosition = mMediaPlayer?.currentPosition?.toInt()
                                        selectTrack(checkedId)
                                        mMediaPlayer?.seekTo(currentPosition.toString().toLong())
                                    }
                                }
                            }

                            ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> {
                                subtitleTrackFound = true

                                if (!disableSubTitleTrack) {
                                    disableSubTitleTrack = true

                                    radionButton = RadioButton(mActivity)
                                    radionButton.text = "Disable"
                                    radionButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                    radionButton.textSize = 13F
                                    radionButton.buttonTintList =
                                        ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                    radionButton.id = 111111
                                    radionButton.setPadding(0, 0, 16, 0)
                                    radionButton.onFocusChangeListener =
                                        OnFocusChangeAccountListener(radionButton)

                                    if (currentSubTitleTrack == -1) {
                                        radionButton.isChecked = true

                                        rg_subtitle_?.setOnCheckedChangeListener(null)
                                    }

                                    radionButton.tag = "2"
                                    rg_subtitle_?.addView(radionButton)
                                }

                                radionButton = RadioButton(mActivity)
                                radionButton.text = "${trackIndex}, ${eachTrack.infoInline}"
                                radionButton.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                                radionButton.textSize = 13F
                                radionButton.buttonTintList =
                                    ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                                if (trackIndex == -1) {
                                    radionButton.id = 11111
                                } else {
                                    radionButton.id = trackIndex
                                }
                                radionButton.setPadding(0, 0, 16, 0)
                                radionButton.onFocusChangeListener =
                                    OnFocusChangeAccountListener(radionButton)

                                if (trackIndex == currentSubTitleTrack) {
                                    radionButton.isChecked = true

                                    rg_subtitle_?.setOnCheckedChangeListener(null)
                                }

                                radionButton.tag = "2"

                                rg_subtitle_?.addView(radionButton)

                                // Subtitle choices also show or hide subtitleDisplay directly, so
                                // disabling hides the last cue at once instead of waiting for the
                                // next timed-text event.
                                rg_subtitle_?.setOnCheckedChangeListener { _, checkedId ->
                                    if (checkedId == 11111 || checkedId == 111111) {
                                        subtitleDisplay?.visibility = View.GONE
                                        loginPreferencesSharedPref?.edit()
                                            ?.putInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, -1)
                                            ?.apply()

                                        deselectTrack(
                                            MediaPlayerCompat.getSelectedTrack(
                                                mMediaPlayer,
                                                ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
                                            )
                                        )
                                    } else {
                                        subtitleDisplay?.visibility = View.VISIBLE
                                        loginPreferencesSharedPref?.edit()
                                            ?.putInt(
                                                AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK,
                                                checkedId
                                            )
                                            ?.apply()

                                        selectTrack(checkedId)

                                    }
                                }
                            }
                        }
                    }
                }

                // Each "no track" label is shown only for a type that produced no button at all.
                if (!videoTrackFound) {
                    no_video_track?.visibility = View.VISIBLE
                } else {
                    no_video_track?.visibility = View.GONE
                }

                if (!audioTrackFound) {
                    no_audio_track?.visibility = View.VISIBLE
                } else {
                    no_audio_track?.visibility = View.GONE
                }

                if (!subtitleTrackFound) {
                    no_subtitle_track?.visibility = View.VISIBLE
                } else {
                    no_subtitle_track?.visibility = View.GONE
                }
            } else {
                // A player with no track list shows all three empty-state labels.
                no_video_track?.visibility = View.VISIBLE
                no_audio_track?.visibility = View.VISIBLE
                no_subtitle_track?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Value the timed-text listener compares with "visible" before showing a cue.
     */
    fun getShowOrHideSubtitles(): String {
        return subtitleStatus
    }

    /**
     * Both delegate to MediaPlayerCompat with the current player and the index taken from the
     * radio button id.
     */
    fun deselectTrack(index: Int) {
        MediaPlayerCompat.deselectTrack(mMediaPlayer, index)
    }

    fun selectTrack(index: Int) {
        MediaPlayerCompat.selectTrack(mMediaPlayer, index)
    }

    /**
     * Sets up a new stream: stored seek and retry count are reset before the old player is
     * stopped, then openVideo runs. If no surface exists yet openVideo does nothing, and
     * onSurfaceCreated opens the stream later.
     */
    private fun setVideoURI(uri: Uri, headers: Map<String, String>?, fullScreen: Boolean, videoTitle : String?) {
        mUri = uri
        mHeaders = headers
        mSeekWhenPrepared = 0;
        retryCount = 0
        fullscreen = fullScreen;

        stopPlayback()
        openVideo()
        requestLayout()
        invalidate()
    }

    /**
     * Stops and releases the current player, returns both states to idle so no later callback
     * starts it, and gives up audio focus. Every exception is caught and ignored, including from
     * stop() itself.
     */
    fun stopPlayback() {
        try {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer?.stop()
                } catch (ignored: Exception) {
                }
                mMediaPlayer?.release()
                mMediaPlayer = null
                mCurrentState = STATE_IDLE
                mTargetState = STATE_IDLE
                (mAppContext!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(
                    null
                )
                // Switches the surface's pixel format to transparent and back to opaque when a
                // surface holder is available.
                if (mSurfaceHolder != null && mSurfaceHolder?.surfaceHolder != null) {
                    mSurfaceHolder?.surfaceHolder?.setFormat(PixelFormat.TRANSPARENT);
                    mSurfaceHolder?.surfaceHolder?.setFormat(PixelFormat.OPAQUE);
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Builds a player for the type code from Common. The IJK branch and the fallback for other
     * codes set the same options, and both show the loading spinner; when mUri is null neither
     * builds a player and null is returned.
     */
    fun createPlayer(playerType: Int): IMediaPlayer? {
        var mediaPlayer: IMediaPlayer? = null
        if (playerType == Common.PV_PLAYER__AndroidMediaPlayer) {
            val androidMediaPlayer = AndroidMediaPlayer()
            mediaPlayer = androidMediaPlayer
        } else if (playerType == Common.PV_PLAYER__IjkMediaPlayer) {
            appVideoLoading4?.visibility = View.VISIBLE
            if (mUri != null) {
                val ijkMediaPlayer = IjkMediaPlayer()
                mediaPlayer = ijkMediaPlayer
                // Options are set here, before openVideo sets the data source and calls
                // prepareAsync, since IJK reads them when preparing.
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1)
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
                // Hardware decoding and its rotation and resolution-change options follow the app
                // settings; with hardware decoding off, only "mediacodec" is set to 0.
                if (Common.getUsingMediaCodec(mAppContext!!)) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
                    if (Common.getUsingMediaCodecAutoRotate(mAppContext!!)) {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-auto-rotate",
                            1
                        )
                    } else {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-auto-rotate",
                            0
                        )
                    }
                    if (Common.getMediaCodecHandleResolutionChange(mAppContext!!)) {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-handle-resolution-change",
                            1
                        )
                    } else {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-handle-resolution-change",
                            0
                        )
                    }
                } else {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
                }
                mediaPlayer.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "subtitle",
                    1
                ) // Enable subtitle
                if (Common.getUsingOpenSLES(mAppContext!!)) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1)
                } else {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0)
                }
                val pixelFormat = Common.getPixelFormat(mAppContext!!)
                // A null or empty setting selects the RV32 constant; any other value selects the
                // fixed "fcc-_es2" string, whatever the stored text is.
                if (pixelFormat == null || pixelFormat.isEmpty()) {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "overlay-format",
                        IjkMediaPlayer.SDL_FCC_RV32.toLong()
                    )
                } else {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "overlay-format",
                        "fcc-_es2"
                    )
                }
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)

                // An empty stored user agent falls back to AppConst.USER_AGENT, the same value
                // used when the preference is absent.
                val userAgent = loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_USER_AGENT,
                    AppConst.USER_AGENT
                )
                if (userAgent.isNullOrEmpty()) {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        AppConst.USER_AGENT
                    )
                } else {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        userAgent
                    )
                }

                mediaPlayer.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec-hevc", 1
                )
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
            }
        } else {
            // Any other player code gets the same IJK setup as the branch above.
            appVideoLoading4?.visibility = View.VISIBLE
            if (mUri != null) {
                val ijkMediaPlayer = IjkMediaPlayer()
                mediaPlayer = ijkMediaPlayer
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1)
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp")
                if (Common.getUsingMediaCodec(mAppContext!!)) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
                    if (Common.getUsingMediaCodecAutoRotate(mAppContext!!)) {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-auto-rotate",
                            1
                        )
                    } else {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-auto-rotate",
                            0
                        )
                    }
                    if (Common.getMediaCodecHandleResolutionChange(mAppContext!!)) {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-handle-resolution-change",
                            1
                        )
                    } else {
                        mediaPlayer.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-handle-resolution-change",
                            0
                        )
                    }
                } else {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0)
                }
                mediaPlayer.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "subtitle",
                    1
                ) // Enable subtitle
                if (Common.getUsingOpenSLES(mAppContext!!)) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1)
                } else {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0)
                }
                val pixelFormat = Common.getPixelFormat(mAppContext!!)
                if (pixelFormat == null || pixelFormat.isEmpty()) {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "overlay-format",
                        IjkMediaPlayer.SDL_FCC_RV32.toLong()
                    )
                } else {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "overlay-format",
                        "fcc-_es2"
                    )
                }
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)

                val userAgent = loginPreferencesSharedPref?.getString(
                    AppConst.LOGIN_PREF_USER_AGENT,
                    AppConst.USER_AGENT
                )
                if (userAgent.isNullOrEmpty()) {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        AppConst.USER_AGENT
                    )
                } else {
                    mediaPlayer.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent",
                        userAgent
                    )
                }

                mediaPlayer.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec-hevc", 1
                )
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
            }
        }
        // When the detached texture setting is on, whatever was built is wrapped in
        // TextureMediaPlayer before being returned.
        if (Common.getEnableDetachedSurfaceTextureView(mAppContext)) {
            mediaPlayer = TextureMediaPlayer(mediaPlayer)
        }
        return mediaPlayer
    }

    /**
     * Creates, configures and prepares a player for mUri. It needs both a uri and a surface
     * holder; with either missing it returns without doing anything. Listeners are registered
     * before prepareAsync so no early callback is lost.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun openVideo() {
        if (mUri != null && mSurfaceHolder != null) {
            // false keeps mTargetState, so a start() requested before a reopen, as the retry
            // runnable does, still plays once the new player is prepared.
            release(false)
            try {
                (mAppContext!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager).requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            } catch (ex: Exception) {

            }
            appVideoStatus4?.visibility = View.GONE
            try {
                // The player type comes from the app settings on every open, so a changed setting
                // applies from the next open or retry.
                mMediaPlayer = createPlayer(Common.getPlayer(mAppContext!!))
                mMediaPlayer?.setOnPreparedListener(mPreparedListener)
                mMediaPlayer?.setOnVideoSizeChangedListener(mSizeChangedListener)
                mMediaPlayer?.setOnCompletionListener(mCompletionListener)
                mMediaPlayer?.setOnErrorListener(mErrorListener)
                mMediaPlayer?.setOnInfoListener(mInfoListener)
                mMediaPlayer?.setOnBufferingUpdateListener(mBufferingUpdateListener)
                mMediaPlayer?.setOnTimedTextListener(mOnTimedTextListener)
                mCurrentBufferPercentage = 0
                val scheme = if (mUri == null) null else mUri!!.scheme
                var usingMediaDataSource = false
                // A MediaDataSource is used only on API 23 or later, with the setting on and a
                // file or schemeless uri. Example: "/movies/a.mp4" has no scheme and is read as a
                // file, while an http uri goes through setDataSource with headers.
                if (Build.VERSION.SDK_INT >= 23 && Common.getUsingMediaDataSource(mAppContext!!) && (scheme == null || scheme.isEmpty() || scheme.equals("file", ignoreCase = true))) {
                    val dataSource = FileMediaDataSource(File(mUri?.path ?: "$mUri"))
                    mMediaPlayer?.setDataSource(dataSource)
                    usingMediaDataSource = true
                }
                if (!usingMediaDataSource) {
                    mMediaPlayer?.setDataSource(mAppContext, mUri, mHeaders)
                }
                // Binding the surface before prepareAsync means the first decoded frame has
                // somewhere to go.
                bindSurfaceHolder(mMediaPlayer, mSurfaceHolder)
                mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mMediaPlayer?.setScreenOnWhilePlaying(true)
                mMediaPlayer?.prepareAsync()
                audioManager = mActivity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                // Marked preparing only after prepareAsync is accepted; the prepared listener
                // moves it on.
                mCurrentState = STATE_PREPARING;
            } catch (ex: IOException) {
                Log.w(TAG, "Unable to open content: $mUri", ex)
                mTargetState = STATE_ERROR
                mCurrentState = STATE_ERROR
                // The error listener is called by hand so a failed open goes through the same
                // retry path as a runtime error.
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                return
            } catch (ex: IllegalArgumentException) {
                Log.w(TAG, "Unable to open content: $mUri", ex)
                mTargetState = STATE_ERROR
                mCurrentState = STATE_ERROR
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                return
            } catch (exx: NullPointerException) {
                Log.w(TAG, "Unable to open content: $mUri", exx)
                mTargetState = STATE_ERROR
                mCurrentState = STATE_ERROR
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                return
            } catch (exxx: Exception) {
                Log.w(TAG, "Unable to open content: $mUri", exxx)
                mTargetState = STATE_ERROR
                mCurrentState = STATE_ERROR
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                return
            }
        }
    }

    /**
     * Starts the player only in a playback state, but always records the request. Example: called
     * right after openVideo while preparing, it only sets mTargetState, and the prepared listener
     * or onSurfaceChanged starts playback later.
     */
    override fun start() {
        if (isInPlaybackState) {
            mMediaPlayer!!.start()
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

    /**
     * Drops every pending post on the shared handler, which includes a scheduled retry.
     */
    fun removeHandlerCallback() {
        handler?.removeCallbacksAndMessages(null);
    }
    /**
     * Pauses only a player that is actually playing, but always records the paused target so a
     * later prepare does not auto-start.
     */
    override fun pause() {
        if (isInPlaybackState) {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.pause()
                mCurrentState = STATE_PAUSED
            }
        }
        mTargetState = STATE_PAUSED
    }

    /**
     * reset before release; the flag decides whether mTargetState is cleared. Audio focus is given
     * up only when a player existed.
     */
    fun release(cleartargetstate: Boolean) {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.reset()
            mMediaPlayer!!.release()
            mMediaPlayer = null
            mCurrentState = STATE_IDLE
            if (cleartargetstate) {
                mTargetState = STATE_IDLE
            }
            (mAppContext!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(
                null
            )
        }
    }

    /**
     * Only detaches the display; the player is neither stopped nor released.
     */
    fun releaseWithoutStop() {
        if (mMediaPlayer != null) mMediaPlayer!!.setDisplay(null)
    }

    /**
     * True for prepared, playing, paused and completed states with a player present; error, idle
     * and preparing are excluded.
     */
    private val isInPlaybackState: Boolean
        get() = mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING

    /**
     * Returns -1 while no stream is ready so controllers can tell an unknown duration from a real
     * one.
     */
    override fun getDuration(): Int {
        return if (isInPlaybackState) {
            (if (mMediaPlayer != null) mMediaPlayer!!.duration else 0L).toInt()
        } else -1
    }

    override fun getCurrentPosition(): Int {
        return if (isInPlaybackState) {
            (if (mMediaPlayer != null) mMediaPlayer!!.currentPosition else 0L).toInt()
        } else 0
    }

    /**
     * Seeks now when possible, otherwise stores the position for the prepared listener or
     * onSurfaceChanged. Example: seekTo(30000) while preparing stores 30000, which is applied
     * right after prepare.
     */
    override fun seekTo(msec: Int) {
        if (isInPlaybackState) {
            mMediaPlayer!!.seekTo(msec.toLong())
            mSeekWhenPrepared = 0
        } else {
            mSeekWhenPrepared = msec
        }
    }

    override fun isPlaying(): Boolean {
        return isInPlaybackState && mMediaPlayer!!.isPlaying
    }

    override fun getBufferPercentage(): Int {
        return if (mMediaPlayer != null) {
            mCurrentBufferPercentage
        } else 0
    }

    /**
     * Pause and both seek directions are always reported as supported.
     */
    override fun canPause(): Boolean {
        return mCanPause
    }

    override fun canSeekBackward(): Boolean {
        return mCanSeekBack
    }

    override fun canSeekForward(): Boolean {
        return mCanSeekForward
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Handles play, pause and stop keys only with a stream ready and a controller attached; back,
     * volume, menu and call keys are always passed on. Example: PLAY_PAUSE while playing pauses,
     * shows the controller and consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isKeyCodeSupported = (
                keyCode != KeyEvent.KEYCODE_BACK &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                        keyCode != KeyEvent.KEYCODE_MENU &&
                        keyCode != KeyEvent.KEYCODE_CALL &&
                        keyCode != KeyEvent.KEYCODE_ENDCALL
                )
        if (isInPlaybackState && isKeyCodeSupported && mMediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mMediaPlayer!!.isPlaying) {
                    pause()
                    mMediaController!!.show()
                } else {
                    start()
                    mMediaController!!.hide()
                }
                return true
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mMediaPlayer!!.isPlaying) {
                    start()
                    mMediaController!!.hide()
                }
                return true
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
            ) {
                if (mMediaPlayer!!.isPlaying) {
                    pause()
                    mMediaController!!.show()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The previous controller is hidden before being replaced.
     */
    fun setMediaController(controller: IMediaController) {
        if (mMediaController != null) {
            mMediaController!!.hide()
        }
        mMediaController = controller
        attachMediaController()
    }

    /**
     * Attaches only when a player already exists; the controller is anchored to the parent view
     * when there is one and enabled only if a stream is ready.
     */
    private fun attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController!!.setMediaPlayer(this)
            val anchorView =
                if (this.parent is View) this.parent as View else this
            mMediaController!!.setAnchorView(anchorView)
            mMediaController!!.setEnabled(isInPlaybackState)
        }
    }

    /**
     * An empty or null language becomes "und" so the audio label always has three parts.
     */
    private fun buildLanguage(language: String): String {
        if (TextUtils.isEmpty(language)) {
            return "und"
        }
        return language
    }


    /**
     * Moves to the next ratio with wrap-around and returns it. Example: index 3 becomes 4,
     * AR_16_9_FIT_PARENT, labelled "16:9"; from 5 it wraps to 0. The index moves even without a
     * render view, but the label and view change only when one exists.
     */
    fun toggleAspectRatio(): Int {
        mCurrentAspectRatioIndex++
        mCurrentAspectRatioIndex %= s_allAspectRatio.size
        mCurrentAspectRatio = s_allAspectRatio[mCurrentAspectRatioIndex]
        if (mRenderView != null) {
            llAspectRatio4?.visibility = View.VISIBLE

            mRenderView!!.setAspectRatio(mCurrentAspectRatio)
            if (mCurrentAspectRatioIndex == 0) {
                llAspectRatioText4?.text = mAppContext?.resources?.getString(R.string.fit_parent)
            } else if (mCurrentAspectRatioIndex == 1) {
                llAspectRatioText4?.text = mAppContext?.resources?.getString(R.string.fill_parent)
            } else if (mCurrentAspectRatioIndex == 2) {
                llAspectRatioText4?.text = mAppContext?.resources?.getString(R.string.wrap_parent)
            } else if (mCurrentAspectRatioIndex == 3) {
                llAspectRatioText4?.text = mAppContext?.resources?.getString(R.string.match_parent)
            } else if (mCurrentAspectRatioIndex == 4) {
                llAspectRatioText4?.text = "16:9"
            } else if (mCurrentAspectRatioIndex == 5) {
                llAspectRatioText4?.text = "4:3"
            }
            // Earlier hide posts are cancelled so the label stays visible for a full three seconds
            // after the last toggle.
            handlerAspectRatio?.removeCallbacksAndMessages(null)

            handlerAspectRatio?.postDelayed({
                llAspectRatio4?.visibility = View.GONE
            }, 3000)
        }
        return mCurrentAspectRatio
    }

    /**
     * Hands the current player to MediaPlayerService; stopBackgroundPlay clears it.
     */
    fun enterBackground() {
        MediaPlayerService.setMediaPlayer(mMediaPlayer)
    }

    fun stopBackgroundPlay() {
        MediaPlayerService.setMediaPlayer(null)
    }

    /**
     * Maps a render code to its display string; unknown codes give the "N_A" string.
     */
    fun getRenderText(context: Context, render: Int): String {
        var resource = 0
        if (render == RENDER_NONE) {
            resource = R.string.VideoView_render_none
        } else if (render == RENDER_SURFACE_VIEW) {
            resource = R.string.VideoView_render_surface_view
        } else if (render == RENDER_TEXTURE_VIEW) {
            resource = R.string.VideoView_render_texture_view
        } else {
            resource = R.string.N_A
        }
        return context.getString(resource)
    }

    /**
     * Maps a player code from Common to its display string; unknown codes give the "N_A" string.
     */
    fun getPlayerText(context: Context, player: Int): String {
        var resource = 0
        if (player == Common.PV_PLAYER__AndroidMediaPlayer) {
            resource = R.string.VideoView_player_AndroidMediaPlayer
        } else if (player == Common.PV_PLAYER__IjkMediaPlayer) {
            resource = R.string.VideoView_player_IjkMediaPlayer
        } else if (player == Common.PV_PLAYER__IjkExoMediaPlayer) {
            resource = R.string.VideoView_player_IjkExoMediaPlayer
        } else {
            resource = R.string.N_A
        }
        return context.getString(resource)
    }

    /**
     * suspend releases the player but keeps the target state; resume reopens, which needs a
     * surface to be present.
     */
    fun suspend() {
        release(false)
    }

    fun resume() {
        openVideo()
    }

    val isBackgroundPlayEnabled: Boolean
        get() = mEnableBackgroundPlay

    val playerIsPrepared: Boolean
        get() = playerPrepared


    /**
     * Volume 0 on both channels mutes without pausing, so the pane keeps decoding; unMutePlayer
     * restores full volume.
     */
    fun mutePlayer(){
        mMediaPlayer?.setVolume(0f, 0f);
    }
    fun unMutePlayer(){
        mMediaPlayer?.setVolume(1f, 1f)
    }

    /**
     * Focus listener for the track radio buttons. A focused view tagged "2" asks the activity to
     * block left and right D-pad handling and gets the selector background; any other focus
     * change, or losing focus, lifts the block.
     */
    inner class OnFocusChangeAccountListener(private val view: View?) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view != null && view.tag != null && (view.tag == "2")) {
                    try {
                        if (mAppContext is MultiScreenIJKActivity) {
                            (mAppContext as MultiScreenIJKActivity).setBlockLeftRightDPADEvent(true)
                        }
                    } catch (ex: Exception) {

                    }
                    v.background = ResourcesCompat.getDrawable(resources, R.drawable.selector_tracks_layout, null)
                } else {
                    try {
                        if (mAppContext is MultiScreenIJKActivity) {
                            (mAppContext as MultiScreenIJKActivity).setBlockLeftRightDPADEvent(false)
                        }
                    } catch (ex: Exception) {

                    }
                }
            } else {
                try {
                    if (mAppContext is MultiScreenIJKActivity) {
                        (mAppContext as MultiScreenIJKActivity).setBlockLeftRightDPADEvent(false)
                    }
                } catch (ex: Exception) {

                }
            }
        }

        /**
         * Animates the watched view's horizontal scale to the given value over 150 ms; the Y
         * helper below does the same vertically.
         */
        private fun performScaleXAnimation(to: Float) {
            val scaleXAnimator: Animator =
                ObjectAnimator.ofFloat(view, "scaleX", to)
            scaleXAnimator.duration = 150
            scaleXAnimator.start()
        }

        private fun performScaleYAnimation(to: Float) {
            val scaleYAnimator: Animator =
                ObjectAnimator.ofFloat(view, "scaleY", to)
            scaleYAnimator.duration = 150
            scaleYAnimator.start()
        }

        /**
         * Runs only when focused, so the target alpha is always 0.6.
         */
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if (hasFocus) {
                val to = if (hasFocus) 0.6f else 0.5f
                val alphaAnimator: Animator =
                    ObjectAnimator.ofFloat(view, "alpha", to)
                alphaAnimator.duration = 150
                alphaAnimator.start()
            }
        }
    }

    /**
     * Opens the font-size dialog only when the context is the multi-screen activity; the shadow
     * view is shown until the dialog is dismissed.
     */
    private fun subtitleFontPopUp() {
        var dialog: Dialog? = null
        if (mAppContext is MultiScreenIJKActivity) {
            dialog =
                CustomDialogFontSize(mAppContext as MultiScreenIJKActivity)
        }
        dialog?.setCancelable(true)
        dialog?.show()
        viewDialogShadow?.visibility = View.VISIBLE
        dialog?.setOnDismissListener {
            viewDialogShadow?.visibility = View.GONE
        }
    }

    /**
     * Stores the chosen size as text; the timed-text listener reads it on the next cue and
     * showSubTitle shows it as the label.
     */
    private fun subtitleFontPref(fontSize: String) {
        try {
            loginPreferencesSharedPref?.edit()
                ?.putString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, fontSize)
                ?.apply()
        } catch (ex: Exception) {
        }
    }

    /**
     * Size last loaded by the font dialog; setFontSize replaces it without touching preferences.
     */
    fun getFontSize(): String? {
        return fontSize
    }

    fun setFontSize(fontSize: String?) {
        this.fontSize = fontSize
    }

    /**
     * Each setter replaces any earlier external listener; the internal listeners call it after
     * their own handling.
     */
    fun setOnInfoListener(l: IMediaPlayer.OnInfoListener) {
        mOnInfoListener = l
    }

    fun setOnErrorListener(l: IMediaPlayer.OnErrorListener) {
        mOnErrorListener = l
    }

    fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener) {
        mOnPreparedListener = l

    }

    fun setOnCompletionListener(l: IMediaPlayer.OnCompletionListener) {
        mOnCompletionListener = l
    }


    /**
     * Dialog that lists subtitle font sizes. The adapter reports a pick through
     * onSelectedFontSize, and only Submit writes it to preferences and the on-screen label; Cancel
     * just dismisses.
     */
    inner class CustomDialogFontSize(private val c: Activity) : Dialog(c),
        OnFontSizeSelectionListener {
        private var containerTop: TextView? = null
        private var btnSubmit: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        var rvFontSize: DpadRecyclerView? = null
        private var fontSizeAdapterPlayer: FontSizeAdapterPlayer? = null
        private var selectedFontSize = ""
        private var isLoadedFirstTime: String = "true";

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_player_font_size)
            containerTop = findViewById<View>(R.id.container_top) as TextView?
            btnSubmit = findViewById<View>(R.id.btn_submit) as LinearLayout?
            btnCancel = findViewById<View>(R.id.btn_cancel) as LinearLayout?
            rvFontSize = findViewById<View>(R.id.rv_font_size) as DpadRecyclerView?

            fontSize = loginPreferencesSharedPref?.getString(
                AppConst.LOGIN_PREF_SUB_FONT_SIZE,
                AppConst.defaultSubtitleFontSize
            )
            // The list is set up before its adapter is attached, so alignment and scrolling apply
            // from the first layout.
            setupFontSizeRecyclerView()

            // Choices are text values from 10 to 40 in steps of 2. This local name hides the outer
            // fontSize, which is why the adapter call reaches the stored value through
            // this@SmartersPlayerIJKMultiscreen4.
            val fontSize = arrayListOf<String>(
                "10",
                "12",
                "14",
                "16",
                "18",
                "20",
                "22",
                "24",
                "26",
                "28",
                "30",
                "32",
                "34",
                "36",
                "38",
                "40"
            )

            // The adapter receives the choices, the stored size as the current selection, and this
            // dialog as its selection listener.
            fontSizeAdapterPlayer = FontSizeAdapterPlayer(
                c,
                fontSize,
                this@SmartersPlayerIJKMultiscreen4.fontSize,
                this
            )
            rvFontSize?.adapter = fontSizeAdapterPlayer

            //Used for RTL Language
            if (com.dalredor.megatvsapphiretvboxapp.utils.Common.isSelectedLocaleRTL(context)) {
                // Each button's outer side points back to itself, so left and right focus stays
                // inside the pair; in RTL the direction that leads from Submit to Cancel is
                // reversed.
                btnSubmit?.nextFocusRightId = R.id.btn_cancel
                btnSubmit?.nextFocusLeftId = R.id.btn_submit
                btnCancel?.nextFocusRightId = R.id.btn_cancel
                btnCancel?.nextFocusLeftId = R.id.btn_submit
            } else {
                btnSubmit?.nextFocusRightId = R.id.btn_submit
                btnSubmit?.nextFocusLeftId = R.id.btn_cancel
                btnCancel?.nextFocusRightId = R.id.btn_submit
                btnCancel?.nextFocusLeftId = R.id.btn_cancel
            }

            // Saves the last size reported by the adapter, updates the label in the track panel,
            // then closes the dialog.
            this.btnSubmit?.setOnClickListener {
                try {
                    subtitleFontPref(selectedFontSize)
                    tvSubFontSize?.text = selectedFontSize
                    dismiss()
                } catch (ex: Exception) {

                }
            }

            this.btnCancel?.setOnClickListener {
                try {
                    dismiss()
                } catch (ex: Exception) {
                }
            }
        }

        /**
         * Configures D-pad scrolling for the size list: extra layout space at the start, alignment
         * to the start edge with an offset, linear smooth scrolling and focus rules for leaving
         * the list.
         */
        private fun setupFontSizeRecyclerView() {
            rvFontSize?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Half of the list's height; 0 before the list has been laid out.
                    return (rvFontSize?.height ?: 0) / 2
                }
            })
            val density = this@SmartersPlayerIJKMultiscreen4.resources.displayMetrics.density
            val scrollOffsetDp =
                com.dalredor.megatvsapphiretvboxapp.utils.Common.convertPixeltoDp(
                    35,
                    mAppContext!!
                )
            val scrollStrategy = ParentAlignment(
                ParentAlignment.Edge.MIN,
                scrollOffsetDp,
                0.45f,
                true, false
            )
            rvFontSize?.setParentAlignment(scrollStrategy, true)
            val scrollInterpolator: Interpolator = LinearInterpolator()
            rvFontSize?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return scrollInterpolator
                }
            })
            rvFontSize?.setHasFixedSize(true)
            rvFontSize?.setFocusOutAllowed(false, true)
            rvFontSize?.setFocusOutSideAllowed(false, false)
            rvFontSize?.addOnViewHolderSelectedListener(object : OnViewHolderSelectedListener {
                override fun onViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subPosition: Int
                ) {
                }
            })
        }

        /**
         * Holds the pending choice until Submit saves it.
         */
        override fun onSelectedFontSize(fontSize: String) {
            selectedFontSize = fontSize
        }

        /**
         * Flag stored as text; nothing else in this dialog reads it.
         */
        fun isLoadedFirstTime(): String {
            return isLoadedFirstTime
        }

        fun setLoadedFirstTime(loadedFirstTime: String) {
            isLoadedFirstTime = loadedFirstTime
        }

    }


    // Members the multi-screen layout chooser calls on each pane's player.

    /**
     * The pane's box: the container whose visibility tells whether the pane is on screen.
     */
    val linearLayoutContainer: View
        get() = appVideoBox4 ?: this

    /**
     * Stops and releases the player of a pane that is not chosen; the pane keeps its uri so it can
     * be restarted.
     */
    fun destroyPlayerIfNeeded() {
        // Pending retries are cancelled first so a posted runnable cannot reopen the pane after it
        // is stopped. stopPlayback normally already releases and clears the player, and
        // release(true) then finds it null.
        removeHandlerCallback()
        if (mMediaPlayer != null) {
            stopPlayback()
            release(true)
        }
    }

    /**
     * Opens the pane's last uri again when its player was released.
     */
    fun restartPlayerIfNeeded() {
        val uri = mUri
        // Only a released pane with a uri reopens; after retries give up the uri is null, so that
        // pane stays stopped. The reopen always uses the non-full-screen mode.
        if (mMediaPlayer == null && uri != null) {
            setVideoURI(uri, false, null)
        }
    }

    /**
     * Starts playback of the pane shown by the chosen layout.
     */
    fun startPreview() {
        // Before the stream is prepared this only records the target, and the prepared listener
        // starts playback.
        start()
    }

    /**
     * Starts playback of the pane shown full screen.
     */
    fun startPreviewWhatsapp() {
        // Behaves exactly like startPreview; the full-screen flag set by setVideoURI is left
        // unchanged.
        start()
    }
}
