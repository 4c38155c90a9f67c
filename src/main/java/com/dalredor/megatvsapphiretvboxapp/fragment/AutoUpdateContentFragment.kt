/*
 * Builds the settings pane that switches automatic content updating on or off and picks an update
 * interval of 6 or 12 hours or 1, 2 or 3 days. On creation it reads the saved on/off state and
 * interval from Common and mirrors them in the radio buttons and check icons. A lifecycle
 * coroutine reads import-status rows on the IO dispatcher and shows the time of the first
 * downloaded row. Click listeners write each choice back through Common setters and report it to
 * the hosting SettingsActivity. A shared focus listener turns the focused row white and restores
 * the theme text color on blur, while requestFocusFirstItem and the back-arrow fades serve as
 * entry points when focus moves into or out of this pane.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment


import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentAutoUpdateContentBinding
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoUpdateContentFragment : Fragment() {
    /**
     * Nullable view binding, assigned in onCreateView; every access goes through safe calls, so
     * methods run before inflation do nothing.
     */
    private var binding:FragmentAutoUpdateContentBinding?=null
    /**
     * Handle to the last-updated lookup, kept so that a later onCreateView can cancel an earlier
     * lookup that is still pending.
     */
    private var lastUpdatedPlaylistJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAutoUpdateContentBinding.inflate(inflater, container, false)

        try {
            // When enabled, the duration list is fully opaque and focusable, and the saved
            // interval gets its check icon. When disabled, the list is dimmed to half alpha,
            // blocked from focus so D-pad navigation cannot enter it, and all five check icons and
            // the last-updated row are hidden.
            if (Common.checkAutoUpdateContentStatus(context)) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerLastUpdatedDuration?.visibility = View.VISIBLE
                binding?.containerDuration?.alpha = 1f
                Common.unBlockFocus(binding?.containerDuration)
                selectAutoUpdateContentDuration()
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerDuration?.alpha = 0.5f
                Common.blockFocus(binding?.containerDuration)
                binding?.iv6Hours?.visibility = View.INVISIBLE
                binding?.iv12Hours?.visibility = View.INVISIBLE
                binding?.iv1Day?.visibility = View.INVISIBLE
                binding?.iv2Day?.visibility = View.INVISIBLE
                binding?.iv3Day?.visibility = View.INVISIBLE
                binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE
            }
        } catch (_: Exception) {
        }

        // The job lives in the fragment's lifecycleScope, not the view's, so it can outlive a
        // destroyed view. Because it writes through the binding field, which now points at the new
        // views, an old job left running would race the new one.
        try {
            if (lastUpdatedPlaylistJob != null) {
                lastUpdatedPlaylistJob?.cancelChildren()
            }
            if (lastUpdatedPlaylistJob != null) {
                lastUpdatedPlaylistJob?.cancel()
            }
        } catch (_: Exception) {
        }

        try {
            // Shows the time of the last completed content download
            lastUpdatedPlaylistJob = lifecycleScope.launch(Dispatchers.Main) {
                // The half-second suspend does not block the main thread, and a cancellation
                // during it ends the job before any repository query.
                delay(500)
                var item = arrayListOf<ImportStatusModel>()
                var epgDownloadedDateTime = ""
                var isFount = false
                withContext(Dispatchers.IO) {
                    try {
                        // A null repository gives an empty list, and null rows are dropped. Any
                        // exception, including requireContext on a detached fragment, leaves the
                        // list empty, which hides the last-updated row below.
                        item = ArrayList(Common.repo?.getDateDBStatus(Common.getUserID(requireContext()))?.filterNotNull() ?: arrayListOf())
                    } catch (_: Exception) {
                    }
                }
                if (!item.isNullOrEmpty()) {
                    for (i in item) {
                        // Only the first row in repository order with the downloaded status is
                        // used; later matching rows are ignored.
                        if (i.status == AppConst.DOWNLOADED_STATUS) {
                            epgDownloadedDateTime = i.time ?: ""
                            isFount = true
                            break
                        }
                    }
                    // The time string must parse as a Long. A null time (mapped to "") or a
                    // non-numeric value such as "abc" fails toLongOrNull and hides the row instead
                    // of showing text.
                    if (isFount && epgDownloadedDateTime.toLongOrNull() != null) {
                        val timestampInMillis = epgDownloadedDateTime.toLong()
                        val showDate = Common.convertTimeStampValue(timestampInMillis, false)
                        binding?.tvLastUpdated?.text = showDate
                    } else {
                        // The row is hidden even when auto-update is enabled, because there is no
                        // usable download time to display.
                        binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE
                    }
                } else {
                    binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE
                }
            }
        } catch (_: Exception) {
        }

        // Listeners are attached after the initial state is applied, so the setup above triggers
        // no click handlers.
        setupClickListener()

        // The !! calls cannot fail here, because the binding was inflated a few lines above. Each
        // container gets its own listener, but the listener branches on the tag of the view that
        // changed focus.
        binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.containerEnabled!!)
        binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.containerDisabled!!)
        binding?.container6Hours?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container6Hours!!)
        binding?.container12Hours?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container12Hours!!)
        binding?.container1Day?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container1Day!!)
        binding?.container2Day?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container2Day!!)
        binding?.container3Day?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container3Day!!)

        return binding?.root
    }

    /**
     * Wires the two on/off rows and the five interval rows. Each handler updates the visible state
     * first, then persists the change through Common, then notifies SettingsActivity.
     */
    fun setupClickListener() {
        // Enabling restores the list's opacity and focus, routes D-pad down from both radio rows
        // to the 6-hours row, re-checks the stored interval, persists true, and reports "enabled"
        // with a false flag.
        binding?.containerEnabled?.setOnClickListener { view ->
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false
            binding?.containerDuration?.alpha = 1f
            Common.unBlockFocus(binding?.containerDuration)
            binding?.containerLastUpdatedDuration?.visibility = View.VISIBLE
            try {
                binding?.containerEnabled?.nextFocusDownId = R.id.container_6_hours
                binding?.containerDisabled?.nextFocusDownId = R.id.container_6_hours
            } catch (_: Exception) {
            }
            selectAutoUpdateContentDuration()

            Common.setAutoUpdateContentStatus(requireContext(), true)

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoUpdateContentSettings(getString(R.string.enabled), false)
            }
        }

        // Disabling clears every check icon, persists false, hides the last-updated row, and
        // reports "disabled" with a true flag; the stored interval itself is left untouched.
        binding?.containerDisabled?.setOnClickListener { view ->
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true
            binding?.containerDuration?.alpha = 0.5f
            Common.blockFocus(binding?.containerDuration)
            unselectAllEpisodeTime()

            Common.setAutoUpdateContentStatus(requireContext(), false)
            binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoUpdateContentSettings(getString(R.string.disabled), true)
            }
        }

        // Each interval stores a number plus a unit string: 6/"hours", 12/"hours", 1/"day",
        // 2/"days", 3/"days". selectAutoUpdateContentDuration accepts both "day" and "days", so
        // these pairs all map back to their own icon.
        binding?.container6Hours?.setOnClickListener { view ->
            unselectAllEpisodeTime()
            binding?.iv6Hours?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 6)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "hours")

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container12Hours?.setOnClickListener { view ->
            unselectAllEpisodeTime()
            binding?.iv12Hours?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 12)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "hours")

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container1Day?.setOnClickListener { view ->
            unselectAllEpisodeTime()
            binding?.iv1Day?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 1)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "day")

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container2Day?.setOnClickListener { view ->
            unselectAllEpisodeTime()
            binding?.iv2Day?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 2)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "days")

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container3Day?.setOnClickListener { view ->
            unselectAllEpisodeTime()
            binding?.iv3Day?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 3)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "days")

            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }
    }

    /**
     * Dispatches on the tag strings of the focused view, which must match the tags set in the
     * layout. Rows with any other tag are not restyled.
     */
    inner class OnFocusChangeAccountListener(private val view: View) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Gaining focus paints the row's control and label white. The Enabled row and the
            // three day rows also set the navigation flag to true, and the Disabled row sets it to
            // false, while the two hour rows leave it unchanged.
            if (hasFocus) {
                try {
                    if (v?.tag == "container_enable") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.tvEnabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    } else if (v?.tag == "container_disable") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(false)
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null))
                        binding?.tvDisabled?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    } else if (v?.tag == "container_6_hours") {
                        // SRC_IN keeps only the icon's alpha shape and fills it with white.
                        binding?.iv6Hours?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        binding?.tv6Hours?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    } else if (v?.tag == "container_12_hours") {
                        binding?.iv12Hours?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        binding?.tv12Hours?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    } else if (v?.tag == "container_1_day") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding?.iv1Day?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        binding?.tv1Day?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    } else if (v?.tag == "container_2_day") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding?.iv2Day?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        binding?.tv2Day?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    } else if (v?.tag == "container_3_day") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding?.iv3Day?.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        binding?.tv3Day?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    }
                } catch (_: Exception) {
                }
            } else {
                // This theme color is read outside the try block, so an exception from it is not
                // swallowed by the empty catch below.
                val colorCode = Common.getColorAccordingToTheme(context, R.attr.text_color)
                try {
                    if (v?.tag == "container_enable") {
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(colorCode)
                        binding?.tvEnabled?.setTextColor(colorCode)
                    } else if (v?.tag == "container_disable") {
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(colorCode)
                        binding?.tvDisabled?.setTextColor(colorCode)
                    } else if (v?.tag == "container_6_hours") {
                        // The single-argument setColorFilter uses SRC_ATOP mode, unlike the SRC_IN
                        // used when focus is gained.
                        binding?.iv6Hours?.setColorFilter(colorCode)
                        binding?.tv6Hours?.setTextColor(colorCode)
                    } else if (v?.tag == "container_12_hours") {
                        binding?.iv12Hours?.setColorFilter(colorCode)
                        binding?.tv12Hours?.setTextColor(colorCode)
                    } else if (v?.tag == "container_1_day") {
                        binding?.iv1Day?.setColorFilter(colorCode)
                        binding?.tv1Day?.setTextColor(colorCode)
                    } else if (v?.tag == "container_2_day") {
                        binding?.iv2Day?.setColorFilter(colorCode)
                        binding?.tv2Day?.setTextColor(colorCode)
                    } else if (v?.tag == "container_3_day") {
                        binding?.iv3Day?.setColorFilter(colorCode)
                        binding?.tv3Day?.setTextColor(colorCode)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Maps the stored unit and number to one check icon. For example, 2 with "days" calls
     * selectAutoUpdate2days. Combinations with no branch, such as "hours" with 3 or "day" with 6,
     * leave the icons as they were.
     */
    private fun selectAutoUpdateContentDuration() {
        val value = Common.getAutoUpdateContentHoursOrDays(requireContext())
        val autoUpdateDuration = Common.getAutoUpdateContentDuration(requireContext())
        when (value) {
            "hours", "hour" -> {
                when (autoUpdateDuration) {

                    6 -> selectAutoUpdate6Hours()
                    12 -> selectAutoUpdate12Hours()
                }

            }

            "day", "days" -> {
                when (autoUpdateDuration) {

                    1 -> selectAutoUpdate1day()
                    2 -> selectAutoUpdate2days()
                    3 -> selectAutoUpdate3days()
                }
            }
        }
    }

    /**
     * Hides all five check icons. Click handlers call this before showing the new icon, so at most
     * one stays visible.
     */
    fun unselectAllEpisodeTime() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    /**
     * Each select method sets exactly one icon to VISIBLE and the other four to INVISIBLE.
     * INVISIBLE, rather than GONE, keeps the row layout from shifting.
     */
    fun selectAutoUpdate6Hours() {
        binding?.iv6Hours?.visibility = View.VISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate12Hours() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.VISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate1day() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.VISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate2days() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.VISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate3days() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.VISIBLE
    }

    /**
     * Fades in the back arrow, re-syncs the radio buttons from the stored status, and focuses the
     * Enabled row. When enabled, D-pad down from either radio row leads to the 6-hours row. When
     * disabled, it points back to the Enabled row, so focus cannot reach the blocked interval
     * list.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            if (Common.checkAutoUpdateContentStatus(requireContext())) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerEnabled?.requestFocus()
                binding?.containerEnabled?.nextFocusDownId = R.id.container_6_hours
                binding?.containerDisabled?.nextFocusDownId = R.id.container_6_hours
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerEnabled?.requestFocus()
                binding?.containerEnabled?.nextFocusDownId = R.id.container_enabled
                binding?.containerDisabled?.nextFocusDownId = R.id.container_enabled
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Animates alpha from 0 to 1 over 300 ms. The animation always starts at 0, so calling it
     * while the arrow is already visible makes it blink.
     */
    fun showBackNavigation() {
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        animator.duration = 300
        animator.start()
    }

    /**
     * The reverse fade, from 1 to 0 over 300 ms; it always starts fully opaque, whatever the
     * arrow's current alpha.
     */
    fun hideBackNavigation() {
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        animator.duration = 300
        animator.start()
    }
}
