/*
 * Settings panel that lets the user turn subtitles on or off. The choice is stored as a boolean in
 * the host SettingsActivity's shared preferences and shown with two radio buttons. onCreateView
 * reads the saved value, checks the matching button and wires the click and focus listeners.
 * Clicking either row writes the preference, flips the radio pair and passes a label string to the
 * activity. Focus changes turn the focused row white and restore the theme text color when focus
 * leaves. requestFocusFirstItem moves focus to the row for the stored choice and fades in the back
 * arrow.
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
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSubtitleBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class SubtitleFragment : Fragment() {
    var binding: FragmentSubtitleBinding? = null
    /**
     * Cached copy of the stored preference, updated by the click handlers so requestFocusFirstItem
     * can pick a row without reading the preferences again.
     */
    var activeSubtitles: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentSubtitleBinding.inflate(inflater, container, false)

        try {
            // Casting context to SettingsActivity and the !! throw if the host is another type or
            // the prefs are null; the empty catch then leaves activeSubtitles false and this block
            // sets neither radio button.
            activeSubtitles = (context as SettingsActivity).sharedPrefs?.getBoolean(
                AppConst.LOGIN_PREF_ACTIVE_SUBTITLES,
                AppConst.defaultActiveSubtitles
            )!!
            // Both buttons are set explicitly as a pair, so exactly one reads as checked.
            if (activeSubtitles) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
            }
        } catch (e: Exception) {
        }

        setupclickListeners()
        setupFocusChangeListener()

        return binding?.root
    }

    private fun setupclickListeners() {
        // apply() saves asynchronously, so the field and buttons below are updated at once without
        // waiting for the write.
        binding?.containerEnabled?.setOnClickListener {
            (context as SettingsActivity)
                .sharedPrefs?.edit()
                ?.putBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, true)?.apply()

            activeSubtitles = true
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false

            // Reports the new state to the activity as the localized R.string.enabled text, not as
            // a boolean.
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateSubtitlesSettings(getString(R.string.enabled))
            }
        }

        binding?.containerDisabled?.setOnClickListener {
            (context as SettingsActivity)
                .sharedPrefs?.edit()
                ?.putBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, false)?.apply()

            activeSubtitles = false
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateSubtitlesSettings(getString(R.string.disabled))
            }
        }
    }
    /**
     * One listener class serves both rows and tells them apart by view tag, so the containers'
     * tags must be exactly "container_enabled" and "container_disabled". A view with any other tag
     * gets no color change.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList =
                        ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    binding?.tvEnabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                } else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList =
                        ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    binding?.tvDisabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                }
            } else {
                // On focus loss the color comes from the theme's text_color attribute rather than
                // a fixed resource, so the unfocused look follows the current theme.
                val colorCode = Common.getColorAccordingToTheme(context, R.attr.text_color)
                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList =
                        ColorStateList.valueOf(colorCode)
                    binding?.tvEnabled?.setTextColor(colorCode)
                } else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList =
                        ColorStateList.valueOf(colorCode)
                    binding?.tvDisabled?.setTextColor(colorCode)
                }

            }
        }
    }
    private fun setupFocusChangeListener() {
        // Each container gets its own listener instance; the instances share only the fragment's
        // binding.
        binding?.containerEnabled?.onFocusChangeListener =
            OnFocusChangeAccountListener()
        binding?.containerDisabled?.onFocusChangeListener =
            OnFocusChangeAccountListener()

    }

    /**
     * Resets the radio pair from activeSubtitles before moving focus, so the row that gets focus
     * is the checked one. Any exception is swallowed and leaves focus where it was.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()

        try {
            if (activeSubtitles) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerEnabled?.requestFocus()
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerDisabled?.requestFocus()
            }
        } catch (e: Exception) {
        }
    }
    fun showBackNavigation() {
        // Animates alpha from 0 to 1 over 300 ms, always starting fully transparent whatever the
        // arrow's current alpha is.
        val fadeIn = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        fadeIn.duration = 300
        fadeIn.start()
    }

    fun hideBackNavigation() {
        // Mirror of showBackNavigation: alpha goes from 1 to 0 over 300 ms.
        val fadeOut = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        fadeOut.duration = 300
        fadeOut.start()
    }
}
