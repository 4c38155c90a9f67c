/*
 * Builds the settings screen that turns auto-play of the next episode on or off and picks one of
 * six countdown lengths, 10s to 60s. When the view is created it reads the stored on/off flag from
 * the host SettingsActivity's shared preferences. It checks the matching radio button, dims and
 * blocks focus on the duration group when the flag is off, and otherwise shows the stored
 * duration's tick through selectEpisodeTime. Click handlers save each choice, the flag directly
 * and the duration through Common, and report it to the activity through
 * updateAutoPLayNextEpisodeSettings. One focus listener class turns the focused row white and
 * gives it back the theme text color when focus leaves.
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

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentAutoPlayNextEpisodeBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Most paths cast context to SettingsActivity without a check, so the fragment has to be hosted by
 * that activity.
 */
class AutoPlayNextEpisodeFragment : Fragment() {
    /**
     * Set in onCreateView. Nearly every access goes through safe calls, so a member called before
     * the view exists does nothing.
     */
    var binding: FragmentAutoPlayNextEpisodeBinding? = null

    /**
     * The order is: inflate, apply the stored state, attach click listeners, then attach focus
     * listeners. All of these steps use the binding assigned on the first line.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAutoPlayNextEpisodeBinding.inflate(inflater, container, false)
        // This read sits outside the try block. A host that is not a SettingsActivity, or one
        // whose sharedPrefs is null, throws here and stops view creation.
        val isAutoPlayEnabled = (context as SettingsActivity).sharedPrefs?.getBoolean(
            AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos
        )!!
        // Any exception while the initial state is applied is swallowed, which can leave the views
        // only partly updated.
        try {
            if (isAutoPlayEnabled) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                // Full opacity together with unblocked focus marks the duration rows as usable.
                // The disabled branch uses 0.5 opacity and blocked focus instead.
                binding?.containerDuration?.alpha = 1f
                Common.unBlockFocus(binding?.containerDuration)
                // The tick is drawn only in the enabled branch, from the duration that Common has
                // stored.
                selectEpisodeTime()
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerDuration?.alpha = 0.5f
                Common.blockFocus(binding?.containerDuration)
                // No tick shows while auto-play is off. The stored duration stays as it is, so
                // turning auto-play back on restores its tick.
                binding?.iv10s?.visibility = View.INVISIBLE
                binding?.iv20s?.visibility = View.INVISIBLE
                binding?.iv30s?.visibility = View.INVISIBLE
                binding?.iv40s?.visibility = View.INVISIBLE
                binding?.iv50s?.visibility = View.INVISIBLE
                binding?.iv60s?.visibility = View.INVISIBLE
            }
        } catch (exc: Exception) {
        }
        // Click and focus listeners do not depend on each other, so the order of these two steps
        // does not matter.
        setupClickListener()
        // Every row gets its own listener instance. The listener picks what to recolor from the
        // tag of the view it receives, so each row's tag in the layout must equal the string it is
        // compared against, for example "container_10s".
        binding?.containerEnabled?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.containerEnabled!!)
        binding?.containerDisabled?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.containerDisabled!!)
        binding?.container10s?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container10s!!)
        binding?.container20s?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container20s!!)
        binding?.container30s?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container30s!!)
        binding?.container40s?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container40s!!)
        binding?.container50s?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container50s!!)
        binding?.container60s?.onFocusChangeListener = OnFocusChangeAccountListener(binding?.container60s!!)
        return binding?.root
    }

    /**
     * An inner class, so it reaches the fragment's binding, context and resources. On focus gain
     * it paints the row's radio button or tick and its label white. On focus loss it paints them
     * in the theme's text color. It also sets shouldNavigateBetweenScreens: true for the enable
     * row and for the 20s to 60s rows, and false for the disable row.
     */
    inner class OnFocusChangeAccountListener(private val view: View) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    // The tag is compared with equals, so only a String tag with exactly this text
                    // matches. A row without a tag matches no branch and is left unchanged.
                    if (v?.tag == "container_enable") {
                        (context as SettingsActivity).shouldNavigateBetweenScreens = true
                        // The tint is applied through a single-color ColorStateList, so the radio
                        // button stays white in every state.
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                        binding?.tvEnabled?.setTextColor(ResourcesCompat.getColor(resources,R.color.white,null))
                    } else if (v?.tag == "container_disable") {
                        (context as SettingsActivity).shouldNavigateBetweenScreens = false
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                        binding?.tvDisabled?.setTextColor(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                    } else if (v?.tag == "container_10s") {
                        // SRC_IN swaps the icon's color for white and keeps its shape. This 10s
                        // branch leaves shouldNavigateBetweenScreens as it was, unlike the other
                        // duration rows.
                        binding?.iv10s?.setColorFilter(
                            ResourcesCompat.getColor(resources,R.color.white,null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv10s?.setTextColor(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                    } else if (v?.tag == "container_20s") {
                        (context as SettingsActivity).shouldNavigateBetweenScreens = true
                        binding?.iv20s?.setColorFilter(
                            ResourcesCompat.getColor(resources,R.color.white,null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv20s?.setTextColor(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                    } else if (v?.tag == "container_30s") {
                        (context as SettingsActivity).shouldNavigateBetweenScreens = true
                        binding?.iv30s?.setColorFilter(
                            ResourcesCompat.getColor(resources,R.color.white,null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv30s?.setTextColor(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                    } else if (v?.tag == "container_40s") {
                        (context as SettingsActivity).shouldNavigateBetweenScreens = true
                        binding?.iv40s?.setColorFilter(
                            ResourcesCompat.getColor(resources,R.color.white,null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv40s?.setTextColor(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                    } else if (v?.tag == "container_50s") {
                        (context as SettingsActivity).shouldNavigateBetweenScreens = true
                        binding?.iv50s?.setColorFilter(
                            ResourcesCompat.getColor(resources,R.color.white,null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv50s?.setTextColor(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                    } else if (v?.tag == "container_60s") {
                        (context as SettingsActivity).shouldNavigateBetweenScreens = true
                        binding?.iv60s?.setColorFilter(
                            ResourcesCompat.getColor(resources,R.color.white,null),
                            PorterDuff.Mode.SRC_IN
                        )
                        binding?.tv60s?.setTextColor(
                            ResourcesCompat.getColor(resources,R.color.white,null)
                        )
                    }
                } catch (exc: Exception) {
                }
            } else {
                // The unfocused color comes from the text_color attribute of the current theme, so
                // rows that lose focus match the theme and not a fixed color. It is looked up
                // before the try block.
                val focusColor = Common.getColorAccordingToTheme(
                    context,R.attr.text_color
                )
                // This mirrors the focus-gain branches tag by tag but does not change
                // shouldNavigateBetweenScreens.
                try {
                    if (v?.tag == "container_enable") {
                        binding?.rbEnabled?.buttonTintList = ColorStateList.valueOf(focusColor)
                        binding?.tvEnabled?.setTextColor(focusColor)
                    } else if (v?.tag == "container_disable") {
                        binding?.rbDisabled?.buttonTintList = ColorStateList.valueOf(focusColor)
                        binding?.tvDisabled?.setTextColor(focusColor)
                    } else if (v?.tag == "container_10s") {
                        // The single-argument setColorFilter uses SRC_ATOP mode, while focus gain
                        // uses SRC_IN explicitly.
                        binding?.iv10s?.setColorFilter(focusColor)
                        binding?.tv10s?.setTextColor(focusColor)
                    } else if (v?.tag == "container_20s") {
                        binding?.iv20s?.setColorFilter(focusColor)
                        binding?.tv20s?.setTextColor(focusColor)
                    } else if (v?.tag == "container_30s") {
                        binding?.iv30s?.setColorFilter(focusColor)
                        binding?.tv30s?.setTextColor(focusColor)
                    } else if (v?.tag == "container_40s") {
                        binding?.iv40s?.setColorFilter(focusColor)
                        binding?.tv40s?.setTextColor(focusColor)
                    } else if (v?.tag == "container_50s") {
                        binding?.iv50s?.setColorFilter(focusColor)
                        binding?.tv50s?.setTextColor(focusColor)
                    } else if (v?.tag == "container_60s") {
                        binding?.iv60s?.setColorFilter(focusColor)
                        binding?.tv60s?.setTextColor(focusColor)
                    }
                } catch (exc: Exception) {
                }
            }
        }
    }

    /**
     * Fades the back arrow in, then reads the stored flag again and puts focus on the enabled row
     * in both cases. When the flag is on, pressing D-pad down from either radio row goes to the
     * 10s row. When it is off, each radio row's down target is itself, so down does not move into
     * the dimmed duration group.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            val isAutoPlayEnabled = (context as SettingsActivity).sharedPrefs?.getBoolean(
                AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos
            )!!
            if (isAutoPlayEnabled) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerEnabled?.requestFocus()
                // The !! sits inside the try block. A null binding therefore only skips the rest
                // of the focus setup.
                binding?.containerEnabled?.nextFocusDownId = binding?.container10s?.id!!
                binding?.containerDisabled?.nextFocusDownId = binding?.container10s?.id!!
            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerEnabled?.requestFocus()
                binding?.containerEnabled?.nextFocusDownId = binding?.containerEnabled?.id!!
                binding?.containerDisabled?.nextFocusDownId = binding?.containerDisabled?.id!!
            }
        } catch (exc: Exception) {
        }
    }

    /**
     * Turns the stored duration string into one tick. Only the exact strings "10s" to "60s" match.
     * Any other value changes nothing, and a null value from Common throws at the !!.
     */
    private fun selectEpisodeTime() {
        when (Common.getAutoPlayEpisodeTime(requireContext())!!) {
            "10s" -> {
                selectEpisodeTime10s()
            }

            "20s" -> {
                selectEpisodeTime20s()
            }

            "30s" -> {
                selectEpisodeTime30s()
            }

            "40s" -> {
                selectEpisodeTime40s()
            }

            "50s" -> {
                selectEpisodeTime50s()
            }

            "60s" -> {
                selectEpisodeTime60s()
            }
        }
    }

    /**
     * Attaches click handlers to all eight rows. Each handler updates the view first, then saves
     * the choice, then notifies SettingsActivity.
     */
    fun setupClickListener() {
        // Turning auto-play on restores the duration group, points down-navigation at 10s and
        // shows the stored duration's tick. It is the only handler that passes
        // shouldNavigateScreen = false; all the others pass true.
        binding?.containerEnabled?.setOnClickListener {
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false
            binding?.containerDuration?.alpha = 1f
            Common.unBlockFocus(binding?.containerDuration)
            try {
                binding?.containerEnabled?.nextFocusDownId = binding?.container10s?.id!!
                binding?.containerDisabled?.nextFocusDownId = binding?.container10s?.id!!
            } catch (exc: Exception) {
            }
            // selectEpisodeTime runs before the flag is written. It reads only the duration, so
            // this order does not change which tick appears.
            selectEpisodeTime()
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, true)
                ?.apply()
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.enabled
                    ), shouldNavigateScreen = false
                )
            }
        }

        // Turning auto-play off dims the duration group, blocks focus on it and hides every tick.
        // The stored duration is not cleared, so turning auto-play on again brings back the
        // earlier choice.
        binding?.containerDisabled?.setOnClickListener {
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true
            binding?.containerDuration?.alpha = 0.5f
            Common.blockFocus(binding?.containerDuration)
            // Unlike requestFocusFirstItem, this handler does not change nextFocusDownId.
            unselectAllEpisodeTime()
            (context as SettingsActivity).sharedPrefs?.edit()
                ?.putBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, false)
                ?.apply()
            (context as SettingsActivity).shouldNavigateBetweenScreens = true
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.disabled
                    ), shouldNavigateScreen = true
                )
            }
        }

        // Clearing all ticks and then showing one has the same effect as selectEpisodeTime10s.
        // This handler saves only the duration and reports the "enabled" label. It does not write
        // the on/off flag.
        binding?.container10s?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv10s?.visibility = View.VISIBLE
            (context as SettingsActivity).shouldNavigateBetweenScreens = true
            Common.setAutoPlayEpisodeTime(requireContext(), "10s")
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.enabled
                    ), shouldNavigateScreen = true
                )
            }
        }

        // Same steps as the 10s row. The string saved here must match the "20s" branch in
        // selectEpisodeTime, or the tick will not come back after the view is rebuilt.
        binding?.container20s?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv20s?.visibility = View.VISIBLE
            (context as SettingsActivity).shouldNavigateBetweenScreens = true
            Common.setAutoPlayEpisodeTime(requireContext(), "20s")
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.enabled
                    ), shouldNavigateScreen = true
                )
            }
        }

        // Same steps for 30s. The label sent to the activity is always the "enabled" string,
        // whichever duration is picked.
        binding?.container30s?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv30s?.visibility = View.VISIBLE
            (context as SettingsActivity).shouldNavigateBetweenScreens = true
            Common.setAutoPlayEpisodeTime(requireContext(), "30s")
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.enabled
                    ), shouldNavigateScreen = true
                )
            }
        }

        // Same steps for 40s. The stored value is the text "40s", not a number of seconds.
        binding?.container40s?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv40s?.visibility = View.VISIBLE
            (context as SettingsActivity).shouldNavigateBetweenScreens = true
            Common.setAutoPlayEpisodeTime(requireContext(), "40s")
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.enabled
                    ), shouldNavigateScreen = true
                )
            }
        }

        // Same steps for 50s. Clearing all ticks first means a tick left from an earlier choice
        // never stays visible.
        binding?.container50s?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv50s?.visibility = View.VISIBLE
            (context as SettingsActivity).shouldNavigateBetweenScreens = true
            Common.setAutoPlayEpisodeTime(requireContext(), "50s")
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.enabled
                    ), shouldNavigateScreen = true
                )
            }
        }

        // Same steps for 60s, the longest of the six choices.
        binding?.container60s?.setOnClickListener {
            unselectAllEpisodeTime()
            binding?.iv60s?.visibility = View.VISIBLE
            (context as SettingsActivity).shouldNavigateBetweenScreens = true
            Common.setAutoPlayEpisodeTime(requireContext(), "60s")
            if (context is SettingsActivity) {
                (context as SettingsActivity).updateAutoPLayNextEpisodeSettings(
                    getString(
                        R.string.enabled
                    ), shouldNavigateScreen = true
                )
            }
        }
    }

    /**
     * INVISIBLE keeps each tick's space in the layout, so the row labels do not shift when ticks
     * are hidden.
     */
    fun unselectAllEpisodeTime() {
        binding?.iv10s?.visibility = View.INVISIBLE
        binding?.iv20s?.visibility = View.INVISIBLE
        binding?.iv30s?.visibility = View.INVISIBLE
        binding?.iv40s?.visibility = View.INVISIBLE
        binding?.iv50s?.visibility = View.INVISIBLE
        binding?.iv60s?.visibility = View.INVISIBLE
    }

    /**
     * All six ticks are set explicitly, so after this call exactly one tick is visible whatever
     * the earlier state was. The other five select methods follow the same pattern.
     */
    fun selectEpisodeTime10s() {
        binding?.iv10s?.visibility = View.VISIBLE
        binding?.iv20s?.visibility = View.INVISIBLE
        binding?.iv30s?.visibility = View.INVISIBLE
        binding?.iv40s?.visibility = View.INVISIBLE
        binding?.iv50s?.visibility = View.INVISIBLE
        binding?.iv60s?.visibility = View.INVISIBLE
    }

    /**
     * Example: if the 10s and 40s ticks were both showing, this call leaves only the 20s tick
     * visible.
     */
    fun selectEpisodeTime20s() {
        binding?.iv10s?.visibility = View.INVISIBLE
        binding?.iv20s?.visibility = View.VISIBLE
        binding?.iv30s?.visibility = View.INVISIBLE
        binding?.iv40s?.visibility = View.INVISIBLE
        binding?.iv50s?.visibility = View.INVISIBLE
        binding?.iv60s?.visibility = View.INVISIBLE
    }

    /**
     * Called from selectEpisodeTime when the stored value is "30s".
     */
    fun selectEpisodeTime30s() {
        binding?.iv10s?.visibility = View.INVISIBLE
        binding?.iv20s?.visibility = View.INVISIBLE
        binding?.iv30s?.visibility = View.VISIBLE
        binding?.iv40s?.visibility = View.INVISIBLE
        binding?.iv50s?.visibility = View.INVISIBLE
        binding?.iv60s?.visibility = View.INVISIBLE
    }

    /**
     * Called from selectEpisodeTime when the stored value is "40s".
     */
    fun selectEpisodeTime40s() {
        binding?.iv10s?.visibility = View.INVISIBLE
        binding?.iv20s?.visibility = View.INVISIBLE
        binding?.iv30s?.visibility = View.INVISIBLE
        binding?.iv40s?.visibility = View.VISIBLE
        binding?.iv50s?.visibility = View.INVISIBLE
        binding?.iv60s?.visibility = View.INVISIBLE
    }

    /**
     * Called from selectEpisodeTime when the stored value is "50s".
     */
    fun selectEpisodeTime50s() {
        binding?.iv10s?.visibility = View.INVISIBLE
        binding?.iv20s?.visibility = View.INVISIBLE
        binding?.iv30s?.visibility = View.INVISIBLE
        binding?.iv40s?.visibility = View.INVISIBLE
        binding?.iv50s?.visibility = View.VISIBLE
        binding?.iv60s?.visibility = View.INVISIBLE
    }

    /**
     * Called from selectEpisodeTime when the stored value is "60s".
     */
    fun selectEpisodeTime60s() {
        binding?.iv10s?.visibility = View.INVISIBLE
        binding?.iv20s?.visibility = View.INVISIBLE
        binding?.iv30s?.visibility = View.INVISIBLE
        binding?.iv40s?.visibility = View.INVISIBLE
        binding?.iv50s?.visibility = View.INVISIBLE
        binding?.iv60s?.visibility = View.VISIBLE
    }

    /* Fades the back arrow out */
    fun hideBackNavigation() {
        // The animation sets a start value of 1, so the arrow jumps to fully opaque and then fades
        // to 0 over 300 ms, even if it was already hidden.
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).apply {
            duration = 300
            start()
        }
    }

    /* Fades the back arrow in */
    fun showBackNavigation() {
        // The animation starts from 0, so each call replays the full 300 ms fade-in.
        // requestFocusFirstItem calls this before it moves focus.
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).apply {
            duration = 300
            start()
        }
    }
}
