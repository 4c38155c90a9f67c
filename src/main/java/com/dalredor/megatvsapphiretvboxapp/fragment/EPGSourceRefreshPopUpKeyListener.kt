package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Handles keys the same way as EPGSourceCustomEditKeyListener, so BACK down and BACK up each
 * dismiss.
 */
class EPGSourceRefreshPopUpKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Check for the KEYCODE_BACK event
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handle the back button press here
            dialog?.dismiss()
            return true // Return true to indicate the event was consumed
        }
        return false // Return false to allow the event to be handled by the default action
    }
}
