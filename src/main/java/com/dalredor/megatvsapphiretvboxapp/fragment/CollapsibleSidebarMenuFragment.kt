/*
 * Shows a two-option setting that turns a collapsible sidebar menu on or off. onCreateView
 * inflates the binding, reads the stored status through Common and syncs the radio buttons, the
 * sidebar icon container and a locale-dependent hint. Clicking a row saves the new status, raises
 * an AppConst flag and passes a show/hide label to a hosting SettingsActivity. The host calls
 * requestFocusFirstItem to move focus into the fragment, which fades in the back arrow. A shared
 * focus listener paints the focused row white and restores the theme text colour when focus
 * leaves.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.res.ResourcesCompat

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentCollapsibleSidebarMenuBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class CollapsibleSidebarMenuFragment : Fragment() {
    private var binding: FragmentCollapsibleSidebarMenuBinding? = null
    /**
     * Mirrors the saved status as "visible" or "gone"; it stays empty until onCreateView reads it,
     * so before that both click guards pass.
     */
    private var collapsibleSidebarMenuStatus: String = ""

    /**
     * Sets both radio buttons explicitly so only the disabled one is checked, and hides
     * containerSidebarIcon.
     */
    private fun collapsibleSidebarDisabled() {
        binding?.rbEnabled?.isChecked = false
        binding?.rbDisabled?.isChecked = true
        binding?.containerSidebarIcon?.visibility = View.GONE
    }

    private fun collapsibleSidebarEnabled() {
        binding?.rbEnabled?.isChecked = true
        binding?.rbDisabled?.isChecked = false
        binding?.containerSidebarIcon?.visibility = View.VISIBLE
    }

    /**
     * Both rows share one listener class, which tells them apart by view tag.
     */
    private fun setupFocusChangeListener() {
        binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    private fun setupclickListeners() {
        binding?.containerEnabled?.setOnClickListener {
            // Skips clicks on the option that is already active, so there is no repeated write,
            // flag or host update.
            if (collapsibleSidebarMenuStatus != "visible") {
                Common.setCollapsibleSidebarMenuVisibilityStatus(requireContext(), "visible")
                collapsibleSidebarMenuStatus = "visible"
                collapsibleSidebarEnabled()
                // Raised only after the new value has been saved and the UI updated.
                AppConst.setShouldCheckCollapsibleSidebarMenuStatus(true)
                (context as? SettingsActivity)?.updateCollapsibleSidebarMenuSettings(getString(R.string.show))
            }
        }
        // Same as the enabled branch but for "gone"; the host receives the hide label.
        binding?.containerDisabled?.setOnClickListener {
            if (collapsibleSidebarMenuStatus != "gone") {
                Common.setCollapsibleSidebarMenuVisibilityStatus(requireContext(), "gone")
                collapsibleSidebarMenuStatus = "gone"
                collapsibleSidebarDisabled()
                AppConst.setShouldCheckCollapsibleSidebarMenuStatus(true)
                (context as? SettingsActivity)?.updateCollapsibleSidebarMenuSettings(getString(R.string.hide))
            }
        }
    }

    /**
     * Animates ivBack alpha from 1 to 0 over 300 ms. Each call builds a new animator that starts
     * from 1, whatever the current alpha is.
     */
    fun hideBackNavigation() {
        val anim = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        anim.duration = 300
        anim.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCollapsibleSidebarMenuBinding.inflate(inflater, container, false)
        try {
            // Any stored value other than "visible", including an empty one, shows the disabled
            // state; an exception leaves the layout's default state.
            collapsibleSidebarMenuStatus = Common.getCollapsibleSidebarMenuVisibilityStatus(requireContext())
            if (collapsibleSidebarMenuStatus == "visible") {
                collapsibleSidebarEnabled()
            } else {
                collapsibleSidebarDisabled()
            }
        } catch (_: Exception) {
        }
        try {
            // RTL locales get the wording for the top-left side, all others the top-right wording.
            if (Common.isSelectedLocaleRTL(requireContext())) {
                binding?.tvHint?.text = getString(R.string.show_hide_collapsible_sidebar_menu_at_top_left_side_in_movies_or_series_section)
            } else {
                binding?.tvHint?.text = getString(R.string.show_hide_collapsible_sidebar_menu_at_top_right_side_in_movies_or_series_section)
            }
        } catch (_: Exception) {
        }
        // Listeners are attached to each new binding, because onCreateView replaces the previous
        // one.
        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    /**
     * Fades the back arrow in, re-applies the state held in the field, then focuses the row of the
     * current option so focus starts on the checked one.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (collapsibleSidebarMenuStatus == "visible") {
                collapsibleSidebarEnabled()
                binding?.containerEnabled?.requestFocus()
            } else {
                collapsibleSidebarDisabled()
                binding?.containerDisabled?.requestFocus()
            }
        } catch (_: Exception) {
        }
    }

    fun showBackNavigation() {
        val anim = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        anim.duration = 300
        anim.start()
    }

    /**
     * Declared inner so it can reach binding and resources.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // The focused row's radio tint and label turn white.
            if (hasFocus) {
                when {
                    v?.tag == "container_enabled" -> {
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.tvEnabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }

                    v?.tag == "container_disabled" -> {
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.tvDisabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }
                }
            } else {
                // On focus loss the colour comes from the theme's text_color attribute, so it
                // follows the active theme.
                val color = Common.getColorAccordingToTheme(context, R.attr.text_color)
                when {
                    v?.tag == "container_enabled" -> {
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(color)
                        binding?.tvEnabled?.setTextColor(color)
                    }

                    // A null tag becomes an empty string, so a view with no tag matches neither
                    // branch and is left unchanged.
                    v?.tag ?: "" == "container_disabled" -> {
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(color)
                        binding?.tvDisabled?.setTextColor(color)
                    }
                }
            }
        }
    }
}
