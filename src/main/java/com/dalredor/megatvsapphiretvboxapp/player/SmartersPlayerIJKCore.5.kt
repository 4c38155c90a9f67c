package com.dalredor.megatvsapphiretvboxapp.player

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * A FrameLayout that wraps an IMediaPlayer and serves as its MediaController.MediaPlayerControl,
 * and it requires a non-null context.
 */
class SmartersPlayerIJKCore @JvmOverloads
constructor(private var mAppContext: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(mAppContext!!, attrs, defStyle), MediaController.MediaPlayerControl, View.OnClickListener {
    private var playerPrepared: Boolean = false
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var mMediaPlayer: IMediaPlayer? = null
    private var fullscreen: Boolean = false
    private var currentWindowIndex: Int = 0
    private var ll_pause_play: LinearLayout? = null
    private var handler: Handler? = null
    private val STATE_ERROR: Int
    private val STATE_PREPARING: Int
    private val STATE_PREPARED: Int
    private val STATE_PLAYING: Int
    private val STATE_PAUSED: Int
    private val STATE_BUFFERING_END: Int
    private var ll_player_header_footer: LinearLayout? = null
    private var query: Query? = null
    private var rl_next_episode: RelativeLayout? = null
    private var autoPlayCancelByUser: Boolean = false
    private var retryCount: Int = 0
    private var retrying: Boolean = false
    private val maxRetry: Int
    private var appType: String? = null
    private var data_typ: String? = null
    private var type: String? = null
    private var rg_video: RadioGroup? = null
    private var rg_audio: RadioGroup? = null
    private var rg_subtitle: RadioGroup? = null
    private var no_audio_track: TextView? = null
    private var no_video_track: TextView? = null
    private var no_subtitle_track: TextView? = null
    private var tv_sub_font_size: TextView? = null
    private var fl_sub_font_size: FrameLayout? = null
    private var subtitleDisplay: TextView? = null
    private lateinit var subtitleStatus: String
    private var status: Int = 0
    private var vlcSeekbar: SeekBar? = null
    private lateinit var handlerSaveSeriesTime: Handler
    private var handlerSaveTimeDelayDuration: Long = 0
    private lateinit var handlerSaveMovieTime: Handler
    private lateinit var handlerSaveStream: Handler

    // This method drives the controls, retry, saved playback time and track restore from the
    // player state passed in, and it stores that state in status first.
    private fun statusChange(newStatus: Int) {
        status = newStatus
        if (status == STATE_ERROR) {
            if (type == "movies" || type == "series") {
                AppConst.streamPlaying = false
            }
            // retryCount goes back to 0 on prepared, playing and buffering-end, so this limit
            // counts only errors that happen back to back without playback recovering.
            if (retryCount >= maxRetry) {//Error after MAX retry
                hideAll()
                // The error message is skipped for the "dfo" and "devicedata" data types, but
                // playback still stops.
                if(data_typ != "dfo" && data_typ != "devicedata")
                {
                    val string = resources.getString(R_2.string.small_problem)
                    showStatus(string)
                }
                stopPlayback()
                retrying = false
                return
            }
            val pos = if (mMediaPlayer != null) mMediaPlayer!!.currentPosition else null
            // A position other than 0 is saved to VideoInfo and to the preferences so the retry,
            // and a later session, can resume from it.
            if (pos != 0L) {
                val obj = VideoInfo.myObj
                obj.settimeElapsed(pos!!)
                if (loginPreferencesSharedPref != null) {
                    val LoginPrefsEditor = loginPreferencesSharedPref!!.edit()
                    if (LoginPrefsEditor != null) {
                        val putInt1 =
                            LoginPrefsEditor.putString(AppConst.LOGIN_PREF_CURRENT_SEEK_TIME, pos.toString())
                        putInt1.apply()
                    }
                }
            }
            retrying = true
            if (handler != null) {
                // Retry the stream after a short delay and resume from the saved position
                handler!!.postDelayed({
                    // The count rises when the delayed retry runs, not when the error arrives, so
                    // errors reported before the retry fires do not add to it.
                    retryCount = retryCount + 1
                    // Failures in prepare, start or seek are swallowed here, and any further retry
                    // depends on the player reporting a later error status.
                    try {
                        mMediaPlayer!!.prepareAsync()
                        mMediaPlayer!!.start()
                        try {
                            if (pos != null) {
                                mMediaPlayer!!.seekTo(pos)
                            }
                        } catch (ignored: IllegalStateException) {
                        }
                    } catch (ex: Exception) {
                    }
                }, 3000L)
            }
        } else if (status == STATE_PREPARING) {
            val appContext = mAppContext
            // The loading indicator is shown only when the hosting SmartersPlayerIJK loader is
            // hidden, and the pause/play row is hidden first.
            if (appContext is SmartersPlayerIJK)
            {
                if (!appContext.checkLoaderisVisible()){
                    if (ll_pause_play != null && ll_pause_play!!.visibility == View.VISIBLE){
                        if (ll_pause_play != null){
                            ll_pause_play!!.visibility = View.GONE}
                    }
                    query?.id(R_2.id.app_video_loading)?.visible()
                }
            }
        } else if (status == STATE_PLAYING) {
            if (type == "movies" || type == "series") {
                AppConst.streamPlaying = true
            }
            retryCount = 0//set retryCount to 0 again
            query?.id(R_2.id.iv_play)?.gone()
            query?.id(R_2.id.iv_pause)?.visible()
            if (fullscreen) query?.id(R_2.id.iv_pause)?.requestFocus()
            query?.id(R_2.id.app_video_loading)?.gone()

        } else if (status == STATE_BUFFERING_END) {
            if (type == "movies" || type == "series") {
                AppConst.streamPlaying = true
            }
            retryCount = 0//set retryCount to 0 again
            query?.id(R_2.id.app_video_status)?.gone()
            query?.id(R_2.id.iv_play)?.gone()
            query?.id(R_2.id.iv_pause)?.visible()
            query?.id(R_2.id.app_video_loading)?.gone()
            // While the screen is locked or the autoplay panel is showing, the pause/play row is
            // not brought back.
            if (SmartersPlayerIJK.lockEnabled || checkIfAutoPlayIsVisible()) {
                return
            }
            // The pause/play row returns only when the header and footer are already visible.
            if (ll_player_header_footer != null) {
                if (ll_player_header_footer!!.visibility == View.VISIBLE) {
                    if (ll_pause_play == null) {
                        return
                    }
                    ll_pause_play!!.visibility = View.VISIBLE
                }
            }
        } else if (status == STATE_PREPARED) {
            vlcSeekbar?.isFocusable = true
            // A new stream clears pending saves, so time saved for the previous stream cannot fire
            // against this one.
            if (Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (type == "movies" || type == "series") {
                    try {
                        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = false
                        handlerSaveStream.removeCallbacksAndMessages(null)
                    } catch (e: Exception) {
                    }
                    AppConst.streamPlaying = true
                }
            } else if (Common.getAppStoragePreferenceMode(mAppContext)
                == AppConst.APP_STORAGE_PREF_MODE_LOCAL
            ) {
                try {
                    // Only the handler for the current type is cleared, and any other type clears
                    // both.
                    if (type == "movie") {
                        handlerSaveMovieTime.removeCallbacksAndMessages(null)
                    } else if (type == "series") {
                        handlerSaveSeriesTime.removeCallbacksAndMessages(null)
                    } else {
                        handlerSaveMovieTime.removeCallbacksAndMessages(null)
                        handlerSaveSeriesTime.removeCallbacksAndMessages(null)
                    }
                } catch (e: Exception) {
                }
            }
            showSubTitle(rg_video, rg_audio, rg_subtitle, no_video_track, no_audio_track, no_subtitle_track, tv_sub_font_size, fl_sub_font_size)
            // The tracks and the saved choices below are read only after prepare, when the player
            // can report its selected tracks.
            playerPrepared = true
            query?.id(R_2.id.iv_play)?.gone()
            query?.id(R_2.id.iv_pause)?.visible()
            query?.id(R_2.id.iv_pause)?.requestFocus()
            // Track types: 1 = video, 2 = audio, 3 = subtitle
            val vt = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 1)
            val at = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 2)
            val st = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 3)

            val activeSubtitles = loginPreferencesSharedPref?.getBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, AppConst.defaultActiveSubtitles)


            // The stored track is -2 when no choice was saved, -1 when the user chose none, and
            // otherwise the track index to select.
            val currentSubtitleTrack = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, -2)

            if (activeSubtitles!!) {
                // The stored subtitle track is applied only when it differs from the track the
                // player has already selected.
                if (currentSubtitleTrack != -2 && (currentSubtitleTrack == null || currentSubtitleTrack != st))
                    if (currentSubtitleTrack == -1) {
                        deselectTrack(st)
                    } else {
                        selectTrack(currentSubtitleTrack!!)
                    }
            } else {

                // With active subtitles off, a saved choice still applies, and the current
                // subtitle is turned off only when no choice was ever saved.
                if (currentSubtitleTrack != -2 && (currentSubtitleTrack == null || currentSubtitleTrack != st))
                    if (currentSubtitleTrack == -1) {
                        deselectTrack(st)
                    } else {
                        selectTrack(currentSubtitleTrack!!)
                    }

                if (currentSubtitleTrack == -2) {
                    //ensure subtitles are disabled
                    if (st != -1) {
                        deselectTrack(st)
                    }
                }
            }

            val currentAudioTrack = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, -2)

            if (currentAudioTrack != -2 && (currentAudioTrack == null || currentAudioTrack != at)) {
                if (currentAudioTrack == -1) {
                    deselectTrack(at)
                } else {
                    selectTrack(currentAudioTrack!!)
                }
            }

            val currentVideoTrack = loginPreferencesSharedPref?.getInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, -2)


            if (currentVideoTrack != -2 && (currentVideoTrack == null || currentVideoTrack != vt)) {
                if (currentVideoTrack == -1) {
                    deselectTrack(vt)
                } else {
                    selectTrack(currentVideoTrack!!)
                }
            }



            // This local type comes from Common.getType and shadows the type field checked above.
            val type = Common.getType(mAppContext!!)
            if (type == "movies" && appType != AppConst.TYPE_M3U) {
                if (context is SmartersPlayerIJK) {
                    (context as SmartersPlayerIJK).setCurrentStreamMovieOrSeries(type)
                    val playerContext = mAppContext
                    if(playerContext is SmartersPlayerIJK)
                    {
                        // The continue-watching movies list is marked for refresh unless the
                        // player was opened from home.
                        if((playerContext).calledFrom == "home")
                        {
                            AppConst.shouldNotifyContinueWatchingMoviesAdapter = false
                        }else{
                            AppConst.shouldNotifyContinueWatchingMoviesAdapter = true
                        }
                    }
                }
                // In Firebase mode saving starts after handlerSaveTimeDelayDuration, while in
                // local mode it starts at once.
                if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
                {
                    val runnable = Runnable {
                        startMovieTimeUpdateHandler()
                    }
                    handlerSaveStream.postDelayed(runnable, handlerSaveTimeDelayDuration)
                }else if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                {
                    startMovieTimeUpdateHandler()
                }
            } else if (type == "series" && appType != AppConst.TYPE_M3U) {
                AppConst.shouldNotifyContinueWatchingSeriesAdapter = true
                if (context is SmartersPlayerIJK) {
                    (context as SmartersPlayerIJK).setCurrentStreamMovieOrSeries(type)
                }
                // Episode id and season are taken from the episode list at this view's
                // currentWindowIndex, while the autoplay check below uses VideoInfo's index.
                VideoInfo.myObj.episodeId = Common.getEpisodeList()?.get(currentWindowIndex)?.id
                VideoInfo.myObj.seasonNum = Common.getEpisodeList()?.get(currentWindowIndex)?.seasonNumber.toString()
                if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    val runnable = Runnable {
                        startSeriesTimeUpdateHandler()
                    }
                    handlerSaveStream.postDelayed(runnable, handlerSaveTimeDelayDuration)
                }else if(Common.getAppStoragePreferenceMode(mAppContext) == AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                {
                    val playerContext = mAppContext
                    if(playerContext is SmartersPlayerIJK) {
                        (playerContext).saveSeriesEpisodeIDAndSeasonInSharedPrefs()
                    }
                    startSeriesTimeUpdateHandler()
                }
                val appContext = mAppContext
                if (appContext != null) {
                    if (Common.getisAutoPlayVideos(appContext)) {
                        val episodeCount = Common.getEpisodeList()?.size
                        // On the last episode, autoplay is cancelled and the next-episode panel is
                        // hidden, and on any earlier episode the completion countdown starts.
                        val cont = VideoInfo.myObj.currentWindowIndex == episodeCount!! - 1
                        if (cont) {
                            autoPlayCancelByUser = true
                            rl_next_episode?.visibility = View.GONE
                        } else {
                            startEpisodeCompleteRunnable()
                        }
                    }
                }
            }
            retryCount = 0//set retryCount to 0 again
            setProgress()
            query?.id(R_2.id.app_video_status)?.gone()
            query?.id(R_2.id.iv_play)?.gone()
            query?.id(R_2.id.iv_pause)?.visible()
            query?.id(R_2.id.app_video_loading)?.gone()
        } else if (status == STATE_PAUSED) {
            query?.id(R_2.id.iv_play)?.visible()
            query?.id(R_2.id.iv_pause)?.gone()
            if (fullscreen) query?.id(R_2.id.iv_play)?.requestFocus()

        }
    }

    private fun showSubTitle(
        rgVideo: RadioGroup?,
        rgAudio: RadioGroup?,
        rgSubtitle: RadioGroup?,
        noVideoTrack: TextView?,
        noAudioTrack: TextView?,
        noSubtitleTrack: TextView?,
        tvSubFontSize: TextView?,
        flSubFontSize: FrameLayout?
    ) {

        // Each choice is applied at once and saved, so the next prepare restores it through the
        // checks in statusChange.
        rgVideo?.setOnCheckedChangeListener { _, p1 ->
            selectTrack(p1)
            val loginPrefsEditor =
                loginPreferencesSharedPref?.edit()
            loginPrefsEditor?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, p1)?.apply()
        }

        rgAudio?.setOnCheckedChangeListener { _, p1 ->
            selectTrack(p1)
            val loginPrefsEditor =
                loginPreferencesSharedPref?.edit()
            loginPrefsEditor?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, p1)?.apply()
        }

        // This track is read once, when the listeners are attached on prepare, so a later "no
        // subtitle" choice deselects this captured track rather than whatever track is selected at
        // click time.
        val selectedSubtitleTrack = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, 3)
        rgSubtitle?.setOnCheckedChangeListener { _, p1 ->
            try {
                // 11111 and 111111 are the ids of the "no subtitle" options
                if (p1 == 11111 || p1 == 111111) {
                    // subtitleStatus is lateinit and gets its first value here or in the branch
                    // below.
                    subtitleStatus = "hide"
                    subtitleDisplay?.visibility = View.GONE
                    subtitleDisplay?.text = ""
                    val loginPrefsEditor =
                        loginPreferencesSharedPref?.edit()
                    loginPrefsEditor?.putInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, -1)?.apply()
                    deselectTrack(selectedSubtitleTrack)
                } else {
                    subtitleStatus = "visible"
                    subtitleDisplay?.visibility = View.VISIBLE
                    val loginPrefsEditor =
                        loginPreferencesSharedPref?.edit()
                    loginPrefsEditor?.putInt(AppConst.LOGIN_PREF_CURRENT_SUBTITLE_TRACK, p1)?.apply()
                    selectTrack(p1)
                }
            }
            catch (e: Exception){}
        }
    }

}
