/*
 * A settings screen for turning automatic cache clearing on or off, with one focusable row for
 * each choice; each row holds a radio button and a label. The saved choice lives in the host
 * SettingsActivity's sharedPrefs under LOGIN_PREF_AUTO_CLEAR_CACHE. onCreateView and
 * requestFocusFirstItem read it to check the matching radio button, and a click on a row writes it
 * and passes the localized label to the activity. A shared focus listener paints the focused row
 * white and the unfocused row in the theme's text color, while the back arrow fades in and out.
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
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentAutoClearCacheBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class AutoClearCacheFragment : Fragment() {

    /**
     * Set in onCreateView and never cleared in this class, so every access goes through safe
     * calls.
     */
    var binding: FragmentAutoClearCacheBinding? = null

    /**
     * One instance is attached to each row, and it tells the rows apart only by their view tag, so
     * the layout tags must match these strings exactly; a view with any other tag is left
     * unchanged.
     */
    inner class OnFocusChangeAccountListener: View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {

                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvEnabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                }
                else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.tvDisabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                }
            } else {
                // This is a resolved color value rather than a resource id, so it is passed
                // straight to setTextColor and ColorStateList.valueOf.
                var themeID = Common.getColorAccordingToTheme(context, R.attr.text_color)
                if (v?.tag == "container_enabled") {
                    binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(themeID)
                    binding?.tvEnabled?.setTextColor(themeID)
                }
                else if (v?.tag == "container_disabled") {
                    binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(themeID)
                    binding?.tvDisabled?.setTextColor(themeID)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentAutoClearCacheBinding.inflate(inflater, container,false)

        // If the host is not a SettingsActivity, or sharedPrefs is null so that the !! fails, the
        // exception is swallowed and both radio buttons keep their layout defaults.
        try {
            var isAutoClear = (context as SettingsActivity).sharedPrefs?.getBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, AppConst.defaultAutoClearCache)
            if (isAutoClear!!) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
            }
        } catch (ex: Exception) {

        }
        // Listeners are attached only after inflation, because they go through binding.
        setupclickListeners()
        setupFocusChangeListener()

        return binding?.root
    }

    /**
     * Called from outside to move focus into this screen, and re-reads the preference so focus
     * lands on the saved option; for example, a saved false checks rbDisabled and focuses
     * containerDisabled.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            var isAutoClear = (context as SettingsActivity).sharedPrefs?.getBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, AppConst.defaultAutoClearCache)
            if (isAutoClear!!) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false

                binding?.containerEnabled?.requestFocus()

            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true

                binding?.containerDisabled?.requestFocus()
            }
        }catch (ex: Exception) {

        }
    }

    fun setupclickListeners() {
        // Both radio buttons are set explicitly, so exactly one shows as checked after a click.
        // The value is saved with apply, which writes to disk asynchronously.
        binding?.containerEnabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()?.putBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, true)?.apply()

            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false

            // Tells the activity which label to show for the new state, using the localized
            // enabled string.
            if (context is SettingsActivity)
                (context as SettingsActivity).updateAutoClearCacheSettings(getString(R.string.enabled))
        }
        binding?.containerDisabled?.setOnClickListener {
            (context as SettingsActivity).sharedPrefs?.edit()?.putBoolean(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, false)?.apply()

            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true

            if (context is SettingsActivity)
                (context as SettingsActivity).updateAutoClearCacheSettings(getString(R.string.disabled))
        }
    }

    private fun setupFocusChangeListener() {
        binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    fun hideBackNavigation() {
        // Fades the back arrow from fully opaque to transparent over 300 ms; showBackNavigation
        // runs the reverse.
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).apply {
            duration = 300
        }
        animator.start()
    }

    fun showBackNavigation() {
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).apply {
            duration = 300
        }
        animator.start()
    }
}
