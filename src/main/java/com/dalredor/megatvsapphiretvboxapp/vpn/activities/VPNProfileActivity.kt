/*
 * Keeps the on-device list of OpenVPN profiles in step with a remote panel, then shows the stored
 * profiles in a D-pad list. Each onResume snapshots the database and asks FirebasePresenter for
 * the panel reply, which arrives through getSBPVPNUrl or onFailed. When the panel is on and
 * returns a link, getSBPVPNUrl keeps only the "sbp" profiles named in its "access" object and
 * records their credentials in hashMapList. downloadAndUnzipContent then fetches and unpacks a
 * zip, and every .ovpn file found becomes a ServerListModel row. Every other outcome removes all
 * panel profiles, files and rows. Both paths end in getVpnProfilesFromDB, which rebuilds the list.
 */
package com.dalredor.megatvsapphiretvboxapp.vpn.activities

import android.Manifest
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.callback.AddDeviceFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback
import com.dalredor.megatvsapphiretvboxapp.callback.ReadAnnouncementFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityVpnProfileBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.pojo.VPNCredentialsPojo
import com.dalredor.megatvsapphiretvboxapp.presenter.FirebasePresenter
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.vpn.adapters.VpnProfileAdapter
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.VPNProfileModelClasss
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.api.ExternalAppDatabase
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNStatusService
import de.blinkt.openvpn.core.Preferences
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Implements FirebaseInterface so the presenter built in onCreate can deliver panel replies here,
 * and only getSBPVPNUrl and onFailed act on them.
 */
class VPNProfileActivity : BaseActivity(), FirebaseInterface {
    /**
     * Holds this activity once onCreate runs and is null before that, so anything built from it
     * must wait until after onCreate.
     */
    private var context: Context? = null
    private var binding: ActivityVpnProfileBinding? = null
    /**
     * Batch buffer that setServerListData appends to. Each listServerDataNewForSubfolders call
     * clears it first, then writes it to the database only if it is not empty.
     */
    private var serverListModels: ArrayList<ServerListModel> = ArrayList()
    /**
     * Database snapshot taken in onResume before the panel refresh deletes panel rows.
     * setServerListData uses it as a fallback source of stored usernames and passwords.
     */
    private var allVpnProfileList: ArrayList<ServerListModel>? = null
    /**
     * Created in initParams. listServerDataNewForSubfolders recreates it if it is still null when
     * extraction runs.
     */
    var vpnProfileDatabase: VPNProfileDatabase? = null
    /**
     * Last list read by getVpnProfilesFromDB. It is passed straight to a new VpnProfileAdapter.
     */
    var vpnProfileList: ArrayList<ServerListModel>? = null
    private var vpnProfileAdapter: VpnProfileAdapter? = null
    private var vpnProfileList1: ArrayList<VPNProfileModelClasss>? = null
    private var vpnProfileList2: ArrayList<ServerListModel>? = null
    /**
     * Set only while mConnection is bound to OpenVPNStatusService, which happens in
     * onActivityResult, and reset to null on disconnect.
     */
    private var mService: IOpenVPNServiceInternal? = null
    private var mhideLog: Boolean = false
    private var mSelectedProfile: VpnProfile? = null
    /**
     * Passed with mTransientCertOrPCKS12PW to needUserPWInput in onActivityResult, and set to the
     * password when user input is required.
     */
    private var mTransientAuthPW: String? = null
    private var mTransientCertOrPCKS12PW: String? = null
    private var loginSharedPreferences: SharedPreferences? = null
    private var firebasePresenter: FirebasePresenter? = null

    private var username: String = ""
    private var password: String = ""
    private var serverList: ArrayList<File> = ArrayList()
    private var serverFileNameList: ArrayList<String> = ArrayList()
    var colorAccordingToTheme: Int = 0
    var random: Int = 0
    /**
     * Panel credentials keyed by the access-object key, rebuilt on every getSBPVPNUrl call.
     * setServerListData looks keys up by file name without ".ovpn", so key "us1" serves
     * "us1.ovpn".
     */
    private var hashMapList: HashMap<String, VPNCredentialsPojo>? = null
    /**
     * Most recent database-load coroutine. It is cancelled before a new load starts, so a slower
     * earlier read cannot overwrite the list afterwards.
     */
    private var getProfilesJob: Job? = null

    /**
     * Panel "link" value, used as the download URL. An empty value takes the remove-everything
     * path instead of downloading.
     */
    var importUrl: String? = ""

    /**
     * Tracks the bound status service. The binder is wrapped through the AIDL stub so mService can
     * be called across processes.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mService = null
        }
    }

    companion object {
        /**
         * Request code that onActivityResult compares against. Results with any other code are
         * ignored there.
         */
        private const val START_VPN_PROFILE = 70
    }

    /**
     * Builds the view, picks the logo for the current night mode, and sets up preferences, the
     * presenter and the theme color. It then calls initParams. Loading profiles is left to
     * onResume, which runs right after.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVpnProfileBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        context = this
        try {
            if (Common.getNightMode(this)) {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog)
            } else {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog_dark)
            }
        } catch (_: Exception) {

        }

        if (AppConst.useCustomAppBackgrounds) {
            binding?.clRoot?.setBackgroundResource(R.drawable.custom_bg)
        }
        loginSharedPreferences = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        firebasePresenter = FirebasePresenter(this, this)
        AppConst.shouldAnimateFragmentOnResume = false

        try {
            // Used as the unfocused tint by OnFocusChangeAccountListener. It stays 0 if the theme
            // lookup throws.
            colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.text_color)
        } catch (_: Exception) {

        }
        initParams()
    }

    /**
     * Required by FirebaseInterface. This screen takes no action on last-update replies, and the
     * three callbacks below are empty in the same way.
     */
    override fun getLastUpdateChanges(body: GetLastUpdatedTimeCallback?) {

    }

    override fun getAnnouncementsFirebase(body: GetAnnouncementsSBPPanelCallback?) {

    }

    override fun addDeviceFirebase(body: AddDeviceFirebaseCallback?) {

    }

    override fun readAnnouncementFirebase(body: ReadAnnouncementFirebaseCallback?) {

    }

    /**
     * Reconciles ProfileManager, the panel folder and the database with the panel reply. There are
     * three outcomes. Status "on" with a link keeps the granted profiles and downloads new files.
     * Status "on" with an empty link, any other status, or any parse failure clears every panel
     * profile, disconnects a panel connection and reloads the list.
     */
    override fun getSBPVPNUrl(jsonElement: com.google.gson.JsonElement?) {

        try {
            run {
                // Existing panel profiles that the reply still grants, keyed by UUID. They are
                // re-added after the bulk removal below, so kept profiles retain their identity.
                val newMap = HashMap<String, VpnProfile>()
                val profileManager = ProfileManager.getInstance(context)
                val profiles = profileManager.profiles
                // Copies the profiles into a new list, so the loops below are not affected when
                // removeProfile changes the manager's own collection.
                val listValuesOfHashMapProfile = profiles.toList()
                var isLastConnectedVpnExists = false

                hashMapList = HashMap()

                // A null element turns into the text "null", which is not a JSON object. Parsing
                // then throws, and the outer catch runs the cleanup path.
                val jsonObject = JSONObject(jsonElement.toString())
                // The value is not used, but a missing "result" key throws here and sends the
                // reply to the cleanup path.
                jsonObject.getString("result")
                val isVpnOn = jsonObject.getString("vpnstatus")
                if(isVpnOn=="on") {
                    importUrl = jsonObject.getString("link")
                    var lastConnectedVPNProfile: VpnProfile? = null
                    // The last connected profile is captured only while a tunnel is active.
                    // Otherwise it stays null and the kept/dropped check below never marks it.
                    if (VpnStatus.isVPNActive()) {
                        lastConnectedVPNProfile = ProfileManager.getLastConnectedVpn()
                    }
                    // An empty link means the panel grants nothing. Panel profiles, extracted
                    // files and panel rows are all removed, then the list is reloaded from what
                    // remains.
                    if (importUrl!!.isEmpty() || importUrl=="") {
                        try {
                            for (vpnProfile in listValuesOfHashMapProfile) {
                                if (vpnProfile.profileTypeSBPOrDevice == "sbp") {
                                    profileManager.removeProfile(vpnProfile.uuid.toString())
                                }
                            }
                        } catch (e: Exception) {

                        }
                        try {
                            clearDirectoryContents(getDirectoryPath())
                            vpnProfileDatabase?.deleteAllSBPVpnProfiles()
                        } catch (e: Exception) {

                        }
                        disconnectLastConnectedVPNSBPPanelProfile()
                        getVpnProfilesFromDB()
                    } else {
                        if (jsonObject.has("access")) {
                            val accessJsonObject = jsonObject.getJSONObject("access")
                            val keys = accessJsonObject.keys()
                            while (keys.hasNext()) {
                                val key = keys.next() as String
                                // Matches by exact profile name and only among "sbp" profiles. The
                                // first match wins, so a device profile with the same name is
                                // never taken over.
                                for (lastVpnProfile in listValuesOfHashMapProfile) {
                                    if (lastVpnProfile.name == key.toString() && lastVpnProfile.profileTypeSBPOrDevice == "sbp") {
                                        newMap[lastVpnProfile.uuid.toString()] = lastVpnProfile
                                        break
                                    }
                                }
                                // A device-type connection counts as kept on any key. A panel
                                // connection counts only if its name equals some key. Example:
                                // connected "uk2", keys "us1" and "de1" leaves the flag false, so
                                // the panel connection is torn down below. With no keys the flag
                                // also stays false.
                                if (lastConnectedVPNProfile != null) {
                                    if (lastConnectedVPNProfile.profileTypeSBPOrDevice == "sbp") {
                                        if (key.toString() == lastConnectedVPNProfile.name) {
                                            isLastConnectedVpnExists = true
                                        }
                                    } else {
                                        isLastConnectedVpnExists = true
                                    }
                                }
                                // Credentials are stored only for object values. A missing
                                // "username" or "password" makes getString throw, which aborts the
                                // whole sync into the cleanup path.
                                if (accessJsonObject.get(key) is JSONObject) {
                                    val keyJsonObj = accessJsonObject.get(key) as JSONObject
                                    val userName = keyJsonObj.getString("username")
                                    val passwordOfFile = accessJsonObject.get(key) as JSONObject
                                    val pass = passwordOfFile.getString("password")
                                    hashMapList?.put(key, VPNCredentialsPojo().also {
                                        it.username = userName
                                        it.password = pass
                                    })
                                }
                            }
                        }

                        // Removes every panel profile first, then re-adds only those in newMap.
                        // Panel profiles missing from "access" disappear, and granted ones keep
                        // their UUID.
                        for (vpnProfile in listValuesOfHashMapProfile) {
                            if (vpnProfile.profileTypeSBPOrDevice == "sbp") {
                                profileManager.removeProfile(vpnProfile.uuid.toString())
                            }
                        }

                        // Re-add the panel profiles that are still granted access
                        for (entry in newMap.entries) {
                            if (entry.value is VpnProfile) {
                                profileManager.addProfile(entry.value)
                            }
                        }
                        try {
                            if (!isLastConnectedVpnExists){
                                disconnectLastConnectedVPNSBPPanelProfile()
                            }
                        } catch (e: Exception) {
                        }
                        // Runs only after the old panel profiles are pruned. The download itself
                        // wipes the panel folder and panel rows before writing new files.
                        downloadAndUnzipContent()

                    }
                }
                else
                {
                    try {
                        for (vpnProfile in listValuesOfHashMapProfile) {
                            if (vpnProfile.profileTypeSBPOrDevice == "sbp") {
                                profileManager.removeProfile(vpnProfile.uuid.toString())
                            }
                        }
                    } catch (e: Exception) {

                    }
                    try {
                        clearDirectoryContents(getDirectoryPath())
                        vpnProfileDatabase?.deleteAllSBPVpnProfiles()
                    } catch (e: Exception) {

                    }
                    disconnectLastConnectedVPNSBPPanelProfile()
                    getVpnProfilesFromDB()
                }
            }
        } catch (e: Exception) {
            // Any exception above lands here and gets the same cleanup as a disabled panel, so
            // stale panel profiles are never left in place after a bad reply.
            val ex = e.message.toString()
            println(ex)
            try{
                clearDirectoryContents(getDirectoryPath())
                vpnProfileDatabase?.deleteAllSBPVpnProfiles()
            }
            catch (e: Exception){

            }
            disconnectLastConnectedVPNSBPPanelProfile()
            getVpnProfilesFromDB()

        }

    }

    /**
     * Shows a toast when the panel is unreachable and lists the stored profiles as they are,
     * including old panel rows.
     */
    override fun onFailed(message: String?) {
        Common.showToast(this, getString(R.string.could_not_connect))
        getVpnProfilesFromDB()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * Takes the credential snapshot before the panel request, because the refresh path deletes
     * panel rows before setServerListData reads them. Running this on every resume also re-syncs
     * after ImportVPNActivity closes.
     */
    override fun onResume() {
        super.onResume()
        try {
            allVpnProfileList = vpnProfileDatabase?.allVPNProfile
        } catch (e: Exception) {

        }
        hitSbpApiVpnUrl()
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * Switches the screen to its loading state and requests the panel reply. The token joins the
     * API username, the salt, a value from Common.getRandomNumber and the "yyyy-MM" year-month
     * with "*", then takes the MD5 of that text. The month part means the token changes each
     * month.
     */
    private fun hitSbpApiVpnUrl() {
        contentLoading(isContentLoading = true, isContentAvailable = false)
        val givenDateString = Date()
        val sdf = SimpleDateFormat("yyyy-MM")
        val mDate = sdf.format(givenDateString)

        Common.GetRandomNumber()
        val hashingString =
            AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + Common.getRandomNumber() + "*" + mDate
        val hashedString = Common.md5(hashingString)
        firebasePresenter?.getVPnUrlFromSBPPanel(
            AppConst.SBP_PANEL_API_USERNAME, AppConst.SBP_PANEL_API_PASSWORD, mDate, hashedString
        )
    }

    /**
     * Acts only when a tunnel is active and the last connected profile is a panel profile. It
     * removes that profile, clears the temporary and connected profile slots, then stops the VPN.
     * Device profiles are never disconnected here.
     */
    private fun disconnectLastConnectedVPNSBPPanelProfile() {
        try {
            if (VpnStatus.isVPNActive()) {
                val lastConnectedVPNProfile = ProfileManager.getLastConnectedVpn()
                if (lastConnectedVPNProfile != null && lastConnectedVPNProfile.profileTypeSBPOrDevice == "sbp") {
                    ProfileManager.getInstance(context).removeProfile(lastConnectedVPNProfile.uuid.toString())
                    ProfileManager.tmpprofile = null
                    VpnStatus.setConnectedVPNProfile(null)
                    Common.disconnectVPNIfRunning(context)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Downloads the panel zip on the IO dispatcher and extracts it back on the main dispatcher. A
     * failed download shows a toast and falls back to the database list.
     */
    private fun downloadAndUnzipContent() {
        val downloadedContentFolder = File(getDirectoryPath())
        try {
            if (!downloadedContentFolder.exists()) {
                downloadedContentFolder.mkdirs()
            }
        } catch (e: Exception) {

        }

        val filePathFinal = File(getDirectoryPath() + "/vpncertificate.zip")
        lifecycleScope.launch(Dispatchers.Main) {
            var finalDownloadedFile: File? = null
            withContext(Dispatchers.IO) {
                try {
                    // Clears old files and panel rows before fetching. Even a failed download
                    // therefore leaves no stale panel data behind.
                    clearDirectoryContents(getDirectoryPath())
                    if (vpnProfileDatabase != null) {
                        vpnProfileDatabase?.deleteAllSBPVpnProfiles()
                    }
                    var url = URL(importUrl)
                    var conn = url.openConnection() as HttpURLConnection
                    // HttpURLConnection does not follow redirects that switch between http and
                    // https. The loop below handles any 301 or 302 it still returns by
                    // reconnecting to the Location header.
                    conn.instanceFollowRedirects = true
                    conn.connect()
                    var redirection: Boolean
                    do {
                        if (conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM || conn.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                            val location = conn.getHeaderField("Location")
                            url = URL(location)
                            conn = url.openConnection() as HttpURLConnection
                            conn.connect()
                            redirection = true
                        } else {
                            redirection = false
                        }
                    } while (redirection)

                    val input = conn.inputStream
                    var output: FileOutputStream? = null
                    try {
                        finalDownloadedFile = File(filePathFinal.toString())
                        output = FileOutputStream(finalDownloadedFile)
                        // Copies the body in 1024-byte chunks until read returns -1, the end of
                        // the stream.
                        val buffer = ByteArray(1024)
                        var bytesRead = input.read(buffer)
                        while (bytesRead != -1) {
                            output.write(buffer, 0, bytesRead)
                            bytesRead = input.read(buffer)
                        }
                        output.flush()
                    } finally {
                        output?.close()
                        input.close()
                        conn.disconnect()
                    }


                } catch (e: Exception) {
                    SmartersLog.e("vpnprofileact", e.message.toString())
                    // Deletes any partial file and clears the reference. The main-thread check
                    // below then takes the failure branch instead of trying to extract a broken
                    // zip.
                    finalDownloadedFile?.delete()
                    finalDownloadedFile = null
                }
            }
            if (finalDownloadedFile != null && finalDownloadedFile!!.exists()) {
                val decompressedFolderPath = File(getDirectoryPath() + "/")
                extractZipFile(finalDownloadedFile, decompressedFolderPath)
            } else {
                Common.showToast(this@VPNProfileActivity, getString(R.string.failed_to_get_file))
                getVpnProfilesFromDB()
            }
        }
    }

    /**
     * extractAll unpacks the zip synchronously into the panel folder. On SUCCESS, each top-level
     * entry other than the zip itself goes through baseExtractedIsDirectory on the IO dispatcher,
     * then the zip is deleted and the list reloaded. An ERROR or CANCELLED result, or an exception
     * such as a corrupt archive, shows a toast and loads the list.
     */
    private fun extractZipFile(sourceFile: File?, destinationPathToExtract: File?) {
        try {
            val zipFile = net.lingala.zip4j.ZipFile(sourceFile)
            zipFile.extractAll(destinationPathToExtract.toString())
            zipFile.isRunInThread = true
            val result = zipFile.progressMonitor
            if (result.result == net.lingala.zip4j.progress.ProgressMonitor.Result.SUCCESS) {
                if (destinationPathToExtract != null && destinationPathToExtract.isDirectory) {
                    // If listing fails or the folder is empty, it returns early without changing
                    // the loading state.
                    if (destinationPathToExtract.listFiles() == null) return
                    if ((destinationPathToExtract.listFiles()?.size ?: 0) <= 0) {
                        return
                    }
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            try {
                                destinationPathToExtract.listFiles()!!.let {
                                    for (f in it) {
                                        // The downloaded vpncertificate.zip sits in the same
                                        // folder it was extracted into, so .zip entries are
                                        // skipped to avoid treating the archive as content.
                                        if (!f.toString().endsWith(".zip")) {
                                            baseExtractedIsDirectory(f)
                                        }
                                    }
                                }
                                sourceFile?.delete()
                            } catch (e: Exception) {
                            }
                        }
                        loadProfilesFromDB()
                    }
                }
            } else if (result.result == net.lingala.zip4j.progress.ProgressMonitor.Result.ERROR || result.result == net.lingala.zip4j.progress.ProgressMonitor.Result.CANCELLED) {
                Common.showToast(this, getString(R.string.please_provide_valid_ovpn_or_zip_file))
                getVpnProfilesFromDB()
            }
        } catch (e: Exception) {
            Common.showToast(context, getString(R.string.please_provide_valid_ovpn_or_zip_file))
            getVpnProfilesFromDB()
        }
    }

    /**
     * Sends a directory's children to listServerDataNewForSubfolders. A child .ovpn file uses
     * single-file mode, and any other child uses folder mode, which scans one more level. Example:
     * "servers/us1.ovpn" is read directly and "servers/eu/de1.ovpn" is found by the folder scan,
     * but anything deeper is not reached. A top-level .ovpn file is handled on its own.
     */
    internal fun baseExtractedIsDirectory(finalFilePathAfterExtraction: File?) {
        if (finalFilePathAfterExtraction != null && finalFilePathAfterExtraction.isDirectory) {
            finalFilePathAfterExtraction.listFiles()!!.let {
                for (file in it) {
                    if ((file.isFile && file.toString().endsWith(".ovpn"))) {
                        this@VPNProfileActivity.listServerDataNewForSubfolders(file.toString(), ".ovpn")
                    } else {
                        this@VPNProfileActivity.listServerDataNewForSubfolders(file.toString(), "")
                    }
                }
            }
        } else if (finalFilePathAfterExtraction.toString().endsWith(".ovpn")) {
            this@VPNProfileActivity.listServerDataNewForSubfolders(finalFilePathAfterExtraction.toString(), ".ovpn")
        }
    }

    /**
     * In ".ovpn" mode it reads one file. With an empty suffix it reads each .ovpn file directly
     * inside the given folder. Every file is copied line by line, unknown profiles are turned into
     * models, and the batch is saved in one addVpnProfile call. A read failure ends single-file
     * mode but only skips that file in folder mode.
     */
    private fun listServerDataNewForSubfolders(path: String?, endsWith: String) {
        serverList.clear()
        serverFileNameList.clear()
        serverListModels.clear()

        if (vpnProfileDatabase == null) {
            vpnProfileDatabase = VPNProfileDatabase(context)
        }

        try {
            if (!path.isNullOrEmpty()) {
                if (endsWith == ".ovpn") {
                    val file = File(path)
                    val file1 = File(path)
                    val onlyFileName: String = file1.name.replace(".ovpn", "")

                    var line: String?
                    val contentBuilder = StringBuilder()
                    try {
                        BufferedReader(FileReader(file)).use { br ->
                            while (br.readLine().also { line = it } != null) {
                                // Drops only lines that are exactly "keysize 256", ignoring case.
                                // A line carrying extra text or spaces is kept.
                                if (!line!!.equals("keysize 256", ignoreCase = true)) {
                                    contentBuilder.append(line).append("\n")
                                }
                            }
                        }
                    } catch (e1: IOException) {
                        return
                    }
                    try {
                        // When checkProfile reports the file as already known, no model is built.
                        // With a null database the check counts as false, so the model is built.
                        if (!(vpnProfileDatabase?.checkProfile(file1.name, onlyFileName, file.toString(), true) ?: false)) {
                            setServerListData(file1.name, onlyFileName, contentBuilder.toString(), file)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (serverListModels != null && serverListModels.size > 0) {
                        vpnProfileDatabase?.addVpnProfile(serverListModels)
                    }
                } else {
                    val decompressedFile = File(path)
                    if (decompressedFile.isDirectory) {
                        val fileList = decompressedFile.listFiles()
                        if (fileList != null && fileList.isNotEmpty()) {
                            for (ff in fileList) {
                                if (ff != null && ff.name.endsWith(".ovpn")) {
                                    val onlyFileName: String = ff.name.replace(".ovpn", "")

                                    var line: String?
                                    val contentBuilder = StringBuilder()
                                    try {
                                        BufferedReader(FileReader(ff)).use { br ->
                                            while (br.readLine().also { line = it } != null) {
                                                if (!line!!.equals("keysize 256", ignoreCase = true)) {
                                                    contentBuilder.append(line).append("\n")
                                                }
                                            }
                                        }
                                    } catch (e1: IOException) {
                                        continue
                                    }
                                    try {
                                        if (!(vpnProfileDatabase?.checkProfile(ff.name, onlyFileName, ff.toString(), true) ?: false)) {
                                            setServerListData(ff.name, onlyFileName, contentBuilder.toString(), ff)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            if (serverListModels != null && serverListModels.size > 0) {
                                vpnProfileDatabase?.addVpnProfile(serverListModels)
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Takes credentials from the panel map by exact server name first. Any part still empty is
     * filled from the pre-refresh snapshot, matched by name ignoring case. Example: panel gives
     * user "a" and no password while the snapshot holds "A" with password "p", so the result is
     * "a" and "p".
     */
    private fun setServerListData(filename: String, serverName: String, fileContent: String, filePath: File) {
        var userName = ""
        var pass = ""
        var hashMapCredentials: VPNCredentialsPojo? = null
        val credentialsMap = hashMapList?.toMap()
        if (credentialsMap != null && credentialsMap.isNotEmpty()) {
            hashMapCredentials = credentialsMap[serverName]
        }
        if (hashMapCredentials != null) {
            userName = hashMapCredentials.username ?: ""
            pass = hashMapCredentials.password ?: ""
        }
        if (userName.isEmpty() || pass.isEmpty()) {
            val list = allVpnProfileList?.firstOrNull { it.serverName.equals(serverName, ignoreCase = true) }
            if(list!=null)
            {
                if(userName.isEmpty()&&list.vpnUserName.isNotEmpty())
                {
                    userName = list.vpnUserName
                }
                if(pass.isEmpty()&&list.vpnPassword.isNotEmpty()){
                    pass = list.vpnPassword
                }
            }

        }

        val fileData = ServerListModel()
        // Marks authentication as required when "auth-user-pass" appears anywhere in the file
        // text, comments included.
        if (fileContent.contains("auth-user-pass")) {
            fileData.authRequired = "1"
        } else {
            fileData.authRequired = "0"
        }
        fileData.remember = "0"
        fileData.vpnUserName = userName
        fileData.vpnPassword = pass
        fileData.serverName = serverName
        fileData.fileNameOVPN = filename
        fileData.userId = "0"
        fileData.serverFilePath = filePath.toString()
        // Tags the row with "sbp", the same value the ProfileManager loops use to pick out panel
        // profiles.
        fileData.type = "sbp"
        serverListModels.add(fileData)
    }

    /**
     * Creates the database and empty lists, then resets the external app list so it holds only
     * this app's package. It then requests notification permission and wires the buttons, the list
     * and the focus listeners.
     */
    private fun initParams() {
        vpnProfileDatabase = VPNProfileDatabase(context)
        vpnProfileList = ArrayList()
        vpnProfileList1 = ArrayList()
        vpnProfileList2 = ArrayList()
        serverListModels = ArrayList()
        val mExternalAppDatabase = ExternalAppDatabase(context)
        mExternalAppDatabase.clearAllApiApps()
        mExternalAppDatabase.addApp(context?.packageName)
        checkNotificationPermission()
        setupClickListners()
        initProfilesRecyclerViewProperties()
        setOnFocusChangeListeners()
    }

    private fun initProfilesRecyclerViewProperties() {
        binding?.rvVpnProfiles?.let { rvVpnProfiles ->
            val d1 = com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.Companion
            val spacing: Int =
                rvVpnProfiles.resources.getDimensionPixelOffset(R.dimen.horizontal_item_spacing)
            val spacingStart: Int =
                rvVpnProfiles.resources.getDimensionPixelOffset(R.dimen.horizontal_edge_spacing_player_channel_list)
            val spacingEnd: Int =
                rvVpnProfiles.resources.getDimensionPixelOffset(R.dimen.perpendicular_item_spacing_player_channel_list)

            rvVpnProfiles.addItemDecoration(
                d1.create(
                    spacing, spacingEnd, spacingStart
                )
            )

            rvVpnProfiles.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Lays out extra items over half the list width before the focused item, for
                    // example 960 px for a 1920 px list. The forced unwrap throws if the binding
                    // or list is missing.
                    return binding?.rvVpnProfiles?.width!! / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })
            // Anchors the focused child's center to the middle of the list, so D-pad moves keep
            // the selection centered.
            val alignmentLayout = com.rubensousa.dpadrecyclerview.ParentAlignment(
                com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, fraction = 0.5f
            )

            val alignmentScroll =
                com.rubensousa.dpadrecyclerview.ChildAlignment(fraction = 0.5f)

            binding?.rvVpnProfiles?.setParentAlignment(alignmentLayout, true)
            binding?.rvVpnProfiles?.setChildAlignment(alignmentScroll, true)
            val interpolator = LinearInterpolator()
            binding?.rvVpnProfiles?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByInterpolator(
                    dx: Int, dy: Int
                ): Interpolator {
                    return interpolator
                }

                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    // Every smooth scroll takes 150 ms with linear easing, whatever the distance.
                    val fixedHorizontalAnimationDuration = 150
                    return fixedHorizontalAnimationDuration
                }

            })

            binding?.rvVpnProfiles?.setHasFixedSize(true)
            binding?.rvVpnProfiles?.setFocusOutAllowed(true, false)
            binding?.rvVpnProfiles?.setFocusOutSideAllowed(false, false)
        }
    }

    /**
     * Cancels any pending load, reads all profiles on the IO dispatcher, then updates the UI on
     * the main dispatcher. An empty or null result shows the add-new button and focuses it.
     * Otherwise a fresh adapter is attached and the list takes focus. If the read throws, the
     * previous list is used.
     */
    fun getVpnProfilesFromDB() {
        try{
            getProfilesJob?.cancelChildren()
            getProfilesJob?.cancel()
        }
        catch (e: Exception){

        }

        getProfilesJob = lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try{
                vpnProfileList = vpnProfileDatabase?.allVPNProfile
                }
                catch (e: Exception){

                }
            }
            if (vpnProfileList.isNullOrEmpty()) {
                vpnProfileAdapter?.notifyAdapterAfterAllItemsRemoved()
                contentLoading(isContentLoading = false, isContentAvailable = false)
                binding?.llAddNewProfile?.requestFocus()
            } else {
                contentLoading(isContentLoading = false, isContentAvailable = true)

                vpnProfileAdapter = VpnProfileAdapter(context, vpnProfileList, vpnProfileDatabase)
                binding?.rvVpnProfiles?.adapter = vpnProfileAdapter
                binding?.rvVpnProfiles?.requestFocus()
            }
        }
    }

    /**
     * Opens the import screen and tags the call site through the "calledFrom" extra. onResume
     * re-syncs when the user comes back.
     */
    private fun performIntent() {
        val intent = Intent(this, ImportVPNActivity::class.java).putExtra("calledFrom", "profile_activity")
        startActivity(intent)
    }

    /**
     * Any dismissal of the dialog also finishes the activity, on top of the OK and cancel
     * handlers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun setOnDismissListener(builder: AlertDialog.Builder) {
        builder.setOnDismissListener {
            finish()
        }
    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * Switches between the loading indicator, the profile list and the add-profile buttons.
     */
    private fun contentLoading(isContentLoading: Boolean, isContentAvailable: Boolean) {
        if (isContentLoading) {
            binding?.containerLoading?.visibility = View.VISIBLE
            binding?.llAddNewProfile?.visibility = View.GONE
            binding?.llAddProfile?.visibility = View.GONE
            binding?.rvVpnProfiles?.visibility = View.GONE
        } else {
            binding?.containerLoading?.visibility = View.GONE
            // The add-profile button is shown in both loaded states. The larger add-new button
            // appears only when no profiles exist.
            binding?.llAddProfile?.visibility = View.VISIBLE
            if (isContentAvailable) {
                binding?.rvVpnProfiles?.visibility = View.VISIBLE
                binding?.llAddNewProfile?.visibility = View.GONE
            } else {
                binding?.llAddNewProfile?.visibility = View.VISIBLE
                binding?.rvVpnProfiles?.visibility = View.GONE
            }
        }
    }

    private fun setupClickListners() {
        binding?.llAddProfile?.setOnClickListener {

            performIntent()
        }

        // Forwards to llAddProfile so both buttons open the import screen through a single
        // handler.
        binding?.llAddNewProfile?.setOnClickListener {
            binding?.llAddProfile?.performClick()
        }
    }

    /**
     * Builds filesDir/VPN_DIRECTORY/panel. This folder receives the downloaded zip and its
     * extracted files, and it is wiped on every sync.
     */
    internal fun getDirectoryPath(): String {
        return context?.filesDir.toString() + "/" + AppConst.VPN_DIRECTORY + "/" + "panel"
    }

    /**
     * Only logs whether the deletion succeeded. A failed delete is not reported to the caller, and
     * a missing folder is treated as nothing to clear.
     */
    internal fun clearDirectoryContents(directoryPath: String) {
        val directory = File("$directoryPath/")
        if (directory.exists()) {
            // Delete all files inside the directory
            val isDeleted = deleteAllFilesInDirectory(directory)
            val ex = "All files deleted inside: $isDeleted"
            println(ex)
        } else {
            val ex = "Directory not exists yet: "
            println(ex)
        }
    }

    /**
     * Empties the folder but keeps the folder itself, deleting subfolders recursively. It returns
     * true only if every entry went, and an empty folder returns true. It returns false when the
     * path is missing or not a directory.
     */
    fun deleteAllFilesInDirectory(directory: File): Boolean {
        if (directory.exists() && directory.isDirectory) {
            val files = directory.listFiles()
            var allDeleted = true
            files?.forEach { file ->
                if (file.isFile) {
                    if (!file.delete()) {
                        allDeleted = false
                    }
                } else if (!file.deleteRecursively()) {
                    allDeleted = false
                }
            }
            return allDeleted
        }
        return false
    }


    /**
     * Tints the matching button's label and icon white while focused and back to the theme color
     * when focus leaves. The view tag, "ll_add_profile" or "ll_add_new_profile", decides which
     * pair changes.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (view?.tag != null && view.tag == "ll_add_profile") {
                        binding!!.tvAddProfile.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white, null
                            )
                        )
                        binding!!.ivAddProfile.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.white, null),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else if (view?.tag != null && view.tag == "ll_add_new_profile") {
                        binding!!.tvAddNewProfile.setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.white, null
                            )
                        )
                        binding!!.ivAddNewProfile.setColorFilter(
                            ResourcesCompat.getColor(resources, R.color.white, null),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                } catch (_: Exception) {
                }
            } else {
                try {
                    if (view?.tag != null && view.tag == "ll_add_profile") {
                        binding!!.tvAddProfile.setTextColor(colorAccordingToTheme)
                        binding!!.ivAddProfile.setColorFilter(
                            colorAccordingToTheme,
                            PorterDuff.Mode.SRC_IN
                        )
                    } else if (view?.tag != null && view.tag == "ll_add_new_profile") {
                        binding!!.tvAddNewProfile.setTextColor(colorAccordingToTheme)
                        binding!!.ivAddNewProfile.setColorFilter(
                            colorAccordingToTheme,
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun setOnFocusChangeListeners() {
        binding?.llAddProfile?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.llAddNewProfile?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    private fun loadProfilesFromDB() {
        getVpnProfilesFromDB()
    }

    /**
     * From Android 13 on, asks for notification permission if it is not already granted. Older
     * versions grant it at install, so no request is made.
     */
    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncherTiramisu.launch(
                    arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                )
            }
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts,
     * which registerForActivityResult requires. A missing entry in the result makes the unwrap
     * throw, and that counts as denied.
     */
    private val requestPermissionLauncherTiramisu =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { isGranted: Map<String, Boolean> ->
            val isPermissionGranted: Boolean = try {
                isGranted[Manifest.permission.POST_NOTIFICATIONS]!!
            } catch (e: Exception) {
                false
            }
            if (!isPermissionGranted) {
                Common.showLongToast(
                    this,
                    "Post Notification Permission required to receive Notifications."
                )
            }
        }
    /**
     * Handles the VPN permission result for START_VPN_PROFILE. When the profile still needs user
     * input, it fills the stored username and password, binds the status service and returns.
     * Otherwise it may update the recently-used list, starts OpenVPN and closes. A null profile
     * counts as needing no input.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == START_VPN_PROFILE) {
            if (resultCode == RESULT_OK) {
                if ((mSelectedProfile?.needUserPWInput(mTransientCertOrPCKS12PW, mTransientAuthPW) ?: 0) != 0) {
                    VpnStatus.updateStateString(
                        "USER_VPN_PASSWORD", "", R.string.state_user_vpn_password, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                    )
                    mSelectedProfile?.mUsername = username
                    mSelectedProfile?.mPassword = password
                    mTransientAuthPW = password
                    val intent = Intent(this, OpenVPNStatusService::class.java)
                    // Start the service bindService
                    bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
                    return
                }
                val sp = Preferences.getDefaultSharedPreferences(this)
                val showLogWindow = sp.getBoolean("showlogwindow", true)
                if (!mhideLog && showLogWindow) {
                    ProfileManager.updateLRU(this, mSelectedProfile)
                }

                VPNLaunchHelper.startOpenVpn(mSelectedProfile, baseContext, "", true)
                finish()
            } else {
                // When the user declines the VPN permission, it records the cancelled state and
                // closes the screen. On Android 7 and later it also logs the always-on warning.
                if (resultCode == RESULT_CANCELED) {
                    VpnStatus.updateStateString(
                        "USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled, ConnectionStatus.LEVEL_NOTCONNECTED
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) VpnStatus.logError(R.string.nought_alwayson_warning)
                    finish()
                }
            }
        }
    }

    /**
     * Shows the string resource vpnok as the message. OK, back-cancel and (on API 22 and later)
     * any dismissal all finish the activity.
     */
    fun showConfigErrorDialog(vpnok: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.config_error_found)
        builder.setMessage(vpnok)
        builder.setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int -> finish() }
        builder.setOnCancelListener { finish() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setOnDismissListener(builder)
        }
        builder.show()
    }
}
