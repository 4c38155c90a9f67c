package com.dalredor.megatvsapphiretvboxapp.utils

import L7.z_2
import S0.c_2
import S0.n_2
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetEpisdoeDetailsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.SeasonsDetailCallback
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.ParamsGetter
import com.dalredor.megatvsapphiretvboxapp.model.PlaylistPictureFilePathExistsModel
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import d8.E_2
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import java.io.File
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import n7.w_2
import o7.t0_2
import org.json.JSONObject

object Common {

    private var moviesLimit = 15
    private var relatedMoviesLimit = 100
    private var relatedSeriesLimit = 100

    private var globalScopeJob: t0_2? = null
    private var progressDialog: CustomDialogProgressLoader? = null

    private var playlistImagesList: ArrayList<String> = ArrayList()


    private val LastAddedMoviesInfoCountOnImportScreen = 6
    private val LastAddedSeriesInfoCountOnImportScreen = 6

    private var jsonObj: JSONObject? = null
    private var repo: MyCustomRepositoryClass? = null
    private var multiUserDBHandler: MultiUserDBHandler? = null
    private var liveStreamDBHandler: LiveStreamDBHandler? = null

    private var liveCategoriesList: ArrayList<LiveStreamCategoryIdDBModel>? = null

    private var moviesPoster: String = ""

    private var vodList: ArrayList<LiveStreamsDBModel>? = null
    private var seasonsList: ArrayList<SeasonsDetailCallback>? = null
    private var episodeList: List<GetEpisdoeDetailsCallback>? = null
    private var currentSeasonEpisodeList: List<GetEpisdoeDetailsCallback>? = null

    private var sourceRefEPG: String? = null


    private val PV_PLAYER__AndroidMediaPlayer = 1
    private val PV_PLAYER__IjkMediaPlayer = 2
    private val PV_PLAYER__IjkExoMediaPlayer = 3

    private var RandomNumber: String = ""

    private var getterList: ArrayList<ParamsGetter> = ArrayList()

    private var chunkSize = 50

    private var storage_permissions_33_notification = arrayOf<String>(
        "android.permission.POST_NOTIFICATIONS"
    )

    private var storage_permissions = arrayOf<String>(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )

    private fun showAppStoragePreferenceChangedDialogDismissed(activity: Activity, di: DialogInterface?) {
        try {
            if (activity is BaseActivity) {
                activity.hideShadowBehindNotificationDialog()
            }
        } catch (e: Exception) {

        }
    }

    private fun showPushNotificationDataDialogDismissed(activity: Activity, di: DialogInterface?) {
        // Only BaseActivity instances are handled; for them the stored notification title, message
        // and image are reset to "" before the shadow is hidden.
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
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val chars = str.toCharArray()
        val builder = StringBuilder()
        var capitalizeNext = true
        for (c in chars) {
            // Only a letter consumes the capitalize flag, and only whitespace sets it again. So
            // "1st" becomes "1St", "a-b" stays "a-b", and the other letters keep their case.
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

    fun GetRandomNumber() {
        // nextInt(8378600) yields 0 to 8378599, so the stored value ranges from 10000 to 8388599.
        // Each call replaces the previous value.
        RandomNumber = (Random().nextInt(8378600) + 10000).toString()
    }

    fun P(key: String?, value: String?): ParamsGetter {
        return ParamsGetter(key, value, null)
    }

    // Value for the key from the cached JSON object, or "" when it is missing, "null" or empty
    fun S(value: String): String? {
        try {
            // A missing key or a null jsonObj ends in the catch or the null check, and both return
            // "".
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
        // Cleared first so repeated calls don't add duplicates; afterwards the list holds the 11
        // strings "0" through "10" in order.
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
            // Stops every child of the layout from taking focus; a null layout is left as is.
            layout?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        } catch (e: Exception) {

        }

    }

    fun checkAutoUpdateContentStatus(context: Context?): Boolean {
        try {
            // A null context or any exception falls back to
            // AppConst.DEFAULT_AUTO_UPDATE_CONTENT_STATUS.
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
        val sharedPreferences: SharedPreferences? = if (context != null) {
            context.getSharedPreferences(AppConst.LOGIN_PREF_AUTOMATION_EPG, 0)
        } else {
            null
        }
        // Only the exact stored text "checked" counts as enabled; a null context or a missing
        // value gives false. The preference file name and the key are the same constant.
        return sharedPreferences?.getString(AppConst.LOGIN_PREF_AUTOMATION_EPG, "") == "checked"
    }

    fun checkGooglePlayServicesAvailability(context: Context?): Boolean {
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // A null context throws here and gives false. Only SUCCESS returns true; every other
            // code, resolvable or not, gives false.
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
            // A user "bob" with ID 3 gives "bob_3_playlist_pic.jpg", and a null username gives
            // "null_3_playlist_pic.jpg". No separator is added between the directory and the file
            // name.
            val fileName = username + "_" + userID + "_playlist_pic.jpg"
            val file = File(getFinalPlaylistPictureDirectoryForCurrentUser(context) + fileName)
            return if (file.exists() && file.isFile) {
                PlaylistPictureFilePathExistsModel(file, true)
            } else {
                PlaylistPictureFilePathExistsModel(file, false)
            }
        } catch (e: Exception) {

        }
        // Reached only on an exception; it reports an empty path as not existing.
        return PlaylistPictureFilePathExistsModel(File(""), false)
    }

    /**
     * Tries the given format first, then dd/MM/yyyy. If the fallback also fails, its
     * ParseException is thrown to the caller.
     */
    private fun parseDateFlexible(format: SimpleDateFormat, dateString: String): Date {
        try {
            return format.parse(dateString)!!
        }catch (e:ParseException){
            return SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(dateString)!!
        }
    }

    fun clearBackupTables() {
        repo?.clearBackupTables()
    }

    fun copyAllDownloadedContentFromBackupTables() {
        // Order matters: the original tables are emptied before the backup content is copied in,
        // so afterwards they hold only what the backups held. If repo is null, neither step runs.
        repo?.clearOriginalTables()
        repo?.copyPlaylistContentFromBackupTables()
    }

    @JvmStatic
    fun animationCompleteCallback(layout: ConstraintLayout?) {
        try {
            val transition = c_2()
            n_2.a(layout!!, (transition))
        } catch (e: Exception) {

        }
    }

    fun getActiveSubtitle(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, AppConst.defaultActiveSubtitles)
    }

    fun convertDateToTimeStamp(dateValue: Date?): Long? {
        try {
            // Drops the milliseconds by dividing by 1000 and multiplying back, so 1234567 becomes
            // 1234000. A null date gives 0.
            val longTimeStamp: Long = (dateValue?.time ?: 0L).div(1000)
            val stringTimeStamp: String = longTimeStamp.toString()
            return stringTimeStamp.toLong().times(1000)
        } catch (e: Exception) {
            return 0.toLong()
        }
    }

    fun convertTimeStampValue(timeStamp: Long, showSecond: Boolean): String {
        // Date.toString renders the instant in the default time zone with English day and month
        // names. It is parsed back with a Locale.US pattern and reformatted as dd-MMM-yyyy HH:mm,
        // with or without seconds. A parse failure returns "".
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
        val dateValue = Calendar.getInstance().time.toString()
        return parseDateToddMMyyyy(dateValue)
    }

    fun currentTimeValue(): String {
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
        try {
            var currentLocale: Locale? = null
            // parse reads from the start of the text and ignores anything after the seconds. A
            // null input or a parse failure returns null.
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
        // 5. A context that is not f.c_2 gives a scale of 0, so the result is always 0.
        val scale: Float = if (context is f.c_2) {
            context.resources.displayMetrics.density
        } else {
            0f
        }
        val padding_in_px = (padding_in_dp * scale + 0.5f).toInt()
        return padding_in_px
    }

    class CustomDialogProgressLoader(
        c: Activity,
        message: String
    ) : Dialog(c) {

        val message: String
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R_2.layout.custom_progress_loader)
            val messageTV = findViewById<TextView>(R_2.id.progress_message)
            // An empty message leaves the layout's own text in place.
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
            // The cache directory itself is removed too, not just its contents.
            deleteDir(context?.cacheDir)
        } catch (e: Exception) {

        }
    }

    /**
     * Deletes depth-first, since a directory can only be removed once it is empty. It stops at the
     * first child that fails, leaving later children in place. A null or missing path returns
     * false, and an unreadable listing makes children!! throw, which also returns false.
     */
    fun deleteDir(dir: File?): Boolean {
        try {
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
            // Acts only when a VPN is active; the profile is marked disconnected before the
            // disconnect intent is sent.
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
        try {
            if (progressDialog != null) {
                // The dialog is dismissed only while it is showing, and any error is ignored.
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
            }
        } catch (e: Exception) {

        }
    }

    fun epgTimeConverter(timeInString: String?, context: Context?): Long {
        if (timeInString == null) {
            return 0L
        }
        try {
            val input = "yyyyMMddHHmmss"
            val sdf: DateFormat = SimpleDateFormat(input, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone(getTimeZoneName(context))
            // Only the first 14 characters (yyyyMMddHHmmss) are parsed, so any offset after them
            // is dropped. The time is then read in the zone from getTimeZoneName instead. A null
            // input, a shorter input or a parse failure returns 0.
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
        try {
            if (timeInString == null) {
                return 0L
            } else {
                val input = "yyyy-MM-dd HH:mm:ss"
                val sdf: DateFormat = SimpleDateFormat(input, Locale.US)
                sdf.timeZone = TimeZone.getTimeZone(getTimeZoneName(context))
                // Keeps the first 19 characters (yyyy-MM-dd HH:mm:ss) and reads them in the zone
                // from getTimeZoneName, ignoring any trailing text. A null input, a shorter input
                // or a parse failure returns 0.
                val timeInNoDST = timeInString.substring(0, 19)
                val d: Date = sdf.parse(timeInNoDST)
                val time: Long = d.time
                return time
            }
        } catch (e: Exception) {
            return 0L
        }

    }

    fun getActivationRetrofit(context: Context?): E_2? {
        var okHttpClientAuth: z_2? = null
        // Returns null for a null context or when building the client fails.
        if (context != null) {
            try {
                okHttpClientAuth = z_2.a_2()
                    .e(30, TimeUnit.SECONDS).S(30, TimeUnit.SECONDS).K(30, TimeUnit.SECONDS)
                    .f(true).c()

                return E_2.b_2()
                    .c(AppConst.ACTIVATION_URL)
                    .f(okHttpClientAuth)
                    .a(e8.a_2.f())
                    .d()
            } catch (e: Exception) {
                return null
            }
        } else {
            return null
        }

    }

    fun getAdultBlockCategoryNamesToBlock(): String {
        // The category names are comma-separated with no spaces.
        return "adult,xxx,porn,sex,adults,+18,18+"
    }

    fun getAnnouncementsList(context: Context?): ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo> {
        var announcementsList: String? = ""
        val sharedPreferences: SharedPreferences? = if (context != null) {
            context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, 0)
        } else {
            null
        }
        val defaultValue = ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo>()
        try {
            var gson: v3.d_2 = v3.d_2()
            if (sharedPreferences != null) {
                announcementsList =
                    sharedPreferences.getString("announcements", null)
                // Missing or empty stored text gives an empty list, and so does any exception
                // while reading it. The result is never null.
                if (announcementsList != null && !w_2.w(
                        announcementsList,
                        "null",
                        true
                    ) && announcementsList.length > 0
                ) {
                    val type = object : v3.p_2<ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo?>?>() {}.type
                    return gson.j(announcementsList, type)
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
        var apkVersionData: GetApkVersionCallback.ApkVersionPreference? = null
        val sharedPreferences: SharedPreferences? = if (context != null) {
            context.getSharedPreferences(AppConst.SBP_SHARED_PREFERENCE, 0)
        } else {
            null
        }
        // Returns null when nothing is stored or the stored text cannot be read.
        val preferenceValue = sharedPreferences?.getString("apkversion", null)
        if (preferenceValue == null || preferenceValue.length == 0 || w_2.w(
                preferenceValue,
                "null",
                true
            )
        ) {
            return apkVersionData
        } else {
            try {
                val gson = v3.d_2()
                apkVersionData = gson.i(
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
}
