/*
 * Keeps dialog.currentlyFocusedPositionIndexInListView in step with the row selected in the list,
 * and passes that index to dialog.adapter so it redraws its focus highlight.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.view.View
import android.widget.AdapterView

class CustomDialogFileChooserItemSelectedListener(
    private val dialog:
    FilesChooserDialog,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (dialog.currentlyFocusedPositionIndexInListView != position)
            dialog.currentlyFocusedPositionIndexInListView = position
        // The adapter is updated and redrawn on every selection, even when the index did not
        // change.
        dialog.adapter?.updateCurrentlyFocusedPosition(dialog.currentlyFocusedPositionIndexInListView)
        dialog.adapter?.notifyDataSetChanged()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
