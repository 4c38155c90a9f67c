package com.dalredor.megatvsapphiretvboxapp.player

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.AudioFocusHelper
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SeriesRecentClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.player.IMediaPlayer

class SmartersPlayerIJKCore(
    context: Context,
) : FrameLayout(context), MediaController.MediaPlayerControl, View.OnClickListener {

    private var isDragging = false
    private var handler1: Handler? = null
    private var mVideoView: SmartersPlayerIJKCore? = null
    private var audioFocusHelper: AudioFocusHelper? = null
    private val MESSAGE_SHOW_PROGRESS: Int
    private lateinit var openedStreamId: String
    private var vlcSeekbar: SeekBar? = null
    private var liveListDetailAvailableChannels_temp: ArrayList<LiveStreamsDBModel>? = null
    private var negativeButton: Button? = null
    private var dirsDialog: AlertDialog? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var fade_out: android.view.animation.Animation? = null
    private var trans_zoom_in: android.view.animation.Animation? = null
    private var trans_bottom_in: android.view.animation.Animation? = null

    private var tv_seek_left: TextView? = null
    private var tv_seek_count_left: TextView? = null
    private var tv_seek_right: TextView? = null
    private var fl_seek_left: FrameLayout? = null
    private var fl_seek_right: FrameLayout? = null
    private var seekBarMilliseconds = 0

    private var ll_player_header_footer: LinearLayout? = null
    private var handlerSaveMovieTime = Handler()
    private var handlerSaveSeriesTime = Handler()
    private var runnableSaveMovieTime: Runnable? = null
    private var runnableSaveSeriesTime: Runnable? = null
    private var seriesRecentClass: SeriesRecentClass? = null
    private var mAppContext: Context? = null
    private var type: String? = null
    private var movieSaveTimeDelay: Long = 0
    private var openedStreamDuration = 0

    private var mMediaPlayer: IMediaPlayer? = null

    private var handlerSeekbarForwardRewind :Handler? = null;
    private var dfo_path :String? = null;

    private var viewQuery: Query? = null
    private var lifeCycleScope: CoroutineScope? = null

    private fun saveCurrentlyPlayingMovieTime() {
        // With no video view this falls back to 0. The position is written to preferences before
        // any of the checks below, so it is saved even when recent-watch is skipped.
        val currentPosition =(mVideoView?.currentPosition ?: 0).toLong()
        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_CURRENT_SEEK_TIME,currentPosition.toString())?.apply()
        if (mVideoView != null && VideoInfo.myObj.streamid != "-1") {
            // Positions of 0 or -1 are never written to recent-watch.
            if (currentPosition != -1L && currentPosition != 0L) {
                lifeCycleScope?.launch(Dispatchers.Main) {
                    val streamsDataModelArrayList =
                        getStreamStatus(getOpenedStreamId(), Common.getUserID(mAppContext!!))
                    // Only streams that already have a status row are updated; new rows are not
                    // created here.
                    if (streamsDataModelArrayList != null && streamsDataModelArrayList.size > 0) {
                        try {
                            updateMovieIntoRecentWatch(
                                getOpenedStreamId(),
                                currentPosition,
                                openedStreamDuration
                            )
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
    }

    private fun seekForwardRewindTvTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore
    ) {
        smartersPlayerIJKCore.mVideoView?.apply {
            // Progress is read as parts per 1000 of the duration, e.g. duration 600000 ms and
            // progress 250 seek to 150000 ms.
            seekTo((duration * (smartersPlayerIJKCore.vlcSeekbar!!.progress * 1.0 / 1000)).toInt())
        }

        smartersPlayerIJKCore.mVideoView?.start()
        // Clear any queued progress message first so that only one refresh is pending after the
        // delayed send below.
        smartersPlayerIJKCore.handler1?.removeMessages(smartersPlayerIJKCore.MESSAGE_SHOW_PROGRESS)
        // Unmutes the music stream again after dragging.
        smartersPlayerIJKCore.audioFocusHelper?.getAudioManager()?.setStreamMute(AudioManager.STREAM_MUSIC, false)
        smartersPlayerIJKCore.isDragging = false
        smartersPlayerIJKCore.handler1?.sendEmptyMessageDelayed(smartersPlayerIJKCore.MESSAGE_SHOW_PROGRESS, 1000)
        smartersPlayerIJKCore.autoHideAfterFewSecondsMobile(1000)
    }

    private fun seek_left() {
        // The header/footer runnable is stopped even when the lock or autoplay check returns
        // early.
        stopHeaderFooterRunnable()
        if(SmartersPlayerIJK.lockEnabled){
            return;
        }

        if(checkIfAutoPlayIsVisible()){
            return;
        }

        mVideoView ?:  return

        // Rewind only runs while the forward overlay is hidden, so the two never share one offset.
        if(fl_seek_right?.visibility == GONE){
            // Dropping the pending seek lets repeated presses build up in seekBarMilliseconds. One
            // seek runs 1000 ms after the last press.
            handlerSeekbarForwardRewind?.removeCallbacksAndMessages(null);
            // With dfo_path set, each press takes an extra 10000 ms. A press is then -20000 ms, or
            // -70000 ms for catch_up.
            if(!dfo_path.isNullOrEmpty()){
                seekBarMilliseconds -= 10000;
            }

            seekBarMilliseconds = if (type != null && type=="catch_up") {
                seekBarMilliseconds - 60000
            }else{
                seekBarMilliseconds - 10000
            }

            // Only positive totals get "+". Negative ones already carry the minus, and integer
            // division truncates toward zero, e.g. -15500 shows "-15s".
            if (seekBarMilliseconds > 0){
                tv_seek_count_left?.text =  "+".plus(seekBarMilliseconds / 1000).toString().plus("s")
            } else {
                tv_seek_count_left?.text = (seekBarMilliseconds / 1000).toString().plus("s")
            }

            tv_seek_left?.text = ""
            tv_seek_left?.startAnimation(trans_zoom_in)
            tv_seek_left?.visibility = VISIBLE

            // The first press slides the overlay in; later presses while it is visible only zoom
            // it.
            if (fl_seek_left?.visibility.toString() == GONE.toString()) {
                fl_seek_left?.startAnimation(trans_bottom_in)
                fl_seek_left?.visibility = VISIBLE
            } else {
                fl_seek_left?.startAnimation(trans_zoom_in)
            }

            handlerSeekbarForwardRewind?.postDelayed({
                // The target is clamped at 0, e.g. position 5000 with offset -10000 seeks to 0.
                if (mVideoView?.currentPosition!! + seekBarMilliseconds > 0) {
                    mVideoView?.apply{
                        seekTo(mVideoView?.currentPosition!! + seekBarMilliseconds)
                    }
                } else {
                    mVideoView?.seekTo(0)
                }

                // Reset so the next burst of presses starts from zero.
                seekBarMilliseconds = 0
                fl_seek_left?.startAnimation(fade_out)
                fl_seek_left?.visibility = GONE

                if (type != null && type=="catch_up") {
                    tv_seek_left?.text = "-60s"
                }else{
                    tv_seek_left?.text = "-10s"
                }

                // The label stays visible while the header/footer is shown.
                if (ll_player_header_footer?.visibility.toString() == GONE.toString()) {
                    tv_seek_left?.startAnimation(fade_out)
                    tv_seek_left?.visibility = GONE
                }

                autoHideAfterFewSecondsMobile(1000)
            }, 1000)
        }

    }

    private fun seekRightTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore
    ) {
        smartersPlayerIJKCore.mVideoView?.apply {
            // Applies the accumulated forward offset in one seek, then resets it to zero.
            seekTo(this.currentPosition + smartersPlayerIJKCore.seekBarMilliseconds)
        }
        smartersPlayerIJKCore.seekBarMilliseconds = 0
        smartersPlayerIJKCore.fl_seek_right?.startAnimation(smartersPlayerIJKCore.fade_out)
        smartersPlayerIJKCore.fl_seek_right?.visibility = GONE

        if (smartersPlayerIJKCore.type != null && smartersPlayerIJKCore.type=="catch_up") {
            smartersPlayerIJKCore.tv_seek_right?.text = "+60s"
        }else{
            smartersPlayerIJKCore.tv_seek_right?.text = "+10s"
        }

        if (smartersPlayerIJKCore.ll_player_header_footer?.visibility.toString() == GONE.toString()) {
            smartersPlayerIJKCore.tv_seek_right?.startAnimation(smartersPlayerIJKCore.fade_out)
            smartersPlayerIJKCore.tv_seek_right?.visibility = GONE
        }

        smartersPlayerIJKCore.autoHideAfterFewSecondsMobile(1000)
    }

    private fun setActivityMovieTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore
    ) {
        smartersPlayerIJKCore.setMovieWatched()
        // Queues the next save after movieSaveTimeDelay ms.
        smartersPlayerIJKCore.handlerSaveMovieTime.postDelayed(smartersPlayerIJKCore.runnableSaveMovieTime!!, smartersPlayerIJKCore.movieSaveTimeDelay)
    }

    private fun setActivitySeriesTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore?,
        smartersPlayerIJKCore1: SmartersPlayerIJKCore,
        scope: CoroutineScope
    ) {
        if (smartersPlayerIJKCore != null) {
            // Position is passed as a string, while duration is converted to seconds, e.g. 5400000
            // ms becomes 5400.
            smartersPlayerIJKCore1.seriesRecentClass?.setSeriesRecentWatched(smartersPlayerIJKCore.getCurrentPosition().toString(),smartersPlayerIJKCore1.loginPreferencesSharedPref, scope,smartersPlayerIJKCore.getDuration()/1000)
        }

        // Rescheduled even when no player was given, so periodic saving keeps running.
        smartersPlayerIJKCore1.handlerSaveSeriesTime.postDelayed(smartersPlayerIJKCore1.runnableSaveSeriesTime!!, smartersPlayerIJKCore1.movieSaveTimeDelay)
    }

    private fun setRecentWatchDB(
        context: Context,
        liveStreamsList: ArrayList<LiveStreamsDBModel>,
        currentPlayingIndex: Int,
        openedStreamDurationRef: Int,
        generatedSeekTime: Int?
    ) {
        setDataIntoRecentWatchDB(
            context,
            liveStreamsList,
            currentPlayingIndex,
            openedStreamDurationRef,
            generatedSeekTime
        )
    }

    private fun dismissHideSystemUiTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        dialog: DialogInterface
    ) {
        // Restores hidden system UI when the dialog closes.
        smartersPlayerIJKCore.mVideoView?.hideSystemUi()
    }

    private fun showStatus(text: String) {
        viewQuery?.apply {
            id(R.id.app_video_status)?.visible()
            id(R.id.app_video_status_text)?.text(text)
        }

    }

    private fun showMediaInfoButtonsTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        dialog: DialogInterface
    ) {
        smartersPlayerIJKCore.apply {
            negativeButton = dirsDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton?.tag = "1"
            negativeButton?.let { it.onFocusChangeListener = OnFocusChangeAccountListener(it) }
            negativeButton?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white,
                    null
                )
            )
            negativeButton?.textSize = 16f
            val lp = negativeButton?.layoutParams as ViewGroup.MarginLayoutParams
            // Margins, width and height are raw pixels, not dp.
            lp.setMargins(0, 10, 50, 10)
            negativeButton?.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.black_button_dark,
                null
            )
            lp.width = 240
            lp.height = 135
        }
    }

    private fun subtitleButtonClickTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        v: View?
    ) {
        smartersPlayerIJKCore.subtitleFontPopUp()
    }

    private fun subtitleVideoTrackChangedTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        m: Int, group: RadioGroup, s1: Int
    ) {
        // These ids mark the entry that turns the track off
        if (s1 == 111 || s1 == 11111111) {
            // -1 is stored to mean no video track is selected.
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, -1)?.apply()
            smartersPlayerIJKCore.deselectTrack(m)
        } else {
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_VIDEO_TRACK, s1)?.apply()
            smartersPlayerIJKCore.selectTrack(s1)
        }
    }

    private fun subtitleAudioTrackChangedTask(
        smartersPlayerIJKCore: SmartersPlayerIJKCore,
        m: Int, group: RadioGroup, s: Int
    ) {
        // These ids mark the entry that turns the track off
        if (s == 1111 || s == 1111111) {
            // -1 is stored to mean no audio track is selected.
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, -1)?.apply()
            smartersPlayerIJKCore.deselectTrack(m)
        } else {
            smartersPlayerIJKCore.loginPreferencesSharedPref?.edit()?.putInt(AppConst.LOGIN_PREF_CURRENT_AUDIO_TRACK, s)?.apply()

            // The position is captured before the switch so playback resumes at the same point
            // afterwards.
            var currentPlayingTime = smartersPlayerIJKCore.mMediaPlayer?.currentPosition?.toInt()
            smartersPlayerIJKCore.selectTrack(s)
            smartersPlayerIJKCore.mMediaPlayer?.seekTo(currentPlayingTime.toString().toLong())


        }
    }

}
