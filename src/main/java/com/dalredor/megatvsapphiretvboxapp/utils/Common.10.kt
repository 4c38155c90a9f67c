package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleCoroutineScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutAskParentalPinNewLayoutBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Common {

    /**
     * Dialog that asks for a four-digit parental PIN, one character per field (et1 to et4), shown
     * over the given Activity.
     */
    class CustomDialogAskParentalPin(
        val c: Activity,
        val listener: CustomKeyboardCallbackListener?,
        private val lifecycleScope: LifecycleCoroutineScope
    ) : Dialog(c, R.style.CustomDialogAnimation) {
        private var bindingAskParentalPinDialog: CustomLayoutAskParentalPinNewLayoutBinding? = null
        private var isPasswordVisible = false
        /**
         * Index 1 to 4 of the field the next key press fills; any other value makes
         * keyboardKeyPressed ignore key presses.
         */
        private var currentlySelectedField = 1

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            bindingAskParentalPinDialog =
                CustomLayoutAskParentalPinNewLayoutBinding.inflate(layoutInflater)
            // The binding was assigned just above, so it is non-null here.
            val view = bindingAskParentalPinDialog!!.root
            setContentView(view)

            bindingAskParentalPinDialog?.btnSubmit?.setOnClickListener {
                val username = c.getSharedPreferences(
                    AppConst.LOGIN_SHARED_PREFERENCE,
                    Context.MODE_PRIVATE
                )

                val finalUsername = username?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!

                // Submit continues only when all four fields hold text; if any is empty, a toast
                // asks the user to fill every field.
                if (bindingAskParentalPinDialog?.et1?.text.toString().length != 0 &&
                    bindingAskParentalPinDialog?.et2?.text.toString().length != 0 &&
                    bindingAskParentalPinDialog?.et3?.text.toString().length != 0 &&
                    bindingAskParentalPinDialog?.et4?.text.toString().length != 0
                ) {
                    // Field texts are joined in field order, so "1", "2", "3", "4" gives "1234".
                    val concatenatedPin = "${bindingAskParentalPinDialog?.et1?.text}${bindingAskParentalPinDialog?.et2?.text}" +
                            "${bindingAskParentalPinDialog?.et3?.text}${bindingAskParentalPinDialog?.et4?.text}"

                    lifecycleScope.launch(Dispatchers.IO) {
                    }
                } else {
                    Common.showToast(c, c.getString(R.string.please_fill_all_fields))
                }
            }

            bindingAskParentalPinDialog?.btnDismiss?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * On field 4 the selection stays at 4, so further key presses overwrite the last digit
         * rather than wrapping to the first.
         */
        private fun keyboardKeyPressed(key: String) {
            // Each key fills the current PIN digit and moves the focus to the next one
            if (currentlySelectedField == 1) {
                bindingAskParentalPinDialog?.et1?.setText(key)
                selectedField(2)
            }
            else if (currentlySelectedField == 2) {
                bindingAskParentalPinDialog?.et2?.setText(key)
                selectedField(3)
            }
            else if (currentlySelectedField == 3) {
                bindingAskParentalPinDialog?.et3?.setText(key)
                selectedField(4)
            }
            else if (currentlySelectedField == 4) {
                bindingAskParentalPinDialog?.et4?.setText(key)
            }
        }

        /**
         * Gives exactly one field the focused background and the other three the unfocused one. A
         * number outside 1 to 4 still updates currentlySelectedField but leaves every background
         * unchanged.
         */
        private fun selectedField(tetField: Int) {
            currentlySelectedField = tetField
            when (tetField) {
                1 -> {
                    bindingAskParentalPinDialog?.et1?.setBackgroundResource(R.drawable.shape_login_fields_focused)
                    bindingAskParentalPinDialog?.et2?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et3?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et4?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                }
                2 -> {
                    bindingAskParentalPinDialog?.et1?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et2?.setBackgroundResource(R.drawable.shape_login_fields_focused)
                    bindingAskParentalPinDialog?.et3?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et4?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                }
                3 -> {
                    bindingAskParentalPinDialog?.et1?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et2?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et3?.setBackgroundResource(R.drawable.shape_login_fields_focused)
                    bindingAskParentalPinDialog?.et4?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                }
                4 -> {
                    bindingAskParentalPinDialog?.et1?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et2?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et3?.setBackgroundResource(R.drawable.shape_login_fields_unfocused)
                    bindingAskParentalPinDialog?.et4?.setBackgroundResource(R.drawable.shape_login_fields_focused)
                }
            }
        }
    }
}
