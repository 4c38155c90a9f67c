/*
 * Contract through which a custom keyboard tells its implementer that input was submitted or
 * cancelled.
 */
package com.dalredor.megatvsapphiretvboxapp.callback

interface CustomKeyboardCallbackListener {
    fun onSubmitButtonPressed()
    fun onCancelButtonPressed()
}
