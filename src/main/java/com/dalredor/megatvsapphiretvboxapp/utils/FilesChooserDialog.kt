/*
 * Implements a file and folder browser dialog whose pick rules and result action depend on a
 * launch mode string. The caller calls chooseDirectory or chooseDirectoryNew first. Each one
 * stores launchedFrom and selectedUser, fills m_subdirs and sets dialogLaunchType, then shows
 * CustomDialogFileChooser. That dialog's onCreate binds DirectoriesAdapter2 (old mode) or
 * DirectoriesAdapterNew2 (new mode) to m_subdirs and wires the back and cancel buttons and keys.
 * Moving around changes m_dir or m_subdirs and redraws the adapter. updateDirectory either acts on
 * a chosen file (avatar save, VPN callback or player launch) or relists the folder. The two
 * buttons stay null until onCreate runs, so any performClick made before then does nothing.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity
import com.dalredor.megatvsapphiretvboxapp.activity.MyAccountActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.DirectoriesAdapter2
import com.dalredor.megatvsapphiretvboxapp.adapter.DirectoriesAdapterNew2
import com.dalredor.megatvsapphiretvboxapp.interfaces.FileSelectedListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * contextt must be an Activity for the dialog to appear, because showCustomFileChooserDialog casts
 * it and swallows the failure. fileSelectedListenerFromDialog receives only VPN-mode picks.
 */
class FilesChooserDialog(
    val contextt: Context?,
    val fileSelectedListenerFromDialog: FileSelectedListenerFromDialog
) {
    private var dirsDialog: AlertDialog? = null

    /**
     * Raw entry names of the starting folder, read before getSubDirectories relabels them for
     * display.
     */
    private var m_subdirsOld: List<String>? = null
    /**
     * Rows shown by whichever adapter is bound. In old mode they are bare names, plus the labels
     * "Internal Storage", "SD Card" and ".."; in new mode they are full paths.
     */
    var m_subdirs: ArrayList<String>? =  null
    /**
     * Canonical form of "/storage", set in init. Old-mode back navigation stops here, and the back
     * button is hidden while m_dir equals it.
     */
    private var m_sdcardDirectory: String =  ""
    /**
     * Current path in old mode. When a row picks a file, this holds that file's path, and
     * updateDirectory treats it as a selection.
     */
    var m_dir:String = ""
    /**
     * Maps a display label to the real volume name it replaced, e.g. "SD Card" to "ABCD-1234".
     */
    val savedDirectories = HashMap<String, String>()
    /**
     * Compared against the LAUNCHED_FROM_* constants to choose the header text, the extension
     * filter and the action on a picked file. Any other value falls to the audio/video rules.
     */
    var launchedFrom = ""
    val LAUNCHED_FROM_MULTI_USER = "multi-user"
    val LAUNCHED_FROM_M3U = "m3u"
    val LAUNCHED_FROM_ACCOUNT_INFO = "account-info"
    val LAUNCHED_FROM_IMPORT_VPN = "import-vpn"
    /**
     * The user whose avatar is saved when launchedFrom is multi-user or account-info.
     */
    var selectedUser: MultiUserDBModel? = null
    /**
     * Read only in new-mode onCreate. The back button starts hidden when this is null, when its
     * parent is null, or when its parent is "/storage/emulated/0".
     */
    var selectedDirectory: File? =  null

    /**
     * Resolves "/storage" to its canonical path. If that throws, the literal string stays, so
     * m_sdcardDirectory is never empty.
     */
    init {
        m_sdcardDirectory = "/storage"
        try {
            m_sdcardDirectory = File(m_sdcardDirectory).canonicalPath
        } catch (ioe: IOException) {

        }
    }
    /**
     * adapter is bound only in old mode and adapterNew only in new mode, so the one not in use
     * stays null and its safe calls do nothing.
     */
    var adapter: DirectoriesAdapter2? =  null
    var adapterNew: DirectoriesAdapterNew2? =  null
    var listChannels: ListViewMaxHeight? = null
    /**
     * Row index the adapters highlight; -1 means no row. It is restored on DPAD_UP from a button
     * and used to fetch the focused item for a VPN pick.
     */
    var currentlyFocusedPositionIndexInListView = -1
    /**
     * Shared by the BACK key, the back button and the API 33 back callback. New mode steps up
     * through backFolderClicked using row 0 of m_subdirs. Old mode walks m_dir up one level with
     * the special cases below, and at the root closes the dialog.
     */
    private fun backButtonPressed(calledFrom: String, lifecycleScope: LifecycleCoroutineScope) {
        if (calledFrom == "new_versions") {
            if (m_subdirs != null && m_subdirs!!.isNotEmpty()) {
                if (m_subdirs!![0] != null){
                    backFolderClicked(File(m_subdirs!![0]))
                }
            }
        } else {
            if (m_dir != m_sdcardDirectory) {
                // Skips the "emulated" level, which getSubDirectories hides. For example,
                // "/storage/emulated/0" becomes "/storage/emulated", and its parent "/storage" is
                // listed.
                if (m_dir == "/storage/emulated/0") {
                    m_dir = "/storage/emulated"
                    m_dir = File(m_dir).parent
                    updateDirectory(lifecycleScope)
                } else {
                    m_dir = File(m_dir).parent
                    // Example: "/storage/ABCD-1234/Android/data" splits to ["", "storage",
                    // "ABCD-1234", "Android", "data"], so pathArray[2] is the volume name.
                    val pathArray = m_dir.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (pathArray.size >= 3) {
                        // If the volume name has the SD-card shape and m_dir is that volume's
                        // Android/data, m_dir jumps straight to the volume's parent ("/storage"),
                        // skipping the volume root.
                        if (Pattern.compile("^\\(?(.{4})\\)?[- ]?(.{4})$").matcher(pathArray[2])
                                .matches() && m_dir == "/storage/" + pathArray[2] + "/Android/data"
                        ) {
                            m_dir = "/storage/" + pathArray[2]
                            m_dir = File(m_dir).parent
                        } else if (File(m_dir).parent == "/storage/" + pathArray[2] + "/Android/data") {
                            m_dir = "/storage/" + pathArray[2] + "/Android/data/" + contextt?.packageName
                        }
                    }
                    updateDirectory(lifecycleScope)
                }
            } else {
                // At the root, back closes the dialog by running the cancel button's click
                // handler, which calls dismiss.
                negativeButton?.performClick();
            }
        }
    }

    /**
     * Lists the contents of selectedDirectory's parent as full paths. Row 0 is a placeholder path:
     * the listed folder's parent plus a fixed suffix. Passing row 0 back here therefore lists one
     * level higher. Example: for "/storage/emulated/0/Movies/a.mp4", row 0 is
     * "/storage/emulated/0/" plus the suffix, and the other rows are the children of Movies. Any
     * exception leaves the list unchanged.
     */
    fun backFolderClicked(selectedDirectory: File){
        try {
            val listMain = ArrayList<String>()
            listMain.clear()
            if (selectedDirectory.parent != null) {
                if (selectedDirectory.parent != "/storage/emulated/0") {
                    listMain.add(
                        File(selectedDirectory.parent).parent!! + "/!c2@f3qc@!V#VEVSD3gg3VC43hh&*%#H2252B@rv3F#RCD5%\$#\$V#"
                    )
                    neutralButton?.visibility = View.VISIBLE
                } else {
                    // At "/storage/emulated/0" no placeholder is added. The first back press hides
                    // the back button and the next one closes the dialog, though the folder is
                    // still listed below.
                    if (neutralButton != null && neutralButton!!.visibility == View.VISIBLE) {
                        neutralButton?.visibility = View.GONE
                    } else {
                        negativeButton?.performClick();
                    }
                }
                if (selectedDirectory.parent != null) {
                    if (selectedDirectory.parent.isNotEmpty()) {
                        val file = File(selectedDirectory.parent)
                        // list() returns null for a folder that can't be read, so the listing then
                        // holds only the placeholder, if any.
                        if (file.list() != null) {
                            file.list().toList().forEach {
                                listMain.add(selectedDirectory.parent + "/" + it)
                            }
                        }
                    }
                }
                // Replaces the rows in place, redraws adapterNew, and moves selection and focus to
                // the first row so D-pad navigation starts at the top.
                m_subdirs?.clear()
                m_subdirs?.addAll(listMain)
                adapterNew?.notifyDataSetChanged()
                listChannels?.setSelection(0)
                listChannels?.requestFocus()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true when the path should count as a picked file for the current mode. Any existing
     * directory returns false first. Example: in the default mode "/x/show.rmvb" passes through
     * ".rm"; in image mode "/x/photo.PNG.bak" passes after lower-casing.
     */
    fun checkIsValidExtensionFile(file: String?): Boolean {
        if (file != null && File(file).isDirectory) return false
        return when (launchedFrom) {
            // Matching is by substring, not suffix, though an existing folder never passes, even
            // with ".png" in its path. The image, M3U and VPN checks lower-case first; the media list below is
            // case-sensitive. Null never matches.
            LAUNCHED_FROM_MULTI_USER, LAUNCHED_FROM_ACCOUNT_INFO -> file?.lowercase(Locale.ROOT)?.contains(".jpeg") == true || file?.lowercase(
                Locale.ROOT
            )?.contains(".jpg") == true
                    || file?.lowercase(Locale.ROOT)?.contains(".png") == true || file?.lowercase(Locale.ROOT)
                ?.contains(".raw") == true
                    || file?.lowercase(Locale.ROOT)?.contains(".heic") == true || file?.lowercase(
                Locale.ROOT
            )?.contains(".webp") == true

            LAUNCHED_FROM_M3U -> file?.lowercase(Locale.ROOT)?.contains(".m3u") == true || file?.lowercase(
                Locale.ROOT
            )?.contains(".m3u8") == true
            // VPN mode accepts any path containing ".ovpn" or ".zip" in any case.
            LAUNCHED_FROM_IMPORT_VPN -> file?.lowercase(Locale.ROOT)?.contains(".ovpn") == true || file?.lowercase(
                Locale.ROOT
            )?.contains(".zip") == true
            else -> file?.contains(".webm") == true
                    || file?.contains(".mkv") == true || file?.contains(".flv") == true || file?.contains(
                ".mp3"
            ) == true || file?.contains(".vob") == true || file?.contains(".ogv") == true || file?.contains(
                ".ogg"
            ) == true
                    || file?.contains(".rrc") == true || file?.contains(".gifv") == true || file?.contains(
                ".mng"
            ) == true
                    || file?.contains(".mov") == true || file?.contains(".avi") == true || file?.contains(
                ".qt"
            ) == true
                    || file?.contains(".wmv") == true || file?.contains(".yuv") == true
                    || file?.contains(".rm") == true || file?.contains(".asf") == true
                    || file?.contains(".amv") == true || file?.contains(".mp4") == true
                    || file?.contains(".m4p") == true || file?.contains(".m4v") == true
                    || file?.contains(".mpg") == true || file?.contains(".mp2") == true
                    || file?.contains(".mpeg") == true || file?.contains(".mpe") == true
                    || file?.contains(".mpv") == true || file?.contains(".m4v") == true
                    || file?.contains(".svi") == true || file?.contains(".3gp") == true
                    || file?.contains(".3g2") == true || file?.contains(".mxf") == true
                    || file?.contains(".roq") == true || file?.contains(".nsv") == true
                    || file?.contains(".flv") == true || file?.contains(".f4v") == true
                    || file?.contains(".f4a") == true || file?.contains(".mod") == true
                    || file?.contains(".flac") == true || file?.contains(".alac") == true
                    || file?.contains(".aac") == true || file?.contains(".aiff") == true
                    || file?.contains(".wav") == true || file?.contains(".pcm") == true
                    || file?.contains(".wma") == true || file?.contains(".ts") == true
        }
    }

    /**
     * Returns the sorted bare names (not paths) of every entry in dir, files and folders alike. A
     * missing path or a non-folder gives an empty list, and so does an empty string, as
     * chooseDirectory relies on.
     */
    private fun getDirectories(dir: String): ArrayList<String> {
        val dirs = ArrayList<String>()
        try {
            val dirFile = File(dir)

            // if directory is not exists or it's not a directory then
            // just return

            if (!dirFile.exists() ||              !dirFile.isDirectory) {
                return dirs
            }
            // listFiles() returns null for an unreadable folder. The loop then throws, the outer
            // catch swallows it, and an empty sorted list is returned.
            for (file in dirFile.listFiles()) {
                try {
                    if (file.isDirectory) {
                        dirs.add(file.name)
                    } else {
                        dirs.add(file.name)
                    }
                } catch (e: Exception) {
                    e.message
                }
            }
        } catch (e: Exception) {
        }
        // The order comes from FilesChooserDialogNameComparator and is applied even to an empty
        // list.
        Collections.sort(dirs, FilesChooserDialogNameComparator())
        return dirs
    }

    /**
     * Rebuilds m_subdirs in place from raw volume names for the storage root. "self" is dropped.
     * "emulated" is dropped and later shown as "Internal Storage". Example: ["emulated", "self",
     * "ABCD-1234"] becomes ["Internal Storage", "SD Card"], with "ABCD-1234" saved under "SD
     * Card".
     */
    private fun getSubDirectories(selectedDIrs: List<String>) {
        m_subdirs?.clear()
        var first = false
        var sdCardLabelled = false
        for (fileName in selectedDIrs) {
            if (fileName == "self") {
                continue
            }
            if (fileName == "emulated") {
                first = true
                continue
            }
            // Names made of two 4-character groups with an optional "-" or space, such as
            // "ABCD-1234", are shown as "SD Card". The real name is kept in savedDirectories, so
            // with several such volumes only the first gets the label and the others keep their names.
            if (!sdCardLabelled && Pattern.compile("^\\(?(.{4})\\)?[- ]?(.{4})$").matcher(fileName).matches()) {
                sdCardLabelled = true
                savedDirectories["SD Card"] = fileName
                m_subdirs?.add("SD Card")
                continue
            }
            m_subdirs?.add(fileName)
        }
        // Inserted after the loop at index 0, so Internal Storage always heads the list whatever
        // the sort order was.
        if (first) {
            m_subdirs?.add(0, "Internal Storage")
        }
    }

    /**
     * A case-sensitive substring test. It only sets the stream type passed to the player; it does
     * not decide whether a file is accepted.
     */
    private fun isFileFormatAudio(selectedFile: String?): Boolean {
        return selectedFile?.contains(".mp3") == true ||
                selectedFile?.contains(".wav") == true ||
                selectedFile?.contains(".flac") == true ||
                selectedFile?.contains(".aac") == true ||
                selectedFile?.contains(".ogg") == true ||
                selectedFile?.contains(".aiff") == true ||
                selectedFile?.contains(".alac") == true ||
                selectedFile?.contains(".wma") == true ||
                selectedFile?.contains(".m4a") == true
    }


    /**
     * Starts the player activity for a local file. The extra keys and the "devicedata" type are
     * what the player reads. The stream type is "audio" when isFileFormatAudio matches and "video"
     * otherwise. With a null context nothing happens.
     */
    fun redirectToPlayer(selectedFile: String){
        if (contextt != null) {
            var type = "video"
            if (isFileFormatAudio(selectedFile)) {
                type = "audio"
            }
            val i = Intent(contextt, SmartersPlayerIJK::class.java)
            i.putExtra("type", "devicedata")
            i.putExtra("VIDEO_NUM", 0)
            i.putExtra("STREAM_TYPE_AUDIO_VIDEO", type)
            i.putExtra("VIDEO_PATH", selectedFile)
            contextt.startActivity(i)
        }
    }

    /**
     * Shows the dialog for the given mode. When contextt isn't an Activity, the cast throws, the
     * catch swallows it, and no dialog appears.
     */
    private fun showCustomFileChooserDialog(type: String, lifecycleScope: LifecycleCoroutineScope){
        try {
            val cdd =
                CustomDialogFileChooser(contextt as Activity, type, lifecycleScope)
            cdd.show()
            // Dismissing the dialog removes the host screen's shadow. MyAccountActivity also gets
            // focus back on its three-dots control, so D-pad focus isn't lost.
            cdd.setOnDismissListener {
                if (contextt is MultiUserActivity) {
                    (contextt as MultiUserActivity).hideShadowBehindDialog()
                } else if (contextt is MyAccountActivity) {
                    (contextt as MyAccountActivity).hideShadowBehindDialog()
                    (contextt as MyAccountActivity).requestFocusOnThreeDots()
                }
            }
            // The shadow is added only for these two host screens; other hosts get the dialog
            // without it.
            if (contextt is MultiUserActivity) {
                (contextt as MultiUserActivity).showShadowBehindDialog()
            } else if (contextt is MyAccountActivity) {
                (contextt as MyAccountActivity).showShadowBehindDialog()
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Cleared at the start of each chooseDirectory call.
     */
    var foldr_p: ArrayList<String>? = ArrayList()
    private var allthumbnails: List<String> = ArrayList()
    private var folder_count: List<Int> = ArrayList()
    private var media_count: List<Int> = ArrayList()

    /**
     * Runs after each navigation step. If m_dir passes checkIsValidExtensionFile, the mode's
     * action runs on that file and the dialog usually closes. Otherwise m_dir is listed as a
     * folder, or a toast plus a back step is shown for unsupported files. The list, back-button
     * state and focus are then refreshed. Every exception is swallowed.
     */
    fun updateDirectory(lifecycleScope: LifecycleCoroutineScope) {
        try {
            val checkIsValid = checkIsValidExtensionFile(m_dir)
            if (checkIsValid) {
                if (launchedFrom == LAUNCHED_FROM_M3U) {

                } else if (launchedFrom == LAUNCHED_FROM_MULTI_USER || launchedFrom == LAUNCHED_FROM_ACCOUNT_INFO) {
                    try {
                        if (contextt != null) {
                            // The loader and toasts run on the main thread. Only the avatar save
                            // runs on IO, and the coroutine resumes on Main afterwards.
                            lifecycleScope.launch(Dispatchers.Main) {
                                try {
                                    Common.showProgressLoader(contextt, "")
                                }catch (e: Exception){}
                                // Read only after the IO block returns, so only a listener call
                                // made inside saveUserAvatarAndDetails can set it to true.
                                var isSetSuccess = false
                                withContext(Dispatchers.IO) {
                                    try {
                                        MultiUserManager(contextt).saveUserAvatarAndDetails(m_dir, selectedUser,
                                            object : OnUserAvatarUpdateListener{
                                                override fun onAvatarDetailsSaved(v: Boolean) {
                                                    isSetSuccess = v
                                                }
                                            })
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                try {
                                    Common.dismissProgressLoader()
                                }catch (e: Exception){}
                                try {
                                    if (isSetSuccess){
                                        Common.showToast(
                                            contextt,
                                            contextt.getString(R.string.playlist_picture_updated_successfully)
                                        )
                                        // A local broadcast with action
                                        // "playlist_picture_updated_success" lets in-app receivers
                                        // refresh the picture before the dialog closes.
                                        val m_intent = Intent("playlist_picture_updated_success")
                                        val m_action = "playlist_picture_updated_success"
                                        m_intent.action = m_action
                                        LocalBroadcastManager.getInstance(contextt)
                                            .sendBroadcast(m_intent)
                                        negativeButton?.performClick();
                                    } else {
                                        Common.showToast(
                                            contextt,
                                            contextt.getString(R.string.file_not_supported)
                                        )
                                    }
                                }catch (e:Exception){}
                            }
                        }
                    } catch (e: Exception) {
                        Common.showToast(
                            contextt,
                            contextt?.getString(R.string.file_not_supported)!!
                        )
                    }
                } else if (launchedFrom == LAUNCHED_FROM_IMPORT_VPN) {
                    if (m_dir.length > 0) {
                        var currentFile = ""
                        try {
                            // Takes the old-mode adapter's item at the focused row as the display
                            // name. It stays empty when adapter is null, the index is -1 or the
                            // lookup throws.
                            if (adapter?.getItem(currentlyFocusedPositionIndexInListView) != null) {
                                currentFile = adapter?.getItem(currentlyFocusedPositionIndexInListView).toString()
                            }
                        } catch (e: Exception) {
                        }
                        val file = File(m_dir)
                        // Hands the picked file, its path and the row text to the caller, then
                        // closes the dialog.
                        fileSelectedListenerFromDialog.onFileSelectedFromDialog(
                            file,
                            m_dir,
                            currentFile
                        )
                        negativeButton?.performClick();
                    } else {
                        Common.showToast(
                            contextt,
                            contextt?.getString(R.string.file_not_supported)!!
                        )
                    }
                } else {
                    // Default mode: the file opens in the player and the dialog closes.
                    redirectToPlayer(m_dir)
                    negativeButton?.performClick();
                }
            } else {
                // At the storage root, volume names are relabelled for display rather than listed
                // with a ".." row.
                if (m_dir == m_sdcardDirectory) {
                    val subdirs = getDirectories(m_dir)
                    getSubDirectories(subdirs)
                } else if (m_dir.endsWith(".zip") || m_dir.endsWith(".apk") || m_dir.endsWith(".txt") || m_dir.endsWith(
                        ".pdf"
                    ) || m_dir.endsWith(
                        ".m3u"
                    ) || m_dir.endsWith(".xml")
                ) {
                    try {
                        Common.showToast(
                            contextt,
                            contextt?.getString(R.string.file_not_supported)!!
                        )
                    } catch (e: Exception) {
                    }
                    neutralButton?.performClick();
                } else {
                    // True only when the path has two or more dots, e.g.
                    // "/storage/emulated/0/a.b/c.mkv". A single-dot file path takes the else
                    // branch and is listed like a folder, which shows only "..".
                    if (m_dir.indexOf(".") != m_dir.lastIndexOf(".")) {
                        if (m_dir.endsWith(".zip") || m_dir.endsWith(".apk")) {
                            try {
                                Common.showToast(
                                    contextt,
                                    contextt?.getString(R.string.file_not_supported)!!
                                )
                            } catch (e: Exception) {
                            }
                            neutralButton?.performClick();
                        } else if (!File(m_dir).isDirectory &&
                            !m_dir.endsWith(".mp4") &&
                            !m_dir.endsWith(".ts") &&
                            !m_dir.endsWith(".mp3") &&
                            !m_dir.endsWith(".webm") &&
                            !m_dir.endsWith(".3gp") &&
                            !m_dir.endsWith(".mkv") &&
                            !m_dir.endsWith(".flv") &&
                            !m_dir.endsWith(".wmv")
                        ) { // if not a video or audio file
                            try {
                                Common.showToast(
                                    contextt,
                                    contextt?.getString(R.string.file_not_supported)!!
                                )
                            } catch (e: Exception) {
                            }
                            neutralButton?.performClick()
                        }
                        // Rows start with ".." followed by the sorted entries of m_dir.
                        m_subdirs?.clear()
                        m_subdirs?.add("..")
                        m_subdirs?.addAll(getDirectories(m_dir))
                    } else {
                        m_subdirs?.clear()
                        m_subdirs?.add("..")
                        m_subdirs?.addAll(getDirectories(m_dir))
                    }
                }
                if (dirsDialog != null) {
                    val title = dirsDialog!!.findViewById<View>(android.R.id.message) as TextView
                    title.text = m_dir
                }
                // Back is hidden only at the canonical storage root, the same place where
                // backButtonPressed closes the dialog.
                if (m_dir == m_sdcardDirectory) {
                    neutralButton?.visibility = View.GONE
                } else {
                    neutralButton?.visibility = View.VISIBLE
                }
                // Stores the current path in the old-mode adapter's p_list and bumps inner_count
                // before the redraw. Selection and focus then return to the first row.
                adapter?.p_list?.clear()
                adapter?.p_list?.add(m_dir)
                if (adapter != null) adapter!!.inner_count = adapter?.inner_count!! + 1
                adapter?.notifyDataSetChanged()
                listChannels?.setSelection(0)
                listChannels?.requestFocus()
            } } catch (e: Exception) {
        }
    }

    /**
     * Cancel (tag "btn_cancel") dismisses; back (tag "btn_back") runs backButtonPressed. Both are
     * assigned only in onCreate.
     */
    var negativeButton: LinearLayout? = null
    var neutralButton: LinearLayout? = null

    private val LAUNCHED_FROM_OLD_VERSION = "old_versions"
    private val LAUNCHED_FROM_NEW_VERSION = "new_versions"

    /**
     * Set by chooseDirectory or chooseDirectoryNew before the dialog is shown. It decides which
     * adapter the focus helpers update.
     */
    private var dialogLaunchType: String = LAUNCHED_FROM_NEW_VERSION

    /**
     * An inner class, so it reads and writes the chooser's state directly. calledFrom picks the
     * adapter, the click listeners and the back behaviour.
     */
    inner class CustomDialogFileChooser(
        private val c: Activity,
        private val calledFrom: String,
        val lifecycleScope: LifecycleCoroutineScope
    ) :
        Dialog(c) {
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var containerTop: TextView? = null

        init {
            // A BACK key-down is consumed and routed to backButtonPressed. A DPAD_UP key-down
            // while a button has focus restores the list highlight and selects the last row.
            // Example: 5 rows select index 4; 1 row or an unknown count selects 0.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() === KeyEvent.ACTION_DOWN
                ) {
                    backButtonPressed(calledFrom, lifecycleScope)
                    true
                } else {
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                        if (currentFocus?.tag != null) {
                            if (currentFocus?.tag == "btn_cancel" || currentFocus?.tag == "btn_back") {
                                val index =
                                    if (listChannels?.count != null
                                        && listChannels?.count!! > 1
                                    ) listChannels?.count!! - 1 else 0
                                try {
                                    if (dialogLaunchType == LAUNCHED_FROM_NEW_VERSION) {
                                        adapterNew?.updateCurrentlyFocusedPosition(
                                            currentlyFocusedPositionIndexInListView
                                        )
                                        adapterNew?.notifyDataSetChanged()
                                    } else {
                                        adapter?.updateCurrentlyFocusedPosition(
                                            currentlyFocusedPositionIndexInListView
                                        )
                                        adapter?.notifyDataSetChanged()
                                    }
                                    listChannels?.setSelection(index)
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                    // Returning false lets the dialog's default handling still move focus for the
                    // UP key and every other key.
                    return@setOnKeyListener false
                }
            }
        }

        /**
         * Button and text views are looked up first, because the focus, click and back handlers
         * set up later all use them.
         */
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_dialog_file_chooser)
            neutralButton = findViewById(R.id.btn_back)
            negativeButton = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)

            containerTop = findViewById(R.id.container_top)
            // Header text follows launchedFrom and matches the filter used by
            // checkIsValidExtensionFile.
            if (launchedFrom == LAUNCHED_FROM_MULTI_USER || launchedFrom == LAUNCHED_FROM_ACCOUNT_INFO) {
                containerTop?.text =  c.getString(R.string.select_a_picture)
            } else if (launchedFrom == LAUNCHED_FROM_M3U) {
                containerTop?.text = context.getString(R.string.select_m3u_file)
            } else if (launchedFrom == LAUNCHED_FROM_IMPORT_VPN) {
                containerTop?.text = context.getString(R.string.select_ovpn_zip_file)
            } else {
                containerTop?.text = c.getString(R.string.select_an_audio_video_file)
            }

            neutralButton?.onFocusChangeListener = OnFocusChangeAccountListener()
            negativeButton?.onFocusChangeListener = OnFocusChangeAccountListener()

            listChannels = findViewById(R.id.lv_dirs)
            // New mode lists full paths with DirectoriesAdapterNew2. The back button's first
            // visibility comes from selectedDirectory rather than m_dir.
            if (calledFrom == LAUNCHED_FROM_NEW_VERSION) {
                adapterNew =
                    DirectoriesAdapterNew2(
                        contextt,
                        m_subdirs
                    )

                if (listChannels != null) {
                    listChannels?.adapter = adapterNew
                    listChannels?.onItemSelectedListener = CustomDialogFileChooserNewItemSelectedListener(this@FilesChooserDialog)
                    listChannels?.onItemClickListener = CustomDialogFileChooserItemClickListener(this@FilesChooserDialog, this)

                    if (selectedDirectory != null) {
                        if (selectedDirectory!!.parent != null) {
                            if (selectedDirectory!!.parent == "/storage/emulated/0") {
                                neutralButton?.visibility = View.GONE
                            } else {
                                neutralButton?.visibility = View.VISIBLE
                            }
                        } else {
                            neutralButton?.visibility = View.GONE
                        }
                    } else {
                        neutralButton?.visibility = View.GONE
                    }
                }
            } else {
                // Old mode lists names with DirectoriesAdapter2. Back is hidden when the dialog
                // opens at the storage root.
                adapter =
                    DirectoriesAdapter2(
                        contextt,
                        m_subdirs
                    )
                if (listChannels != null) {
                    listChannels?.adapter = adapter
                    listChannels?.onItemSelectedListener = CustomDialogFileChooserItemSelectedListener(this@FilesChooserDialog)
                    listChannels?.onItemClickListener = CustomDialogFileChooserDirectoryClickListener(this@FilesChooserDialog, this)

                    if (m_dir == m_sdcardDirectory) {
                        neutralButton?.visibility = View.GONE
                    } else {
                        neutralButton?.visibility = View.VISIBLE
                    }
                }
            }

            // The on-screen back button takes the same path as the BACK key.
            neutralButton?.setOnClickListener {
                backButtonPressed(calledFrom, lifecycleScope)
            }
            // dismiss() also fires the dismiss listener set in showCustomFileChooserDialog, which
            // removes the host screen's shadow.
            negativeButton?.setOnClickListener {
                dismiss()
            }

            // From API 33 the back gesture goes through this callback, which takes the back path
            // matching calledFrom.
            if (Build.VERSION.SDK_INT >= 33) {// Build.VERSION_CODES.TIRAMISU
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT
                ) {
                    backButtonPressed(calledFrom, lifecycleScope)
                }
            }
        }

        /**
         * Tracks focus on the two buttons, which it tells apart by view tag. Losing focus sets the
         * theme's text color. Gaining focus clears the list highlight (-1) and turns that button's
         * label white.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    try {
                        val colorWhiteUnfocused = Common.getColorAccordingToTheme(
                            contextt,
                            R.attr.text_color
                        )
                        if (v?.tag == "btn_back") {
                            tvPositiveButton?.setTextColor(colorWhiteUnfocused)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorWhiteUnfocused)
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    try {
                        if (v?.tag == "btn_back") {
                            try {
                                if (dialogLaunchType == LAUNCHED_FROM_NEW_VERSION) {
                                    adapterNew?.updateCurrentlyFocusedPosition(-1)
                                    adapterNew?.notifyDataSetChanged()
                                } else {
                                    adapter?.updateCurrentlyFocusedPosition(-1)
                                    adapter?.notifyDataSetChanged()
                                }
                            } catch (e: Exception) {
                            }
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    contextt!!.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            try {
                                if (dialogLaunchType == LAUNCHED_FROM_NEW_VERSION) {
                                    adapterNew?.updateCurrentlyFocusedPosition(-1)
                                    adapterNew?.notifyDataSetChanged()
                                } else {
                                    adapter?.updateCurrentlyFocusedPosition(-1)
                                    adapter?.notifyDataSetChanged()
                                }
                            } catch (e: Exception) {
                            }
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    contextt!!.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Old-mode entry point. A missing or non-folder directory falls back to the storage root. If
     * canonicalizing throws, nothing is shown.
     */
    fun chooseDirectory(
        directory: String, launchedFrom: String, lifecycleScope: LifecycleCoroutineScope,
        selectedUserOnLongClick: MultiUserDBModel
    ) {
        this.launchedFrom = launchedFrom
        selectedUser = selectedUserOnLongClick
        val dir = File(directory)
        val preScrollDir = if (!dir.exists() || !dir.isDirectory) {
            m_sdcardDirectory
        } else {
            directory
        }
        try {
            m_dir = File(preScrollDir).canonicalPath
        } catch (ioe: IOException) {
            return
        }
        foldr_p?.clear()
        // m_subdirsOld gets the real names of m_dir. m_subdirs gets a fresh empty list, because ""
        // is not an existing folder, and getSubDirectories then fills it with labelled names.
        m_subdirsOld  = getDirectories(m_dir)
        m_subdirs  = getDirectories("")
        getSubDirectories(m_subdirsOld!!)
        dialogLaunchType = LAUNCHED_FROM_OLD_VERSION
        showCustomFileChooserDialog(LAUNCHED_FROM_OLD_VERSION, lifecycleScope)
    }

    /**
     * New-mode entry point. It lists the public external storage root, mapping each child name
     * through getExternalStoragePublicDirectory, so rows are full paths under that root. If the
     * root can't be read, the list stays empty. Any exception means no dialog.
     */
    fun chooseDirectoryNew(
         launchedFrom: String, lifecycleScope: LifecycleCoroutineScope,
        selectedUserOnLongClick: MultiUserDBModel
    ) {
        this.launchedFrom = launchedFrom
        selectedUser = selectedUserOnLongClick
        try {
            val storage = Environment.getExternalStoragePublicDirectory("").absoluteFile
            m_subdirs = ArrayList()
            m_subdirs?.clear()

            if (storage.list() != null) {
                for (fileName in storage.list()) {
                    val secondStorage = Environment.getExternalStoragePublicDirectory(fileName ?: "")
                    m_subdirs?.add(secondStorage.path)
                }
            }
            dialogLaunchType = LAUNCHED_FROM_NEW_VERSION
            showCustomFileChooserDialog(LAUNCHED_FROM_NEW_VERSION, lifecycleScope)
        } catch (e: Exception) {
        }
    }

}
