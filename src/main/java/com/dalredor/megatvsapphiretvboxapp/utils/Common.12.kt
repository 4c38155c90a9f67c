package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Dialog
import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutAskParentalPinNewLayoutBinding

class Common(var context: Context?) {

// PIN dialog whose four entry fields toggle between masked and visible text.
class CustomDialogAskParentalPin(context: Context) :
    Dialog(context) {
    /**
     * While this is null, every safe-call assignment below does nothing.
     */
    private var bindingAskParentalPinDialog: CustomLayoutAskParentalPinNewLayoutBinding? =
        null
    /**
     * False masks all four fields and true shows them as plain text. Both branches set every
     * field, so no field keeps the previous mode after a toggle.
     */
    private fun setTextTransformation(visibility: Boolean) {
        if (!visibility) {
            bindingAskParentalPinDialog?.et1?.transformationMethod =
                PasswordTransformationMethod.getInstance()
            bindingAskParentalPinDialog?.et2?.transformationMethod =
                PasswordTransformationMethod.getInstance()
            bindingAskParentalPinDialog?.et3?.transformationMethod =
                PasswordTransformationMethod.getInstance()
            bindingAskParentalPinDialog?.et4?.transformationMethod =
                PasswordTransformationMethod.getInstance()
        } else {
            // HideReturnsTransformationMethod leaves typed characters readable, hiding only
            // carriage returns.
            bindingAskParentalPinDialog?.et1?.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            bindingAskParentalPinDialog?.et2?.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            bindingAskParentalPinDialog?.et3?.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            bindingAskParentalPinDialog?.et4?.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        }
    }
}
}
