/*
 * An EditText that catches Back and D-pad centre before the soft keyboard sees them. Back hides
 * the keyboard, calls `backPressed` on the optional listener and consumes the key. D-pad centre
 * calls `callback` but still passes the key on for normal handling.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText
class MyCustomEditText(context: Context?, attrs: AttributeSet?) : AppCompatEditText(context!!, attrs) {

    interface MyEditTextListener {
        fun backPressed()
        fun callback()
    }

    private var listener: MyEditTextListener? = null

    fun setListener(listener: MyEditTextListener?) {
        this.listener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
            listener?.backPressed()
            // Returning true stops the keyboard and the activity from also handling Back.
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event?.action == KeyEvent.ACTION_DOWN) {
            listener?.callback()
        }
        return false
    }

}
