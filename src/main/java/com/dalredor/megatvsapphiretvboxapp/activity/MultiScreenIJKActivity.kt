package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiPlayerChannelsAdapter
import com.dalredor.megatvsapphiretvboxapp.binder.TableLayoutBinder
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
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo
import com.dalredor.megatvsapphiretvboxapp.preference.IjkListPreference
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FileMediaDataSource
import com.dalredor.megatvsapphiretvboxapp.utils.MeasureHelper
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.utils.SurfaceRenderView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDateTime
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Shows several player boxes in one of six layouts. screenChoice picks the layout, and
 * fullScreenPlayerView enlarges one box and points the shared player controls at that box's views.
 * Multi-screen player activity with up to six layouts, one per ConstraintSet below, plus category
 * and channel pickers.
 */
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

    @get:JvmName("readBlockLeftRightDPADEvent") @set:JvmName("assignBlockLeftRightDPADEvent")
    var blockLeftRightDPADEvent = false

    var isFullScreenShowing: Boolean = false
        /**
         * Only this activity changes the flag; other classes can only read it.
         */
        private set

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

            showCategoriesPopup(context!!)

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

    // Enlarges the chosen video box in the active layout and points the shared player controls at it.
    private fun fullScreenPlayerView(boxID: Int) {
        // Reused by every branch for the layout params of the enlarged box's outer container.
        var paramsOfMainLayout1: ConstraintLayout.LayoutParams?

        if (screenChoice.equals("screen1") || screenChoice.equals("")) {
            when (boxID) {
                1 -> {
                    // Each branch runs in a try with an empty catch. If a step fails, fields
                    // assigned before it keep their new values, every later step is skipped, and
                    // nothing is logged or shown.
                    try {
                        // The flag and box number are set first, so they record the request even
                        // when a later step in this branch throws.
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        // The callback is registered on the root before c is called on that same
                        // root. Both receive null when this layout's binding is unset.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen1?.rootLayout)

                        // Only the enlarged box stays focusable, so D-pad focus cannot land on
                        // another box while this one fills the layout.
                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        // Padding is cleared and the unfocused outline is set on the enlarged box.
                        // The lines that follow zero the outer margins of llScreen1 the same way.
                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        // The cast is nullable. A null llScreen1 gives null and the margin call is
                        // skipped. Layout params of any other class throw ClassCastException,
                        // which the catch swallows, so none of the shared controls below get
                        // wired.
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        // Assigning layoutParams back, instead of only changing the object, makes
                        // the view request a new layout, so the zero margins take effect.
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        // The box 1 views become the shared controls. They are assigned before the
                        // helper calls below, which take no box argument. If those calls read
                        // these fields, moving them above this block would run them against the
                        // previously enlarged box's views.
                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        // The order is stop, show, schedule. The earlier header/footer runnable is
                        // stopped before the new header is shown and autoHideAfterFewSeconds is
                        // called with 2000, so the auto-hide scheduled here is the latest one.
                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        // The is check guards both the cast and the isPlaying read. If videoView1
                        // is null or of another type, neither play nor pause receives focus.
                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            // Focus goes to pause while the player is playing and to play
                            // otherwise, so the focused control is the one that changes the
                            // current state.
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                // Same steps as box 1, using the box 2 views, constraintSetLargeScreenBox2 and box
                // number 2.
                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen1?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        // The type check matches the class assigned for box 2,
                        // SmartersPlayerIJKMultiscreen2, so a box always checks only its own
                        // player class.
                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                // Same steps as box 1, using the box 3 views, constraintSetLargeScreenBox3 and box
                // number 3.
                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen1?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                // Same steps as box 1, using the box 4 views, constraintSetLargeScreenBox4 and box
                // number 4.
                4 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "4"
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetLargeScreenBox4.applyTo(bindingScreen1?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(true)

                        appVideoBox4?.setPadding(0, 0, 0, 0)
                        appVideoBox4?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen4?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen4?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter4
                        settingsBoxFinal = rlSettingsBox4
                        ivBackFinal = ivBack4
                        ivSettingsFinal = ivAudioSubtitleTrack4
                        ivCloseSettingsBoxFinal = ivBackSettings4
                        this@MultiScreenIJKActivity.videoViewFinal = videoView4
                        ivPlayFinal = ivPlay4
                        ivPauseFinal = ivPause4
                        llAspectRatioFinal = llCrop4

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 4
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen4) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen4).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen2")) {
            // "screen2" repeats the four "screen1" branches, using bindingScreen2's root layout
            // instead.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)
                        appVideoBox4?.setFocusable(false)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                4 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "4"
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetLargeScreenBox4.applyTo(bindingScreen2?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)
                        appVideoBox4?.setFocusable(true)

                        appVideoBox4?.setPadding(0, 0, 0, 0)
                        appVideoBox4?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen4?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen4?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter4
                        settingsBoxFinal = rlSettingsBox4
                        ivBackFinal = ivBack4
                        ivSettingsFinal = ivAudioSubtitleTrack4
                        ivCloseSettingsBoxFinal = ivBackSettings4
                        this@MultiScreenIJKActivity.videoViewFinal = videoView4
                        ivPlayFinal = ivPlay4
                        ivPauseFinal = ivPause4
                        llAspectRatioFinal = llCrop4

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 4
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen4) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen4).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen3")) {
            // "screen3" has no box 4 branch, so boxID 4 does nothing here. Only boxes 1 to 3 have
            // their focusability changed, and appVideoBox4 keeps whatever it had.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen3?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen3?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen3?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen4")) {
            // "screen4" likewise handles only boxes 1 to 3, on bindingScreen4's root. boxID 4
            // matches no branch and has no effect.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen4?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen4?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)
                        appVideoBox3?.setFocusable(false)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                3 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "3"
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetLargeScreenBox3.applyTo(bindingScreen4?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(false)
                        appVideoBox3?.setFocusable(true)

                        appVideoBox3?.setPadding(0, 0, 0, 0)
                        appVideoBox3?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen3?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen3?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter3
                        settingsBoxFinal = rlSettingsBox3
                        ivBackFinal = ivBack3
                        ivSettingsFinal = ivAudioSubtitleTrack3
                        ivCloseSettingsBoxFinal = ivBackSettings3
                        this@MultiScreenIJKActivity.videoViewFinal = videoView3
                        ivPlayFinal = ivPlay3
                        ivPauseFinal = ivPause3
                        llAspectRatioFinal = llCrop3

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 3
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen5")) {
            // "screen5" handles only boxes 1 and 2. boxIDs 3 and 4 do nothing, and appVideoBox3
            // and appVideoBox4 keep their focusability.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen5?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen5?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        } else if (screenChoice.equals("screen6")) {
            // "screen6" follows the same pattern as "screen5" on bindingScreen6's root: boxes 1
            // and 2 only.
            when (boxID) {
                1 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "1"
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetLargeScreenBox1.applyTo(bindingScreen6?.rootLayout)

                        appVideoBox1?.setFocusable(true)
                        appVideoBox2?.setFocusable(false)

                        appVideoBox1?.setPadding(0, 0, 0, 0)
                        appVideoBox1?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen1?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen1?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter1
                        settingsBoxFinal = rlSettingsBox1
                        ivBackFinal = ivBack1
                        ivSettingsFinal = ivAudioSubtitleTrack1
                        ivCloseSettingsBoxFinal = ivBackSettings1
                        this@MultiScreenIJKActivity.videoViewFinal = videoView1
                        ivPlayFinal = ivPlay1
                        ivPauseFinal = ivPause1
                        llAspectRatioFinal = llCrop1

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 1
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                2 -> {
                    try {
                        isFullScreenShowing = true
                        selectedBoxID = "2"
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetLargeScreenBox2.applyTo(bindingScreen6?.rootLayout)

                        appVideoBox1?.setFocusable(false)
                        appVideoBox2?.setFocusable(true)

                        appVideoBox2?.setPadding(0, 0, 0, 0)
                        appVideoBox2?.setBackgroundResource(R.drawable.shape_outline_unfocused)
                        paramsOfMainLayout1 =
                            llScreen2?.layoutParams as ConstraintLayout.LayoutParams?
                        paramsOfMainLayout1?.setMargins(0, 0, 0, 0)
                        llScreen2?.layoutParams = paramsOfMainLayout1

                        headerFooterFinal = llPlayerHeaderFooter2
                        settingsBoxFinal = rlSettingsBox2
                        ivBackFinal = ivBack2
                        ivSettingsFinal = ivAudioSubtitleTrack2
                        ivCloseSettingsBoxFinal = ivBackSettings2
                        this@MultiScreenIJKActivity.videoViewFinal = videoView2
                        ivPlayFinal = ivPlay2
                        ivPauseFinal = ivPause2
                        llAspectRatioFinal = llCrop2

                        rotatePlayerIconsForRTL()

                        boxIDToMuteUnmute = 2
                        muteUnmute(boxIDToMuteUnmute)

                        setupPlayerComponentsClickListener()
                        setupPlayerComponentsFocusChangeListener()

                        stopHeaderFooterRunnable()
                        showHeaderFooter(headerFooterFinal)
                        autoHideAfterFewSeconds(2000)

                        if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
                            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                                ivPauseFinal?.requestFocus()
                            } else {
                                ivPlayFinal?.requestFocus()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    // Loads the live channels of a category from the database, fills each entry with its
    // current EPG programme details and stores the resulting list back in the activity.
    fun getAllChannelsFromDB(catID: String?) {
        var timeFormatEPG =
            loginSharedPreferences?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
        // Throws if loginSharedPreferences is null, because the safe call then yields null.
        val sdfEPG = SimpleDateFormat(timeFormatEPG!!, Locale.US)
        val finalList = ArrayList<LiveStreamsDBModel>()
        // Empties the previous list object before the field is replaced; the repository result may
        // be null.
        liveListDetailAvailableChannels?.clear()
        liveListDetailAvailableChannels =
            Common.repo?.getAllLiveStreasWithCategoryId(catID, "live", false)?.filterNotNull()?.let { ArrayList(it) }

        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        formatter.setTimeZone(TimeZone.getTimeZone(Common.getTimeZoneName(context)))
        val nowDateTime = LocalDateTime.now()
        val dd = nowDateTime.toDateTime()
        // Adds the user's time shift to the current time, then formats it as yyyyMMddHHmmss in the
        // configured time zone to use as "now" for the EPG lookup.
        val milli = dd.millis + Common.getTimeShiftMilliSeconds(context)
        val inputString2 = formatter.format(milli)
        val epgListData: ArrayList<XMLTVProgrammePojo>?


        val showEPGInChannelsList = Common.getShowEPGInChannelsList(context)

        // EPG rows are loaded only when the setting is on; otherwise no programme fields are
        // filled.
        epgListData = if (showEPGInChannelsList) {
            Common.repo?.getEPGTesting(null, inputString2)
        } else {
            null
        }

        // A null or empty result returns here, leaving the field as the repository returned it.
        if (liveListDetailAvailableChannels.isNullOrEmpty()) {
            return
        }
        for (i in liveListDetailAvailableChannels!!.indices) {

            val itemModel = LiveStreamsDBModel()
            itemModel.num = liveListDetailAvailableChannels?.get(i)?.num
            itemModel.name = liveListDetailAvailableChannels?.get(i)?.name
            itemModel.streamType = liveListDetailAvailableChannels?.get(i)?.streamType
            itemModel.streamId = liveListDetailAvailableChannels?.get(i)?.streamId
            itemModel.streamIcon = liveListDetailAvailableChannels?.get(i)?.streamIcon
            itemModel.epgChannelId = liveListDetailAvailableChannels?.get(i)?.epgChannelId
            // Throws if a stored channel has a null added value.
            itemModel.added = liveListDetailAvailableChannels?.get(i)?.added!!
            itemModel.categoryId = liveListDetailAvailableChannels?.get(i)?.categoryId
            itemModel.customSid = liveListDetailAvailableChannels?.get(i)?.customSid

            itemModel.tvArchive = liveListDetailAvailableChannels?.get(i)?.tvArchive
            itemModel.directSource = liveListDetailAvailableChannels?.get(i)?.directSource
            itemModel.tvArchiveDuration = liveListDetailAvailableChannels?.get(i)?.tvArchiveDuration

            itemModel.typeName = liveListDetailAvailableChannels?.get(i)?.typeName
            itemModel.categoryName = liveListDetailAvailableChannels?.get(i)?.categoryName
            itemModel.seriesNo = liveListDetailAvailableChannels?.get(i)?.seriesNo

            itemModel.live = liveListDetailAvailableChannels?.get(i)?.live
            itemModel.contaiinerExtension = liveListDetailAvailableChannels?.get(i)?.contaiinerExtension

            itemModel.url = liveListDetailAvailableChannels?.get(i)?.url

            itemModel.tsLink = liveListDetailAvailableChannels?.get(i)?.tsLink
            itemModel.m3u8Link = liveListDetailAvailableChannels?.get(i)?.m3u8Link

            itemModel.isAdult = liveListDetailAvailableChannels?.get(i)?.isAdult
            itemModel.genre = liveListDetailAvailableChannels?.get(i)?.genre

            itemModel.links = liveListDetailAvailableChannels?.get(i)?.links

            if (showEPGInChannelsList && epgListData != null && epgListData.size > 0) {
                for (j in epgListData.indices) {
                    // A channel whose epgChannelId is null matches EPG rows whose channel is also
                    // null.
                    if (liveListDetailAvailableChannels?.get(i)?.epgChannelId.equals(
                            epgListData[j].channel
                        )
                    ) {

                        val stDate = Common.epgTimeConverter(epgListData[j].start, context)
                        val enDate = Common.epgTimeConverter(epgListData[j].stop, context)

                        if (Common.isEventVisible(stDate, enDate, context)) {
                            var percentage = Common.getPercentageLeft(stDate, enDate, context)
                            // Turns time left into time elapsed, e.g. 30 left gives 70; 0 stays 0
                            // rather than becoming 100.
                            if (percentage != 0) {
                                percentage = 100 - percentage
                            }
                            itemModel.epgPercentage = percentage
                            itemModel.programName = epgListData[j].title
                            itemModel.programTime =
                                sdfEPG.format(stDate) + " - " + sdfEPG.format(enDate)
                        }
                        // Only the first EPG row for a channel is checked, even when its event is
                        // not visible.
                        break
                    }

                }
            }

            finalList.add(itemModel)
        }

        // Refills the same list object, so anything holding a reference to it sees the rebuilt
        // entries.
        liveListDetailAvailableChannels?.clear()
        liveListDetailAvailableChannels?.addAll(finalList)


    }

    // Reloads the favourite live channels into the channel list, adding the current
    // programme title and elapsed percentage from the EPG when enabled.
    fun getFavouriteChannels() {
        val liveStreamDBModelTempCategories = java.util.ArrayList<LiveStreamsDBModel>()
        try {
            liveListDetailAvailableChannels?.clear()
            val appPref = Common.getAppStoragePreferenceMode(context)
            if (appPref == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                liveListDetailAvailableChannels = ArrayList(AppConst.liveFavouritesList)
            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                if (liveListDetailAvailableChannels == null) {
                    liveListDetailAvailableChannels = ArrayList()
                }
                val myFavourites = Common.repo?.getAllFavourites("live", Common.getUserID(context!!)) ?: ArrayList()

                try {
                    for (i in myFavourites) {
                        val favouriteChannel: LiveStreamsDBModel? = Common.repo?.getLiveStreamFavouriteRow(
                            i.categoryID,
                            i.streamID.toString()
                        )
                        if (favouriteChannel != null) {
                            liveListDetailAvailableChannels?.add(favouriteChannel)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            val simpleDateFormatForApp = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            simpleDateFormatForApp.timeZone =
                TimeZone.getTimeZone(Common.getTimeZoneName(context))
            val mEPGTime = simpleDateFormatForApp.format(
                (LocalDateTime.now().toDateTime().millis + Common.getTimeShiftMilliSeconds(
                    context
                ))
            )
            val showEPGInChannelsList = Common.getShowEPGInChannelsList(context)
            var xmltvProgrammePojo: java.util.ArrayList<XMLTVProgrammePojo>? = null
            if (showEPGInChannelsList) {
                xmltvProgrammePojo = Common.repo?.getEPGTesting(null, mEPGTime)
            }
            var percentage: Int
            if (liveListDetailAvailableChannels != null && liveListDetailAvailableChannels!!.isNotEmpty()) {
                for (i in liveListDetailAvailableChannels!!.indices) {
                    val liveStreamDB = LiveStreamsDBModel()
                    liveStreamDB.num = liveListDetailAvailableChannels?.get(i)?.num
                    liveStreamDB.name = liveListDetailAvailableChannels?.get(i)?.name
                    liveStreamDB.streamType = liveListDetailAvailableChannels?.get(i)?.streamType
                    liveStreamDB.streamId = liveListDetailAvailableChannels?.get(i)?.streamId
                    liveStreamDB.streamIcon = liveListDetailAvailableChannels?.get(i)?.streamIcon
                    liveStreamDB.epgChannelId = liveListDetailAvailableChannels?.get(i)?.epgChannelId
                    liveStreamDB.added = liveListDetailAvailableChannels?.get(i)?.added!!
                    liveStreamDB.categoryId = liveListDetailAvailableChannels?.get(i)?.categoryId
                    liveStreamDB.tsLink = liveListDetailAvailableChannels?.get(i)?.tsLink
                    liveStreamDB.m3u8Link = liveListDetailAvailableChannels?.get(i)?.m3u8Link
                    liveStreamDB.customSid = liveListDetailAvailableChannels?.get(i)?.customSid
                    liveStreamDB.tvArchive = liveListDetailAvailableChannels?.get(i)?.tvArchive
                    liveStreamDB.directSource = liveListDetailAvailableChannels?.get(i)?.directSource
                    liveStreamDB.tvArchiveDuration =
                        liveListDetailAvailableChannels?.get(i)?.tvArchiveDuration
                    liveStreamDB.typeName = liveListDetailAvailableChannels?.get(i)?.typeName
                    liveStreamDB.categoryName = liveListDetailAvailableChannels?.get(i)?.categoryName
                    liveStreamDB.seriesNo = liveListDetailAvailableChannels?.get(i)?.seriesNo
                    liveStreamDB.live = liveListDetailAvailableChannels?.get(i)?.live
                    liveStreamDB.contaiinerExtension =
                        liveListDetailAvailableChannels?.get(i)?.contaiinerExtension
                    liveStreamDB.url = liveListDetailAvailableChannels?.get(i)?.url
                    if (showEPGInChannelsList && xmltvProgrammePojo != null && xmltvProgrammePojo.size > 0) {
                        val noOfProgrammes = xmltvProgrammePojo.size
                        for (j in 0 until noOfProgrammes) {
                            val epgChannelID = liveListDetailAvailableChannels?.get(i)?.epgChannelId
                            if (epgChannelID.equals(xmltvProgrammePojo[j].channel)) {
                                val epgPer: Int = Common.getPercentageLeft(
                                    Common.epgTimeConverter(xmltvProgrammePojo[j].start, context),
                                    Common.epgTimeConverter(xmltvProgrammePojo[j].stop, context),
                                    context
                                )
                                percentage =
                                    if (epgPer != 0) 100 - epgPer else epgPer
                                liveStreamDB.epgPercentage = percentage
                                liveStreamDB.programName = xmltvProgrammePojo[j].title
                                break
                            }
                        }
                    }
                    liveStreamDBModelTempCategories.add(liveStreamDB)
                }
            }
            liveListDetailAvailableChannels?.clear()
            liveListDetailAvailableChannels?.addAll(liveStreamDBModelTempCategories)
        } catch (ignored: java.lang.Exception) {
        }

    }

    ////////////////////////ANIMATIONS USED IN CODE BELOW///////////////////////////////
    private var fadeOut: Animation? = null

    private fun handleBackPress() {
        // An always-enabled OnBackPressedCallback on every API level, so back never falls through to
        // the default finish (the manifest does not enable OnBackInvokedCallback, which drops one
        // registered on onBackInvokedDispatcher).
        onBackPressedDispatcher.addCallback(
            this@MultiScreenIJKActivity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackKeyPressed()
                }
            })
    }

    /**
     * Each click first makes this box the audio source. A box with a visible player needs two
     * clicks to go fullscreen: the first only makes it focusable, and the second opens fullscreen.
     * A box without a visible player opens the category picker on any click. IDs outside 1 to 4
     * only update currentlyActiveBox.
     */
    private fun handleMultiScreenBoxClickEvent(boxID: Int) {
        currentlyActiveBox = boxID
        if (boxID == 1) {
            boxIDToMuteUnmute = 1
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox1 != null && appVideoBox1!!.isFocusable()) {
                if (videoView1 != null && videoView1!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                // This focusable flag is what lets the next click on the same box reach
                // fullscreen.
                if (appVideoBox1 != null) {
                    appVideoBox1!!.setFocusable(true)
                }
                if (videoView1 != null && videoView1!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        } else if (boxID == 2) {
            boxIDToMuteUnmute = 2
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox2 != null && appVideoBox2!!.isFocusable()) {
                if (videoView2 != null && videoView2!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                if (appVideoBox2 != null) {
                    appVideoBox2!!.setFocusable(true)
                }
                if (videoView2 != null && videoView2!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        } else if (boxID == 3) {
            boxIDToMuteUnmute = 3
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox3 != null && appVideoBox3!!.isFocusable()) {
                if (videoView3 != null && videoView3!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                if (appVideoBox3 != null) {
                    appVideoBox3!!.setFocusable(true)
                }
                if (videoView3 != null && videoView3!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        } else if (boxID == 4) {
            boxIDToMuteUnmute = 4
            muteUnmute(boxIDToMuteUnmute)
            if (appVideoBox4 != null && appVideoBox4!!.isFocusable()) {
                if (videoView4 != null && videoView4!!.visibility == View.VISIBLE) {
                    fullScreenPlayerView(boxID)
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            } else {
                if (appVideoBox4 != null) {
                    appVideoBox4!!.setFocusable(true)
                }
                if (videoView4 != null && videoView4!!.visibility == View.VISIBLE) {
                } else {
                    checkMaxConnectionsStatusAndShowCategories()
                }
            }
        }
    }

    private fun hideHeaderFooter(headerFooterLayout: LinearLayout?) {
        // The visibility check stops repeated calls from restarting the fade on a header that is
        // already hidden.
        if (headerFooterLayout != null && headerFooterLayout.visibility == View.VISIBLE) {
            headerFooterLayout.startAnimation(fade_out)
            headerFooterLayout.visibility = View.GONE
        }
    }

    /**
     * Returns a box to its empty-slot state: the player, status and loading views are hidden and
     * the add-channel prompt is shown.
     */
    private fun hideVideoView(boxID: Int) {
        try {
            if (boxID == 1) {
                if (videoView1 != null) videoView1!!.visibility = View.GONE
                if (appVideoStatus1 != null) appVideoStatus1!!.visibility = View.GONE
                if (appVideoLoading1 != null) appVideoLoading1!!.visibility = View.GONE
                if (llAddChannel1 != null) llAddChannel1!!.visibility = View.VISIBLE
                if (appVideoBox1 != null) {
                    appVideoBox1!!.visibility = View.VISIBLE
                    // Focus goes back to the emptied box so D-pad navigation continues from it.
                    appVideoBox1!!.requestFocus()
                }
            } else if (boxID == 2) {
                if (videoView2 != null) videoView2!!.visibility = View.GONE
                if (appVideoStatus2 != null) appVideoStatus2!!.visibility = View.GONE
                if (appVideoLoading2 != null) appVideoLoading2!!.visibility = View.GONE
                if (llAddChannel2 != null) llAddChannel2!!.visibility = View.VISIBLE
                if (appVideoBox2 != null) {
                    appVideoBox2!!.visibility = View.VISIBLE
                    appVideoBox2!!.requestFocus()
                }
            } else if (boxID == 3) {
                if (videoView3 != null) videoView3!!.visibility = View.GONE
                if (appVideoStatus3 != null) appVideoStatus3!!.visibility = View.GONE
                if (appVideoLoading3 != null) appVideoLoading3!!.visibility = View.GONE
                if (llAddChannel3 != null) llAddChannel3!!.visibility = View.VISIBLE
                if (appVideoBox3 != null) {
                    appVideoBox3!!.visibility = View.VISIBLE
                    appVideoBox3!!.requestFocus()
                }
            } else if (boxID == 4) {
                if (videoView4 != null) videoView4!!.visibility = View.GONE
                if (appVideoStatus4 != null) appVideoStatus4!!.visibility = View.GONE
                if (appVideoLoading4 != null) appVideoLoading4!!.visibility = View.GONE
                if (llAddChannel4 != null) llAddChannel4!!.visibility = View.VISIBLE
                if (appVideoBox4 != null) {
                    appVideoBox4!!.visibility = View.VISIBLE
                    appVideoBox4!!.requestFocus()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the live favorites once from the database and passes them to updateLiveFavorites as an
     * ordered list of category keys. The single-value listener means later changes in the database
     * are not picked up until this is called again.
     */
    private fun getLiveFavoritesFromFirebaseOneTime() {
        try {
            ref = FirebaseDatabase.getInstance().reference
            val rootNodeAddress =
                Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
            if (ref != null) {
                val valueEventListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            // A missing node leaves the current favorites untouched rather than
                            // clearing them.
                            if (dataSnapshot.exists()) {
                                val liveCategoriesList = mutableListOf<String>()
                                val categoriesWithTimeStamp = HashMap<String, Long>()
                                for (snapshot in dataSnapshot.children) {
                                    // A child whose value is a Long is treated as a timestamp and
                                    // ranked by it. Any other value only contributes its key, in
                                    // snapshot order.
                                    if (snapshot.value != null && snapshot.value is Long) {
                                        categoriesWithTimeStamp[snapshot.key.toString()] =
                                            snapshot.value as Long
                                    } else {
                                        if (snapshot.key.toString() !in liveCategoriesList) {
                                            liveCategoriesList.add(snapshot.key.toString())
                                        }
                                    }
                                }
                                if (categoriesWithTimeStamp.isNotEmpty()) {
                                    // sortedBy is stable, but the pairs come from a HashMap, so
                                    // entries with equal timestamps have no fixed order. toMap
                                    // keeps the sorted order.
                                    val sortedByAscendingTS =
                                        categoriesWithTimeStamp.toList().sortedBy { (_, value) ->
                                            value
                                        }.toMap()
                                    for (i in sortedByAscendingTS) {
                                        liveCategoriesList.add(i.key)
                                    }
                                    // Reversing puts the newest timestamped entries first and
                                    // moves untimestamped keys to the end, in reverse order.
                                    // Untimestamped A, B with C=5 and D=9 build [A, B, C, D],
                                    // which becomes [D, C, B, A]. When no entry has a timestamp,
                                    // the reverse is skipped and the keys keep snapshot order.
                                    liveCategoriesList.reverse()
                                }
                                // The update runs in the activity's lifecycle scope on the main
                                // thread. It is dropped if the activity is already destroyed when
                                // the data arrives.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    updateLiveFavorites(liveCategoriesList)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                }
                // The path is the per-device root node, then the favorites parent, then the live
                // child.
                ref!!.child(rootNodeAddress).child(AppConst.PARENT_PATH_FAV)
                    .child(AppConst.CHILD_PATH_LIVE).addListenerForSingleValueEvent(
                        valueEventListener
                    )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Caches every pane's views, then wires focus, hides the overlays and passes each player its
     * views. The fields must be filled before the setActivity calls, because those calls read them
     * at call time.
     */
    private fun initializeScreen1Params() {
        viewDialogShadow = bindingScreen1?.tempOverlay

        appVideoBox1 = bindingScreen1?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen1?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen1?.screen3?.appVideoBox3
        appVideoBox4 = bindingScreen1?.screen4?.appVideoBox4

        videoView1 = bindingScreen1?.screen1?.videoView1
        videoView2 = bindingScreen1?.screen2?.videoView2
        videoView3 = bindingScreen1?.screen3?.videoView3
        videoView4 = bindingScreen1?.screen4?.videoView4

        appVideoStatus1 = bindingScreen1?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen1?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen1?.screen3?.appVideoStatus3
        appVideoStatus4 = bindingScreen1?.screen4?.appVideoStatus4

        appVideoStatusText1 = bindingScreen1?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen1?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen1?.screen3?.appVideoStatusText3
        appVideoStatusText4 = bindingScreen1?.screen4?.appVideoStatusText4

        llAddChannel1 = bindingScreen1?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen1?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen1?.screen3?.llAddChannel3
        llAddChannel4 = bindingScreen1?.screen4?.llAddChannel4

        appVideoLoading1 = bindingScreen1?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen1?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen1?.screen3?.appVideoLoading3
        appVideoLoading4 = bindingScreen1?.screen4?.appVideoLoading4

        llPlayerHeaderFooter1 = bindingScreen1?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen1?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen1?.screen3?.llPlayerHeaderFooter3
        llPlayerHeaderFooter4 = bindingScreen1?.screen4?.llPlayerHeaderFooter4


        rlSettingsBox1 = bindingScreen1?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen1?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen1?.screen3?.rlSettingsBox3
        rlSettingsBox4 = bindingScreen1?.screen4?.rlSettingsBox4

        ivBack1 = bindingScreen1?.screen1?.ivBack1
        ivBack2 = bindingScreen1?.screen2?.ivBack2
        ivBack3 = bindingScreen1?.screen3?.ivBack3
        ivBack4 = bindingScreen1?.screen4?.ivBack4

        ivAudioSubtitleTrack1 = bindingScreen1?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen1?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen1?.screen3?.ivAudioSubtitleTrack3
        ivAudioSubtitleTrack4 = bindingScreen1?.screen4?.ivAudioSubtitleTrack4

        ivBackSettings1 = bindingScreen1?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen1?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen1?.screen3?.ivBackSettings3
        ivBackSettings4 = bindingScreen1?.screen4?.ivBackSettings4

        ivPlay1 = bindingScreen1?.screen1?.ivPlay1
        ivPlay2 = bindingScreen1?.screen2?.ivPlay2
        ivPlay3 = bindingScreen1?.screen3?.ivPlay3
        ivPlay4 = bindingScreen1?.screen4?.ivPlay4

        ivPause1 = bindingScreen1?.screen1?.ivPause1
        ivPause2 = bindingScreen1?.screen2?.ivPause2
        ivPause3 = bindingScreen1?.screen3?.ivPause3
        ivPause4 = bindingScreen1?.screen4?.ivPause4

        llCrop1 = bindingScreen1?.screen1?.llCrop1
        llCrop2 = bindingScreen1?.screen2?.llCrop2
        llCrop3 = bindingScreen1?.screen3?.llCrop3
        llCrop4 = bindingScreen1?.screen4?.llCrop4

        // These come from the root binding, not from the screenN includes like the other views.
        llScreen1 = bindingScreen1?.llScreen1
        llScreen2 = bindingScreen1?.llScreen2
        llScreen3 = bindingScreen1?.llScreen3
        llScreen4 = bindingScreen1?.llScreen4

        // A safe-call assignment only evaluates its right side when the receiver is non-null. So
        // each !! here runs only for a box that exists and cannot throw. Each listener is built
        // with the same box it is attached to.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        appVideoBox3?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox3!!)
        appVideoBox4?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox4!!)

        // The header and footer of every pane start hidden. This happens before the players
        // receive these views in setActivity.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE
        llPlayerHeaderFooter4?.visibility = View.GONE

        // Only pane 1 asks for focus, so key navigation starts there. If box 1 is missing, no pane
        // asks for focus.
        appVideoBox1?.requestFocus()


        // Hand each player its own pane's controls and track-selection views
        videoView1?.setActivity(
            this, videoView1!!,
            appVideoStatus1,
            ivPlay1,
            ivPause1,
            appVideoStatusText1, appVideoLoading1,
            llAddChannel1,
            appVideoBox1,
            llPlayerHeaderFooter1,
            bindingScreen1?.screen1?.llAspectRatio1,
            bindingScreen1?.screen1?.appAspectRatioText1,
            bindingScreen1?.screen1?.layoutSubtitle1?.videoRadioGroup,
            bindingScreen1?.screen1?.layoutSubtitle1?.audioRadioGroup,
            bindingScreen1?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
            bindingScreen1?.screen1?.layoutSubtitle1?.tvSubFontSize,
            bindingScreen1?.screen1?.layoutSubtitle1?.flSubFontSize,
            bindingScreen1?.screen1?.viewDialogShadow1,
            bindingScreen1?.screen1?.tempView1


        )


        // Same argument order as pane 1, all taken from screen2. The argument list is positional,
        // so swapping two views of the same type would still compile but would wire the wrong
        // control. As with the focus listeners, videoView2!! is evaluated only when videoView2 is
        // non-null.
        videoView2?.setActivity(
            this, videoView2!!,
            appVideoStatus2,
            ivPlay2,
            ivPause2,
            appVideoStatusText2, appVideoLoading2,
            llAddChannel2,
            appVideoBox2,
            llPlayerHeaderFooter2,
            bindingScreen1?.screen2?.llAspectRatio2,
            bindingScreen1?.screen2?.appAspectRatioText2,
            bindingScreen1?.screen2?.layoutSubtitle2?.videoRadioGroup,
            bindingScreen1?.screen2?.layoutSubtitle2?.audioRadioGroup,
            bindingScreen1?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
            bindingScreen1?.screen2?.layoutSubtitle2?.tvSubFontSize,
            bindingScreen1?.screen2?.layoutSubtitle2?.flSubFontSize,
            bindingScreen1?.screen2?.viewDialogShadow2,
            bindingScreen1?.screen2?.tempView2



        )


        // Pane 3 uses the same positional order, with every view taken from screen3 and
        // layoutSubtitle3.
        videoView3?.setActivity(
            this, videoView3!!,
            appVideoStatus3,
            ivPlay3,
            ivPause3,
            appVideoStatusText3, appVideoLoading3,
            llAddChannel3,
            appVideoBox3,
            llPlayerHeaderFooter3,
            bindingScreen1?.screen3?.llAspectRatio3,
            bindingScreen1?.screen3?.appAspectRatioText3,
            bindingScreen1?.screen3?.layoutSubtitle3?.videoRadioGroup,
            bindingScreen1?.screen3?.layoutSubtitle3?.audioRadioGroup,
            bindingScreen1?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
            bindingScreen1?.screen3?.layoutSubtitle3?.tvSubFontSize,
            bindingScreen1?.screen3?.layoutSubtitle3?.flSubFontSize,
            bindingScreen1?.screen3?.viewDialogShadow3,
            bindingScreen1?.screen3?.tempView3


        )


        // Pane 4 uses the same positional order from screen4. Views that are missing from the
        // layout are passed as null rather than skipped, so the positions stay aligned.
        videoView4?.setActivity(
            this, videoView4!!,
            appVideoStatus4,
            ivPlay4,
            ivPause4,
            appVideoStatusText4, appVideoLoading4,
            llAddChannel4,
            appVideoBox4,
            llPlayerHeaderFooter4,
            bindingScreen1?.screen4?.llAspectRatio4,
            bindingScreen1?.screen4?.appAspectRatioText4,
            bindingScreen1?.screen4?.layoutSubtitle4?.videoRadioGroup,
            bindingScreen1?.screen4?.layoutSubtitle4?.audioRadioGroup,
            bindingScreen1?.screen4?.layoutSubtitle4?.subtitleRadioGroup,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvNoAudioTrack,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvNoVideoTrack,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvNoSubtitleTrack,
            bindingScreen1?.screen4?.layoutSubtitle4?.tvSubFontSize,
            bindingScreen1?.screen4?.layoutSubtitle4?.flSubFontSize,
            bindingScreen1?.screen4?.viewDialogShadow4,
            bindingScreen1?.screen4?.tempView4

        )


    }

    // Fills the view fields of the four screens from the layout binding, hides their
    // header/footer bars and hands each player its views.
    private fun initializeScreen2Params() {

        // Read from the root binding, not from a screen sub-binding, so all four screens share
        // this view.
        viewDialogShadow = bindingScreen2?.tempOverlay

        appVideoBox1 = bindingScreen2?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen2?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen2?.screen3?.appVideoBox3
        appVideoBox4 = bindingScreen2?.screen4?.appVideoBox4

        videoView1 = bindingScreen2?.screen1?.videoView1
        videoView2 = bindingScreen2?.screen2?.videoView2
        videoView3 = bindingScreen2?.screen3?.videoView3
        videoView4 = bindingScreen2?.screen4?.videoView4

        appVideoStatus1 = bindingScreen2?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen2?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen2?.screen3?.appVideoStatus3
        appVideoStatus4 = bindingScreen2?.screen4?.appVideoStatus4

        appVideoStatusText1 = bindingScreen2?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen2?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen2?.screen3?.appVideoStatusText3
        appVideoStatusText4 = bindingScreen2?.screen4?.appVideoStatusText4

        llAddChannel1 = bindingScreen2?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen2?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen2?.screen3?.llAddChannel3
        llAddChannel4 = bindingScreen2?.screen4?.llAddChannel4

        appVideoLoading1 = bindingScreen2?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen2?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen2?.screen3?.appVideoLoading3
        appVideoLoading4 = bindingScreen2?.screen4?.appVideoLoading4

        llPlayerHeaderFooter1 = bindingScreen2?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen2?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen2?.screen3?.llPlayerHeaderFooter3
        llPlayerHeaderFooter4 = bindingScreen2?.screen4?.llPlayerHeaderFooter4

        rlSettingsBox1 = bindingScreen2?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen2?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen2?.screen3?.rlSettingsBox3
        rlSettingsBox4 = bindingScreen2?.screen4?.rlSettingsBox4

        ivBack1 = bindingScreen2?.screen1?.ivBack1
        ivBack2 = bindingScreen2?.screen2?.ivBack2
        ivBack3 = bindingScreen2?.screen3?.ivBack3
        ivBack4 = bindingScreen2?.screen4?.ivBack4

        ivAudioSubtitleTrack1 = bindingScreen2?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen2?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen2?.screen3?.ivAudioSubtitleTrack3
        ivAudioSubtitleTrack4 = bindingScreen2?.screen4?.ivAudioSubtitleTrack4

        ivBackSettings1 = bindingScreen2?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen2?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen2?.screen3?.ivBackSettings3
        ivBackSettings4 = bindingScreen2?.screen4?.ivBackSettings4

        ivPlay1 = bindingScreen2?.screen1?.ivPlay1
        ivPlay2 = bindingScreen2?.screen2?.ivPlay2
        ivPlay3 = bindingScreen2?.screen3?.ivPlay3
        ivPlay4 = bindingScreen2?.screen4?.ivPlay4

        ivPause1 = bindingScreen2?.screen1?.ivPause1
        ivPause2 = bindingScreen2?.screen2?.ivPause2
        ivPause3 = bindingScreen2?.screen3?.ivPause3
        ivPause4 = bindingScreen2?.screen4?.ivPause4

        llCrop1 = bindingScreen2?.screen1?.llCrop1
        llCrop2 = bindingScreen2?.screen2?.llCrop2
        llCrop3 = bindingScreen2?.screen3?.llCrop3
        llCrop4 = bindingScreen2?.screen4?.llCrop4

        // These containers come from the root binding, unlike the per-screen views above, which
        // come from screen1..4.
        llScreen1 = bindingScreen2?.llScreen1
        llScreen2 = bindingScreen2?.llScreen2
        llScreen3 = bindingScreen2?.llScreen3
        llScreen4 = bindingScreen2?.llScreen4

        // With a safe-call assignment, Kotlin evaluates the right side only when the receiver is
        // non-null. So appVideoBox1!! is reached only after the null check and cannot throw here.
        // The same holds for the three lines below.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        appVideoBox3?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox3!!)
        appVideoBox4?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox4!!)
        // All four header/footer bars start hidden. Each player also receives its own bar in
        // setActivity.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE
        llPlayerHeaderFooter4?.visibility = View.GONE

        // This runs after the focus listeners are attached, so moving focus to box 1 already goes
        // through OnFocusChangeListenerMain. Swapping the order would skip the listener for this
        // first focus.
        appVideoBox1?.requestFocus()

        // This is not wrapped in an explicit null check, but the safe call still skips the whole
        // call when videoView1 is null. Kotlin then evaluates none of the arguments, so
        // videoView1!! cannot throw. The argument order must match setActivity's parameter list.
        // Most arguments are nullable and may arrive as null when a sub-binding lacks a view.
        videoView1?.setActivity(
            this,
            videoView1!!,
            appVideoStatus1, ivPlay1, ivPause1, appVideoStatusText1, appVideoLoading1,
            llAddChannel1, appVideoBox1, llPlayerHeaderFooter1,
            bindingScreen2?.screen1?.llAspectRatio1, bindingScreen2?.screen1?.appAspectRatioText1,
            bindingScreen2?.screen1?.layoutSubtitle1?.videoRadioGroup,
            bindingScreen2?.screen1?.layoutSubtitle1?.audioRadioGroup,
            bindingScreen2?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
            bindingScreen2?.screen1?.layoutSubtitle1?.tvSubFontSize,
            bindingScreen2?.screen1?.layoutSubtitle1?.flSubFontSize,
            bindingScreen2?.screen1?.viewDialogShadow1, bindingScreen2?.screen1?.tempView1
        )

        // If the binding has no player view for screen 2, this skips wiring screen 2 only. The
        // other screens are still set up.
        if (videoView2 != null) {
            // Same parameter order as screen 1, with screen 2's views and layoutSubtitle2's track
            // groups.
            videoView2?.setActivity(
                this,
                videoView2!!,
                appVideoStatus2,
                ivPlay2,
                ivPause2,
                appVideoStatusText2,
                appVideoLoading2,
                llAddChannel2,
                appVideoBox2,
                llPlayerHeaderFooter2,
                bindingScreen2?.screen2?.llAspectRatio2,
                bindingScreen2?.screen2?.appAspectRatioText2,
                bindingScreen2?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen2?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen2?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen2?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen2?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen2?.screen2?.viewDialogShadow2, bindingScreen2?.screen2?.tempView2
            )
        }

        // If there is no player view for screen 3, only its wiring is skipped.
        if (videoView3 != null) {
            // Same parameter order as screen 1, with screen 3's views and layoutSubtitle3's track
            // groups.
            videoView3?.setActivity(
                this,
                videoView3!!,
                appVideoStatus3,
                ivPlay3,
                ivPause3,
                appVideoStatusText3,
                appVideoLoading3,
                llAddChannel3,
                appVideoBox3,
                llPlayerHeaderFooter3,
                bindingScreen2?.screen3?.llAspectRatio3,
                bindingScreen2?.screen3?.appAspectRatioText3,
                bindingScreen2?.screen3?.layoutSubtitle3?.videoRadioGroup,
                bindingScreen2?.screen3?.layoutSubtitle3?.audioRadioGroup,
                bindingScreen2?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
                bindingScreen2?.screen3?.layoutSubtitle3?.tvSubFontSize,
                bindingScreen2?.screen3?.layoutSubtitle3?.flSubFontSize,
                bindingScreen2?.screen3?.viewDialogShadow3, bindingScreen2?.screen3?.tempView3
            )
        }

        // If there is no player view for screen 4, only its wiring is skipped.
        if (videoView4 != null) {
            // Same parameter order as screen 1, with screen 4's views and layoutSubtitle4's track
            // groups.
            videoView4?.setActivity(
                this,
                videoView4!!,
                appVideoStatus4,
                ivPlay4,
                ivPause4,
                appVideoStatusText4,
                appVideoLoading4,
                llAddChannel4,
                appVideoBox4,
                llPlayerHeaderFooter4,
                bindingScreen2?.screen4?.llAspectRatio4,
                bindingScreen2?.screen4?.appAspectRatioText4,
                bindingScreen2?.screen4?.layoutSubtitle4?.videoRadioGroup,
                bindingScreen2?.screen4?.layoutSubtitle4?.audioRadioGroup,
                bindingScreen2?.screen4?.layoutSubtitle4?.subtitleRadioGroup,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvNoAudioTrack,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvNoVideoTrack,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvNoSubtitleTrack,
                bindingScreen2?.screen4?.layoutSubtitle4?.tvSubFontSize,
                bindingScreen2?.screen4?.layoutSubtitle4?.flSubFontSize,
                bindingScreen2?.screen4?.viewDialogShadow4, bindingScreen2?.screen4?.tempView4
            )
        }
    }

    // Reads the three player screens' views from the screen 3 binding, attaches focus
    // listeners, hides the header/footers and hands each player its views.
    private fun initializeScreen3Params() {
        // This is the activity-wide overlay. It is a different view from the per-screen
        // viewDialogShadow1..3 handed to each player.
        viewDialogShadow = bindingScreen3?.tempOverlay

        // Each view must come from the include with the same number as its field. Crossing them
        // would hand one screen's views to another screen's player.
        appVideoBox1 = bindingScreen3?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen3?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen3?.screen3?.appVideoBox3

        videoView1 = bindingScreen3?.screen1?.videoView1
        videoView2 = bindingScreen3?.screen2?.videoView2
        videoView3 = bindingScreen3?.screen3?.videoView3

        appVideoStatus1 = bindingScreen3?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen3?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen3?.screen3?.appVideoStatus3

        appVideoStatusText1 = bindingScreen3?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen3?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen3?.screen3?.appVideoStatusText3

        llAddChannel1 = bindingScreen3?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen3?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen3?.screen3?.llAddChannel3

        appVideoLoading1 = bindingScreen3?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen3?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen3?.screen3?.appVideoLoading3

        llPlayerHeaderFooter1 = bindingScreen3?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen3?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen3?.screen3?.llPlayerHeaderFooter3

        rlSettingsBox1 = bindingScreen3?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen3?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen3?.screen3?.rlSettingsBox3

        ivBack1 = bindingScreen3?.screen1?.ivBack1
        ivBack2 = bindingScreen3?.screen2?.ivBack2
        ivBack3 = bindingScreen3?.screen3?.ivBack3

        ivAudioSubtitleTrack1 = bindingScreen3?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen3?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen3?.screen3?.ivAudioSubtitleTrack3

        ivBackSettings1 = bindingScreen3?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen3?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen3?.screen3?.ivBackSettings3

        ivPlay1 = bindingScreen3?.screen1?.ivPlay1
        ivPlay2 = bindingScreen3?.screen2?.ivPlay2
        ivPlay3 = bindingScreen3?.screen3?.ivPlay3
        ivPause1 = bindingScreen3?.screen1?.ivPause1
        ivPause2 = bindingScreen3?.screen2?.ivPause2
        ivPause3 = bindingScreen3?.screen3?.ivPause3

        llCrop1 = bindingScreen3?.screen1?.llCrop1
        llCrop2 = bindingScreen3?.screen2?.llCrop2
        llCrop3 = bindingScreen3?.screen3?.llCrop3

        // Unlike the views above, these containers live in the root layout rather than inside a
        // screen include.
        llScreen1= bindingScreen3?.llScreen1
        llScreen2= bindingScreen3?.llScreen2
        llScreen3= bindingScreen3?.llScreen3

        // The safe-call assignment evaluates its right side only when appVideoBox1 is non-null, so
        // the !! here can never throw. A missing box just gets no listener.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        appVideoBox3?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox3!!)

        // The same header/footer views are handed to the players below, so the players start with
        // these views hidden.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE

        // This runs after the three focus listeners are attached, so the initial focus landing on
        // screen 1 passes through OnFocusChangeListenerMain like any later focus move.
        appVideoBox1?.requestFocus()

        // The arguments are positional and must stay in the order setActivity declares. The player
        // is passed itself as the second argument. If layoutSubtitle1 is null, all six track and
        // font arguments arrive as null together.
        videoView1?.setActivity(
            this,
            videoView1,
            appVideoStatus1,
            ivPlay1,
            ivPause1,
            appVideoStatusText1,
            appVideoLoading1,
            llAddChannel1,
            appVideoBox1,
            llPlayerHeaderFooter1, // Can be null
            bindingScreen3?.screen1?.llAspectRatio1,
            bindingScreen3?.screen1?.appAspectRatioText1,
            bindingScreen3?.screen1?.layoutSubtitle1?.videoRadioGroup,
            bindingScreen3?.screen1?.layoutSubtitle1?.audioRadioGroup,
            bindingScreen3?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
            bindingScreen3?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
            bindingScreen3?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
            bindingScreen3?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                 bindingScreen3?.screen1?.layoutSubtitle1?.tvSubFontSize,
            bindingScreen3?.screen1?.layoutSubtitle1?.flSubFontSize,
            bindingScreen3?.screen1?.viewDialogShadow1,
            bindingScreen3?.screen1?.tempView1
        )
        // Same wiring as screen 1, using only screen2 views and layoutSubtitle2.
        videoView2?.setActivity(
            this,
            videoView2,
            appVideoStatus2,
            ivPlay2,
            ivPause2,
            appVideoStatusText2,
            appVideoLoading2,
            llAddChannel2,
            appVideoBox2,
            llPlayerHeaderFooter2, // Can be null
            bindingScreen3?.screen2?.llAspectRatio2,
            bindingScreen3?.screen2?.appAspectRatioText2,
            bindingScreen3?.screen2?.layoutSubtitle2?.videoRadioGroup,
            bindingScreen3?.screen2?.layoutSubtitle2?.audioRadioGroup,
            bindingScreen3?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
            bindingScreen3?.screen2?.layoutSubtitle2?.tvSubFontSize,
            bindingScreen3?.screen2?.layoutSubtitle2?.flSubFontSize,
            bindingScreen3?.screen2?.viewDialogShadow2,
            bindingScreen3?.screen2?.tempView2
        )
        // Same wiring as screen 1, using only screen3 views and layoutSubtitle3.
        videoView3?.setActivity(
            this,
            videoView3,
            appVideoStatus3,
            ivPlay3,
            ivPause3,
            appVideoStatusText3,
            appVideoLoading3,
            llAddChannel3,
            appVideoBox3,
            llPlayerHeaderFooter3, // Can be null
            bindingScreen3?.screen3?.llAspectRatio3,
            bindingScreen3?.screen3?.appAspectRatioText3,
            bindingScreen3?.screen3?.layoutSubtitle3?.videoRadioGroup,
            bindingScreen3?.screen3?.layoutSubtitle3?.audioRadioGroup,
            bindingScreen3?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
            bindingScreen3?.screen3?.layoutSubtitle3?.tvSubFontSize,
            bindingScreen3?.screen3?.layoutSubtitle3?.flSubFontSize,
            bindingScreen3?.screen3?.viewDialogShadow3,
            bindingScreen3?.screen3?.tempView3
        )

    }

    /**
     * Order matters here. Fields are copied first because the setActivity calls below receive
     * them. Listeners are attached before the first requestFocus. Headers are hidden before the
     * players get them.
     */
    private fun initializeScreen4Params() {
        // This is the overlay of the whole layout. It is separate from the per-screen
        // viewDialogShadow1..3 that each player receives.
        viewDialogShadow = bindingScreen4?.tempOverlay

        // Copy the views of the three player screens from the binding.
        appVideoBox1 = bindingScreen4?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen4?.screen2?.appVideoBox2
        appVideoBox3 = bindingScreen4?.screen3?.appVideoBox3
        videoView1 = bindingScreen4?.screen1?.videoView1
        videoView2 = bindingScreen4?.screen2?.videoView2
        videoView3 = bindingScreen4?.screen3?.videoView3
        appVideoStatus1 = bindingScreen4?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen4?.screen2?.appVideoStatus2
        appVideoStatus3 = bindingScreen4?.screen3?.appVideoStatus3
        appVideoStatusText1 = bindingScreen4?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen4?.screen2?.appVideoStatusText2
        appVideoStatusText3 = bindingScreen4?.screen3?.appVideoStatusText3
        llAddChannel1 = bindingScreen4?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen4?.screen2?.llAddChannel2
        llAddChannel3 = bindingScreen4?.screen3?.llAddChannel3
        appVideoLoading1 = bindingScreen4?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen4?.screen2?.appVideoLoading2
        appVideoLoading3 = bindingScreen4?.screen3?.appVideoLoading3
        llPlayerHeaderFooter1 = bindingScreen4?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen4?.screen2?.llPlayerHeaderFooter2
        llPlayerHeaderFooter3 = bindingScreen4?.screen3?.llPlayerHeaderFooter3
        rlSettingsBox1 = bindingScreen4?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen4?.screen2?.rlSettingsBox2
        rlSettingsBox3 = bindingScreen4?.screen3?.rlSettingsBox3
        ivBack1 = bindingScreen4?.screen1?.ivBack1
        ivBack2 = bindingScreen4?.screen2?.ivBack2
        ivBack3 = bindingScreen4?.screen3?.ivBack3
        ivAudioSubtitleTrack1 = bindingScreen4?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen4?.screen2?.ivAudioSubtitleTrack2
        ivAudioSubtitleTrack3 = bindingScreen4?.screen3?.ivAudioSubtitleTrack3
        ivBackSettings1 = bindingScreen4?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen4?.screen2?.ivBackSettings2
        ivBackSettings3 = bindingScreen4?.screen3?.ivBackSettings3
        ivPlay1 = bindingScreen4?.screen1?.ivPlay1
        ivPlay2 = bindingScreen4?.screen2?.ivPlay2
        ivPlay3 = bindingScreen4?.screen3?.ivPlay3
        ivPause1 = bindingScreen4?.screen1?.ivPause1
        ivPause2 = bindingScreen4?.screen2?.ivPause2
        ivPause3 = bindingScreen4?.screen3?.ivPause3

        llCrop1 = bindingScreen4?.screen1?.llCrop1
        llCrop2 = bindingScreen4?.screen2?.llCrop2
        llCrop3 = bindingScreen4?.screen3?.llCrop3

        // These containers come from the root binding, not from the screen sub-bindings like the
        // views above.
        llScreen1 = bindingScreen4?.llScreen1
        llScreen2 = bindingScreen4?.llScreen2
        llScreen3 = bindingScreen4?.llScreen3

        // Each box gets its own listener built with that box. It is attached before the
        // requestFocus call below, so the initial focus on box 1 already goes through it.
        appVideoBox1?.let { it.onFocusChangeListener = OnFocusChangeListenerMain(it) }
        appVideoBox2?.let { it.onFocusChangeListener = OnFocusChangeListenerMain(it) }
        appVideoBox3?.let { it.onFocusChangeListener = OnFocusChangeListenerMain(it) }

        // All three screens start with header and footer hidden, and each player is handed its bar
        // already hidden.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE
        llPlayerHeaderFooter3?.visibility = View.GONE

        // Only box 1 takes focus, so screen 1 is the starting screen.
        appVideoBox1?.requestFocus()

        // The arguments are positional and all belong to screen 1. Passing a view from another
        // screen would connect this player to that screen's controls. The player is also passed as
        // its own second argument. The aspect-ratio, subtitle, shadow and temp views are read
        // straight from the binding because they have no field. If layoutSubtitle1 is null, the
        // seven subtitle-panel arguments are null.
        videoView1?.let { videoView ->
            videoView.setActivity(
                this,
                videoView,
                appVideoStatus1,
                ivPlay1,
                ivPause1,
                appVideoStatusText1,
                appVideoLoading1,
                llAddChannel1,
                appVideoBox1,
                llPlayerHeaderFooter1,
                bindingScreen4?.screen1?.llAspectRatio1,
                bindingScreen4?.screen1?.appAspectRatioText1,
                bindingScreen4?.screen1?.layoutSubtitle1?.videoRadioGroup,
                bindingScreen4?.screen1?.layoutSubtitle1?.audioRadioGroup,
                bindingScreen4?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                bindingScreen4?.screen1?.layoutSubtitle1?.tvSubFontSize,
                bindingScreen4?.screen1?.layoutSubtitle1?.flSubFontSize,
                bindingScreen4?.screen1?.viewDialogShadow1,
                bindingScreen4?.screen1?.tempView1
            )
        }

        // Same argument order as screen 1, with every view taken from screen2 and layoutSubtitle2.
        videoView2?.let { videoView ->
            videoView.setActivity(
                this,
                videoView,
                appVideoStatus2,
                ivPlay2,
                ivPause2,
                appVideoStatusText2,
                appVideoLoading2,
                llAddChannel2,
                appVideoBox2,
                llPlayerHeaderFooter2,
                bindingScreen4?.screen2?.llAspectRatio2,
                bindingScreen4?.screen2?.appAspectRatioText2,
                bindingScreen4?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen4?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen4?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen4?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen4?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen4?.screen2?.viewDialogShadow2,
                bindingScreen4?.screen2?.tempView2
            )
        }

        // Same argument order as screen 1, with every view taken from screen3 and layoutSubtitle3.
        videoView3?.let { videoView ->
            videoView.setActivity(
                this,
                videoView,
                appVideoStatus3,
                ivPlay3,
                ivPause3,
                appVideoStatusText3,
                appVideoLoading3,
                llAddChannel3,
                appVideoBox3,
                llPlayerHeaderFooter3,
                bindingScreen4?.screen3?.llAspectRatio3,
                bindingScreen4?.screen3?.appAspectRatioText3,
                bindingScreen4?.screen3?.layoutSubtitle3?.videoRadioGroup,
                bindingScreen4?.screen3?.layoutSubtitle3?.audioRadioGroup,
                bindingScreen4?.screen3?.layoutSubtitle3?.subtitleRadioGroup,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvNoAudioTrack,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvNoVideoTrack,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvNoSubtitleTrack,
                bindingScreen4?.screen3?.layoutSubtitle3?.tvSubFontSize,
                bindingScreen4?.screen3?.layoutSubtitle3?.flSubFontSize,
                bindingScreen4?.screen3?.viewDialogShadow3,
                bindingScreen4?.screen3?.tempView3
            )
        }
    }

    /**
     * Caches the views of both panes from bindingScreen5 and hands each pane's controls to its own
     * player. Call it only after bindingScreen5 is set.
     */
    private fun initializeScreen5Params() {
        viewDialogShadow = bindingScreen5?.tempOverlay
        appVideoBox1 = bindingScreen5?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen5?.screen2?.appVideoBox2
        videoView1 = bindingScreen5?.screen1?.videoView1
        videoView2 = bindingScreen5?.screen2?.videoView2
        appVideoStatus1 = bindingScreen5?.screen1?.appVideoStatus1
        appVideoStatus2 = bindingScreen5?.screen2?.appVideoStatus2
        appVideoStatusText1 = bindingScreen5?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen5?.screen2?.appVideoStatusText2
        llAddChannel1 = bindingScreen5?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen5?.screen2?.llAddChannel2
        appVideoLoading1 = bindingScreen5?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen5?.screen2?.appVideoLoading2
        llPlayerHeaderFooter1 = bindingScreen5?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen5?.screen2?.llPlayerHeaderFooter2
        rlSettingsBox1 = bindingScreen5?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen5?.screen2?.rlSettingsBox2
        ivBack1 = bindingScreen5?.screen1?.ivBack1
        ivBack2 = bindingScreen5?.screen2?.ivBack2
        ivAudioSubtitleTrack1 = bindingScreen5?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen5?.screen2?.ivAudioSubtitleTrack2
        ivBackSettings1 = bindingScreen5?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen5?.screen2?.ivBackSettings2
        ivPlay1 = bindingScreen5?.screen1?.ivPlay1
        ivPlay2 = bindingScreen5?.screen2?.ivPlay2
        ivPause1 = bindingScreen5?.screen1?.ivPause1
        ivPause2 = bindingScreen5?.screen2?.ivPause2
        llCrop1 = bindingScreen5?.screen1?.llCrop1
        llCrop2 = bindingScreen5?.screen2?.llCrop2

        llScreen1 = bindingScreen5?.llScreen1
        llScreen2 = bindingScreen5?.llScreen2

        // The !! cannot throw here. With a safe-call assignment, Kotlin evaluates the right side
        // only when the receiver is non-null.
        appVideoBox1?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        appVideoBox2?.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)

        // Header and footer start hidden in both panes.
        llPlayerHeaderFooter1?.visibility = View.GONE
        llPlayerHeaderFooter2?.visibility = View.GONE

        // The focus listeners are attached above first, so this initial focus on screen 1 already
        // goes through OnFocusChangeListenerMain.
        appVideoBox1?.requestFocus()

        // Screen 1's views go only to videoView1. Passing the other pane's views would make this
        // player drive screen 2's controls and status.
        if (videoView1 != null) {
            videoView1!!.setActivity(
                this@MultiScreenIJKActivity, videoView1!!, appVideoStatus1,
                ivPlay1, ivPause1, appVideoStatusText1, appVideoLoading1,
                llAddChannel1, appVideoBox1, llPlayerHeaderFooter1,
                bindingScreen5?.screen1?.llAspectRatio1,
                bindingScreen5?.screen1?.appAspectRatioText1,
                bindingScreen5?.screen1?.layoutSubtitle1?.videoRadioGroup,
                bindingScreen5?.screen1?.layoutSubtitle1?.audioRadioGroup,
                bindingScreen5?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                bindingScreen5?.screen1?.layoutSubtitle1?.tvSubFontSize,
                bindingScreen5?.screen1?.layoutSubtitle1?.flSubFontSize,
                bindingScreen5?.screen1?.viewDialogShadow1,
                bindingScreen5?.screen1?.tempView1
            )
        }
        // Same wiring for screen 2, using layoutSubtitle2 and the views ending in 2.
        if (videoView2 != null) {
            videoView2!!.setActivity(
                this@MultiScreenIJKActivity, videoView2!!, appVideoStatus2,
                ivPlay2, ivPause2, appVideoStatusText2, appVideoLoading2,
                llAddChannel2, appVideoBox2, llPlayerHeaderFooter2,
                bindingScreen5?.screen2?.llAspectRatio2,
                bindingScreen5?.screen2?.appAspectRatioText2,
                bindingScreen5?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen5?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen5?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen5?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen5?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen5?.screen2?.viewDialogShadow2,
                bindingScreen5?.screen2?.tempView2
            )
        }
    }

    /**
     * Copies views out of bindingScreen6, so it must run after the binding is set. If the binding
     * is null, every field stays null and each guarded step below is skipped without error.
     */
    private fun initializeScreen6Params() {
        // This overlay comes from the root binding and is shared. Each player instead gets its own
        // viewDialogShadow1 or viewDialogShadow2 from its screen binding.
        viewDialogShadow = bindingScreen6?.tempOverlay
        appVideoBox1 = bindingScreen6?.screen1?.appVideoBox1
        appVideoBox2 = bindingScreen6?.screen2?.appVideoBox2


        videoView1 = bindingScreen6?.screen1?.videoView1
        videoView2 = bindingScreen6?.screen2?.videoView2


        appVideoStatus1 = bindingScreen6?.screen1?.appVideoStatus1

        appVideoStatus2 = bindingScreen6?.screen2?.appVideoStatus2

        appVideoStatusText1 = bindingScreen6?.screen1?.appVideoStatusText1
        appVideoStatusText2 = bindingScreen6?.screen2?.appVideoStatusText2

        llAddChannel1 = bindingScreen6?.screen1?.llAddChannel1
        llAddChannel2 = bindingScreen6?.screen2?.llAddChannel2


        appVideoLoading1 = bindingScreen6?.screen1?.appVideoLoading1
        appVideoLoading2 = bindingScreen6?.screen2?.appVideoLoading2

        llPlayerHeaderFooter1 = bindingScreen6?.screen1?.llPlayerHeaderFooter1
        llPlayerHeaderFooter2 = bindingScreen6?.screen2?.llPlayerHeaderFooter2

        rlSettingsBox1 = bindingScreen6?.screen1?.rlSettingsBox1
        rlSettingsBox2 = bindingScreen6?.screen2?.rlSettingsBox2

        // Back button references for each multiscreen
        ivBack1 = bindingScreen6?.screen1?.ivBack1
        ivBack2 = bindingScreen6?.screen2?.ivBack2

        ivAudioSubtitleTrack1 = bindingScreen6?.screen1?.ivAudioSubtitleTrack1
        ivAudioSubtitleTrack2 = bindingScreen6?.screen2?.ivAudioSubtitleTrack2

        ivBackSettings1 = bindingScreen6?.screen1?.ivBackSettings1
        ivBackSettings2 = bindingScreen6?.screen2?.ivBackSettings2

        // Play/Pause buttons for player control
        ivPlay1 = bindingScreen6?.screen1?.ivPlay1
        ivPlay2 = bindingScreen6?.screen2?.ivPlay2
        ivPause1 = bindingScreen6?.screen1?.ivPause1
        ivPause2 = bindingScreen6?.screen2?.ivPause2

        llCrop1 = bindingScreen6?.screen1?.llCrop1
        llCrop2 = bindingScreen6?.screen2?.llCrop2

        // These containers belong to the root layout, not to the per-screen bindings, so they
        // resolve even if a screen sub-binding is null.
        llScreen1 = bindingScreen6?.llScreen1
        llScreen2 = bindingScreen6?.llScreen2

        // Add focus listeners
        if (appVideoBox1 != null) {
            // Each box gets its own listener instance built with that same box.
            appVideoBox1!!.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox1!!)
        }
        if (appVideoBox2 != null) {
            appVideoBox2!!.onFocusChangeListener = OnFocusChangeListenerMain(appVideoBox2!!)
        }

        // Initially hide headers
        if (llPlayerHeaderFooter1 != null) {
            llPlayerHeaderFooter1!!.visibility = View.GONE
        }
        if (llPlayerHeaderFooter2 != null) {
            llPlayerHeaderFooter2!!.visibility = View.GONE
        }

        // Runs after the focus listeners are attached, so OnFocusChangeListenerMain sees this
        // first focus change. Screen 1 always starts focused; screen 2 gets focus only through
        // navigation.
        if (appVideoBox1 != null) {
            appVideoBox1!!.requestFocus()
        }

        // Every view passed here must come from screen1, and the call for videoView2 must take
        // only screen2 views. Mixing them would tie one player's controls and status views to the
        // other screen. A view missing from the layout is passed as null rather than skipping the
        // call.
        if (videoView1 != null) {
            // videoView1 is passed both as the receiver and as an argument, so any swap must
            // change both places together.
            videoView1!!.setActivity(
                this@MultiScreenIJKActivity,
                videoView1,
                appVideoStatus1,
                ivPlay1,
                ivPause1,
                appVideoStatusText1,
                appVideoLoading1,
                llAddChannel1,
                appVideoBox1,
                llPlayerHeaderFooter1,
                bindingScreen6?.screen1?.llAspectRatio1,
                bindingScreen6?.screen1?.appAspectRatioText1,
                bindingScreen6?.screen1?.layoutSubtitle1?.videoRadioGroup,
                bindingScreen6?.screen1?.layoutSubtitle1?.audioRadioGroup,
                bindingScreen6?.screen1?.layoutSubtitle1?.subtitleRadioGroup,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvNoAudioTrack,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvNoVideoTrack,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvNoSubtitleTrack,
                bindingScreen6?.screen1?.layoutSubtitle1?.tvSubFontSize,
                bindingScreen6?.screen1?.layoutSubtitle1?.flSubFontSize,
                bindingScreen6?.screen1?.viewDialogShadow1,
                bindingScreen6?.screen1?.tempView1
            )
        }
        if (videoView2 != null) {
            videoView2!!.setActivity(
                this@MultiScreenIJKActivity,
                videoView2,
                appVideoStatus2,
                ivPlay2,
                ivPause2,
                appVideoStatusText2,
                appVideoLoading2,
                llAddChannel2,
                appVideoBox2,
                llPlayerHeaderFooter2,
                bindingScreen6?.screen2?.llAspectRatio2,
                bindingScreen6?.screen2?.appAspectRatioText2,
                bindingScreen6?.screen2?.layoutSubtitle2?.videoRadioGroup,
                bindingScreen6?.screen2?.layoutSubtitle2?.audioRadioGroup,
                bindingScreen6?.screen2?.layoutSubtitle2?.subtitleRadioGroup,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvNoAudioTrack,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvNoVideoTrack,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvNoSubtitleTrack,
                bindingScreen6?.screen2?.layoutSubtitle2?.tvSubFontSize,
                bindingScreen6?.screen2?.layoutSubtitle2?.flSubFontSize,
                bindingScreen6?.screen2?.viewDialogShadow2,
                bindingScreen6?.screen2?.tempView2
            )
        }


    }

    private fun initializeVariables() {
        liveListDetailAvailable = ArrayList()
        liveListDetail = ArrayList()

        //|------------- initialization ---------------|//
        val timeFormat = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_TIME_FORMAT,
            AppConst.defaultTimeFormat
        )
        // loginSharedPreferences must be assigned before this runs; if it is null, getString is
        // skipped and the !! throws. Locale.US keeps the formatted digits ASCII whatever the
        // device locale.
        programTimeFormat = SimpleDateFormat(timeFormat!!, Locale.US)

        //Animation declare
        fade_in = AnimationUtils.loadAnimation(context, R.anim.player_fade_in_animation)
        fade_out = AnimationUtils.loadAnimation(context, R.anim.player_fade_out_animation)

        // RTL locales use the left-edge slide animations so the settings box mirrors the LTR
        // behaviour.
        if (Common.isSelectedLocaleRTL(context)) {
            settingsBoxFadeOut = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_out_left)
            settingsBoxFadeIn = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_in_left)
        } else {
            settingsBoxFadeOut = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_out_right)
            settingsBoxFadeIn = AnimationUtils.loadAnimation(context, R.anim.subtitle_slide_in_right)
        }
        // The lambda reads headerFooterFinal each time it runs, so it may be created before that
        // view is bound.
        hideShowHeaderFooterRunnable = Runnable {
            hideHeaderFooter(headerFooterFinal)
        }

        // Any app type other than M3U is treated as API.
        if (Common.getCurrentAPPType(context!!) == AppConst.TYPE_M3U) {
            currentAPPType = AppConst.TYPE_M3U
        } else {
            currentAPPType = AppConst.TYPE_API
        }
        val ukd1: String? = IjkListPreference.pZGV() + IjkListPreference.mv()
        elv = Common.ukde(ukd1)
        val unad1: String? = MeasureHelper.pnm()
        unad = Common.ukde(unad1)

        // Both formatters use the same pattern, for example "2024/01/31 13:05:00", with US digits.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        try {
            // Libraries load before profiling begins. A link or other failure here is caught, so
            // the remaining fields below are still assigned.
            IjkMediaPlayer.loadLibrariesOnce(null)
            IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        } catch (e: UnsatisfiedLinkError) {
        } catch (e: Exception) {
        }
        val ukd2: String? = FileMediaDataSource.apn()
        ukd = Common.ukde(ukd2)
        uk = Common.getApplicationName(context)
        una = context?.packageName
        val fmw1: String? = SurfaceRenderView.bCBhdXR() + IjkListPreference.mw()
        fmw = Common.ukde(fmw1)
    }

    private fun loadCategoriesFromDB() {
        lifecycleScope.launch(Dispatchers.Main)
        {
            containerLoadingCategories?.visibility = View.VISIBLE

            // The DB read fills liveListDetailAvailable off the main thread; views are touched
            // only after this returns on Main.
            withContext(Dispatchers.IO) {
                loadCategories()
            }

            // The adapter is built only outside M3U mode and only when the IO step produced at
            // least one category.
            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U) {
                if (liveListDetailAvailable != null && liveListDetailAvailable!!.isNotEmpty()) {
                    multiPlayerCategoriesAdapter = MultiPlayerCategoriesAdapter(
                        this@MultiScreenIJKActivity,
                        liveListDetailAvailable!!, loginSharedPreferences,lifecycleScope
                    )
                    setupCategoriesRecyclerView()
                    containerLoadingCategories?.visibility = View.GONE
                    tvNoLiveCategoryAvailable?.visibility = View.GONE
                    rvCategories?.requestFocus()
                    isCategoryPopupShowing = true
                }
            }
        }
    }

    private fun loadChannelsFromDB(catID: String?) {
        lifecycleScope.launch (Dispatchers.Main) {
            containerLoadingChannels?.visibility = View.VISIBLE

            withContext(Dispatchers.IO) {
                loadChannels(catID)
            }

            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U) {
                containerLoadingChannels?.visibility = View.GONE
                if (liveListDetailAvailableChannels != null && liveListDetailAvailableChannels!!.isNotEmpty()) {
                    var isCustomFav = false
                    // Category IDs containing "custom" or equal to "-1" mark a custom/favourites
                    // list. For example, "-1" and "custom_3" give true, while "12" and null give
                    // false.
                    if (catID != null && (catID.contains("custom") || catID == "-1")) {
                        isCustomFav = true
                    }
                    multiPlayerChannelsAdapter = MultiPlayerChannelsAdapter(
                        this@MultiScreenIJKActivity,
                        liveListDetailAvailableChannels, isCustomFav,lifecycleScope
                    )
                    setupChannelsRecyclerView()
                } else {
                    // In non-M3U mode, an empty or null channel result shows the empty-state text
                    // instead of building an adapter.
                    tvNoLiveChannelAvailable?.visibility = View.VISIBLE
                }
                // The popup flag is set whether or not any channels were found.
                isCategoryPopupShowing = true
            }
        }
    }

    /**
     * Each back press undoes one level, in this order: full screen, then the channel dialog, then
     * the category dialog. Only when none of these applies are the players released and the
     * activity finished.
     */
    private fun onBackKeyPressed() {
        try {
            if (isFullScreenShowing) {
                smallScreenPlayerView()
            } else if (customDialogLiveChannels != null && customDialogLiveChannels!!.isShowing) {
                customDialogLiveChannels!!.dismiss()
            } else if (customDialogLiveCategories != null && customDialogLiveCategories!!.isShowing) {
                customDialogLiveCategories!!.dismiss()
            } else {
                // release(0) runs before finish() so it still executes while the activity is
                // alive.
                release(0)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The view passed is the one before the target screen: "deafult" for screen1, screen1 for
     * screen2, and so on. If rootBinding is null, a null view is passed.
     */
    private fun selectMultiscreenLayout1(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.deafult, "screen1", it.constraintSetMultiscreenLayout1)
        }
    }

    private fun selectMultiscreenLayout2(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen1, "screen2", it.constraintSetMultiscreenLayout2)
        }
    }

    private fun selectMultiscreenLayout3(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen2, "screen3", it.constraintSetMultiscreenLayout3)
        }
    }

    private fun selectMultiscreenLayout4(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen3, "screen4", it.constraintSetMultiscreenLayout4)
        }
    }

    private fun selectMultiscreenLayout5(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen4, "screen5", it.constraintSetMultiscreenLayout5)
        }
    }

    private fun selectMultiscreenLayout6(it: MultiScreenIJKActivity, v: View) {
        it.rootBinding.let { it2 ->
            it.selectLayout(it2?.screen5, "screen6", it.constraintSetMultiscreenLayout6)
        }
    }

    private fun playFirstTime(channelLogo: ImageView?, videoView: SmartersPlayerIJKMultiscreen1?, llAddChannel: LinearLayout?, appVideoLoading: ProgressBar?, tvEpisodeName: TextView?, appVideoStatus: LinearLayout?, appVideoStatusText: TextView?,progressBarChannelDuration: ProgressBar?,tvCurrentProgram: TextView?,tvCurrentProgramTime: TextView?,tvNextProgram: TextView?,tvNextProgramTime: TextView?) {

        // Focus moves to box 1 before the avu2jnkv check, so it also happens when the error text
        // is shown instead of the video.
        requestfocus(1, status = true, state = true)

        if (avu2jnkv()) {
            // Only the first matching row is used. If the repo is null or returns no rows, the
            // title, EPG id and logo keep whatever box 1 held before, and that older data is used
            // below.
            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum1, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){
                // A null channel name becomes an empty title, so videoTitle1 is never null once a
                // row is found.
                videoTitle1 = liveStreamsDBModels[0]?.name ?: ""
                currentEpgChannelID_1 = liveStreamsDBModels[0]?.epgChannelId
                currentChannelLogo_1 = liveStreamsDBModels[0]?.streamIcon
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
                videoView?.retryCount = 0
                videoView?.retrying = false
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
        progressBarChannelDuration: ProgressBar?,
        tvCurrentProgram: TextView?,
        tvCurrentProgramTime: TextView?,
        tvNextProgram: TextView?,
        tvNextProgramTime: TextView?
    ) {
        // Unlike box 1, boxes 2 to 4 log each call.
        SmartersLog.e("multiscreen logs","playFirstTime2() called" )
        requestfocus(2, true, true)

        if (avu2jnkv()) {

            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum2, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){
                videoTitle2 = liveStreamsDBModels[0]?.name ?: ""
                currentEpgChannelID_2 = liveStreamsDBModels[0]?.epgChannelId
                currentChannelLogo_2 = liveStreamsDBModels[0]?.streamIcon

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
                videoView?.retryCount = 0
                videoView?.retrying = false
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

    private fun playFirstTime3(channelLogo: ImageView?,videoView: SmartersPlayerIJKMultiscreen3?, llAddChannel: LinearLayout?, appVideoLoading: ProgressBar?, tvEpisodeName: TextView?, appVideoStatus: LinearLayout?, appVideoStatusText: TextView?,progressBarChannelDuration: ProgressBar?,tvCurrentProgram: TextView?,tvCurrentProgramTime: TextView?,tvNextProgram: TextView?,tvNextProgramTime: TextView?) {
        SmartersLog.e("multiscreen logs","playFirstTime3() called" )
        requestfocus(3, true, true)
        if (avu2jnkv()) {
            // Same rule as box 1: only the first row is used, and an empty or null result keeps
            // the previous box 3 data.
            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum3, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){

                videoTitle3 = liveStreamsDBModels[0]?.name ?: ""
                currentEpgChannelID_3 = liveStreamsDBModels[0]?.epgChannelId
                currentChannelLogo_3 = liveStreamsDBModels[0]?.streamIcon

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
                videoView?.retryCount = 0
                videoView?.retrying = false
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
        progressBarChannelDuration: ProgressBar?,
        tvCurrentProgram: TextView?,
        tvCurrentProgramTime: TextView?,
        tvNextProgram: TextView?,
        tvNextProgramTime: TextView?
    ) {
        SmartersLog.e("multiscreen logs","playFirstTime4() called" )
        requestfocus(4, true, true)

        if (avu2jnkv()) {
            // Same rule as box 1: only the first row is used, and an empty or null result keeps
            // the previous box 4 data.
            val liveStreamsDBModels = Common.repo?.getChannelDetails(channelNum4, "live")
            if(liveStreamsDBModels != null && liveStreamsDBModels.size > 0){
                videoTitle4 = liveStreamsDBModels[0]?.name ?: ""
                currentEpgChannelID_4 = liveStreamsDBModels[0]?.epgChannelId
                currentChannelLogo_4 = liveStreamsDBModels[0]?.streamIcon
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
                videoView?.retryCount = 0
                videoView?.retrying = false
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

    /**
     * Toggles whichever of the four player types videoViewFinal holds; nothing happens until that
     * player is prepared or if it matches none of them.
     */
    private fun playPause(event: KeyEvent?) {
        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).playerIsPrepared) {
                // Only a first key press (repeatCount 0) on a playing player clicks the pause icon;
                // a null event, a held-key repeat or a stopped player clicks the play icon
                // instead.
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                    ivPauseFinal?.performClick()
                } else {
                    ivPlayFinal?.performClick()
                }
            }
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).playerIsPrepared) {
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                    ivPauseFinal?.performClick()
                } else {
                    ivPlayFinal?.performClick()
                }
            }
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).playerIsPrepared) {
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                    ivPauseFinal?.performClick()
                } else {
                    ivPlayFinal?.performClick()
                }
            }
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen4) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen4).playerIsPrepared) {
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen4).isPlaying) {
                    ivPauseFinal?.performClick()
                } else {
                    ivPlayFinal?.performClick()
                }
            }
        }
    }

    private fun popmenu(boxID: Int, view: View) {
        if (context != null) {
            // Stored before the menu opens so the category popup knows which box to fill.
            currentlyActiveBox = boxID
            val menu: PopupMenu = PopupMenu(this, view)
            menu.menuInflater.inflate(R.menu.menu_multiscreen, menu.menu)

            menu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.nav_edit_channel -> showCategoriesPopup(context!!)

                    R.id.nav_remove_channel -> {
                        // Guarded so the count of playing screens never drops below zero.
                        if (currentlyActiveScreensPlaying != 0) --currentlyActiveScreensPlaying
                        // The box's player is released before its view is hidden.
                        release(boxID)
                        hideVideoView(boxID)
                    }

                }
                // Returning false leaves the click unconsumed for the menu.
                false
            }
            menu.show()
        }
    }

    private fun prepareChannelPlayingParams() {
        val mUsername = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        val mPassword = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")

        // Maps the stored format to a file suffix: "ts" gives ".ts", "m3u8" gives ".m3u8", and
        // "default", empty or any other value gives "".
        allowedFormat = settingsPreferences?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
        if (allowedFormat?.isNotEmpty() == true && allowedFormat != "" && allowedFormat == "default") {
            allowedFormat = ""
        } else if (allowedFormat?.isNotEmpty() == true && allowedFormat != "" && allowedFormat == "ts") {
            allowedFormat = ".ts"
        } else if (allowedFormat?.isNotEmpty() == true && allowedFormat != "" && allowedFormat == "m3u8") {
            allowedFormat = ".m3u8"
        } else {
            allowedFormat = ""
        }

        // The OneStream API takes the bare format, so ".ts" becomes "ts".
        if (currentAPPType == AppConst.TYPE_ONESTREAM_API) {
            if (allowedFormat?.contains(".") == true) {
                allowedFormat = allowedFormat?.replace(".", "")
            }
        }

        var mPort: String? = ""

        var mServerUrlFinal = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
        val protocol = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
        val httpsPortFinal = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        val httpPortFinal = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")
        val rmtpPortFinal = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")

        // With no stored protocol the URL keeps no scheme prefix and the port stays empty.
        if (protocol != null) {
            when (protocol) {
                AppConst.HTTP -> {
                    if (mServerUrlFinal != null && !mServerUrlFinal.startsWith("http://")) {
                        mServerUrlFinal = "http://" + mServerUrlFinal
                    }
                    mPort = httpPortFinal
                }

                AppConst.HTTPS -> {
                    if (mServerUrlFinal != null && !mServerUrlFinal.startsWith("https://")) {
                        mServerUrlFinal = "https://" + mServerUrlFinal
                    }
                    mPort = httpsPortFinal
                }
                AppConst.RMTP -> {
                    if (mServerUrlFinal != null && !mServerUrlFinal.startsWith("rtmp://")) {
                        mServerUrlFinal = "rtmp://" + mServerUrlFinal
                    }
                    mPort = rmtpPortFinal
                }
                else -> {
                    if (mServerUrlFinal != null && !mServerUrlFinal.startsWith("http://") && !mServerUrlFinal.startsWith("https://")) {
                        mServerUrlFinal = "http://" + mServerUrlFinal
                    }
                    mPort = httpPortFinal
                }
            }
        }
        // An empty format omits the "/live/" segment, so the path is built from URL, port,
        // username and password alone.
        val mFilePath = if (allowedFormat == "") {
            mServerUrlFinal + ":" + mPort + "/" + mUsername + "/" + mPassword + "/"
        } else {
            mServerUrlFinal + ":" + mPort + "/live/" + mUsername + "/" + mPassword + "/"
        }

        // A null result from formatting is stored as an empty string.
        mFilePathGlobal = Common.getFormattedUrl(mFilePath) ?: ""
    }

    /**
     * Focus moves to the box even when status is false; box IDs outside 1 to 4 do nothing.
     */
    private fun requestfocus(boxID: Int, status: Boolean, state: Boolean) {
        SmartersLog.e("multiscreen logs", "requestfocus() called")
        SmartersLog.e("multiscreen logs", "BoxID: $boxID")
        SmartersLog.e("multiscreen logs", "visibility: $status")
        SmartersLog.e("multiscreen logs", "showVideoView: $state")
        // The video view is shown only when visibility is requested and either the status
        // overlay is not showing or the caller asks for the video view explicitly
        when (boxID) {
            1 -> {
                if (status && (appVideoStatus1 == null || appVideoStatus1!!.visibility != View.VISIBLE || state)) {
                    videoView1?.visibility = View.VISIBLE
                }
                appVideoBox1?.requestFocus()
            }

            2 -> {
                if (status && (appVideoStatus2 == null || appVideoStatus2!!.visibility != View.VISIBLE || state)) {
                    videoView2?.visibility = View.VISIBLE
                }
                appVideoBox2?.requestFocus()
            }

            3 -> {
                if (status && (appVideoStatus3 == null || appVideoStatus3!!.visibility != View.VISIBLE || state)) {
                    videoView3?.visibility = View.VISIBLE
                }
                appVideoBox3?.requestFocus()
            }

            4 -> {
                if (status && (appVideoStatus4 == null || appVideoStatus4!!.visibility != View.VISIBLE || state)) {
                    videoView4?.visibility = View.VISIBLE
                }
                appVideoBox4?.requestFocus()
            }
        }
    }

    private fun rotatePlayerIconsForRTL() {
        // Only the back and play icons are mirrored for right-to-left locales; the pause icon
        // keeps its rotation.
        if (Common.isSelectedLocaleRTL(context)) {
            ivBackFinal?.rotation = 180f
            ivPlayFinal?.rotation = 180f
        }
    }

    /**
     * Moves imgView to fill dummyContainer, hides the other layouts, fades in the loading message,
     * then calls setLayout() after 2000 ms. Throws NullPointerException if imgView or
     * dummyContainer is null, because of the !! casts.
     */
    private fun selectLayout(imgView:ImageView?,choice:String,constraintSet: ConstraintSet) {

        // Set first so the flag is already up while the transition runs; nothing in this method
        // clears it again.
        blockAllDPADEvents  = true

        imgView?.isClickable = false

        screenChoice = choice

        /**
         * This clears all prior constraints
         * and reloads them
         */
        constraintSet.clear(imgView?.id!!);
        // All four edges are pinned to dummyContainer with zero margin, so the view takes that
        // container's exact bounds.
        constraintSet.connect(imgView.id, ConstraintSet.START, rootBinding?.dummyContainer?.id!!, ConstraintSet.START,0);
        constraintSet.connect(imgView.id, ConstraintSet.END, rootBinding?.dummyContainer?.id!!, ConstraintSet.END,0);
        constraintSet.connect(imgView.id, ConstraintSet.TOP, rootBinding?.dummyContainer?.id!!, ConstraintSet.TOP,0);
        constraintSet.connect(imgView.id, ConstraintSet.BOTTOM, rootBinding?.dummyContainer?.id!!, ConstraintSet.BOTTOM,0);

        Common.animationCompleteCallback(rootBinding?.containerContentLayouts)
        constraintSet.applyTo(rootBinding?.containerContentLayouts)
        imgView.alpha = 1.0F
        // Make all other layouts invisible
        when(choice){
            "screen1"->{
                // Each choice leaves one view untouched: "screen1" keeps deafult, "screen2" keeps
                // screen1, and so on up to "screen6", which keeps screen5. An unknown choice
                // changes no alpha but still updates screenChoice.
                rootBinding?.apply {
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen2"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen3"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen4"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen5"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen6"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                }
            }
            else ->{

            }

        }


        // Showing loading message
        val alphaAnimationText = ObjectAnimator.ofFloat(rootBinding?.tvInfoMessage, "alpha", 0f, 1f)
        val alphaAnimationProgress = ObjectAnimator.ofFloat(rootBinding?.progressBarLoading, "alpha", 0f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimationText, alphaAnimationProgress)
        animatorSet.duration = 1000

        animatorSet.start()

        // The fade takes 1000 ms, so the message stays fully visible for about 1000 ms before
        // setLayout() runs.
        Handler(Looper.getMainLooper()).postDelayed({
            // Call the setLayout() function after the delay
            setLayout()
        }, 2000)}

    private fun setLayout() {

        // release(0) runs before any new binding is inflated, so it still acts on whatever layout
        // was shown before this call.
        release(0)

        when (screenChoice) {
            "screen1" -> {
                // Only this branch is wrapped. Any failure while inflating or loading constraints
                // is swallowed, and initializeScreen1Params still runs, possibly with
                // bindingScreen1 null or left from an earlier call.
                try {
                    bindingScreen1 = MultiscreenLayoutDefaultBinding.inflate(layoutInflater).apply {
                        root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                    }
                    setContentView(bindingScreen1?.root)
                    if (AppConst.useCustomAppBackgrounds) {
                        bindingScreen1?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                    }
                    // clone reads the constraints of the inflated rootLayout. It runs after
                    // setContentView, so it captures the layout as first shown and gives the
                    // small-screen state to return to.
                    constraintSetSmallScreen1.clone(bindingScreen1?.rootLayout)

                    constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_default_screen1)
                    constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_default_screen2)
                    constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_default_screen3)
                    constraintSetLargeScreenBox4.load(context, R.layout.multiscreen_layout_default_screen4)

                } catch (e: Exception) {
                }
                initializeScreen1Params()

            }
            "screen2" -> {
                bindingScreen2 = MultiscreenLayout2Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen2?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen2?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen2?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_2_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_2_screen2)
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_2_screen3)
                constraintSetLargeScreenBox4.load(context, R.layout.multiscreen_layout_2_screen4)

                initializeScreen2Params()
            }
            "screen3" -> {
                bindingScreen3 = MultiscreenLayout3Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen3?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen3?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen3?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_3_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_3_screen2)
                // This layout loads only three large-box sets. constraintSetLargeScreenBox4 is not
                // reloaded and keeps what an earlier layout put in it.
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_3_screen3)

                initializeScreen3Params()
            }
            "screen4" -> {
                bindingScreen4 = MultiscreenLayout4Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen4?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen4?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen4?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_4_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_4_screen2)
                // As with "screen3", only three boxes are loaded here and
                // constraintSetLargeScreenBox4 is left untouched.
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_4_screen3)

                initializeScreen4Params()
            }
            "screen5" -> {
                bindingScreen5 = MultiscreenLayout5Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen5?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen5?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen5?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_5_screen1)
                // Only two boxes are loaded for this layout. constraintSetLargeScreenBox3 and
                // constraintSetLargeScreenBox4 keep their earlier contents.
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_5_screen2)

                initializeScreen5Params()
            }
            "screen6" -> {
                bindingScreen6 = MultiscreenLayout6Binding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen6?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen6?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen6?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_6_screen1)
                // Same as "screen5": only the first two large-box sets are replaced.
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_6_screen2)
                initializeScreen6Params()
            }
            else -> {
                // An unknown choice builds the same layout as "screen1" but without the try, so a
                // failure here propagates.
                bindingScreen1 = MultiscreenLayoutDefaultBinding.inflate(layoutInflater).apply {
                    root?.animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_multiscreens)
                }
                setContentView(bindingScreen1?.root)
                if (AppConst.useCustomAppBackgrounds) {
                    bindingScreen1?.rootLayout?.setBackgroundResource(R.drawable.custom_bg)
                }
                constraintSetSmallScreen1.clone(bindingScreen1?.rootLayout)

                constraintSetLargeScreenBox1.load(context, R.layout.multiscreen_layout_default_screen1)
                constraintSetLargeScreenBox2.load(context, R.layout.multiscreen_layout_default_screen2)
                constraintSetLargeScreenBox3.load(context, R.layout.multiscreen_layout_default_screen3)
                constraintSetLargeScreenBox4.load(context, R.layout.multiscreen_layout_default_screen4)

                initializeScreen1Params()
            }
        }


        /*set click listener of multiscreen*/
        blockAllDPADEvents = false
        // Listeners are set up after the params initialiser for the chosen layout has run, so they
        // attach to the views of the binding just inflated.
        setupClickListener()
        setupLongClickListener()

        // Playback starts only when channelNum1 is not "0" and mFilePath1 is not empty. A null
        // channelNum1 passes the first check. mFilePath1 is lateinit, so it must be assigned
        // before setLayout runs or this read throws.
        if (channelNum1 != "0" && mFilePath1 != "") {
            // Only the six known choices start playback. An unknown screenChoice gets the default
            // layout above, but none of these branches matches it and the else below is not
            // reached either, so neither playFirstTime nor requestfocus runs.
            if (screenChoice == "screen1") {
                // Each branch passes only slot 1's views, taken from the screen1 include of the
                // active binding. The player, loading, status and add-channel views come from
                // fields, not from the binding.
                playFirstTime(
                    bindingScreen1?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen1?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen1?.screen1?.progressBar1,
                    bindingScreen1?.screen1?.tvCurrentProgram1,
                    bindingScreen1?.screen1?.tvCurrentTime1,
                    bindingScreen1?.screen1?.tvNextProgram1,
                    bindingScreen1?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen2") {
                playFirstTime(
                    bindingScreen2?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen2?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen2?.screen1?.progressBar1,
                    bindingScreen2?.screen1?.tvCurrentProgram1,
                    bindingScreen2?.screen1?.tvCurrentTime1,
                    bindingScreen2?.screen1?.tvNextProgram1,
                    bindingScreen2?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen3") {
                playFirstTime(
                    bindingScreen3?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen3?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen3?.screen1?.progressBar1,
                    bindingScreen3?.screen1?.tvCurrentProgram1,
                    bindingScreen3?.screen1?.tvCurrentTime1,
                    bindingScreen3?.screen1?.tvNextProgram1,
                    bindingScreen3?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen4") {
                playFirstTime(
                    bindingScreen4?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen4?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen4?.screen1?.progressBar1,
                    bindingScreen4?.screen1?.tvCurrentProgram1,
                    bindingScreen4?.screen1?.tvCurrentTime1,
                    bindingScreen4?.screen1?.tvNextProgram1,
                    bindingScreen4?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen5") {
                playFirstTime(
                    bindingScreen5?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen5?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen5?.screen1?.progressBar1,
                    bindingScreen5?.screen1?.tvCurrentProgram1,
                    bindingScreen5?.screen1?.tvCurrentTime1,
                    bindingScreen5?.screen1?.tvNextProgram1,
                    bindingScreen5?.screen1?.tvNextProgramTime1,
                )
            } else if (screenChoice == "screen6") {
                playFirstTime(
                    bindingScreen6?.screen1?.ivChannelLogo1,
                    videoView1,
                    llAddChannel1,
                    appVideoLoading1,
                    bindingScreen6?.screen1?.tvEpisodeName1,
                    appVideoStatus1,
                    appVideoStatusText1,
                    bindingScreen6?.screen1?.progressBar1,
                    bindingScreen6?.screen1?.tvCurrentProgram1,
                    bindingScreen6?.screen1?.tvCurrentTime1,
                    bindingScreen6?.screen1?.tvNextProgram1,
                    bindingScreen6?.screen1?.tvNextProgramTime1,
                )
            }
        } else {
            // With no channel or no path, slot 1 takes focus with its status view and video view
            // hidden.
            requestfocus(1, status = false, state = false)
        }


    }

    private fun setUserMaxConnectionsValue() {
        // A missing key gives "" while a null preferences object gives "1". If parsing throws,
        // maxConnectionsInTestline keeps its previous value, which is 0 on first call.
        val maxConnections: String =
            loginSharedPreferences?.getString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, "") ?: "1"
        try {
            maxConnectionsInTestline = Common.parseIntZero(maxConnections)
        } catch (e: Exception) {
        }
    }

    private fun setupCategoriesRecyclerView() {
        rvCategories?.run {
            addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.create(
                    resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                    resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list),
                    resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
                )
            )
        }
        rvCategories?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // This lays out extra content half a view width beyond the start edge and none
                // beyond the end. For example, a 1200 px wide list lays out 600 px ahead.
                return rvCategories!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val positionStrategy = ParentAlignment(
            ParentAlignment.Edge.MIN,
            fraction = 0.5f
        )

        val swapStrategy = com.rubensousa.dpadrecyclerview.ChildAlignment(
            fraction = 0.5f
        )

        rvCategories?.setParentAlignment(positionStrategy, true)
        rvCategories?.setChildAlignment(swapStrategy, true)
        // One interpolator instance is shared by every scroll call instead of being created on
        // each call.
        val linearInterpolator = LinearInterpolator()
        rvCategories?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            // Every smooth scroll lasts 1000 ms whatever dx and dy are, so longer jumps move
            // faster. With the linear interpolator the speed is constant through the scroll.
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 1000
            }

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return linearInterpolator
            }
        })
        // The list's own size does not depend on adapter contents, so item changes need no full
        // relayout of the view.
        rvCategories?.setHasFixedSize(true)
        rvCategories?.setFocusOutAllowed(true, true)
        rvCategories?.setFocusOutSideAllowed(true, true)
        rvCategories?.setAdapter(multiPlayerCategoriesAdapter)
        rvCategories?.addOnScrollListener(object : EndlessScrollListener(16) {
            override fun onLoadMore(totalItemsCount: Int) {
            }
        })
    }

    private fun setupChannelsRecyclerView() {
        rvChannels?.run {
            // The second and third dimensions are passed in the opposite order from the categories
            // decoration, so copying either call to the other list changes its spacing.
            addItemDecoration(
                com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(
                    this.resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing),
                    this.resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list),
                    this.resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list),
                )
            )
        }
        rvChannels?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return rvChannels!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        val positionStrategy = ParentAlignment(
            ParentAlignment.Edge.MIN,
            fraction = 0.5f
        )

        rvChannels?.setParentAlignment(positionStrategy, true)
        val linearInterpolator = LinearInterpolator()
        rvChannels?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 1000
            }

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return linearInterpolator
            }
        })
        rvChannels?.setHasFixedSize(true)
        rvChannels?.setFocusOutAllowed(false, false)
        rvChannels?.setFocusOutSideAllowed(false, false)
        rvChannels?.setAdapter(multiPlayerChannelsAdapter)
        rvChannels?.addOnScrollListener(object : EndlessScrollListener(27) {
            override fun onLoadMore(totalItemsCount: Int) {
            }
        })
    }

    //region Setup MultiScreenBox Click Listener
    private fun setupClickListener() {
        // Each box reports its own number from 1 to 4. An exception from the handler is dropped,
        // so the tap leaves the screen unchanged.
        appVideoBox1?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(1)
            } catch (e: Exception) {
            }
        }
        appVideoBox2?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(2)
            } catch (e: Exception) {
            }
        }
        appVideoBox3?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(3)
            } catch (e: Exception) {
            }
        }
        appVideoBox4?.setOnClickListener {
            try {
                handleMultiScreenBoxClickEvent(4)
            } catch (e: Exception) {
            }
        }
    }

    //endregion

    //region Setup MultiScreenBox Long Click Listener
    private fun setupLongClickListener() {
        // A long press acts only on a box whose path is non-empty. It records the box as the mute
        // target, toggles its sound, moves focus, and then opens the menu anchored to the pressed
        // view. Returning true on every path consumes the event, so the box's click listener does
        // not also fire.
        appVideoBox1?.setOnLongClickListener {
            try {
                if (mFilePath1 != "") {
                    boxIDToMuteUnmute = 1
                    muteUnmute(1)
                    requestfocus(1, true, false)
                    popmenu(1, it)
                }
            } catch (e: Exception) {
            }
            true
        }
        appVideoBox2?.setOnLongClickListener {
            try {
                if (mFilePath2 != "") {
                    boxIDToMuteUnmute = 2
                    muteUnmute(2)
                    requestfocus(2, true, false)
                    popmenu(2, it)
                }
            } catch (e: Exception) {
            }
            true
        }
        appVideoBox3?.setOnLongClickListener {
            try {
                if (mFilePath3 != "") {
                    boxIDToMuteUnmute = 3
                    muteUnmute(3)
                    requestfocus(3, true, false)
                    popmenu(3, it)
                }
            } catch (e: Exception) {
            }
            true
        }
        appVideoBox4?.setOnLongClickListener {
            try {
                if (mFilePath4 != "") {
                    boxIDToMuteUnmute = 4
                    muteUnmute(4)
                    requestfocus(4, true, false)
                    popmenu(4, it)
                }
            } catch (e: Exception) {
            }
            true
        }
    }

    private fun setupPlayerComponentsClickListener() {
        ivBackFinal?.setOnClickListener(View.OnClickListener { v ->
            onBackKeyPressed()
            onBackKeyPressed()
                })

        // Stops the auto-hide timer so the header and footer stay up while paused. Any exception
        // ends the click silently.
        ivPauseFinal?.setOnClickListener(View.OnClickListener { v ->
            try {
                stopHeaderFooterRunnable()
                showHeaderFooter(headerFooterFinal)
                when (val vw = videoViewFinal) {
                    is SmartersPlayerIJKMultiscreen1 -> vw.pause()
                    is SmartersPlayerIJKMultiscreen2 -> vw.pause()
                    is SmartersPlayerIJKMultiscreen3 -> vw.pause()
                    is SmartersPlayerIJKMultiscreen4 -> vw.pause()
                }
                // The buttons swap even if no player type matched. Focus moves to play so the DPAD
                // stays on a visible control.
                ivPauseFinal?.visibility = View.GONE
                ivPlayFinal?.visibility = View.VISIBLE
                ivPlayFinal?.requestFocus()
            } catch (e: Exception) {
            }
                })

        ivPlayFinal?.setOnClickListener(View.OnClickListener { v ->
            try {
                    when (val vw = videoViewFinal) {
                        is SmartersPlayerIJKMultiscreen1 -> {
                            // Only a prepared player is started, and its controls hide after 1000
                            // ms.
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                // Not prepared: the player is not started, play stays focused and
                                // the controls stay for 3000 ms.
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                        is SmartersPlayerIJKMultiscreen2 -> {
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                        is SmartersPlayerIJKMultiscreen3 -> {
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                        is SmartersPlayerIJKMultiscreen4 -> {
                            if (vw.playerIsPrepared) {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(1000)
                                vw.start()
                                ivPlayFinal?.visibility = View.GONE
                                ivPauseFinal?.visibility = View.VISIBLE
                                ivPauseFinal?.requestFocus()
                            } else {
                                stopHeaderFooterRunnable()
                                showHeaderFooter(headerFooterFinal)
                                autoHideAfterFewSeconds(3000)
                                ivPlayFinal?.visibility = View.VISIBLE
                                ivPlayFinal?.requestFocus()
                            }
                        }
                    }
            } catch (e: Exception) {
            }
        })

        // Stops the timer before hiding so the auto-hide cannot run over the settings box.
        ivSettingsFinal?.setOnClickListener(View.OnClickListener { v ->
                stopHeaderFooterRunnable()
                hideHeaderFooter(headerFooterFinal)
                showSettingsBox()
                    })

        llAspectRatioFinal?.setOnClickListener(View.OnClickListener { v ->
                stopHeaderFooterRunnable()
                // Restarts the 3000 ms hide delay on each toggle so repeated presses keep the
                // controls visible.
                autoHideAfterFewSeconds(3000)
                when (val vw = videoViewFinal) {
                    is SmartersPlayerIJKMultiscreen1 -> vw.toggleAspectRatio()
                    is SmartersPlayerIJKMultiscreen2 -> vw.toggleAspectRatio()
                    is SmartersPlayerIJKMultiscreen3 -> vw.toggleAspectRatio()
                    is SmartersPlayerIJKMultiscreen4 -> vw.toggleAspectRatio()
                }
                    })

        // Closing the settings box goes through the same path as the back key.
        ivCloseSettingsBoxFinal?.setOnClickListener(View.OnClickListener { v ->
                onBackKeyPressed()
                    })
    }

    private fun setupPlayerComponentsFocusChangeListener() {
        // The right side of a safe-call assignment is only evaluated when the receiver is
        // non-null, so these !! never see null.
        ivBackFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivBackFinal!!)
        ivPauseFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivPauseFinal!!)
        ivPlayFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivPlayFinal!!)
        ivSettingsFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivSettingsFinal!!)
        ivCloseSettingsBoxFinal?.onFocusChangeListener = OnFocusChangeListenerMain(ivCloseSettingsBoxFinal!!)
        llAspectRatioFinal?.onFocusChangeListener = OnFocusChangeListenerMain(llAspectRatioFinal!!)
    }

    private fun showCategoriesPopup(context: Context) {
        // A new dialog is built on each call, replacing the previous reference.
        customDialogLiveCategories = CustomDialogLiveCategories(this)
        customDialogLiveCategories?.show()
        // Add dismiss listener to reset categories popup state
        customDialogLiveCategories?.setOnDismissListener { isCategoryPopupShowing = false }
        // Throttle DPAD up/down presses in the categories popup
        customDialogLiveCategories?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            // With a null event the action checks fail, so the key passes through unthrottled.
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Ignore DPAD up/down presses that come too soon after the last one
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event?.action == KeyEvent.ACTION_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP && event?.action == KeyEvent.ACTION_DOWN) {
                    // Wall-clock time, so moving the clock backwards makes the difference negative
                    // and presses are consumed until it catches up.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true // Consume the press
                    }
                    // Only accepted presses update the timestamp, so a held key lets through at
                    // most one move per DpadPauseTime ms.
                    DPADLastPressTime = System.currentTimeMillis()
                }
                // Key-up events, other keys and accepted presses go on to the dialog's own
                // handling.
                return false
            }
        })
    }

    /**
     * Shows the shadow view before the dialog and hides it again on dismiss, so the shadow is
     * visible exactly while the dialog is open.
     */
    private fun showMaxConnectionsReachedDialog() {
        viewDialogShadow?.visibility = View.VISIBLE

        val customDialogMaxConnectionsReached = CustomDialogMaxConnectionsReached(this)
        customDialogMaxConnectionsReached.show()

        customDialogMaxConnectionsReached.setOnDismissListener { dialog -> viewDialogShadow?.visibility = View.GONE }

        // Returning false leaves every key unconsumed, so the dialog's default key handling, such
        // as back to dismiss, still applies.
        customDialogMaxConnectionsReached.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return false
            }
        })
    }

    private fun showSettingsBox() {
        // Only starts the fade-in while the box is gone, so repeated calls don't restart the
        // animation on a box already shown.
        if (settingsBoxFinal != null && settingsBoxFinal?.visibility == View.GONE) {
            settingsBoxFinal?.startAnimation(settingsBoxFadeIn)
            settingsBoxFinal?.visibility = View.VISIBLE
            ivCloseSettingsBoxFinal?.requestFocus()
        }
    }

    /**
     * Returns keys "0", "1" and "3". A null repo, a null or empty id, or no visible event gives
     * three empty lists.
     */
    fun showEPGAsync(epgChannelID: String?): HashMap<String, ArrayList<String?>> {
        val programTimes = ArrayList<String?>()
        val programNames = ArrayList<String?>()
        val programProgressesPercentageLeft = ArrayList<String?>()
        val programsProgressPercentageLeft = HashMap<String, ArrayList<String?>>()
        if (Common.repo != null && epgChannelID != null && epgChannelID != "") {

            val epg = Common.repo?.getEPG(epgChannelID)

            if (epg != null && !epg.isEmpty()) {

                var programStart: String?
                var programEnd: String?
                var programName: String?
                var programDescription: String?
                var programProgressPercentageLeft: Int
                // Uses only the first visible event and up to three entries after it, then stops
                // at the break.
                for (i in 0 until epg.size) {
                    programStart = epg[i].start
                    programEnd = epg[i].stop
                    programName = epg[i].title
                    programDescription = epg[i].desc

                    var startTime = Common.epgTimeConverter(programStart, context)
                    var endTime = Common.epgTimeConverter(programEnd, context)
                    if (Common.isEventVisible(startTime, endTime, context)) { // don't show passed events

                        programProgressPercentageLeft = Common.getPercentageLeft(startTime, endTime, context)
                        // Skips the "now" block when the value is 0 or 100. For example, 30 left
                        // stores "70" under key "3".
                        if (programProgressPercentageLeft != 0 && 100 - programProgressPercentageLeft != 0)
                            if (programName != null && programName != "") {
                                programProgressesPercentageLeft.add(0, (100 - programProgressPercentageLeft).toString() + "")
                                programTimes.add(0, resources?.getString(R.string.now) + " " + programName)
                                programTimes.add(1, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                                programTimes.add(2, programDescription)
                            }

                        programNames.add(0, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                        programNames.add(1, programName)
                        programNames.add(2, programDescription)

                        if (i + 1 < epg.size) {
                            // the "next" entry is only shown when the current one was shown
                            val currentProgramName = programName

                            programStart = epg[i + 1].start
                            programEnd = epg[i + 1].stop
                            programName = epg[i + 1].title
                            programDescription = epg[i + 1].desc

                            startTime = Common.epgTimeConverter(programStart, context)
                            endTime = Common.epgTimeConverter(programEnd, context)

                            // Must match the check above: add(3) on a list shorter than 3 throws
                            // IndexOutOfBoundsException.
                            if (programProgressPercentageLeft != 0 && 100 - programProgressPercentageLeft != 0
                                && currentProgramName != null && currentProgramName != "") {
                                programTimes.add(3, resources?.getString(R.string.next) + " " + programName)
                                programTimes.add(4, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                                programTimes.add(5, programDescription)
                            }

                            programNames.add(3, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                            programNames.add(4, programName)
                            programNames.add(5, programDescription)
                        }

                        // Index 6 is valid here because i + 2 < size implies the block for i + 1
                        // already filled slots 3 to 5.
                        if (i + 2 < epg.size) {
                            programStart = epg[i + 2].start
                            programEnd = epg[i + 2].stop
                            programName = epg[i + 2].title
                            programDescription = epg[i + 2].desc

                            startTime = Common.epgTimeConverter(programStart, context)
                            endTime = Common.epgTimeConverter(programEnd, context)

                            programNames.add(6, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                            programNames.add(7, programName)
                            programNames.add(8, programDescription)
                        }

                        if (i + 3 < epg.size) {
                            programStart = epg[i + 3].start
                            programEnd = epg[i + 3].stop
                            programName = epg[i + 3].title
                            programDescription = epg[i + 3].desc

                            startTime = Common.epgTimeConverter(programStart, context)
                            endTime = Common.epgTimeConverter(programEnd, context)

                            programNames.add(9, programTimeFormat?.format(startTime) + " - " + programTimeFormat?.format(endTime))
                            programNames.add(10, programName)
                            programNames.add(11, programDescription)
                        }
                        break
                    }
                }
            }
        }

        programsProgressPercentageLeft["0"] = programTimes
        programsProgressPercentageLeft["1"] = programNames
        programsProgressPercentageLeft["3"] = programProgressesPercentageLeft

        return programsProgressPercentageLeft
    }

    // Hides the header/footer or the settings box if one is showing; otherwise resets the
    // margins, padding, background and focus of the video boxes for the selected screen and box.
    private fun smallScreenPlayerView() {
        // The dispatch is on screenChoice first, then on selectedBoxID. Every branch repeats the
        // same three-way check, so each call does only one of three things: hide the
        // header/footer, hide the settings box, or reset the selected box.
        if (screenChoice == "screen1" || screenChoice == "") {
            // The overlay checks sit inside each box branch. With a selectedBoxID outside "1" to
            // "4", even a visible header/footer or settings box is left showing.
            when (selectedBoxID) {
                "1" -> {
                    // The header/footer is checked before the settings box. If both are visible,
                    // the first call hides only the header/footer, the second hides the settings
                    // box, and only the third resets the box layout. A null header/footer compares
                    // unequal to VISIBLE, so it falls through to the next check.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE

                        }
                        // This returns early, so none of the margin, padding or focus changes
                        // below run on this call.
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            // RelativeLayout has no member of this name, so inside run this still
                            // writes the activity's field. It is cleared only when the settings
                            // box is the one being hidden.
                            blockLeftRightDPADEvent = false
                        }
                        // Like the header/footer case, this skips the box reset on this call.
                        return
                    } else {
                        // This runs on the screen1 root before constraintSetSmallScreen1.c and
                        // before the margin changes below. When bindingScreen1 is null, both calls
                        // receive null.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        // This is cleared before the layoutParams cast below. If that cast throws,
                        // the flag has already been set to false.
                        isFullScreenShowing = false
                        // The margin is 5 dp, converted with the display density. At density 2.0
                        // that gives 10f px. At density 1.5 it gives 7.5f, which toInt() below
                        // truncates to 7.
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // A null llScreen1 gives null params, so setMargins and the assignment are
                        // skipped. A non-null view whose layoutParams are not
                        // ConstraintLayout.LayoutParams throws here instead.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, smallMargin.toInt(), smallMargin.toInt())
                        // Assigning layoutParams back makes the view request a new layout.
                        // Changing the margins on the params object alone does not.
                        llScreen1?.layoutParams = params

                        // The padding is 3 dp. At density 2.0 that is 6 px. At density 1.5 it is
                        // 4.5, which toInt() truncates to 4, so it is never rounded up.
                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        // Restores the outline selector on the box being reset.
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable before requestFocus. requestFocus
                        // returns false on a view that is not focusable, and the other boxes need
                        // to be focusable to be reached by D-pad navigation.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        // Focus returns to the box that matches selectedBoxID.
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    // Same three-way check as box 1. Only one of the three actions happens per
                    // call.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // Same sequence as box 1, applied to llScreen2 and appVideoBox2 on the
                        // screen1 root.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 here, the left and bottom margins get the gap. Top and right
                        // are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(smallMargin.toInt(), 0, 0, smallMargin.toInt())
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 2
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    // Same three-way check as box 1. Only one of the three actions happens per
                    // call.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // Same sequence as box 1, applied to llScreen3 and appVideoBox3 on the
                        // screen1 root.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 here, the top and right margins get the gap. Left and bottom
                        // are set to 0.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            0,
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 3
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }

                "4" -> {
                    // Same three-way check as box 1. Only one of the three actions happens per
                    // call.
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // Same sequence as box 1, applied to llScreen4 and appVideoBox4 on the
                        // screen1 root.
                        Common.animationCompleteCallback(bindingScreen1?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen1?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 4 here, the left and top margins get the gap. Right and bottom
                        // are set to 0.
                        val params =
                            (if (llScreen4 != null) llScreen4!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen4?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox4?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox4?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 4
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox4?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen2") {
            // The screen2 branches match the same four box IDs, but they set different margin
            // patterns on the same llScreen views.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // From here on, the screen2 root is passed to both calls. A null
                        // bindingScreen2 passes null.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen2, only the bottom margin is set. The other three
                        // sides are set to 0, unlike box 1 in screen1.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        // Focus goes to box 1 after all four boxes have been made focusable.
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen2 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen2, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen2 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 in screen2, the left, top and right margins all get the gap.
                        // Only the bottom is set to 0.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // All four boxes are made focusable so that the requestFocus on box 3
                        // below can succeed.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }

                "4" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen2 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen2?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen2?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 4 in screen2, the left and top margins get the gap. Right and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen4 != null) llScreen4!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen4?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox4?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox4?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox4?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox4?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen3") {
            // Only box IDs "1" to "3" have branches in screen3. With "4", nothing happens, not
            // even hiding a visible overlay.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen3 root is passed to both calls. A null bindingScreen3 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen3?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen3, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // In this layout only boxes 1 to 3 are made focusable. The focusability of
                        // appVideoBox4 is left as it was.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen3 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen3?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen3, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable here, the same as box 1 of this
                        // layout.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen3 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen3?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen3?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 in screen3, the left and top margins get the gap, unlike box 3
                        // in screen2, which also sets the right margin.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable before focus moves to box 3.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen4") {
            // As in screen3, only box IDs "1" to "3" have branches. Any other ID leaves every view
            // as it is.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen4 root is passed to both calls. A null bindingScreen4 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen4?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen4, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable in screen4. appVideoBox4 is not
                        // touched.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen4 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen4?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen4, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

                "3" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen4 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen4?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen4?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 3 in screen4, the left and top margins get the gap. Right and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen3 != null) llScreen3!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(
                            smallMargin.toInt(),
                            smallMargin.toInt(),
                            0,
                            0
                        )
                        llScreen3?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox3?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox3?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 to 3 are made focusable before focus moves to box 3.
                        appVideoBox2?.isFocusable = true
                        appVideoBox3?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox3?.requestFocus()
                    }
                }
            }
        } else if (screenChoice == "screen5") {
            // Only box IDs "1" and "2" have branches in screen5. "3", "4" or an empty ID does
            // nothing.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen5 root is passed to both calls. A null bindingScreen5 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen5?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen5, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable in this layout. Boxes 3 and 4 keep
                        // whatever focusability they had.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen5 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen5?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen5?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen5, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable before focus moves to box 2.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

            }
        } else if (screenChoice == "screen6") {
            // As in screen5, only box IDs "1" and "2" have branches. Any other ID leaves overlays
            // and boxes unchanged.
            when (selectedBoxID) {
                "1" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // The screen6 root is passed to both calls. A null bindingScreen6 passes
                        // null.
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen6?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 1 in screen6, only the bottom margin is set. The other three
                        // sides are set to 0.
                        val params =
                            (if (llScreen1 != null) llScreen1!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, 0, 0, smallMargin.toInt())
                        llScreen1?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox1?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox1?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable in screen6, the same as in
                        // screen5.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox1?.requestFocus()
                    }
                }

                "2" -> {
                    if (headerFooterFinal?.visibility == View.VISIBLE) {
                        headerFooterFinal?.run {
                            startAnimation(fade_out)
                            visibility = View.GONE
                        }
                        return
                    } else if (settingsBoxFinal?.visibility == View.VISIBLE) {
                        settingsBoxFinal?.run {
                            startAnimation(
                                settingsBoxFadeOut
                            )
                            visibility = View.GONE
                            blockLeftRightDPADEvent = false
                        }
                        return
                    } else {
                        // This uses the screen6 root, the same as box 1 of this layout.
                        Common.animationCompleteCallback(bindingScreen6?.rootLayout)
                        constraintSetSmallScreen1.applyTo(bindingScreen6?.rootLayout)
                        isFullScreenShowing = false
                        val newMargin = 5f
                        val smallMargin =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newMargin,
                                resources.displayMetrics
                            )
                        // For box 2 in screen6, the top and right margins get the gap. Left and
                        // bottom are set to 0.
                        val params =
                            (if (llScreen2 != null) llScreen2!!.layoutParams else null) as ConstraintLayout.LayoutParams?
                        params?.setMargins(0, smallMargin.toInt(), smallMargin.toInt(), 0)
                        llScreen2?.layoutParams = params

                        val newPadding = 3f
                        val smallPadding =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                newPadding,
                                resources.displayMetrics
                            ).toInt()
                        appVideoBox2?.setPadding(
                            smallPadding,
                            smallPadding,
                            smallPadding,
                            smallPadding
                        )
                        appVideoBox2?.setBackgroundResource(R.drawable.selector_outline)
                        // Only boxes 1 and 2 are made focusable before focus moves to box 2.
                        appVideoBox2?.isFocusable = true
                        appVideoBox1?.isFocusable = true
                        appVideoBox2?.requestFocus()
                    }
                }

            }
        }
    }

    // Toggle the top and bottom control bars.
    private fun toggleHeaderAndFooter() {

        stopHeaderFooterRunnable()

        // A null bar counts as hidden and goes to the show branch.
        if (headerFooterFinal != null && headerFooterFinal!!.visibility == View.VISIBLE) {
            hideHeaderFooter(headerFooterFinal!!)
        } else {
            showHeaderFooter(headerFooterFinal)
            // Only showing the bars schedules an auto hide.
            autoHideAfterFewSeconds(3000)
        }

    }

    // Find which box currently has focus and toggle its mute state.
    fun checkCurrentBoxFocusAndMuteUmute() {

        // Only focused views tagged app_video_box_1 to app_video_box_4 are handled. Any other
        // focus leaves boxIDToMuteUnmute unchanged and toggles nothing.
        if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_1")) {

            boxIDToMuteUnmute = 1

            muteUnmute(1)

        } else if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_2")) {

            boxIDToMuteUnmute = 2

            muteUnmute(2)

        } else if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_3")) {

            boxIDToMuteUnmute = 3

            muteUnmute(3)

        } else if (currentFocus != null && currentFocus!!.getTag() != null && currentFocus!!.getTag().equals("app_video_box_4")) {

            boxIDToMuteUnmute = 4

            muteUnmute(4)

        }

    }

    // Return the first install time of the given app, or 0 if it is unknown.
    fun cit(context: Context?): Long {
        try {

            // A null context returns 0, and so does a package that cannot be found.
            context?.packageManager?.getPackageInfoCompat(context.packageName, 0)?.firstInstallTime
                ?.let { timestamp ->

                    return timestamp

                }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    // Compute whole days between two date strings in SimpleDateFormat.
    fun df(fr: SimpleDateFormat?, oldDate: String?, newDate: String?):Long {
        try {

            // Truncates toward zero, so 36 hours apart gives 1. The result is negative when
            // newDate is earlier. A null format, a null string or a parse failure returns 0
            // through the catch.
            return TimeUnit.DAYS.convert(fr?.parse(newDate!!)!!.time - fr.parse(oldDate!!)!!.time, TimeUnit.MILLISECONDS)

        } catch (e: Exception) {

        }

        return 0
    }

    // Cancel any running EPG load and start a new one for the given channel.
    fun fetchEPGFromDB(epgChannelId:String?, progressBar: ProgressBar?, tvCurrentProgram: TextView?,
                       tvCurrentProgramTime: TextView?, tvNextProgram:TextView?,
                       tvNextProgramTime:TextView?) {

        try{
                // Cancel the previous load so only the most recently requested channel's load
                // keeps running.
                if(fetchEPGFromDBJOB!= null && fetchEPGFromDBJOB!!.isActive){

                    fetchEPGFromDBJOB?.cancel()
                    fetchEPGFromDBJOB?.cancelChildren()

                }
            }catch (e: Exception){

            }

        // Runs off the main thread and is cancelled with the activity's lifecycle.
        fetchEPGFromDBJOB = lifecycleScope.launch(Dispatchers.IO) {

           updateEpgViews(progressBar,tvCurrentProgram,
               tvCurrentProgramTime,tvNextProgram,tvNextProgramTime,epgChannelId)

        }
    }

    fun setBlockLeftRightDPADEvent(value: Boolean) {
        blockLeftRightDPADEvent = value
    }

    fun getBlockLeftRightDPADEvent(): Boolean {
        return blockLeftRightDPADEvent
    }

    fun getBlockAllDPADEvents(): Boolean {
        return blockAllDPADEvents
    }

    fun getFade_out(): Animation? {
        return fade_out
    }

    fun getFade_in(): Animation? {
        return fade_in
    }

    fun getFr(): SimpleDateFormat? {
        return fr
    }

    // Get package info through the API that matches the device's SDK level.
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and above take PackageInfoFlags, so the int flags are widened to Long. Older
            // levels keep the deprecated int overload.
            getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }

    // Closes any open channel or category dialog and starts the chosen channel
    // in the currently active multiscreen box.
    fun handleChannelClick(streamID: String?, channelNum: String?, liveChannelDirectLink: String?) {

        SmartersLog.e("multiscreen logs", "handleChannelClick() called ")

        // Each dismiss is wrapped separately and its exceptions are swallowed. A dialog that fails
        // to close therefore never stops the channel from being started.
        try {
            if (customDialogLiveChannels != null) {
                if (customDialogLiveChannels != null && customDialogLiveChannels!!.isShowing) {
                    customDialogLiveChannels?.dismiss()
                }
            }
        } catch (exp: Exception) {
        }

        try {
            if (customDialogLiveCategories != null) {
                if (customDialogLiveCategories != null && customDialogLiveCategories!!.isShowing) {
                    customDialogLiveCategories?.dismiss()
                }
            }
        } catch (exp: Exception) {
        }

        // The URL stays empty when context is null or the app type is M3U. That empty string is
        // still stored in the active box's path below.
        var newStreamURL = ""

        if (context != null) {

            // Every app type except M3U and OneStream builds the URL from the shared base path.
            if (Common.getCurrentAPPType(context!!) != AppConst.TYPE_M3U && !(Common.getCurrentAPPType(
                    context!!
                ) == AppConst.TYPE_ONESTREAM_API)
            ) {
                // Plain string concatenation. For example, base "abc/", streamID "42" and
                // allowedFormat ".ts" give "abc/42.ts". A null streamID or allowedFormat is
                // appended as the text "null".
                newStreamURL =
                    Uri.parse(mFilePathGlobal + streamID + allowedFormat).toString()
                SmartersLog.e("multiscreen logs", "url using: $newStreamURL")
            } else if (Common.getCurrentAPPType(context!!) == AppConst.TYPE_ONESTREAM_API) {
                // OneStream plays the link it is given as is. A null link becomes an empty URL.
                newStreamURL = liveChannelDirectLink ?: ""
            }
        }


        // Fixes the URL once, so every branch below stores and plays the same value.
        val newStreamURL_temp = newStreamURL

        SmartersLog.e("multiscreen logs", "currentlyActiveBox: $newStreamURL_temp")
        // A branch acts only when that box's player exists. If the player is null, the path, the
        // channel number and the focus state are all left unchanged.
        if (currentlyActiveBox == 1) {
            // The path and channel number are recorded before playback starts. Both are set even
            // if the layout check below matches nothing.
            if (videoView1 != null) {
                mFilePath1 = newStreamURL_temp
                channelNum1 = channelNum
                // Makes the box focusable once it has a channel assigned.
                appVideoBox1?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order is logo, player, add-channel view, loading spinner,
                    // episode name, status box, status text, then EPG progress, current program,
                    // its time, next program and its time. If the chosen binding is null, the safe
                    // calls pass null for every view taken from it.
                    playFirstTime(
                        bindingScreen1?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen1?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen1?.screen1?.progressBar1,
                        bindingScreen1?.screen1?.tvCurrentProgram1,
                        bindingScreen1?.screen1?.tvCurrentTime1,
                        bindingScreen1?.screen1?.tvNextProgram1,
                        bindingScreen1?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen2") {
                    // Same call as the screen1 branch, with views taken from the layout 2 binding
                    // instead.
                    playFirstTime(
                        bindingScreen2?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen2?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen2?.screen1?.progressBar1,
                        bindingScreen2?.screen1?.tvCurrentProgram1,
                        bindingScreen2?.screen1?.tvCurrentTime1,
                        bindingScreen2?.screen1?.tvNextProgram1,
                        bindingScreen2?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen3") {
                    // Same call, with views taken from the layout 3 binding.
                    playFirstTime(
                        bindingScreen3?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen3?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen3?.screen1?.progressBar1,
                        bindingScreen3?.screen1?.tvCurrentProgram1,
                        bindingScreen3?.screen1?.tvCurrentTime1,
                        bindingScreen3?.screen1?.tvNextProgram1,
                        bindingScreen3?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen4") {
                    // Same call, with views taken from the layout 4 binding.
                    playFirstTime(
                        bindingScreen4?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen4?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen4?.screen1?.progressBar1,
                        bindingScreen4?.screen1?.tvCurrentProgram1,
                        bindingScreen4?.screen1?.tvCurrentTime1,
                        bindingScreen4?.screen1?.tvNextProgram1,
                        bindingScreen4?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen5") {
                    // Same call, with views taken from the layout 5 binding.
                    playFirstTime(
                        bindingScreen5?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen5?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen5?.screen1?.progressBar1,
                        bindingScreen5?.screen1?.tvCurrentProgram1,
                        bindingScreen5?.screen1?.tvCurrentTime1,
                        bindingScreen5?.screen1?.tvNextProgram1,
                        bindingScreen5?.screen1?.tvNextProgramTime1
                    )
                } else if (screenChoice == "screen6") {
                    // Same call, with views taken from the layout 6 binding.
                    playFirstTime(
                        bindingScreen6?.screen1?.ivChannelLogo1,
                        videoView1,
                        llAddChannel1,
                        appVideoLoading1,
                        bindingScreen6?.screen1?.tvEpisodeName1,
                        appVideoStatus1,
                        appVideoStatusText1,
                        bindingScreen6?.screen1?.progressBar1,
                        bindingScreen6?.screen1?.tvCurrentProgram1,
                        bindingScreen6?.screen1?.tvCurrentTime1,
                        bindingScreen6?.screen1?.tvNextProgram1,
                        bindingScreen6?.screen1?.tvNextProgramTime1
                    )
                }
            }
        } else if (currentlyActiveBox == 2) {
            // Box 2 mirrors box 1 and uses the screen2 include and playFirstTime2 for all six
            // layouts.
            if (videoView2 != null) {
                // Recorded before playback, just as for box 1.
                mFilePath2 = newStreamURL_temp
                channelNum2 = channelNum
                appVideoBox2?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order matches playFirstTime, with every view taken from the
                    // screen2 include.
                    playFirstTime2(
                        bindingScreen1?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen1?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen1?.screen2?.progressBar2,
                        bindingScreen1?.screen2?.tvCurrentProgram2,
                        bindingScreen1?.screen2?.tvCurrentTime2,
                        bindingScreen1?.screen2?.tvNextProgram2,
                        bindingScreen1?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen2") {
                    playFirstTime2(
                        bindingScreen2?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen2?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen2?.screen2?.progressBar2,
                        bindingScreen2?.screen2?.tvCurrentProgram2,
                        bindingScreen2?.screen2?.tvCurrentTime2,
                        bindingScreen2?.screen2?.tvNextProgram2,
                        bindingScreen2?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen3") {
                    playFirstTime2(
                        bindingScreen3?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen3?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen3?.screen2?.progressBar2,
                        bindingScreen3?.screen2?.tvCurrentProgram2,
                        bindingScreen3?.screen2?.tvCurrentTime2,
                        bindingScreen3?.screen2?.tvNextProgram2,
                        bindingScreen3?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen4") {
                    playFirstTime2(
                        bindingScreen4?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen4?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen4?.screen2?.progressBar2,
                        bindingScreen4?.screen2?.tvCurrentProgram2,
                        bindingScreen4?.screen2?.tvCurrentTime2,
                        bindingScreen4?.screen2?.tvNextProgram2,
                        bindingScreen4?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen5") {
                    playFirstTime2(
                        bindingScreen5?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen5?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen5?.screen2?.progressBar2,
                        bindingScreen5?.screen2?.tvCurrentProgram2,
                        bindingScreen5?.screen2?.tvCurrentTime2,
                        bindingScreen5?.screen2?.tvNextProgram2,
                        bindingScreen5?.screen2?.tvNextProgramTime2
                    )
                } else if (screenChoice == "screen6") {
                    playFirstTime2(
                        bindingScreen6?.screen2?.ivChannelLogo2,
                        videoView2,
                        llAddChannel2,
                        appVideoLoading2,
                        bindingScreen6?.screen2?.tvEpisodeName2,
                        appVideoStatus2,
                        appVideoStatusText2,
                        bindingScreen6?.screen2?.progressBar2,
                        bindingScreen6?.screen2?.tvCurrentProgram2,
                        bindingScreen6?.screen2?.tvCurrentTime2,
                        bindingScreen6?.screen2?.tvNextProgram2,
                        bindingScreen6?.screen2?.tvNextProgramTime2
                    )
                }
            }
        } else if (currentlyActiveBox == 3) {
            // Box 3 starts playback only for screen1 to screen4. For screen5 and screen6 the path
            // and channel number are stored, but playFirstTime3 is not called.
            if (videoView3 != null) {
                mFilePath3 = newStreamURL_temp
                channelNum3 = channelNum
                appVideoBox3?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order matches playFirstTime, with every view taken from the
                    // screen3 include.
                    playFirstTime3(
                        bindingScreen1?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen1?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen1?.screen3?.progressBar3,
                        bindingScreen1?.screen3?.tvCurrentProgram3,
                        bindingScreen1?.screen3?.tvCurrentTime3,
                        bindingScreen1?.screen3?.tvNextProgram3,
                        bindingScreen1?.screen3?.tvNextProgramTime3
                    )
                } else if (screenChoice == "screen2") {
                    playFirstTime3(
                        bindingScreen2?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen2?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen2?.screen3?.progressBar3,
                        bindingScreen2?.screen3?.tvCurrentProgram3,
                        bindingScreen2?.screen3?.tvCurrentTime3,
                        bindingScreen2?.screen3?.tvNextProgram3,
                        bindingScreen2?.screen3?.tvNextProgramTime3
                    )
                } else if (screenChoice == "screen3") {
                    playFirstTime3(
                        bindingScreen3?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen3?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen3?.screen3?.progressBar3,
                        bindingScreen3?.screen3?.tvCurrentProgram3,
                        bindingScreen3?.screen3?.tvCurrentTime3,
                        bindingScreen3?.screen3?.tvNextProgram3,
                        bindingScreen3?.screen3?.tvNextProgramTime3
                    )
                } else if (screenChoice == "screen4") {
                    playFirstTime3(
                        bindingScreen4?.screen3?.ivChannelLogo3,
                        videoView3,
                        llAddChannel3,
                        appVideoLoading3,
                        bindingScreen4?.screen3?.tvEpisodeName3,
                        appVideoStatus3,
                        appVideoStatusText3,
                        bindingScreen4?.screen3?.progressBar3,
                        bindingScreen4?.screen3?.tvCurrentProgram3,
                        bindingScreen4?.screen3?.tvCurrentTime3,
                        bindingScreen4?.screen3?.tvNextProgram3,
                        bindingScreen4?.screen3?.tvNextProgramTime3
                    )
                }
            }
        } else if (currentlyActiveBox == 4) {
            // Box 4 starts playback only for screen1 and screen2. For the other layouts the path
            // and channel number are stored, but playFirstTime4 is not called.
            if (videoView4 != null) {
                mFilePath4 = newStreamURL_temp
                channelNum4 = channelNum
                appVideoBox4?.isFocusable = true
                if (screenChoice == "screen1") {
                    // The argument order matches playFirstTime, with every view taken from the
                    // screen4 include.
                    playFirstTime4(
                        bindingScreen1?.screen4?.ivChannelLogo4,
                        videoView4,
                        llAddChannel4,
                        appVideoLoading4,
                        bindingScreen1?.screen4?.tvEpisodeName4,
                        appVideoStatus4,
                        appVideoStatusText4,
                        bindingScreen1?.screen4?.progressBar4,
                        bindingScreen1?.screen4?.tvCurrentProgram4,
                        bindingScreen1?.screen4?.tvCurrentTime4,
                        bindingScreen1?.screen4?.tvNextProgram4,
                        bindingScreen1?.screen4?.tvNextProgramTime4
                    )
                } else if (screenChoice == "screen2") {
                    playFirstTime4(
                        bindingScreen2?.screen4?.ivChannelLogo4,
                        videoView4,
                        llAddChannel4,
                        appVideoLoading4,
                        bindingScreen2?.screen4?.tvEpisodeName4,
                        appVideoStatus4,
                        appVideoStatusText4,
                        bindingScreen2?.screen4?.progressBar4,
                        bindingScreen2?.screen4?.tvCurrentProgram4,
                        bindingScreen2?.screen4?.tvCurrentTime4,
                        bindingScreen2?.screen4?.tvNextProgram4,
                        bindingScreen2?.screen4?.tvNextProgramTime4
                    )
                }
            }
        }
    }

    /**
     * Hides the layout chooser popup five seconds after a choice was made in it.
     */
    private fun hidePopupAfter5Seconds() {
        Handler(Looper.getMainLooper()).postDelayed({
            rootBinding?.screenPopup?.visibility = View.GONE
        }, 5000)
    }

    /**
     * Full screen for one pane in layout 1: with fullScreen its view's constraints are cleared so
     * it fills the screen, as the screen1 branch of the full-screen choice does; else layout 1 is
     * applied as it stands.
     */
    private fun screenNConstraints(viewId: Int, fullScreen: Boolean) {
        if (fullScreen) constraintSetMultiscreenLayout1.clear(viewId)
        constraintSetMultiscreenLayout1.applyTo(rootBinding!!.contraintLayoutMultiScreen)
        isFullScreenShowing = fullScreen
    }

    private fun screen2Constraints(fullScreen: Boolean) = screenNConstraints(R.id.video_view_multiscreen_2, fullScreen)
    private fun screen3Constraints(fullScreen: Boolean) = screenNConstraints(R.id.video_view_multiscreen_3, fullScreen)
    private fun screen4Constraints(fullScreen: Boolean) = screenNConstraints(R.id.video_view_multiscreen_4, fullScreen)

    /**
     * Refills the shared live favourites list from the ordered stream ids read from the realtime
     * database, then refreshes the categories adapter.
     */
    private suspend fun updateLiveFavorites(liveCategoriesList: List<String>) {
        AppConst.liveFavouritesList.clear()
        withContext(Dispatchers.IO) {
            for (id in liveCategoriesList) {
                val liveStreamItems = Common.repo?.getSingleLiveMovieInfoFromDB(id, "live")
                if (liveStreamItems != null && liveStreamItems.streamId == id) {
                    AppConst.liveFavouritesList.add(liveStreamItems)
                }
            }
        }
        multiPlayerCategoriesAdapter?.let {
            if (it.itemCount > 0) it.notifyFavorites()
        }
    }

    fun hideShadowBehindDialog() {
        viewDialogShadow?.visibility = View.GONE
    }

    //Unmute only the chosen screen's player and mute the others
    fun muteUnmute(screen: Int) {
        // Any value outside 1 to 4 matches no branch, so every player keeps its current mute
        // state.
        when (screen) {
            1 -> {
                videoView1?.unMutePlayer()
                videoView2?.mutePlayer()
                videoView3?.mutePlayer()
                videoView4?.mutePlayer()
            }

            2 -> {
                videoView1?.mutePlayer()
                videoView2?.unMutePlayer()
                videoView3?.mutePlayer()
                videoView4?.mutePlayer()
            }

            3 -> {
                videoView1?.mutePlayer()
                videoView2?.mutePlayer()
                videoView3?.unMutePlayer()
                videoView4?.mutePlayer()
            }

            4 -> {
                videoView1?.mutePlayer()
                videoView2?.mutePlayer()
                videoView3?.mutePlayer()
                videoView4?.unMutePlayer()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before the ConstraintSet loads below, which read this context.
        context = this
        screenChoice = Common.getScreenTypeMultiScreen(this@MultiScreenIJKActivity)

        rootBinding = ActivityMultiScreenBinding.inflate(layoutInflater)
        setContentView(rootBinding?.root)

        // Set custom background for the activity layout
        if (AppConst.useCustomAppBackgrounds) {
            rootBinding?.apply {
                screenPopup.setBackgroundResource(R.drawable.custom_bg)
            }
        }

        //Get url and channel num from intent
        try {
            if (intent != null) {
                if (intent.hasExtra(AppConst.URL)) {
                    // If the extra is present but null, the exception is swallowed and mFilePath1
                    // stays uninitialized, so any later read of it throws.
                    mFilePath1 = intent.getStringExtra(AppConst.URL)!!
                }
                if (intent.hasExtra("CHANNEL_NUM")) {
                    // getIntExtra returns 0 when the extra is not an Int, so channelNum1 becomes
                    // "0" in that case.
                    val tempValue = intent.getIntExtra("CHANNEL_NUM", 0)
                    channelNum1 = tempValue.toString()
                }
            }
        } catch (e: Exception) {
        }

        //init constraint sets
        constraintSetMultiscreenLayout1.load(context, R.layout.activity_multi_screen_layout_1)
        constraintSetMultiscreenLayout2.load(context, R.layout.activity_multi_screen_layout_2)
        constraintSetMultiscreenLayout3.load(context, R.layout.activity_multi_screen_layout_3)
        constraintSetMultiscreenLayout4.load(context, R.layout.activity_multi_screen_layout_4)
        constraintSetMultiscreenLayout5.load(context, R.layout.activity_multi_screen_layout_5)
        constraintSetMultiscreenLayout6.load(context, R.layout.activity_multi_screen_layout_6)

        loginSharedPreferences =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        settingsPreferences =
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, MODE_PRIVATE)
        setUserMaxConnectionsValue()

        //Menu options shift focus
        rootBinding?.deafult?.onFocusChangeListener =
            OnFocusChangeListenerMultiScreenChooserPopup(rootBinding?.deafult)
        rootBinding?.screen1?.onFocusChangeListener =
            OnFocusChangeListenerMultiScreenChooserPopup(rootBinding?.screen1)
        rootBinding?.screen2?.onFocusChangeListener =
            OnFocusChangeListenerMultiScreenChooserPopup(rootBinding?.screen2)
        rootBinding?.screen3?.onFocusChangeListener =
            OnFocusChangeListenerMultiScreenChooserPopup(rootBinding?.screen3)
        rootBinding?.screen4?.onFocusChangeListener =
            OnFocusChangeListenerMultiScreenChooserPopup(rootBinding?.screen4)
        rootBinding?.screen5?.onFocusChangeListener =
            OnFocusChangeListenerMultiScreenChooserPopup(rootBinding?.screen5)

        // Gives the popup an initial focus target for D-pad navigation.
        rootBinding?.deafult?.requestFocus()

        //Menu choice: default
        rootBinding?.deafult?.setOnClickListener {
            //Hide shadow and popup : mute players 2, 3, 4; restart first player; destroy others'
            hideShadowBehindDialog()
            hidePopupAfter5Seconds()
            muteUnmute(1)
            // Throws if the player is still null when the menu is clicked.
            videoView1!!.restartPlayerIfNeeded()
            videoView2!!.destroyPlayerIfNeeded()
            videoView3!!.destroyPlayerIfNeeded()
            videoView4!!.destroyPlayerIfNeeded()
            isFullScreenShowing = false
            // "defaultScreen" holds only while startPreview runs, then reverts to "screen1" so a
            // later full-screen choice still takes the screen1 branch.
            screenChoice = "defaultScreen"
            constraintSetMultiscreenLayout1.applyTo(rootBinding!!.contraintLayoutMultiScreen)
            videoView1!!.startPreview()
            screenChoice = "screen1"
        }

        //Menu choice: Single screen
        rootBinding?.screen1?.setOnClickListener {
            hideShadowBehindDialog()
            hidePopupAfter5Seconds()
            muteUnmute(1)
            videoView1!!.unMutePlayer()
            videoView1!!.restartPlayerIfNeeded()
            videoView2!!.destroyPlayerIfNeeded()
            videoView3!!.destroyPlayerIfNeeded()
            videoView4!!.destroyPlayerIfNeeded()
            isFullScreenShowing = false
            screenChoice = "screen1"
            constraintSetMultiscreenLayout1.applyTo(rootBinding!!.contraintLayoutMultiScreen)
            videoView1!!.startPreview()
        }

        //Menu choice: Screen 2
        rootBinding?.screen2?.setOnClickListener {
            hideShadowBehindDialog()
            hidePopupAfter5Seconds()
            muteUnmute(2)
            videoView1!!.destroyPlayerIfNeeded()
            videoView2!!.unMutePlayer()
            videoView2!!.restartPlayerIfNeeded()
            videoView3!!.destroyPlayerIfNeeded()
            videoView4!!.destroyPlayerIfNeeded()
            isFullScreenShowing = false
            screenChoice = "screen2"
            constraintSetMultiscreenLayout1.applyTo(rootBinding!!.contraintLayoutMultiScreen)
            videoView1!!.startPreview()
        }

        //Menu choice: Screen 3
        rootBinding?.screen3?.setOnClickListener {
            hideShadowBehindDialog()
            hidePopupAfter5Seconds()
            muteUnmute(3)
            videoView1!!.destroyPlayerIfNeeded()
            videoView2!!.destroyPlayerIfNeeded()
            videoView3!!.unMutePlayer()
            videoView3!!.restartPlayerIfNeeded()
            videoView4!!.destroyPlayerIfNeeded()
            isFullScreenShowing = false
            screenChoice = "screen3"
            constraintSetMultiscreenLayout1.applyTo(rootBinding!!.contraintLayoutMultiScreen)
            videoView1!!.startPreview()
        }

        //Menu choice: Screen 4
        rootBinding?.screen4?.setOnClickListener {
            hideShadowBehindDialog()
            hidePopupAfter5Seconds()
            muteUnmute(4)
            videoView1!!.destroyPlayerIfNeeded()
            videoView2!!.destroyPlayerIfNeeded()
            videoView3!!.destroyPlayerIfNeeded()
            videoView4!!.unMutePlayer()
            videoView4!!.restartPlayerIfNeeded()
            isFullScreenShowing = false
            screenChoice = "screen4"
            constraintSetMultiscreenLayout1.applyTo(rootBinding!!.contraintLayoutMultiScreen)
            videoView1!!.startPreview()
        }

        //Menu choice: Full screen
        rootBinding?.screen5?.setOnClickListener {
            hideShadowBehindDialog()
            hidePopupAfter5Seconds()
            // 0 matches no branch in muteUnmute, so full screen keeps the current mute states.
            muteUnmute(0)

            // Any other screenChoice value, such as an unexpected stored type, matches no branch
            // and the full-screen choice does nothing beyond hiding the popup.
            if (screenChoice == "screen1") {
                // clear changes the stored set itself, so every later applyTo of layout 1, from
                // any menu choice, reuses it without this view's constraints.
                constraintSetMultiscreenLayout1.clear(R.id.video_view_multiscreen_1)
                constraintSetMultiscreenLayout1.applyTo(rootBinding!!.contraintLayoutMultiScreen)
                videoView1!!.startPreviewWhatsapp()
            } else if (screenChoice == "screen2") {
                //If the side panel is closed, go full screen
                if (videoView2!!.linearLayoutContainer.visibility != View.VISIBLE) {
                    // Player 1 is destroyed first so the chosen player restarts without it still
                    // running.
                    videoView1!!.destroyPlayerIfNeeded()
                    videoView2!!.restartPlayerIfNeeded()
                    videoView2!!.startPreviewWhatsapp()
                    screen2Constraints(true)
                } else {
                    videoView2!!.startPreviewWhatsapp()
                    screen2Constraints(false)
                }
            } else if (screenChoice == "screen3") {
                //If the side panel is closed, go full screen
                if (videoView3!!.linearLayoutContainer.visibility != View.VISIBLE) {
                    videoView1!!.destroyPlayerIfNeeded()
                    videoView3!!.restartPlayerIfNeeded()
                    videoView3!!.startPreviewWhatsapp()
                    screen3Constraints(true)
                } else {
                    videoView3!!.startPreviewWhatsapp()
                    screen3Constraints(false)
                }
            } else if (screenChoice == "screen4") {
                //If the side panel is closed, go full screen
                if (videoView4!!.linearLayoutContainer.visibility != View.VISIBLE) {
                    videoView1!!.destroyPlayerIfNeeded()
                    videoView4!!.restartPlayerIfNeeded()
                    videoView4!!.startPreviewWhatsapp()
                    screen4Constraints(true)
                } else {
                    videoView4!!.startPreviewWhatsapp()
                    screen4Constraints(false)
                }
            }
        }
        rootBinding?.deafult?.setOnClickListener { selectMultiscreenLayout1(this, it) }
        rootBinding?.screen1?.setOnClickListener { selectMultiscreenLayout2(this, it) }
        rootBinding?.screen2?.setOnClickListener { selectMultiscreenLayout3(this, it) }
        rootBinding?.screen3?.setOnClickListener { selectMultiscreenLayout4(this, it) }
        rootBinding?.screen4?.setOnClickListener { selectMultiscreenLayout5(this, it) }
        rootBinding?.screen5?.setOnClickListener { selectMultiscreenLayout6(this, it) }


        // Favorites are fetched once here only in Firebase storage mode; other modes skip the
        // fetch.
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
            getLiveFavoritesFromFirebaseOneTime()

        prepareChannelPlayingParams()
        initializeVariables()

        AppConst.shouldAnimateFragmentOnResume = false

        handleBackPress()
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // Runs after super.onDestroy, and a failure while releasing is swallowed so
            // destruction still completes.
            release(0)
        } catch (e: Exception) {
        }
    }

    // D-pad keys move focus between the video boxes or the fullscreen controls; media keys toggle playback.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // The all-keys block is tested before the fullscreen branch, so it stops D-pad
                // movement in both modes.
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    // While neither the header/footer nor the settings box is visible, the first
                    // D-pad press in fullscreen does not move focus. It falls through to show the
                    // header and focus play or pause.
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        // Pause moves up to back whether or not the header is visible. Play moves
                        // only while the header is visible.
                        if (currentFocus == ivPauseFinal || (currentFocus == ivPlayFinal && headerFooterFinal?.visibility == View.VISIBLE)) {
                            ivBackFinal?.requestFocus()
                            return true
                        }
                        // Settings is on the top edge, so up is consumed to keep focus there.
                        if (currentFocus == ivSettingsFinal) {
                            return true
                        }
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) return true
                        }
                        if (currentFocus == llAspectRatioFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (ivPlayFinal?.visibility == View.VISIBLE) {
                                    ivPlayFinal?.requestFocus()
                                    return true
                                } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                                    ivPauseFinal?.requestFocus()
                                    return true
                                }
                            }
                        }
                        // Returning false hands the key to the framework's default focus search.
                        return false
                    }
                    // Whichever of play and pause is visible gets focus. If neither is, the key is
                    // returned unhandled even though the header has just been shown.
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    // Each screenChoice gives its own box arrangement. True with no focus change
                    // marks an edge, so focus never leaves the video boxes. A focus outside the
                    // listed boxes, or an unmatched screenChoice, reaches the final return false.
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                // screen1 treats the boxes as a 2x2 grid, with 1 and 2 on top and
                                // 3 and 4 below. Up from 3 goes to 1 and up from 4 goes to 2.
                                appVideoBox3 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                // screen2 puts box 1 alone on top. Every box in the lower row goes
                                // up to 1, and down from 1 lands on 3.
                                appVideoBox2, appVideoBox3, appVideoBox4 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                // screen3 has box 1 on top, with 2 and 3 below. Up from either
                                // lower box returns to 1.
                                appVideoBox2, appVideoBox3 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> return true
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                // screen4 has 1 and 2 on top with 3 below. Only 3 can move up, and
                                // it always goes to 1.
                                appVideoBox3 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                // screen5 has 1 and 2 side by side, so vertical keys are consumed
                                // without moving.
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                // screen6 stacks 1 above 2, so only vertical moves change focus
                                // and horizontal keys are consumed.
                                appVideoBox2 -> {
                                    appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        // Down from back goes to play or pause, whichever is visible. It is
                        // returned unhandled if neither is.
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (ivPlayFinal?.visibility == View.VISIBLE) {
                                    ivPlayFinal?.requestFocus()
                                    return true
                                } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                                    ivPauseFinal?.requestFocus()
                                    return true
                                }
                                return false
                            }

                        }
                        // Settings moves down to aspect ratio only while the header is visible.
                        // With only the settings box shown, the key falls through to false.
                        if (currentFocus == ivSettingsFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                llAspectRatioFinal?.requestFocus()
                                return true
                            }
                        }
                        // Pause and play both sit directly above the aspect-ratio control.
                        if (currentFocus == ivPauseFinal) {
                            llAspectRatioFinal?.requestFocus()
                            return true
                        }
                        if (currentFocus == ivPlayFinal && headerFooterFinal?.visibility == View.VISIBLE) {
                            llAspectRatioFinal?.requestFocus()
                            return true
                        }
                        return false
                    }
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    appVideoBox4?.requestFocus()
                                    return true
                                }

                                appVideoBox3, appVideoBox4 -> return true
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                appVideoBox2, appVideoBox3, appVideoBox4 -> return true
                                appVideoBox1 -> {
                                    appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                appVideoBox2, appVideoBox3 -> return true
                                appVideoBox1 -> {
                                    appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> {
                                    appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    // This check applies only in fullscreen, and there it wins over all left/right
                    // focus moves and over revealing the header. Grid navigation never reads it.
                    if (blockLeftRightDPADEvent) return true
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        if (currentFocus == ivPauseFinal) {
                            return true
                        }
                        if (currentFocus == ivPlayFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) return true
                        }
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                // Back and settings share a row whose order flips with the locale.
                                // In RTL, left from back reaches settings. In LTR back is the left
                                // end, so the key is only consumed.
                                if (Common.isSelectedLocaleRTL(context)) {
                                    ivSettingsFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (currentFocus == ivSettingsFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (!Common.isSelectedLocaleRTL(context)) {
                                    ivBackFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        return false
                    }
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                appVideoBox2 -> {
                                    // In RTL locales left and right swap. In LTR box 2 is right of
                                    // box 1, so left moves to 1. In RTL box 1 is the leftmost, so
                                    // its left key moves to 2 instead. A key that would cross an
                                    // edge is consumed without moving focus.
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox4?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    // In screen2, box 3 sits between 2 and 4 in the lower row. It
                                    // is the only box that moves in both locale directions.
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox4?.requestFocus() else appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    return true
                                }
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (blockAllDPADEvents) return true
                if (isFullScreenShowing) {
                    if (blockLeftRightDPADEvent) return true
                    if (headerFooterFinal?.visibility == View.VISIBLE || settingsBoxFinal?.visibility == View.VISIBLE) {
                        // Right from play or pause goes to the aspect-ratio control. Play counts
                        // only while the header is visible.
                        if (currentFocus == ivPauseFinal || (currentFocus == ivPlayFinal && headerFooterFinal?.visibility == View.VISIBLE)) {
                            llAspectRatioFinal?.requestFocus()
                            return true
                        }
                        if (currentFocus == ivSettingsFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                // This mirrors the left-key rule. Right from settings reaches back
                                // only in RTL, and right from back reaches settings only in LTR.
                                if (Common.isSelectedLocaleRTL(context)) {
                                    ivBackFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        if (currentFocus == ivBackFinal) {
                            if (headerFooterFinal?.visibility == View.VISIBLE) {
                                if (!Common.isSelectedLocaleRTL(context)) {
                                    ivSettingsFinal?.requestFocus()
                                }
                                return true
                            }
                        }
                        return false;
                    }
                    showHeaderFooter(headerFooterFinal)
                    if (ivPlayFinal?.visibility == View.VISIBLE) {
                        ivPlayFinal?.requestFocus()
                        return true
                    } else if (ivPauseFinal?.visibility == View.VISIBLE) {
                        ivPauseFinal?.requestFocus()
                        return true
                    }
                    return false
                } else {
                    when (screenChoice) {
                        "screen1" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox4?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen2" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus() else appVideoBox4?.requestFocus()
                                    return true
                                }

                                appVideoBox4 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen3" -> {
                            when (currentFocus) {
                                appVideoBox1 -> return true
                                appVideoBox2 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox3?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen4" -> {
                            when (currentFocus) {
                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }

                                appVideoBox1 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox3 -> {
                                    return true
                                }
                            }
                        }

                        "screen5" -> {
                            when (currentFocus) {
                                appVideoBox1 -> {
                                    if (!Common.isSelectedLocaleRTL(context)) appVideoBox2?.requestFocus()
                                    return true
                                }

                                appVideoBox2 -> {
                                    if (Common.isSelectedLocaleRTL(context)) appVideoBox1?.requestFocus()
                                    return true
                                }
                            }
                        }

                        "screen6" -> {
                            when (currentFocus) {
                                appVideoBox1, appVideoBox2 -> return true
                            }
                        }
                    }
                }
                return false
            }

            KeyEvent.KEYCODE_SPACE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
                -> {
                try {
                    // These keys are always consumed, so they never reach super even while rq is
                    // false. Any exception from playPause, including the failed assertion on a
                    // null event, is dropped without effect.
                    if (rq) playPause(event!!)
                } catch (_: Exception) {
                }
                return true
            }

            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * onPause and onStop both run release(0), and every failure is swallowed. The second call
     * therefore acts on boxes the first one already paused or released.
     */
    override fun onStop() {
        super.onStop()
        SmartersLog.e("multuscreen", "onStop called")
        try {
            release(0)
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        SmartersLog.e("multuscreen", "onPause called")
        try {
            release(0)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the stored mute choice after returning to the foreground. boxIDToMuteUnmute
        // starts at 0.
        muteUnmute(boxIDToMuteUnmute)

    }

    // boxID 0 releases all four boxes, 1..4 releases only that box and clears its source
    fun release(boxID: Int) {
        val canAllReleased: Boolean = boxID == 0

        try {
            if (canAllReleased || boxID == 1) {
                // The playing flag is cleared before the null check, so it resets even when this
                // box has no view.
                isFirstBoxAlreadyPlaying = false
                videoView1?.pause()
                if (videoView1 != null) {
                    // With background play enabled the player is only moved to the background, not
                    // stopped and released, so its playback survives this call.
                    if (!videoView1!!.isBackgroundPlayEnabled) {
                        videoView1?.stopPlayback()
                        videoView1?.release(true)
                        videoView1?.stopBackgroundPlay()
                    } else {
                        videoView1?.enterBackground()
                    }

                    // UnsatisfiedLinkError is an Error, not an Exception, so the outer catch would
                    // not stop it. It gets its own catch so a missing native library cannot abort
                    // the rest of the release.
                    try {
                        IjkMediaPlayer.native_profileEnd()
                    } catch (e: UnsatisfiedLinkError) {
                    } catch (e: Exception) {
                    }

                    // Only a single-box release clears the stored path and URI. release(0) keeps
                    // all four paths.
                    if (boxID == 1) {
                        mFilePath1 = ""
                        videoView1?.mUri = null
                        appVideoLoading1?.visibility = View.GONE
                    }
                }
            }

            if (canAllReleased || boxID == 2) {
                isSecondBoxAlreadyPlaying = false
                videoView2?.pause()
                if (videoView2 != null) {
                    if (!videoView2!!.isBackgroundPlayEnabled) {
                        videoView2?.stopPlayback()
                        videoView2?.release(true)
                        videoView2?.stopBackgroundPlay()
                    } else {
                        videoView2?.enterBackground()
                    }

                    try {
                        IjkMediaPlayer.native_profileEnd()
                    } catch (e: UnsatisfiedLinkError) {
                    } catch (e: Exception) {
                    }

                    if (boxID == 2) {
                        mFilePath2 = ""
                        videoView2?.mUri = null
                        appVideoLoading2?.visibility = View.GONE
                    }
                }
            }

            if (canAllReleased || boxID == 3) {
                isThirdBoxAlreadyPlaying = false
                videoView3?.pause()
                if (videoView3 != null) {
                    if (!videoView3!!.isBackgroundPlayEnabled) {
                        videoView3?.stopPlayback()
                        videoView3?.release(true)
                        videoView3?.stopBackgroundPlay()
                    } else {
                        videoView3?.enterBackground()
                    }

                    try {
                        IjkMediaPlayer.native_profileEnd()
                    } catch (e: UnsatisfiedLinkError) {
                    } catch (e: Exception) {
                    }

                    if (boxID == 3) {
                        mFilePath3 = ""
                        videoView3?.mUri = null
                        appVideoLoading3?.visibility = View.GONE
                    }
                }
            }

            if (canAllReleased || boxID == 4) {
                isFourthBoxAlreadyPlaying = false
                videoView4?.pause()
                if (videoView4 != null) {
                    if (!videoView4!!.isBackgroundPlayEnabled) {
                        videoView4?.stopPlayback()
                        videoView4?.release(true)
                        videoView4?.stopBackgroundPlay()
                    } else {
                        videoView4?.enterBackground()
                    }

                    try {
                        IjkMediaPlayer.native_profileEnd()
                    } catch (e: UnsatisfiedLinkError) {
                    } catch (e: Exception) {
                    }

                    if (boxID == 4) {
                        mFilePath4 = ""
                        videoView4?.mUri = null
                        appVideoLoading4?.visibility = View.GONE
                    }
                }
            }

            currentlyActiveScreensPlaying = listOf(isFirstBoxAlreadyPlaying, isSecondBoxAlreadyPlaying, isThirdBoxAlreadyPlaying, isFourthBoxAlreadyPlaying).count { it }
            SmartersLog.e("multuscreen", "release called")
        } catch (e: Exception) {
        }
    }

    fun stopHeaderFooterRunnable() {
        // The handler is lateinit. The catch also covers the UninitializedPropertyAccessException
        // thrown if this runs before it is assigned.
        try {
            hideShowHeaderFooterHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    fun showChannelsPopup(catID: String) {
        val dialog = CustomDialogLiveChannels(this, catID)
        customDialogLiveChannels = dialog
        dialog.show()
        // Both listeners are attached after show(). The dismiss listener hides the shadow that
        // showShadowBehindDialog makes visible.
        customDialogLiveChannels?.setOnDismissListener {
            viewDialogShadow?.visibility = View.GONE
        }
        // Throttle repeated UP/DOWN presses inside the channels popup
        customDialogLiveChannels?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(p0: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event != null && event.action == KeyEvent.ACTION_DOWN)
                    || (keyCode == KeyEvent.KEYCODE_DPAD_UP && event != null && event.action == KeyEvent.ACTION_DOWN)
                ) {
                    // A DOWN or UP press that comes less than DpadPauseTime ms after the last one
                    // is consumed and never reaches the list. DPADLastPressTime is shared by every
                    // channels popup this activity opens.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()
                }
                return false
            }
        })
    }

    fun showHeaderFooter(headerFooterLayout: LinearLayout?) {
        // Only a GONE layout is faded in. Calls while it is already visible do not restart the
        // animation.
        if (headerFooterLayout != null && headerFooterLayout.visibility == View.GONE) {
            headerFooterLayout.startAnimation(fade_in)
            headerFooterLayout.visibility = View.VISIBLE
        }
    }

    fun showShadowBehindDialog() {
        viewDialogShadow?.visibility = View.VISIBLE
    }

    fun ux(): Int {
        return 0
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // ENTER and CENTER are consumed only in fullscreen. Otherwise they fall out of the
            // when and reach the final super call.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (isFullScreenShowing) {
                    dPADCenterPressedInFullScreen()
                    return true
                }
            }

            // Every arrow key cancels the pending hide and schedules a new one 3000 ms later. The
            // key is consumed, so super never sees it.
            KeyEvent.KEYCODE_DPAD_UP -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(3000)
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(3000)
                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(3000)
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                stopHeaderFooterRunnable()
                autoHideAfterFewSeconds(3000)
                return true
            }

            else -> return super.onKeyUp(keyCode, event)
        }
        // Reached only by ENTER or DPAD_CENTER when not in fullscreen. Every other branch returns.
        return super.onKeyUp(keyCode, event)
    }

    /**
     * A full-window popup that fills the activity's category fields and then calls
     * loadCategoriesFromDB, which writes into them.
     */
    inner class CustomDialogLiveCategories(a: Activity) : Dialog(a) {
        private val c: Activity = a

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.categories_popup)

            // Called after setContentView so the window fills the screen. The null background
            // drops the default dialog frame.
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(null)

            // These ids are looked up in the popup's own layout and stored on the activity, so
            // they refer to the most recently created categories popup.
            containerLoadingCategories = findViewById(R.id.container_loading_categories)
            rvCategories = findViewById(R.id.rv_categories)
            tvNoLiveCategoryAvailable = findViewById(R.id.tv_no_record_found)

            try {
                val ivLogo: ImageView? = findViewById(R.id.iv_logo)
                // In night mode the plain logo is used, otherwise the _dark variant.
                if (Common.getNightMode(c)) {
                    ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog)
                } else {
                    ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog_dark)
                }
            } catch (e: Exception) {
            }

            loadCategoriesFromDB()
        }
    }

    /**
     * Like the categories popup, but it loads channels for catID. onCreate, and so the load, runs
     * on the first show().
     */
    inner class CustomDialogLiveChannels(a: Activity, catID: String) : Dialog(a) {
        private val c: Activity = a
        private val catID: String = catID

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.live_channels_popup_multiscreen)

            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(null)

            // The tv_no_record_found id is shared with the categories layout. Each popup looks it
            // up in its own content.
            containerLoadingChannels = findViewById(R.id.container_loading_channels)
            rvChannels = findViewById(R.id.rv_channels)
            tvNoLiveChannelAvailable = findViewById(R.id.tv_no_record_found)

            try {
                val ivLogo: ImageView? = findViewById(R.id.iv_logo)
                if (Common.getNightMode(c)) {
                    ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog)
                } else {
                    ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog_dark)
                }
            } catch (e: Exception) {
            }
            loadChannelsFromDB(catID)
        }
    }

    /**
     * Reads maxConnectionsInTestline when onCreate runs, so set that field before showing the
     * dialog.
     */
    inner class CustomDialogMaxConnectionsReached(c1: Activity) :
        Dialog(c1) {
        private val c: Activity
        var tvBtn: TextView? = null
        var btnOk: LinearLayout? = null
        var tvMaxConnectionLimit: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The layout must be set first, or the findViewById calls below return null.
            setContentView(R.layout.custom_layout_max_connections_reached)
            btnOk = findViewById<LinearLayout>(R.id.btn_ok)
            tvMaxConnectionLimit = findViewById<TextView>(R.id.tv_max_connection_limit)
            tvBtn = findViewById<TextView>(R.id.tv_ok)
            if (tvMaxConnectionLimit != null) {
                // The limit is passed as text, so 0 is shown as "0" rather than being hidden.
                tvMaxConnectionLimit!!.text = getString(
                    R.string.max_connections_available,
                    getString(R.string.max_connections),
                    maxConnectionsInTestline.toString()
                )

            }
            if (btnOk != null) {
                // The listener goes on before requestFocus so the initial focus already fires it
                // and whitens the OK text.
                btnOk!!.onFocusChangeListener = OnFocusChangeAccountListener()
            }
            if (btnOk != null) {
                btnOk!!.requestFocus()
            }
            if (btnOk != null) {
                btnOk!!.setOnClickListener{
                    // The shadow view is hidden here before dismissing.
                    if(viewDialogShadow!=null){
                        viewDialogShadow?.visibility = View.GONE
                    }
                    dismiss()
                }
            }
        }

        init {
            c = c1
        }

        /**
         * Only a view tagged "btn_ok" is restyled; any other tag is ignored. Every exception is
         * swallowed, leaving the text colour as it was.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        if (view != null && view.tag == "btn_ok") {
                            //make layout's text white
                            if (tvBtn != null) tvBtn!!.setTextColor(
                                ResourcesCompat.getColor(
                                    this@CustomDialogMaxConnectionsReached.context.resources,
                                    R.color.white, null
                                )
                            )
                        }
                    } else {
                        // The theme colour is looked up even when the tag check below fails.
                        val primaryColor: Int = Common.getColorAccordingToTheme(
                            this@CustomDialogMaxConnectionsReached.context, R.attr.text_color
                        )
                        if (view != null && view.tag == "btn_ok") {
                            //make layout's text the theme color
                            if (tvBtn != null) tvBtn!!.setTextColor(primaryColor)

                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

    }

    /**
     * Scales the view given to the constructor, not viewToFocus, so one listener can enlarge a
     * different view from the one that took focus. For example, 1.2 grows it by 20% over 300 ms.
     */
    inner class OnFocusChangeListenerMultiScreenChooserPopup(private val view: View?) :
        View.OnFocusChangeListener {
        override fun onFocusChange(viewToFocus: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    performScaleXAnimation(1.2f, view)
                    performScaleYAnimation(1.2f, view)
                } catch (ignored: Exception) {
                }
            } else {
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
            }
        }


        private fun performScaleXAnimation(x: Float, view: View?) {

            // With a single target value, ObjectAnimator starts from the current scale, so a quick
            // focus change reverses from mid-animation instead of jumping.
            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", x)
            scaleX.duration = 300L
            scaleX.start()
        }


        private fun performScaleYAnimation(y: Float, view: View?) {

            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", y)
            scaleY.duration = 300L
            scaleY.start()
        }


    }

    /**
     * Branches on the tag of the view given to the constructor. Tags are compared with "=="
     * against strings, so a tag set as the Int 1 matches nothing here.
     */
    inner class OnFocusChangeListenerMain(private val view: View?) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(viewToFocus: View, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // Tags app_video_box_1 to 4 select the box for muteUnmute. Tags "1" to "3" and
                    // "9" get the focused shadow and grow 8%. Tags "4" to "7", "13", "14" and "44"
                    // get the light shadow without scaling. Any other tag does nothing.
                    if (view != null && view.tag != null) {
                        if (view.tag == "app_video_box_1") {
                            // The field is stored before the call, so it already holds the new box
                            // while muteUnmute runs.
                            boxIDToMuteUnmute = 1
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view.tag == "app_video_box_2") {
                            boxIDToMuteUnmute = 2
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view.tag == "app_video_box_3") {
                            boxIDToMuteUnmute = 3
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view.tag == "app_video_box_4") {
                            boxIDToMuteUnmute = 4
                            muteUnmute(boxIDToMuteUnmute)

                        } else if (view != null && view.tag != null && view.tag == "1" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && view.tag == "2" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && view.tag == "3" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && view.tag == "4" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "5" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "6" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "7" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "8" ) {
                            // tag "8" keeps its background on focus

                        }else if (view != null && view.tag != null && view.tag == "9" ) {
                            view.setBackgroundResource(R.drawable.icon_shadow_focused)
                            performScaleXAnimation(1.08f)
                            performScaleYAnimation(1.08f)
                        }else if (view != null && view.tag != null && (view.tag == "10" || view.tag == "11" || view.tag == "12") ) {
                            // tags "10" to "12" keep their background on focus

                        }else if (view != null && view.tag != null && view.tag == "13" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "14" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }else if (view != null && view.tag != null && view.tag == "44" ) {
                            view.background = ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.icon_shadow_light, null
                            )

                        }
                    }
                } catch (ignored: Exception) {
                }
            } else {
                // Focus loss reverses the gain styles. Tags "1" to "3" and "9" go back to
                // icon_shadow at scale 1.0. The light-shadow tags lose their background entirely
                // (null). Video box tags have no branch, so boxIDToMuteUnmute stays set and
                // muteUnmute is not called.
                if (view != null && view.tag == "1") {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && view.tag == "2" ) {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && view.tag == "3" ) {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && view.tag == "4" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "5" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "6" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "7" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "8" ) {
                    // tag "8" keeps its background on focus loss

                }else if (view != null && view.tag != null && view.tag == "9" ) {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.icon_shadow, null
                    )
                    performScaleXAnimation(1.0f)
                    performScaleYAnimation(1.0f)
                    performAlphaAnimation(hasFocus)
                }else if (view != null && view.tag != null && (view.tag == "10" || view.tag == "11" || view.tag == "12") ) {
                    // tags "10" to "12" keep their background on focus loss

                }else if (view != null && view.tag != null && view.tag == "13" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "14" ) {
                    view.background = null

                }else if (view != null && view.tag != null && view.tag == "44" ) {
                    view.background = null

                }
            }
        }

        /**
         * Scale animations here and in the popup listener both run for 300 ms, so growing and
         * shrinking take the same time.
         */
        private fun performScaleXAnimation(x: Float) {

            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", x)
            scaleX.duration = 300L
            scaleX.start()
        }
        private fun performAlphaAnimation(hasFocus: Boolean) {
            if(hasFocus){
                val x1 = if (hasFocus) 0.6f else 0.5f
                val ALPHA = ObjectAnimator.ofFloat(view, "alpha", x1)
                ALPHA.duration = 150L
                ALPHA.start()

            }

        }


        private fun performScaleYAnimation(y: Float) {

            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", y)
            scaleY.duration = 300L
            scaleY.start()
        }


    }

}
