package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.database.ExternalPlayerDataBase
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler
import com.dalredor.megatvsapphiretvboxapp.model.EPGSourcesModel
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.LocalDateTime

object Common {

    private var repo: MyCustomRepositoryClass? = null
    private var liveStreamDBHandler: LiveStreamDBHandler? = null
    private val PV_PLAYER__IjkExoMediaPlayer = 0
    var vodList: ArrayList<LiveStreamsDBModel>? = null

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, always 32 characters, or an empty
     * string if the MD5 algorithm is unavailable.
     */
    fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff" and not
                // a sign-extended value.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                // Pads single-digit bytes so each byte is exactly two characters, e.g. 0x0A gives
                // "0a" and not "a".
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

    /**
     * Input must match the Date.toString() layout in English. Output is dd/MM/yyyy. Only a
     * ParseException is mapped to an empty string.
     */
    fun parseDateToddMMyyyy(time: String?): String {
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

    /**
     * Empty, non-numeric or out-of-range input all give 0, e.g. "12a" and "2147483648" both return
     * 0.
     */
    fun parseIntZero(s: String): Int {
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
            // The streamType path segment is left out only when the extension is exactly empty. A
            // null extension still includes it and appends "null".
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
            if (null != coreURL && !coreURL.startsWith("rmtp://")) {
                coreURL = "rmtp://$coreURL"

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

    fun getUserID(context: Context): Int {
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        // -1 means no user ID has been stored.
        return userInfo.getInt("userID", -1)
    }

    fun getUsingInfBuf(context: Context): Boolean {
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        // The flag is stored as the string "checked" and not as a boolean. Any other value reads
        // as false.
        val usingInfBuf = userInfo.getString(AppConst.LOGIN_PREF_INF_BUF, "unchecked")
        return usingInfBuf == "checked"
    }

    fun getUsingMediaCodec(context: Context): Boolean {
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val usingHdrDecoder = userInfo.getString(AppConst.LOGIN_PREF_MEDIA_CODEC, AppConst.defaultDecoder)
        // Only the exact text "Hardware Decoder" enables MediaCodec.
        return usingHdrDecoder == "Hardware Decoder"
    }

    fun getUsingMediaCodecAutoRotate(context: Context): Boolean {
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
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        val usingHdrDecoder = userInfo.getString(AppConst.LOGIN_PREF_OPENSL_ES, "")
        return usingHdrDecoder == "checked"
    }

    fun getUsingSubtitleSize(context: Context): String? {
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo.getString(AppConst.LOGIN_PREF_SUB_FONT_SIZE, AppConst.defaultSubtitleFontSize)
    }

    fun getVODPlayerAppName(context: Context?): String? {
        val userInfo = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo?.getString("VODAppName", "")
    }

    fun getVODPlayerPkgName(context: Context?): String? {
        val userInfo = context?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo?.getString("VODPkgName", "default")
    }

    fun getVODSubCatSort(context: Context?): String? {
        val userInfo = context?.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)
        return userInfo?.getString("VODSort", "1")
    }

    /**
     * Maps video width in pixels to a label, e.g. 1920 gives "HD" and 3840 gives "4K/UHD". Widths
     * below 1280, and 8191, match no range and return an empty string.
     */
    fun getVideoQualityName(tempVideoWidth: Int): String {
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
        val userInfo = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        return userInfo.getBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos)
    }


    private var globalScopeJob: Job? = null

    fun initLiveStreamDBHandler(context: Context?) {
        try {
            // Created at most once. A constructor failure is swallowed and leaves the handler
            // null, so a later call retries.
            if (liveStreamDBHandler == null) {
                liveStreamDBHandler = LiveStreamDBHandler(context)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only the first active EPG source is considered. A sourceRef of "0" means no source, and
     * nothing happens.
     */
    fun installEPGIfRequired(context: Context?) {

        initLiveStreamDBHandler(context)


        val epgList: ArrayList<EPGSourcesModel> = repo?.activeEPGSource ?: ArrayList()
        val sourceRef = if (epgList.isNotEmpty()) {
            epgList[0].idAuto.toString()
        } else {
            "0"
        }

        if (sourceRef != "0") {

            var statusModel: ImportStatusModel = repo?.getDateDBStatus("epg", sourceRef) ?: ImportStatusModel()

            // A status with empty status, time and type means no row exists yet. A not-downloaded
            // row is seeded so the checks below start the first import. The import still proceeds
            // when context is null, but the row is not persisted.
            if (statusModel?.status == "" && statusModel.time == "" && statusModel.type == "") {
                statusModel = ImportStatusModel()
                statusModel.type = "epg"
                statusModel.status = AppConst.NOT_DOWNLOADED_STATUS
                statusModel.date = ""
                statusModel.time = ""
                statusModel.sourceRef = sourceRef
                val importStatusModelArrayList = ArrayList<ImportStatusModel>()
                importStatusModelArrayList.add(0, statusModel)
                if (context != null) {
                    val dbName = Common.getCurrentAPPType(context)!!
                    repo?.importDataStatusArrayList(importStatusModelArrayList, dbName)
                }

            }
            // Branches use contains() and are tried in order, so the first matching status wins. A
            // failed status never retriggers an import here.
            if (statusModel?.status != null && statusModel.status?.contains(AppConst.FAILED_STATUS)!!) {

            } else if (statusModel?.status != null && statusModel.status?.contains(AppConst.NOT_DOWNLOADED_STATUS)!!) {
                installEPGProcess(sourceRef, context)
            } else if (statusModel?.status != null && statusModel.status?.contains(AppConst.DOWNLOADED_STATUS)!!) {
                // The stored date is read as dd/MM/yyyy and compared with today. A refresh starts
                // once the difference reaches the configured auto-update days.
                val diff: Long = getDateDiff(SimpleDateFormat("dd/MM/yyyy", Locale.US), statusModel.date, currentDateValue())

                if (diff >= getAutoUpdateEPGDays(context)) {
                    //download EPG
                    installEPGProcess(sourceRef, context)
                }
            } else if (statusModel?.status != null && statusModel.status?.contains(AppConst.PROCESSING_STATUS)!!) {
                try {
                    // time holds epoch milliseconds as a string. A processing status older than 15
                    // minutes (900000 ms) is treated as stalled and restarted. An unparsable time
                    // is ignored and nothing restarts.
                    if (System.currentTimeMillis() - statusModel.time!!.toLong() > 1000 * 60 * 15) {
                        installEPGProcess(sourceRef, context)
                    }
                } catch (ignored: Exception) {

                }

            }
        }

    }

    fun installEPGProcess(sourceRef: String, context: Context?) {
        if (AppConst.XML_Process_running) {
            AppConst.XML_Process_running = false
        }
        // The status is set to processing before the job starts, so later calls see it and only
        // restart after the 15-minute window.
        repo?.updateImportStatus("epg", AppConst.PROCESSING_STATUS, sourceRef)
        try {
            // Stop a previous EPG import that is still running
            if (globalScopeJob != null && globalScopeJob?.isActive == true) {
                globalScopeJob?.cancel()
            }
        } catch (e: Exception) {
        }
        try {
            globalScopeJob = GlobalScope.launch(Dispatchers.IO) {
            }
        } catch (e: Exception) {
            // If the job cannot be launched, the source is marked failed, which stops
            // installEPGIfRequired from retrying it.
            try {
                repo?.updateImportStatus("epg", AppConst.FAILED_STATUS, sourceRef)
            } catch (e2: Exception) {
            }
        }
    }


    fun isAdultContent(categoryID: String?): Boolean {
        return if (AppConst.adultContentMap.isNotEmpty()) {
            // A null category is looked up as an empty key.
            AppConst.adultContentMap.containsKey(categoryID ?: "")
        } else {
            false
        }
    }

    fun isEventVisible(start: Long, end: Long, context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return try {
            val currentTimeInMilliSeconds = LocalDateTime.now().toDateTime().millis
            val timeShiftValue = getTimeShiftMilliSeconds(context)
            // The user's time shift moves "now" before comparing. Both bounds are inclusive, so an
            // event is visible at exactly its start and end.
            val currentTimeShiftedMilliSeconds = currentTimeInMilliSeconds + timeShiftValue
            start <= currentTimeShiftedMilliSeconds && end >= currentTimeShiftedMilliSeconds
        } catch (ignored: Exception) {
            false
        }
    }

    fun isSelectedLocaleRTL(context: Context?): Boolean {
        return try {
            // Compares language display names, not locale codes.
            getAppLanguage(context) == "Arabic" || getAppLanguage(context) == "Hebrew"
        } catch (e: Exception) {
            false
        }
    }

    fun makeEPGStatusFailed(sourceRef: String) {
        try {
            repo?.updateImportStatus("epg",AppConst.FAILED_STATUS,sourceRef)
        } catch (ignored: Exception) {
        }
    }


    private var storage_permissions_33_notification = arrayOf<String>()

    private var storage_permissions = arrayOf<String>()


    fun permissionsNotification(): Array<String> {
        // TIRAMISU is API 33.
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
        // Any exception, including a null num at the !! below, is swallowed, and the player is
        // simply not opened.
        try {
            val catchupPlayerApp = getCatchUpPlayerAppName(context)
            val catchupPlayerPkg = getCatchUpPlayerAppName(context)
            // If a non-default catch-up player is no longer in the external player list, the
            // selection falls back to the default player.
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
                intent.putExtra("OPENED_STREAM_ID", streamId)
                intent.putExtra("type", "catch_up")
                // A non-numeric num is passed as 0.
                intent.putExtra("VIDEO_NUM", parseIntZero(num!!))
                intent.putExtra("VIDEO_TITLE", name)
                intent.putExtra("STREAM_START_TIME", getStartFormatedTime)
                intent.putExtra("STREAM_STOP_TIME", getStopTime)
                // The receiver must read CATCHUP_PROG_POS as an Int but "position" as a String.
                intent.putExtra("CATCHUP_PROG_POS", position)
                intent.putExtra("REDIRECT_FROM",redirect_from)
                intent.putExtra("position", pos.toString())
                context.startActivity(intent)
            }
        } catch (ignored: Exception) {
        }

    }
}
