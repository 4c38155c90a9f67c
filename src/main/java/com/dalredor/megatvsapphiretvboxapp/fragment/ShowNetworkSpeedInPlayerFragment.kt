/*
 * Lets the user switch a "show network speed in player" setting between enabled and disabled,
 * stored as the string "true" or "false" in the host SettingsActivity's shared preferences.
 * onCreateView inflates the binding, reads the stored value into showNetworkSpeedInPlayer, checks
 * the matching radio button, then attaches the click and focus listeners. A click on either option
 * container writes the preference, updates the field and both radios, and passes the option's
 * label text to the activity. The host calls requestFocusFirstItem and the back-arrow fade
 * helpers, which only affect views after onCreateView has set the binding.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentShowNetworkSpeedInPlayerBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class ShowNetworkSpeedInPlayerFragment : Fragment() {
    /**
     * Null until onCreateView runs, and every view access goes through safe calls.
     */
    var binding: FragmentShowNetworkSpeedInPlayerBinding? = null
    /**
     * Only the exact string "true" counts as enabled; any other value, such as "false", selects
     * the disabled radio.
     */
    private var showNetworkSpeedInPlayer = AppConst.defaultNetworkSpeed

    private fun setupFocusChangeListener() {
        binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    private fun setupclickListeners() {
        // The preference, the field and both radios change together, so a later
        // requestFocusFirstItem restores this same choice.
        binding?.containerEnabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()?.putString(AppConst.LOGIN_PREF_NETWORK_SPEED, "true")?.apply()
            showNetworkSpeedInPlayer = "true"
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false
            // The activity receives the localized label text, not the stored "true" or "false".
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateNetworkSpeedInPlayerSettings(getString(R.string.enabled))
            }
        }

        binding?.containerDisabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()?.putString(AppConst.LOGIN_PREF_NETWORK_SPEED, "false")?.apply()
            showNetworkSpeedInPlayer = "false"
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateNetworkSpeedInPlayerSettings(getString(R.string.disabled))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentShowNetworkSpeedInPlayerBinding.inflate(inflater, container, false)
        // If sharedPrefs is null, the !! throws and the catch below swallows the error, so the
        // field keeps its default and the radios stay as the layout set them.
        try {
            showNetworkSpeedInPlayer =
                (context as SettingsActivity).sharedPrefs?.getString(AppConst.LOGIN_PREF_NETWORK_SPEED, AppConst.defaultNetworkSpeed)!!
            // For example, a stored "false" checks rbDisabled and unchecks rbEnabled.
            if (showNetworkSpeedInPlayer == "true") {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
            }
        } catch (e: Exception) {
        }
        // These calls sit outside the try, so the listeners are attached even when reading the
        // preference fails.
        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }
    fun hideBackNavigation() {
        // Fades the arrow from opaque to transparent over 300 ms by changing alpha only; its
        // visibility is left unchanged.
        val fadeOut = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        fadeOut.duration = 300
        fadeOut.start()
    }
    fun showBackNavigation() {
        val fadeIn = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        fadeIn.duration = 300
        fadeIn.start()
    }
    /**
     * Shows the back arrow, re-syncs the radios from the field, then focuses the container for the
     * current choice, which makes the focus listener colour that option white.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if(showNetworkSpeedInPlayer=="true"){
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false

                if (binding?.containerEnabled != null) {
                    binding?.containerEnabled?.requestFocus()
                }
            }
            else{
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true

                if (binding?.containerDisabled != null) {
                    binding?.containerDisabled?.requestFocus()
                }
            }
        }catch (e: Exception){

        }
    }


    // Shows the focused option in white and restores the theme colour when focus leaves it.
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        /**
         * Matches on the views' tag strings, so a container without exactly one of these two tags
         * gets no colour change.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvEnabled?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                } else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvDisabled?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                }
            } else {
                // The theme's text colour is looked up only when focus leaves an option, and that
                // option is reset to this colour.
                val color: Int = Common.getColorAccordingToTheme(
                    context,
                    R.attr.text_color
                )
                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList =
                        ColorStateList.valueOf(color)
                    binding?.tvEnabled?.setTextColor(color)
                } else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList =
                        ColorStateList.valueOf(color)
                    binding?.tvDisabled?.setTextColor(color)
                }
            }
        }
    }
}
