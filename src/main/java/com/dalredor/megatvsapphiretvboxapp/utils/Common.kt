package com.dalredor.megatvsapphiretvboxapp.utils

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import coil.ImageLoader
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity
import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.callback.SeasonsDetailCallback
import com.dalredor.megatvsapphiretvboxapp.database.ExternalPlayerDataBase
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutAskParentalPinNewLayoutBinding
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.model.GetAppVersionCodeAndNameModel
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveEPGEntity
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.model.ParamsGetter
import com.dalredor.megatvsapphiretvboxapp.model.PlaylistPictureFilePathExistsModel
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import java.io.File
import java.io.Serializable
import java.net.NetworkInterface
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.joda.time.LocalDateTime
import org.json.JSONObject
import retrofit2.Response as RetrofitResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Preference readers and helpers for URL formatting, time offsets, language codes,
// MAC addresses and playlist icons.
// Helpers that open the player activities, build the network clients,
// and store settings in shared preferences.
@SuppressLint("StaticFieldLeak")
object Common {

    ////////////////////////////////////////////////////////////////////////
    /////////  START ---------> Coroutines Block  ---------> START /////////
    ////////////////////////////////////////////////////////////////////////
    @JvmField
    var globalScopeJob: Job? = null

    /**
     * Source reference of the EPG import that was started last. installEPGProcess(context,
     * sourceRef) sets it as soon as its coroutine begins, and the exit dialog reads it to mark
     * that source FAILED after cancelling globalScopeJob. Nothing in this object resets it when an
     * import finishes, so it keeps the last started source until the next import overwrites it.
     */
    var sourceRefEPG: String? = null
    ////////////////////////////////////////////////////////////////////////
    /////////  END ---------> Coroutines Block  ---------> END /////////////
    ////////////////////////////////////////////////////////////////////////

    @JvmField
    var moviesLimit: Int = 15
    var relatedMoviesLimit: Int = 100
    var relatedSeriesLimit: Int = 100

    /**
     * The one progress dialog this object tracks. showProgressLoader assigns a new dialog on every
     * call without touching the one already held, so dismissProgressLoader can reach only the most
     * recent loader. Pair each show with a dismiss before the next show to keep every loader
     * reachable.
     */
    var progressDialog: CustomDialogProgressLoader? = null

    /**
     * Image keys "0" to "10" that getPlaylistIconForCurrentUser indexes by number. The list stays
     * empty until arrangePlaylistImagesArray runs, and any lookup on the empty list throws
     * IndexOutOfBoundsException to the caller.
     */
    private var playlistImagesList: ArrayList<String> = ArrayList()


    /**
     * Fixed counts of recently added movies and series shown on the import screen, returned by the
     * two getters further down. Being private vals, they cannot be tuned at run time.
     */
    private val LastAddedMoviesInfoCountOnImportScreen = 6
    private val LastAddedSeriesInfoCountOnImportScreen = 6

    /**
     * Cached JSON object that S reads and getJsonObj returns. While it is null, every S lookup
     * returns an empty string.
     */
    private var jsonObj: JSONObject? = null
    /**
     * Shared data repository. Every database call in this object goes through repo with a safe
     * call, so while it is null the EPG import, the backup copies and the favourites lookup skip
     * their work without an error. The PIN dialog then rejects every entry, because it finds no
     * stored password.
     */
    @JvmField
    var repo: MyCustomRepositoryClass? = null

    fun getRepo(): MyCustomRepositoryClass? {
        return repo
    }

    /**
     * Sets the repository that the rest of this object depends on. Call it before
     * installEPGIfRequired, getPlaylistIconForCurrentUser or any dialog that checks the parental
     * PIN.
     */
    fun setRepo(repo: MyCustomRepositoryClass?) {
        this.repo = repo
    }
    @JvmField
    var multiUserDBHandler: MultiUserDBHandler? = null
    /**
     * Live stream database handler. initLiveStreamDBHandler creates it at most once and then
     * reuses it, and setLiveStreamDBHandler can replace it directly.
     */
    @JvmField
    var liveStreamDBHandler: LiveStreamDBHandler? = null

    fun setLiveStreamDBHandler(liveStreamDBHandler: LiveStreamDBHandler?) {
        this.liveStreamDBHandler = liveStreamDBHandler
    }

    /**
     * Cached live categories shared between screens. It is set and read only through its
     * accessors, and nothing in this object fills it.
     */
    @JvmField
    var liveCategoriesList: ArrayList<LiveStreamCategoryIdDBModel>? = null

    fun setLiveCategoriesList(liveCategoriesList: ArrayList<LiveStreamCategoryIdDBModel>?) {
        this.liveCategoriesList = liveCategoriesList
    }

    private var moviesPoster: String = ""

    /**
     * Cached movie list held for other screens. setVodList replaces it as a whole, so readers see
     * either the old list or the new one, never a mix.
     */
    @JvmField
    var vodList: ArrayList<LiveStreamsDBModel>? = null

    fun setVodList(vodList: ArrayList<LiveStreamsDBModel>?) {
        this.vodList = vodList
    }

    //Series Specific
    @JvmField
    var seasonsList: ArrayList<SeasonsDetailCallback>? = null
    /**
     * Episode lists shared between series screens. episodeList and currentSeasonEpisodeList have
     * separate setters, so one can be replaced without touching the other.
     */
    @JvmField
    var episodeList: List<GetEpisdoeDetailsCallback>? = null
    @JvmField
    var currentSeasonEpisodeList: List<GetEpisdoeDetailsCallback>? = null

    fun setSeasonsList(seasonsList: ArrayList<SeasonsDetailCallback>?) {
        this.seasonsList = seasonsList
    }

    fun getEpisodeList(): List<GetEpisdoeDetailsCallback>? {
        return episodeList
    }

    fun setEpisodeList(episodeList: List<GetEpisdoeDetailsCallback>?) {
        this.episodeList = episodeList
    }

    fun setCurrentSeasonEpisodeList(currentSeasonEpisodeList: List<GetEpisdoeDetailsCallback>?) {
        this.currentSeasonEpisodeList = currentSeasonEpisodeList
    }


    /**
     * Player type ids compared with the value getPlayer returns. getPlayer itself yields only 2 or
     * 3, so PV_PLAYER__AndroidMediaPlayer (1) never comes from it.
     */
    @JvmField
    val PV_PLAYER__AndroidMediaPlayer = 1
    @JvmField
    val PV_PLAYER__IjkMediaPlayer = 2
    @JvmField
    val PV_PLAYER__IjkExoMediaPlayer = 3

    /**
     * Last number drawn by GetRandomNumber, kept as a string. It stays empty until that method has
     * run once.
     */
    @JvmField
    var randomNumber: String = ""

    fun getRandomNumber(): String {
        return randomNumber
    }

    /**
     * Shared list handed out by getGetterList. Callers receive this same instance, so entries one
     * caller adds are visible to every other caller.
     */
    private var getterList: ArrayList<ParamsGetter> = ArrayList()

    var chunkSize = 50

    /**
     * Runtime permission sets that permissionsNotification chooses between: the notification
     * permission on API 33 and later, and the two storage permissions below that.
     */
    var storage_permissions_33_notification: Array<String> =
        arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    var storage_permissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Hides the dimmed shadow that a BaseActivity shows behind notification-style dialogs. Other
     * activity types are left alone, and any error is swallowed.
     */
    private fun showAppStoragePreferenceChangedDialogDismissed(activity: Activity, di: DialogInterface?) {
        try {
            if (activity is BaseActivity) {
                activity.hideShadowBehindNotificationDialog()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Same shadow removal as the method above, but it first empties the three AppConst
     * notification fields. This matches what the push notification dialog's Dismiss button does.
     */
    private fun showPushNotificationDataDialogDismissed(activity: Activity, di: DialogInterface?) {
        try {
            if (activity is BaseActivity) {
                AppConst.NOTIFICATION_TITLE = ""
                AppConst.NOTIFICATION_MESSAGE = ""
                AppConst.NOTIFICATION_IMAGE = ""
                activity.hideShadowBehindNotificationDialog()
            }
        } catch (e: Exception) {

        }
    }

    // Upper-cases the first letter of every word
    private fun capitalize(str: String): String {
        // An empty string comes back unchanged. Only a letter clears the flag and only whitespace
        // sets it again, so "2nd gen" becomes "2Nd Gen": the digit passes through with the flag
        // still set, and the first letter after it is upper-cased. A hyphen does not start a new
        // word, so "ab-cd" becomes "Ab-cd".
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val chars = str.toCharArray()
        val builder = StringBuilder()
        var capitalizeNext = true
        for (c in chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c))
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                builder.append(c)
            }
        }
        return builder.toString()
    }

    /**
     * nextInt(8378600) gives 0 to 8378599, so after adding 10000 the stored value lies between
     * 10000 and 8388599 inclusive. It is written as a plain decimal string with no padding.
     */
    fun GetRandomNumber() {
        randomNumber = (Random().nextInt(8378600) + 10000).toString()
    }

    /**
     * Shorthand that builds a ParamsGetter from a key and a value, with the third constructor
     * argument left null.
     */
    fun P(key: String?, value: String?): ParamsGetter {
        return ParamsGetter(key, value, null)
    }

    // Value for the key from the cached JSON object, or "" when it is missing, "null" or empty
    fun S(value: String): String? {
        try {
            // Each comparison calls getString again. A missing key makes getString throw
            // JSONException, which the catch turns into "". A null jsonObj makes the first
            // comparison null != null, which is false, so the result is "" as well.
            if (jsonObj?.getString(value) != null
                && jsonObj?.getString(value) != "null"
                && jsonObj?.getString(value) != ""
            ) {
                return jsonObj?.getString(value)
            }
        } catch (e: Exception) {

        }
        return ""
    }

    fun arrangePlaylistImagesArray() {
        // Clearing first keeps the list at exactly eleven entries however often this runs.
        // Position n always holds the string for n, which getPlaylistIconForCurrentUser relies on
        // when it indexes by a number.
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

    fun blockFocus(layout: ViewGroup?) {
        try {
            // FOCUS_BLOCK_DESCENDANTS stops D-pad focus from entering any child of the layout.
            // unBlockFocus lets focus back in by setting FOCUS_AFTER_DESCENDANTS. A null layout is
            // skipped.
            layout?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        } catch (e: Exception) {

        }

    }

    fun checkAutoUpdateContentStatus(context: Context?): Boolean {
        try {
            // Reads the auto-update switch from the settings file. A null context, a missing key
            // and any read error all yield AppConst.DEFAULT_AUTO_UPDATE_CONTENT_STATUS.
            val sharedPreferences: SharedPreferences? = if (context != null) {
                context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
            } else {
                null
            }
            if (sharedPreferences != null) {
                return sharedPreferences.getBoolean(
                    AppConst.LOGIN_PREF_AUTOUPDATE_CONTENT,
                    AppConst.DEFAULT_AUTO_UPDATE_CONTENT_STATUS
                )
            }
            return AppConst.DEFAULT_AUTO_UPDATE_CONTENT_STATUS
        } catch (e: Exception) {
            return AppConst.DEFAULT_AUTO_UPDATE_CONTENT_STATUS
        }
    }

    fun checkEPGAutomation(context: Context?): Boolean {
        // The preference file name and the key are both AppConst.LOGIN_PREF_AUTOMATION_EPG. Only
        // the stored string "checked" counts as enabled. A null context gives null, which does not
        // equal "checked", so the result is false.
        val sharedPreferences: SharedPreferences? = if (context != null) {
            context.getSharedPreferences(AppConst.LOGIN_PREF_AUTOMATION_EPG, 0)
        } else {
            null
        }
        return sharedPreferences?.getString(AppConst.LOGIN_PREF_AUTOMATION_EPG, "") == "checked"
    }

    fun checkGooglePlayServicesAvailability(context: Context?): Boolean {
        try {
            // Returns true only for ConnectionResult.SUCCESS. Any other result code ends at false,
            // and so does a null context: the !! throws and the catch absorbs it.
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context!!)
            if (resultCode == ConnectionResult.SUCCESS) {
                return true
            }
            googleApiAvailability.isUserResolvableError(resultCode)
        } catch (e: Exception) {

        }
        return false
    }

    fun checkPlaylistPictureFileExists(
        context: Context?,
        username: String?,
        userID: Int
    ): PlaylistPictureFilePathExistsModel {
        try {
            // Builds "<username>_<userID>_playlist_pic.jpg" inside the directory from
            // getFinalPlaylistPictureDirectoryForCurrentUser; username "user1" with id 3 gives
            // "user1_3_playlist_pic.jpg". A null username is written as "null". When the directory
            // lookup returns "", the File is relative to the process working directory. The model
            // carries the File in both cases, flagged true only for an existing regular file.
            val fileName = username + "_" + userID + "_playlist_pic.jpg"
            val file = File(getFinalPlaylistPictureDirectoryForCurrentUser(context) + fileName)
            return if (file.exists() && file.isFile) {
                PlaylistPictureFilePathExistsModel(file, true)
            } else {
                PlaylistPictureFilePathExistsModel(file, false)
            }
        } catch (e: Exception) {

        }
        return PlaylistPictureFilePathExistsModel(File(""), false)
    }

    private fun parseDateFlexible(format: SimpleDateFormat, dateString: String): Date {
        try {
            // Tries the caller's pattern first and falls back to dd/MM/yyyy when that raises
            // ParseException. A second failure is not caught here and reaches the caller, which is
            // why getDateDiffInHours declares @Throws.
            return format.parse(dateString)!!
        }catch (e:ParseException){
            return SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(dateString)!!
        }
    }

    fun clearBackupTables() {
        // Delegates to the repository. With repo unset, nothing happens.
        repo?.clearBackupTables()
    }

    fun copyAllDownloadedContentFromBackupTables() {
        // The original tables are cleared before the backup is copied, so afterwards the playlist
        // tables hold only what the backup tables contain. Swapping the two steps would wipe the
        // rows that were just copied.
        repo?.clearOriginalTables()
        repo?.copyPlaylistContentFromBackupTables()
    }

    @JvmStatic
    fun animationCompleteCallback(layout: ConstraintLayout?) {
        // Call this before changing the layout. beginDelayedTransition records the current state
        // and animates the differences on the next layout pass using AutoTransition (fade out,
        // bounds change, fade in). A null layout makes the !! throw, and then the call does
        // nothing.
        try {
            val transition = AutoTransition()
            TransitionManager.beginDelayedTransition(layout!!, (transition))
        } catch (e: Exception) {

        }
    }

    fun getActiveSubtitle(context: Context): Boolean {
        // Subtitle on/off flag from the login file. It defaults to
        // AppConst.defaultActiveSubtitles, and setActiveSubtitle writes it.
        val sharedPreferences = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, AppConst.defaultActiveSubtitles)
    }

    fun convertDateToTimeStamp(dateValue: Date?): Long? {
        try {
            // Drops the millisecond part: 123456 ms becomes 123 s, and multiplying back gives
            // 123000. A null date gives 0, and any failure also returns 0.
            val longTimeStamp: Long = (dateValue?.time ?: 0L).div(1000)
            val stringTimeStamp: String = longTimeStamp.toString()
            return stringTimeStamp.toLong().times(1000)
        } catch (e: Exception) {
            return 0L
        }
    }

    fun convertTimeStampValue(timeStamp: Long, showSecond: Boolean): String {
        // Date.toString writes the default time zone in the fixed English form EEE MMM dd HH:mm:ss
        // z yyyy, which is why the parser uses that pattern with Locale.US. The round trip
        // rebuilds the same instant, which is then formatted as dd-MMM-yyyy HH:mm:ss, or without
        // seconds. A zone abbreviation the parser cannot read lands in the catch and returns "".
        val time_stamp_value = Date(timeStamp).toString()
        val input = "EEE MMM dd HH:mm:ss z yyyy"
        val sdf: DateFormat = SimpleDateFormat(input, Locale.US)
        var d: Date? = null
        // Convert to final format
        try {
            d = sdf.parse(time_stamp_value)
            return if (showSecond) {
                SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(d)
            } else {
                SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).format(d)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
    }

    fun currentDateValue(): String? {
        // Today's date as dd/MM/yyyy, built by passing Date.toString through parseDateToddMMyyyy.
        // installEPGIfRequired compares it with the date stored for the last EPG import.
        val dateValue = Calendar.getInstance().time.toString()
        return parseDateToddMMyyyy(dateValue)
    }

    fun currentTimeValue(): String {
        // Current time as dd-MMM-yyyy HH:mm:ss with English month names, using the same
        // Date.toString round trip as convertTimeStampValue. Returns "" if the zone text cannot be
        // parsed.
        val dateValue = Calendar.getInstance().time.toString()
        val input = "EEE MMM dd HH:mm:ss z yyyy"
        val sdf: DateFormat = SimpleDateFormat(input, Locale.US)
        var d: Date? = null
        // Convert to final format
        try {
            d = sdf.parse(dateValue)
            return SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(d)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
    }

    fun convertOneStreamDateTimeStringToHumanReadableDate(dateValue: String?): Date? {
        // Parses yyyy-MM-dd'T'HH:mm:ss in the device zone and locale. SimpleDateFormat.parse
        // ignores text after the seconds, so a value with fractions or an offset still parses, but
        // the offset is not applied. Null or malformed input returns null.
        try {
            var currentLocale: Locale? = null
            currentLocale = if (Locale.getDefault() != null) Locale.getDefault() else null
            val input = "yyyy-MM-dd'T'HH:mm:ss"
            val sdf: SimpleDateFormat = SimpleDateFormat(input, currentLocale)
            return sdf.parse(dateValue)

        } catch (e: Exception) {
            return null
        }
    }

    fun convertPixeltoDp(padding_in_dp: Int, context: Context?): Int {
        // Despite the name, this multiplies by screen density, so it turns dp into pixels. The
        // added 0.5 rounds to the nearest pixel: 3 at density 1.5 gives 4.5 + 0.5, which becomes
        // 5. A context that is not AppCompatActivity gives a scale of 0, so the result is always 0.
        val scale: Float = if (context is AppCompatActivity) {
            context.resources.displayMetrics.density
        } else {
            0f
        }
        val padding_in_px = (padding_in_dp * scale + 0.5f).toInt()
        return padding_in_px
    }

    /**
     * Non-cancelable loading dialog that showProgressLoader builds and keeps in progressDialog.
     * The message is stored at construction and applied in onCreate, which runs on the first show.
     * An empty message leaves the text defined in custom_progress_loader untouched.
     */
    class CustomDialogProgressLoader(
        c: Activity,
        message: String
    ) : Dialog(c) {

        val message: String
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)
            val messageTV = findViewById<TextView>(R.id.progress_message)
            if (message.length > 0 || message != "") {
                messageTV.text = message
            }
        }

        init {
            this.message = message
        }
    }

    fun deleteCache(context: Context?) {
        try {
            // Removes the app cache directory and everything under it, including the directory
            // itself. A null context passes null to deleteDir, which returns false.
            deleteDir(context?.cacheDir)
        } catch (e: Exception) {

        }
    }

    fun deleteDir(dir: File?): Boolean {
        try {
            // Works depth first: children are deleted before their directory. The first child that
            // cannot be removed stops the walk with false and leaves the remaining entries and the
            // directory in place. A path that does not exist, or null, returns false; a null
            // listing throws at the !! and also ends as false.
            if (dir != null && dir.isDirectory) {
                val children = dir.list()
                for (i in children!!.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                return dir.delete()
            } else if (dir != null && dir.isFile) {
                return dir.delete()
            } else {
                return false
            }
        } catch (e: Exception) {
            return false

        }

    }

    fun disconnectVPNIfRunning(context: Context?) {
        try {
            // Acts only when the VPN reports itself active. The connected profile is marked
            // disconnected first, then the OpenVPN service receives the disconnect action. With a
            // null context the intent is still built, but startService is skipped.
            if (VpnStatus.isVPNActive()) {
                ProfileManager.setConntectedVpnProfileDisconnected(context)
                val intent = Intent(context, OpenVPNService::class.java)
                intent.action = "de.blinkt.openvpn.DISCONNECT_VPN"
                context?.startService(intent)
            }
        } catch (e: Exception) {

        }
    }

    fun dismissProgressLoader() {
        // Dismisses the dialog only when it is showing. The reference stays set afterwards, so
        // calling this again does nothing.
        try {
            if (progressDialog != null) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
            }
        } catch (e: Exception) {

        }
    }

    fun epgTimeConverter(timeInString: String?, context: Context?): Long {
        // Parses XMLTV-style timestamps. Only the first 14 characters (yyyyMMddHHmmss) are read,
        // so a trailing offset such as " +0200" is dropped and the time is taken in the server
        // zone from getTimeZoneName instead. Null input, text shorter than 14 characters
        // (substring throws) and parse failures all return 0. With a null context the zone id is
        // null, TimeZone.getTimeZone throws, and the result is 0 as well.
        if (timeInString == null) {
            return 0L
        }
        try {
            val input = "yyyyMMddHHmmss"
            val sdf: DateFormat = SimpleDateFormat(input, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone(getTimeZoneName(context))
            val timeInNoDST = timeInString.substring(0, 14)
            val d: Date = sdf.parse(timeInNoDST)!!
            val time: Long = d.time
            return time
        } catch (e: NumberFormatException) {
            SmartersLog.e("XMLTVReader", "Exception")
            return 0L
        } catch (e: Exception) {
            SmartersLog.e("XMLTVReader", "Exception")
            return 0L
        }

    }

    fun epgTimeConverterNew(timeInString: String?, context: Context?): Long {
        // Same conversion for "yyyy-MM-dd HH:mm:ss" values. The first 19 characters are read in
        // the server zone, any extra text such as fractions is cut off, and null, short or
        // unparsable input gives 0.
        try {
            if (timeInString == null) {
                return 0L
            } else {
                val input = "yyyy-MM-dd HH:mm:ss"
                val sdf: DateFormat = SimpleDateFormat(input, Locale.US)
                sdf.timeZone = TimeZone.getTimeZone(getTimeZoneName(context))
                val timeInNoDST = timeInString.substring(0, 19)
                val d: Date = sdf.parse(timeInNoDST)
                val time: Long = d.time
                return time
            }
        } catch (e: Exception) {
            return 0L
        }

    }

    fun getActivationRetrofit(context: Context?): Retrofit? {
        // Client for the activation service at AppConst.ACTIVATION_URL, with 30-second connect,
        // write and read timeouts and redirects followed. The context is only checked for null. A
        // null context or a builder error, such as a malformed base URL, returns null.
        var okHttpClientAuth: OkHttpClient? = null
        if (context != null) {
            try {
                okHttpClientAuth = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                    .followRedirects(true).build()

                return Retrofit.Builder()
                    .baseUrl(AppConst.ACTIVATION_URL)
                    .client(okHttpClientAuth)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            } catch (e: Exception) {
                return null
            }
        } else {
            return null
        }

    }

    fun getAdultBlockCategoryNamesToBlock(): String {
        // Returned as one comma-separated string of category-name words; splitting and matching
        // are left to the caller.
        return "adult,xxx,porn,sex,adults,+18,18+"
    }

    fun getAnnouncementsList(context: Context?): ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo> {
        // Reads what setAnnouncementsList stores under "announcements" in the SBP file. A missing
        // value, "" or the text "null" in any case gives a new empty list. A null context and JSON
        // that Gson cannot read give an empty list too.
        var announcementsList: String? = ""
        val sharedPreferences: SharedPreferences? = if (context != null) {
            context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, 0)
        } else {
            null
        }
        val defaultValue = ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo>()
        try {
            var gson: Gson = Gson()
            if (sharedPreferences != null) {
                announcementsList =
                    sharedPreferences.getString("announcements", null)
                if (announcementsList != null && !announcementsList.equals("null", true) && announcementsList.length > 0
                ) {
                    // The anonymous TypeToken subclass keeps the generic element type. Gson needs
                    // it to build GetAnnouncementsSBPPanelPojo items instead of plain maps.
                    val type = object : TypeToken<ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo?>?>() {}.type
                    return gson.fromJson(announcementsList, type)
                } else {
                    return defaultValue
                }
            } else {
                return defaultValue
            }
        } catch (e: java.lang.Exception) {
            return defaultValue
        }
    }

    fun getApkVersionData(context: Context?): GetApkVersionCallback.ApkVersionPreference? {
        // Reads the JSON that setApkVersion stores under "apkversion". Null, empty or "null" (any
        // case) returns null without parsing. A Gson failure is printed and also returns null.
        var apkVersionData: GetApkVersionCallback.ApkVersionPreference? = null
        val sharedPreferences: SharedPreferences? = if (context != null) {
            context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, 0)
        } else {
            null
        }
        val preferenceValue = sharedPreferences?.getString("apkversion", null)
        if (preferenceValue == null || preferenceValue.length == 0 || preferenceValue.equals("null", true)
        ) {
            return apkVersionData
        } else {
            try {
                val gson = Gson()
                apkVersionData = gson.fromJson(
                    preferenceValue,
                    GetApkVersionCallback.ApkVersionPreference::class.java
                )
                return apkVersionData
            } catch (e: Exception) {
                e.printStackTrace()
                return apkVersionData
            }
        }
    }

    fun getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
        context: Context?,
        profileId: Int
    ): Boolean {
        // The flag is kept per profile: the key ends in the profile id, so "..._killed_4" belongs
        // to profile 4. setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress writes it
        // with the same id. A missing key, a null context and read errors give false.
        try {
            val sharedPreferences: SharedPreferences? = if (context != null) {
                context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
            } else {
                null
            }
            if (sharedPreferences != null) {
                return sharedPreferences.getBoolean(
                    "app_import_playlist_content_status_on_home_press_app_killed_" + profileId,
                    false
                )
            } else {
                return false
            }
        } catch (e: Exception) {
            return false
        }

    }


    private class AnnouncementsListType :
        TypeToken<java.util.ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo?>?>()

    /**Install the EPG data into the DB when the download of EPG started*/
    fun installEPGProcess(context: Context?, sourceRef: String): Job {

        /**
         * These locals are captured by the coroutine below and live only for this one import run.
         */
        var helper: XMLHelper? = null
        var postValueArrayList: ArrayList<LiveEPGEntity>? = null
        var isCompleted = false

        /**
         * The work runs in a fresh IO scope that is not tied to any lifecycle.
         * installEPGProcess(sourceRef, context) joins the returned Job from inside globalScopeJob
         * and cancels it when that job ends.
         */
        return CoroutineScope(Dispatchers.IO).launch {

            /**Init the live stream db to store the data of channels and categories in db while install EPG*/
            try {
                // initLiveStreamDBHandler swallows its own errors, so sourceRefEPG is recorded
                // even when the handler cannot be created. The exit dialog relies on that value to
                // mark this source failed.
                initLiveStreamDBHandler(context?.applicationContext)
                sourceRefEPG = sourceRef
            } catch (e: Exception) {

            }

            /**Handle the exception that occurs while running the EPG install status function*/
            try {
                /**check the global job instance is active or not if not return the function*/
                if (globalScopeJob == null || globalScopeJob?.isActive != true) return@launch

                /**Delete all the older EPG from the provider reference as we just started the download from new URL*/
                if (sourceRef != "0") {
                    // The check above ends the run unless globalScopeJob exists and is active, so
                    // this body does real work only when started from the job that
                    // installEPGProcess(sourceRef, context) launches. Source "0" stands for no
                    // active source and skips the delete. Any other source has its old programmes
                    // removed before the new file is parsed.
                    repo?.makeEmptyEPGWithSourceRef(sourceRef)
                }

                /**Parse the XML data*/
                helper = XMLHelper()
                // A null context throws at the !! and is handled by the generic catch below, which
                // marks the source FAILED.
                helper?.get(context!!)
                postValueArrayList = helper?.getPostsList()

                /**Check if the array list is empty or not, if not then set isCompleted to true*/
                if (!postValueArrayList.isNullOrEmpty() && postValueArrayList?.size!! > 0) {
                    isCompleted = true
                } else {
                    /**Otherwise check whether EPG of this source is already stored in the DB*/
                    try {
                        // Nothing was parsed. A null count or any non-zero count for this source
                        // is taken as EPG already present, so the status becomes DOWNLOADED. Only
                        // a count of exactly 0 leads to FAILED further down.
                        val epgCount = repo?.getEPGCountWithSourceRef(sourceRef)
                        if (epgCount == null || epgCount != 0) {
                            repo?.updateImportStatus("epg", AppConst.DOWNLOADED_STATUS, sourceRef)
                            isCompleted = true
                        } else {
                            isCompleted = false
                        }
                    } catch (e: Exception) {
                        isCompleted = false
                    }
                }

                if (isCompleted) {
                    /**Reset the thread status*/
                    AppConst.XML_Process_running = false
                    // This early return covers completion that came from an existing stored count:
                    // the status is already DOWNLOADED and there is nothing new to insert.
                    if (postValueArrayList.isNullOrEmpty()) return@launch
                    if (postValueArrayList?.size!! <= 0) {
                        return@launch
                    }

                    /**Insert data into the DB and set the status to downloaded*/
                    try {
                        // Rows are inserted first, and the status becomes DOWNLOADED only after
                        // the insert returns. If the insert throws, the status becomes
                        // NOT_DOWNLOADED rather than FAILED, and installEPGIfRequired treats
                        // NOT_DOWNLOADED as a reason to start a new import.
                        repo?.addEPGTesting2(postValueArrayList)
                        postValueArrayList?.clear()
                        repo?.updateImportStatus("epg", AppConst.DOWNLOADED_STATUS, sourceRef)
                        SmartersLog.e("dashboard", "epg downloaded successfully")
                    } catch (e: Exception) {
                        /**If any exception occurs while storing the EPG then set the status to not downloaded*/
                        try {
                            repo?.updateImportStatus("epg", AppConst.NOT_DOWNLOADED_STATUS, sourceRef)
                        } catch (e: Exception) {

                        }
                    }
                } else {
                    /**Nothing was stored, set the status to failed*/
                    try {
                        // installEPGIfRequired leaves a FAILED status alone, so from there this
                        // source is not retried automatically.
                        repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
                    } catch (e: Exception) {

                    }
                }
            } catch (e: CancellationException) {
                /**If the job is cancelled while installing the EPG then set the status to failed*/
                try {
                    // On the JVM, kotlinx.coroutines.CancellationException is a typealias of
                    // java.util.concurrent.CancellationException, so this branch receives
                    // coroutine cancellation raised inside the body. Like the generic branch, it
                    // records FAILED. Each status write is wrapped in its own try, so a repository
                    // error cannot escape the coroutine.
                    repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
                } catch (e: Exception) {

                }
            } catch (e: Exception) {
                /**If any exception occurs while installing the EPG then set the status to failed*/
                try {
                    repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Consumes the back key on both key down and key up by returning true, so a dialog using this
     * listener is not closed by back. All other keys fall through to the default handling.
     */
    class AppExitKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(p0: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    /**
     * OkHttp interceptor that sets the User-Agent header of each request to " TV - (<app name>)",
     * leading space included, with the name taken from R.string.app_name. retrofitObjectFirebase
     * installs it.
     */
    private class UserAgentInterceptor(private val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {

            val requestWithUserAgent: Request = chain.request().newBuilder()
                .header(
                    "User-Agent", " TV - (" + context.getString(R.string.app_name) + ")"
                )
                .build()

            return chain.proceed(requestWithUserAgent)
        }
    }

    fun deleteStaleApk(context: Context) {
        try {

            // The context must be a BaseActivity. Any other type fails the cast, and the catch
            // logs the exception message. The file looked for is "<app_name>.apk" in the app's
            // external files directory.
            val apkFile = File(
                (context as BaseActivity).getExternalFilesDir(null),
                context.getString(R.string.app_name) + ".apk"
            )

            if (apkFile.exists()) {
                apkFile.delete()
                SmartersLog.e("apk status: ", "file deleted")
            } else {
                SmartersLog.e("apk status: ", "file not exists")
            }

        } catch (ex: Exception) {
            SmartersLog.e("apk status: ", "ex: " + ex.message)
        }
    }

    fun deleteStaleApk2(context: Context) {
        try {

            // Same lookup and delete as deleteStaleApk, with the same BaseActivity requirement.
            val apkFile = File(
                (context as BaseActivity).getExternalFilesDir(null),
                context.getString(R.string.app_name) + ".apk"
            )

            if (apkFile.exists()) {
                apkFile.delete()
                SmartersLog.e("apk status: ", "file deleted")
            } else {
                SmartersLog.e("apk status: ", "file not exists")
            }

        } catch (ex: Exception) {
            SmartersLog.e("apk status: ", "ex: " + ex.message)
        }
    }

    fun deleteStaleApk3(context: Context) {
        try {

            // Same steps as deleteStaleApk, with the same BaseActivity requirement and logging.
            val apkFile = File(
                (context as BaseActivity).getExternalFilesDir(null),
                context.getString(R.string.app_name) + ".apk"
            )

            if (apkFile.exists()) {
                apkFile.delete()
                SmartersLog.e("apk status: ", "file deleted")
            } else {
                SmartersLog.e("apk status: ", "file not exists")
            }

        } catch (ex: Exception) {
            SmartersLog.e("apk status: ", "ex: " + ex.message)
        }
    }

    /**
     * Full-screen PIN dialog driven by its own on-screen keyboard. The four text fields et1 to et4
     * each take one character in order, and currentlySelectedField (1 to 4) marks where the next
     * key goes. Save joins the fields and checks them against the password the repository holds
     * for the logged-in user before calling the listener.
     */
    class CustomDialogAskParentalPin(
        val c: Activity,
        val listener: CustomKeyboardCallbackListener?,
        private val lifecycleScope: LifecycleCoroutineScope
    ) : Dialog(c, R.style.CustomDialogAnimation) {
        /**
         * View binding. It is null until onCreate inflates it, which is why every access below
         * uses safe calls.
         */
        private var bindingAskParentalPinDialog: CustomLayoutAskParentalPinNewLayoutBinding? = null
        /**
         * Whether the PIN characters are shown in clear; the eye toggle flips it.
         */
        private var isPasswordVisible = false
        /**
         * Field (1 to 4) that the next key press fills and backspace clears. It changes only
         * through selectedField.
         */
        private var currentlySelectedField = 1

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Order matters here. The binding must exist before focus listeners, highlighting and
            // click handlers are attached, and the starting state (focus on key A, field 1
            // highlighted, characters masked) is set before any input can arrive.
            bindingAskParentalPinDialog =
                CustomLayoutAskParentalPinNewLayoutBinding.inflate(layoutInflater)
            val view: View? = bindingAskParentalPinDialog?.root

            setContentView(view!!)

            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // With no window background, the layout draws the whole screen itself.
            window?.setBackgroundDrawable(null)
            // Blocking focus in the second container keeps D-pad navigation on the keyboard keys.
            Common.blockFocus(bindingAskParentalPinDialog?.clSecondContainer)
            setOnFocusChangeListeners()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetA?.requestFocus()
            selectedField(1)
            setTextTransformation(false)
            setupClickListeners()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.btnSave?.setOnClickListener {
                // Save works once the first field has a character. A partial entry is compared as
                // it is, so typing only "1" and "2" checks the two-character string "12".
                if (bindingAskParentalPinDialog?.et1?.text.toString().isNotEmpty()) {
                    // The four fields together are the PIN typed; it must equal the stored
                    // parental password of the logged-in user.
                    val enteredPin = bindingAskParentalPinDialog?.et1?.text.toString() +
                            bindingAskParentalPinDialog?.et2?.text.toString() +
                            bindingAskParentalPinDialog?.et3?.text.toString() +
                            bindingAskParentalPinDialog?.et4?.text.toString()
                    // The lookup runs on the IO dispatcher inside the dialog owner's
                    // lifecycleScope, so it stops if the owner is destroyed. The comparison,
                    // dismiss and toast run after withContext returns, back on the scope's
                    // main-thread dispatcher.
                    lifecycleScope.launch {
                        var userPasswordDB = ""
                        withContext(Dispatchers.IO) {
                            try {
                                val username = c.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                                    .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
                                // Rows for getUserID(c) are scanned, and the last row whose
                                // userDetail equals the saved username and has a non-empty
                                // password wins. With repo unset, no matching rows or any error,
                                // the stored password stays "".
                                val data = repo?.getAllPassword(getUserID(c)) ?: ArrayList()
                                for (passwordDBModel in data) {
                                    if (passwordDBModel.userDetail == username &&
                                        !passwordDBModel.userPassword.isNullOrEmpty()
                                    ) {
                                        userPasswordDB = passwordDBModel.userPassword!!
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // An empty stored password never matches, so without a saved PIN every
                        // entry is rejected with the incorrect-PIN toast.
                        if (userPasswordDB != "" && userPasswordDB == enteredPin) {
                            dismiss()
                            listener?.onSubmitButtonPressed()
                        } else {
                            showToast(c, c.getString(R.string.parental_pin_incorrect))
                        }
                    }
                }
            }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.btnCancel?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Moves the input cursor and repaints the highlights. Case 1 resets all four backgrounds,
         * leaving field 1 highlighted and the rest plain. Cases 2 to 4 highlight only the new
         * field and leave the other backgrounds as they were. A number outside 1 to 4 updates
         * currentlySelectedField without changing any background.
         */
        private fun selectedField(textField: Int) {
            val dim = DimmMatrix()
            currentlySelectedField = textField
            when (textField) {
                1 -> {
                    bindingAskParentalPinDialog?.et1?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)
                    bindingAskParentalPinDialog?.et2?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableId)
                    bindingAskParentalPinDialog?.et3?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableId)
                    bindingAskParentalPinDialog?.et4?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableId)
                }

                2 -> {
                    bindingAskParentalPinDialog?.et2?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)

                }

                3 -> {
                    bindingAskParentalPinDialog?.et3?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)

                }

                4 -> {
                    bindingAskParentalPinDialog?.et4?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)

                }
            }
        }

        // Gives every key of the custom keyboard its own focus listener.
        private fun setOnFocusChangeListeners() {
            // The focused view's tag decides which label is recoloured. A new key therefore needs
            // both this assignment and a matching tag branch in OnFocusChangeAccountListener.
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.btnSave?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetA?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetB?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetC?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetD?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetE?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetF?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetG?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetH?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetI?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetJ?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetK?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetL?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetM?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetN?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetO?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetP?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetQ?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetR?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetS?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetT?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetU?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetV?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetW?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetX?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetY?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetZ?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number0?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number1?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number2?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number3?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number4?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number5?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number6?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number7?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number8?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number9?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.backspace?.onFocusChangeListener = OnFocusChangeAccountListener()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.togglePassword?.onFocusChangeListener = OnFocusChangeAccountListener()

        }

        private fun setupClickListeners() {
            // Letter keys enter lower-case letters and digit keys their digit. Every key press
            // goes through keyboardKeyPressed, so input always lands in the current field.
            val keyboard = bindingAskParentalPinDialog?.layoutCustomKeyboard

            // Letter keys
            keyboard?.alphabetA?.setOnClickListener { keyboardKeyPressed("a") }
            keyboard?.alphabetB?.setOnClickListener { keyboardKeyPressed("b") }
            keyboard?.alphabetC?.setOnClickListener { keyboardKeyPressed("c") }
            keyboard?.alphabetD?.setOnClickListener { keyboardKeyPressed("d") }
            keyboard?.alphabetE?.setOnClickListener { keyboardKeyPressed("e") }
            keyboard?.alphabetF?.setOnClickListener { keyboardKeyPressed("f") }
            keyboard?.alphabetG?.setOnClickListener { keyboardKeyPressed("g") }
            keyboard?.alphabetH?.setOnClickListener { keyboardKeyPressed("h") }
            keyboard?.alphabetI?.setOnClickListener { keyboardKeyPressed("i") }
            keyboard?.alphabetJ?.setOnClickListener { keyboardKeyPressed("j") }
            keyboard?.alphabetK?.setOnClickListener { keyboardKeyPressed("k") }
            keyboard?.alphabetL?.setOnClickListener { keyboardKeyPressed("l") }
            keyboard?.alphabetM?.setOnClickListener { keyboardKeyPressed("m") }
            keyboard?.alphabetN?.setOnClickListener { keyboardKeyPressed("n") }
            keyboard?.alphabetO?.setOnClickListener { keyboardKeyPressed("o") }
            keyboard?.alphabetP?.setOnClickListener { keyboardKeyPressed("p") }
            keyboard?.alphabetQ?.setOnClickListener { keyboardKeyPressed("q") }
            keyboard?.alphabetR?.setOnClickListener { keyboardKeyPressed("r") }
            keyboard?.alphabetS?.setOnClickListener { keyboardKeyPressed("s") }
            keyboard?.alphabetT?.setOnClickListener { keyboardKeyPressed("t") }
            keyboard?.alphabetU?.setOnClickListener { keyboardKeyPressed("u") }
            keyboard?.alphabetV?.setOnClickListener { keyboardKeyPressed("v") }
            keyboard?.alphabetW?.setOnClickListener { keyboardKeyPressed("w") }
            keyboard?.alphabetX?.setOnClickListener { keyboardKeyPressed("x") }
            keyboard?.alphabetY?.setOnClickListener { keyboardKeyPressed("y") }
            keyboard?.alphabetZ?.setOnClickListener { keyboardKeyPressed("z") }

            keyboard?.number1?.setOnClickListener { keyboardKeyPressed("1") }
            keyboard?.number2?.setOnClickListener { keyboardKeyPressed("2") }
            keyboard?.number3?.setOnClickListener { keyboardKeyPressed("3") }
            keyboard?.number4?.setOnClickListener { keyboardKeyPressed("4") }
            keyboard?.number5?.setOnClickListener { keyboardKeyPressed("5") }
            keyboard?.number6?.setOnClickListener { keyboardKeyPressed("6") }
            keyboard?.number7?.setOnClickListener { keyboardKeyPressed("7") }
            keyboard?.number8?.setOnClickListener { keyboardKeyPressed("8") }
            keyboard?.number9?.setOnClickListener { keyboardKeyPressed("9") }
            keyboard?.number0?.setOnClickListener { keyboardKeyPressed("0") }

            // Backspace clears the current field and steps back one; in field 1 it clears without
            // moving. A key press advances the cursor before the next field has text. So after
            // typing "12" the cursor is on the empty field 3: one backspace clears that empty
            // field and moves to field 2, and a second backspace clears the "2".
            keyboard?.backspace?.setOnClickListener {
                when (currentlySelectedField) {
                    4 -> {
                        if (bindingAskParentalPinDialog?.et4?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et4?.text = ""
                        }
                        selectedField(3)
                    }

                    3 -> {
                        if (bindingAskParentalPinDialog?.et3?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et3?.text = ""
                        }
                        selectedField(2)
                    }

                    2 -> {
                        if (bindingAskParentalPinDialog?.et2?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et2?.text = ""
                        }
                        selectedField(1)
                    }

                    1 -> {
                        if (bindingAskParentalPinDialog?.et1?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et1?.text = ""
                        }
                    }
                }
            }

            // The eye toggle flips isPasswordVisible, swaps the icon and sets a visible- or
            // hidden-password input type on all four fields. setTextTransformation then changes
            // the masking of the selected field only.
            keyboard?.togglePassword?.setOnClickListener {
                if (!isPasswordVisible) {
                    isPasswordVisible = true
                    bindingAskParentalPinDialog?.layoutCustomKeyboard?.togglePassword?.setImageResource(R.drawable.eye1_open)

                    // Set EditText input type to visible password
                    bindingAskParentalPinDialog?.et1?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et2?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et3?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et4?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT

                    // Apply transformation method if needed
                    setTextTransformation(true)
                } else {
                    isPasswordVisible = false
                    bindingAskParentalPinDialog?.layoutCustomKeyboard?.togglePassword?.setImageResource(R.drawable.eye1_closed)
                    // Set EditText input type to hidden password
                    bindingAskParentalPinDialog?.et1?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et2?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et3?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et4?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    // Apply transformation method if needed
                    setTextTransformation(false)
                }
            }

        }

        private fun keyboardKeyPressed(key: String) {
            // A key lands only in an empty field and then advances the cursor. Field 4 has no next
            // field, so once it holds a character further keys are ignored until backspace clears
            // it.
            when (currentlySelectedField) {
                1 -> {
                    if (bindingAskParentalPinDialog?.et1?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et1?.text = key
                        selectedField(2)
                    }
                    if (bindingAskParentalPinDialog?.et1?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et1?.text = key
                        selectedField(2)
                    }


                }

                2 -> {
                    if (bindingAskParentalPinDialog?.et2?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et2?.text = key
                        selectedField(3)
                    }
                    if (bindingAskParentalPinDialog?.et2?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et2?.text = key
                        selectedField(3)
                    }


                }

                3 -> {
                    if (bindingAskParentalPinDialog?.et3?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et3?.text = key
                        selectedField(4)
                    }
                    if (bindingAskParentalPinDialog?.et3?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et3?.text = key
                        selectedField(4)
                    }


                }

                4 -> {
                    if (bindingAskParentalPinDialog?.et4?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et4?.text = key
                    }
                    if (bindingAskParentalPinDialog?.et4?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et4?.text = key
                    }

                }
            }

        }

        private fun setTextTransformation(visibility: Boolean) {
            // PasswordTransformationMethod masks the characters and null shows them. Only the
            // field named by currentlySelectedField is changed, so fields filled earlier keep the
            // masking they had.
            if (currentlySelectedField == 1) {
                bindingAskParentalPinDialog?.et1?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et1?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            } else if (currentlySelectedField == 2) {
                bindingAskParentalPinDialog?.et2?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et2?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            } else if (currentlySelectedField == 3) {
                bindingAskParentalPinDialog?.et3?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et3?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            }else if (currentlySelectedField == 4) {
                bindingAskParentalPinDialog?.et4?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et4?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            }
        }

        /**
         * Focus colouring for the keyboard. A focused key turns its label white (or, for the icon
         * keys, its tint), and losing focus restores the theme's text_color. Views are matched by
         * tag, and the number keys recolour their str0 to str9 labels rather than the key view
         * itself.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {


            override fun onFocusChange(v: View?, hasFocus: Boolean) {

                if (hasFocus) {

                    try {

                        // Tags come from the layout, and a tag that matches no branch leaves the
                        // colours unchanged. Failures are swallowed, so a recolouring error does
                        // not disturb focus movement.
                        if (v?.tag == "btn_save") {

                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.tvSave?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }

                        } else if (v?.tag == "btn_cancel") {

                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.tvCancel?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }

                        } else if (v?.tag == "alphabet_a") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetA?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_b") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetB?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_c") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetC?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_d") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetD?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_e") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetE?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_f") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetF?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_g") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetG?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_h") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetH?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_i") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetI?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_j") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetJ?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_k") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetK?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_l") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetL?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_m") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetM?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_n") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetN?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_o") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetO?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_p") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetP?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_q") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetQ?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_r") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetR?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_s") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetS?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_t") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetT?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_u") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetU?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_v") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetV?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_w") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetW?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_x") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetX?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_y") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetY?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_z") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetZ?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_1") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str1?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_2") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str2?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_3") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str3?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_4") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str4?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_5") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str5?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_6") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str6?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_7") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str7?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_8") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str8?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_9") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str9?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_0") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str0?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "toggle_password") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.togglePassword?.setColorFilter(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.white, null
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            }
                        } else if (v?.tag == "backspace") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.backspace?.setColorFilter(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.white, null
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            }
                        }

                    } catch (_: Exception) {
                    }

                } else {

                    try {
                        val res_id: Int

                        // The unfocused colour is resolved from the theme attribute each time
                        // focus leaves, so it follows whichever theme is active.
                        res_id = R.attr.text_color

                        // For the icon keys, setColorFilter(int) uses its default SRC_ATOP mode,
                        // while the focused state above applies white with SRC_IN.
                        val color = getColorAccordingToTheme(
                            context = c,
                            res_id = res_id
                        )
                        if (v?.tag == "btn_save") {

                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.tvSave?.setTextColor(
                                    color
                                )
                            }

                        } else if (v?.tag == "btn_cancel") {

                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.tvCancel?.setTextColor(
                                    color
                                )
                            }

                        } else if (v?.tag == "alphabet_a") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetA?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_b") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetB?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_c") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetC?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_d") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetD?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_e") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetE?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_f") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetF?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_g") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetG?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_h") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetH?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_i") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetI?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_j") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetJ?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_k") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetK?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_l") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetL?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_m") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetM?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_n") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetN?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_o") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetO?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_p") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetP?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_q") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetQ?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_r") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetR?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_s") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetS?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_t") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetT?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_u") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetU?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_v") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetV?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_w") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetW?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_x") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetX?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_y") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetY?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_z") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetZ?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_1") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str1?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_2") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str2?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_3") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str3?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_4") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str4?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_5") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str5?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_6") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str6?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_7") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str7?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_8") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str8?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_9") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str9?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_0") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.str0?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "toggle_password") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.togglePassword?.setColorFilter(
                                    color
                                )
                            }
                        } else if (v?.tag == "backspace") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.backspace?.setColorFilter(
                                    color
                                )
                            }
                        }

                    } catch (_: Exception) {
                    }

                }
            }
        }
    }


    fun getAppLanguage(context: Context?): String {
        if (context != null) {
            // Returns the stored language name, such as "Arabic" (the form isSelectedLocaleRTL
            // checks), not a locale code; getLanguageAccordingToSelectedLocale maps such names to
            // codes. A null context gives AppConst.DEFAULT_LANGUAGE, and a stored null gives "".
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .getString(AppConst.LOGIN_PREF_SELECTED_LANGUAGE, AppConst.DEFAULT_LANGUAGE) ?: ""
        }
        return AppConst.DEFAULT_LANGUAGE
    }

    fun getAppStoragePreferenceMode(context: Context?): String {
        // Storage mode string written by setAppStoragePreferenceMode. A null context, a missing
        // value and errors all give AppConst.APP_STORAGE_PREF_MODE_LOCAL.
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getString("app_storage_preferences_mode", AppConst.APP_STORAGE_PREF_MODE_LOCAL) ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL

            } else {
                AppConst.APP_STORAGE_PREF_MODE_LOCAL
            }
        } catch (ignored: Exception) {
            AppConst.APP_STORAGE_PREF_MODE_LOCAL
        }
    }

    fun getAppStoragePreferencesModifiedAndAcceptStatus(context: Context?): String {
        // Status string set by the storage-mode dialog: "later" when the user postpones the
        // restart, and "" once the change is applied. "" is also the default.
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getString("app_storage_preferences_accept_status", "") ?: ""
            } else {
                ""
            }
        } catch (ignored: Exception) {
            ""
        }
    }

    fun getAppVersionCode(context: Context?): GetAppVersionCodeAndNameModel {
        var packageInfo: PackageInfo? = null
        val getApkVersionCodeAndNameModelOBJ = GetAppVersionCodeAndNameModel()
        try {
            if (context != null && context.packageManager != null) {
                packageInfo = context.packageManager.getPackageInfoCompat(context.packageName!!, 0)
            }
            // With a null context packageInfo stays null, so the name becomes "" and the code 0.
            // versionCode is the legacy int code, and a failure before this point returns the
            // model with its initial values.
            getApkVersionCodeAndNameModelOBJ.versionName = packageInfo?.versionName ?: ""
            getApkVersionCodeAndNameModelOBJ.versionCode = packageInfo?.versionCode ?: 0
        } catch (e: Exception) {
        }
        return getApkVersionCodeAndNameModelOBJ
    }

    fun getApplicationName(context: Context?): String {
        val applicationInfo = context?.applicationInfo
        // A null context gives null here, and null.toString() in Kotlin is the text "null", so
        // that is what callers receive.
        val stringId = if (context != null) applicationInfo?.loadLabel(context.packageManager) else null
        return stringId.toString()
    }

    fun getAutoClearCache(context: Context?): Boolean {
        // Unlike the readers around it, this does not absorb a null context: the !! throws
        // NullPointerException to the caller.
        return context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, AppConst.defaultAutoClearCache)!!
    }

    fun getAutoPlayEpisodeTime(context: Context): String? {
        // Delay setting for auto-playing the next episode, stored as a string. It is
        // AppConst.defaultAutoPlayEpisodeTime when unset.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_AUTOPLAY_EPISODE_SECONDS, AppConst.defaultAutoPlayEpisodeTime)
    }

    fun getAutoPlayNextEpisode(context: Context): Boolean {
        // Reads the same key (AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS) as getisAutoPlayVideos, and
        // setAutoPlayNextEpisode and setisAutoPlayVideos also write that key. Both pairs of
        // accessors therefore share one setting.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos)
    }

    fun getAutoUpdateContentDuration(context: Context?): Int {
        // Interval count for automatic content updates, with its unit given by
        // getAutoUpdateContentHoursOrDays. A null context or an error gives the default.
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getInt("auto_update_content_duration", AppConst.DEFAULT_AUTO_UPDATE_CONTENT_DURATION)
            } else {
                AppConst.DEFAULT_AUTO_UPDATE_CONTENT_DURATION
            }
        } catch (ignored: Exception) {
            AppConst.DEFAULT_AUTO_UPDATE_CONTENT_DURATION
        }
    }

    fun getAutoUpdateContentHoursOrDays(context: Context?): String {
        // Unit paired with getAutoUpdateContentDuration, stored as a string.
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                sharedPreferences.getString("auto_update_content_hours_or_days", AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS) ?: AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS
            } else {
               AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS
            }
        } catch (ignored: Exception) {
            AppConst.DEFAULT_AUTO_UPDATE_CONTENT_HOURS_OR_DAYS
        }
    }

    fun getAutoUpdateEPGDays(context: Context?): Int {
        // Days between automatic EPG refreshes. installEPGIfRequired compares it with the age of
        // the last download. A null context or an error gives 1.
        try {
            return context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getInt(AppConst.LOGIN_PREF_AUTOMATION_EPG_DAYS, AppConst.defaultAutoUpdateEPGTime) ?: 1
        } catch (ignored: Exception) {
        }
        return 1
    }

    /**
     * The audio track playing in the activity's player view (R.id.video_view): its number among the
     * player's audio tracks (first, -1 when none is selected) and how many audio tracks there are
     * (second). streamType is the audio stream those tracks play on (AudioManager.STREAM_MUSIC).
     */
    fun getCurrentTrackNumber(activity: Activity, streamType: Int): Pair<Int, Int> {
        // Track numbers are positions in the full track list, so the selected one is translated
        // into a position among audio tracks only. For tracks [video, audio, audio, subtitle] with
        // track 2 selected, audioTracks is [1, 2] and the result is (1, 2). A missing player view
        // or missing track info gives (-1, 0).
        val player = activity.findViewById<com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKCore>(R.id.video_view)
            ?: return Pair(-1, 0)
        val tracks = player.getTrackInfo() ?: return Pair(-1, 0)
        val audioTracks = tracks.indices.filter { tracks[it].trackType == tv.danmaku.ijk.media.player.misc.ITrackInfo.MEDIA_TRACK_TYPE_AUDIO }
        val selected = player.getSelectedTrack(tv.danmaku.ijk.media.player.misc.ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
        return Pair(audioTracks.indexOf(selected), audioTracks.size)
    }

    fun getBrightness(context: Context): Int {
        // Saved brightness level, AppConst.defaultBrigthness when unset; setBrightness writes it.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getInt(AppConst.LOGIN_PREF_BRIGTNESS, AppConst.defaultBrigthness)
    }

    fun getCacheClearCount(context: Context?): Int? {
        // Count kept in its own "cacheClearCount" file. It is null only when the context is null.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("cacheClearCount", Context.MODE_PRIVATE)
        return sharedPreferences?.getInt("cacheClearCount", 0)
    }

    fun getCatchUpPlayerAppName(context: Context): String? {
        // App name of the chosen external catch-up player, "" when none was saved.
        // playWithPlayerArchive checks it against the registered external players.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("CatchUpAppName", "")
    }

    fun getCatchUpPlayerPkgName(context: Context): String? {
        // Package of the catch-up player, "default" when unset. setCatchUpPlayer writes it
        // together with the app name.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("CatchUpPkgName", "default")
    }

    fun getCollapsibleSidebarMenuVisibilityStatus(context: Context?): String {
        // Quick-actions sidebar status. A null context, a missing value and errors all give
        // "visible".
        return try {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(
                    AppConst.SETTINGS_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE
                )
                sharedPreferences.getString("quick_actions_sidebar_status", "visible")
                    ?: "visible"
            } else {
                "visible"
            }
        } catch (ignored: Exception) {
            "visible"
        }
    }

    /**
     * A duration given as "HH:mm:ss" (or "mm:ss"), read as a UTC time of day, shown as hours and
     * minutes: "01:44:00" -> "1h 44m", "00:45:10" -> "45m".
     */
    fun utcToLocalTimeDurationWatchedConverterSimple(duration: String): String {
        // Splitting on ':' gives hours, minutes and seconds for three parts, or minutes and
        // seconds for two. A non-numeric part throws NumberFormatException and any other part
        // count throws IllegalArgumentException; neither is caught here. Seconds are dropped, not
        // rounded, so "00:45:59" gives "45m".
        val parts = duration.trim().split(":").map { it.trim().toInt() }
        val totalSeconds = when (parts.size) {
            3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
            2 -> parts[0] * 60 + parts[1]
            else -> throw IllegalArgumentException(duration)
        }
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
    }

    fun getColorAccordingToTheme(context: Context?, res_id: Int): Int {
        // resolveAttribute follows references, so the colour of the attribute's final value is
        // returned. If the attribute is not in the theme or the context is null, data stays 0,
        // which is fully transparent.
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(res_id, typedValue, true);
        return typedValue.data
    }

    fun getCurrentAPPType(context: Context): String {
        // App type string, AppConst.TYPE_API by default. getFirebaseRootNodeAddress checks whether
        // it contains AppConst.TYPE_ONESTREAM_API, and installEPGIfRequired passes it as the
        // database name.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("current_app_type", AppConst.TYPE_API) ?: AppConst.TYPE_API
    }

    fun getCurrentDateTime(): String {

        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
        val date = Date()
        return dateFormat.format(date)
    }

    fun getDateDiff(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        // Days from oldDate to newDate, truncated toward zero by TimeUnit.convert: 1 day and 23
        // hours gives 1, and a newDate before oldDate gives a negative count. A date that fails to
        // parse is printed and the result is 0.
        return try {
            val parse: Date? = format.parse(newDate)
            val parse2: Date? = format.parse(oldDate)
            val time: Long = ((parse?.time ?: 0L) - (parse2?.time ?: 0L))
            val timeUnit: TimeUnit = TimeUnit.DAYS
            timeUnit.convert(time, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    @Throws(ParseException::class)
    fun getDateDiffInHours(format: SimpleDateFormat, oldDate: String, newDate: String): Long {
        val inputFormat = parseDateFlexible(format, oldDate).time
        val outputFormat = parseDateFlexible(format, newDate).time
        return (outputFormat - inputFormat) / 3600000
    }

    fun getDateDifference(format: SimpleDateFormat, oldDate: String?, newDate: String?): Long {
        // Same day difference as getDateDiff, including the 0 on a parse failure.
        return try {
            val parse: Date? = format.parse(newDate)
            val parse2: Date? = format.parse(oldDate)
            val time: Long = ((parse?.time ?: 0L) - (parse2?.time ?: 0L))
            val timeUnit: TimeUnit = TimeUnit.DAYS
            timeUnit.convert(time, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun getDeviceName(): String? {
        // When the model already starts with the manufacturer (case-sensitive), only the model is
        // used. Manufacturer "acme" with model "acme tv1" gives "Acme Tv1"; with model "X200" it
        // gives "Acme X200". Only the manufacturer part goes through capitalize in the second
        // case.
        val manufacturer: String? = Build.MANUFACTURER
        val model: String? = Build.MODEL
        return if (model!!.startsWith(manufacturer!!)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    fun getDeviceUUID(context: Context?): String? {
        // UUID saved by setDeviceUUID: "" when unset, null only for a null context.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getString("device_uuid", "")
    }

    fun getDrawOverOtherAppsPermissionStatus(context: Context?): Boolean {
        try {
            // Before API 23 this returns true without asking the system; from API 23 on, the
            // answer from Settings.canDrawOverlays is returned. Any exception gives false.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
        } catch (e: Exception) {
        }
        return false
    }

    fun getDrawOverOtherAppsRuntimePermissionStatusPrefs(context: Context?): String {
        // Stored permission state string for drawing over other apps, written by
        // setDrawOverOtherAppsRuntimePermissionStatusPrefs. It is "" when missing or when the
        // context is null.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.RUNTIME_PERMISSION_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getString("draw_over_other_apps_permission", "") ?: ""
    }

    fun getEPGFutureDays(context: Context?): Int? {
        // EPG window in days ahead of today, AppConst.DEFAULT_EPG_FUTURE_DAYS when unset and null
        // only for a null context. setEPGFutureDays writes it.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getInt("future_days", AppConst.DEFAULT_EPG_FUTURE_DAYS)
    }

    fun getEPGPastDays(context: Context?): Int? {
        // Days of past EPG to keep, paired with getEPGFutureDays and written by setEPGPastDays.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getInt("past_days", AppConst.DEFAULT_EPG_PAST_DAYS)
    }

    fun getEnableBackgroundPlay(context: Context): Boolean {
        // The preference key comes from a string resource, so changing that resource's text makes
        // the setting read from a different key.
        val key = context.getString(R.string.pref_key_enable_background_play)
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    fun getEnableDetachedSurfaceTextureView(context: Context?): Boolean {
        try {
            // Player view flags. This reader and the three below look up keys defined in string
            // resources and return false when the key is unset or anything fails.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            val key = context?.getString(R.string.pref_key_enable_detached_surface_texture)
            return sharedPreferences?.getBoolean(key, false) ?: false
        } catch (e: Exception) {
            return false
        }
    }

    fun getEnableNoView(context: Context): Boolean {
        try {
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(context.getString(R.string.pref_key_enable_no_view), false)
        } catch (e: Exception) {
            return false
        }
    }

    fun getEnableSurfaceView(context: Context): Boolean {
        try {
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(context.getString(R.string.pref_key_enable_surface_view), false)
        } catch (e: Exception) {
            return false
        }
    }

    fun getEnableTextureView(context: Context): Boolean {
        try {
            return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean(context.getString(R.string.pref_key_enable_texture_view), false)
        } catch (e: Exception) {
            return false
        }
    }

    fun getFinalPlaylistPictureDirectoryForCurrentUser(context: Context?): String {
        // Returns the app's internal files path plus "/playlist_pictures/". The trailing slash
        // lets a file name be appended directly. The subfolder itself is neither checked nor
        // created, and a null context or a missing files directory gives "".
        try {
            val dbDirectory = context?.filesDir ?: return ""
            if (dbDirectory.exists()) {
                return dbDirectory.toString() + "/playlist_pictures/"
            }
        } catch (e: Exception) {
        }
        return ""
    }

    // The OneStream VOD calls need the token saved at login.
    fun isLoggedInToServerForVodAPIs(context: Context?): Boolean {
        // Any non-empty token counts. An unset token reads as "" through getOneStreamToken.
        return getOneStreamToken(context).isNotEmpty()
    }

    // Realtime-database key of this device: its unique device id, usable as a path segment.
    fun getDeviceFbId(context: Context?): String {
        return getEscapedPathFromUserInput(getUniqueDeviceID(context))
    }

    // Turns user input (for example "url/username") into one realtime-database key: the characters
    // a key may not hold ('.', '#', '$', '[', ']', '/') become '_'.
    fun getEscapedPathFromUserInput(input: String?): String {
        return (input ?: "").replace(Regex("[.#$\\[\\]/]"), "_")
    }

    // Builds the account node key from the stored credentials (letters and digits only)
    // and the server URL without dots, prefixed with its protocol.
    fun getFirebaseRootNodeAddress(context: Context?, useMD5: Boolean): String {
        // A null context makes the first !! throw NullPointerException to the caller. The username
        // and password keep only letters and digits, the URL only loses its dots, and the protocol
        // prefix is added without "//". Username "user.1", password "p@ss" and URL
        // "host.example.com" over HTTP give "user1-pss-http:hostexamplecom".
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val username = sharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        val password = sharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!
        val url = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")!!
        val serverProtocol = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")!!
        val sb = StringBuilder()
        username.iterator().forEach {
            if (it.isLetterOrDigit()) {
                sb.append(it)
            }
        }
        val updatedUsername = sb.toString()
        val sb1 = StringBuilder()
        password.iterator().forEach {
            if (it.isLetterOrDigit()) {
                sb1.append(it)
            }
        }
        val updatedPassword = sb1.toString()
        var updatedUrl = url.replace(".", "")
        if (serverProtocol == AppConst.HTTP) {
            if (!updatedUrl.startsWith("http:")) {
                updatedUrl = "http:$updatedUrl"
            }
        } else if (serverProtocol == AppConst.HTTPS) {
            if (!updatedUrl.startsWith("https:")) {
                updatedUrl = "https:$updatedUrl"
            }
        } else if (serverProtocol == AppConst.RMTP) {
            if (!updatedUrl.startsWith("rmtp:")) {
                updatedUrl = "rmtp:$updatedUrl"
            }
        } else {
            if (!updatedUrl.startsWith("http:") && !updatedUrl.startsWith("https:")) {
                updatedUrl = "http:$updatedUrl"
            }
        }
        // With useMD5 each part is hashed on its own and the hex digests are joined with '-'. For
        // the TYPE_ONESTREAM_API app type, a fourth part is appended: the digest of
        // "one-stream-panel", or that text itself without hashing. Changing any step here changes
        // the key produced for existing accounts.
        return if (useMD5) {
            val updatedUsernameMD5 = md5(updatedUsername)
            val updatedPasswordMD5 = md5(updatedPassword)
            val updatedUrlMD5 = md5(updatedUrl)
            val onestreamPanelMD5 = md5("one-stream-panel")
            SmartersLog.e("loggg", "root node address encrypted")
            if (context?.let { getCurrentAPPType(it) }?.contains(AppConst.TYPE_ONESTREAM_API) == true) {
                val threeStringWithOneStream = "$updatedUsernameMD5-$updatedPasswordMD5-$updatedUrlMD5-$onestreamPanelMD5"
                threeStringWithOneStream
            } else {
                val threeString = "$updatedUsernameMD5-$updatedPasswordMD5-$updatedUrlMD5"
                threeString
            }
        } else {
            SmartersLog.e("loggg", "root node address no encryption")
            if (context?.let { getCurrentAPPType(it) }?.contains(AppConst.TYPE_ONESTREAM_API) == true) {
                val threeStringWithOneStream = "$updatedUsername-$updatedPassword-$updatedUrl-one-stream-panel"
                threeStringWithOneStream
            } else {
                val threeString = "$updatedUsername-$updatedPassword-$updatedUrl"
                threeString
            }
        }
    }

     fun getFirebaseToken(context: Context?): String? {
        // Token saved by setFirebaseToken: "" when unset, null for a null context.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getString("firebase_token", "")
    }


    fun getFormattedURL(context: Context?): String {
        val sharedPreferences =
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        var str = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")
            ?.lowercase(Locale.getDefault())
        SmartersLog.e("URl before formatting", "=== $str ===")
        if (!str!!.startsWith("http://") && !str.startsWith("https://")) {
            str = "http://$str"
        }
        if (!str.endsWith("/")) {
            str = "$str/"
        }
        SmartersLog.e("URl after formatting", "=== $str ===")
        return str
    }

    fun getFormattedUrl(url: String): String? {
        // Only spaces are encoded, and every other character is left as it is, so "a b" becomes
        // "a%20b".
        return url.replace(" ".toRegex(), "%20")
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    fun getGetterList(): java.util.ArrayList<ParamsGetter> {
        return getterList
    }


    /**
     * The job reference stays in place after the job ends, so callers test isActive as well, as
     * the exit dialog does.
     */
    fun getGlobalScopeJob(): Job? {
        return globalScopeJob
    }

    fun getJsonObj(): JSONObject? {
        return jsonObj
    }

    fun getLanguageAccordingToSelectedLocale(selectedlang: String): String {
        // Exact, case-sensitive match on the English language name. Any other value, including
        // "English", maps to "en".
        return when (selectedlang) {
            "Albanian" -> "sq"
            "Arabic" -> "ar"
            "Croatian" -> "hr"
            "Dutch" -> "nl"
            "French" -> "fr"
            "German" -> "de"
            "Hebrew" -> "he"
            "Hungary" -> "hu"
            "Indonesian" -> "in"
            "Italian" -> "it"
            "Korean" -> "ko"
            "Malay" -> "ms"
            "Polish" -> "pl"
            "Portuguese" -> "pt"
            "Romanian" -> "ro"
            "Spanish" -> "es"
            "Swedish" -> "sv"
            "Turkish" -> "tr"
            "Ukrainian" -> "uk"
            else -> "en"
        }
    }

    fun getLastAddedMoviesInfoCountOnImportScreen(): Int {
        return LastAddedMoviesInfoCountOnImportScreen
    }

    fun getLastAddedSeriesInfoCountOnImportScreen(): Int {
        return LastAddedSeriesInfoCountOnImportScreen
    }

    fun getLastDirectory(context: Context): String? {
        // Last browsed directory under a resource-defined key; "/" when nothing was saved.
        val sharedPref =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPref.getString(
            context.getString(R.string.pref_key_last_directory),
            "/"
        )
    }

    fun getLastUpdateTime(context: Context?): String? {
        // Panel publish time string saved by setLastUpdateTime: "" when unset, null for a null
        // context.
        return context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getString("last_publish_panel", "")
    }

    fun getLastUpdatedSBPPanelTimeInMillis(context: Context?): Long {
        // Value written by setLastUpdatedSBPPanelTimeInMillis. An unset key, a null context or an
        // error gives 0.
        return try {
            context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                ?.getLong("last_update_time_in_millis", 0)
                ?:0
        } catch (_: Exception) {
            return 0
        }
    }


    fun getLiveCategoriesList(): kotlin.collections.ArrayList<LiveStreamCategoryIdDBModel>? {
        return liveCategoriesList
    }


    fun getLiveStreamDBHandler(): LiveStreamDBHandler? {
        return liveStreamDBHandler
    }

    fun getLiveSubCatSort(context: Context?): String? {
        // Live sort choice as a string, "0" by default, whereas the VOD and series readers default
        // to "1".
        return context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getString("LiveSort", "0")
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getMacAddr(context: Context): String? {
            // ANDROID_ID is returned whenever it is non-empty, so the network interfaces are read
            // only on devices without one. The next source is the wlan0 interface; when no
            // interface has that name, the result is "".
            try {
                val androidId = Settings.Secure.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
                )
                if (androidId != null && androidId != "") {
                return androidId
                }
                val networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                val networkInterface = networkInterfaces.firstOrNull {
                    it.name.equals("wlan0", ignoreCase = true)
                } ?: return ""
                val hardwareAddress = networkInterface.hardwareAddress
                if (hardwareAddress != null) {
                    val stringBuilder = StringBuilder()
                    for (b in hardwareAddress) {
                        // Each byte is printed as two upper-case hex digits followed by ':', and
                        // the last colon is removed afterwards: bytes 0x02 and 0x1A give "02:1A".
                        stringBuilder.append(String.format("%02X:", *arrayOf<Any>(b)))
                    }
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.deleteCharAt(stringBuilder.length - 1)
                    }
                    return stringBuilder.toString()
                }
            } catch (e: Exception) {
                return ""
            }
            // wlan0 has no hardware address: fall back to the Wi-Fi connection info.
            return try {
                val wifiMan: WifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInf = wifiMan.connectionInfo
                wifiInf.macAddress
            } catch (e: Exception) {
                ""
            }

    }

    fun getMediaCodecHandleResolutionChange(context: Context): Boolean {
        // Media codec resolution-change flag under a resource-defined key, false by default.
        val sharedPref =
            context.getSharedPreferences(
                AppConst.LOGIN_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
        return sharedPref.getBoolean(
            context.getString(R.string.pref_key_media_codec_handle_resolution_change),
            false
        )
    }

    fun getMilliSeconds(epgShift: String?): Int {
        // Reads a signed hour offset. For "+2" the split gives ["", "2"] and the result is
        // 7,200,000 ms; "-3" gives -10,800,000. Text before the sign is ignored, so "GMT+2" works.
        // "+5:30" fails parseIntZero and gives 0, as do null, "", a bare "+" and strings with no
        // sign. '+' is checked before '-'.
        var hours: String
        try {
            if (!(epgShift == null || epgShift.length == 0)) {
                if (epgShift.contains("+")) {
                    hours = Regex("\\+").split(epgShift, 0).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1]
                    return parseIntZero(hours) * 60 * 60 * 1000
                }
                if (epgShift.contains("-")) {
                    hours = Regex("\\-").split(epgShift, 0).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1]
                    return -parseIntZero(hours) * 60 * 60 * 1000
                }
            }
            return 0
        } catch (e: Exception) {
            return 0
        }
    }

    fun getMoviesLimit(): Int {
        return moviesLimit
    }

    fun getMoviesPoster(): String {
        return moviesPoster
    }


    fun getMultiUserDBHandler(): MultiUserDBHandler? {
        return multiUserDBHandler
    }

    fun getNewTime(ourDate: String?, context: Context?): String {
        // Converts a server-side "yyyy-MM-dd HH:mm:ss" value into the user's chosen time format.
        // The value is parsed in the zone from getTimeZoneName and formatted in the device zone,
        // so with a UTC server and a device one hour ahead, a 12:00:00 entry with pattern "HH:mm"
        // gives "13:00". Any failure, including an unusable pattern, returns "".
        return try {
            val str =
                context?.getSharedPreferences(
                    AppConst.LOGIN_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE
                )
                    ?.getString(
                        AppConst.LOGIN_PREF_TIME_FORMAT,
                        AppConst.defaultTimeFormat
                    )
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val simpleDateFormat2 = SimpleDateFormat(str, Locale.US)
            simpleDateFormat.timeZone = TimeZone.getTimeZone(getTimeZoneName(context))
            simpleDateFormat2.format(Date(simpleDateFormat.parse(ourDate)?.time.toString().toLong()))
        } catch (e: Exception) {
            ""
        }
    }

    fun getNextRequestTimeInHoursFromPanel(context: Context?): String {
        // Hours until the next panel request, kept as a string; "0" when unset or on error.
        return try {
            context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                ?.getString("last_updated_next_request", "0") ?: "0"
        } catch (_: Exception) {
            return "0"
        }
    }

    fun getNightMode(context: Context?): Boolean {
        // Night mode defaults to true. A null context makes the !! throw, and the catch also
        // returns true.
        return try {
            context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
                ?.getBoolean("night_mode", true)!!
        } catch (_: Exception) {
            true
        }
    }

    fun getOneStreamToken(context: Context?): String {
        // Token written by setOneStreamToken. It is "" when unset or for a null context, which
        // isLoggedInToServerForVodAPIs treats as logged out.
        return context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ?.getString("one_stream_token", "") ?: ""
    }

    fun getOngoingContentUpdateProgressInBackground(context: Context?): String {
        // Progress text for a content update running in the background; "" when none is stored.
        return try {
            context?.getSharedPreferences(
                AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE,
                Context.MODE_PRIVATE
            )
                ?.getString("content_update_status_progress_background", "") ?: ""
        } catch (_: Exception) {
            return ""
        }
    }

    fun getOngoingContentUpdateTextInBackground(context: Context?): String {
        // Status text that goes with the progress value above, from the same preference file.
        return try {
            context?.getSharedPreferences(
                AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE,
                Context.MODE_PRIVATE
            )
                ?.getString("content_update_status_text_background", "") ?: ""
        } catch (_: Exception) {
            return ""
        }
    }


    fun getPV_PLAYER__AndroidMediaPlayer(): Int {
        return PV_PLAYER__AndroidMediaPlayer
    }


    fun getPV_PLAYER__IjkMediaPlayer(): Int {
        return PV_PLAYER__IjkMediaPlayer
    }


    fun getPV_PLAYER__IjkExoMediaPlayer(): Int {
        return PV_PLAYER__IjkExoMediaPlayer
    }

    /**
     * Extension on PackageManager declared inside Common, so it is usable wherever Common's
     * members are in scope. API 33 and later need the PackageInfoFlags overload; older versions
     * take the int flags. NameNotFoundException is passed on to the caller.
     */
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
             getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        else
             getPackageInfo(packageName, flags)

    fun getPercentageLeft(start: Long, end: Long, context: Context?): Int {
        // Share of the programme still to run, in whole percent, measured against the current time
        // plus the EPG shift. For start 0, end 100 min and a shifted now of 25 min, (75 × 100) /
        // 100 gives 75. Before the start it is 100; at or after the end, for an empty or reversed
        // range, for a null context and on error it is 0.
        if (context == null) {
            return 0
        }
        return try {
            val millis =
                LocalDateTime.now().toDateTime().millis + getTimeShiftMilliSeconds(
                    context
                )
            if (start >= end || millis >= end) {
                0
            } else if (millis <= start) {
                100
            } else {
                (((end - millis) * 100) / (end - start)).toInt()
            }
        } catch (e: Exception) {
            0
        }
    }

    fun getPixelFormat(context: Context): String? {
        // OpenGL pixel format setting; "" when unset.
        return context.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
            .getString(
                AppConst.LOGIN_PREF_OPENGL,
                ""
            )
    }

    fun getPlayer(context: Context): Int {
        // Returns 3 only through the early return in the branch that compares the stored value
        // with "Native". Every other path, including a null value, reaches one of the final 2
        // results. AppConst.defaultDecoder is used when nothing is stored.
        val string = context.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
            .getString(
                AppConst.LOGIN_PREF_MEDIA_CODEC,
                AppConst.defaultDecoder
            )
        return if (string != null) {
            when (string.hashCode()) {
                728297163 ->
                    if (!string.equals("Software Decoder")) {
                        2
                    }
                1046061580 -> {
                }
                -1968751561 -> {
                    if (string.equals("Native")) {
                    return 3
                }
                }
                else -> 2
            }
            2
        } else
            2
    }

    fun getPlaylistIconForCurrentUser(context: Context?): String {

        // Each call advances a counter in its own preference file. The first call stores and uses
        // the number of registered users, and every later call adds 1 to the stored value and uses
        // that, so two calls for the same user give two different icons. With a null context the
        // stored value is null, the else branch computes -1 + 1 = 0, and the icon is "0".
        var playlistImagesIdUser: Int? = null
        var totalUserCount = 0

        val sharedPref: SharedPreferences? =
            context?.getSharedPreferences(
                AppConst.PLAYLIST_ICON_PREFERENCES,
                Context.MODE_PRIVATE
            )
        playlistImagesIdUser = sharedPref?.getInt("playlist_icon_index", -1)
        val allRegisteredUsers = java.util.ArrayList<MultiUserDBModel>()
        // No stored index yet: start from the number of registered users.
        if (playlistImagesIdUser != null && playlistImagesIdUser == -1)
        {
            var allUsers = repo?.getAllUsers()

            if (allUsers == null)
                allUsers = java.util.ArrayList()
            allRegisteredUsers.addAll(allUsers)
            totalUserCount = if (allRegisteredUsers.isEmpty()) {
                0
            } else {
                allRegisteredUsers.size
            }
            sharedPref?.edit()?.putInt("playlist_icon_index", totalUserCount)?.apply()
        } else
        {
            totalUserCount =
                (sharedPref?.getInt("playlist_icon_index", -1) ?: -1) + 1
            sharedPref?.edit()?.putInt("playlist_icon_index", totalUserCount)?.apply()
        }


        // Two-digit indexes pick the image by their second digit.
        return if ((totalUserCount < 100)) {
            // Examples: a count of 7 returns "7", 23 returns "3" and 150 returns "1".
            val indexFinal = totalUserCount.toString()
            if (indexFinal.length > 1) {
                val char = indexFinal.toCharArray()
                playlistImagesList.get(char[1].digitToInt())
            } else
                playlistImagesList.get(
                    totalUserCount
                )
        } else
            "1"
    }

    fun getPlaylistUpdateStatusInBackground(context: Context?): String {
        // Background playlist update status string; "" when unset.
        return try {
            context?.getSharedPreferences(
                AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE,
                Context.MODE_PRIVATE
            )
                ?.getString("playlist_update_status", "") ?: ""
        } catch (_: Exception) {
            return ""
        }
    }


    fun getRecentlyAddedLimit(context: Context): Int {
        // Stored in the settings file, unlike the player settings above, which use the login file;
        // AppConst.recentlyAddedLimit when unset.
        return context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getInt(AppConst.LOGIN_PREF_RECENTLY_ADDED_LIMIT, AppConst.recentlyAddedLimit)
    }

    fun getThemeName(context: Context?): String {
        // Theme name written by setTheme; "" for a null context or on error.
        return try {
            context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
                ?.getString("themeName", "")!!
        } catch (e: Exception) {
            ""
        }
    }

    fun getTheme(context: Context?): Int {
        // Theme style resource id written by setTheme; R.style.AppTheme for a null context or on
        // error.
        return try {
            val type = context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
                ?.getInt("theme", R.style.AppTheme)!!
            type
        } catch (e: Exception) {
            R.style.AppTheme
        }
    }

    fun getType(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("type", "")
    }

    fun getScreenTypeMultiScreen(context: Context?): String {
        // Multi-screen layout name, "screen1" by default and on error.
        return try {
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                ?.getString("screenType", "screen1")!!
        } catch (e: Exception) {
            "screen1"
        }
    }

    fun getTextSequenceFromHTML(htmlString: String?): Spanned? {
        // Legacy mode separates block elements with blank lines. Below API 24 the compat call is
        // used, with "" in place of null. An exception in either call returns null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
            } else {
                return HtmlCompat.fromHtml(htmlString ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        } catch (e: Exception) {

        }
        return null
    }

    fun getRateUsCount(context: Context?): Int {
        // The rate prompt's counter and don't-ask flag live in the "SplashAppUpdate" file; they
        // read 0 and false when unset.
        var appCount = 0
        val settingsSP = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        appCount = settingsSP?.getInt("RateUsCount", 0) ?: 0
        return appCount
    }

    fun getRateUsDontAskAgain(context: Context?): Boolean {
        var appCount = false
        val settingsSP = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        appCount = settingsSP?.getBoolean("RateUsDontask", false) ?: false
        return appCount
    }

    fun getShowEPGInChannelsList(context: Context?): Boolean {
        // Flag for showing EPG in the channel list. A null context or an error gives
        // AppConst.defaultShowEPGInChannelsList.
        return try {
            val isShowEPGInChannelsList =
                context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getBoolean(
                        AppConst.LOGIN_PREF_SHOW_EPG_IN_CHANNELS_LIST,
                        AppConst.defaultShowEPGInChannelsList
                    )
            isShowEPGInChannelsList!!
        } catch (e: Exception) {
            AppConst.defaultShowEPGInChannelsList
        }
    }

    fun getSBPPanelAPIUpdateStatus(context: Context?): Boolean {
        // Reads true until setSBPPanelAPIUpdateStatus stores false, including for a null context.
        var isSBPPanelAPIUpdateStatus = true
        val settingsSP =
            context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        isSBPPanelAPIUpdateStatus =
            settingsSP?.getBoolean("refresh_sbp_panel_apis_status", true) ?: true
        return isSBPPanelAPIUpdateStatus
    }

    fun getSeqURL(context: Context?): String? {
        // Value from the "shared_prefs_aws" file: null for a null context, "" when unset.
        return try {
            val seqUrl =
                context?.getSharedPreferences("shared_prefs_aws", Context.MODE_PRIVATE)?.getString(
                    "seq_url",
                    ""
                )
            seqUrl
        } catch (e: Exception) {
            ""
        }
    }

    fun getSeriesSubCatSort(context: Context?): String? {
        // Series sort choice as a string, "1" by default and null for a null context.
        var isSortType: String? = "1"
        val settingsSP =
            context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        isSortType = settingsSP?.getString("SeriesSort", "1")
        return isSortType
    }

    fun getSeriesPlayerPkgName(context: Context): String? {
        // External player package for series, "default" when unset. playWithPlayerSeries launches
        // the built-in player only when this equals AppConst.DEFAULT_PACKAGE_NAME.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("SeriesPkgName", "default")
    }

    fun getSeriesPlayerAppName(context: Context): String? {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString("SeriesAppName", "")
    }

    fun getRecentlyWatchedLimitLive(context: Context?): Int {
        // Limit for the recently watched live list. A null context (the !! throws) or any error
        // gives the default.
        return try {
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)!!
                .getInt(
                    AppConst.LOGIN_PREF_RECENTLY_WATCHED_LIMIT_LIVE,
                    AppConst.recentlyWatchedLimitLive
                )

        } catch (e: Exception) {
            AppConst.recentlyWatchedLimitLive
        }
    }

    fun getTimeDifference(time1: Long, time2: Long, differenceIn: String): Long {
        // Each step truncates rather than rounds, so 90,000 ms gives 90 seconds, 1 minute and 0
        // hours. The unit name must be exactly "seconds", "minutes", "hours" or "days"; anything
        // else returns 0. A time1 earlier than time2 gives a negative value.
        var returnToMethod = 0L
        try {
            val milliseconds = time1 - time2
            val seconds = milliseconds / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24

            when (differenceIn) {
                "seconds" -> returnToMethod = seconds
                "minutes" -> returnToMethod = minutes
                "hours" -> returnToMethod = hours
                "days" -> returnToMethod = days
            }
        } catch (e: Exception) {

        }
        return returnToMethod
    }

    // Prints the full difference and returns only the hours left over after whole days
    fun getTimeDifferenceBetweenTwoDates(date1Temp: String?, date2Temp: String?): Long {
        // Parsed with the device default locale, so the month abbreviations must match that
        // locale. Two dates 1 day, 5 hours and 10 minutes apart return 5. A failure returns 0.
        return try {
            val format: DateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss")
            val date1: Date = format.parse(date1Temp)
            val date2: Date = format.parse(date2Temp)
            val seconds = (date2.time - date1.time) / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24
            val remainingHours = hours % 24
            println("Difference: " + days + " days, " + remainingHours + " hours, " + minutes % 60 + " minutes")
            remainingHours
        } catch (e: Exception) {
            0L
        }
    }

    fun getTimeShiftMilliSeconds(context: Context?): Long {
        // Turns the shift string from the login preferences, such as "+2", into milliseconds
        // through getMilliSeconds. isEventVisible and getPercentageLeft add the result to the
        // current time. Any failure gives 0.
        return try {
            val epgShift =
                context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getString(AppConst.LOGIN_PREF_SELECTED_EPG_SHIFT, AppConst.defaultEPGTimeShift)
            getMilliSeconds(epgShift!!).toLong()
        } catch (e: Exception) {
            0L
        }
    }

    fun getTimeZoneName(context: Context?): String? {
        // Server time-zone id used when parsing EPG times. TimeZone.getTimeZone turns an unknown
        // id into GMT. A null context yields null, which makes the EPG converters return 0.
        val sharedPreferences =
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, AppConst.defaultTimeZone)
    }

    // Builds the timeshift stream URL from the saved server and login settings
    fun getTimeshiftUrl(
        context: Context,
        i: Int,
        stream_start_time: String,
        stream_stop_time: String
    ): String? {
        val loginPreferences =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val settingsPreferences =
            context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val username = loginPreferences.getString(AppConst.LOGIN_PREF_USERNAME, "")
        val password = loginPreferences.getString(AppConst.LOGIN_PREF_PASSWORD, "")
        var allowedFormat = settingsPreferences.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "")
        val urlArg = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
        val serverProtocol = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
        val httpsPort = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        val serverPort = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")
        val rtmpPort = loginPreferences.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")
        // "default" means the .ts container. Any other value, including "", is used as the
        // extension as it is.
        if (allowedFormat != null && allowedFormat == "default") {
            allowedFormat = "ts"
        }
        if (serverProtocol != null) {
            if (serverProtocol == AppConst.HTTP) {
                return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("http://")) "http://$urlArg" else urlArg) + ":" + serverPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
            }
            if (serverProtocol == AppConst.HTTPS) {
                return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("https://")) "https://$urlArg" else urlArg) + ":" + httpsPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
            }
            if (serverProtocol == AppConst.RMTP) {
                return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("rtmp://")) "rtmp://$urlArg" else urlArg) + ":" + rtmpPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
            }
            return getFormattedUrl((if (urlArg != null && !urlArg.startsWith("http://") && !urlArg.startsWith("https://")) "http://$urlArg" else urlArg) + ":" + serverPort + "/timeshift/" + username + "/" + password + "/" + stream_stop_time + "/" + stream_start_time + "/" + i + "." + allowedFormat)
        }
        return null
    }

    fun getUniqueDeviceID(context: Context?): String {
        // ANDROID_ID. A null context, or a null value (the !! throws), gives "".
        return try {
            Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)!!
        } catch (e: Exception) {
            ""
        }
    }

    fun getSmartersEPGStatus(context: Context?): Boolean {
        return try {
            // EPG style flag. A null context or an error gives AppConst.useSmartersEPG.
            val isSmartersStyle =
                context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.getBoolean(AppConst.LOGIN_PREF_SMARTERS_EPG, AppConst.useSmartersEPG)
            isSmartersStyle!!
        } catch (e: Exception) {
            AppConst.useSmartersEPG
        }
    }

    fun getShowPopup(context: Context?): Boolean? {
        // Popup switch from the "showPopup" file, true by default. A null context returns null
        // rather than the default.
        return try {
            val showPopup = context?.getSharedPreferences("showPopup", Context.MODE_PRIVATE)
                ?.getBoolean("popshow", true)
            showPopup
        } catch (e: java.lang.Exception) {
            true
        }
    }

    fun getUrlEPG(context: Context?): String? {
        val sharedPreferences = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val urlArg = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
        val serverProtocol = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
        val httpsPort = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        val serverPort = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")
        val rtmpPort = sharedPreferences?.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")
        var returnToMethod: String? = ""
        if (serverProtocol == AppConst.HTTP) {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("http://")!!).let { if (it) urlArg else "http://$urlArg" } + ":" + serverPort + "/")
        } else if (serverProtocol == AppConst.HTTPS) {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("https://")!!).let { if (it) urlArg else "https://$urlArg" } + ":" + httpsPort + "/")
        } else if (serverProtocol == AppConst.RMTP) {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("rmtp://")!!).let { if (it) urlArg else "rmtp://$urlArg" } + ":" + rtmpPort + "/")
        } else {
            returnToMethod = getFormattedUrl((urlArg?.startsWith("http://")!! || urlArg?.startsWith("https://")!!).let { (if (it) urlArg else "http://$urlArg") + ":" + serverPort + "/" })
        }
        return returnToMethod
    }

    fun getSBPPanelAnnouncementsToken(context: Context?): String? {
        // Announcement token written by setSBPPanelAnnouncementsToken; "" when unset.
        var sbpToken: String? = ""
        val spAnnouncementToken =
            context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sbpToken = spAnnouncementToken?.getString("announcementsTokenSBP", "")
        return sbpToken
    }


    fun md5(s: String): String {
        // Hex digest of the string's UTF-8 bytes (the default of Kotlin's toByteArray). Each byte
        // is masked to 0..255 and left-padded, so 0x0A becomes "0a", giving 32 lower-case
        // characters. If MD5 is unavailable, the stack trace is printed and "" is returned.
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2)
                    h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    fun parseDateToddMMyyyy(time: String?): String {
        // Expects Date.toString text and outputs the digits-only form dd/MM/yyyy. A ParseException
        // returns "". A null time throws out of this method, because only ParseException is
        // caught.
        val inputPattern = "EEE MMM dd HH:mm:ss z yyyy"
        val stype = "dd/MM/yyyy"
        val inputFormatter = SimpleDateFormat(inputPattern, Locale.US)
        val str: String
        try {
            val date = inputFormatter.parse(time)
            val outputFormatter = SimpleDateFormat(stype)
            str = outputFormatter.format(date)

        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        return str
    }

    fun parseIntZero(s: String): Int {
        // Empty input, and anything Integer.parseInt rejects, gives 0. parseInt does not trim, so
        // " 5" gives 0, while "+5" gives 5.
        if (s.isEmpty()) {
            return 0
        }
        try {
            return Integer.parseInt(s)

        } catch (e: Exception) {
            return 0
        }
    }

    fun getUrlLive(context: Context?, streamId: Int?, container_extension: String?, streamType: String?): String? {
        var url: String? = null
        val userInfo = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val username = userInfo?.getString(AppConst.LOGIN_PREF_USERNAME, "")
        val password = userInfo?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
        var coreURL = userInfo?.getString(AppConst.LOGIN_PREF_SERVER_URL, "")
        val protocol = userInfo?.getString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, "")
        val port = userInfo?.getString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        val port8080 = userInfo?.getString(AppConst.LOGIN_PREF_SERVER_PORT, "")

        val RmtpPort = userInfo?.getString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")

        if (protocol == null) {
            return null
        }

        if (protocol?.equals(AppConst.HTTP) == true) {
            if (null != coreURL && !coreURL.startsWith("http://")) {
                coreURL = "http://$coreURL"
            }
            url = if (container_extension == "") {
                "$coreURL:$port8080/$username/$password/$streamId$container_extension"
            } else {
                "$coreURL:$port8080/$streamType/$username/$password/$streamId$container_extension"
            }

        } else if (protocol?.equals(AppConst.HTTPS) == true) {
            if (null != coreURL && !coreURL.startsWith("https://")) {
                coreURL = "https://$coreURL"
            }
            url = if (container_extension == "") {
                "$coreURL:$port/$username/$password/$streamId$container_extension"
            } else {
                "$coreURL:$port/$streamType/$username/$password/$streamId$container_extension"
            }

        } else if (protocol?.equals(AppConst.RMTP) == true) {
            if (null != coreURL && !coreURL.startsWith("rtmp://")) {
                coreURL = "rtmp://$coreURL"

            }

            url = if (container_extension == "") {
                "$coreURL:$RmtpPort/$username/$password/$streamId$container_extension"
            } else {
                "$coreURL:$RmtpPort/$streamType/$username/$password/$streamId$container_extension"
            }

        } else {
            if (null != coreURL && !coreURL.startsWith("http://") && !coreURL.startsWith("https://")) {
                coreURL = "http://$coreURL"
            }

            url = if (container_extension == "") {
                "$coreURL:$port8080/$username/$password/$streamId$container_extension"
            } else {
                "$coreURL:$port8080/$streamType/$username/$password/$streamId$container_extension"
            }

        }

        return Common.getFormattedUrl(url)
    }

    fun getUserNameSessionManager(context: Context): String {
        // Saved login username; "" when missing.
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
    }

    fun getPasswordSessionManager(context: Context): String {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""
    }

    fun getUserID(context: Context): Int {
        // Id of the logged-in user, -1 when none is stored. The PIN dialog uses it to load
        // passwords.
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo.getInt("userID", -1)
    }

    fun getUsingInfBuf(context: Context): Boolean {
        // The infinite buffer flag is stored as the string "checked", so any other value,
        // including the default "unchecked", reads as false.
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val usingInfBuf = userInfo.getString(AppConst.LOGIN_PREF_INF_BUF, "unchecked")
        return usingInfBuf == "checked"
    }

    fun getUsingMediaCodec(context: Context): Boolean {
        // True only when the decoder setting is exactly "Hardware Decoder";
        // AppConst.defaultDecoder applies when unset.
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val usingHdrDecoder = userInfo.getString(AppConst.LOGIN_PREF_MEDIA_CODEC, AppConst.defaultDecoder)
        return usingHdrDecoder == "Hardware Decoder"
    }

    fun getUsingMediaCodecAutoRotate(context: Context): Boolean {
        // Resource-keyed boolean flags for the player; this one and the next both default to
        // false.
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val key = context.getString(R.string.pref_key_using_media_codec_auto_rotate)
        return userInfo.getBoolean(key, false)
    }

    fun getUsingMediaDataSource(context: Context): Boolean {
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val key = context.getString(R.string.pref_key_using_mediadatasource)
        return userInfo.getBoolean(key, false)
    }

    fun getUsingOpenSLES(context: Context): Boolean {
        // OpenSL ES flag stored as "checked"; an unset or any other value reads as false.
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val usingHdrDecoder = userInfo.getString(AppConst.LOGIN_PREF_OPENSL_ES, "")
        return usingHdrDecoder == "checked"
    }

    fun getUsingSubtitleSize(context: Context): String? {
        // Subtitle font size string; AppConst.defaultSubtitleFontSize when unset.
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize)
    }

    fun getVODPlayerAppName(context: Context?): String? {
        // External VOD player app name: "" when unset, null for a null context.
        val userInfo = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo?.getString("VODAppName", "")
    }

    fun getVODPlayerPkgName(context: Context?): String? {
        // Package of the VOD player, "default" when unset. playWithPlayerVOD compares it with
        // AppConst.DEFAULT_PACKAGE_NAME.
        val userInfo = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo?.getString("VODPkgName", "default")
    }

    fun getVODSubCatSort(context: Context?): String? {
        // VOD sort choice, "1" by default.
        val userInfo = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
        return userInfo?.getString("VODSort", "1")
    }

    fun getVideoQualityName(tempVideoWidth: Int): String {
        // Maps a frame width to a label by band: 1920 gives "HD", 3840 gives "4K/UHD" and 4096
        // gives "4K". Widths below 1280 return "".
        var settopBox = ""
        if (tempVideoWidth in 1280..1919) {
            settopBox = "720p"
        } else if (tempVideoWidth in 1920..2047) {
            settopBox = "HD"
        } else if (tempVideoWidth in 2048..2879) {
            settopBox = "2K"
        } else if (tempVideoWidth in 2880..3071) {
            settopBox = "3K/HD"
        } else if (tempVideoWidth in 3072..3839) {
            settopBox = "3K"
        } else if (tempVideoWidth in 3840..4095) {
            settopBox = "4K/UHD"
        } else if (tempVideoWidth in 4096..5119) {
            settopBox = "4K"
        } else if (tempVideoWidth in 5120..6143) {
            settopBox = "5K"
        } else if (tempVideoWidth in 6144..7679) {
            settopBox = "6K"
        } else if (tempVideoWidth in 7680..8190) {
            settopBox = "8K/UHD"
        } else if (tempVideoWidth >= 8192) {
            settopBox = "8K"
        }
        return settopBox
    }

    fun getisAutoPlayVideos(context: Context): Boolean {
        // Same key as getAutoPlayNextEpisode, so both readers return the same setting.
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo.getBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos)
    }


    fun initLiveStreamDBHandler(context: Context?) {
        // Creates the handler once and keeps it, so later calls reuse the first instance whatever
        // context they pass. Construction errors are swallowed and leave the field null, so the
        // next call tries again.
        try {
            if (liveStreamDBHandler == null) {
                liveStreamDBHandler = LiveStreamDBHandler(context)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Decides from the stored import status whether to start an EPG import for the first active
     * source. An import starts when there is no status row, when the status is NOT_DOWNLOADED,
     * when a DOWNLOADED entry is older than getAutoUpdateEPGDays, or when PROCESSING has lasted
     * over 15 minutes. FAILED starts nothing.
     */
    fun installEPGIfRequired(context: Context?) {

        initLiveStreamDBHandler(context)


        // Only the first active source is considered. Without one, sourceRef is "0" and the method
        // ends without touching the status table.
        val epgList: ArrayList<EPGSourcesModel> = repo?.getActiveEPGSource() ?: ArrayList()
        val sourceRef = if (epgList.isNotEmpty()) {
            epgList[0].idAuto.toString()
        } else {
            "0"
        }

        if (sourceRef != "0") {

            // A model with empty status, time and type means no row exists yet, so one is written
            // as NOT_DOWNLOADED under the current app type. Because the local model now also says
            // NOT_DOWNLOADED, the chain below starts an import in this same call. For a null
            // context the row is not written, but the import still starts.
            var statusModel: ImportStatusModel = repo?.getDateDBStatus("epg", sourceRef) ?: ImportStatusModel()

            if (statusModel?.status == "" && statusModel.time == "" && statusModel.type == "") {
                statusModel = ImportStatusModel()
                statusModel.type = "epg"
                statusModel.status = AppConst.NOT_DOWNLOADED_STATUS
                statusModel.date = ""
                statusModel.time = ""
                statusModel.sourceRef = sourceRef
                val importStatusModelArrayList = ArrayList<ImportStatusModel?>()
                importStatusModelArrayList.add(0, statusModel)
                if (context != null) {
                    val dbName = Common.getCurrentAPPType(context)!!
                    repo?.importDataStatusArrayList(importStatusModelArrayList, dbName)
                }

            }
            // The checks use contains and run in the order FAILED, NOT_DOWNLOADED, DOWNLOADED,
            // PROCESSING, so the first constant found inside the stored status decides the branch.
            if (statusModel?.status != null && statusModel.status?.contains(AppConst.FAILED_STATUS)!!) {

            } else if (statusModel?.status != null && statusModel.status?.contains(AppConst.NOT_DOWNLOADED_STATUS)!!) {
                installEPGProcess(sourceRef, context)
            } else if (statusModel?.status != null && statusModel.status?.contains(AppConst.DOWNLOADED_STATUS)!!) {
                // Whole days between the stored import date and today, both as dd/MM/yyyy. A
                // download 3 days old with a 2-day setting starts a new import. An unparsable date
                // makes getDateDiff return 0, which with the default of 1 starts nothing.
                val diff: Long = getDateDiff(SimpleDateFormat("dd/MM/yyyy", Locale.US), statusModel.date, currentDateValue())

                if (diff >= getAutoUpdateEPGDays(context)) {
                    //download EPG
                    installEPGProcess(sourceRef, context)
                }
            } else if (statusModel?.status != null && statusModel.status?.contains(AppConst.PROCESSING_STATUS)!!) {
                try {
                    // A PROCESSING status older than 15 minutes (900,000 ms) is treated as stalled
                    // and restarted. The stored time must be epoch milliseconds as text; otherwise
                    // the conversion throws and nothing happens.
                    if (System.currentTimeMillis() - statusModel.time!!.toLong() > 1000 * 60 * 15) {
                        installEPGProcess(sourceRef, context)
                    }
                } catch (ignored: Exception) {

                }

            }
        }

    }

    /**
     * The live channels of the given stream ids (Firebase favourites), in the ids' order. With
     * matchStreamID only rows whose stream id equals the id are kept.
     */
    fun getLiveFavouritesList(streamIDs: List<String?>, matchStreamID: Boolean): ArrayList<LiveStreamsDBModel> {
        // Ids are looked up one at a time, keeping the order of streamIDs. Nulls, ids with no row
        // and ids whose lookup throws are skipped, and a repeated id adds the channel again.
        val channels = ArrayList<LiveStreamsDBModel>()
        for (id in streamIDs) {
            if (id == null) continue
            try {
                val channel = repo?.getSingleLiveMovieInfoFromDB(id, "live") ?: continue
                if (!matchStreamID || channel.streamId == id) channels.add(channel)
            } catch (_: Exception) {
            }
        }
        return channels
    }

    fun installEPGProcess(sourceRef: String, context: Context?) {
        if (AppConst.XML_Process_running) {
            AppConst.XML_Process_running = false
        }
        // PROCESSING is written on the calling thread before the job starts, so a later
        // installEPGIfRequired takes the PROCESSING branch for this source.
        repo?.updateImportStatus("epg", AppConst.PROCESSING_STATUS, sourceRef)
        try {
            // Stop a previous EPG import that is still running
            if (globalScopeJob != null && globalScopeJob?.isActive == true) {
                globalScopeJob?.cancel()
            }
        } catch (e: Exception) {
        }
        try {
            // LAZY start lets the assignment to globalScopeJob finish before the body runs. The
            // inner function ends at once unless globalScopeJob is active, so an eager start could
            // run that check against the previous job. join waits for the import, and the finally
            // cancels the inner job when this one is cancelled (for example by the exit dialog),
            // since the inner job runs in its own scope.
            globalScopeJob = GlobalScope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
                val installJob = installEPGProcess(context, sourceRef)
                try {
                    installJob.join()
                } finally {
                    installJob.cancel()
                }
            }
            globalScopeJob?.start()
        } catch (e: Exception) {
            // A launch failure marks the source FAILED, so it does not stay in PROCESSING.
            try {
                repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
            } catch (e2: Exception) {
            }
        }
    }


    fun isAdultContent(categoryID: String?): Boolean {
        // Looks the category id up in AppConst.adultContentMap. An empty map gives false, and a
        // null id is looked up as "".
        return if (AppConst.adultContentMap.isNotEmpty()) {
            AppConst.adultContentMap.containsKey(categoryID ?: "")
        } else {
            false
        }
    }

    fun isEventVisible(start: Long, end: Long, context: Context?): Boolean {
        // Both ends are inclusive: an event is visible when start ≤ now + EPG shift ≤ end. A null
        // context or an error returns false.
        if (context == null) {
            return false
        }
        return try {
            val currentTimeInMilliSeconds = LocalDateTime.now().toDateTime().millis
            val timeShiftValue = getTimeShiftMilliSeconds(context)
            val currentTimeShiftedMilliSeconds = currentTimeInMilliSeconds + timeShiftValue
            start <= currentTimeShiftedMilliSeconds && end >= currentTimeShiftedMilliSeconds
        } catch (ignored: Exception) {
            false
        }
    }

    fun isSelectedLocaleRTL(context: Context?): Boolean {
        return try {
            // Compares the stored language name, not a locale code, so only "Arabic" and "Hebrew"
            // give true.
            getAppLanguage(context) == "Arabic" || getAppLanguage(context) == "Hebrew"
        } catch (e: Exception) {
            false
        }
    }

    fun makeEPGStatusFailed(sourceRef: String) {
        // Marks the EPG import of sourceRef as FAILED; repository errors are swallowed.
        try {
            repo?.updateImportStatus("epg",AppConst.FAILED_STATUS,sourceRef)
        } catch (ignored: Exception) {
        }
    }


    fun permissionsNotification(): Array<String> {
        // API 33 and above get the notification permission; earlier versions get the two storage
        // permissions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permissions_33_notification
        } else {
            storage_permissions
        }
    }


    fun playWithPlayerArchive(
        context: Context?,
        selectedPlayer: String?,
        streamId : String,
        num : String?,
        name : String?,
        epgChannelId : String?,
        epgChannelLogo : String?,
        getStartFormatedTime : String?,
        streamChannelDuration : String?,
        getStopTime : String?,
        position : Int,
        redirect_from : String?,
        pos : Int
    ) {
        if (context == null) {
            return
        }
        try {
            // If the saved catch-up player is external but is no longer registered in
            // ExternalPlayerDataBase, the choice is reset to the built-in player first, so the
            // check below reads the reset value. Only the built-in player is launched here. A null
            // num throws at the !!, and the catch ends the call without starting anything.
            val catchupPlayerApp = getCatchUpPlayerAppName(context)
            val catchupPlayerPkg = getCatchUpPlayerPkgName(context)
            if (catchupPlayerPkg != AppConst.DEFAULT_PACKAGE_NAME && !ExternalPlayerDataBase(context).CheckPlayerExistense(catchupPlayerApp)) {
                setCatchUpPlayer(AppConst.DEFAULT_PACKAGE_NAME, "default", context)
            }
            if (getCatchUpPlayerPkgName(context) == AppConst.DEFAULT_PACKAGE_NAME) {
                var intent: Intent
                if (getPlayer(context) == PV_PLAYER__IjkExoMediaPlayer) {
                    intent = Intent(context, SmartersPlayerIJK::class.java)
                } else {
                    intent = Intent(context, SmartersPlayerIJK::class.java)
                }
                // The extras use fixed string keys that the receiving activity has to read under
                // the same names. "position" goes in as a string, unlike the int
                // "CATCHUP_PROG_POS".
                intent.putExtra("OPENED_STREAM_ID", streamId)
                intent.putExtra("type", "catch_up")
                intent.putExtra("VIDEO_NUM", parseIntZero(num!!))
                intent.putExtra("VIDEO_TITLE", name)
                intent.putExtra("STREAM_START_TIME", getStartFormatedTime)
                intent.putExtra("STREAM_STOP_TIME", getStopTime)
                intent.putExtra("CATCHUP_PROG_POS", position)
                intent.putExtra("REDIRECT_FROM",redirect_from)
                intent.putExtra("position", pos.toString())
                context.startActivity(intent)
            }
        } catch (ignored: Exception) {
        }

    }

    fun playWithPlayerSeries(
        context: Context?,
        selectedPlayer: String?,
        streamId: String,
        streamType: String?,
        containerExtension: String?,
        num: String?,
        name: String?,
        dataSet: List<GetEpisdoeDetailsCallback>?,
        videoURL: String?
    ) {

        // Starts the built-in player only when the series player package is
        // AppConst.DEFAULT_PACKAGE_NAME. A null or empty num sends 0 as VIDEO_NUM.
        if (context != null) {
            if (getSeriesPlayerPkgName(context) == AppConst.DEFAULT_PACKAGE_NAME) {
                val intent = Intent(context, SmartersPlayerIJK::class.java)
                intent.putExtra("type", "series")
                intent.putExtra("OPENED_STREAM_ID", streamId)
                intent.putExtra("STREAM_TYPE", streamType)
                intent.putExtra("STREAM_TOTAL_DURATION", 0)
                intent.putExtra("VIDEO_NUM", if (num != null && num != "") parseIntZero(num) else 0)
                intent.putExtra("VIDEO_TITLE", name)
                intent.putExtra("CONTAINER_EXTENSION", containerExtension)
                // The episode list travels as a Serializable extra. The cast throws
                // ClassCastException for a list type that is not Serializable, and this method has
                // no catch.
                intent.putExtra("EPISODES", dataSet as Serializable?)
                intent.putExtra("VIDEO_URL", videoURL)
                context.startActivity(intent)

            }
        }
    }

    fun playWithPlayerVOD(
        context: Context?,
        selectedPlayer: String?,
        streamId: String?,
        streamType: String?,
        containerExtension: String?,
        num: String?,
        name: String?,
        videoURL: String?,
        movieTotalDurationSec:Int,
        calledFrom: String
    ) {
        if (context != null) {
            getVODPlayerAppName(context)
            // Launches the built-in player for movies when the VOD package is
            // AppConst.DEFAULT_PACKAGE_NAME. STREAM_TOTAL_DURATION carries the movie length in
            // seconds, and calledFrom is passed through unchanged.
            if (getVODPlayerPkgName(context) == AppConst.DEFAULT_PACKAGE_NAME) {
                val intent = Intent(context, SmartersPlayerIJK::class.java)
                intent.putExtra("type", "movies")
                intent.putExtra("OPENED_STREAM_ID", streamId)
                intent.putExtra("calledFrom", calledFrom)
                intent.putExtra("STREAM_TYPE", streamType)
                intent.putExtra("STREAM_TOTAL_DURATION", movieTotalDurationSec)
                intent.putExtra("VIDEO_NUM", if (num != null && num != "") parseIntZero(num) else 0)
                intent.putExtra("VIDEO_TITLE", name)
                intent.putExtra("CONTAINER_EXTENSION", containerExtension)
                intent.putExtra("VIDEO_URL", videoURL)
                context.startActivity(intent)

            }
        }

    }

    fun retrofitObject(context: Context?): Retrofit? {
        return if (context != null) {
            try {
                val sharedPreference = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                var baseUrl: String? = sharedPreference.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")?.lowercase(Locale.getDefault())
                SmartersLog.e("URl from Back", ">>>>>>>>" + baseUrl)
                // A missing URL throws here and ends in the catch below
                if (!baseUrl!!.startsWith("http://") && !baseUrl.startsWith("https://")) {
                    baseUrl = "http://$baseUrl"
                }
                if (!baseUrl.endsWith("/")) baseUrl += "/"
                // As a side effect, the normalised URL is also published to
                // AppConst.SERVER_URL_FOR_MULTI_USER before the client is built.
                AppConst.SERVER_URL_FOR_MULTI_USER = baseUrl

                // This client follows redirects, unlike the panel and TMDB clients below.
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .followRedirects(true).build()

                return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            } catch (e:Exception) {
                return null
            }
        } else {
            null
        }
    }

    fun retrofitObjectFirebase(context: Context?): Retrofit? {
        return if(context != null) {
            try {
                var okHttpClient = OkHttpClient.Builder()
                // Adds the User-Agent interceptor and turns redirect following off, so a 301 or
                // 302 reaches the response object, where safeApiCall can retry it or hand it back.
                okHttpClient = okHttpClient.addInterceptor(UserAgentInterceptor(context))
                okHttpClient = okHttpClient.connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).followRedirects(false)
                Retrofit.Builder().baseUrl(AppConst.SBP_PANEL_BASE_URL).client(okHttpClient.build()).addConverterFactory(GsonConverterFactory.create()).build()
            } catch (_: Exception) {
                null
            }
        } else null
    }

    fun retrofitObjectTMDB(context: Context?): Retrofit? {
        return if (context != null) {
            try {
                // Client for AppConst.TMDB_BASE_URL with the same 30-second timeouts and redirects
                // not followed. The context only decides whether a client is built.
                val baseUrl = AppConst.TMDB_BASE_URL
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .build()
                Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).build()
            } catch (_: Exception) {
                null
            }
        } else
            null
    }

    /**
     * call may be invoked twice. Any 301 or 302 with condition returning true triggers exactly
     * one retry, and a second redirect is reported as an Error, not followed.
     */
    suspend fun <T> safeApiCall(call: suspend () -> RetrofitResponse<T>?, condition: (RetrofitResponse<T>) -> Boolean = { false }): APIResult<T> {
        // A null response gives a null code, which takes the else branch and yields Error(null,
        // null). A 200 with a null body is an Error with code 200, not a Success.
        return try {
            val response = call.invoke()

            when (response?.code()) {
                200 -> {
                    response.body()?.let { body ->
                        APIResult.Success(body)
                    } ?: APIResult.Error(200, "Empty response body")
                }
                301, 302 -> {
                    if (condition(response)) {
                        // The retry invokes the same lambda again, so call must build a fresh
                        // request each time it runs.
                        val retryResponse = call.invoke()
                        if (retryResponse?.code() == 200 && retryResponse.body() != null) {
                            APIResult.Success(retryResponse.body()!!)
                        } else {
                            APIResult.Error(retryResponse?.code(), "Redirect retry failed")
                        }
                    } else {
                        // When condition declines, the raw response is handed back for the caller
                        // to deal with.
                        APIResult.Redirect(response)
                    }
                }
                else -> APIResult.Error(response?.code(), response?.message())
            }
        } catch (e: Exception) {
            // Exceptions thrown by call, including on the retry, end here. Nothing propagates
            // to the caller.
            APIResult.Exception(e)
        }
    }

    fun setActiveSubtitle(context: Context, activeSubtitle: Boolean) {
        // Written with apply, so the value is visible in memory at once and reaches disk in the
        // background.
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, activeSubtitle)
        editor.apply()
    }

    fun setAnnouncementsList(
        context: Context?,
        announcementsFirebaseCallbacks: ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo>?
    ) {
        // Stores the list as Gson JSON under "announcements". A null or empty list stores "",
        // which getAnnouncementsList reads back as an empty list.
        val sharedPreference = context?.getSharedPreferences(
            AppConst.SBP_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        val gson = Gson()
        if (!announcementsFirebaseCallbacks.isNullOrEmpty()) {
            val json = gson.toJson(announcementsFirebaseCallbacks)
            sharedPreference?.edit()?.putString("announcements", json)?.apply()
        } else {
            sharedPreference?.edit()?.putString("announcements", "")?.apply()
        }
    }

    fun setApkVersion(context: Context?, dashboardAdCallbacks: GetApkVersionCallback.ApkVersionPreference?) {
        val sharedPreference = context?.getSharedPreferences(
            AppConst.SBP_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        // The comparison below reads the previously stored value, because the new JSON is only
        // written at the end of this method. Moving the write earlier would make every payload
        // look unchanged.
        val gson = Gson()
        if (dashboardAdCallbacks != null) {
            // With both fields present, the condition below decides whether
            // BaseActivity.setApkVersionUpdateFromPanel runs on IO. With either field missing,
            // setApkVersionFallback runs instead. The JSON is stored for every non-null payload,
            // whatever the context type.
            if(!dashboardAdCallbacks.appversion.isNullOrEmpty() && !dashboardAdCallbacks.apkversionname.isNullOrEmpty()) {
                // Counts as a new APK only when both the version and the version name changed
                if(dashboardAdCallbacks.appversion != getApkVersionData(context)?.appversion
                    && dashboardAdCallbacks.apkversionname != getApkVersionData(context)?.apkversionname
                ) {
                    SmartersLog.e("apk status: ","Updated Apk file found in Panel with version: ${dashboardAdCallbacks.appversion?: ""}")
                    if (context is BaseActivity) {
                        context.lifecycleScope.launch(Dispatchers.IO) { context.setApkVersionUpdateFromPanel() }
                    }
                } else {
                    SmartersLog.e("apk status: ","same Apk file found in Panel with version: ${getApkVersionData(context)?.appversion ?: ""}")
                }
            } else if (context is BaseActivity) {
                context.lifecycleScope.launch(Dispatchers.IO) { context.setApkVersionFallback() }
            }
            val json = gson.toJson(dashboardAdCallbacks)
            sharedPreference?.edit()?.putString("apkversion", json)?.apply()
        } else {
            // A null payload runs the clear routine and stores "", which getApkVersionData reads
            // back as null.
            if (context is BaseActivity) {
                context.lifecycleScope.launch(Dispatchers.IO) { context.setApkVersionClear() }
            }
            sharedPreference?.edit()?.putString("apkversion", "")?.apply()
        }
    }

    fun setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
        context: Context?,
        status: Boolean,
        userID: Int
    ) {
        // Per-profile flag whose key ends in userID.
        // getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress reads it back with the
        // same id.
        try {
            val sharedPreference = context?.getSharedPreferences(
                AppConst.SETTINGS_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            sharedPreference?.edit()
                ?.putBoolean("app_import_playlist_content_status_on_home_press_app_killed_$userID",
                status)
                ?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAppStoragePreferenceMode(context: Context?, status: String) {
        // Mode string read by getAppStoragePreferenceMode. The storage dialog writes it when the
        // user chooses to restart.
        try {
            val sharedPreference = context?.getSharedPreferences(
                AppConst.SBP_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            sharedPreference?.edit()?.putString("app_storage_preferences_mode", status)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAppStoragePreferencesModifiedAndAcceptStatus(context: Context?, acceptStatus: String) {
        // Accept status: "later" from the dialog's postpone button, "" after the restart path.
        try {
            val sharedPreference = context?.getSharedPreferences(
                AppConst.SBP_SHARED_PREFERENCE,
                Context.MODE_PRIVATE
            )
            sharedPreference?.edit()?.putString("app_storage_preferences_accept_status", acceptStatus)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAutoClearCache(context: Context, autoClearCache: Boolean) {
        // Read back by getAutoClearCache.
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, autoClearCache)
        editor.apply()
    }

    fun setAutoPlayEpisodeTime(context: Context, autoPlayEpisode: String?) {
        // Read back by getAutoPlayEpisodeTime as a string.
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putString(AppConst.LOGIN_PREF_AUTOPLAY_EPISODE_SECONDS, autoPlayEpisode)
        editor.apply()
    }

    fun setAutoPlayNextEpisode(context: Context, autoPlayNextEpisode: Boolean) {
        // Writes AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, the same key that setisAutoPlayVideos
        // writes.
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, autoPlayNextEpisode)
        editor.apply()
    }

    fun setAutoUpdateContentDuration(context: Context?, duration: Int) {
        // Interval count whose unit setAutoUpdateContentHoursOrDays saves.
        try {
            val sharedPreference= context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreference?.edit()?.putInt("auto_update_content_duration", duration)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAutoUpdateContentHoursOrDays(context: Context?, hoursOrDays: String?) {
        try {
            val sharedPreference= context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreference?.edit()?.putString("auto_update_content_hours_or_days", hoursOrDays)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setAutoUpdateContentStatus(context: Context?, shouldAutoUpdate: Boolean) {
        // Value read by checkAutoUpdateContentStatus from the settings file.
        try {
            val sharedPreference= context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreference?.edit()?.putBoolean(AppConst.LOGIN_PREF_AUTOUPDATE_CONTENT,shouldAutoUpdate)?.apply()
        } catch (e: java.lang.Exception) {
        }
    }

    fun setBrightness(context: Context, brightness: Int) {
        // Read back by getBrightness.
        val sharedPreference =
            context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putInt(AppConst.LOGIN_PREF_BRIGTNESS, brightness)
        editor.apply()
    }


    fun setLastUpdateTime(time: String?, context: Context?) {
        // Publish time read by getLastUpdateTime.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("last_publish_panel", time)?.apply()
    }

    fun setLastDirectory(context: Context, path: String?) {
        // Key taken from a string resource, matching getLastDirectory.
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.pref_key_last_directory), path).apply()
    }

    fun setSBPPanelAnnouncementsToken(token: String?, context: Context?) {
        // Token read by getSBPPanelAnnouncementsToken from the login file.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("announcementsTokenSBP", token)?.apply()
    }

    fun setNextRequestTimeInHoursFromPanel(context: Context?, nextRequestTimeInHours: String?) {
        try {
            // Hours string read by getNextRequestTimeInHoursFromPanel.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("last_updated_next_request", nextRequestTimeInHours)?.apply()
        } catch (exception: Exception) {}
    }

    fun setSBPPanelAPIUpdateStatus(context: Context?, status: Boolean) {
        // Flag read by getSBPPanelAPIUpdateStatus.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putBoolean("refresh_sbp_panel_apis_status", status)?.apply()
    }

    fun setLastUpdatedSBPPanelTimeInMillis(context: Context?, time: Long?) {
        try {
            // A null time stores the current time in whole seconds (currentTimeMillis / 1000); a
            // non-null time is stored as given.
            val currentTime = System.currentTimeMillis() / 1000
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putLong("last_update_time_in_millis", time ?: currentTime)?.apply()
        } catch (exception: Exception) {}
    }

    fun setFirebaseToken(token: String?, context: Context?) {
        // Token read by getFirebaseToken from the SBP file.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("firebase_token", token)?.apply()
    }

    fun setOneStreamToken(token: String?, context: Context?) {
        // Read back by getOneStreamToken; an empty value makes isLoggedInToServerForVodAPIs return
        // false.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("one_stream_token", token)?.apply()
    }

    fun setDeviceUUID(token: String?, context: Context?) {
        // Value read by getDeviceUUID.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("device_uuid", token)?.apply()
    }

    fun setRateUsDontAskAgain(isupdate: Boolean, context: Context?) {
        // Flag read by getRateUsDontAskAgain.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putBoolean("RateUsDontask", isupdate)?.apply()
    }

    fun setRateUsCount(rateUsCount: Int, context: Context?) {
        // Count read by getRateUsCount.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("SplashAppUpdate", Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putInt("RateUsCount", rateUsCount)?.apply()
    }

    fun setCatchUpPlayer(catchupPkgName: String?, catupAppName: String?, context: Context) {
        // Both keys go through one editor and one apply, so the package and the app name are saved
        // together.
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString("CatchUpPkgName", catchupPkgName).putString("CatchUpAppName", catupAppName).apply()
    }

    fun setCurrentAPPType(currentType: String?, context: Context) {
        // App type read by getCurrentAPPType.
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)?.edit()?.putString("current_app_type", currentType)?.apply()
    }

    fun setRecentlyAddedLimit(context: Context, recently_added_limit: Int) {
        // Goes to the settings file, where getRecentlyAddedLimit reads it.
        try {
            context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    ?.edit()?.putInt(AppConst.LOGIN_PREF_RECENTLY_ADDED_LIMIT, recently_added_limit)
                    ?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setPlaylistUpdateStatusInBackground(context: Context?, updateStatus: String) {
        try {
            // Status read by getPlaylistUpdateStatusInBackground.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("playlist_update_status", updateStatus)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setOngoingContentUpdateProgressInBackground(context: Context?, progress: String) {
        try {
            // Progress read by getOngoingContentUpdateProgressInBackground.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("content_update_status_progress_background", progress)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setOngoingContentUpdateTextInBackground(context: Context?, status: String) {
        try {
            // Text read by getOngoingContentUpdateTextInBackground.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.CONTENT_UPDATE_IN_BACKGROUND_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("content_update_status_text_background", status)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setCacheClearCount(cacheCount: Int, context: Context?) {
        // Count read by getCacheClearCount.
        context?.getSharedPreferences("cacheClearCount", Context.MODE_PRIVATE)?.edit()?.putInt("cacheClearCount", cacheCount)?.apply()
    }

    fun setEPGPastDays(context: Context?, pastDays: Int?) {
        // A null pastDays stores AppConst.DEFAULT_EPG_PAST_DAYS.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putInt("past_days", pastDays ?: AppConst.DEFAULT_EPG_PAST_DAYS)?.apply()
    }

    fun setEPGFutureDays(context: Context?, futureDays: Int?) {
        // A null futureDays stores AppConst.DEFAULT_EPG_FUTURE_DAYS.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putInt("future_days", futureDays ?: AppConst.DEFAULT_EPG_FUTURE_DAYS)?.apply()
    }

    fun setScreenTypeMultiScreen(screenType: String?, context: Context?) {
        try {
            // Layout name read by getScreenTypeMultiScreen.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("screenType", screenType)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setLiveSubCatSort(sort_value: String?, context: Context?) {
        // Sort value read by getLiveSubCatSort.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("LiveSort", sort_value)?.apply()
    }

    fun setDefaultThemeBackgroundColor(view: View) {
        try {
            // If the background is a ColorDrawable, read its color.
            val from = when (val drawable = view.background) {
                is ColorDrawable -> drawable.color
                else -> Color.TRANSPARENT
            }

            val to = Color.TRANSPARENT
            val animator = ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(), from, to)
            animator.duration = 1000

            animator.start()
        } catch (exception: Exception) {
        }
    }

    fun setDrawOverOtherAppsRuntimePermissionStatusPrefs(context: Context?, status: String) {
        // State read by getDrawOverOtherAppsRuntimePermissionStatusPrefs.
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.RUNTIME_PERMISSION_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        sharedPreferences?.edit()?.putString("draw_over_other_apps_permission", status)?.apply()
    }

    fun setCollapsibleSidebarMenuVisibilityStatus(context: Context?, status: String) {
        try {
            // Status read by getCollapsibleSidebarMenuVisibilityStatus.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putString("quick_actions_sidebar_status", status)?.apply()
        } catch (exception: Exception) {
        }
    }

    fun setNightMode(context: Context?, isNightMode: Boolean) {
        try {
            // Flag read by getNightMode.
            val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("theme_data", Context.MODE_PRIVATE)
            sharedPreferences?.edit()?.putBoolean("night_mode", isNightMode)?.apply()
        } catch (exception: Exception) {
        }
    }


    fun startDashboardAsFreshInstance(context: Context?, shouldCompleteRestart: Boolean) {
        try {
            // With shouldCompleteRestart, the dashboard starts in a new task, the existing task is
            // cleared and the activity's transition animation is suppressed. Without it, the
            // dashboard is started on top of the current stack. A null context or a start failure
            // is swallowed.
            val intent = Intent(context, DashboardTVActivity::class.java)
            if (shouldCompleteRestart) {
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                val activity = context as? Activity
                activity?.overridePendingTransition(0, 0)
            }
            context?.startActivity(intent)
        } catch (e: Exception) {
        }
    }


    fun showLongToast(context: Context?, textToast: String) {
        // Skips a null context and empty text.
        if (context != null && textToast != "" && textToast.isNotEmpty())
            Toast.makeText(context, textToast, Toast.LENGTH_LONG).show()
    }


    fun showAppExitDialog(
        activity: Activity?,
        callbackListener: OnBackClickListenerFromDialog
    ) {
        // The activity must not be null, or the !! throws. The dialog cannot be cancelled by touch
        // or by the default back handling. Instead, the key listener attached after show dismisses
        // it when the back key is released and consumes that event.
        val appExitDialog = CustomDialogExitApp(activity!!, callbackListener)
        appExitDialog.setCancelable(false)
        appExitDialog.setCanceledOnTouchOutside(false)

        appExitDialog.show()

        appExitDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                    dialog?.dismiss()
                    return true
                }
                return false
            }
        })
    }

    fun showAppStoragePreferenceChangedDialog(activity: Activity?, mode: String?) {
        // The dialog shows the activity shadow in its own onCreate, and the dismiss listener
        // registered here hides it again, whichever button closes the dialog.
        val appStoragePreferenceDialog = CustomDialogAppStoragePreferenceUpdated(activity!!, mode)
        appStoragePreferenceDialog.setCancelable(false)
        appStoragePreferenceDialog.setCanceledOnTouchOutside(false)

        appStoragePreferenceDialog.setOnDismissListener {
            try {
                if (activity is BaseActivity) {
                    activity.hideShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {}
        }

        appStoragePreferenceDialog.show()
    }


    fun showPasswordDialog(
        context: Context?,
        listener: CustomKeyboardCallbackListener?,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // Nothing is shown unless the context is an AppCompatActivity.
        if (context != null && context is AppCompatActivity) {
            CustomDialogAskParentalPin(context, listener, lifecycleScope).show()
        }
    }

    fun showProgressLoader(context: Context, message: String) {
        // Only Activity contexts get a loader, and anything else is ignored. Each call replaces
        // progressDialog. Although the dialog is non-cancelable, the key listener dismisses it
        // when the back key is released.
        if (context is Activity) {
            progressDialog = CustomDialogProgressLoader(context, message)
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)

            progressDialog?.show()

            progressDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                        dialog?.dismiss()
                        return true
                    }
                    return false
                }
            })
        }
    }


    fun setUserID(UserID: Int, context: Context) {
        // Id read by getUserID; errors are printed rather than thrown.
        try {
            val pref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
            pref?.edit()?.putInt("userID", UserID)?.apply()
        } catch (e: Exception) {
            System.out.println(e.message.toString())
        }
    }
    fun setType(type: String?, context: Context) {
        // Type string read by getType.
        val pref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        pref.edit().putString("type", type).apply()
    }
    fun setTheme(context: Context?, themeKey: Int, themeName: String) {
        // The id and the name are saved with two separate applies; getTheme and getThemeName read
        // them.
        try {
            val pref = context?.getSharedPreferences("theme_data", 0)
            pref?.edit()?.putInt("theme", themeKey)?.apply()
            pref?.edit()?.putString("themeName", themeName)?.apply()
        } catch (e: Exception) {}
    }
    fun setSmartersEPGStatus(context: Context?, status: Boolean) {
        // Flag read by getSmartersEPGStatus.
        try {
            val pref = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
            pref?.edit()?.putBoolean(AppConst.LOGIN_PREF_SMARTERS_EPG, status)?.apply()
        } catch (e: Exception) {}
    }
    fun setisAutoPlayVideos(status: Boolean, context: Context) {
        // Shares AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS with setAutoPlayNextEpisode.
        val pref = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        pref.edit().putBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, status).apply()
    }

    fun showPushNotificationDataDialog(activity: Activity?, title: String, message: String, imageUrl: String) {
        // Unlike the other dialogs here, this one closes on back and on an outside touch. Its
        // dismiss listener removes the activity shadow in every case.
        val pushNotificationDataDialog = CustomDialogPushNotificationData(activity!!, title, message, imageUrl)
        pushNotificationDataDialog.setCancelable(true)
        pushNotificationDataDialog.setCanceledOnTouchOutside(true)

        pushNotificationDataDialog.setOnDismissListener {
            try {
                if(activity is BaseActivity) {
                    activity.hideShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {}
        }

        pushNotificationDataDialog.show()
    }

    fun unBlockFocus(recyclerView: ViewGroup?) {
        // Reverse of blockFocus: descendants are offered focus before the group itself.
        try {
            recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        } catch (ex: Exception) {
        }
    }

    fun ukde(encodedStr: String?): String {
        // Decodes standard Base64 (line breaks are tolerated) and reads the bytes as UTF-8.
        // Invalid Base64 throws IllegalArgumentException to the caller.
        val decodedBytes = Base64.decode(encodedStr, Base64.DEFAULT)
        return String(decodedBytes, StandardCharsets.UTF_8)
    }
    fun showToast(context: Context?, textToast: String) {
        // Short toast; skipped for a null context or empty text.
        if (context != null && textToast != "" && textToast.isNotEmpty())
            Toast.makeText(context, textToast, Toast.LENGTH_SHORT).show()
    }

    fun toDuration(duration: Long): String? {
        // Only the largest unit that fits is reported, truncated: 90,000 ms gives "1 min ago" and
        // 2 hours 59 minutes gives "2 hours ago". A month counts as 30 days and a year as 365. Any
        // count other than 1 gets an "s" ("2 mins ago"). Zero, negative values and anything under
        // one second give "0 sec ago".
        return try {
            var time = duration
            val timeUnits: MutableList<Long> = ArrayList()
            timeUnits.add(TimeUnit.DAYS.toMillis(365)) // year
            timeUnits.add(TimeUnit.DAYS.toMillis(30)) // month
            timeUnits.add(TimeUnit.DAYS.toMillis(1)) // day
            timeUnits.add(TimeUnit.HOURS.toMillis(1)) // hour
            timeUnits.add(TimeUnit.MINUTES.toMillis(1)) // minute
            timeUnits.add(TimeUnit.SECONDS.toMillis(1)) // second
            val names = listOf(*
                arrayOf<String>(
                    "year",
                    "month",
                    "day",
                    "hour",
                    "min",
                    "sec"
                )
            )
            val sb = StringBuffer()
            for (i in timeUnits.indices) {
                val current = timeUnits[i]
                val temp = time / current
                if (temp > 0) {
                    sb.append(temp).append(" ").append(names[i])
                        .append(if (temp != 1L) "s" else "").append(" ago")
                    break
                }
            }
            if ("" == sb.toString()) "0 sec ago" else sb.toString()
        } catch (ex: Exception) {
            "0 sec ago"
        }
    }
    fun setSeriesSubCatSort(Valu: String?, context: Context?) {
        // Sort value read by getSeriesSubCatSort.
        val profileInfoPreference = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
        profileInfoPreference?.edit()?.putString("SeriesSort", Valu)?.apply()
    }


    fun setVODSubCatSort(Valu: String?, context: Context?) {
        // Sort value read by getVODSubCatSort.
        val profileInfoPreference = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
        profileInfoPreference?.edit()?.putString("VODSort", Valu)?.apply()
    }


    fun setShowPop(valueChecked: Boolean, context: Context?) {
        // Flag read by getShowPopup.
        val pref = context?.getSharedPreferences("showPopup", 0)
        pref?.edit()?.putBoolean("popshow", valueChecked)?.apply()
    }


    fun logFirebaseAnalytics(screenName: String, screenClass: String) {
    }

    /**
     * Restart prompt shown after the storage mode changes. It reuses the exit-app layout and
     * replaces the title, message and button texts, with the message chosen by whether mode is
     * AppConst.APP_STORAGE_PREF_MODE_FIREBASE. Restart now saves the mode and restarts from
     * SplashActivity; later records "later" and closes.
     */
    class CustomDialogAppStoragePreferenceUpdated(private val activity: Activity, private val mode: String?) : Dialog(activity) {

        var btnCancel: LinearLayout? = null
        var btnExit: LinearLayout? = null
        var tvMessage: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvTitle: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            try {
                // Shows the dimmed shadow behind the dialog; the dismiss listener set in
                // showAppStoragePreferenceChangedDialog hides it.
                if (activity is BaseActivity) {
                    activity.showShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {}

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)

            tvTitle?.text = context.getString(R.string.alertt)

            if (mode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                tvMessage?.text = context.getString(R.string.app_storage_preferences_have_been_updated_favorites_recently_watched_and_continue_watching_will_sync_across_all_logged_in_devices_using_cloud_storage_please_restart_the_app_to_apply_changes)
            } else {
                tvMessage?.text = context.getString(R.string.app_storage_preferences_have_been_updated_favorites_recently_watched_and_continue_watching_will_save_directly_to_your_device_s_local_storage_please_restart_the_app_to_apply_changes)
            }

            tvNegativeButton?.text = context.getString(R.string.later)
            tvPositiveButton?.text = context.getString(R.string.restart_now)

            // Both buttons recolour their labels on focus, and focus starts on the restart button.
            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                try {
                    // A null mode is saved as local storage, and the "later" accept status is
                    // cleared.
                    Common.setAppStoragePreferenceMode(activity, mode ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL)
                    Common.setAppStoragePreferencesModifiedAndAcceptStatus(activity, "")
                    // Restart from the splash screen shortly after the dialog closes
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            dismiss()
                        } catch (e: Exception) {}
                        if (activity is BaseActivity) {
                            val intent = Intent(activity, SplashActivity::class.java)
                            // The splash screen is started 500 ms after the click, once the dialog
                            // has been dismissed, with NEW_TASK and CLEAR_TOP flags. Only a
                            // BaseActivity triggers the restart.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            activity.startActivity(Intent(intent))
                        }
                    }, 500L)
                } catch (e: Exception) {}
            }

            btnCancel?.setOnClickListener {
                Common.setAppStoragePreferencesModifiedAndAcceptStatus(activity, "later")
                dismiss()
            }
        }

        /**
         * White text on the focused button, theme text_color when focus leaves. The early return
         * keeps the focused path from also running the unfocused one.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view != null && view.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        } else if (view != null && view.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }
                    } catch (e: Exception) {}
                    return
                }
                try {
                    val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
                    if (view != null && view.tag == "btn_exit") {
                        tvPositiveButton?.setTextColor(colorAccordingToTheme)
                    } else if (view != null && view.tag == "btn_cancel") {
                        tvNegativeButton?.setTextColor(colorAccordingToTheme)
                    }
                } catch (e: Exception) {}
            }
        }
    }


    /**
     * Exit confirmation dialog. Exit stops a running EPG import and marks its source FAILED, then
     * calls the positive callback after 500 ms. Cancel calls the cancel callback and closes the
     * dialog.
     */
    class CustomDialogExitApp(
        private val c: Activity,
        private val callback: OnBackClickListenerFromDialog,
    ) : Dialog(c) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.custom_layout_exit_app)

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)

            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                try {
                    // Stop a running EPG job and mark its source as failed before exiting
                    if (getGlobalScopeJob() != null) {
                        // An active job is cancelled and the recorded source is marked FAILED. A
                        // finished job, or an empty sourceRefEPG, leaves the status as it is.
                        if (getGlobalScopeJob()?.isActive!!) {
                            getGlobalScopeJob()?.cancel()
                            if (!sourceRefEPG.isNullOrEmpty()) {
                                makeEPGStatusFailed(sourceRefEPG!!)
                            }
                        }
                    }
                } catch (e: Exception) {

                }
                // The positive callback runs 500 ms after the click, on the main thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    callback.onPositiveButtonClickedFromDialog()
                }, 500)
            }

            btnCancel?.setOnClickListener {
                callback.onCancelButtonClickedFromDialog()
                dismiss()
            }
        }

        /**
         * Same focus colouring as the storage dialog: white when focused, theme text_color
         * otherwise.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        val color = getColorAccordingToTheme(context, R.attr.text_color)
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }


    /**
     * Push notification popup showing a title, an HTML message with clickable links and an
     * optional image loaded with Coil. The loader spins while the image loads. On an error both
     * the loader and the image are hidden and focus moves to Dismiss.
     */
    class CustomDialogPushNotificationData(
        private val c: Activity,
        private val intentTitle: String,
        private val intentMessage: String,
        private val intentImageUrl: String
    ) : Dialog(c, R.style.CustomDialogPushNotifications) {
        private var btnDismiss: LinearLayout? = null
        private var tvDismiss: TextView? = null
        private var tvTitle: TextView? = null
        private var tvMessage: TextView? = null
        private var ivImage: ImageView? = null
        private var loader: ProgressBar? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.custom_layout_push_notification_content)

            btnDismiss = findViewById(R.id.btn_dismiss)
            tvDismiss = findViewById(R.id.tv_dismiss)
            tvTitle = findViewById(R.id.container_title)
            tvMessage = findViewById(R.id.notification_message)
            ivImage = findViewById(R.id.notification_image)
            loader = findViewById(R.id.loader)
            // Hidden until an image request actually starts.
            loader?.visibility = View.GONE

            btnDismiss?.onFocusChangeListener = OnFocusChangeAccountListener()

            try {
                if (c is BaseActivity) {
                    c.showShadowBehindNotificationDialog()
                }
            } catch (e: Exception) {

            }

            tvTitle?.text = intentTitle
            tvMessage?.movementMethod = LinkMovementMethod.getInstance()
            // LinkMovementMethod makes links in the converted HTML clickable. A null conversion
            // leaves the text empty.
            tvMessage?.text = getTextSequenceFromHTML(intentMessage)
            try {
                if (intentImageUrl != "") {
                    loader?.visibility = View.VISIBLE
                    ivImage?.apply {
                        // The request targets the image view and fills it (Scale.FILL) with a 750
                        // ms crossfade. RGB565 is disallowed, so alpha and full colour depth are
                        // kept, and hardware bitmaps are allowed.
                        val imageLoader: ImageLoader = Coil.imageLoader(this.context)
                        val requestBuilder = ImageRequest.Builder(this.context).data(intentImageUrl).target(this)
                        requestBuilder.scale(Scale.FILL)
                        requestBuilder.crossfade(750)
                        requestBuilder.allowRgb565(false)
                        requestBuilder.allowHardware(true)
                        requestBuilder.listener(object : ImageRequest.Listener {
                            override fun onCancel(request: ImageRequest) {
                                super.onCancel(request)
                            }

                            override fun onError(request: ImageRequest, result: ErrorResult) {
                                super.onError(request, result)
                                // The view changes are posted to the main looper, so they run
                                // after the current callback has returned.
                                val runnable = Runnable {
                                    try {
                                        loader?.visibility = View.GONE
                                        ivImage?.visibility = View.GONE
                                        btnDismiss?.requestFocus()
                                    } catch (e: Exception) {
                                    }
                                }
                                Handler(Looper.getMainLooper()).post(runnable)
                            }

                            override fun onStart(request: ImageRequest) {
                                super.onStart(request)
                            }

                            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                super.onSuccess(request, result)
                                try {
                                    loader?.visibility = View.GONE
                                } catch (e: Exception) {
                                }
                            }
                        })
                        // enqueue runs the request asynchronously, so onCreate returns before the
                        // image arrives.
                        imageLoader.enqueue(requestBuilder.build())
                    }
                } else {
                    ivImage?.visibility = View.GONE
                }
            } catch (e: Exception) {

            }

            btnDismiss?.setOnClickListener {
                // The AppConst notification fields are emptied only for a BaseActivity, as in
                // showPushNotificationDataDialogDismissed; the dialog is dismissed either way.
                try {
                    if (c is BaseActivity) {
                        AppConst.NOTIFICATION_TITLE = ""
                        AppConst.NOTIFICATION_MESSAGE = ""
                        AppConst.NOTIFICATION_IMAGE = ""
                        c.hideShadowBehindNotificationDialog()
                    }
                } catch (e: Exception) {
                }
                dismiss()
            }
        }

        /**
         * Only the Dismiss button is recoloured: white on focus, theme text_color afterwards.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_dismiss") {
                            tvDismiss?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        val color = getColorAccordingToTheme(context, R.attr.text_color)
                        if (v?.tag == "btn_dismiss") {
                            tvDismiss?.setTextColor(color)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    /** Live screen (landscape) timetable: which programmes of a channel to show, 0 = now, 1 = next. */
    fun getTimeTableNumberListLiveStreamForLandscape(context: Context): ArrayList<Int> = arrayListOf(0, 1)

    /** Resets a text view to the normal (not bold/italic) typeface. */
    fun setTextViewTypefaceNomral(context: Context, textView: TextView?) {
        // Passing null as the typeface with NORMAL resets the font family to the default as well,
        // not just the style.
        textView?.setTypeface(null, android.graphics.Typeface.NORMAL)
    }

    /** Applies the named font style ("bold", "italic", "bold_italic"; anything else is normal). */
    fun setTextViewStyle(context: Context, textView: TextView?, styleName: String) {
        val style = when (styleName) {
            "bold" -> android.graphics.Typeface.BOLD
            "italic" -> android.graphics.Typeface.ITALIC
            "bold_italic" -> android.graphics.Typeface.BOLD_ITALIC
            else -> android.graphics.Typeface.NORMAL
        }
        // The current typeface is passed along, so "normal" does not strip a typeface that is
        // already bold; setTextViewTypefaceNomral, which passes null, does.
        textView?.setTypeface(textView.typeface, style)
    }

    /**
     * Writes the channel's programmes picked by timetableNumbers (0 = the one on air now, 1 = the
     * next, ...) into textView as "start - stop  title" lines, from the EPG stored for epgChannelId;
     * with nothing on air the nil EPG text is shown.
     */
    fun getProgramsData(
        epgChannelId: String?, timetableNumbers: ArrayList<Int>, context: Context,
        liveStream: LiveStreamsDBModel?, textView: TextView, appType: String?, epgEvent: Any?,
        categoryId: String?, catchupInstalled: String
    ) {
        // The list order from getEPG is used as it is. The first programme on air now (after the
        // EPG shift) is index now, and each timetable number is an offset from it; offsets past
        // the end are dropped by getOrNull. With timetable [0, 1] and now = 5, programmes 5 and 6
        // are shown. Times are formatted as HH:mm in the device zone and locale.
        val programmes = if (epgChannelId.isNullOrEmpty()) null else repo?.getEPG(epgChannelId)
        val now = programmes?.indexOfFirst {
            isEventVisible(epgTimeConverter(it.start, context), epgTimeConverter(it.stop, context), context)
        } ?: -1
        if (programmes == null || now < 0) {
            textView.text = context.getString(R.string.epg_nil)
            return
        }
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        textView.text = timetableNumbers.mapNotNull { programmes.getOrNull(now + it) }.joinToString("\n") {
            "${timeFormat.format(epgTimeConverter(it.start, context))} - " +
                "${timeFormat.format(epgTimeConverter(it.stop, context))}  ${it.title ?: ""}"
        }
    }

    /** Delay (ms) between refreshes of the live sidebar info; the same 5 s as the player bars' auto-hide. */
    fun getLiveStreamSidebarInfoAutoHideTimeout(context: Context): Int = 5000

    /** A string saved in the login preferences (the selected playlist's login), or null. */
    fun getSharePrefStringData(context: Context?, key: String): String? =
        context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)?.getString(key, null)

    /**
     * The API type of a stream URL: OneStream "play/b2c" links, Xtream "/live/" links and Xtream channels stored
     * without a URL of their own (played from the server, account and stream id), else "OTHER".
     */
    fun getParsedAPIType(url: String): String = when {
        // Checks run top to bottom, so a URL holding "/play/b2c/" is classed as TYPE_ONESTREAM_API
        // even if it also contains "/live/". An empty URL counts as TYPE_API.
        url.contains("/play/b2c/") -> AppConst.TYPE_ONESTREAM_API
        url.isEmpty() || url.contains("/live/") || url.contains("player_api.php") -> AppConst.TYPE_API
        else -> "OTHER"
    }
}
