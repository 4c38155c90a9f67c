/*
 * Collects a new parental PIN twice, checks that both entries are four characters long and then
 * that they match, and only then stores a parental password record for the logged-in user. A
 * failed check shows a toast and leaves the dialog open for another try. Save and Cancel both
 * dismiss the dialog before calling back, so the callback runs with the dialog already gone.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutSetupParentalPinBinding
import com.dalredor.megatvsapphiretvboxapp.model.PasswordDBModel

/**
 * First-run parental PIN setup shown by the dashboard: the new PIN twice. Save stores it for the
 * logged-in user (as the dashboard's default "0000" is stored) and reports success; Cancel reports
 * the cancel, after which the dashboard stores the default PIN.
 */
class CustomDialogSetupParentalPin(
    val c: Activity,
    private val callback: FirstTimeParentalCodeSetupDialogCallback
) : Dialog(c, R.style.CustomDialogAnimation) {

    /**
     * Set in onCreate; the click listeners reach the views through it with safe calls.
     */
    private var binding: CustomLayoutSetupParentalPinBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomLayoutSetupParentalPinBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Stretches the dialog window over the whole screen instead of the theme's wrapped size.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        binding?.etNewPin?.requestFocus()
        binding?.btnSave?.setOnClickListener {
            val newPassword = binding?.etNewPin?.text?.toString() ?: ""
            val confirmNewPassword = binding?.etConfirmPin?.text?.toString() ?: ""
            // Length is checked before equality, so "123" with "123" gets the four-digit toast
            // rather than a mismatch; an empty field reads as "" and fails here too.
            if (newPassword.length != 4 || confirmNewPassword.length != 4) {
                Common.showToast(context, context.getString(R.string.parental_pin_four_digits))
                return@setOnClickListener
            }
            // Example: "1234" and "1243" pass the length check but stop here with the mismatch
            // toast, and nothing is stored.
            if (newPassword != confirmNewPassword) {
                Common.showToast(
                    context,
                    context.getString(R.string.new_pin_code_and_confirm_pin_code_did_not_match)
                )
                return@setOnClickListener
            }
            val loginPrefs = c.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            val obj = PasswordDBModel()
            obj.userPassword = newPassword
            // The record is tied to the username in the login preferences; if the key is absent,
            // an empty name is stored.
            obj.userDetail = loginPrefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
            // The status is stored as the text "true", not as a boolean.
            obj.passwordStatus = "true"
            obj.userId = Common.getUserID(c)
            // The safe call skips the insert when Common.repo is null; the steps after it still
            // run.
            Common.repo?.addParentalPassword(obj)
            // Saving a PIN also turns on adult-content blocking in the same login preferences.
            loginPrefs.edit().putBoolean(AppConst.BLOCK_ADULT_CONTENT, true).apply()
            dismiss()
            callback.onParentalCodeSetupSuccess()
        }
        binding?.btnCancel?.setOnClickListener {
            // Cancel stores nothing itself; only the callback hears of it.
            dismiss()
            callback.onParentalCodeSetupCancel()
        }
    }
}
