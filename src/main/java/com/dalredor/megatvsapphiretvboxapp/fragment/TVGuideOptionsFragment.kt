/*
 * Shows three focusable options on the TV guide screen (jump to live, day filter and time of day)
 * and passes their clicks to the host TVGuideActivity. On view creation it inflates the binding,
 * attaches the click and focus listeners, copies the activity's selected date and time of day into
 * the two labels, and gives focus to the jump-to-live row. One focus listener class tells the rows
 * apart by their view tags. It turns the matching label white while its row has focus, and back to
 * the theme text colour when focus leaves. Every activity call is guarded by a type check, so
 * under any other host the options do nothing.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import androidx.core.content.res.ResourcesCompat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentTVGuideOptionsBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class TVGuideOptionsFragment : Fragment() {

    /**
     * Null until onCreateView inflates it; every access goes through safe calls, so a listener
     * firing without a binding simply does nothing.
     */
    private var binding: FragmentTVGuideOptionsBinding? = null

    /**
     * These two copies of the activity's selection are only written when the host is a
     * TVGuideActivity; otherwise they stay empty and the labels keep their layout text.
     */
    private var programGuideSelectedDate = ""
    private var programGuideSelectedTimeOfDay = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  {
        binding = FragmentTVGuideOptionsBinding.inflate(inflater, container, false)
        // Listeners are attached only after inflation, because before it the binding is null and
        // the safe calls would skip every row.
        setupClickListeners()
        setupFocusChangeListeners()

        // requireContext throws if the fragment is not attached, which cannot happen while the
        // view is being created.
        if (requireContext() is TVGuideActivity) {
            programGuideSelectedDate = (requireContext() as TVGuideActivity).getProgramGuideSelectedDate()
            binding?.tvDayFilter?.text = programGuideSelectedDate

            programGuideSelectedTimeOfDay = (requireContext() as TVGuideActivity).getProgramGuideSelectedTimeOfDay()
            binding?.tvTimeOfDay?.text = programGuideSelectedTimeOfDay
        }

        // Gives the jump-to-live row initial focus, which also fires the focus listener and turns
        // its label white.
        binding?.clJumpToLive?.requestFocus()
        return binding?.root
    }

    private fun setupClickListeners() {
        // Each row hands its action to the activity; the fragment only relays the click and keeps
        // no result.
        binding?.clJumpToLive?.setOnClickListener {
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).autoScrollToCurrentProgram()
            }
        }

        binding?.clDayFilter?.setOnClickListener {
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).showProgramGuideDateDialog()
            }
        }

        binding?.clTimeOfDay?.setOnClickListener {
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).showProgramGuideTimeOfDayDialog()
            }
        }
    }

    private fun setupFocusChangeListeners() {
        // Each row gets its own listener instance, but the listener keeps no state, so the
        // instances behave identically.
        binding?.clJumpToLive?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clDayFilter?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clTimeOfDay?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Tags are compared with fixed strings; a view with no tag or a different tag
                // leaves every label unchanged.
                if (view.tag != null && view.tag == "cl_jump_to_live") {
                    binding?.tvJumpToLive?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                } else if (view.tag != null && view.tag == "cl_day_filter") {
                    binding?.tvDayFilter?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                } else if (view.tag != null && view.tag == "cl_time_of_day") {
                    binding?.tvTimeOfDay?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                }
            } else {
                // On focus loss the colour is resolved from the theme attribute text_color, so it
                // follows the active theme.
                if (view.tag != null && view.tag == "cl_jump_to_live") {
                    binding?.tvJumpToLive?.let {
                        if (context != null) {
                            binding?.tvJumpToLive?.setTextColor(Common.getColorAccordingToTheme(context, R.attr.text_color))
                        }
                    }
                } else if (view.tag != null && view.tag == "cl_day_filter") {
                    binding?.tvDayFilter?.setTextColor(Common.getColorAccordingToTheme(context, R.attr.text_color))
                } else if (view.tag != null && view.tag == "cl_time_of_day") {
                    binding?.tvTimeOfDay?.setTextColor(Common.getColorAccordingToTheme(context, R.attr.text_color))
                }
            }
        }
    }

}
