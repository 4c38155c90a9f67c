/*
 * Lets the user choose between two EPG timeline options inside SettingsActivity and saves the
 * choice in that activity's shared preferences. onCreateView reads the stored option to check one
 * of two radio buttons, then attaches click and focus listeners to the two option containers. A
 * click writes that container's value and checks its radio button while unchecking the other, so
 * the two stay mutually exclusive. Focus turns the focused container's radio and label white, and
 * losing focus restores the theme text color. requestFocusFirstItem fades the back arrow in and
 * focuses the checked option, while hideBackNavigation fades the arrow out.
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
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentEPGTimelineBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class EPGTimelineFragment : Fragment() {
    private var binding: FragmentEPGTimelineBinding? = null
    /**
     * Holds the option read in onCreateView and stays empty until then.
     */
    private var savedEPGTimelineOption: String = ""

    private fun setupFocusChangeListener() {
        binding?.containerChannelsWithEpg?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerShowAllChannels?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEPGTimelineBinding.inflate(inflater, container, false)

        try {
            // The cast throws if the host is not SettingsActivity, and a null sharedPrefs makes
            // the !! below throw. Either way the catch leaves the radio buttons as inflated, and
            // the listeners are still attached.
            val sharedPrefs = (context as SettingsActivity).sharedPrefs
            savedEPGTimelineOption = sharedPrefs?.getString(
                AppConst.LOGIN_PREF_EPG_TIMELINE_OPTION,
                AppConst.default_EPG_TIMELINE_OPTION
            )!!
            // Any stored value other than the default, such as "only_having_epg", checks
            // the EPG-only option.
            if (savedEPGTimelineOption == AppConst.default_EPG_TIMELINE_OPTION) {
                binding?.rbShowAllChannels?.isChecked = true
                binding?.rbChannelsWithEpg?.isChecked = false
            } else {
                binding?.rbShowAllChannels?.isChecked = false
                binding?.rbChannelsWithEpg?.isChecked = true
            }
        } catch (e: Exception) {
        }
        // Listeners are attached even when reading the preference failed.
        setupClickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    /**
     * Chooses the focus target from the checked state. If binding is null, the !! throws and the
     * catch skips focusing, but the fade-in has already started.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (binding?.rbChannelsWithEpg?.isChecked!!) {
                binding?.containerChannelsWithEpg?.requestFocus()
            } else {
                binding?.containerShowAllChannels?.requestFocus()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * One listener serves both containers and tells them apart only by view tag, so the layout
     * tags must equal these strings. Views with any other tag are not recolored.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (view?.tag == "container_channels_with_epg") {
                    binding?.rbChannelsWithEpg?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                    binding?.tvChannelsWithEpg?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view?.tag == "container_show_all_channels") {
                    binding?.rbShowAllChannels?.buttonTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                    binding?.tvShowAllChannels?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }
            } else {
                // The theme text color is resolved once and used to restore whichever container
                // lost focus.
                val value =
                    Common.getColorAccordingToTheme(context, R.attr.text_color)
                if (view?.tag == "container_channels_with_epg") {
                    binding?.rbChannelsWithEpg?.buttonTintList = ColorStateList.valueOf(value)
                    binding?.tvChannelsWithEpg?.setTextColor(value)
                } else if (view?.tag == "container_show_all_channels") {
                    binding?.rbShowAllChannels?.buttonTintList = ColorStateList.valueOf(value)
                    binding?.tvShowAllChannels?.setTextColor(value)
                }
            }
        }
    }


    /**
     * Each click saves the option with apply, which writes asynchronously, and mirrors it on the
     * radio buttons at once.
     */
    fun setupClickListeners() {
        binding?.containerChannelsWithEpg?.setOnClickListener {
            //  store pref as selected
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putString(
                    AppConst.LOGIN_PREF_EPG_TIMELINE_OPTION,
                    "only_having_epg"
                )
                ?.apply()
            binding?.rbChannelsWithEpg?.isChecked = true
            binding?.rbShowAllChannels?.isChecked = false
        }
        // This stores the default value, which onCreateView maps back to show-all-channels.
        binding?.containerShowAllChannels?.setOnClickListener {
            //  store pref as selected
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putString(
                    AppConst.LOGIN_PREF_EPG_TIMELINE_OPTION,
                    AppConst.default_EPG_TIMELINE_OPTION
                )
                ?.apply()
            binding?.rbShowAllChannels?.isChecked = true
            binding?.rbChannelsWithEpg?.isChecked = false
        }
    }

    fun hideBackNavigation() {
        // The alpha animates from 1 to 0 over 300 ms, always starting at 1, so an arrow that is
        // already hidden briefly reappears before fading.
        val backArrowFadeOut = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).apply {
            duration = 300
        }
        backArrowFadeOut.start()
    }

    fun showBackNavigation() {
        // This mirrors hideBackNavigation, going from 0 to 1 over 300 ms regardless of the current
        // alpha.
        val backArrowFadeIn = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).apply {
            duration = 300
        }
        backArrowFadeIn.start()
    }
}
