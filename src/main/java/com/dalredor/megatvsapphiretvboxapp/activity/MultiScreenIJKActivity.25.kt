package com.dalredor.megatvsapphiretvboxapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.text.SimpleDateFormat
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class MultiScreenIJKActivity : BaseActivity() {

    private val DpadPauseTime = 0

    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null
    private lateinit var mFilePath1: String
    private lateinit var mFilePath2: String
    private lateinit var mFilePath3: String
    private lateinit var mFilePath4: String

    private var appVideoLoading1: ProgressBar? = null
    private var appVideoLoading2: ProgressBar? = null
    private var appVideoLoading3: ProgressBar? = null
    private var appVideoLoading4: ProgressBar? = null


    private lateinit var hideShowHeaderFooterHandler: Handler
    var fade_in: Animation? = null
    var fade_out: Animation? = null
    private var viewDialogShadow: View? = null

    var fr: SimpleDateFormat? = null

    private var isFirstBoxAlreadyPlaying = false
    private var isSecondBoxAlreadyPlaying = false
    private var isThirdBoxAlreadyPlaying = false
    private var isFourthBoxAlreadyPlaying = false

    var blockAllDPADEvents = false
    var blockLeftRightDPADEvent = false

    private var DPADLastPressTime: Long = 0

    // Categories popup views
    private var containerLoadingCategories: LinearLayout? = null
    private var rvCategories: DpadRecyclerView? = null
    private var tvNoLiveCategoryAvailable: TextView? = null

    // Channels popup views
    private var customDialogLiveChannels: CustomDialogLiveChannels? = null
    private var containerLoadingChannels: LinearLayout? = null
    private var rvChannels: DpadRecyclerView? = null
    private var tvNoLiveChannelAvailable: TextView? = null

    // Fullscreen check
    var isFullScreenShowing = false
    private var boxIDToMuteUnmute = 0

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
                        videoView1?.setMUri(null)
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
                        videoView2?.setMUri(null)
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
                        videoView3?.setMUri(null)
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
                        videoView4?.setMUri(null)
                        appVideoLoading4?.visibility = View.GONE
                    }
                }
            }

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

}
