/*
 * Drives a settings screen where the user sets up, updates and toggles a parental PIN that blocks
 * adult content. onCreateView resolves theme colours and the username, then registers the
 * listeners. It also loads the stored password records off the main thread to decide the switch
 * state and which buttons to show. Every change to the switch, whether by touch,
 * onSubmitButtonPressed or onParentalCodeSetupSuccess, runs one listener that recolours it and
 * writes the new status through Common.repo. Focus listeners recolour each button's icon and
 * label, chosen by the view's tag.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.callback.CustomKeyboardCallbackListener
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentParentalControlBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogSetupParentalPin
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogUpdateParentalPin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ParentalControlFragment : Fragment(), CustomKeyboardCallbackListener,
    FirstTimeParentalCodeSetupDialogCallback {
    /**
     * Null until onCreateView inflates it; every access uses safe calls, so code that runs without
     * a binding simply skips the view updates.
     */
    var binding: FragmentParentalControlBinding? = null
    /**
     * Theme colours resolved once in onCreateView and shared by the initial state load and the
     * switch listener; they are 0 before that.
     */
    private var trackSelectedColor = 0
    private var thumbColor = 0
    private var trackUnSelectedColor = 0
    /**
     * Login username read in onCreateView and empty before it; it selects which password records
     * count when loading and keys every status write.
     */
    var username: String = ""


    /**
     * onCreateView calls this before the loading coroutine resumes, so the listener below is
     * already registered when that coroutine sets the switch.
     */
    fun setupClickListeners() {
        binding?.btnSetUpPinCode?.setOnClickListener {
            // The fragment itself is handed to the dialog; onParentalCodeSetupSuccess below is the
            // handler that switches this screen over once a first PIN exists.
            val customDialogSetupParentalPin =
                CustomDialogSetupParentalPin(requireActivity(), this@ParentalControlFragment)
            customDialogSetupParentalPin.show()
            // The shadow is shown only when the context is SettingsActivity; any failure is
            // swallowed so the dialog still stays open.
            try {
                if (context is SettingsActivity) {
                    (context as SettingsActivity).showDialogShadow()
                }
            } catch (e: java.lang.Exception) {
            }
            // Any dismissal hides the shadow shown above, whether the setup succeeded or not.
            customDialogSetupParentalPin.setOnDismissListener {
                //called when dialog is dismissed
                try {
                    if (context is SettingsActivity) {
                        (context as SettingsActivity).hideDialogShadow()
                    }
                } catch (e: java.lang.Exception) {
                }
            }
        }

        binding?.btnUpdatePinCode?.setOnClickListener {
            // The dialog receives the fragment's lifecycleScope, so coroutines launched in that
            // scope are cancelled when the fragment is destroyed.
            CustomDialogUpdateParentalPin(
                requireActivity(),
                username,
                lifecycleScope
            ).show()
        }

        binding?.btnEnableDisableAdultContent?.setOnClickListener {
            // Nothing is written here; the fragment is passed as the listener, and its
            // onSubmitButtonPressed toggles the switch so the change goes through the
            // checked-change listener below.
            Common.showPasswordDialog(context, this@ParentalControlFragment, lifecycleScope)
        }

        // Fires whenever the checked state actually changes, including the programmatic changes in
        // onCreateView, onParentalCodeSetupSuccess and onSubmitButtonPressed, so each of those
        // also persists the status and raises the block-check flag.
        binding?.switchAdultContent?.setOnCheckedChangeListener { compoundButton, isChecked ->

            AppConst.needToCheckAdultBlockStatus = true

            if (isChecked) {
                binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(
                    trackSelectedColor
                )
                binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(
                    thumbColor
                )
                // Status is stored as the string "true" or "false"; onCreateView treats a record
                // as enabled only when it equals "true" and the password is non-empty.
                Common.repo?.updateParentalPasswordStatus(
                    username, "true", Common.getUserID(
                        requireContext()
                    )
                )
            } else {

                binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(
                    trackUnSelectedColor
                )
                binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(
                    thumbColor
                )
                Common.repo?.updateParentalPasswordStatus(
                    username, "false", Common.getUserID(
                        requireContext()
                    )
                )!!
            }
        }
    }

    /**
     * Each button gets its own instance; the listener holds no state and tells the buttons apart
     * only by view tag.
     */
    private fun setupFocusChangeListener() {
        binding?.btnSetUpPinCode?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnEnableDisableAdultContent?.onFocusChangeListener =
            OnFocusChangeAccountListener()
        binding?.btnUpdatePinCode?.onFocusChangeListener = OnFocusChangeAccountListener()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentParentalControlBinding.inflate(inflater, container, false)
        trackSelectedColor = Common.getColorAccordingToTheme(
            context,
            R.attr.md_ref_palette_primary30
        )
        thumbColor = Common.getColorAccordingToTheme(
            context,
            R.attr.md_theme_primary_fixed_dim
        )
        trackUnSelectedColor = Common.getColorAccordingToTheme(
            context,
            R.attr.md_theme_secondary_95
        )
        // Requires the host to be SettingsActivity; a missing stored username yields the empty
        // string, which then matches only records whose userDetail is empty.
        username = (requireContext() as SettingsActivity).sharedPrefs?.getString(
            AppConst.LOGIN_PREF_USERNAME, ""
        )!!

        // The body resumes on the main thread after the IO lookup, so it touches the views only
        // after onCreateView has returned and the listeners are in place.
        lifecycleScope.launch(Dispatchers.Main) {
            var isParentalEnabled = false
            var hasPassword = false
            // Any exception here is swallowed, leaving both flags at whatever they held when it
            // was thrown; a failure before the loop leaves the switch off and only the set-up
            // button visible.
            withContext(Dispatchers.IO) {
                try {
                    val allPassword =
                        Common.repo?.getAllPassword(Common.getUserID(requireContext()))!!
                    if (allPassword.isNotEmpty()) {
                        for (passwordDBModel in allPassword) {
                            // Each record sets the flag until an enabled record for this user is
                            // found, which stops the loop.
                            isParentalEnabled = if (passwordDBModel.userDetail == username) {
                                // Example: records (user, "1234", "false") then (user, "", "true")
                                // set hasPassword true from the first and leave isParentalEnabled
                                // false for both, so update and toggle appear with the switch off.
                                hasPassword = hasPassword || passwordDBModel.userPassword?.isNotEmpty() == true
                                !(passwordDBModel.userPassword?.isEmpty()!!
                                        || passwordDBModel.passwordStatus != "true")
                            } else {
                                false
                            }
                            if (isParentalEnabled) break
                        }

                    } else {
                        isParentalEnabled = false
                    }
                } catch (e: Exception) {
                }
            }
            // If this changes the switch, its listener runs and writes the loaded status back for
            // this user.
            binding?.switchAdultContent?.isChecked = isParentalEnabled

            // Tints are applied here too, because setting isChecked to its current value does not
            // call the listener.
            if (isParentalEnabled) {
                binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(
                    trackSelectedColor
                )
                binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(
                    thumbColor
                )
            } else {
                binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(
                    trackUnSelectedColor
                )
                binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(
                    thumbColor
                )
            }

            // The set-up button is shown only when no password is stored for this user; the other
            // two are shown only when one is.
            binding?.btnSetUpPinCode?.visibility = if (hasPassword) View.GONE else View.VISIBLE
            binding?.btnUpdatePinCode?.visibility = if (hasPassword) View.VISIBLE else View.GONE
            binding?.btnEnableDisableAdultContent?.visibility = if (hasPassword) View.VISIBLE else View.GONE

        }

        setupClickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    override fun onParentalCodeSetupCancel() {

    }

    /**
     * A failed delete of the skip record is swallowed so the screen still updates. Turning the
     * switch on, if it was off, makes its listener store "true" for this user.
     */
    override fun onParentalCodeSetupSuccess() {
        try {
            Common.repo?.deleteFromParentalPasswordSkipStatus(
                Common.getUserID(
                    requireContext()
                )
            )
        } catch (e: java.lang.Exception) {
        }

        binding?.btnSetUpPinCode?.visibility = View.GONE
        binding?.btnUpdatePinCode?.visibility = View.VISIBLE
        binding?.btnEnableDisableAdultContent?.visibility = View.VISIBLE
        binding?.switchAdultContent?.isChecked = true
        binding?.btnEnableDisableAdultContent?.requestFocus()
    }

    /**
     * Toggling rather than setting a value lets the checked-change listener handle the tinting and
     * the repo write in either direction.
     */
    override fun onSubmitButtonPressed() {
        binding?.switchAdultContent?.toggle()
        binding?.btnEnableDisableAdultContent?.requestFocus()
    }

    override fun onCancelButtonPressed() {

    }

    /**
     * Matches the two layouts: the set-up button while no PIN exists, otherwise the enable/disable
     * button; a missing binding or a failed focus request is ignored.
     */
    fun requestFocusFirstItem() {
        try {
            if (binding?.btnSetUpPinCode != null && binding?.btnSetUpPinCode?.visibility == View.VISIBLE) {
                binding?.btnSetUpPinCode?.requestFocus()
            } else {
                binding?.btnEnableDisableAdultContent?.requestFocus()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * When focused, a button's icon is tinted white with SRC_IN and its label turns white and
     * selected; when focus leaves, both return to the theme text_color and the label is
     * deselected. Tags other than the three listed change nothing.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            when (hasFocus) {
                true -> {
                    when (view?.tag) {
                        "btn_set_up_pin_code" -> {
                            binding?.ivSetupPincode?.setColorFilter(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                ), PorterDuff.Mode.SRC_IN
                            )
                            binding?.tvSetupPincode?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                            binding?.tvSetupPincode?.isSelected = true
                        }
                        "btn_enable_disable_adult_content" -> {
                            binding?.ivSwitchEnableDisableAdultContent?.setColorFilter(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                ), PorterDuff.Mode.SRC_IN
                            )
                            binding?.tvSwitchEnableDisableAdultContent?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                            binding?.tvSwitchEnableDisableAdultContent?.isSelected = true
                        }
                        "btn_update_pin_code" -> {
                            binding?.ivUpdatePinCode?.setColorFilter(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                ), PorterDuff.Mode.SRC_IN
                            )
                            binding?.tvUpdatePinCode?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                            binding?.tvUpdatePinCode?.isSelected = true
                        }
                    }
                }

                else -> {
                    // Resolved on each focus loss; this single-argument setColorFilter uses the
                    // ImageView default mode, SRC_ATOP, not the SRC_IN used when focused.
                    val textIconColorAccordingToTheme =
                        Common.getColorAccordingToTheme(context, R.attr.text_color)
                    when (view?.tag) {
                        "btn_set_up_pin_code" -> {
                            binding?.ivSetupPincode?.setColorFilter(
                                textIconColorAccordingToTheme
                            )
                            binding?.tvSetupPincode?.setTextColor(
                                textIconColorAccordingToTheme
                            )

                            binding?.tvSetupPincode?.isSelected = false
                        }
                        "btn_enable_disable_adult_content" -> {
                            binding?.ivSwitchEnableDisableAdultContent?.setColorFilter(
                                textIconColorAccordingToTheme
                            )
                            binding?.tvSwitchEnableDisableAdultContent?.setTextColor(
                                textIconColorAccordingToTheme
                            )

                            binding?.tvSwitchEnableDisableAdultContent?.isSelected = false
                        }
                        "btn_update_pin_code" -> {
                            binding?.ivUpdatePinCode?.setColorFilter(
                                textIconColorAccordingToTheme
                            )
                            binding?.tvUpdatePinCode?.setTextColor(
                                textIconColorAccordingToTheme
                            )

                            binding?.tvUpdatePinCode?.isSelected = false
                        }
                    }
                }
            }
        }
    }

}
