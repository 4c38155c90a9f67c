/*
 * Pairs the TV box with an account by showing a six-digit code as text and as a QR image. It then
 * polls a server until the code is linked to playlist credentials, logs in with them and registers
 * the playlist locally. onResume calls generateCodeOnTV, which asks FirebasePresenter for a code;
 * onTVCodeGenerateSuccess checks the MD5 in the reply, shows the code and starts a 60-second
 * CountDownTimer that calls verifyCodeOnTV every fifth tick and requests a new code when it runs
 * out. A matching verify reply fills the credential fields, which proceedToLogin hands to
 * LoginPresenter according to the login type. The LoginInterface callbacks then save the account
 * details to preferences and either add the playlist to Common.repo and open ImportDataActivity or
 * show a status, duplicate or error message.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeGenerateCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeVerifyCallBack
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLoginWithMobileBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.LoginInterface
import com.dalredor.megatvsapphiretvboxapp.interfaces.OnTVCodeProcessListener
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.presenter.FirebasePresenter
import com.dalredor.megatvsapphiretvboxapp.presenter.LoginPresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.security.SecureRandom
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements OnTVCodeProcessListener for the code generate and verify replies and LoginInterface
 * for the login replies. Both presenters are built with this activity as an argument, and they
 * report back through the overrides in this class.
 */
class LoginWithMobileActivity : BaseActivity(), OnTVCodeProcessListener, LoginInterface {
    /**
     * Nullable view binding, assigned once in onCreate; nearly every access still checks it and
     * the target view before use.
     */
    var binding: ActivityLoginWithMobileBinding? = null
    private var context: Context? = null
    /**
     * The single timer that drives both the on-screen countdown and the periodic verification.
     * cancelTimerIfRunning is called before it is replaced, so two timers never tick and verify at
     * once.
     */
    private var countDownTimerCodeGenerated: CountDownTimer? = null
    private var firebasePresenter: FirebasePresenter? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var loginPresenter: LoginPresenter? = null
    /**
     * Assigned in showPlaylistStatusDialog before the dialog is shown. Its button listener can
     * only fire after that, so it never reads this property uninitialised.
     */
    private lateinit var playlistStatusDialog: AlertDialog
    /**
     * Replaced by a new dialog on every showProgressLoader call; dismissProgressLoader acts on
     * whichever instance is stored here.
     */
    var progressDialog: CustomDialogProgressLoader? = null
    /**
     * The bitmap that encodes randomFirebase. It is kept in a field because the blink animation
     * swaps it into ivQrCode only after the fade-out ends.
     */
    var recentlyGeneratedQRCode: Bitmap? = null
    /**
     * Counts timer ticks since the last verification attempt; it is reset to 0 in onResume and
     * after each attempt.
     */
    private var secondsCounter = 0
    private var settingsPreferencesSharedPref: SharedPreferences? = null

    /**
     * Lifetime of one displayed code: 60000 ms, which is 60 one-second ticks before the timer's
     * onFinish requests a new code.
     */
    private var codeExpiryTimeInMilli = 60000
    /**
     * Nonce made for each verification by generateRandomNumberNew. It is hashed into the verify
     * request and again into the expected reply, so it must not change between verifyCodeOnTV and
     * onTVCodeVerificationSuccess.
     */
    private var randomNew = ""
    /**
     * The six-digit code shown on screen and encoded in the QR image. It is sent with both the
     * generate request and every verify request.
     */
    var randomFirebase = ""
    private val secureRandom = SecureRandom()

    /**
     * Verification period in ticks. With 1000 ms ticks, verifyCodeOnTV runs about every 5 seconds,
     * so roughly 12 times during one 60-second code.
     */
    private var codeVerifyTimeInSec = 5
    /**
     * Taken from the type field of the verify reply. proceedToLogin compares it with
     * AppConst.TYPE_API and the OneStream types to choose the login path.
     */
    private var loginType = ""

    //Save Login Details Locally after successful login...
    private var username = ""
    /**
     * Set from the verify reply before proceedToLogin; the login callbacks read this value to save
     * the password and to build the playlist record.
     */
    private var passwordGlobal = ""
    /**
     * The playlist name from the verify reply; both login callbacks store it as the name of the
     * registered playlist.
     */
    private var playlistName = ""
    /**
     * Set from the dns field of the verify reply; proceedToLogin saves it under the MAG server-URL
     * preference.
     */
    private var serverUrl = ""
    /**
     * Holds the icon names "0" to "10", filled by arrangePlaylistImagesArray in onCreate. The icon
     * getter indexes into it, so it must be filled before any login callback reads the icon.
     */
    private var playlistImagesList = ArrayList<String>()

    /**
     * To manage dynamic playlist icon based on the playlist index
     */
    private val playlistIconForCurrentUser: String
        /**
         * Advances a counter kept in the playlist icon preferences and maps the new value to an
         * icon name. A stored index is incremented and saved. When the stored value is the default
         * -1, the number of users in Common.repo seeds the counter instead. Every read of this
         * property therefore writes to preferences.
         */
        private get() {
            //Get saved index of the last used playlist icon
            val sharedPref: SharedPreferences? =
                getSharedPreferences(AppConst.PLAYLIST_ICON_PREFERENCES, MODE_PRIVATE)
            val playlistIndexToBeUsed: Int
            val lastSavedIndexOfPlaylistIcon: Int? = sharedPref?.getInt(
                "playlist_icon_index",
                -1
            )
            // This branch runs when a real index is stored, or when the preference file is null.
            // In the null case the second read is also null, so the new index becomes -1 + 1 = 0.
            if (lastSavedIndexOfPlaylistIcon == null || lastSavedIndexOfPlaylistIcon != -1) { /* if object is not null then check for its value */
                playlistIndexToBeUsed = (sharedPref?.getInt(
                    "playlist_icon_index",
                    -1
                ) ?: -1) + 1 /* that means skip this block because default -1 is no reason to execute it :) */
                // Saved so the next playlist gets the following index; for example, a saved 4
                // becomes 5 here and 6 on the next read.
                sharedPref?.edit()?.putInt("playlist_icon_index", playlistIndexToBeUsed)
                    ?.apply()
            } else {
                // No index has been saved yet, so the counter starts from the number of playlists
                // already in the repository. Three saved users give index 3, and a null repository
                // or an empty list gives 0.
                var usersList: ArrayList<MultiUserDBModel>? =
                    Common.repo?.getAllUsers()
                if (usersList == null) usersList = ArrayList()
                playlistIndexToBeUsed = if (usersList.isEmpty()) {
                    0
                } else {
                    usersList.size
                }
                sharedPref?.edit()?.putInt("playlist_icon_index", playlistIndexToBeUsed)
                    ?.apply()
            }

            /*if previous icon index was found more than 100 then it needs to be reset the icon drawable*/if (playlistIndexToBeUsed < 100) {
                // Within the branch for indexes below 100, the index is turned into text so that a
                // single digit can be chosen.
                val indexStr = playlistIndexToBeUsed.toString() + ""
                // Two-digit indexes use their last digit: 23 → "23" → '3' → playlistImagesList[3]
                // = "3", and 10 gives "0". Single digits index the list directly, so 7 gives "7".
                return if (indexStr.length > 1) {
                    /*Converting integer to char array and assigned only second char*/
                    val charArray = indexStr.toCharArray()
                    playlistImagesList[charArray[1].digitToInt()]
                } else {
                    playlistImagesList[playlistIndexToBeUsed]
                }
            }
            // Reached for indexes of 100 and above; for example, 100 returns "1".
            return "1"
        }
    /**
     * Clears the list first, so a repeated call does not append duplicates, and then adds the
     * eleven names "0" to "10" in index order.
     */
    private fun arrangePlaylistImagesArray() {
        playlistImagesList.clear()
        playlistImagesList.add("0")
        playlistImagesList.add("1")
        playlistImagesList.add("2")
        playlistImagesList.add("3")
        playlistImagesList.add("4")
        playlistImagesList.add("5")
        playlistImagesList.add("6")
        playlistImagesList.add("7")
        playlistImagesList.add("8")
        playlistImagesList.add("9")
        playlistImagesList.add("10")
    }

    /**
     * @param view pass target view here
     * description It will handle the blink effect on any view passed
     */
    private fun blinkEffectAndUpdateValue(view: View?) {
        // Fades the view out over 500 ms, swaps in the new content once the fade-out ends or is
        // cancelled, then fades it back in over 500 ms. One update therefore takes about a second.
        if (view != null) {
            val animationBlinkOut =
                ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
            animationBlinkOut.duration = 500
            val animationBlinkIn =
                ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
            animationBlinkIn.duration = 500
            // Both the end and the cancel handlers swap the content and start the fade-in. A
            // cancelled fade-out still finishes with the new value shown at full opacity.
            animationBlinkOut.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        // Posted to the main looper so that the view update and the start of the
                        // fade-in run on the UI thread.
                        Handler(Looper.getMainLooper()).post {
                            // The content comes from fields, not from the view passed in. Any
                            // TextView leads to tvYourCode showing randomFirebase, and any
                            // ImageView leads to ivQrCode showing recentlyGeneratedQRCode.
                            if (view is TextView) {
                                if (binding != null && binding!!.tvYourCode != null) binding!!.tvYourCode.setText(
                                    randomFirebase
                                )
                            } else if (view is ImageView) {
                                if (binding != null && binding!!.ivQrCode != null) binding!!.ivQrCode.setImageBitmap(
                                    recentlyGeneratedQRCode
                                )
                            }
                            animationBlinkIn.start()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    try {
                        Handler(Looper.getMainLooper()).post {
                            if (view is TextView) {
                                if (binding != null && binding!!.tvYourCode != null) binding!!.tvYourCode.setText(
                                    randomFirebase
                                )
                            } else if (view is ImageView) {
                                if (binding != null && binding!!.ivQrCode != null) binding!!.ivQrCode.setImageBitmap(
                                    recentlyGeneratedQRCode
                                )
                            }
                            animationBlinkIn.start()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            animationBlinkOut.start()
        }
    }

    /**
     * Does nothing on this screen; generateCodeOnTV and proceedToLogin show the loader themselves.
     */
    override fun atStart() {}
    /**
     * The login callbacks call this directly before they navigate or open a dialog, so the
     * progress loader is closed first.
     */
    override fun onFinish() {
        try {
            dismissProgressLoader()
        } catch (exception: Exception) {
        }
    }

    /**
     * Shows the error text as a toast; an empty string shows nothing.
     */
    override fun onFailed(errorMessage: String?) {
        if (errorMessage.toString().length > 0) Common.showToast(this, "" + errorMessage)
    }

    /**
     * Does nothing on this screen.
     */
    override fun stopLoader(message: String?) {}
    /**
     * Multi-DNS failures are reported like any other login failure; the URL list is not used here.
     */
    override fun stopLoaderMultiDNS(urls: ArrayList<String>?, message: String?) {
        loginFailed(message!!)
    }

    /**
     * Stops the current countdown if there is one. It is called before a new timer starts, in
     * onPause and onStop, and after a matching verify reply so that polling ends.
     */
    private fun cancelTimerIfRunning() {
        try {
            if (countDownTimerCodeGenerated != null) {
                countDownTimerCodeGenerated!!.cancel()
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Encodes the code into a bitmap and blinks ivQrCode to reveal it only when encoding
     * succeeded; if it fails, the previous image stays on screen.
     */
    private fun createQrCode(code: String) {
        recentlyGeneratedQRCode = generateQRCode(code)
        if (recentlyGeneratedQRCode != null) {
            blinkEffectAndUpdateValue(binding?.ivQrCode)
        }
    }

    /**
     * Renders a 400×400 QR bit matrix pixel by pixel into an RGB_565 bitmap, with set bits black
     * and the rest white. Returns null if ZXing throws WriterException.
     */
    private fun generateQRCode(text: String): Bitmap? {
        val writer = QRCodeWriter()
        try {
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 400, 400)
            val w = bitMatrix.width
            val h = bitMatrix.height
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            for (x in 0 until w) {
                for (y in 0 until h) {
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }

    private fun generateRandomNumberForFirebase() {
        // nextInt(999999) returns 0 to 999998, and %06d pads the value to six characters, so 42
        // becomes "000042" and the shown code always has six digits.
        val randomNumber6Digits = secureRandom.nextInt(999999)
        randomFirebase = String.format("%06d", randomNumber6Digits)
    }

    private fun generateRandomNumberNew() {
        // nextInt(8378600) returns 0 to 8378599, and adding 10000 gives 10000 to 8388599. The
        // nonce therefore has five to seven digits; for example, 0 becomes "10000".
        val randomNumber7Digits = secureRandom.nextInt(8378600)
        randomNew = (randomNumber7Digits + 10000).toString() + ""
    }

    /**
     * Inflates the layout, picks the logo for the theme, opens the login and settings preferences,
     * creates both presenters and fills the icon list. The first code is requested in onResume,
     * not here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginWithMobileBinding.inflate(
            layoutInflater
        )
        setContentView(binding?.root)
        /*change logo with respect to theme*/
        try {
            // Night mode shows logo_login and day mode shows logo_login_dark; any exception leaves
            // the layout's default logo.
            if (Common.getNightMode(this)) {
                if (binding != null && binding!!.ivLogo != null) binding!!.ivLogo.setImageResource(
                    R.drawable.logo_login
                )
            } else {
                if (binding != null && binding!!.ivLogo != null) binding!!.ivLogo.setImageResource(
                    R.drawable.logo_login_dark
                )
            }
        } catch (e: Exception) {
        }
        context = this
        // generateCodeOnTV calls this again before every code request, just before
        // Common.randomNumber is hashed.
        Common.GetRandomNumber()
        firebasePresenter = FirebasePresenter(this, this)
        loginPreferencesSharedPref =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        settingsPreferencesSharedPref =
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // Created here and created again in proceedToLogin before each login attempt.
        loginPresenter = LoginPresenter(this, context)
        arrangePlaylistImagesArray()
        // Focus starts on the refresh button, so the remote's select key can request a new code
        // through the same generateCodeOnTV path that onResume uses.
        if (binding != null && binding!!.btnRefreshCode != null) binding!!.btnRefreshCode.requestFocus()
        if (binding != null && binding!!.btnRefreshCode != null) binding!!.btnRefreshCode.setOnClickListener { view: View? ->
            generateCodeOnTV()
        }
    }

    /**
     * The timer is cancelled in both onStop and onPause, so no verification runs while the screen
     * is hidden; onResume restarts the cycle with a new code.
     */
    override fun onStop() {
        super.onStop()
        cancelTimerIfRunning()
    }

    override fun onPause() {
        super.onPause()
        try {
            cancelTimerIfRunning()
        } catch (exception: Exception) {
        }
    }

    /**
     * Sets the request flag to true and resets the tick counter before asking for a new code. The
     * first verification then comes five ticks after the new timer starts, and a request left
     * pending before the pause does not block it.
     */
    override fun onResume() {
        super.onResume()
        AppConst.requestCompleted = true
        secondsCounter = 0
        generateCodeOnTV()
    }

    /**
     * Requests a new pairing code. It shows the loader, draws a new randomFirebase and sends it
     * with the device ID, the current yyyy-MM and an MD5 of
     * username*salt*Common.randomNumber*month. The reply arrives in onTVCodeGenerateSuccess or
     * onTVCodeGenerateFailed.
     */
    fun generateCodeOnTV() {
        try {
            showProgressLoader()
            val uuid = Common.getUniqueDeviceID(context)
            val date = Date()
            // The month string is hashed into the request, and the reply check builds it again. A
            // reply that arrives after the month has changed no longer matches and gets error 602.
            val formatter = SimpleDateFormat("yyyy-MM")
            val dateNow = formatter.format(date)
            Common.GetRandomNumber()
            generateRandomNumberForFirebase()
            val secret = Common.md5(AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + Common.randomNumber + "*" + dateNow.toString())
            if (firebasePresenter != null) {
                firebasePresenter!!.generateTVCode(
                    AppConst.SBP_PANEL_API_USERNAME,
                    AppConst.SBP_PANEL_API_PASSWORD,
                    dateNow,
                    secret,
                    uuid,
                    randomFirebase
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts the code only when result contains "success" and sc matches, ignoring case, the MD5
     * of username*FIREBASE_SALT_RETURNED*Common.randomNumber*month. It then reveals the code and
     * QR image and starts the timer. A wrong or missing sc gives error 602, and an empty code
     * gives error 601.
     */
    override fun onTVCodeGenerateSuccess(body: TVCodeGenerateCallBack?) {
        dismissProgressLoader()
        try {
            if (body != null && !body.result.isNullOrEmpty() && body.result!!.contains("success") && body.sc != null) {
                val payloadFromServer = body.sc!!
                val date = Date()
                val formatter = SimpleDateFormat("yyyy-MM")
                val dateNow = formatter.format(date)
                // Common.randomNumber must still hold the value used in generateCodeOnTV; a newer
                // code request made before this reply arrives changes it, and the check then
                // fails.
                if (payloadFromServer.equals(Common.md5(AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.FIREBASE_SALT_RETURNED + "*" + Common.randomNumber + "*" + dateNow.toString()), ignoreCase = true)) {
                    if (binding != null && binding!!.btnRefreshCode != null) binding!!.btnRefreshCode.requestFocus()
                    if (randomFirebase != "") {
                        blinkEffectAndUpdateValue(binding?.tvYourCode)
                        createQrCode(randomFirebase)
                        if (binding != null && binding!!.containerCode != null) binding!!.containerCode.visibility =
                            View.VISIBLE
                        // Polling starts only here, after a reply has passed the check; the call
                        // also cancels any earlier timer.
                        runCountDownTimerAndVerifyCodeAtIntervalOf5Sec()
                    } else {
                        if (binding != null && binding!!.containerCode != null) binding!!.containerCode.visibility =
                            View.INVISIBLE
                        Common.showToast(
                            this,
                            "Error Code:601 =>" + resources.getString(R.string.something_wrong)
                        )
                    }
                } else {
                    // When the hash does not match, the old code stays visible but no timer
                    // starts. Nothing is verified until the user presses refresh or the screen
                    // resumes.
                    if (binding != null && binding!!.btnRefreshCode != null) binding!!.btnRefreshCode.requestFocus()
                    if (binding != null && binding!!.containerCode != null) binding!!.containerCode.visibility =
                        View.VISIBLE
                    Common.showToast(
                        this,
                        "Error Code:602 =>" + resources.getString(R.string.something_wrong)
                    )
                }
            } else {
                // The body, result or sc is missing, so the code is hidden, error 602 is shown and
                // no timer starts.
                if (binding != null && binding!!.btnRefreshCode != null) binding!!.btnRefreshCode.requestFocus()
                if (binding != null && binding!!.containerCode != null) binding!!.containerCode.visibility =
                    View.INVISIBLE
                Common.showToast(
                    this,
                    "Error Code:602 =>" + resources.getString(R.string.something_wrong)
                )
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Network or server failure: the container stays visible and focus returns to refresh. No
     * timer starts, so a new code needs the refresh button or a resume.
     */
    override fun onTVCodeGenerateFailed() {
        try {
            dismissProgressLoader()
            if (binding != null && binding!!.containerCode != null) binding!!.containerCode.visibility =
                View.VISIBLE
            if (binding != null && binding!!.btnRefreshCode != null) binding!!.btnRefreshCode.requestFocus()
            Common.showToast(this, resources.getString(R.string.something_wrong))
        } catch (exception: Exception) {
        }
    }

    /**
     * description it will verify after particular seconds
     */
    private fun runCountDownTimerAndVerifyCodeAtIntervalOf5Sec() {
        // Any earlier timer is cancelled first, so only one countdown and one poller run at a
        // time.
        cancelTimerIfRunning()
        try {
            countDownTimerCodeGenerated =
                object : CountDownTimer(codeExpiryTimeInMilli.toLong(), 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        try {
                            if (binding != null && binding!!.tvRefreshCodeSec != null) binding!!.tvRefreshCodeSec.text =
                                "" + millisUntilFinished / 1000
                            // Each tick adds 1, so the counter reaches codeVerifyTimeInSec on
                            // every fifth tick and is then set back to 0.
                            secondsCounter++
                            if (secondsCounter >= codeVerifyTimeInSec) {
                                secondsCounter = 0 //reset counter then
                                // AppConst.requestCompleted keeps verify requests from
                                // overlapping. It is cleared before each request, and in this file
                                // only onResume sets it true again; while it is false, ticks skip
                                // verification.
                                if (AppConst.requestCompleted) { //safety check
                                    AppConst.requestCompleted = false
                                    verifyCodeOnTV()
                                }
                            }
                        } catch (exception: Exception) {
                        }
                    }

                    override fun onFinish() {
                        // When the code expires a new one is requested, and that request's success
                        // reply starts a new timer. The cycle repeats every 60 seconds until an
                        // account is linked.
                        generateCodeOnTV()
                    }
                }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Polls the server with the current code. It creates a new randomNew and sends it with
     * randomFirebase, the device ID, the month and an MD5 of username*salt*randomNew*month. The
     * reply arrives in onTVCodeVerificationSuccess or onTVCodeVerificationFailed.
     */
    fun verifyCodeOnTV() {
        try {
            val uuid = Common.getUniqueDeviceID(context)
            val date = Date()
            // Our string is username*salt*number*yyyy-MM
            val formatter = SimpleDateFormat("yyyy-MM")
            val dateNow = formatter.format(date)
            generateRandomNumberNew()
            val secret = Common.md5(AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + randomNew + "*" + dateNow.toString())
            if (firebasePresenter != null) {
                firebasePresenter!!.verifyTVCode(
                    AppConst.SBP_PANEL_API_USERNAME,
                    AppConst.SBP_PANEL_API_PASSWORD,
                    dateNow,
                    secret,
                    uuid,
                    randomFirebase,
                    randomNew
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Acts only when result contains "success", sc and data are present and sc matches the MD5 of
     * username*FIREBASE_SALT_RETURNED*randomNew*month. Any other reply is ignored without a
     * message, and the timer keeps polling.
     */
    override fun onTVCodeVerificationSuccess(body: TVCodeVerifyCallBack?) {
        try {
            dismissProgressLoader()
            if (body != null && !body.result.isNullOrEmpty() && body.result!!.contains("success") && body.sc != null && body.data != null) {
                val payloadFromServer = body.sc!!
                val date = Date()
                val formatter = SimpleDateFormat("yyyy-MM")
                val dateNow = formatter.format(date)
                val secret =
                    AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.FIREBASE_SALT_RETURNED + "*" + randomNew + "*" + dateNow.toString()
                if (payloadFromServer.equals(Common.md5(secret), ignoreCase = true)) {
                    var urlToLoadData: String? = ""
                    // Each credential is passed through Common.ukde only when it is present. A
                    // missing field keeps the value left from an earlier reply.
                    if (!body.data?.username.isNullOrEmpty()) username =
                        Common.ukde(body.data?.username) ?: ""
                    if (!body.data?.password.isNullOrEmpty()) passwordGlobal =
                        Common.ukde(body.data?.password) ?: ""
                    if (!body.data?.anyName.isNullOrEmpty()) playlistName =
                        Common.ukde(body.data?.anyName) ?: ""
                    if (!body.data?.dns.isNullOrEmpty()) serverUrl =
                        Common.ukde(body.data?.dns) ?: ""
                    // Unlike the other fields, type is used exactly as received.
                    if (!body.data?.type.isNullOrEmpty()) loginType = body.data?.type ?: ""
                    if (!body.data?.m3ulink.isNullOrEmpty()) urlToLoadData =
                        Common.ukde(body.data?.m3ulink)
                    // Polling stops before the login starts, so no later verify reply can
                    // overwrite these fields during login.
                    cancelTimerIfRunning()
                    proceedToLogin(urlToLoadData)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows a generic error but leaves the timer running, so a later fifth tick can try again
     * whenever the request flag allows it.
     */
    override fun onTVCodeVerificationFailed() {
        try {
            dismissProgressLoader()
            Common.showToast(this, getString(R.string.something_wrong))
        } catch (exception: Exception) {
        }
    }

    /**
     * Shown when the account authenticates but its status is not "Active". The status text goes
     * into the message only when it is not empty, and the dialog closes only through its button.
     */
    private fun showPlaylistStatusDialog(playlistStatus: String?) {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_view_playlist_status, null)
        val tvPlaylistStatus = view.findViewById<TextView>(R.id.playlist_status)
        if (!playlistStatus.isNullOrEmpty() && tvPlaylistStatus != null) tvPlaylistStatus.text =
            resources.getString(R.string.you_account_status_is, playlistStatus)
        val btnGotIt = view.findViewById<ConstraintLayout>(R.id.btn_close_dialog)
        if (btnGotIt != null) {
            btnGotIt.setOnClickListener { view1: View? ->
                if (playlistStatusDialog.isShowing) {
                    playlistStatusDialog.dismiss()
                }
            }
        }
        // Focus is given to the close button so a remote can dismiss the dialog straight away.
        btnGotIt?.requestFocus()
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(view)
        playlistStatusDialog = builder.create()
        playlistStatusDialog.show()
    }

    /**
     * Saves serverUrl under the MAG server-URL preference, then chooses the login by loginType.
     * TYPE_API checks the username and password directly, the OneStream types fetch an auth token
     * first, and any other type ends in a generic failure toast.
     */
    private fun proceedToLogin(m3uLink: String?) {
        try {
            showProgressLoader()
            loginPreferencesSharedPref?.edit()
                ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl)?.apply()
            // A new presenter is built for each login, with this activity as an argument, and this
            // activity's LoginInterface overrides receive the result.
            loginPresenter = LoginPresenter(this, context)
            if (loginType == AppConst.TYPE_API) {
                if (loginPresenter != null) {
                    loginPresenter!!.validateLogin(username, passwordGlobal)
                }
            } else if (loginType == AppConst.TYPE_ONESTREAM_API || loginType == "onestream_api") {
                if (loginPresenter != null) {
                    loginPresenter!!.validateAndGetAuthTokenOneStream(username, passwordGlobal)
                }
            } else {
                loginFailed(getString(R.string.something_wrong))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * description Progress Dialog used to show the progress loader while logging in
     */
    class CustomDialogProgressLoader(c: Activity) : Dialog(c) {
        /**
         * Uses the custom_progress_loader layout as the whole dialog content.
         */
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
        }
    }

    /**
     * Creates a new loader on every call. The back key or an outside touch can dismiss it, and no
     * cancel listener is attached, so the request already in progress keeps running.
     */
    private fun showProgressLoader() {
        progressDialog = CustomDialogProgressLoader(this)
        progressDialog!!.setCancelable(true)
        progressDialog!!.setCanceledOnTouchOutside(true)
        progressDialog!!.show()
    }

    /**
     * Dismisses only when the stored loader is showing, so repeated calls from several callbacks
     * have no further effect.
     */
    fun dismissProgressLoader() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * description: if playlist is already exists or not
     */
    private fun showUserAlreadyExists() {
        // Dims the screen behind the dialog; the dialog's OK button hides the shadow again.
        if (binding != null && binding!!.viewDialogShadow != null) {
            binding!!.viewDialogShadow.visibility = View.VISIBLE
        }
        val alertDialog = CustomDialogUserAlreadyExists(this)
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        // Consumes the back key, so the OK button is the only way out, and it also removes the
        // shadow.
        alertDialog.setOnKeyListener(DialogInterface.OnKeyListener { arg0, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
    }

    /**
     * An inner class, so it can reach the activity's binding and hide viewDialogShadow. It reuses
     * the exit-app layout with a duplicate-playlist title and message, hides the cancel button and
     * turns the exit button into OK.
     */
    inner class CustomDialogUserAlreadyExists(private val c: Activity) : Dialog(c) {
        var btnRefresh: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvPositiveButton: TextView? = null
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            btnRefresh = findViewById<View>(R.id.btn_exit) as LinearLayout?
            btnCancel = findViewById<View>(R.id.btn_cancel) as LinearLayout?
            tvTitle = findViewById<View>(R.id.container_top) as TextView?
            tvMessage = findViewById<View>(R.id.title_exit_app) as TextView?
            tvPositiveButton = findViewById<View>(R.id.tv_positive_button) as TextView?
            if (tvTitle != null) tvTitle!!.text = getString(R.string.already_exists)
            if (tvMessage != null) tvMessage!!.text =
                getString(R.string.playlist_already_exists_with_same_credentials_please_try_with_different_playlist)
            if (tvPositiveButton != null) tvPositiveButton!!.text = getString(R.string.ok)
            if (tvPositiveButton != null) tvPositiveButton!!.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white,
                    null
                )
            )
            if (btnRefresh != null) btnRefresh!!.requestFocus()
            if (btnCancel != null) btnCancel!!.visibility = View.GONE
            if (btnRefresh != null) btnRefresh!!.setOnClickListener { view: View? ->
                if (binding != null && binding!!.viewDialogShadow != null) {
                    binding!!.viewDialogShadow.visibility = View.GONE
                }
                dismiss()
            }
        }
    }

    /**
     * description manage multi dns playlist through this function
     *
     * @param urls
     * @param message
     */
    override fun magFailedtoLoginMultiDNS(urls: ArrayList<String>?, message: String?) {
        // The URL list is ignored, and the failure is handled like a single-server login failure.
        loginFailed(message!!)
    }

    /**
     * description manage normal mag playlist through this function
     *
     * @param message
     */
    override fun magFailedtoLogin(message: String?) {
        // Ends a failed MAG login in loginFailed, which closes the loader and shows the message.
        loginFailed(message!!)
    }

    /**
     * description when api, multi dns,pd login fails it will come to this function
     *
     * @param message
     */
    private fun loginFailed(message: String) {
        try {
            dismissProgressLoader()
            // An empty message, such as the one validateLogin sends for an incomplete reply, is
            // replaced by the invalid-credentials text.
            if (message.isNullOrEmpty()) {
                Common.showToast(this.context, getString(R.string.invalid_playlist_credentials))
            } else {
                Common.showToast(this.context, message)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Handles the OneStream account reply. It needs userInfo and serverInfo, auth equal to 1 and
     * status "Active". It saves the account details to the login preferences, fills default
     * settings, then either adds the playlist to Common.repo and opens ImportDataActivity or shows
     * the duplicate dialog when checkRegistration finds the playlist.
     */
    override fun validateLoginOneStreamAPI(loginCallback: LoginCallbackOneStream?) {
        if (loginCallback?.userInfo != null && loginCallback.serverInfo != null) {
            // auth is turned into text and then into an Int before comparison, so a value whose
            // text is "1" passes.
            if (
                loginCallback.userInfo?.auth != null && loginCallback.userInfo?.auth!!.toString().toInt() == 1
            ) {

                if (loginCallback.userInfo?.status == "Active") {

                    val username = loginCallback.userInfo?.username
                    val message = loginCallback.userInfo?.message
                    val expDate = loginCallback.userInfo?.expireAt
                    val activeCons = loginCallback.userInfo?.activeConnections
                    var createdAt = loginCallback.userInfo?.createdAt
                    val maxConnections = loginCallback.userInfo?.maxConnections
                    val allowedFormats = loginCallback.userInfo?.allowedOutputFormats
                    val serverTimeZone = loginCallback.serverInfo?.timeZone
                    // createdAt becomes "MMMM dd, yyyy" text when Common can parse it; otherwise
                    // it is stored as received.
                    val dateTime = Common.convertOneStreamDateTimeStringToHumanReadableDate(createdAt)
                    val format: DateFormat = SimpleDateFormat("MMMM dd, yyyy")
                    if (dateTime != null) {
                        createdAt = format.format(dateTime).toString()
                    }

                    // The password and server URL come from the verify reply, while the username
                    // is the one in the server's reply. IS_TRIAL is fixed to "N/A" for this login
                    // type.
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_PASSWORD, passwordGlobal)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_URL, serverUrl)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_CREATE_AT, createdAt)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxConnections)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, serverTimeZone)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_IS_TRIAL, "N/A")?.apply()

                    /*Save available formats to settings locally*/
                    if (settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                            ""
                        ) == ""
                    ) {
                        // "ts" is written only when no allowed format is stored yet, so an earlier
                        // choice by the user is kept.
                        settingsPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                    }
                    // The default passed to getString is defaultTimeFormat, so this branch runs
                    // only when an empty string was stored on purpose.
                    if (settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat
                        ) == ""
                    ) {
                        settingsPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_TIME_FORMAT,
                                AppConst.defaultTimeFormat
                            )?.apply()
                    }
                    // Read before the registration check, so the icon counter advances even when
                    // the playlist turns out to be a duplicate.
                    val playlistIconName = playlistIconForCurrentUser

                    /*=============================================CLEAR HOME SCREEN MOVIES DATA=============================================*/AppConst.homeFragmentPosterList.clear()

                    //We are Logged In
                    Common.setCurrentAPPType(AppConst.TYPE_ONESTREAM_API, context ?: this)
                    // A probe model for checkRegistration, with both portal fields set to
                    // serverUrl. A null repository counts as not registered.
                    var multiUserDBModel = MultiUserDBModel()
                    multiUserDBModel.name = playlistName
                    multiUserDBModel.username = username
                    multiUserDBModel.password = passwordGlobal
                    multiUserDBModel.setMagportal(serverUrl)
                    multiUserDBModel.setMagportal2(serverUrl)
                    multiUserDBModel.loggedInUsing = AppConst.TYPE_ONESTREAM_API
                    //if current playlist not registered before, then only register it
                    if (!(Common.repo?.checkRegistration(multiUserDBModel) ?: false)) {
                        // The record actually inserted is a fresh model with the icon and an empty
                        // activation code. Its auto ID becomes the current user ID, or -1 when the
                        // repository is null.
                        multiUserDBModel = MultiUserDBModel()
                        multiUserDBModel.name = playlistName
                        multiUserDBModel.username = username
                        multiUserDBModel.password = passwordGlobal
                        multiUserDBModel.setMagportal(serverUrl)
                        multiUserDBModel.setMagportal2(serverUrl)
                        multiUserDBModel.loggedInUsing = AppConst.TYPE_ONESTREAM_API
                        multiUserDBModel.playlistIcon = playlistIconName
                        multiUserDBModel.activationCode = ""
                        Common.repo?.addMultiUser(multiUserDBModel)
                        val id = Common.repo?.getLoggedInUserAutoID(multiUserDBModel) ?: -1
                        Common.setUserID(id, context ?: this)

                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, playlistName)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_PASSWORD, passwordGlobal)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, playlistIconName)?.apply()
                        try {
                            Common.showToast(context, resources.getString(R.string.user_added))
                        } catch (ignored: Exception) {
                        }
                        // The loader closes before the screen changes, and finish removes this
                        // screen so that back does not return to pairing.
                        onFinish()
                        startActivity(Intent(this, ImportDataActivity::class.java))
                        finish()
                    } else { //Playlist exists in DB
                        onFinish()
                        showUserAlreadyExists()
                    }
                } else {
                    // The account authenticated but is not active, so its status is shown in the
                    // status dialog.
                    onFinish()
                    showPlaylistStatusDialog(loginCallback.userInfo?.status)
                }
            } else {
                onFinish()
                Toast.makeText(
                    context,
                    resources.getString(R.string.invalid_playlist_credentials),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // The reply lacked userInfo or serverInfo.
            onFinish()
            onFailed(resources.getString(R.string.invalid_server_response))
        }
    }

    override fun validateOneStreamAuthTokenFailed(error: String?) {
        // Sends the token failure to the shared failure handler; because polling has already
        // stopped, a new attempt needs a refresh or a resume.
        loginFailed(error!!)
    }

    /**
     * Second OneStream step. An empty token just closes the loader without a message. Any other
     * token is stored through Common.setOneStreamToken and passed to validateLoginOneStream, whose
     * reply comes back to validateLoginOneStreamAPI.
     */
    override fun validateOneStreamAuthTokenSuccess(responseBody: LoginCallbackOneStreamAuthToken?) {
        try {
            val authToken = responseBody?.authTokenOneStream
            if (authToken.isNullOrEmpty()) {
                //Cannot proceed further as Auth token is invalid
                dismissProgressLoader()
            } else {
                Common.setOneStreamToken(authToken, context)
                if (loginPresenter != null) {
                    loginPresenter!!.validateLoginOneStream(authToken)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Multi-DNS and re-validation replies are not handled on this screen.
     */
    override fun validateloginMultiDNS(loginCallback: LoginCallback?, validateLogin: String?, urls: ArrayList<String>?) {}
    override fun reValidateLogin(
        loginCallback: LoginCallback?,
        validateLogin: String?,
        urlCountValue: Int,
        urls: ArrayList<String>?
    ) {
    }

    /**
     * Handles the standard API reply in the same way as the OneStream handler, but saves more
     * server fields and lays out the portal fields of the stored model differently. The local
     * username and serverUrl here shadow the fields, so the saved values come from the server's
     * reply, while playlistName still comes from the verify reply.
     */
    override fun validateLogin(loginCallback: LoginCallback?, validateLogin: String?) {
        if (loginCallback?.userLoginInfo != null && loginCallback.serverInfo != null) {
            if (loginCallback.userLoginInfo != null) {
                if (loginCallback.userLoginInfo?.auth == 1) {
                    if (loginCallback.userLoginInfo?.status == "Active") {
                        val username = loginCallback.userLoginInfo?.username
                        val password = loginCallback.userLoginInfo?.password ?: ""
                        val portal = loginCallback.serverInfo?.port
                        // This local serverUrl comes from serverInfo.url and hides the field that
                        // was set from the verify reply's dns.
                        val serverUrl = loginCallback.serverInfo?.url
                        val expDate = loginCallback.userLoginInfo?.expDate
                        val isTrial = loginCallback.userLoginInfo?.isTrial
                        val activeConnections = loginCallback.userLoginInfo?.activeCons
                        val createAt = loginCallback.userLoginInfo?.createdAt
                        val maxConnections = loginCallback.userLoginInfo?.maxConnections
                        val serverProtocol = loginCallback.serverInfo?.serverProtocal
                        val httpsPort = loginCallback.serverInfo?.httpsPort
                        val rtmpPort = loginCallback.serverInfo?.rtmpPort
                        val serverTimeZone = loginCallback.serverInfo?.timezone
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_PASSWORD, password)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PORT, portal)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_URL, serverUrl)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_IS_TRIAL, isTrial)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeConnections)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_CREATE_AT, createAt)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxConnections)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, serverProtocol)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, httpsPort)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, rtmpPort)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, serverTimeZone)?.apply()
                        /*Save available formats to settings locally*/if (settingsPreferencesSharedPref?.getString(
                                AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                                ""
                            ) == ""
                        ) {
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                        }
                        if (settingsPreferencesSharedPref?.getString(
                                AppConst.LOGIN_PREF_TIME_FORMAT,
                                AppConst.defaultTimeFormat
                            ) == ""
                        ) {
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(
                                    AppConst.LOGIN_PREF_TIME_FORMAT,
                                    AppConst.defaultTimeFormat
                                )?.apply()
                        }
                        // As in the OneStream path, reading the icon advances the stored counter
                        // before the duplicate check runs.
                        val playlistIconName = playlistIconForCurrentUser

                        /*=============================================CLEAR HOME SCREEN MOVIES DATA=============================================*/AppConst.homeFragmentPosterList.clear()

                        //We are Logged In
                        Common.setCurrentAPPType(AppConst.TYPE_API, context ?: this)
                        // The probe model puts the server URL in magportal2 and
                        // AppConst.SERVER_URL_FOR_MULTI_USER in magportal, and the inserted record
                        // repeats that layout.
                        var multiUserDBModel = MultiUserDBModel()
                        multiUserDBModel.name = playlistName
                        multiUserDBModel.username = username
                        multiUserDBModel.password = password
                        multiUserDBModel.setMagportal2(serverUrl)
                        multiUserDBModel.setMagportal(AppConst.SERVER_URL_FOR_MULTI_USER)
                        multiUserDBModel.loggedInUsing = AppConst.TYPE_API
                        //if current playlist not registered before, then only register it
                        if (!(Common.repo?.checkRegistration(multiUserDBModel) ?: false)) {
                            multiUserDBModel = MultiUserDBModel()
                            multiUserDBModel.name = playlistName
                            multiUserDBModel.username = username
                            multiUserDBModel.password = password
                            multiUserDBModel.setMagportal2(serverUrl)
                            multiUserDBModel.setMagportal(AppConst.SERVER_URL_FOR_MULTI_USER)
                            multiUserDBModel.loggedInUsing = AppConst.TYPE_API
                            multiUserDBModel.playlistIcon = playlistIconName
                            multiUserDBModel.activationCode = ""
                            Common.repo?.addMultiUser(multiUserDBModel)
                            // After the insert, magportal is switched to serverUrl before
                            // getLoggedInUserAutoID is called with this model.
                            multiUserDBModel.setMagportal(serverUrl) //just update it now for main playlist
                            val id = Common.repo?.getLoggedInUserAutoID(multiUserDBModel) ?: -1
                            loginPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_PASSWORD, password)?.apply()
                            Common.setUserID(id, context ?: this)
                            loginPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, playlistName)?.apply()
                            loginPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                            loginPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, playlistIconName)?.apply()
                            try {
                                Common.showToast(context, this.resources.getString(R.string.user_added))
                            } catch (ignored: Exception) {
                            }
                            onFinish()
                            startActivity(Intent(this, ImportDataActivity::class.java))
                            finish()
                        } else { //Playlist exists in DB
                            onFinish()
                            showUserAlreadyExists()
                        }
                    } else {
                        onFinish()
                        showPlaylistStatusDialog(loginCallback.userLoginInfo?.status)
                    }
                } else {
                    onFinish()
                    Toast.makeText(
                        context,
                        resources.getString(R.string.invalid_playlist_credentials),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                onFinish()
                onFailed(resources.getString(R.string.invalid_server_response))
            }
        } else {
            // The reply was incomplete; the empty message makes loginFailed show the
            // invalid-credentials text.
            loginFailed("")
        }
    }

    /**
     * Activation-code login callbacks do nothing on this screen.
     */
    override fun validateLoginActivation(username: String?, password: String?) {}
    override fun validateLoginActivationFailed(message: String?) {}

    /**
     * The overload of the token failure with a URL list does nothing here; only the
     * single-argument version reports the error.
     */
    override fun validateOneStreamAuthTokenFailed(error: String?, urls: ArrayList<String>?) {}
}
