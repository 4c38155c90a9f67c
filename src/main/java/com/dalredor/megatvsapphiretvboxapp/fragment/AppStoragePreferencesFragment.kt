/*
 * Shows which storage mode the app uses as a read-only title and description. Cloud text appears
 * when Common.getAppStoragePreferenceMode equals AppConst.APP_STORAGE_PREF_MODE_FIREBASE, and
 * every other mode shows local text. The screen has a single focusable container, whose title
 * turns white on focus and back to the theme text color when focus leaves. The host calls
 * requestFocusFirstItem to fade the back arrow in and focus the container, and hideBackNavigation
 * to fade the arrow out.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.res.ResourcesCompat

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentAppStoragePreferencesBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class AppStoragePreferencesFragment : Fragment() {
    /**
     * Holds the context stored in onAttach, shadowing the Fragment property of the same name. The
     * focus listener uses it to resolve the theme color.
     */
    private var context: Context? = null
    private var binding: FragmentAppStoragePreferencesBinding? = null

    private fun setupFocusChangeListener() {
        if (binding != null && binding?.containerStorageTitle != null) {
            binding?.containerStorageTitle?.onFocusChangeListener =
                OnFocusChangeAccountListener()
        }
    }

    /**
     * Fades the back arrow from opaque to transparent over 300 ms. Unlike the permissions screen,
     * there is no note to hide here.
     */
    fun hideBackNavigation() {
        val fadeOut: ObjectAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        fadeOut.duration = 300
        fadeOut.start()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            this.context = context
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAppStoragePreferencesBinding.inflate(inflater, container, false)
        try {
            // The mode is read once, when the view is created. A later mode change is reflected
            // only when the view is recreated.
            if (Common.getAppStoragePreferenceMode(requireContext()) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                if (binding != null && binding?.appStoragePreferenceTitle != null)
                    binding?.appStoragePreferenceTitle?.text = getString(R.string.cloud_storage)
                if (binding != null && binding?.appStoragePreferenceDescription != null)
                    binding?.appStoragePreferenceDescription?.text =
                        getString(R.string.cloud_storage_description)
            } else {
                if (binding != null && binding?.appStoragePreferenceTitle != null)
                    binding?.appStoragePreferenceTitle?.text = getString(R.string.local_storage)
                if (binding != null && binding?.appStoragePreferenceDescription != null)
                    binding?.appStoragePreferenceDescription?.text =
                        getString(R.string.local_storage_description)
            }
        } catch (e: Exception) {
        }
        // Attached after inflation so the container exists when the listener is set.
        setupFocusChangeListener()
        return binding?.root
    }

    /**
     * Fades the arrow in, then gives focus to the only focusable row so D-pad input starts there.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (binding != null && binding?.containerStorageTitle != null) {
                binding?.containerStorageTitle?.requestFocus()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Fades the back arrow from transparent to opaque over 300 ms.
     */
    fun showBackNavigation() {
        val fadeIn: ObjectAnimator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        fadeIn.duration = 300
        fadeIn.start()

    }

    /**
     * Reacts only to the view tagged "container_storage_title". Any exception while recoloring is
     * swallowed, leaving the title color unchanged.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            try {
                if (hasFocus) {
                    if (v?.tag == "container_storage_title") {
                        if (binding != null && binding?.appStoragePreferenceTitle != null)
                            binding?.appStoragePreferenceTitle?.setTextColor(
                                ResourcesCompat.getColor(
                                    resources,
                                    R.color.white,
                                    null
                                )
                            )
                    }
                } else {
                    // Resolved from the theme's text_color attribute using the context stored in
                    // onAttach.
                    val colorPrimary = Common.getColorAccordingToTheme(context, R.attr.text_color)
                    if (v?.tag == "container_storage_title") {
                        if (binding != null && binding?.appStoragePreferenceTitle != null)
                            binding?.appStoragePreferenceTitle?.setTextColor(colorPrimary)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
