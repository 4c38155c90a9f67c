package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutAskParentalPinNewLayoutBinding

object Common {
    /**
     * A full-screen dialog that asks for a parental PIN, typed one character at a time into
     * et1..et4 with the on-screen keyboard.
     */
    class CustomDialogAskParentalPin(context: Context) : Dialog(context) {
        private var bindingAskParentalPinDialog: CustomLayoutAskParentalPinNewLayoutBinding? = null

        private var isPasswordVisible = false
        /**
         * The field (1..4) that keys and backspace act on. 1 is et1 and 4 is et4. Any other value
         * makes key presses, backspace and masking do nothing.
         */
        private var currentlySelectedField = 1

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            bindingAskParentalPinDialog =
                CustomLayoutAskParentalPinNewLayoutBinding.inflate(layoutInflater)
            val view: View? = bindingAskParentalPinDialog?.root_2

            // The binding was assigned just above, so the !! cannot fail here.
            setContentView(view!!)

            // MATCH_PARENT on both axes, plus the null background below, lets the layout cover the
            // whole screen instead of the default dialog frame.
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            window?.setBackgroundDrawable(null)
            Common.blockFocus(bindingAskParentalPinDialog?.clSecondContainer)
            setOnFocusChangeListeners()
            // Initial focus goes to the first keyboard key, so key navigation starts on the
            // keyboard rather than on a PIN field.
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetA?.requestFocus()
            // This must run before setTextTransformation(false), because masking is applied only
            // to the field selected at that moment. Here that is et1.
            selectedField(1)
            setTextTransformation(false)
            setupClickListeners()
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.btnSave?.setOnClickListener {
                if (bindingAskParentalPinDialog?.et1?.text.toString().isNotEmpty()) {

                }
            }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.btnCancel?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Records the selected field and highlights its background. Only case 1 also resets
         * et2..et4 to the plain drawable. Cases 2..4 change just the new field, so the other
         * fields keep their current backgrounds.
         */
        private fun selectedField(textField: Int) {
            val dim = DimmMatrix()
            currentlySelectedField = textField
            when (textField) {
                1 -> {
                    bindingAskParentalPinDialog?.et1?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)
                    bindingAskParentalPinDialog?.et2?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableId)
                    bindingAskParentalPinDialog?.et3?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableId)
                    bindingAskParentalPinDialog?.et4?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableId)
                }

                2 -> {
                    bindingAskParentalPinDialog?.et2?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)

                }

                3 -> {
                    bindingAskParentalPinDialog?.et3?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)

                }

                4 -> {
                    bindingAskParentalPinDialog?.et4?.background =
                        ContextCompat.getDrawable(context, dim.circularDrawableIdSelection)

                }
            }
        }

        /**
         * When a PIN field gains focus, it becomes the selected field and is highlighted. When it
         * loses focus, it goes back to the plain background.
         */
        private fun setOnFocusChangeListeners() {
            val dim = DimmMatrix()
            val editTexts = arrayOf(
                bindingAskParentalPinDialog?.et1,
                bindingAskParentalPinDialog?.et2,
                bindingAskParentalPinDialog?.et3,
                bindingAskParentalPinDialog?.et4
            )

            editTexts.forEachIndexed { index, editText ->
                editText?.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        // Array index 0..3 maps to field numbers 1..4.
                        when (index) {
                            0 -> selectedField(1)
                            1 -> selectedField(2)
                            2 -> selectedField(3)
                            3 -> selectedField(4)
                        }

                        // Background changes based on focus
                        editText.background = ContextCompat.getDrawable(
                            context, dim.circularDrawableIdSelection
                        )

                    } else {
                        // Reset background to default when focus is lost
                        editText.background =
                            ContextCompat.getDrawable(context, dim.circularDrawableId)
                    }
                }
            }
        }

        /**
         * Every letter and digit key routes through keyboardKeyPressed. Lowercase letters and the
         * digits 0..9 are the only characters these keys produce.
         */
        private fun setupClickListeners() {
            val keyboard = bindingAskParentalPinDialog?.layoutCustomKeyboard

            // Letter keys
            keyboard?.alphabetA?.setOnClickListener { keyboardKeyPressed("a") }
            keyboard?.alphabetB?.setOnClickListener { keyboardKeyPressed("b") }
            keyboard?.alphabetC?.setOnClickListener { keyboardKeyPressed("c") }
            keyboard?.alphabetD?.setOnClickListener { keyboardKeyPressed("d") }
            keyboard?.alphabetE?.setOnClickListener { keyboardKeyPressed("e") }
            keyboard?.alphabetF?.setOnClickListener { keyboardKeyPressed("f") }
            keyboard?.alphabetG?.setOnClickListener { keyboardKeyPressed("g") }
            keyboard?.alphabetH?.setOnClickListener { keyboardKeyPressed("h") }
            keyboard?.alphabetI?.setOnClickListener { keyboardKeyPressed("i") }
            keyboard?.alphabetJ?.setOnClickListener { keyboardKeyPressed("j") }
            keyboard?.alphabetK?.setOnClickListener { keyboardKeyPressed("k") }
            keyboard?.alphabetL?.setOnClickListener { keyboardKeyPressed("l") }
            keyboard?.alphabetM?.setOnClickListener { keyboardKeyPressed("m") }
            keyboard?.alphabetN?.setOnClickListener { keyboardKeyPressed("n") }
            keyboard?.alphabetO?.setOnClickListener { keyboardKeyPressed("o") }
            keyboard?.alphabetP?.setOnClickListener { keyboardKeyPressed("p") }
            keyboard?.alphabetQ?.setOnClickListener { keyboardKeyPressed("q") }
            keyboard?.alphabetR?.setOnClickListener { keyboardKeyPressed("r") }
            keyboard?.alphabetS?.setOnClickListener { keyboardKeyPressed("s") }
            keyboard?.alphabetT?.setOnClickListener { keyboardKeyPressed("t") }
            keyboard?.alphabetU?.setOnClickListener { keyboardKeyPressed("u") }
            keyboard?.alphabetV?.setOnClickListener { keyboardKeyPressed("v") }
            keyboard?.alphabetW?.setOnClickListener { keyboardKeyPressed("w") }
            keyboard?.alphabetX?.setOnClickListener { keyboardKeyPressed("x") }
            keyboard?.alphabetY?.setOnClickListener { keyboardKeyPressed("y") }
            keyboard?.alphabetZ?.setOnClickListener { keyboardKeyPressed("z") }

            keyboard?.str1?.setOnClickListener { keyboardKeyPressed("1") }
            keyboard?.str2?.setOnClickListener { keyboardKeyPressed("2") }
            keyboard?.str3?.setOnClickListener { keyboardKeyPressed("3") }
            keyboard?.str4?.setOnClickListener { keyboardKeyPressed("4") }
            keyboard?.str5?.setOnClickListener { keyboardKeyPressed("5") }
            keyboard?.str6?.setOnClickListener { keyboardKeyPressed("6") }
            keyboard?.str7?.setOnClickListener { keyboardKeyPressed("7") }
            keyboard?.str8?.setOnClickListener { keyboardKeyPressed("8") }
            keyboard?.str9?.setOnClickListener { keyboardKeyPressed("9") }
            keyboard?.str0?.setOnClickListener { keyboardKeyPressed("0") }

            keyboard?.backspace?.setOnClickListener {
                // Clears the selected field if it holds a character, then moves the selection back
                // one field. Field 1 stays selected. For example, after typing "12" the selection
                // is on empty et3. The first backspace only moves to field 2, and a second one
                // clears et2.
                when (currentlySelectedField) {
                    4 -> {
                        if (bindingAskParentalPinDialog?.et4?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et4?.text = ""
                        }
                        selectedField(3)
                    }

                    3 -> {
                        if (bindingAskParentalPinDialog?.et3?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et3?.text = ""
                        }
                        selectedField(2)
                    }

                    2 -> {
                        if (bindingAskParentalPinDialog?.et2?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et2?.text = ""
                        }
                        selectedField(1)
                    }

                    // There is no field before 1, so the selection stays here once et1 is cleared.
                    1 -> {
                        if (bindingAskParentalPinDialog?.et1?.text?.isNotEmpty() == true) {
                            bindingAskParentalPinDialog?.et1?.text = ""
                        }
                    }
                }
            }

            // Toggles between shown and masked input. The eye icon always follows
            // isPasswordVisible, which starts false to match the masking set in onCreate.
            keyboard?.togglePassword?.setOnClickListener {
                if (!isPasswordVisible) {
                    isPasswordVisible = true
                    // The input type changes on all four fields, but setTextTransformation below
                    // changes only the currently selected one.
                    bindingAskParentalPinDialog?.layoutCustomKeyboard?.togglePassword?.setImageResource(R_2.drawable.eye1_open)

                    // Set EditText input type to visible password
                    bindingAskParentalPinDialog?.et1?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et2?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et3?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et4?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT

                    // Apply transformation method if needed
                    setTextTransformation(true)
                } else {
                    isPasswordVisible = false
                    bindingAskParentalPinDialog?.layoutCustomKeyboard?.togglePassword?.setImageResource(R_2.drawable.eye1_closed)
                    // Set EditText input type to hidden password
                    bindingAskParentalPinDialog?.et1?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et2?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et3?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    bindingAskParentalPinDialog?.et4?.inputType =
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
                    // Apply transformation method if needed
                    setTextTransformation(false)
                }
            }

        }

        /**
         * Writes the key only into the selected field, and only if that field is empty, then
         * selects the next field. A key pressed on a filled field is ignored.
         */
        private fun keyboardKeyPressed(key: String) {
            when (currentlySelectedField) {
                1 -> {
                    // With the selection on field 1, pressing "5" puts "5" into et1 and moves the
                    // selection to field 2.
                    if (bindingAskParentalPinDialog?.et1?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et1?.text = key
                        selectedField(2)
                    }
                    if (bindingAskParentalPinDialog?.et1?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et1?.text = key
                        selectedField(2)
                    }


                }

                2 -> {
                    if (bindingAskParentalPinDialog?.et2?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et2?.text = key
                        selectedField(3)
                    }
                    if (bindingAskParentalPinDialog?.et2?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et2?.text = key
                        selectedField(3)
                    }


                }

                3 -> {
                    if (bindingAskParentalPinDialog?.et3?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et3?.text = key
                        selectedField(4)
                    }
                    if (bindingAskParentalPinDialog?.et3?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et3?.text = key
                        selectedField(4)
                    }


                }

                // Field 4 is the last one, so the selection does not advance. Once et4 is filled,
                // further keys change nothing until backspace clears it.
                4 -> {
                    if (bindingAskParentalPinDialog?.et4?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et4?.text = key
                    }
                    if (bindingAskParentalPinDialog?.et4?.text.toString().isEmpty()) {
                        bindingAskParentalPinDialog?.et4?.text = key
                    }

                }
            }

        }

        /**
         * visibility = false masks with PasswordTransformationMethod, and true sets null to show
         * plain text. Only the field in currentlySelectedField is affected.
         */
        private fun setTextTransformation(visibility: Boolean) {
            if (currentlySelectedField == 1) {
                bindingAskParentalPinDialog?.et1?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et1?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            } else if (currentlySelectedField == 2) {
                bindingAskParentalPinDialog?.et2?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et2?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            } else if (currentlySelectedField == 3) {
                bindingAskParentalPinDialog?.et3?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et3?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            }else if (currentlySelectedField == 4) {
                bindingAskParentalPinDialog?.et4?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
                bindingAskParentalPinDialog?.et4?.transformationMethod = if (!visibility) {
                    PasswordTransformationMethod()
                } else {
                    null
                }
            }
        }
    }
}
