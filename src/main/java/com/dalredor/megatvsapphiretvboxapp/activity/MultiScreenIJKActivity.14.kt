package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen1
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen3
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen4
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog

class MultiScreenIJKActivity : BaseActivity() {

    private var context: Context? = null
    private var appVideoStatus1: LinearLayout? = null
    private var appVideoStatus2: LinearLayout? = null
    private var appVideoStatus3: LinearLayout? = null
    private var appVideoStatus4: LinearLayout? = null
    private var appVideoBox1: LinearLayout? = null
    private var appVideoBox2: LinearLayout? = null
    private var appVideoBox3: LinearLayout? = null
    private var appVideoBox4: LinearLayout? = null
    private var videoView1: SmartersPlayerIJKMultiscreen1? = null
    private var videoView2: SmartersPlayerIJKMultiscreen2? = null
    private var videoView3: SmartersPlayerIJKMultiscreen3? = null
    private var videoView4: SmartersPlayerIJKMultiscreen4? = null
    private var ivPauseFinal: ImageView? = null
    private var ivPlayFinal: ImageView? = null
    private var ivBackFinal: ImageView? = null
    private var currentAPPType: String? = null
    private var settingsPreferences: SharedPreferences? = null
    private var loginSharedPreferences: SharedPreferences? = null
    private var allowedFormat: String? = ""
    private var mFilePathGlobal: String = ""
    private var currentlyActiveBox: Int = 0
    private var currentlyActiveScreensPlaying: Int = 0
    private var videoViewFinal: FrameLayout? = null

    /**
     * Toggles whichever of the four player types videoViewFinal holds; nothing happens until that
     * player is prepared or if it matches none of them.
     */
    private fun playPause(event: KeyEvent?) {
        if (videoViewFinal is SmartersPlayerIJKMultiscreen1) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen1).playerIsPrepared) {
                // Only a first key press (repeatCount 0) on a playing player clicks the play icon;
                // a null event, a held-key repeat or a stopped player clicks the pause icon
                // instead.
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen1).isPlaying) {
                    ivPlayFinal?.performClick()
                } else {
                    ivPauseFinal?.performClick()
                }
            }
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen2) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen2).playerIsPrepared) {
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen2).isPlaying) {
                    ivPlayFinal?.performClick()
                } else {
                    ivPauseFinal?.performClick()
                }
            }
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen3) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen3).playerIsPrepared) {
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen3).isPlaying) {
                    ivPlayFinal?.performClick()
                } else {
                    ivPauseFinal?.performClick()
                }
            }
        } else if (videoViewFinal is SmartersPlayerIJKMultiscreen4) {
            if ((videoViewFinal as SmartersPlayerIJKMultiscreen4).playerIsPrepared) {
                if (event != null && event.repeatCount == 0 && (videoViewFinal as SmartersPlayerIJKMultiscreen4).isPlaying) {
                    ivPlayFinal?.performClick()
                } else {
                    ivPauseFinal?.performClick()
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
                    if (mServerUrlFinal != null && !mServerUrlFinal.startsWith("rmtp://")) {
                        mServerUrlFinal = "rmtp://" + mServerUrlFinal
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
}
