/*
 * Lets the user set how many past and future days the TV guide offers, each kept within 0 to 14.
 * onCreateView reads the stored counts, shows them and wires the listeners. Every change goes
 * through changePastDays or changeFutureDays, which clamp the value, store it through Common and
 * redraw at once. Clicks step up and wrap to 0 after 14, while D-pad right and left step by one;
 * the public methods move focus and fade the back arrow.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentEPGDaysBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * Settings page choosing how many past and future days the TV guide's day filter offers
 * (Common.getEPGPastDays / getEPGFutureDays). Left and right change the focused value; a click
 * steps it up and wraps around.
 */
class EPGDaysFragment : Fragment() {
    private var binding: FragmentEPGDaysBinding? = null
    /**
     * Local copies of the stored counts; every change is written through Common at once, so the
     * copies and the stored values stay equal.
     */
    private var pastDays = AppConst.DEFAULT_EPG_PAST_DAYS
    private var futureDays = AppConst.DEFAULT_EPG_FUTURE_DAYS

    private companion object {
        /**
         * Upper bound for both counts. Clicks wrap to 0 past it, and arrow keys are clamped to it.
         */
        const val MAX_DAYS = 14
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEPGDaysBinding.inflate(inflater, container, false)
        // A null from Common means no value is stored yet, so the AppConst default is shown until
        // the first change stores one.
        pastDays = Common.getEPGPastDays(context) ?: AppConst.DEFAULT_EPG_PAST_DAYS
        futureDays = Common.getEPGFutureDays(context) ?: AppConst.DEFAULT_EPG_FUTURE_DAYS
        showValues()
        setupListeners()
        return binding?.root
    }

    private fun showValues() {
        binding?.tvPastDaysValue?.text = pastDays.toString()
        binding?.tvFutureDaysValue?.text = futureDays.toString()
    }

    private fun changePastDays(newValue: Int) {
        // coerceIn holds the count in 0..14 even when an arrow key runs past an end. For example,
        // right at 14 gives 15, which is clamped back to 14 and stored unchanged.
        pastDays = newValue.coerceIn(0, MAX_DAYS)
        Common.setEPGPastDays(context, pastDays)
        showValues()
    }

    private fun changeFutureDays(newValue: Int) {
        futureDays = newValue.coerceIn(0, MAX_DAYS)
        Common.setEPGFutureDays(context, futureDays)
        showValues()
    }

    private fun setupListeners() {
        binding?.containerPastDays?.setOnClickListener {
            // A click wraps around: 14 becomes 0, and any lower value goes up by one, such as 3 to
            // 4.
            changePastDays(if (pastDays >= MAX_DAYS) 0 else pastDays + 1)
        }
        binding?.containerFutureDays?.setOnClickListener {
            changeFutureDays(if (futureDays >= MAX_DAYS) 0 else futureDays + 1)
        }
        binding?.containerPastDays?.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> { changePastDays(pastDays + 1); true }
                // Left at 0 returns false, so the key isn't consumed and ordinary focus movement
                // takes it. Right at 14 is still consumed, though clamping leaves the value at 14.
                KeyEvent.KEYCODE_DPAD_LEFT -> if (pastDays > 0) { changePastDays(pastDays - 1); true } else false
                else -> false
            }
        }
        binding?.containerFutureDays?.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> { changeFutureDays(futureDays + 1); true }
                KeyEvent.KEYCODE_DPAD_LEFT -> if (futureDays > 0) { changeFutureDays(futureDays - 1); true } else false
                else -> false
            }
        }
        val focusListener = View.OnFocusChangeListener { view, hasFocus ->
            val color = if (hasFocus) {
                ResourcesCompat.getColor(resources, R.color.white, null)
            } else {
                Common.getColorAccordingToTheme(context, R.attr.text_color)
            }
            // One listener serves both rows and tells them apart by the view's tag. The layout
            // must set exactly these tag strings, or no text changes colour.
            if (view.tag == "container_past_days") {
                binding?.tvPastDays?.setTextColor(color)
                binding?.tvPastDaysValue?.setTextColor(color)
            } else if (view.tag == "container_future_days") {
                binding?.tvFutureDays?.setTextColor(color)
                binding?.tvFutureDaysValue?.setTextColor(color)
            }
        }
        binding?.containerPastDays?.onFocusChangeListener = focusListener
        binding?.containerFutureDays?.onFocusChangeListener = focusListener
    }

    fun requestFocusFirstItem() {
        showBackNavigation()
        binding?.containerPastDays?.requestFocus()
    }

    fun hideBackNavigation() {
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).apply { duration = 300 }.start()
    }

    fun showBackNavigation() {
        ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).apply { duration = 300 }.start()
    }
}
