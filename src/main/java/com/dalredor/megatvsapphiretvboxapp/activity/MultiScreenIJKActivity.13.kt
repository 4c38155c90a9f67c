package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog

/**
 * Plays up to four live channels side by side. Each box N keeps its own path, title, EPG id, logo
 * and channel number in the fields ending in N. The four playFirstTime functions are parallel
 * copies, so a change to one must be mirrored in the other three.
 */
class MultiScreenIJKActivity : BaseActivity() {
    private var mFilePath1: String = ""
    private var mFilePath2: String = ""
    private var mFilePath3: String = ""
    private var mFilePath4: String = ""

    private var videoTitle1: String? = null
    private var videoTitle2: String? = null
    private var videoTitle3: String? = null
    private var videoTitle4: String? = null

    private var currentEpgChannelID_1: String? = null
    private var currentEpgChannelID_2: String? = null
    private var currentEpgChannelID_3: String? = null
    private var currentEpgChannelID_4: String? = null
    private var currentChannelLogo_1: String? = null
    private var currentChannelLogo_2: String? = null
    private var currentChannelLogo_3: String? = null
    private var currentChannelLogo_4: String? = null

    private var channelNum1: String? = null
    private var channelNum2: String? = null
    private var channelNum3: String? = null
    private var channelNum4: String? = null

    private var context: Context? = null

    private var boxIDToMuteUnmute = 0

    private var rq: Boolean = false

    // whether each box has already been counted in currentlyActiveScreensPlaying
    private var isFirstBoxAlreadyPlaying: Boolean = false
    private var isSecondBoxAlreadyPlaying: Boolean = false
    private var isThirdBoxAlreadyPlaying: Boolean = false
    private var isFourthBoxAlreadyPlaying: Boolean = false

    //to track how many channels (boxes) are currently active and in playing state
    private var currentlyActiveScreensPlaying = 0

    private var elv: String? = null
    private var fmw: String? = null

    private fun playFirstTime(channelLogo: ImageView?, videoView: SmartersPlayerIJKMultiscreen1?, llAddChannel: LinearLayout?, appVideoLoading: ProgressBar?, tvEpisodeName: TextView?, appVideoStatus: LinearLayout?, appVideoStatusText: TextView?,progressBarChannelDuration: ProgressBar,tvCurrentProgram: TextView,tvCurrentProgramTime: TextView,tvNextProgram: TextView,tvNextProgramTime: TextView) {

        // Focus moves to box 1 before the avu2jnkv check, so it also happens when the error text
        // is shown instead of the video.
        requestfocus(1, visibility = true, showVideoView = true)

        if (avu2jnkv()) {
            // Only the first matching row is used. If the repo is null or returns no rows, the
            // title, EPG id and logo keep whatever box 1 held before, and that older data is used
            // below.
            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum1, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){
                // A null channel name becomes an empty title, so videoTitle1 is never null once a
                // row is found.
                videoTitle1 = liveStreamsDBModels[0].name ?: ""
                currentEpgChannelID_1 = liveStreamsDBModels[0].epgChannelId
                currentChannelLogo_1 = liveStreamsDBModels[0].streamIcon
            }

            if(videoView != null && videoView.visibility != View.VISIBLE) videoView.visibility = View.VISIBLE
            if(llAddChannel!=null) llAddChannel.visibility = View.GONE
            if(appVideoLoading!=null)appVideoLoading.visibility = View.VISIBLE
            videoView?.removeHandlerCallback()
            // Box 1 becomes the current mute target before muteUnmute is called with the same id,
            // so the two always name the same box.
            boxIDToMuteUnmute = 1
            muteUnmute(1)

            // When rq is false, the box is shown with its loading spinner but nothing is loaded or
            // started, and the counter is not changed.
            if (rq) {
                tvEpisodeName?.text = videoTitle1


                // The load is skipped when the logo is null or empty. An exception here, including
                // one from context or channelLogo being null, is swallowed, so a missing logo
                // never stops playback from starting.
                try {
                    if(currentChannelLogo_1!=null && currentChannelLogo_1!="")Glide.with(this.context!!)
                        .load(currentChannelLogo_1)
                        .into(channelLogo!!)

                }catch (e:Exception){}

                fetchEPGFromDB(currentEpgChannelID_1,progressBarChannelDuration,tvCurrentProgram,tvCurrentProgramTime,tvNextProgram,tvNextProgramTime)
                val uri = Uri.parse(mFilePath1)
                videoView?.setVideoURI(uri, true, videoTitle1)
                // Retry state is reset before start, so each fresh start begins with zero retries.
                videoView?.setRetryCount(0)
                videoView?.setRetrying(false)
                videoView?.start()


                // The flag is checked before counting, so switching channels in an already counted
                // box does not raise currentlyActiveScreensPlaying. Nothing in these functions
                // lowers it.
                if(!isFirstBoxAlreadyPlaying){
                    isFirstBoxAlreadyPlaying = true
                    currentlyActiveScreensPlaying++
                }



            }
        } else {
            val username = TableLayoutBinder.aW5nIGl() + TableLayoutBinder.mu()
            val errorMessage = Common.ukde(username) + elv + fmw
            // On this path the video view is hidden and the status panel shows the built message.
            // The play fields, mute target and counter are left unchanged.
            videoView?.visibility = View.GONE
            appVideoStatus?.visibility = View.VISIBLE
            appVideoStatusText?.text = errorMessage
        }
    }

    private fun playFirstTime2(
        channelLogo: ImageView?,
        videoView: SmartersPlayerIJKMultiscreen2?,
        llAddChannel: LinearLayout?,
        appVideoLoading: ProgressBar?,
        tvEpisodeName: TextView?,
        appVideoStatus: LinearLayout?,
        appVideoStatusText: TextView?,
        progressBarChannelDuration: ProgressBar,
        tvCurrentProgram: TextView,
        tvCurrentProgramTime: TextView,
        tvNextProgram: TextView,
        tvNextProgramTime: TextView
    ) {
        // Unlike box 1, boxes 2 to 4 log each call.
        SmartersLog.e("multiscreen logs","playFirstTime2() called" )
        requestfocus(2, true, true)

        if (avu2jnkv()) {

            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum2, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){
                videoTitle2 = liveStreamsDBModels[0].name ?: ""
                currentEpgChannelID_2 = liveStreamsDBModels[0].epgChannelId
                currentChannelLogo_2 = liveStreamsDBModels[0].streamIcon

            }

            // Visibility is written only when it differs, so a box that is already visible is not
            // touched.
            if(videoView!=null && videoView.visibility != View.VISIBLE)videoView.visibility = View.VISIBLE
            if(llAddChannel!=null)llAddChannel.visibility = View.GONE
            if(appVideoLoading!=null)appVideoLoading.visibility = View.VISIBLE



            videoView?.removeHandlerCallback()
            boxIDToMuteUnmute = 2
            // Box 2 becomes the mute target, the same way box 1 does in playFirstTime.
            muteUnmute(2)
            if (rq) {
                tvEpisodeName?.text = videoTitle2

                try {
                    if(currentChannelLogo_2!=null && currentChannelLogo_2!="")Glide.with(this.context!!)
                        .load(currentChannelLogo_2)
                        .into(channelLogo!!)

                }catch (e:Exception){}

                fetchEPGFromDB(currentEpgChannelID_2,progressBarChannelDuration,tvCurrentProgram,tvCurrentProgramTime,tvNextProgram,tvNextProgramTime)

                val uri = Uri.parse(mFilePath2)
                videoView?.setVideoURI(uri, true, videoTitle2)
                videoView?.setRetryCount(0)
                videoView?.setRetrying(false)
                videoView?.start()
                // Counted once per box, as in playFirstTime.
                if(!isSecondBoxAlreadyPlaying){
                    isSecondBoxAlreadyPlaying = true
                    currentlyActiveScreensPlaying++
                }

            }
        } else {
            val username = TableLayoutBinder.aW5nIGl() + TableLayoutBinder.mu()
            val errorMessage = Common.ukde(username) + elv + fmw
            videoView?.visibility = View.GONE
            appVideoStatus?.visibility = View.VISIBLE
            appVideoStatusText?.text = errorMessage
        }
    }

    private fun playFirstTime3(channelLogo: ImageView?,videoView: SmartersPlayerIJKMultiscreen3?, llAddChannel: LinearLayout?, appVideoLoading: ProgressBar?, tvEpisodeName: TextView?, appVideoStatus: LinearLayout?, appVideoStatusText: TextView?,progressBarChannelDuration: ProgressBar,tvCurrentProgram: TextView,tvCurrentProgramTime: TextView,tvNextProgram: TextView,tvNextProgramTime: TextView) {
        SmartersLog.e("multiscreen logs","playFirstTime3() called" )
        requestfocus(3, true, true)
        if (avu2jnkv()) {
            // Same rule as box 1: only the first row is used, and an empty or null result keeps
            // the previous box 3 data.
            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum3, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){

                videoTitle3 = liveStreamsDBModels[0].name ?: ""
                currentEpgChannelID_3 = liveStreamsDBModels[0].epgChannelId
                currentChannelLogo_3 = liveStreamsDBModels[0].streamIcon

            }
            if(videoView!=null&&videoView.visibility != View.VISIBLE)videoView.visibility = View.VISIBLE
            if(llAddChannel!=null)llAddChannel.visibility = View.GONE
            if(appVideoLoading!=null)appVideoLoading.visibility = View.VISIBLE

            videoView?.removeHandlerCallback()
            boxIDToMuteUnmute = 3
            // Box 3 becomes the mute target.
            muteUnmute(3)
            if (rq) {
                tvEpisodeName?.text = videoTitle3

                try {

                    if(currentChannelLogo_3!=null && currentChannelLogo_3!="")Glide.with(this.context!!)
                        .load(currentChannelLogo_3)
                        .into(channelLogo!!)

                }catch (e:Exception){}

                fetchEPGFromDB(currentEpgChannelID_3,progressBarChannelDuration,tvCurrentProgram,tvCurrentProgramTime,tvNextProgram,tvNextProgramTime)
                val uri = Uri.parse(mFilePath3)
                videoView?.setVideoURI(uri, true, videoTitle3)
                videoView?.setRetryCount(0)
                videoView?.setRetrying(false)
                videoView?.start()
                // Counted once per box, as in playFirstTime.
                if(!isThirdBoxAlreadyPlaying){
                    isThirdBoxAlreadyPlaying = true
                    currentlyActiveScreensPlaying++
                }
            }
        } else {
            val username = TableLayoutBinder.aW5nIGl() + TableLayoutBinder.mu()
            val errorMessage = Common.ukde(username) + elv + fmw
            videoView?.visibility = View.GONE
            appVideoStatus?.visibility = View.VISIBLE
            appVideoStatusText?.text = errorMessage
        }
    }

    private fun playFirstTime4(
        channelLogo: ImageView?,
        videoView: SmartersPlayerIJKMultiscreen4?,
        llAddChannel: LinearLayout?,
        appVideoLoading: ProgressBar?,
        tvEpisodeName: TextView?,
        appVideoStatus: LinearLayout?,
        appVideoStatusText: TextView?,
        progressBarChannelDuration: ProgressBar,
        tvCurrentProgram: TextView,
        tvCurrentProgramTime: TextView,
        tvNextProgram: TextView,
        tvNextProgramTime: TextView
    ) {
        SmartersLog.e("multiscreen logs","playFirstTime4() called" )
        requestfocus(4, true, true)

        if (avu2jnkv()) {
            // Same rule as box 1: only the first row is used, and an empty or null result keeps
            // the previous box 4 data.
            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum4, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){
                videoTitle4 = liveStreamsDBModels[0].name ?: ""
                currentEpgChannelID_4 = liveStreamsDBModels[0].epgChannelId
                currentChannelLogo_4 = liveStreamsDBModels[0].streamIcon
            }
            if(videoView!=null && videoView.visibility != View.VISIBLE)videoView.visibility = View.VISIBLE
            if(llAddChannel!=null)llAddChannel.visibility = View.GONE
            if(appVideoLoading!=null)appVideoLoading.visibility = View.VISIBLE

            videoView?.removeHandlerCallback()
            boxIDToMuteUnmute = 4
            // Box 4 becomes the mute target.
            muteUnmute(4)
            if (rq) {
                tvEpisodeName?.text = videoTitle4

                try {

                    if(currentChannelLogo_4!=null && currentChannelLogo_4!="")Glide.with(this.context!!)
                        .load(currentChannelLogo_4)
                        .into(channelLogo!!)

                }catch (e:Exception){

                }

                fetchEPGFromDB(currentEpgChannelID_4,progressBarChannelDuration,tvCurrentProgram,tvCurrentProgramTime,tvNextProgram,tvNextProgramTime)

                val uri = Uri.parse(mFilePath4)
                videoView?.setVideoURI(uri, true, videoTitle4)
                videoView?.setRetryCount(0)
                videoView?.setRetrying(false)
                videoView?.start()
                // Counted once per box, as in playFirstTime.
                if(!isFourthBoxAlreadyPlaying){
                    isFourthBoxAlreadyPlaying = true
                    currentlyActiveScreensPlaying++
                }

            }
        } else {
            val username = TableLayoutBinder.aW5nIGl() + TableLayoutBinder.mu()
            val errorMessage = Common.ukde(username) + elv + fmw
            videoView?.visibility = View.GONE
            appVideoStatus?.visibility = View.VISIBLE
            appVideoStatusText?.text = errorMessage
        }
    }

}
