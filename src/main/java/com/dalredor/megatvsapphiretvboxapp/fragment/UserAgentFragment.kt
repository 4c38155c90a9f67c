/*
 * Lets the user view and edit the user agent string kept in SettingsActivity's shared preferences.
 * On creation it fills the text field from LOGIN_PREF_USER_AGENT, falling back to
 * AppConst.USER_AGENT when nothing is stored, then wires the save button. Saving rejects empty
 * input with a toast; otherwise it writes the preference and hands the new value to the activity's
 * updateUserAgentSettings. The back icon fades in when focus moves into the field, and the save
 * label turns white while the button has focus.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.res.ResourcesCompat
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentUserAgentBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class UserAgentFragment : Fragment() {

    var binding: FragmentUserAgentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentUserAgentBinding.inflate(inflater, container, false)
        // If the host is not a SettingsActivity the cast throws; the exception is caught, so the
        // field keeps its layout text and the view is still returned.
        try {
            val sharedPrefs = (context as SettingsActivity).sharedPrefs
            val currentUserAgent = sharedPrefs?.getString(
                AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT)

            binding?.etUserAgent?.setText(currentUserAgent!!)
        } catch (e: Exception) {
        }

        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    /**
     * Shows the back icon first, then moves focus to the text field.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()

        try {
            binding?.etUserAgent?.requestFocus()
        } catch (e: Exception) {
        }
    }

    fun hideBackNavigation() {
        // The fade always starts from alpha 1 and ends at 0 over 300 ms, whatever the icon's
        // current alpha is.
        val ivBackAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        ivBackAnimator.setDuration(300)
        ivBackAnimator.start()
    }

    fun showBackNavigation() {
        val ivBackAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        ivBackAnimator.setDuration(300)
        ivBackAnimator.start()
    }

    private fun setupFocusChangeListener() {
        binding?.btnSave?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType") override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (view?.tag == "btn_save") {
                    binding?.tvSave?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                }
            } else {
                // Resolved from the theme attribute on each focus loss, so the restored colour
                // matches the active theme.
                val primaryTextColor = Common.getColorAccordingToTheme(context, R.attr.text_color)

                if (view?.tag == "btn_save") {
                    binding?.tvSave?.setTextColor(primaryTextColor)
                }
            }
        }
    }

    fun setupclickListeners() {
        binding?.btnSave?.setOnClickListener {
            // Null when the binding or the text is missing; isNullOrEmpty rejects both null and
            // the empty string.
            val userAgent = binding?.etUserAgent?.text?.toString()
            if (userAgent.isNullOrEmpty() || userAgent == "") {
                Common.showToast(requireContext(), getString(R.string.invalid_input))
                return@setOnClickListener
            }

            // The confirmation toast is shown before the preference is written.
            Common.showToast(requireContext(), getString(R.string.saved))

            val sharedPrefs = (getContext() as SettingsActivity).sharedPrefs
            // apply commits the edit to memory at once and writes it to disk in the background, so
            // a later read sees the new value.
            sharedPrefs?.edit()?.putString(AppConst.LOGIN_PREF_USER_AGENT, userAgent)?.apply()

            if (getContext() is SettingsActivity) {
                (getContext() as SettingsActivity).updateUserAgentSettings(userAgent)
            }
        }
    }

}
