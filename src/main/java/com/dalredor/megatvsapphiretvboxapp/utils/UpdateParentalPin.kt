/*
 * Checks a parental PIN change from the update dialog against the PIN stored for the dialog's
 * user, then either saves the new PIN or reports why not. The stored rows load on the IO
 * dispatcher. Once that load returns, the comparison, save, toasts and dismissal run on the
 * calling coroutine's context. Every failed check ends in a toast and leaves the dialog open.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import com.dalredor.megatvsapphiretvboxapp.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateParentalPin(it: CustomDialogUpdateParentalPin,
                              oldPassword: String,
                              newPasswordFinal: Int,
                              confirmNewPasswordFinal: Int,
                              newPassword: String
) {
    var isUserExist = false
    var userPasswordDB = ""
    // A null repo gives an empty list, and any exception while loading is swallowed. Either way
    // isUserExist stays false, so the user sees the incorrect-old-PIN toast rather than an error.
    withContext(Dispatchers.IO) {
        try {
            val data = Common.repo?.getAllPassword(Common.getUserID(it.context)) ?: ArrayList()
            for (i in data.indices) {
                // Only rows stored for this username count, and the last matching row wins.
                if (data[i].userDetail == it.username) {
                    // A row with a null or empty userPassword is skipped and the scan
                    // continues.
                    if (data[i].userPassword?.isNotEmpty() == true) {
                        isUserExist = true
                        userPasswordDB = data[i].userPassword!!
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    if (isUserExist) {
        // The checks run in order: old PIN present, stored PIN non-empty, old PIN equal to the
        // stored PIN, then new equal to the confirmation. The first failure picks the toast. For
        // example, stored "1234", old "1234", new 5678 and confirm 5679 give the mismatch toast.
        if (oldPassword.isNotEmpty() && oldPassword != "") {
            if (userPasswordDB != "") {
                if (userPasswordDB == oldPassword) {
                    // The match is decided on the Int values, but the String newPassword is what
                    // gets stored.
                    if (newPasswordFinal == confirmNewPasswordFinal) {
                        Common.repo?.upDatePassword(it.username, newPassword, Common.getUserID(it.context))
                        Common.showToast(
                            it.context,
                            it.context.getString(R.string.pin_code_updated_successfully)
                        )
                        it.dismiss()
                    } else {
                        Common.showToast(
                            it.context,
                            it.context.getString(R.string.new_pin_code_and_confirm_pin_code_did_not_match)
                        )
                    }
                } else {
                    //old password wrong
                    Common.showToast(
                        it.context,
                        it.context.getString(R.string.old_pin_is_incorrect)
                    )
                }
            } else {
                //old password wrong
                Common.showToast(
                    it.context,
                    it.context.getString(R.string.old_pin_is_incorrect)
                )
            }
        } else {
            //old password wrong
            Common.showToast(
                it.context,
                it.context.getString(R.string.old_pin_is_incorrect)
            )
        }
    } else {
        //no stored pin for this user
        Common.showToast(
            it.context,
            it.context.getString(R.string.old_pin_is_incorrect)
        )
    }
}
