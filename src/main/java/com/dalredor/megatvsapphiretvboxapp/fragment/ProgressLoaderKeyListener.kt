package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.DialogInterface
import android.view.KeyEvent

/** Consumes the back key so the progress dialog can't be dismissed with it. */
class ProgressLoaderKeyListener : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keycode: Int, event: KeyEvent?): Boolean {
        // Consumes both the down and up back events; all other keys go to default handling.
        return keycode == KeyEvent.KEYCODE_BACK
    }

}
