/*
 * Lets a first-time parental code setup dialog report to its host whether setup succeeded or was
 * cancelled.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

interface FirstTimeParentalCodeSetupDialogCallback {
    fun onParentalCodeSetupSuccess()
    fun onParentalCodeSetupCancel()
}
