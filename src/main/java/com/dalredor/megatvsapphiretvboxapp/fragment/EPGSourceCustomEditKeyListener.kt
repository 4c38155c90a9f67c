/*
 * Closes the dialog it is registered on when Back arrives and reports the key as consumed; any
 * other key returns false for default handling.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.DialogInterface
import android.view.KeyEvent

class EPGSourceCustomEditKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog?.dismiss()
            return true // Return true to indicate the event was consumed
        }
        return false
    }
}
