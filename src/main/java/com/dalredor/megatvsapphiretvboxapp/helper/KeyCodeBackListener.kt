/*
 * Consumes every Back key event on a dialog so Back cannot close it; other keys pass through.
 */
package com.dalredor.megatvsapphiretvboxapp.helper

import android.content.DialogInterface
import android.view.KeyEvent

class KeyCodeBackListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keycode: Int, event: KeyEvent?): Boolean {
        return keycode == KeyEvent.KEYCODE_BACK
    }
}
