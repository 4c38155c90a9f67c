/*
 * Presents a two-choice setting, enabled or disabled, that is stored in the host activity's shared
 * preferences under AppConst.LOGIN_PREF_OPENGL and mirrored in the openGL field. onCreateView
 * reads the stored value, sets the radio buttons to match, and then wires up the click and focus
 * listeners. Clicks write the new value, update the radios, and tell SettingsActivity the chosen
 * label. The host calls requestFocusFirstItem and the back-arrow fade methods when this panel
 * gains or loses control; every preference access expects the context to be a SettingsActivity.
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
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentOpenGlBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class FragmentOpenGL : Fragment() {
    /**
     * Set in onCreateView and accessed only through safe calls, so calls made before the view
     * exists leave the UI untouched.
     */
    private var binding: FragmentOpenGlBinding? = null
    /**
     * Only "checked" means enabled; "" and "unchecked" are both treated as disabled by every check
     * in this class.
     */
    var openGL: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOpenGlBinding.inflate(inflater, container, false)
        // Any exception here is swallowed, for example a non-SettingsActivity context or null
        // prefs; openGL then stays "" and the radios keep their layout defaults.
        try {
            openGL =
                (context as SettingsActivity).sharedPrefs!!.getString(
                    AppConst.LOGIN_PREF_OPENGL,
                    ""
                )!!
            // A missing key yields "" and shows disabled; "checked" shows enabled; any other
            // stored value is normalised to "" and also shows disabled.
            if (openGL == "") {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
            } else if (openGL == "checked") {
                openGL = "checked"
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
            } else {
                openGL = ""
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
            }
        } catch (ex: java.lang.Exception) {
        }
        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    private fun setupFocusChangeListener() {
        // Each container gets its own listener, which tells them apart only by view tag, so the
        // layout tags must be "container_enabled" and "container_disabled" or no recolouring
        // happens.
        binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener()

    }
    fun hideBackNavigation() {
        // Fades the back arrow's alpha from 1 to 0 over 300 ms, the reverse of showBackNavigation.
        val scaleAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        scaleAnimator.duration = 300

        scaleAnimator.start()
    }
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // A focused row turns its radio tint and label white; losing focus restores the theme
            // colour resolved from R.attr.community_tab_red.
            if (hasFocus) {
                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvEnabled?.setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.white, null
                        )
                    )
                } else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvDisabled?.setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.white, null
                        )
                    )
                }
            } else {
                val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.community_tab_red)
                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(
                        colorAccordingToTheme
                    )
                    binding?.tvEnabled?.setTextColor(
                        colorAccordingToTheme
                    )
                } else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(
                        colorAccordingToTheme
                    )
                    binding?.tvDisabled?.setTextColor(
                        colorAccordingToTheme
                    )
                }
            }
        }
    }

    /**
     * Re-syncs the radios from openGL and focuses the row for the current choice, so D-pad
     * navigation starts on the active option.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (openGL == "checked") {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerEnabled?.requestFocus()
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerDisabled?.requestFocus()
            }
        } catch (ex: java.lang.Exception) {
        }
    }

    fun setupclickListeners() {
        // apply() writes asynchronously; the field and radios update immediately, and the activity
        // receives the localised "enabled" string.
        binding?.containerEnabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putString(AppConst.LOGIN_PREF_OPENGL, "checked")?.apply()
            openGL = "checked"
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateOpenGLSettings(getString(R.string.enabled));
            }
        }

        binding?.containerDisabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putString(AppConst.LOGIN_PREF_OPENGL, "")?.apply()
            openGL = "unchecked"
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateOpenGLSettings(getString(R.string.disabled));
            }
        }
    }
    fun showBackNavigation() {
        // Fades the back arrow in from alpha 0 to 1 over 300 ms; requestFocusFirstItem triggers it
        // on entry.
        val scaleAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        scaleAnimator.duration = 300
        scaleAnimator.start()

    }
}
