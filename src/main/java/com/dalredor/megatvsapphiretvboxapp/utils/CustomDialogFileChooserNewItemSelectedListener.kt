/*
 * Tracks selection like the listener used with dialog.adapter, but drives adapterNew instead. The
 * stored focus index is what the item click listener reads to pick the focused row's text.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.view.View
import android.widget.AdapterView

class CustomDialogFileChooserNewItemSelectedListener(
    private val dialog: FilesChooserDialog
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (dialog.currentlyFocusedPositionIndexInListView != position)
            dialog.currentlyFocusedPositionIndexInListView = position
        dialog.adapterNew?.updateCurrentlyFocusedPosition(dialog.currentlyFocusedPositionIndexInListView)
        dialog.adapterNew?.notifyDataSetChanged()
    }

    /**
     * Losing the selection only writes a log entry. The stored focus index keeps its last value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        SmartersLog.e("loggg", "called onNothingSelected()")
    }
}
