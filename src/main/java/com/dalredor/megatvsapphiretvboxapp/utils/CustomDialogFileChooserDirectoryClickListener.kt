/*
 * Handles taps on the chooser's directory list by extending dialog.m_dir with the tapped entry and
 * then reloading through updateDirectory on the chooser's lifecycleScope. A ".." entry at position
 * 0 instead presses the neutral button and reloads without changing m_dir.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.view.View
import android.widget.AdapterView

class CustomDialogFileChooserDirectoryClickListener(
    private val dialog: FilesChooserDialog,
    private val chooser:
    FilesChooserDialog.CustomDialogFileChooser
) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // "Internal Storage" descends into emulated/0 under the current m_dir, so "/storage"
        // becomes "/storage/emulated/0".
        dialog.m_dir = if (dialog.m_subdirs!![position] == "Internal Storage")
            dialog.m_dir + "/emulated/0" else if (dialog.m_subdirs?.get(position) != null && position == 0 && dialog.m_subdirs?.get(
                position
            ) == "..")
                // The return exits onItemClick before the assignment, so m_dir keeps its value and
                // the reload at the end is skipped.
                dialog.let {
                    it.neutralButton?.performClick()
                    it.updateDirectory(chooser.lifecycleScope)
                    return
                }
            else
                dialog.m_dir + run {
                    // A non-empty savedDirectories value for the entry replaces its name and adds
                    // /Android/data/<package name>. Otherwise the entry name itself is appended.
                    if (dialog.savedDirectories != null) {
                        if (dialog.savedDirectories!![dialog.m_subdirs?.get(position)] != null && dialog.savedDirectories!![dialog.m_subdirs?.get(
                                position
                            )] != ""
                        )
                            "/" + dialog.savedDirectories!![dialog.m_subdirs?.get(position)] + "/Android/data/" + dialog.contextt?.packageName
                        else
                            "/" + dialog.m_subdirs?.get(position)
                    } else
                        "/" + dialog.m_subdirs?.get(position)
                }
        dialog.updateDirectory(chooser.lifecycleScope)
    }
}
