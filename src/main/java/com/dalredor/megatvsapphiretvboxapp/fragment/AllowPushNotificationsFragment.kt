/*
 * Shows an enabled/disabled choice for whether the app may draw over other apps, and sends the
 * user to the system overlay-permission screen when the option they pick differs from the current
 * grant. The grant is cached in isDrawOverOtherAppsPermissionGranted. Only onResume refreshes it,
 * so returning from system settings re-syncs the radio buttons, while requestFocusFirstItem and
 * hideBackNavigation read the cached value. The host drives the back-arrow fades and the
 * manual-steps note through the public show/hide methods. hideBackNavigation also reports the
 * status text to a hosting SettingsActivity.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.res.ResourcesCompat

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentAllowPushNotificationsBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class AllowPushNotificationsFragment : Fragment() {
    /**
     * Set in onCreateView. Every member reaches the views through safe calls on it.
     */
    private var binding: FragmentAllowPushNotificationsBinding? = null
    /**
     * Stays false until the first onResume. Later it changes only when checkPermissionStatus
     * succeeds.
     */
    private var isDrawOverOtherAppsPermissionGranted: Boolean = false

    private fun checkPermissionStatus() {
        try {
            // requireContext throws when the fragment is detached. The catch then leaves the
            // previous cached value in place.
            isDrawOverOtherAppsPermissionGranted = Common.getDrawOverOtherAppsPermissionStatus(
                requireContext())
        } catch (e: Exception) {
        }
    }

    /**
     * Hides the manual-steps note and its heading. showHint is the counterpart that makes them
     * visible.
     */
    private fun hideHint() {
        try {
            if (binding != null && binding?.tvNote != null) binding?.tvNote?.visibility =
                View.GONE
            if (binding != null && binding?.tvNoteHeading != null) binding?.tvNoteHeading?.visibility =
                View.GONE
        } catch (e: Exception) {
        }
    }

    /**
     * Below API 23 (M) this does nothing. The "package:" URI opens the overlay setting for this
     * app rather than the full list, and a failure to start the activity is swallowed.
     */
    private fun redirectUserToPermissionScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireContext().packageName)
                    )
                )
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * Each container gets its own listener instance. The listener tells them apart by view tag,
     * not by instance.
     */
    private fun setupFocusChangeListener() {
        if (binding != null && binding?.containerEnabled != null) {
            binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener()
        }
        if (binding != null && binding?.containerDisabled != null) {
            binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener()
        }
    }

    // Each option opens the overlay permission screen only when choosing it would change the current state.
    private fun setupclickListeners() {
        if (binding != null && binding?.containerEnabled != null) {
            binding?.containerEnabled?.setOnClickListener(
                View.OnClickListener {
                    // Queries the live status rather than the cached flag, so a click right after
                    // returning from settings sees the real grant. For example, when granted,
                    // clicking Enabled does nothing and clicking Disabled opens settings.
                    if (!Common.getDrawOverOtherAppsPermissionStatus(requireContext())) {
                        redirectUserToPermissionScreen()
                    }
                }
            )
        }
        if (binding != null && binding?.containerDisabled != null) {
            binding?.containerDisabled?.setOnClickListener(
                View.OnClickListener {
                    if (Common.getDrawOverOtherAppsPermissionStatus(requireContext())) {
                        redirectUserToPermissionScreen()
                    }
                }
            )
        }
    }


    private fun showHint() {
        try {
            if (binding != null && binding?.tvNote != null) binding?.tvNote?.visibility =
                View.VISIBLE
            if (binding != null && binding?.tvNoteHeading != null) binding?.tvNoteHeading?.visibility =
                View.VISIBLE
        } catch (e: Exception) {
        }
    }


    /**
     * Hides the note and passes the cached status to the host as localized "allowed"/"not allowed"
     * text. It then fades the back arrow from opaque to transparent over 300 ms.
     */
    fun hideBackNavigation() {
        hideHint()
        val permission_new_update_status: String
        if (isDrawOverOtherAppsPermissionGranted == true) {
            permission_new_update_status = getString(R.string.allowed)
        } else {
            permission_new_update_status = getString(R.string.not_allowed)
        }
        // This local shadows the property and is null when the fragment is detached. The is-check
        // then fails and the host is not notified.
        val context = context
        if (context is SettingsActivity) {
            (context as SettingsActivity?)!!.updateAllowPushNotificationSettings(
                permission_new_update_status
            )
        }
        val fadeOut: ObjectAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        fadeOut.duration = 300
        fadeOut.start()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentAllowPushNotificationsBinding.inflate(inflater, container, false)
        if (binding != null) {
            try {
                if (binding?.tvHint != null)
                    // The app name is substituted as the format argument of the hint string.
                    binding?.tvHint?.text = resources.getString(
                        R.string.please_allow_appname_pro_to_draw_over_other_apps_to_receive_latest_notifications_on_android_tv,
                        resources.getString(R.string.app_name)
                    )
            } catch (e: Exception) {
            }
        }
        // The note starts hidden and becomes visible only through showBackNavigation.
        hideHint()
        try {
            val headingText =
                getString(R.string.if_you_re_unable_to_click_the_or_button_you_need_to_manually_enable_this_setting_on_your_tv)
            if (binding != null && binding?.tvNoteHeading != null) binding?.tvNoteHeading?.text =
                headingText
            val tvNoteText = getString(
                R.string._1_open_tv_b_settings_b_br_2_navigate_to_b_apps_b_br_3_under_the_b_permissions_b_section_select_b_special_app_access_b_br_4_choose_b_display_over_other_apps_b_br_5_enable_or_disable_the_b_smarters_pro_b_app,
                getString(R.string.app_name)
            )
            // The formatted note text is passed through Common.getTextSequenceFromHTML so its
            // markup is rendered rather than shown literally.
            if (binding != null && binding?.tvNote != null) binding?.tvNote?.text =
                tvNoteText?.let { Common.getTextSequenceFromHTML(it) }
        } catch (e: Exception) {
        }
        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here is what updates the screen after the user comes back from the overlay
        // settings screen. The hint container shows only while permission is not granted.
        checkPermissionStatus()
        if (isDrawOverOtherAppsPermissionGranted) {
            binding?.containerHint?.visibility = View.GONE
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false
        } else {
            binding?.containerHint?.visibility = View.VISIBLE
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true
        }
    }

    /**
     * Applies the same sync as onResume but from the cached flag, then focuses the option matching
     * the current state. For example, when not granted, the Disabled row gets D-pad focus.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (isDrawOverOtherAppsPermissionGranted == true) {
                binding?.containerHint?.visibility = View.GONE
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerEnabled?.requestFocus()
            } else {
                binding?.containerHint?.visibility = View.VISIBLE
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerDisabled?.requestFocus()
            }
        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * Fades the back arrow in over 300 ms, then reveals the manual-steps note.
     */
    fun showBackNavigation() {
        val fadeIn: ObjectAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        fadeIn.duration = 300
        fadeIn.start()

        showHint()
    }

    /**
     * Matches views by the tag strings "container_enabled" and "container_disabled". Views with
     * any other tag are left unchanged. On focus, the row's radio tint and label turn white, and
     * on focus loss they return to the theme text color.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (v?.tag == "container_enabled") {
                    if (binding != null && binding?.rbEnabled != null)
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    if (binding != null && binding?.tvEnabled != null)
                        binding?.tvEnabled?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                } else if (v?.tag == "container_disabled") {
                    if (binding != null && binding?.rbDisabled != null)
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    if (binding != null && binding?.tvDisabled != null)
                        binding?.tvDisabled?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                }
            } else {
                // The theme color is resolved from the text_color attribute on every focus loss.
                val colorPrimary = Common.getColorAccordingToTheme(context, R.attr.text_color)
                if (v?.tag == "container_enabled") {
                    if (binding != null && binding?.rbEnabled != null)
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(colorPrimary)
                    if (binding != null && binding?.tvEnabled != null)
                        binding?.tvEnabled?.setTextColor(colorPrimary)
                } else if (v?.tag == "container_disabled") {
                    if (binding != null && binding?.rbDisabled != null)
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(colorPrimary)
                    if (binding != null && binding?.tvDisabled != null)
                        binding?.tvDisabled?.setTextColor(colorPrimary)
                }
            }
        }
    }
}
