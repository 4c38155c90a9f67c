/*
 * Reads the old PIN and the new PIN twice and checks only that the two new entries are four
 * characters long; everything else is left to updateParentalPin. That call runs in a coroutine on
 * the given lifecycle scope and receives the new PIN both as numbers and as the entered text.
 * Cancel only closes the dialog.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutUpdateParentalPinBinding
import kotlinx.coroutines.launch

/**
 * Changes the parental PIN of username: the old PIN, then the new one twice. The check and the
 * update are done by updateParentalPin (CustomDialogUpdateParentalPinSetupClickListeners39.kt),
 * which dismisses the dialog on success.
 */
class CustomDialogUpdateParentalPin(
    val c: Activity,
    val username: String,
    private val lifecycleScope: LifecycleCoroutineScope
) : Dialog(c, R.style.CustomDialogAnimation) {

    private var binding: CustomLayoutUpdateParentalPinBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomLayoutUpdateParentalPinBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        binding?.etOldPin?.requestFocus()
        binding?.btnSave?.setOnClickListener {
            val oldPassword = binding?.etOldPin?.text?.toString() ?: ""
            val newPassword = binding?.etNewPin?.text?.toString() ?: ""
            val confirmNewPassword = binding?.etConfirmPin?.text?.toString() ?: ""
            // The old PIN is not checked here, and neither is whether the two new entries match;
            // updateParentalPin receives them unchecked.
            if (newPassword.length != 4 || confirmNewPassword.length != 4) {
                Common.showToast(context, context.getString(R.string.parental_pin_four_digits))
                return@setOnClickListener
            }
            // Launched in the caller's lifecycle scope, so it is cancelled when that lifecycle
            // ends.
            lifecycleScope.launch {
                // The int forms drop leading zeros ("0042" becomes 42), so the text is passed as
                // well. toInt throws NumberFormatException for four characters that are not an
                // integer, such as "12a4".
                updateParentalPin(
                    this@CustomDialogUpdateParentalPin,
                    oldPassword,
                    newPassword.toInt(),
                    confirmNewPassword.toInt(),
                    newPassword
                )
            }
        }
        // Cancel stores nothing and reports nothing.
        binding?.btnCancel?.setOnClickListener { dismiss() }
    }
}
