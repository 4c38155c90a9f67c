/*
 * Shows a settings screen where two focusable rows, each with a radio button and a label, turn an
 * OpenSL option on or off. When the view is created, it reads the stored string from the host
 * SettingsActivity's shared preferences and reduces it to "checked" or "unchecked", which openSL
 * then mirrors. Clicking a row saves the new string, flips both radio buttons and passes the
 * localized label to the activity's updateOpenSLSettings. One focus listener tints the focused row
 * white and restores the theme text colour when focus leaves.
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
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentOpenSLBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class FragmentOpenSL : Fragment() {

    /**
     * Stays null until onCreateView inflates it, and every access uses safe calls, so calls made
     * earlier do nothing.
     */
    private var binding: FragmentOpenSLBinding? = null
    /**
     * Stays empty if the preference read in onCreateView throws, and requestFocusFirstItem then
     * treats it as disabled.
     */
    var openSL: String = ""

    private fun setupFocusChangeListener() {
        // Both rows share one listener class, which tells them apart only by view tag, so the
        // layout tags must equal the strings checked below.
        binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // A view with neither tag matches no branch and keeps its colours.
            if (hasFocus) {
                when {
                    v?.tag == "container_enabled" -> {
                        binding?.rbEnabled?.buttonTintList =
                            ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.tvEnabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }

                    v?.tag == "container_disabled" -> {
                        binding?.rbDisabled?.buttonTintList =
                            ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.tvDisabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }
                }
            } else {
                // Colours are read from the text_color theme attribute, so unfocused rows follow
                // the current theme instead of a fixed colour.
                val colorApply = Common.getColorAccordingToTheme(
                    context,
                    R.attr.text_color
                )
                when {
                    v?.tag == "container_enabled" -> {
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(colorApply)
                        binding?.tvEnabled?.setTextColor(colorApply)
                    }

                    v?.tag == "container_disabled" -> {
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(colorApply)
                        binding?.tvDisabled?.setTextColor(colorApply)
                    }
                }
            }
        }
    }

    fun hideBackNavigation() {
        // Only alpha changes over 300 ms, so the back arrow keeps its place in the layout while
        // invisible.
        val fadeOut = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        fadeOut.duration = 300 // 300ms
        fadeOut.start()
    }

    fun showBackNavigation() {
        val fadeIn = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        fadeIn.duration = 300 // 300ms
        fadeIn.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOpenSLBinding.inflate(inflater, container, false)
        try {
            // If the host is not a SettingsActivity or sharedPrefs is null, the cast or the !!
            // throws, the catch swallows it, and openSL keeps its empty initial value.
            openSL =
                (context as SettingsActivity).sharedPrefs?.getString(AppConst.LOGIN_PREF_OPENSL_ES, "")!!
            // Any value other than "checked", including a missing key that yields the "" default,
            // selects disabled, so a stored "yes" becomes "unchecked".
            if (openSL == "") {
                openSL = "unchecked"
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
            } else if (openSL == "checked") {
                openSL = "checked"
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
            } else {
                openSL = "unchecked"
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
            }
        } catch (_: Exception) {
        }
        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    /**
     * Both radio buttons are re-applied from openSL before focusing, so the focused row always
     * matches the shown selection.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (openSL == "checked") {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerEnabled?.requestFocus()
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerDisabled?.requestFocus()
            }
        } catch (_: Exception) {}
    }

    fun setupclickListeners() {
        // apply() writes the preference in the background, while openSL and the radio buttons
        // update at once.
        binding?.containerEnabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putString(AppConst.LOGIN_PREF_OPENSL_ES, "checked")?.apply()
            openSL = "checked"
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false
            // This check guards only the callback, because the cast in the preference write above
            // has already run.
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateOpenSLSettings(getString(R.string.enabled))
            }
        }
        binding?.containerDisabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putString(AppConst.LOGIN_PREF_OPENSL_ES, "unchecked")?.apply()
            openSL = "unchecked"
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateOpenSLSettings(getString(R.string.disabled))
            }
        }
    }
}
