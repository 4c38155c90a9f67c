package com.dalredor.megatvsapphiretvboxapp.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.interfaces.IMediaController
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import tv.danmaku.ijk.media.player.IMediaPlayer

class SmartersPlayerIJKCore : FrameLayout, MediaController.MediaPlayerControl,
    View.OnClickListener {
    private var mActivity: Activity? = null
    private var mAppContext: Context? = null

    private var mMediaController: IMediaController? = null

    private var mMediaPlayer: IMediaPlayer? = null
    private val mCanPause = false
    private val mCanSeekBack = false
    private val mCanSeekForward = false

    private var mVideoView: SmartersPlayerIJKCore? = null
    private var isShowing: Boolean = false

    private var currentWindowIndex: Int = 0

    private var retryCount = 0
    private val maxRetry = 0

    private var data_typ: String? = null


    private var viewQuery: Query? = null

    private var viewDialogShadow: View? = null

    abstract class MovieListener {
        open fun onMovieStarted() {}

        open fun onMovieStopped() {}

        open fun onMovieMinimized() {}
    }

    private var ll_player_header_footer: LinearLayout? = null
    private var ll_pause_play: LinearLayout? = null
    private var rl_next_episode: RelativeLayout? = null

    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var mMovieListener: MovieListener? = null

    private var handler1: Handler? = null

    private val MESSAGE_SHOW_PROGRESS = 0
    private var hideShowHeaderFooterHandler: Handler? = null
    private var hideShowHeaderFooterRunnable: Runnable? = null
    private var hideShowLockUnlockHandler: Handler? = null
    private var hideShowLockUnlockRunnable: Runnable? = null

    // Retries playback after an error, resuming from the given position when it is not zero.
    private fun statusChange4(l: Long?) {
        // Incremented before the toast, so the first retry reads "(1/…)" against maxRetry.
        retryCount++

        hideAll()

        // Only these two data_typ values get the can_not_play text; any other value, null
        // included, gets play_back_error.
        if (data_typ == "dfo" || data_typ == "devicedata")
            Common.showToast(
                mActivity,
                mActivity?.resources?.getString(R_2.string.can_not_play) + " ("
                        + retryCount + "/" + maxRetry + ")"
            )
        else
            Common.showToast(
                mActivity,
                mActivity?.resources?.getString(R_2.string.play_back_error) + " ("
                        + retryCount + "/" + maxRetry + ")"
            )

        // The progress indicator goes up before the reopen, so it covers the time until playback
        // resumes.
        mVideoView?.setProgress(true)

        if (l != 0L) {
            mVideoView?.setCurrentPositionSeekbar(l!!.toInt())
        }
        // The stream is reopened before start(), so start() runs on the fresh player.
        openVideo()
        start()
    }

    private fun statusChange5() {
        // The flag is set before the try, so it stays set even when saving the episode fails.
        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = true

        try {
            // An index past the list end throws here and is swallowed by the catch below.
            if (mAppContext is SmartersPlayerIJK && Common.episodeList != null && Common.episodeList!!.isNotEmpty()) {

                VideoInfo.myObj.episodeId =
                    Common.episodeList?.get(currentWindowIndex)?.id

                VideoInfo.myObj.seasonNum =
                    Common.episodeList?.get(currentWindowIndex)?.seasonNumber.toString()

                (mAppContext as SmartersPlayerIJK).saveSeriesEpisodeIDAndSeasonInSharedPrefs()
            }
        } catch (ignore: Exception) {
        }

    }

    private fun statusChange6() {
        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = true

        // Unlike statusChange5, VideoInfo is not updated first; only its current episode and
        // season are saved.
        try {
            if (mAppContext is SmartersPlayerIJK && Common.episodeList != null && Common.episodeList!!.isNotEmpty()) {
                (mAppContext as SmartersPlayerIJK).saveSeriesEpisodeIDAndSeasonInSharedPrefs()
            }
        } catch (ignore: Exception) {
        }

    }

    private fun streamCheckFunMovies(opened_stream_id: String): Int {

        // Throws if Common.repo, its result or mAppContext is null.
        return Common.repo?.isStreamAvailableInRecentWatch(
            opened_stream_id,
            Common.getUserID(mAppContext!!))!!
    }

    private fun streamCheckSeries(episode_id: String, user_id: Int): Int {

        return Common.repo?.isRecentSeriesStreamAvailable(episode_id)!!

    }


    /**
     * The value goes straight to postDelayed, so it is in milliseconds: 3000 hides after three
     * seconds.
     */
    fun autoHideAfterFewSecondsMobile(fewSeconds: Int) {
        // While locked, nothing is scheduled.
        if (!SmartersPlayerIJK.lockEnabled) {

            // While the next-episode panel is visible, the runnable is not rebuilt and the
            // previously assigned one is posted again.
            if (!checkIfAutoPlayIsVisible()) {
                hideShowHeaderFooterRunnable = Runnable {
                    if (playerType != IJK_INLINE) {
                        try {
                            hideAllMobile()
                        } catch (w: WindowManager.BadTokenException) {

                        }
                    }
                }
            }

            hideShowHeaderFooterHandler?.postDelayed(
                hideShowHeaderFooterRunnable!!,
                fewSeconds.toLong()
            )
        }
    }

    fun autoHideLockUnlockAfterFewSecondsMobile(fewSeconds: Int) {
        // Earlier posts are not removed, so each call adds another pending hide.
        hideShowLockUnlockRunnable = Runnable {
            if (playerType != IJK_INLINE) {
                try {
                    lockContainer?.gone()
                } catch (w: WindowManager.BadTokenException) {

                }
            }
        }
        hideShowLockUnlockHandler?.postDelayed(
            hideShowLockUnlockRunnable!!,
            fewSeconds.toLong()
        )
    }

    /**
     * mCanPause, mCanSeekBack and mCanSeekForward are fixed at false, so these three always report
     * false.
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

    fun checkIfAutoPlayIsVisible(): Boolean {
        return rl_next_episode != null && rl_next_episode!!.visibility == View.VISIBLE
    }

    private fun subtitleFontPopUp() {

        val customDialog =
            if (mAppContext is SmartersPlayerIJK)
                // Only the SmartersPlayerIJK context gets the dialog; otherwise nothing is shown.
                CustomDialogFontSize((mAppContext as SmartersPlayerIJK))
            else null
        customDialog?.setCancelable(true)
        customDialog?.show()
        viewDialogShadow?.setVisibility(View.VISIBLE)

        customDialog?.setOnDismissListener {
            viewDialogShadow?.setVisibility(View.GONE)
        }

    }

    private fun subtitleFontPref(size: String) {
        try {
            // apply() writes in the background; any exception is ignored, leaving the old size.
            loginPreferencesSharedPref?.edit()
                ?.putString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, size)?.apply()
        } catch (e: Exception) {
        }

    }

    private fun hideLayoutAndRestorePausePlay(
        llToHide: LinearLayout,
        mVideoView: SmartersPlayerIJKCore
    ) {
        llToHide.visibility = View.GONE

        // Pause/play returns only when the header/footer is on screen, so it never shows without
        // its controls.
        if (mVideoView.ll_player_header_footer != null && mVideoView.ll_player_header_footer!!
                .visibility == View.VISIBLE
            && mVideoView.ll_pause_play != null
        ) {
            mVideoView.ll_pause_play?.visibility = View.VISIBLE
        }
    }

    private fun toggleMediaControlsVisiblity() {
        if (mMediaController != null && mMediaController!!.isShowing) {
            mMediaController?.hide()
        } else {
            mMediaController?.show()
        }
    }


    private fun updateMovieIntoRecentWatch(
        openedStreamID: String, seekTime: Long,
        openedStreamDuration: Int
    ) {

        Common.repo?.updateStreamRecentWatchTime(
            seekTime.toString(),
            openedStreamID,
            openedStreamDuration.toString()
        )

    }


    /**
     * The listener is called on every update, not only when the state changes.
     */
    private fun updatePausePlay() {
        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying()) {
            viewQuery?.id(R_2.id.iv_play)?.gone()
            viewQuery?.id(R_2.id.iv_pause)?.visible()
            mMovieListener?.onMovieStarted()
        } else {
            viewQuery?.id(R_2.id.iv_pause)?.gone()
            viewQuery?.id(R_2.id.iv_play)?.visible()
            mMovieListener?.onMovieStopped()
        }


    }

    fun UpdateProgressTime() {
        if (!isShowing) {
            isShowing = true
        }

        updatePausePlay()

        // With no handler, only the icons are refreshed and no progress message is sent.
        if (handler1 != null) {
            handler1!!.sendEmptyMessage(MESSAGE_SHOW_PROGRESS)
        }
    }
}
