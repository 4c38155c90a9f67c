/*
 * Lets the user choose between a hardware and a software decoder on a settings screen hosted by
 * SettingsActivity. onCreateView inflates the binding, reads the stored choice from the activity's
 * shared preferences and checks the matching radio button, then attaches the click and focus
 * listeners. Each click saves a fixed preference string, flips both radio buttons and passes a
 * localized label to the activity. Every other method works through the nullable binding, so calls
 * made before onCreateView do nothing or end in a caught exception.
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
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentPlayerDecoderBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class PlayerDecoderFragment : Fragment() {
    var binding: FragmentPlayerDecoderBinding? = null
    /**
     * Filled only in onCreateView and compared there against the two fixed strings that the click
     * handlers write.
     */
    private var savedDecoder: String = ""


    private fun setupFocusChangeListener() {
        // Both containers share one listener class, which tells them apart by their view tag
        // rather than by identity.
        binding?.containerHardwareDecoder?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerSoftwareDecoder?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    fun hideBackNavigation() {

        // Fades the back arrow out over 300 ms by animating alpha from 1 to 0, so the view keeps
        // its place in the layout.
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).apply {
        duration = 300
        start()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        binding = FragmentPlayerDecoderBinding.inflate(inflater, container, false)
        try {
            // The cast or the !! throws if the host is not SettingsActivity or sharedPrefs is
            // null; the empty catch then leaves the radio buttons as the layout declares them.
            savedDecoder = (context as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_MEDIA_CODEC, AppConst.defaultDecoder
            )!!

            // Unknown values fall back to the hardware decoder selection
            if (savedDecoder == "Hardware Decoder") {
                binding?.rbHardwareDecoder?.isChecked = true
                binding?.rbSoftwareDecoder?.isChecked = false
            } else if (savedDecoder == "Software Decoder") {
                binding?.rbHardwareDecoder?.isChecked = false
                binding?.rbSoftwareDecoder?.isChecked = true
            } else {
                binding?.rbHardwareDecoder?.isChecked = true
                binding?.rbSoftwareDecoder?.isChecked = false
            }


        } catch (_: Exception) {
        }

        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            // The !! throws when the binding is null, and the catch swallows it, so no option gets
            // focus in that case.
            if (binding?.rbHardwareDecoder?.isChecked!!) {
                binding?.containerHardwareDecoder?.requestFocus()
            } else {
                binding?.containerSoftwareDecoder?.requestFocus()
            }
        } catch (_: Exception) {
        }
    }


    fun setupclickListeners() {
        // Each handler saves the English string that onCreateView compares against, with apply()
        // writing in the background, while the activity receives the localized resource string.
        binding?.containerHardwareDecoder?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()?.putString(
                AppConst.LOGIN_PREF_MEDIA_CODEC,
                "Hardware Decoder"
            )?.apply()
            // Both buttons are set explicitly so that exactly one option shows as checked.
            binding?.rbHardwareDecoder?.isChecked = true
            binding?.rbSoftwareDecoder?.isChecked = false

            if (context is SettingsActivity) (context as SettingsActivity).updatePlayerDecoderSettings(
                getString(R.string.hardware_decoder)
            )
        }
        binding?.containerSoftwareDecoder?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()?.putString(
                AppConst.LOGIN_PREF_MEDIA_CODEC,
                "Software Decoder"
            )?.apply()
            binding?.rbHardwareDecoder?.isChecked = false
            binding?.rbSoftwareDecoder?.isChecked = true


            if (context is SettingsActivity) (context as SettingsActivity).updatePlayerDecoderSettings(
                getString(R.string.software_decoder)
            )

        }
    }

    fun showBackNavigation() {
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).apply {
            duration = 300
            start()
        }
    }

    // Highlights the focused decoder option and restores the theme color when focus leaves
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        /**
         * Because ?: binds tighter than ==, each test compares the tag itself to the string, and
         * views with any other tag are left unchanged.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (v?.tag ?: null == "container_hardware_decoder") {
                    binding?.rbHardwareDecoder?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )

                    binding?.tvHardwareDecoder?.setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.white, null
                        )
                    )
                } else if (v?.tag ?: null == "container_software_decoder") {
                    binding?.rbSoftwareDecoder?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )

                    binding?.tvSoftwareDecoder?.setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.white, null
                        )
                    )
                }
            } else {
                // The theme's text_color is read only when focus leaves, to restore the unfocused
                // look after the white highlight.
                val textColor = Common.getColorAccordingToTheme(context, R.attr.text_color)

                if (v?.tag ?: null == "container_hardware_decoder") {
                    binding?.rbHardwareDecoder?.buttonTintList = ColorStateList.valueOf(textColor)
                    binding?.tvHardwareDecoder?.setTextColor(textColor)
                } else if (v?.tag ?: null == "container_software_decoder") {
                    binding?.rbSoftwareDecoder?.buttonTintList = ColorStateList.valueOf(textColor)
                    binding?.tvSoftwareDecoder?.setTextColor(textColor)
                }
            }
        }
    }
}
