package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.google.firebase.database.DatabaseReference
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMultiScreenBinding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout2Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout3Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout4Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout5Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayout6Binding
import com.dalredor.megatvsapphiretvboxapp.databinding.MultiscreenLayoutDefaultBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Job

class MultiScreenIJKActivity : BaseActivity() {

    var context: Context? = null

    /**
     * ukd, una, unad and uk are compared pairwise in avu2jnkv. ukd and unad must both be non-null
     * for that check to clear rq.
     */
    private var ukd: String? = null

    private var elv: String? = null

    private var una: String? = null

    private var unad: String? = null

    private var uk: String? = null

    private var allowedFormat: String? = null

    private var dt = Date()
    /**
     * df formats dt, while fr formats the time from cit(context). Both results go into the df(...)
     * comparison in avu2jnkv, which does nothing useful while either formatter is null.
     */
    private var df: DateFormat? = null
    private var fr: SimpleDateFormat? = null

    private var fmw: String? = null

    /**
     * Starts true and is only cleared by avu2jnkv, which never sets it back.
     */
    private var rq = true


    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null


    private var containerLoadingChannels: LinearLayout? = null
    private var containerLoadingCategories: LinearLayout? = null


    var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel>? = null
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel>? = null

    private var liveListDetailAvailableChannels: ArrayList<LiveStreamsDBModel>? = null

    private var videoTitle1: String? = null
    private var videoTitle2: String? = null
    private var videoTitle3: String? = null
    private var videoTitle4: String? = null

    private var channelNum1: String? = null
    private var channelNum2: String? = null
    private var channelNum3: String? = null
    private var channelNum4: String? = null


    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null
    private var appVideoLoading4: ProgressBar? = null

    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatus3: LinearLayout? = null
    private var appVideoStatus4: LinearLayout? = null

    private var appVideoStatusText1: TextView? = null
    private var appVideoStatusText2: TextView? = null
    private var appVideoStatusText3: TextView? = null
    private var appVideoStatusText4: TextView? = null

    private var tvNoLiveCategoryAvailable: TextView? = null
    private var tvNoLiveChannelAvailable: TextView? = null


    private var llPlayerHeaderFooter1: LinearLayout? = null
    private var llPlayerHeaderFooter2: LinearLayout? = null
    private var llPlayerHeaderFooter3: LinearLayout? = null
    private var llPlayerHeaderFooter4: LinearLayout? = null

    private var rlSettingsBox1: RelativeLayout? = null
    private var rlSettingsBox2: RelativeLayout? = null
    private var rlSettingsBox3: RelativeLayout? = null
    private var rlSettingsBox4: RelativeLayout? = null

    private var settingsBoxFinal: RelativeLayout? = null
    private var headerFooterFinal: LinearLayout? = null


    private var llScreen1: LinearLayout? = null
    private var llScreen2: LinearLayout? = null
    private var llScreen3: LinearLayout? = null
    private var llScreen4: LinearLayout? = null


    private var llAddChannel1: LinearLayout? = null
    private var llAddChannel2: LinearLayout? = null
    private var llAddChannel3: LinearLayout? = null
    private var llAddChannel4: LinearLayout? = null


    private var ivBack1: ImageView? = null
    private var ivBack2: ImageView? = null
    private var ivBack3: ImageView? = null
    private var ivBack4: ImageView? = null

    private var ivBackFinal: ImageView? = null


    private var ivPause1: ImageView? = null
    private var ivPause2: ImageView? = null
    private var ivPause3: ImageView? = null
    private var ivPause4: ImageView? = null

    private var ivPauseFinal: ImageView? = null


    private var ivPlay1: ImageView? = null
    private var ivPlay2: ImageView? = null
    private var ivPlay3: ImageView? = null
    private var ivPlay4: ImageView? = null

    private var ivPlayFinal: ImageView? = null


    private var ivSettingsFinal: ImageView? = null


    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null

    /**
     * Typed as FrameLayout so it can hold any of the four multiscreen player classes. The
     * centre-press handling finds the concrete type with is checks before casting.
     */
    private var videoViewFinal: FrameLayout? = null


    private var fade_out: Animation? = null
    private var fade_in: Animation? = null
    private var settingsBoxFadeIn: Animation? = null
    private var settingsBoxFadeOut: Animation? = null


    private var rvCategories: DpadRecyclerView? = null
    private var rvChannels: DpadRecyclerView? = null

    private var multiPlayerCategoriesAdapter: MultiPlayerCategoriesAdapter? = null

    private var multiPlayerChannelsAdapter: MultiPlayerChannelsAdapter? = null

    private var ivCloseSettingsBoxFinal: ImageView? = null

    private val constraintSetSmallScreen1 = ConstraintSet()
    private val constraintSetLargeScreenBox1 = ConstraintSet()
    private val constraintSetLargeScreenBox2 = ConstraintSet()
    private val constraintSetLargeScreenBox3 = ConstraintSet()
    private val constraintSetLargeScreenBox4 = ConstraintSet()

    private var constraintSetMultiscreenLayout1 = ConstraintSet()
    private var constraintSetMultiscreenLayout2 = ConstraintSet()
    private var constraintSetMultiscreenLayout3 = ConstraintSet()
    private var constraintSetMultiscreenLayout4 = ConstraintSet()
    private var constraintSetMultiscreenLayout5 = ConstraintSet()
    private var constraintSetMultiscreenLayout6 = ConstraintSet()


    private var fetchEPGFromDBJOB: Job? = null


    private var ref: DatabaseReference? = null

    private var currentAPPType: String? = null

    /**
     * Upper bound for currentlyActiveScreensPlaying when deciding whether another screen may
     * start. Defaults to a single stream.
     */
    private var maxConnectionsInTestline = 1


    private var bindingScreen1: MultiscreenLayoutDefaultBinding? = null
    private var bindingScreen2: MultiscreenLayout2Binding? = null
    private var bindingScreen3: MultiscreenLayout3Binding? = null
    private var bindingScreen4: MultiscreenLayout4Binding? = null
    private var bindingScreen5: MultiscreenLayout5Binding? = null
    private var bindingScreen6: MultiscreenLayout6Binding? = null
    private var rootBinding: ActivityMultiScreenBinding? = null


    private var screenChoice = "screen1"

    /**
     * Bound to the main looper, so the delayed header and footer runnable runs on the UI thread
     * where it may touch views.
     */
    private var hideShowHeaderFooterHandler = Handler(Looper.getMainLooper())

    private var hideShowHeaderFooterRunnable: Runnable? = null


    /**
     * Checked against maxConnectionsInTestline before the category popup opens. It has to track
     * the number of boxes that are actually playing, or the limit check lets in too many streams
     * or too few.
     */
    private var currentlyActiveScreensPlaying = 0


    private var isFirstBoxAlreadyPlaying = false


    private var isSecondBoxAlreadyPlaying = false


    private var isThirdBoxAlreadyPlaying = false


    private var isFourthBoxAlreadyPlaying = false


    private var customDialogLiveCategories: CustomDialogLiveCategories? = null

    private var customDialogLiveChannels: CustomDialogLiveChannels? = null

    private var isCategoryPopupShowing = false

    private var currentEpgChannelID_1: String? = null
    private var currentEpgChannelID_2: String? = null
    private var currentEpgChannelID_3: String? = null
    private var currentEpgChannelID_4: String? = null

    private var currentChannelLogo_1: String? = null
    private var currentChannelLogo_2: String? = null
    private var currentChannelLogo_3: String? = null
    private var currentChannelLogo_4: String? = null


    private var currentlyActiveBox = 0


    private var boxIDToMuteUnmute = 0


    private val DpadPauseTime = 150


    private var DPADLastPressTime: Long = 0


    private var blockAllDPADEvents = false


    private var blockLeftRightDPADEvent = false


    private var isFullScreenShowing = false


    private var ivAudioSubtitleTrack1: ImageView? = null
    private var ivAudioSubtitleTrack2: ImageView? = null
    private var ivAudioSubtitleTrack3: ImageView? = null
    private var ivAudioSubtitleTrack4: ImageView? = null


    private var ivBackSettings1: ImageView? = null
    private var ivBackSettings2: ImageView? = null
    private var ivBackSettings3: ImageView? = null
    private var ivBackSettings4: ImageView? = null

    private var llAspectRatioFinal: LinearLayout? = null

    private var llCrop1: LinearLayout? = null
    private var llCrop2: LinearLayout? = null
    private var llCrop3: LinearLayout? = null
    private var llCrop4: LinearLayout? = null


    private var loginSharedPreferences: SharedPreferences? = null
    private var settingsPreferences: SharedPreferences? = null


    private var viewDialogShadow: View? = null


    private var programTimeFormat: SimpleDateFormat? = null


    private var mFilePath1 = ""
    private var mFilePath2 = ""
    private var mFilePath3 = ""
    private var mFilePath4 = ""
    private var mFilePathGlobal = ""


    private var selectedBoxID = ""




    /**
     * postDelayed reads its delay as milliseconds, so the sec value is used as a millisecond
     * count. hideShowHeaderFooterRunnable must be assigned before this is called, or the !!
     * throws.
     */
    private fun autoHideAfterFewSeconds(sec: Int) {
        hideShowHeaderFooterHandler.postDelayed(
            hideShowHeaderFooterRunnable!!,
            sec.toLong()
        )
    }


    // Licence check: compares the elapsed time against ux() and the stored keys.
    private fun avu2jnkv(): Boolean {
        // If fr is null, s is null, and that null is what gets passed on to df.
        val s = fr?.format(Date(cit(context)))
        // rq can only change when df(...) returns at least ux(). If ukd or unad is null, rq is
        // left as it was.
        if (df(fr, s, df?.format(dt)) >= ux()) {
            if (ukd != null && unad != null) {
                // When uk equals ukd, rq is cleared only if una differs from unad. When uk differs
                // from ukd, rq is cleared outright.
                if (uk == ukd) {
                    if (ukd != null && unad != null && una != unad) {
                        rq = false
                    }
                } else {
                    rq = false
                }
            }
        }
        // rq is never set back to true here, so once this returns false it keeps returning false
        // for the life of the activity.
        return rq
    }


    /**
     * The category picker, which leads to starting another stream, opens only while fewer screens
     * are playing than the connection limit. With the default limit of 1, a count of 0 opens the
     * popup and a count of 1 shows the limit dialog instead.
     */
    private fun checkMaxConnectionsStatusAndShowCategories() {

        if (currentlyActiveScreensPlaying < maxConnectionsInTestline) {

            showCategoriesPopup(context)

        } else {
            showMaxConnectionsReachedDialog()
        }


    }

    /**
     * Returns true when videoViewFinal is one of the four multiscreen player types, so the centre
     * press counts as handled. Any other view gives false and leaves the press to the caller.
     */
    private fun dPADCenterPressedInFullScreen(): Boolean {


        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {

            // When the player is prepared and the settings box is showing, nothing happens, but
            // the press is still reported as handled.
            if((videoViewFinal as SmartersPlayerIJKMultiscreen1).playerIsPrepared){

                if (settingsBoxFinal?.visibility == View.GONE) {

                    //show/hide header and footer in full screen
                    toggleHeaderAndFooter()

                    // Focus goes to the button matching the current state: pause while playing,
                    // play while stopped. A second centre press then toggles playback.
                    if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                        ivPauseFinal?.requestFocus()
                    } else {
                        ivPlayFinal?.requestFocus()
                    }


                }
            }
            else{
                //show/hide header and footer in full screen
                toggleHeaderAndFooter()
            }



            return true
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {

            if((videoViewFinal as SmartersPlayerIJKMultiscreen2).playerIsPrepared) {



                if (settingsBoxFinal?.visibility == View.GONE) {

                    //show/hide header and footer in full screen
                    toggleHeaderAndFooter()

                    if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                        ivPauseFinal?.requestFocus()
                    } else {
                        ivPlayFinal?.requestFocus()
                    }


                }
            }
            else{
                //show/hide header and footer in full screen
                toggleHeaderAndFooter()
            }


            return true;
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
            if((videoViewFinal as SmartersPlayerIJKMultiscreen3).playerIsPrepared) {



                if (settingsBoxFinal?.visibility == View.GONE) {

                    //show/hide header and footer in full screen
                    toggleHeaderAndFooter()

                    if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                        ivPauseFinal?.requestFocus()
                    } else {
                        ivPlayFinal?.requestFocus()
                    }


                }
            }
            else{
                //show/hide header and footer in full screen
                toggleHeaderAndFooter()
            }


            return true;
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen4) {
            if((videoViewFinal as SmartersPlayerIJKMultiscreen4).playerIsPrepared) {



                if (settingsBoxFinal?.visibility == View.GONE) {

                    //show/hide header and footer in full screen
                    toggleHeaderAndFooter()

                    if ((videoViewFinal as SmartersPlayerIJKMultiscreen4).isPlaying) {
                        ivPauseFinal?.requestFocus()
                    } else {
                        ivPlayFinal?.requestFocus()
                    }


                }
            }
            else{
                //show/hide header and footer in full screen
                toggleHeaderAndFooter()
            }

            return true
        } else {
            return false
        }


    }
}
