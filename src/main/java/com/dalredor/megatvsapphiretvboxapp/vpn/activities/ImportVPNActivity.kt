/*
 * Imports OpenVPN profiles into the local VPN profile database, either from a zip downloaded from
 * a typed URL or from a locally browsed .zip or .ovpn file. The import button runs submitImport.
 * In URL mode the archive is downloaded on the IO dispatcher and passed to extractZipFile; in file
 * mode submitImportFile copies the file and then extracts it or reads it. Extracted entries go
 * through baseExtractedIsDirectory into listServerDataNewForSubfolders, which builds a batch
 * through setServerListData and inserts it before startProfileActivity finishes the screen. The
 * mode, the browsed path and the chosen file name are fields shared between the click handlers,
 * the chooser callback and the import path. The browse path first needs storage permission, which
 * goes through the registered permission launcher and a justification dialog.
 */
package com.dalredor.megatvsapphiretvboxapp.vpn.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityImportVpnBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.FileSelectedListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.FilesChooserDialog
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.interfaces.UnzipCallBack
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor

/**
 * Receives the picked file through onFileSelectedFromDialog, because showFilesChooserDialog passes
 * this activity to FilesChooserDialog as its listener. getfailurZip reports zip failures sent
 * through UnzipCallBack.
 */
class ImportVPNActivity : BaseActivity(), UnzipCallBack, FileSelectedListenerFromDialog {

    /**
     * Set in onCreate. Every view access uses safe calls, so a call made before inflation does
     * nothing.
     */
    private var binding: ActivityImportVpnBinding? = null
    private var context: Context? = null
    /**
     * Filled from the certificate field by submitImport without trimming, then read by
     * downloadAndUnzipContent on the IO dispatcher.
     */
    var importUrl = ""
    /**
     * Holds "url" or "file", set by the container click handlers. Callers compare it to "url"
     * ignoring case, and any other value is treated as file mode.
     */
    private var selected_certificate_type: String? = "url"
    /**
     * Path reported by the chooser dialog. While it is null or empty, a file-mode import stops
     * with the provide_crt_file toast.
     */
    private var selected_browse_file_path: String? = ""
    private val serverList = ArrayList<File>()
    private val serverFileNameList = ArrayList<String>()
    /**
     * Batch of profiles for one listServerDataNewForSubfolders call. It is cleared at the start of
     * each call, so each database insert holds only that call's profiles.
     */
    private val serverListModels = ArrayList<ServerListModel>()
    /**
     * Created on the first listServerDataNewForSubfolders call and reused after that.
     */
    private var vpnProfileDatabase: VPNProfileDatabase? = null
    var tag: String = ImportVPNActivity::class.java.name

    /**
     * Taken from the "calledFrom" extra. The value "profile_activity" stops startProfileActivity
     * from launching VPNProfileActivity again.
     */
    private var calledFrom = ""
    /**
     * Text colour for views that lose focus. If the theme lookup throws it stays 0, which as an
     * ARGB colour is fully transparent.
     */
    var colorAccordingToTheme = 0
    /**
     * Name given to the copy made in submitImportFile. A chooser callback with an empty name keeps
     * the previous value.
     */
    private var selectedFileName: String = ""

    private var uri: Uri? = null

    companion object {
        /**
         * The same value as the literal 201 that downLoadCertificate passes to
         * startActivityForResult.
         */
        private const val FILES_REQUEST_CODE = 201
        private const val REQUEST_CODE = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportVpnBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this
        try {
            // Picks the logo for the current night mode. A failure is ignored and leaves the
            // layout's own image.
            if (Common.getNightMode(this)) {
                binding?.ivLogo?.setImageResource(R.drawable.logo_dashboard)
            } else {
                binding?.ivLogo?.setImageResource(R.drawable.logo_dashboard_dark)
            }
        } catch (_: Exception) {
        }
        // The listeners must be attached before initValues, because initValues calls performClick
        // on a container and relies on the click handler to set the mode and the visibilities.
        setOnFocusChangeListeners()
        setOnClickListener()
        initValues()
        // Pointing left and right focus at the field itself keeps directional navigation from
        // moving sideways out of it.
        binding?.etCertificate?.nextFocusRightId = R.id.et_certificate
        binding?.etCertificate?.nextFocusLeftId = R.id.et_certificate
    }

    /**
     * From API 23 the runtime grant is checked first. If it is missing, the launcher asks for it
     * and its callback opens the chooser once the grant arrives. Older APIs open the chooser at
     * once.
     */
    private fun checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showFilesChooserDialog()
            } else {
                // Permission is not granted, request it using the registered launcher
                requestPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else {
            showFilesChooserDialog()
        }
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Registered as a property initializer, so it exists when the activity is constructed, which
     * AndroidX requires before the activity reaches STARTED.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            showFilesChooserDialog()
        } else {
            // When the system says a rationale should be shown, only a toast appears. Otherwise
            // the justification dialog lists "Files and Media" and tells the user how to grant the
            // permission in Settings.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val message = (getString(R.string.storage_permissions_required))
                Common.showLongToast(this, message)
            } else {
                showPermissionsJustificationDialog(arrayListOf("Files and Media"))
            }
        }
    }

    private fun showFilesChooserDialog() {
        val filePickerDialog = FilesChooserDialog(this, this)
        // The chooser opens only on API 30 and below; on newer APIs the call does nothing.
        // initValues shows the browse button only below API 29, so the reachable cases fall within
        // this range.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            filePickerDialog.chooseDirectory(
                "",
                "import-vpn",
                lifecycleScope,
                MultiUserDBModel()
            )
        }
    }

    /**
     * Only records and shows the choice. The file is not read or copied until submitImport runs.
     */
    override fun onFileSelectedFromDialog(file: File, filePath: String, fileName: String) {
        binding?.etM3uFilePath?.visibility = View.VISIBLE
        binding?.etM3uFilePath?.text = filePath
        selected_browse_file_path = filePath
        if (fileName.isNotEmpty()) {
            selectedFileName = fileName
        }
    }

    private fun downLoadCertificate() {

        if (!selected_certificate_type.isNullOrEmpty() && selected_certificate_type.equals("url", true)) {
            downloadAndUnzipContent()
        } else {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent()
                    intent.type = "application/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        201
                    )
                }
            } catch (_: Exception) {
            }
        }

    }

    /**
     * Shows the loader, saves the remote file as vpncertificate.zip and then, back on the main
     * thread, extracts it into the same directory or shows failed_to_get_file and dismisses the
     * loader.
     */
    private fun downloadAndUnzipContent() {

        Common.showProgressLoader(this, "")

        // The archive is saved and extracted in filesDir/VPN_DIRECTORY/device. The downloaded zip
        // therefore sits beside its own extracted entries, which is why extractZipFile skips .zip
        // names.
        val output = context?.filesDir.toString() + "/" + AppConst.VPN_DIRECTORY + "/device"

        val fileDirectory = File(output)
        try {
            // A failure to create the directory is only printed. The later FileOutputStream then
            // fails inside the catch and ends in the failure toast.
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs()
            }
        } catch (e: Exception) {
            println("exception here: ${e.message}")
        }
        val dataFile = File("$output/vpncertificate.zip")

        lifecycleScope.launch(Dispatchers.Main) {
            var finalDownloadedFile: File? = null
            withContext(Dispatchers.IO) {
                try {

                    var url = URL(importUrl)
                    var conn = url.openConnection() as HttpURLConnection
                    // HttpURLConnection follows only redirects that keep the protocol. A 301 or
                    // 302 that switches protocol, such as http to https, comes back as the
                    // response, and the loop below opens a new connection to its Location. A
                    // missing Location makes the URL constructor throw, which lands in the catch.
                    conn.instanceFollowRedirects = true
                    conn.connect()
                    var shouldRedirect: Boolean
                    // Follow 301/302 redirects manually
                    do {
                        shouldRedirect = false
                        if (conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM || conn.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {

                            val location = conn.getHeaderField("Location")
                            url = URL(location)
                            conn = url.openConnection() as HttpURLConnection
                            conn.connect()
                            shouldRedirect = true
                        }
                    } while (shouldRedirect)
                    // Is -1 when the server sends no length. It is only logged and does not bound
                    // the copy.
                    val contentLength = conn.contentLength
                    SmartersLog.e(tag, "Length of the file: $contentLength")
                    // For error statuses such as 404, getInputStream throws an IOException. The
                    // catch then clears the file and the failure toast is shown.
                    val inputStream = conn.inputStream
                    try {
                        // Set before copying. If the copy fails part way, the catch deletes the
                        // partial file, so the failure toast is shown instead of extracting it.
                        finalDownloadedFile = File(dataFile.toString())
                        SmartersLog.e(tag, "file saved at " + finalDownloadedFile?.absolutePath)
                        FileOutputStream(finalDownloadedFile).use { fileOutputStream ->
                            val buffer = ByteArray(1024)
                            var bufferLength: Int
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((inputStream.read(buffer).also { bufferLength = it }) != -1) {
                                fileOutputStream.write(buffer, 0, bufferLength)
                            }
                            fileOutputStream.flush()
                        }
                    } finally {
                        inputStream.close()
                        conn.disconnect()
                    }

                } catch (e: Exception) {

                    SmartersLog.e(tag, e.message.toString())
                    finalDownloadedFile?.delete()
                    finalDownloadedFile = null
                }

            }
            // This runs back on the main thread, so extractZipFile and its zip4j extraction run on
            // the main thread too.
            val zipFile = finalDownloadedFile
            if (zipFile != null && zipFile.exists()) {
                extractZipFile(zipFile, File("$output/"))
            } else {
                val message = (resources.getString(R.string.failed_to_get_file))
                Common.showToast(this@ImportVPNActivity, message)
                Common.dismissProgressLoader()
            }
        }

    }

    fun submitImportFile_Lower_sdk(path: String?) {

    }

    /**
     * Dismisses the loader and finishes this screen. VPNProfileActivity is opened first unless the
     * screen was opened with calledFrom set to "profile_activity".
     */
    private fun startProfileActivity() {
        Common.dismissProgressLoader()
        if (calledFrom != "profile_activity") {
            val intent = Intent(this, VPNProfileActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    override fun getUnziped(path: String?) {

    }

    /**
     * Extracts the whole archive, then, on success with a non-empty destination, processes each
     * entry on the IO dispatcher before dismissing the loader and calling startProfileActivity.
     */
    fun extractZipFile(sourceFile: File?, destinationPathToExtract: File?) {

        try {
            val zipFile = ZipFile(sourceFile)
            // isRunInThread is set only after this call, so with zip4j's default the extraction
            // finishes here, and the progress result read below belongs to the completed run. A
            // corrupt or non-zip source throws instead and reaches the catch with the same toast.
            zipFile.extractAll(destinationPathToExtract.toString())

            zipFile.isRunInThread = true

            if (zipFile.progressMonitor.result == ProgressMonitor.Result.SUCCESS) {


                if (destinationPathToExtract != null && destinationPathToExtract.isDirectory) {
                    // listFiles returns null for a path that is not a readable directory, so both
                    // null and an empty array skip processing.
                    if (destinationPathToExtract.listFiles() != null && (destinationPathToExtract.listFiles()?.size ?: 0) > 0) {

                        lifecycleScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {

                                try {
                                    // Example after a URL import: the device directory holds
                                    // vpncertificate.zip, a.ovpn and sub/. The zip is skipped by
                                    // its suffix, and a.ovpn and sub are each passed to
                                    // baseExtractedIsDirectory.
                                    destinationPathToExtract.listFiles()!!.forEach {

                                        if (!it.toString().endsWith(".zip")) {
                                            baseExtractedIsDirectory(it)
                                        }
                                    }
                                    // Only the archive is deleted. The extracted .ovpn files stay,
                                    // and their paths are what setServerListData records.
                                    if (sourceFile != null) {
                                        sourceFile.delete()
                                    }

                                } catch (_: Exception) {
                                }

                            }

                            // Runs after the IO block even if processing threw, since the catch
                            // above swallows every exception.
                            Common.dismissProgressLoader()
                            startProfileActivity()
                        }

                        return
                    }

                }
            } else if ((zipFile.progressMonitor.result == ProgressMonitor.Result.ERROR) || zipFile.progressMonitor.result == ProgressMonitor.Result.CANCELLED) {
                val message =
                    (getString(R.string.please_provide_valid_ovpn_or_zip_file))
                Common.showToast(
                    this,
                    message
                )
                Common.dismissProgressLoader()
                return
            }
        } catch (e: Exception) {
            Common.dismissProgressLoader()
            val message =
                (getString(R.string.please_provide_valid_ovpn_or_zip_file))
            Common.showToast(
                context,
                message
            )
            return
        }

    }

    override fun getfailurZip(message: String?) {
        Common.dismissProgressLoader()
        // The message is concatenated with "", so a null message shows the text "null".
        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show()
    }


    /**
     * A directory's .ovpn children are read as profiles, and its subdirectories are scanned one
     * more level. A non-directory .ovpn entry is passed on as a single profile file. Example: a.ovpn,
     * sub/b.ovpn and sub/deeper/c.ovpn are all picked up, while sub/deeper/deepest/d.ovpn is not.
     */
    fun baseExtractedIsDirectory(finalFilePathAfterExtraction: File?) {

        if (finalFilePathAfterExtraction != null && finalFilePathAfterExtraction.isDirectory) {

            finalFilePathAfterExtraction.listFiles()!!.forEach {
                if (it.isFile) {
                    val name = it.toString()
                    if (name.endsWith(".ovpn")) {
                        val endsWith = ".ovpn"
                        listServerDataNewForSubfolders(it.toString(), endsWith)
                    } else {
                        // A file that does not end in .ovpn is sent with an empty suffix.
                        // listServerDataNewForSubfolders then tests it as a directory, the test
                        // fails and the file is ignored.
                        val endsWith = ""
                        listServerDataNewForSubfolders(it.toString(), endsWith)
                    }

                } else {

                    val endsWith = ""
                    listServerDataNewForSubfolders(it.toString(), endsWith)
                }
            }
        } else if (finalFilePathAfterExtraction.toString().endsWith(".ovpn")) {
            val endsWith = ".ovpn"
            listServerDataNewForSubfolders(finalFilePathAfterExtraction.toString(), endsWith)
        }
    }

    /**
     * With endsWith ".ovpn" it reads filePath as one profile file. With any other suffix it treats
     * filePath as a folder and reads only that folder's direct .ovpn children. Each call ends with
     * at most one addVpnProfile insert.
     */
    fun listServerDataNewForSubfolders(filePath: String?, endsWith: String) {

        // The lists are cleared so that profiles from an earlier call are not inserted a second
        // time.
        serverList.clear()
        serverFileNameList.clear()
        serverListModels.clear()
        if (vpnProfileDatabase == null) {
            vpnProfileDatabase = VPNProfileDatabase(context)
        }
        try {
            // A null or empty path does nothing.
            if (filePath != null && filePath.isNotEmpty()) {
                if (endsWith == ".ovpn") {

                    val f = File(filePath)
                    val ff = File((filePath))
                    var filename = ff.name
                    // replace strips every ".ovpn" in the name, not only the suffix. For example,
                    // "uk.ovpn" gives "uk" and "uk.ovpn.ovpn" also gives "uk".
                    val serverName = filename.replace(".ovpn", "")

                    val fullcontent = StringBuilder()
                    try {
                        BufferedReader(FileReader(f)).use { br ->
                            var line: String?
                            while ((br.readLine().also { line = it }) != null) {
                                // Only whole lines equal to "keysize 256", ignoring case, are
                                // dropped. For example, "KEYSIZE 256" is removed, while " keysize
                                // 256" with a leading space is kept. Every kept line ends with
                                // '\n'.
                                if (!line.equals("keysize 256", true)) {
                                    fullcontent.append(line).append('\n')
                                }
                            }
                        }
                    } catch (e: IOException) {
                        SmartersLog.e(tag, "listServerData: " + e.message)
                        // An unreadable file ends the call before anything reaches the database.
                        return
                    }
                    try {
                        // A true result from checkProfile skips the file. A null database gives
                        // false, so the file is added.
                        val isProfileInserted = vpnProfileDatabase?.checkProfile(
                            ff.name,
                            serverName,
                            f.toString(),
                            false
                        ) ?: false
                        if (!isProfileInserted) {
                            setServerListData(ff.name, serverName, fullcontent.toString(), f)
                        }
                    } catch (be: Exception) {
                        be.printStackTrace()
                    }
                    // Inserts the single-file batch, which holds at most one profile.
                    if (serverListModels.size > 0) {
                        vpnProfileDatabase?.addVpnProfile(serverListModels)
                    }
                } else {

                    val filesDirectory = File(filePath)
                    if (filesDirectory.isDirectory) {
                        // listFiles is null when the folder cannot be read, and that case takes
                        // the same no_file_found branch as an empty folder.
                        val listFiles = filesDirectory.listFiles()
                        if (listFiles != null && listFiles.isNotEmpty()) {
                            for (file in listFiles) {
                                // Subfolders are not entered here. A directory whose name ends in
                                // .ovpn fails in FileReader with an IOException and is skipped by
                                // the continue below.
                                if (file.name.endsWith(".ovpn")) {
                                    val serverName =
                                        file.name.replace(".ovpn", "")
                                    val fullcontent = StringBuilder()
                                    try {
                                        BufferedReader(FileReader(file)).use { br ->
                                            var line: String?
                                            while ((br.readLine()
                                                    .also { line = it }) != null
                                            ) {
                                                if (!line.equals("keysize 256", true)) {
                                                    fullcontent.append(line).append('\n')
                                                }
                                            }
                                        }
                                    } catch (e: IOException) {
                                        SmartersLog.e(tag, "listServerData: " + e.message)
                                        // Skips only this file; the rest of the folder is still
                                        // read.
                                        continue
                                    }
                                    try {
                                        val isProfileInserted =
                                            vpnProfileDatabase?.checkProfile(
                                                file.name,
                                                serverName,
                                                file.toString(),
                                                false
                                            ) ?: false
                                        if (!isProfileInserted) {
                                            setServerListData(
                                                file.name,
                                                serverName,
                                                fullcontent.toString(),
                                                file
                                            )
                                        }
                                    } catch (be: Exception) {
                                        SmartersLog.e(tag, "listServerData: " + be.message)
                                        be.printStackTrace()
                                    }

                                }
                            }
                            // One insert for every new profile in the folder.
                            if (serverListModels.size > 0) {
                                vpnProfileDatabase?.addVpnProfile(serverListModels)
                            }
                        } else {
                            // This branch also runs for an empty subdirectory inside an extracted
                            // archive. startProfileActivity then finishes this screen while the
                            // extraction loop is still going.
                            val message = (getString(R.string.no_file_found))
                            Common.showToast(context, message)
                            startProfileActivity()
                        }
                    }

                }

            }

        } catch (e: Exception) {
        }

    }

    private fun setServerListData(
        filename: String,
        serverName: String,
        fullcontent: String,
        data: File?
    ) {

        val serverListModel = ServerListModel()

        // Plain substring test on the whole file, so a line such as "# auth-user-pass" also sets
        // authRequired to "1".
        if (fullcontent.contains("auth-user-pass")) {
            serverListModel.authRequired = "1"
        } else {
            serverListModel.authRequired = "0"
        }

        // New profiles start with empty credentials that are not remembered, userId "0" and an
        // empty type.
        serverListModel.remember = "0"
        serverListModel.vpnUserName = ""
        serverListModel.vpnPassword = ""

        serverListModel.serverName = serverName
        serverListModel.fileNameOVPN = filename
        serverListModel.userId = "0"
        // A null file is stored as the text "null".
        serverListModel.serverFilePath = data.toString()

        serverListModel.type = ""

        serverListModels.add(serverListModel)
    }

    private fun hideKeyboard(view: View?) {
        val inputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard through the view's window token, which is null when view is
        // null.
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)

        view?.clearFocus()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initValues() {
        try {
            val bundle = intent
            // calledFrom stays empty when the extra is missing or reading it throws.
            if (bundle != null && bundle.hasExtra("calledFrom")) {
                val calledFrom = bundle.getStringExtra("calledFrom")
                this.calledFrom = calledFrom ?: ""
            }
        } catch (_: Exception) {
        }
        // The container click below sets this view to GONE again in both modes.
        binding?.etM3uFilePath?.visibility = View.VISIBLE
        // From API 29 only URL mode is offered; below it, file mode is the default and URL mode
        // can still be chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showHideBrowseFunctionality(false)
        } else {
            showHideBrowseFunctionality(true)
        }


        // Consumes the Back key-down while the field has focus. The keyboard is closed and focus
        // moves to the import button.
        binding?.etCertificate?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                hideKeyboard(v)
                binding?.btnImport?.requestFocus()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Next and Done move focus to the import button. Any other action returns false and keeps
        // the editor's default handling.
        binding?.etCertificate?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        hideKeyboard(v)
                        binding?.btnImport?.requestFocus()
                        return true
                    } catch (_: Exception) {
                    }
                }
                return false
            }
        })
    }

    /**
     * Any value other than "file" checks the URL button.
     */
    private fun setCheckedRadio(selected_certificate_type: String) {
        if (selected_certificate_type == "file") {
            binding?.rbFile?.isChecked = true
            binding?.rbUrl?.isChecked = false
        } else {
            binding?.rbFile?.isChecked = false
            binding?.rbUrl?.isChecked = true
        }
    }

    private fun setOnClickListener() {
        binding?.btnBack?.setOnClickListener {
            finish()
        }
        binding?.btnImport?.setOnClickListener {
            submitImport()
        }
        binding?.btnBrowseFile?.setOnClickListener {
            checkStoragePermissions()
        }
        // Switches to file mode. selected_browse_file_path is not cleared, so an earlier pick
        // still counts after switching modes.
        binding?.containerFile?.setOnClickListener {
            selected_certificate_type = "file"
            setCheckedRadio("file")
            binding?.tvFileUrlBrowse?.text = getString(R.string.crt_file)
            binding?.etCertificate?.visibility = View.GONE
            binding?.btnBrowseFile?.visibility = View.VISIBLE
            binding?.etM3uFilePath?.visibility = View.GONE
        }
        // Switches to URL mode and clears the field, so a URL typed earlier is discarded.
        binding?.containerUrl?.setOnClickListener {
            selected_certificate_type = "url"
            setCheckedRadio("url")
            binding?.tvFileUrlBrowse?.text = getString(R.string.crt_url)
            binding?.etCertificate?.visibility = View.VISIBLE
            binding?.etCertificate?.setText("")
            binding?.btnBrowseFile?.visibility = View.GONE
            binding?.etM3uFilePath?.visibility = View.GONE
        }
    }

    private fun showHideBrowseFunctionality(shouldShowHide: Boolean) {
        if (shouldShowHide) {
            binding?.btnBrowseFile?.visibility = View.VISIBLE
            binding?.containerFile?.visibility = View.VISIBLE
            // performClick runs the container's click handler, which sets the mode, the radio
            // buttons and the visibilities.
            binding?.containerFile?.performClick()
        } else {
            binding?.btnBrowseFile?.visibility = View.GONE
            binding?.containerFile?.visibility = View.GONE
            binding?.containerUrl?.performClick()

        }
    }

    private fun setOnFocusChangeListeners() {

        try {
            // Read once here. Later theme changes are not picked up until the screen is recreated.
            colorAccordingToTheme =
                Common.getColorAccordingToTheme(context, R.attr.text_color)
        } catch (_: Exception) {
        }

        // Each view gets its own listener instance. The listener tells views apart only by their
        // tag strings, which must match those in the layout.
        binding?.containerFile?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerUrl?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnBrowseFile?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnImport?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnBack?.onFocusChangeListener = OnFocusChangeAccountListener()

    }

    /**
     * A focused view turns white, and an unfocused one goes back to colorAccordingToTheme. A tag
     * with no match changes nothing, and a null view throws inside the try and is ignored.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {

            if (hasFocus) {
                try {
                    if (v!!.tag == "container_file") {
                        binding?.tvFile?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                        binding?.rbFile?.buttonTintList = ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )

                    } else if (v!!.tag == "container_url") {
                        binding?.tvUrl?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                        binding?.rbUrl?.buttonTintList = ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    } else if (v.tag == "btn_browse_file") {
                        binding?.btnBrowseFile?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )

                    } else if (v.tag == "btn_import") {
                        binding?.btnImport?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )

                    } else if (v.tag == "btn_back") {
                        binding?.btnBack?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )

                    }
                } catch (_: Exception) {
                }
            } else {
                try {
                    if (v!!.tag == "container_file") {
                        binding?.tvFile?.setTextColor(colorAccordingToTheme)
                        binding?.rbFile?.buttonTintList =
                            ColorStateList.valueOf(colorAccordingToTheme)

                    } else if (v!!.tag == "container_url") {
                        binding?.tvUrl?.setTextColor(colorAccordingToTheme)
                        binding?.rbUrl?.buttonTintList =
                            ColorStateList.valueOf(colorAccordingToTheme)
                    } else if (v.tag == "btn_browse_file") {
                        binding?.btnBrowseFile?.setTextColor(colorAccordingToTheme)

                    } else if (v.tag == "btn_import") {
                        binding?.btnImport?.setTextColor(colorAccordingToTheme)

                    } else if (v.tag == "btn_back") {
                        binding?.btnBack?.setTextColor(colorAccordingToTheme)

                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun submitImport() {
        if (!selected_certificate_type.isNullOrEmpty() && selected_certificate_type.equals("url", true)) {
            // Only an empty string is rejected. Blank text such as "  " passes, fails when the URL
            // is parsed, and ends in the failed_to_get_file toast.
            importUrl = binding?.etCertificate?.text.toString()
            if (importUrl.isEmpty()) {
                val message = (resources.getString(R.string.provide_crt_url))
                Common.showToast(
                    context,
                    message
                )
                return
            }
            downloadAndUnzipContent()
        } else {
            if (!selected_browse_file_path.isNullOrEmpty()) {
                // Zip files go to extractZipFile and .ovpn files are read directly.
                submitImportFile(selected_browse_file_path)
            } else {
                val message = (resources.getString(R.string.provide_crt_file))
                Common.showToast(
                    context,
                    message
                )
            }
        }
    }

    private fun submitImportFile(filePath: String?) {
        Common.showProgressLoader(this, "")

        // Unlike the URL path, the copy and its extraction go straight into VPN_DIRECTORY, without
        // the device subfolder.
        val output = context?.filesDir.toString() + "/" + AppConst.VPN_DIRECTORY

        val fileDirectory = File(output)
        if (!fileDirectory.exists()) {
            // mkdir creates only the last level, which is enough here because filesDir already
            // exists.
            fileDirectory.mkdir()
        }

        val dataFile = File(("$output/" + selectedFileName))


        try {
            FileInputStream(filePath).use { ins ->
                FileOutputStream(dataFile).use { out ->
                    val buffer = ByteArray(1024)
                    var read: Int
                    while ((ins.read(buffer).also { read = it }) != -1) {
                        out.write(buffer, 0, read)
                    }
                }
            }
        } catch (e: Exception) {
            // A failed copy is only logged. The checks below still run on the original path.
            SmartersLog.e(tag, e.message.toString())
        }
        // Uses contains rather than endsWith, and the zip test comes first, so "/x/a.zip.ovpn"
        // takes the zip branch.
        if (dataFile.exists() && filePath != null && filePath.contains(".zip")) {
            extractZipFile(dataFile, File("$output/"))
        } else if (filePath != null && filePath.contains(".ovpn")) {

            // Reads the original path rather than the copy, so the stored profile path points at
            // the browsed file.
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    listServerDataNewForSubfolders(filePath, ".ovpn")
                }
                Common.dismissProgressLoader()
                startProfileActivity()
            }

        } else {
            // A path containing neither ".zip" nor ".ovpn" ends here with a toast and no import.
            val message = (resources.getString(R.string.failed_get_file))
            Common.showToast(
                context,
                message
            )
            Common.dismissProgressLoader()
        }
    }

    /**
     * A nested class rather than an inner one, so it cannot reach the activity's binding. It uses
     * the passed activity for strings and builds its own focus listener.
     */
    class CustomDialogPermissionsRequired(
        private val c: Activity,
        private val permissionList: ArrayList<String>
    ) : Dialog(c) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvInstructions: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            this.setContentView(R.layout.custom_layout_storage_permissions_required)

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)
            tvInstructions = findViewById(R.id.tv_instructions)


            tvTitle?.text = c.getString(R.string.permission_required)

            // Each entry becomes one line. For example, ["Files and Media"] becomes "-> Files and
            // Media\n", which is added after the required_below_permissions text.
            val string = StringBuilder()
            if (permissionList.isNotEmpty()) {
                permissionList.forEach {
                    string.append("-> $it")
                    string.append("\n")
                }

            }

            val msg = (c.getString(R.string.required_below_permissions)) + "\n\n" + string
            tvMessage?.text = msg

            // The step-by-step Settings instructions are formatted with the app name and rendered
            // from HTML.
            val instructions = (context.getString(
                R.string._1_open_b_settings_b_n2_navigate_to_b_apps_b_n3_select_b_b_n4_navigate_to_b_permissions_b_n5_allow_required_permission_s,
                c.getString(R.string.app_name)
            ))
            tvInstructions?.text = Common.getTextSequenceFromHTML(instructions)

            // Only the cancel button is offered. It gets focus at once and dismisses the dialog.
            btnExit?.visibility = View.GONE

            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            btnCancel?.requestFocus()
            btnCancel?.setOnClickListener {
                dismiss()
            }

        }

        /**
         * Colours the text inside each button by tag: white when focused, the theme text colour
         * when not. Any exception, including a null view, is ignored.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {

                if (hasFocus) {

                    try {
                        if (v!!.tag == "btn_exit") {

                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )


                        } else if (v.tag == "btn_cancel") {

                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )


                        }
                    } catch (_: Exception) {
                    }


                } else {
                    try {
                        // The theme colour is looked up each time a button loses focus instead of
                        // being cached.
                        val colorAccordingToTheme: Int = Common.getColorAccordingToTheme(
                            context,
                            R.attr.text_color
                        )
                        if (v!!.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorAccordingToTheme)
                        } else if (v.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorAccordingToTheme)

                        }
                    } catch (_: Exception) {
                    }


                }
            }
        }

    }

    /**
     * The dialog is shown before the shadow behind it appears, and its dismiss listener hides the
     * shadow again, so each close removes the dim layer.
     */
    private fun showPermissionsJustificationDialog(permissionList: ArrayList<String>) {
        val customDialogPermissionsRequired =
            CustomDialogPermissionsRequired(this, permissionList)
        customDialogPermissionsRequired.show()
        customDialogPermissionsRequired.setOnDismissListener {
            hideShadowBehindDialog()
        }
        showShadowBehindDialog()
    }
}
