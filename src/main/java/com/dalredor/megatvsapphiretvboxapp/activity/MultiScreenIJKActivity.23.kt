package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMultiScreenBinding
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Hosts four IJK multiscreen players in one ConstraintLayout and switches their arrangement from a
 * popup menu by applying preloaded ConstraintSets.
 */
class MultiScreenIJKActivity : BaseActivity() {

    //Context
    internal var context: Context? = null

    //View Binding
    private var rootBinding: ActivityMultiScreenBinding? = null

    //SharedPreferences
    private var loginSharedPreferences: SharedPreferences? = null
    private var settingsPreferences: SharedPreferences? = null

    //Views
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null
    private var viewDialogShadow: View? = null

    //Constraint Set
    private var constraintSetMultiscreenLayout1 = ConstraintSet()
    private var constraintSetMultiscreenLayout2 = ConstraintSet()
    private var constraintSetMultiscreenLayout3 = ConstraintSet()
    private var constraintSetMultiscreenLayout4 = ConstraintSet()
    private var constraintSetMultiscreenLayout5 = ConstraintSet()
    private var constraintSetMultiscreenLayout6 = ConstraintSet()

    //Channel IDs' and Paths
    private lateinit var mFilePath1: String
    private var channelNum1: String? = null

    //Player States
    var isFullScreenShowing: Boolean = false
        /**
         * Only this activity changes the flag; other classes can only read it.
         */
        private set
    /**
     * Holds "screen1" until onCreate replaces it with the stored screen type, and the full-screen
     * choice reads it to pick which player to enlarge.
     */
    private var screenChoice = "screen1"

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
}
