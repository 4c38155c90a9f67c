/*
 * Handles taps on rows of the chooser list, whose m_subdirs entries hold full paths. A regular
 * file with an accepted extension is routed by dialog.launchedFrom. It is either copied as the
 * current user's playlist picture in a coroutine, handed to fileSelectedListenerFromDialog
 * together with the focused row's text, or sent to redirectToPlayer. Any other path is opened as a
 * folder: m_subdirs is rebuilt with a marker back entry first, then the folder's children, and
 * adapterNew and listChannels are refreshed. Failures mostly end in a "file not supported" toast
 * or are swallowed silently.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalredor.megatvsapphiretvboxapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class CustomDialogFileChooserItemClickListener(
    private val dialog: FilesChooserDialog,
    private val chooser: FilesChooserDialog.CustomDialogFileChooser
) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The neutral button is shown on every tap, whether the row is a file or a folder.
        dialog.neutralButton?.visibility = View.VISIBLE
        dialog.selectedDirectory = File(dialog.m_subdirs!![position])
        // isFile is false for directories and for paths that no longer exist, so both fall through
        // to the folder-opening branch below.
        if (dialog.selectedDirectory != null && dialog.selectedDirectory!!.isFile) {
            // Files with an extension that checkIsValidExtensionFile rejects only get the toast in
            // the else branch. The dialog stays open.
            if (dialog.checkIsValidExtensionFile(
                    dialog.m_subdirs?.get(
                        position
                    )
                )
            ) {
                val currentFocusedItem: String
                // The launch source decides what happens to an accepted file. Every branch except
                // LAUNCHED_FROM_M3U returns from onItemClick.
                when (dialog.launchedFrom) {
                    // The picture copy runs as a coroutine. The loader and the result handling run
                    // on Main, and the file work runs on IO, so the tap handler returns before the
                    // copy finishes.
                    dialog.LAUNCHED_FROM_MULTI_USER, dialog.LAUNCHED_FROM_ACCOUNT_INFO -> {
                        try {
                            if (dialog.contextt != null) {
                                // When contextt is null, nothing is launched and the return after
                                // the try block ends the tap silently.
                                chooser.lifecycleScope.launch(Dispatchers.Main) {
                                    try {
                                        Common.showProgressLoader(dialog.contextt, "")
                                    } catch (_: Exception) {
                                    }
                                    // opSuccess is true only when the copy reaches the return
                                    // below. An empty target directory, a vanished source file, or
                                    // any exception yields false.
                                    val opSuccess = withContext(Dispatchers.IO) {
                                        try {
                                            val selectedFile = File(dialog.m_subdirs!![position])
                                            // The source is checked again because the coroutine
                                            // runs after the tap, and the file may have gone by
                                            // then.
                                            if (selectedFile.isFile && selectedFile.exists()) {
                                                val finalDirectory: String =
                                                    Common.getFinalPlaylistPictureDirectoryForCurrentUser(dialog.contextt)
                                                if (finalDirectory.isNotEmpty()) {
                                                    val playlistPictureDirectory =
                                                        File(Common.getFinalPlaylistPictureDirectoryForCurrentUser(dialog.contextt))
                                                    if (!playlistPictureDirectory.exists())
                                                        // mkdir creates only the last path level, so the
                                                        // parent of the picture directory must already
                                                        // exist.
                                                        playlistPictureDirectory.mkdir()
                                                    // checkPlaylistPictureFileExists is called again for
                                                    // every use with the same username and user ID. Any
                                                    // existing picture file is deleted so the copy below
                                                    // writes a fresh file.
                                                    if (Common.checkPlaylistPictureFileExists(
                                                            dialog.contextt,
                                                            dialog.selectedUser?.username,
                                                            Common.getUserID(dialog.contextt)
                                                        ).isFileExists
                                                    ) {
                                                        if (Common.checkPlaylistPictureFileExists(
                                                                dialog.contextt,
                                                                dialog.selectedUser?.username,
                                                                Common.getUserID(dialog.contextt)
                                                            ).filePath.isFile
                                                        ) {
                                                            Common.checkPlaylistPictureFileExists(
                                                                dialog.contextt,
                                                                dialog.selectedUser?.username,
                                                                Common.getUserID(dialog.contextt)
                                                            ).filePath.delete()
                                                        }
                                                    }
                                                    // The coroutine pauses for half a second on the IO
                                                    // dispatcher between the delete and the copy.
                                                    delay(500)
                                                    val inputStream: InputStream = FileInputStream(
                                                        selectedFile
                                                    )
                                                    // Both use blocks close their streams even when a
                                                    // read or write throws. The exception then reaches
                                                    // the catch below and the result is false.
                                                    inputStream.use {
                                                    val outputStream: OutputStream =
                                                        FileOutputStream(
                                                            Common.checkPlaylistPictureFileExists(
                                                                dialog.contextt,
                                                                dialog.selectedUser?.username,
                                                                Common.getUserID(dialog.contextt)
                                                            ).filePath
                                                        )
                                                    outputStream.use {
                                                    val buffer = ByteArray(1024)
                                                    var length: Int
                                                    // read returns -1 at end of file, which ends the
                                                    // loop. A 2500-byte file is written as 1024, 1024
                                                    // and 452 bytes.
                                                    while (inputStream.read(buffer)
                                                            .also { length = it } > 0
                                                    ) outputStream.write(buffer, 0, length)
                                                    }
                                                    }
                                                    return@withContext true
                                                }
                                            }
                                        } catch (ignored: Exception) {
                                        }
                                        return@withContext false
                                    }
                                    // The loader is dismissed once the IO block returns, on both
                                    // success and failure.
                                    try {
                                        Common.dismissProgressLoader()
                                    } catch (_: Exception) {
                                    }
                                    try {
                                        // On success the chooser is closed. On failure the toast
                                        // is shown and the chooser stays open, so the user can
                                        // pick another file.
                                        if (opSuccess) {
                                            Common.showToast(
                                                chooser.context,
                                                dialog.contextt!!.getString(
                                                    R.string.playlist_picture_updated_successfully
                                                )
                                            )
                                            // Receivers registered with LocalBroadcastManager for
                                            // this action are told the picture changed. The Intent
                                            // constructor has already set the same action that the
                                            // next line assigns.
                                            val intent = Intent("playlist_picture_updated_success")
                                            intent.action = "playlist_picture_updated_success"
                                            LocalBroadcastManager.getInstance(
                                                dialog.contextt!!
                                            )
                                                .sendBroadcast(intent)
                                            chooser.dismiss()
                                        } else
                                            Common.showToast(
                                                dialog.contextt,
                                                dialog.contextt!!.getString(
                                                    R.string.file_not_supported
                                                )
                                            )
                                    } catch (ignored: Exception) {
                                    }
                                }
                                // Returning right after launch keeps onItemClick from reaching the
                                // other branches while the coroutine runs.
                                return
                            }
                        } catch (ignored: Exception) {
                            // This handles an exception thrown while starting the coroutine, not
                            // one thrown inside it.
                            try {
                                Common.showToast(
                                    dialog.contextt,
                                    dialog.contextt?.getString(
                                        R.string.file_not_supported
                                    )!!
                                )
                            } catch (ignored: Exception) {
                            }

                        }
                        return
                    }

                    // The VPN import passes the chosen file back through the dialog's listener
                    // instead of copying it.
                    dialog.LAUNCHED_FROM_IMPORT_VPN -> {
                        if (dialog.m_subdirs?.get(position)
                                .isNullOrEmpty()
                        ) {
                            try {
                                Common.showToast(
                                    dialog.contextt,
                                    dialog.contextt?.getString(R
                                        .string.file_not_supported)!!
                                )
                            } catch (ignored: Exception) {
                            }
                        } else {
                            // Falls back to "" when adapterNew is null, the item is null, or
                            // getItem throws for the stored focus index.
                            currentFocusedItem = try {
                                if (dialog.adapterNew != null) {
                                    dialog.adapterNew?.getItem(dialog.currentlyFocusedPositionIndexInListView)
                                        ?.toString() ?: ""
                                } else
                                    ""
                            } catch (ignored: Exception) {
                                ""
                            }

                            // The listener receives the File, the same path as a String, and the
                            // focused row's text. The chooser is then dismissed.
                            dialog.fileSelectedListenerFromDialog.onFileSelectedFromDialog(
                                File(
                                    dialog.m_subdirs!![position]
                                ),
                                dialog.m_subdirs?.get(position)!!,
                                currentFocusedItem,
                            )
                            chooser.dismiss()
                        }
                        return
                    }

                    // For M3U the when does nothing, so the method ends without dismissing the
                    // dialog or showing a message.
                    dialog.LAUNCHED_FROM_M3U -> {}
                    else -> {
                        // Every other launch source sends the path to the player and closes the
                        // chooser.
                        dialog.redirectToPlayer(dialog.m_subdirs!![position])
                        chooser.dismiss()
                        return
                    }
                }
            } else {
                try {
                    Common.showToast(
                        dialog.contextt,
                        dialog.contextt?.getString(R.string.file_not_supported)!!
                    )
                } catch (ignored: Exception) {
                }
                return
            }
        } else {
            try {
                // Only the last path component is kept in m_dir, and it is used to recognise the
                // marker entry. For a normal folder it is the folder's bare name, not its full
                // path.
                dialog.m_dir = dialog.selectedDirectory?.name ?: ""
                val dirs = ArrayList<String>()
                try {
                    // The marker entry stands for going back to the parent folder
                    if (dialog.m_dir == "!c2@f3qc@!V#VEVSD3gg3VC43hh&*%#H2252B@rv3F#RCD5%\$#\$V#") {
                        // The marker File lives in the parent of the folder the listing was built
                        // for. Opening /a/b adds /a/<marker>, and tapping that row passes a File
                        // whose parent is /a.
                        dialog.backFolderClicked(dialog.selectedDirectory!!)
                    } else {
                        // The marker goes first, so after a rebuild row 0 is always the back
                        // entry.
                        dirs.add(
                            dialog.selectedDirectory?.parent + "/" + "!c2@f3qc@!V#VEVSD3gg3VC43hh&*%#H2252B@rv3F#RCD5%\$#\$V#"
                        )
                        // list() is null when the path cannot be listed, and then only the marker
                        // row is shown. Children keep the order that File.list returns, since
                        // nothing here sorts them.
                        if (dialog.selectedDirectory!!.list() != null) {
                            for (i in dialog.selectedDirectory!!.list()
                                ?.toList()!!.indices)
                                dirs.add(
                                    "" + dialog.selectedDirectory!!.path + "/" + dialog.selectedDirectory!!.list()
                                        ?.toList()!![i]
                                )
                        }
                        // The list's contents are replaced in place rather than assigned a new
                        // list. notifyDataSetChanged then redraws adapterNew from the new
                        // contents.
                        dialog.m_subdirs!!.clear()
                        dialog.m_subdirs!!.addAll(dirs)
                        dialog.adapterNew?.notifyDataSetChanged()
                        // Selection returns to row 0, the marker, and focus moves to the list so
                        // navigation continues from the top.
                        dialog.listChannels?.setSelection(0)
                        if (dialog.listChannels != null)
                            dialog.listChannels?.requestFocus()
                    }
                } catch (ignored: Exception) {
                }
                // Exceptions from building the listing are swallowed, and the rows stay as they
                // were before the failure point.
                return
            } catch (_: Exception) {
            }
        }
    }
}
