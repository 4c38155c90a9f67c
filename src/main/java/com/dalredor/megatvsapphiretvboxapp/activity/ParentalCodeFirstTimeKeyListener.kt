/*
 * Dialog key listener that consumes Back by returning true, so Back never closes the dialog; all
 * other keys pass through.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.DialogInterface
import android.view.KeyEvent

class ParentalCodeFirstTimeKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keycode: Int, event: KeyEvent?): Boolean {
        when (keycode) {
            KeyEvent.KEYCODE_BACK -> {
                return true
            }

            else -> {
                return false
            }
        }
    }
}
