package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutAskParentalPinNewLayoutBinding

// This file shows one part of the Common object: the parental PIN dialog and its
// focus listener, which recolour the keyboard keys according to focus and theme.
// Members used here but declared elsewhere in the object:
//   fun getColorAccordingToTheme(context: Context?, res_id: Int): Int
object Common {

    /**
     * Dialog tied to the Activity passed as c. c supplies the resources for the white focus colour
     * of the text keys. The image keys read resources through the dialog's own context instead;
     * both resolve the same colour resource.
     */
    class CustomDialogAskParentalPin(val c: Activity) : Dialog(c) {

        /**
         * Stays null until a layout binding is assigned to it. Every recolouring step below goes
         * through ?.let, so a focus event that arrives while this is null changes nothing and
         * throws nothing.
         */
        private var bindingAskParentalPinDialog: CustomLayoutAskParentalPinNewLayoutBinding? = null


        /**
         * Inner rather than nested because it reads the dialog's binding and c on every event. A
         * single instance can serve every key of the custom keyboard, since it dispatches on the
         * focused view's tag rather than on view identity.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {


            /**
             * Gaining focus paints the key white and losing focus paints it back with the theme
             * colour. Both branches must handle the same set of tags. A key listed only in the
             * gain branch would stay white after focus moves on, and one listed only in the loss
             * branch would never turn white. If v is null, no branch matches and nothing changes.
             */
            override fun onFocusChange(v: View?, hasFocus: Boolean) {

                // The two branches do not depend on each other. When several keys share this
                // listener, the key losing focus is restored by its own loss event, not by the
                // gain event of the key taking focus.
                if (hasFocus) {

                    // Any exception thrown while recolouring is swallowed here, for example a
                    // missing colour resource. The key then keeps whatever colour it had before
                    // this event.
                    try {

                        // Tags are compared with == against string literals, which calls equals on
                        // the tag. A tag that is null, is not a String, or is spelled differently
                        // from these literals never matches, so that key is silently never
                        // recoloured. The first matching branch wins, and because the tags are
                        // distinct, the order of the branches has no effect.
                        if (v?.tag == "btn_save") {

                            // The binding is checked for null on each event, so a binding assigned
                            // after the listener is attached is picked up on the next focus
                            // change.
                            bindingAskParentalPinDialog?.let {
                                // The view to recolour is looked up through the binding, not taken
                                // from v. If the same tag is ever put on a view outside
                                // layoutCustomKeyboard, focusing that view recolours the keyboard
                                // key with this tag instead of itself. A null layoutCustomKeyboard
                                // or a null key view skips the call quietly.
                                it.layoutCustomKeyboard?.tvSave?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }

                        } else if (v?.tag == "btn_cancel") {

                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.tvCancel?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }

                        } else if (v?.tag == "alphabet_a") {
                            bindingAskParentalPinDialog?.let {
                                // Letter keys follow one pattern: tag "alphabet_<letter>" maps to
                                // binding field alphabet<Letter>, for a through z. A new key needs
                                // a branch here and a matching one in the loss branch below.
                                it.layoutCustomKeyboard?.alphabetA?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_b") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetB?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_c") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetC?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_d") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetD?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_e") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetE?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_f") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetF?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_g") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetG?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_h") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetH?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_i") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetI?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_j") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetJ?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_k") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetK?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_l") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetL?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_m") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetM?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_n") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetN?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_o") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetO?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_p") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetP?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_q") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetQ?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_r") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetR?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_s") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetS?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_t") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetT?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_u") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetU?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_v") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetV?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_w") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetW?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_x") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetX?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_y") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetY?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "alphabet_z") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetZ?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_1") {
                            bindingAskParentalPinDialog?.let {
                                // Digit keys follow the same pattern: tag "number_<digit>" maps to
                                // field number<digit>, covering 0 through 9.
                                it.layoutCustomKeyboard?.number1?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_2") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number2?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_3") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number3?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_4") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number4?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_5") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number5?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_6") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number6?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_7") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number7?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_8") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number8?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_9") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number9?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "number_0") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number0?.setTextColor(
                                    ResourcesCompat.getColor(
                                        c.resources,
                                        R.color.white, null
                                    )
                                )
                            }
                        } else if (v?.tag == "toggle_password") {
                            bindingAskParentalPinDialog?.let {
                                // Image keys are tinted rather than given a text colour. SRC_IN
                                // keeps only the drawable's alpha and turns every visible pixel
                                // white, so any colour in the icon itself is hidden while the key
                                // has focus. This branch reads resources from the dialog's context
                                // rather than from c.
                                it.layoutCustomKeyboard?.togglePassword?.setColorFilter(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.white, null
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            }
                        } else if (v?.tag == "backspace") {
                            bindingAskParentalPinDialog?.let {
                                // Same SRC_IN tint as the toggle key; only the backspace icon's
                                // alpha channel, and so its shape, carries through.
                                it.layoutCustomKeyboard?.backspace?.setColorFilter(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.white, null
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            }
                        }

                    } catch (_: Exception) {
                    }

                } else {

                    // The theme colour is resolved once, before any tag is checked, so every focus
                    // loss performs the lookup even when no branch below matches. If the lookup
                    // throws, the catch at the end of this branch leaves the key in its focused
                    // white.
                    try {
                        val res_id: Int

                        // This resource id is handed to getColorAccordingToTheme. What comes back
                        // is a colour int, not a resource id, which is why it goes straight to
                        // setTextColor and setColorFilter below.
                        res_id = J2.a_2.i

                        // The Activity c is passed for the lookup, not the dialog's context.
                        val color = getColorAccordingToTheme(
                            context = c,
                            res_id = res_id
                        )
                        // Same tag set and the same first-match rule as the gain branch above.
                        // Keep the two lists in step when adding or renaming a key.
                        if (v?.tag == "btn_save") {

                            bindingAskParentalPinDialog?.let {
                                // Unlike the gain branch, which resolves white on every call,
                                // every key here receives the single colour computed above.
                                it.layoutCustomKeyboard?.tvSave?.setTextColor(
                                    color
                                )
                            }

                        } else if (v?.tag == "btn_cancel") {

                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.tvCancel?.setTextColor(
                                    color
                                )
                            }

                        } else if (v?.tag == "alphabet_a") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetA?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_b") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetB?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_c") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetC?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_d") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetD?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_e") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetE?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_f") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetF?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_g") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetG?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_h") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetH?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_i") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetI?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_j") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetJ?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_k") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetK?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_l") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetL?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_m") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetM?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_n") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetN?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_o") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetO?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_p") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetP?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_q") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetQ?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_r") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetR?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_s") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetS?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_t") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetT?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_u") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetU?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_v") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetV?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_w") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetW?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_x") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetX?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_y") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetY?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "alphabet_z") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.alphabetZ?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_1") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number1?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_2") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number2?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_3") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number3?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_4") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number4?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_5") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number5?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_6") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number6?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_7") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number7?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_8") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number8?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_9") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number9?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "number_0") {
                            bindingAskParentalPinDialog?.let {
                                it.layoutCustomKeyboard?.number0?.setTextColor(
                                    color
                                )
                            }
                        } else if (v?.tag == "toggle_password") {
                            bindingAskParentalPinDialog?.let {
                                // The one-argument ImageView.setColorFilter uses SRC_ATOP, not the
                                // SRC_IN used on focus gain. With an opaque colour both modes give
                                // the same result. With a translucent theme colour, SRC_ATOP lets
                                // the icon's own pixels show through beneath the tint.
                                it.layoutCustomKeyboard?.togglePassword?.setColorFilter(
                                    color
                                )
                            }
                        } else if (v?.tag == "backspace") {
                            bindingAskParentalPinDialog?.let {
                                // Same SRC_ATOP tint as the toggle key above, using the colour
                                // computed once at the start of this branch.
                                it.layoutCustomKeyboard?.backspace?.setColorFilter(
                                    color
                                )
                            }
                        }

                    } catch (_: Exception) {
                    }

                }
            }
        }

    }

}
