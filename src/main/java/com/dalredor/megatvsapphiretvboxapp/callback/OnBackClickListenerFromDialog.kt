package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Told which button of a confirmation dialog was pressed.
 */
interface OnBackClickListenerFromDialog {
    fun onPositiveButtonClickedFromDialog()

    fun onCancelButtonClickedFromDialog()
}
