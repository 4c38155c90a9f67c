/*
 * Lets the user switch between dark and light mode and shows a list of named accent colors with
 * the stored one preselected. onCreateView inflates the binding, checks the radio button that
 * matches the stored night mode, then wires the listeners and builds the color list. Clicking the
 * mode that is not checked opens a confirmation dialog. Confirming stores the new mode and, one
 * second later, calls Common.startDashboardAsFreshInstance through the hosting SettingsActivity.
 * The binding and the dialog reference are shared fields that the listeners read long after
 * onCreateView returns.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.adapter.ThemesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSwitchThemeBinding
import com.dalredor.megatvsapphiretvboxapp.model.ThemeModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.util.ArrayList

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class SwitchThemeFragment : Fragment() {
    /**
     * Holds the most recently shown confirmation dialog, so restartApp can dismiss it; each
     * showConfirmationDialog call replaces it.
     */
    private var dialogConfirmation: CustomDialogConfirmation? = null
    /**
     * Set in onCreateView; all access goes through safe calls, so methods called before inflation
     * do nothing.
     */
    private var binding: FragmentSwitchThemeBinding? = null
    private var themeslist = ArrayList<ThemeModel>()
    /**
     * Stays -1 when the stored theme name matches no entry, and that -1 is what the adapter
     * receives.
     */
    private var positionToSelect = -1

    /**
     * Saves the mode first, then closes the dialog, then posts the launch 1000 ms later on the
     * main looper; any exception along the way is swallowed.
     */
    private fun restartApp(isNightMode: Boolean) {
        try {
            Common.setNightMode(context, isNightMode)
            dialogConfirmation?.dismiss()

            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    // The context can be null if the fragment is detached during the delay, and a
                    // host other than SettingsActivity also skips the launch.
                    if (context != null && (context is SettingsActivity)) {
                        Common.startDashboardAsFreshInstance(
                            (context as SettingsActivity),
                            true
                        )
                    }
                } catch (e: Exception) {
                }
            }, 1000)

        } catch (e: Exception) {
        }
    }

    /**
     * Rebuilds the 24 entries from scratch; the clear() keeps repeated calls from appending
     * duplicates.
     */
    private fun setThemeAdapter() {
        try {
            themeslist.clear()
            themeslist.add(ThemeModel("Default", "#615DFC"))
            themeslist.add(ThemeModel("Navy Blue", "#1A2CAC"))
            themeslist.add(ThemeModel("Blue", "#236DFF"))
            themeslist.add(ThemeModel("Midnight Indigo", "#6A73AD"))
            themeslist.add(ThemeModel("Pink", "#E80074"))
            themeslist.add(ThemeModel("French Rose", "#F25181"))
            themeslist.add(ThemeModel("Onion", "#B1598A"))
            themeslist.add(ThemeModel("Rose Gold", "#BA586A"))
            themeslist.add(ThemeModel("Green", "#196930"))
            themeslist.add(ThemeModel("Parrot Green", "#418700"))
            themeslist.add(ThemeModel("Olive Green", "#7A7B00"))
            themeslist.add(ThemeModel("Pavlova", "#A39E69"))
            themeslist.add(ThemeModel("Seagreen", "#00876F"))
            themeslist.add(ThemeModel("Slate Green", "#5F7E6B"))
            themeslist.add(ThemeModel("Red", "#E50914"))
            themeslist.add(ThemeModel("Maroon", "#8E0000"))
            themeslist.add(ThemeModel("Bittersweet", "#CD4A47"))
            themeslist.add(ThemeModel("Orange", "#D64400"))
            themeslist.add(ThemeModel("Salmon", "#F27151"))
            themeslist.add(ThemeModel("Mustard", "#977100"))
            themeslist.add(ThemeModel("Brown", "#B26319"))
            themeslist.add(ThemeModel("Rustic Bronze", "#966E58"))
            themeslist.add(ThemeModel("Purple", "#B636E7"))
            themeslist.add(ThemeModel("Peacock Blue", "#0081A3"))

            // A null or empty stored name falls back to "Default", which is index 0. For example,
            // a stored "Pink" gives positionToSelect 4.
            var selectedTheme = (Common.getThemeName(context) ?: "").ifEmpty { "Default" }

            // The comparison is exact and case-sensitive, and break keeps the first match.
            for (i in 0 until themeslist.size) {
                if (themeslist[i].themeName == selectedTheme) {
                    positionToSelect = i
                    break
                }
            }

            // requireContext and requireActivity throw when the fragment is detached; the outer
            // catch then leaves the list without an adapter.
            val adapter = ThemesAdapter(
                requireContext(),
                themeslist,
                positionToSelect,
                requireActivity()
            )

            // Extra layout space before the start edge: half the list width
            binding?.rvTheme?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                // Half the list's current width, e.g. a 1200 px wide list lays out 600 px of extra
                // items before the start edge; before the first layout the width is 0.
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return binding?.rvTheme?.width!! / 2
                }

                // No extra items are laid out past the end edge.
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

            // Alignment of the focused item within the list
            val spacingDp = Common.convertPixeltoDp(0, requireContext())

            val alignment = ParentAlignment(ParentAlignment.Edge.MIN, spacingDp, 0.5f, true, false)

            binding?.rvTheme?.setParentAlignment(alignment, true)


            val smoothInterpolator = LinearInterpolator()

            // Every smooth scroll lasts 200 ms at constant speed, whatever its dx or dy, and all
            // of them reuse the one interpolator created above.
            binding?.rvTheme?.setSmoothScrollBehavior(object :
                DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return 200
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return smoothInterpolator
                }
            })

            binding?.rvTheme?.setHasFixedSize(true)
            // Focus may leave the list through its front edge but not through its back edge.
            binding?.rvTheme?.setFocusOutAllowed(true, false)

            binding?.rvTheme?.adapter = adapter

            binding?.rvTheme?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                override fun onLayoutCompleted(state: RecyclerView.State) {

                }
            })


        } catch (e: Exception) {
        }
    }

    /**
     * A click opens the dialog only when its mode is not already checked, so clicking the current
     * mode does nothing; `!= true` on a Boolean is the same as `!isChecked`.
     */
    private fun setupClickListeners() {
        binding?.apply {
            btnSwitchToDarkMode.setOnClickListener {
                try {
                    if (rbSwitchToDarkMode.isChecked != true) {
                        showConfirmationDialog(isNightMode = true)
                    }
                } catch (e: Exception) {
                }
            }
            btnSwitchToLightMode.setOnClickListener {
                try {
                    if (rbSwitchToLightMode.isChecked != true) {
                        showConfirmationDialog(isNightMode = false)
                    }
                } catch (e: Exception) {
                }
            }

        }

    }

    /**
     * Both buttons get separate instances of the same listener class, which tells them apart by
     * view tag.
     */
    private fun setupFocusChangeListener() {
        binding?.apply {
            btnSwitchToDarkMode.onFocusChangeListener = OnFocusChangeAccountListener()
            btnSwitchToLightMode.onFocusChangeListener = OnFocusChangeAccountListener()
        }
    }

    /**
     * The radio states are set before the listeners and the list are wired, and nothing here
     * changes them afterwards.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentSwitchThemeBinding.inflate(inflater, container, false)

        // Exactly one radio button ends up checked, and the click listeners rely on that to decide
        // whether a switch is needed.
        if (Common.getNightMode(activity)) {
            binding?.rbSwitchToDarkMode?.isChecked = true
            binding?.rbSwitchToLightMode?.isChecked = false
        } else {
            binding?.rbSwitchToDarkMode?.isChecked = false
            binding?.rbSwitchToLightMode?.isChecked = true

        }

        setupClickListeners()
        setupFocusChangeListener()
        setThemeAdapter()
        return binding?.root
    }

    /**
     * Gives initial focus to the button of the mode now in use; it does nothing until the binding
     * exists.
     */
    fun requestFocusFirstItem() {
        try {
            if (Common.getNightMode(activity)) {
                binding?.btnSwitchToDarkMode?.requestFocus()
            } else {
                binding?.btnSwitchToLightMode?.requestFocus()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Calling show() first makes the dialog run its onCreate and build its views. The host's
     * shadow is then turned on, and the dismiss listener turns it off again however the dialog
     * closes.
     */
    fun showConfirmationDialog(isNightMode: Boolean) {
        dialogConfirmation = CustomDialogConfirmation(requireActivity(), isNightMode)
        dialogConfirmation?.show()

        try {
            (context as? SettingsActivity)?.let { activity -> activity.showDialogShadow() }
        } catch (e: Exception) {
        }

        // Consume the back key while the dialog is shown
        dialogConfirmation?.setOnKeyListener { _, keycode, _ ->
            if (keycode == KeyEvent.KEYCODE_BACK) {
                // Consuming back leaves Restart, Cancel or restartApp's dismiss as the only ways
                // to close the dialog.
                return@setOnKeyListener true
            }
            // Every other key, including D-pad navigation between the two buttons, goes on to the
            // dialog.
            return@setOnKeyListener false
        }

        dialogConfirmation?.setOnDismissListener { _ ->
            try {
                (context as? SettingsActivity)?.let { activity -> activity.hideDialogShadow() }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Matches the focused view's tag against fixed strings, so a view without one of the two tags
     * is left unchanged. A gained focus turns the radio tint and label white, and a lost one
     * restores the theme's text color.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (v?.tag == "btn_switch_to_dark_mode") {
                    binding?.rbSwitchToDarkMode?.buttonTintList =
                        ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    binding?.tvSwitchToDarkMode?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (v?.tag == "btn_switch_to_light_mode") {
                    binding?.rbSwitchToLightMode?.buttonTintList =
                        ColorStateList.valueOf(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    binding?.tvSwitchToLightMode?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }
            } else {
                // Resolved from the R.attr.text_color theme attribute on every focus loss, so it
                // follows the theme in effect.
                val colorUnSelectableAccordingToTheme = Common.getColorAccordingToTheme(
                    context,
                    R.attr.text_color
                )

                if (v?.tag == "btn_switch_to_dark_mode") {
                    binding?.rbSwitchToDarkMode?.buttonTintList =
                        ColorStateList.valueOf(colorUnSelectableAccordingToTheme)
                    binding?.tvSwitchToDarkMode?.setTextColor(
                        colorUnSelectableAccordingToTheme
                    )
                } else if (v?.tag == "btn_switch_to_light_mode") {
                    binding?.rbSwitchToLightMode?.buttonTintList =
                        ColorStateList.valueOf(colorUnSelectableAccordingToTheme)
                    binding?.tvSwitchToLightMode?.setTextColor(
                        colorUnSelectableAccordingToTheme
                    )
                }
            }
        }
    }


    /**
     * Reuses the custom_layout_exit_app layout and overwrites its title, message and positive
     * label with restart texts; isNightMode is the mode that Restart will apply.
     */
    inner class CustomDialogConfirmation(private val c: Activity, private val isNightMode: Boolean) :
        Dialog(c) {

        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvPositiveButton: TextView? = null
        var btnCancel: LinearLayout? = null
        var btnExit: LinearLayout? = null


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)

            tvTitle = findViewById<TextView>(R.id.container_top)
            tvMessage = findViewById<TextView>(R.id.title_exit_app)

            tvPositiveButton = findViewById<TextView>(R.id.tv_positive_button)
            tvNegativeButton = findViewById<TextView>(R.id.tv_negative_button)


            // Inside the dialog this name resolves to its own nested listener class, which
            // recolors the dialog's labels, not the fragment's one.
            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            // The localized mode name is substituted into the restart message's format argument.
            val mode = if (isNightMode) {
                context.getString(R.string.dark_mode)
            } else {
                context.getString(R.string.light_mode)
            }

            tvPositiveButton?.text =
                context.getString(R.string.restart)

            tvTitle?.text =
                context.getString(R.string.restart_app)

            tvMessage?.text = context.getString(
                R.string.app_needs_a_restart_to_load_theme, mode
            )

            // Restart holds the initial focus, so pressing the center key at once confirms the
            // switch.
            btnExit?.requestFocus()

            // restartApp dismisses this dialog itself, which also fires the dismiss listener that
            // hides the host's shadow.
            btnExit?.setOnClickListener {
                restartApp(isNightMode)
            }

            // Cancel only closes the dialog; the stored mode and the checked radio button stay as
            // they were.
            btnCancel?.setOnClickListener {
                dismiss()
            }

        }


        /**
         * Works like the fragment's listener but only recolors the two text labels, choosing them
         * by the "btn_exit" and "btn_cancel" tags; exceptions are swallowed.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )

                        } else if (view?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )

                        }
                    } catch (e: Exception) {
                    }

                } else {
                    try {
                        // Here context is the dialog's own context, used to resolve the theme's
                        // text color.
                        val colorUnSelectableAccordingToTheme = Common.getColorAccordingToTheme(
                            context,
                            R.attr.text_color
                        )

                        if (view?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorUnSelectableAccordingToTheme)

                        } else if (view?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorUnSelectableAccordingToTheme)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

    }
}
