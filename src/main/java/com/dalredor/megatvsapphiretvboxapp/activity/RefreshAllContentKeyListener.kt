/*
 * Returning true for Back consumes that key, so Back cannot cancel the dialog; other key codes
 * return false and fall through to the dialog.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.DialogInterface
import android.view.KeyEvent

class RefreshAllContentKeyListener: DialogInterface.OnKeyListener {
    override fun onKey(p0: DialogInterface?, p1: Int, p2: KeyEvent?): Boolean {
        if (p1 == KeyEvent.KEYCODE_BACK){
            return true
        }
        return false
    }
}
