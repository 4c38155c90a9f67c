/*
 * Makes a dialog ignore the Back key while letting every other key through to its normal handling.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.DialogInterface
import android.view.KeyEvent

class ConfirmationDialogKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(
        dialog: DialogInterface?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // Returning true consumes the Back press so it never reaches the dialog's default dismiss.
        // Returning false for other keys leaves them to normal handling.
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
