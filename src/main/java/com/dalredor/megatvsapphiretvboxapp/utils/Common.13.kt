package com.dalredor.megatvsapphiretvboxapp.utils

import android.app.Dialog
import android.content.Context
import com.dalredor.megatvsapphiretvboxapp.databinding.CustomLayoutAskParentalPinNewLayoutBinding

class Common {
    /**
     * This is a nested class, not an inner one, so it keeps no reference to a Common instance. It
     * needs only a Context, which it passes to Dialog.
     */
    class CustomDialogAskParentalPin (context: Context) : Dialog(context) {
        /**
         * Stays null until a layout binding is assigned, and every access below uses safe calls.
         * If setupClickListeners runs before that assignment, no key gets a listener and nothing
         * reports it.
         */
        private var bindingAskParentalPinDialog: CustomLayoutAskParentalPinNewLayoutBinding? = null

        // Binds each key of the on-screen keyboard to its click handler.
        private fun setupClickListeners() {
            // Inside these lambdas, `this` is the enclosing CustomDialogAskParentalPin, not the
            // clicked view. Each handler gets both the dialog and the view. Every key has its own
            // handler, so the order of these registrations does not matter.
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetA?.setOnClickListener { view -> setupClickListenersLambda2(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetB?.setOnClickListener { view -> setupClickListenersLambda3(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetC?.setOnClickListener { view -> setupClickListenersLambda4(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetD?.setOnClickListener { view -> setupClickListenersLambda5(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetE?.setOnClickListener { view -> setupClickListenersLambda6(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetF?.setOnClickListener { view -> setupClickListenersLambda7(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetG?.setOnClickListener { view -> setupClickListenersLambda8(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetH?.setOnClickListener { view -> setupClickListenersLambda9(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetI?.setOnClickListener { view -> setupClickListenersLambda10(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetJ?.setOnClickListener { view -> setupClickListenersLambda11(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetK?.setOnClickListener { view -> setupClickListenersLambda12(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetL?.setOnClickListener { view -> setupClickListenersLambda13(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetM?.setOnClickListener { view -> setupClickListenersLambda14(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetN?.setOnClickListener { view -> setupClickListenersLambda15(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetO?.setOnClickListener { view -> setupClickListenersLambda16(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetP?.setOnClickListener { view -> setupClickListenersLambda17(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetQ?.setOnClickListener { view -> setupClickListenersLambda18(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetR?.setOnClickListener { view -> setupClickListenersLambda19(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetS?.setOnClickListener { view -> setupClickListenersLambda20(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetT?.setOnClickListener { view -> setupClickListenersLambda21(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetU?.setOnClickListener { view -> setupClickListenersLambda22(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetV?.setOnClickListener { view -> setupClickListenersLambda23(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetW?.setOnClickListener { view -> setupClickListenersLambda24(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetX?.setOnClickListener { view -> setupClickListenersLambda25(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetY?.setOnClickListener { view -> setupClickListenersLambda26(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.alphabetZ?.setOnClickListener { view -> setupClickListenersLambda27(this, view) }
            // The digit keys follow the on-screen row order, 1 through 9 and then 0. Each one
            // still points at its own handler, so reordering the calls does not change which
            // handler a key uses.
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number1?.setOnClickListener { view -> setupClickListenersLambda28(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number2?.setOnClickListener { view -> setupClickListenersLambda29(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number3?.setOnClickListener { view -> setupClickListenersLambda30(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number4?.setOnClickListener { view -> setupClickListenersLambda31(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number5?.setOnClickListener { view -> setupClickListenersLambda32(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number6?.setOnClickListener { view -> setupClickListenersLambda33(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number7?.setOnClickListener { view -> setupClickListenersLambda34(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number8?.setOnClickListener { view -> setupClickListenersLambda35(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number9?.setOnClickListener { view -> setupClickListenersLambda36(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.number0?.setOnClickListener { view -> setupClickListenersLambda37(this, view) }
            // The two non-character keys are wired last. Any view that is null in the binding is
            // skipped without error, so a layout without one of them still works.
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.backspace?.setOnClickListener { view -> setupClickListenersLambda38(this, view) }
            bindingAskParentalPinDialog?.layoutCustomKeyboard?.togglePassword?.setOnClickListener { view -> setupClickListenersLambda39(this, view) }
        }
    }
}
