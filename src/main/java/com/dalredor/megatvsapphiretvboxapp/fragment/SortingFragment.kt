/*
 * Lets the user pick how the live, movies and series sections are sorted, with each row's subtitle
 * naming the stored choice and a radio-style dialog for changing it. onAttach and onCreateView
 * capture a context, read the three stored sort codes through Common and fill the subtitles. Click
 * listeners open CustomDialogSorting for the tapped section, and focus listeners recolor rows for
 * key-based navigation. The dialog rereads the stored code, lets the user pick one of four
 * options, and on submit writes it back, raises the matching AppConst notify flag and rewrites the
 * fragment's subtitle through the shared binding.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment


import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSortingBinding
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

/**
 * The fragment and its inner dialog share binding, contextt and colorAccordingToTheme, so the
 * dialog can only work while this fragment's view exists and a context has been captured.
 */
class SortingFragment : Fragment() {
    /**
     * Set in onCreateView; every later access goes through safe calls, so UI updates are silently
     * skipped while it is null.
     */
    private var binding: FragmentSortingBinding? = null
    /**
     * Theme text color from R.attr.text_color, filled in onCreateView and reused by the dialog's
     * focus-lost styling; it stays 0 until that lookup succeeds.
     */
    var colorAccordingToTheme = 0
    /**
     * Context used for preference reads and writes through Common, for resources in the dialog,
     * and for the SettingsActivity check in showSortingDialog.
     */
    private var contextt: Context? = null
    /**
     * Sort codes as read in onCreateView; submitting the dialog does not update these three
     * fields, because the dialog reads the stored value directly each time it opens.
     */
    private var liveSort = ""
    private var moviesSort = ""
    private var seriesSort = ""

    /**
     * Each row passes a section key that CustomDialogSorting matches exactly ("live", "movies",
     * "series") to choose which stored setting it reads and writes.
     */
    private fun setOnClickListeners() {
        binding?.btnLive?.setOnClickListener{
            showSortingDialog("live")
        }
        binding?.btnMovies?.setOnClickListener{
            showSortingDialog("movies")
        }
        binding?.btnSeries?.setOnClickListener{
            showSortingDialog("series")
        }
    }
    /**
     * Each row gets its own listener instance; the listener finds the row by view tag, so the
     * layout must tag the buttons btn_live, btn_movies and btn_series.
     */
    private fun setupFocusChangeListener() {
        binding?.btnLive?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnMovies?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.btnSeries?.onFocusChangeListener = OnFocusChangeAccountListener()

    }
    /**
     * Matches rows by tag rather than by view reference, so a view whose tag matches none of the
     * three strings is left unchanged.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // On focus gain the row text turns white and isSelected is set, which lets selector
            // backgrounds show the highlighted state; on focus loss both are reverted.
            if (hasFocus) {
                if ("btn_live" == v?.tag) {
                    binding?.btnLive?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.btnLive?.isSelected = true
                } else if ("btn_movies" == v?.tag) {
                    binding?.btnMovies?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.btnMovies?.isSelected = true
                } else if ("btn_series" == v?.tag) {
                    binding?.btnSeries?.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                    binding?.btnSeries?.isSelected = true
                }
            } else {
                // The theme color is looked up on every focus loss instead of reusing
                // colorAccordingToTheme.
                val moreItemSubTextColor: Int =
                    Common.getColorAccordingToTheme(getContext(), R.attr.text_color)
                if ("btn_live" == v?.tag) {
                    binding?.btnLive?.setTextColor(moreItemSubTextColor)
                    binding?.btnLive?.isSelected = false
                } else if ("btn_movies" == v?.tag) {
                    binding?.btnMovies?.setTextColor(moreItemSubTextColor)
                    binding?.btnMovies?.isSelected = false
                } else if ("btn_series" == v?.tag) {
                    binding?.btnSeries?.setTextColor(moreItemSubTextColor)
                    binding?.btnSeries?.isSelected = false
                }
            }
        }
    }

    /**
     * Captures the context as early as possible so onCreateView can use it for the Common lookups.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            this.contextt = context
        } catch (_: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container; the fragment manager attaches the returned root
        // view.
        binding = FragmentSortingBinding.inflate(inflater, container, false)

        try {
            // Falls back to getContext() only if onAttach did not store one.
            if (contextt == null && getContext() != null) {
                contextt = getContext()
            }
        } catch (_: java.lang.Exception) {
        }

        try {
            // Resolved before the dialog can open, so its focus-lost colors use the current theme.
            colorAccordingToTheme =
                Common.getColorAccordingToTheme(contextt, R.attr.text_color)
        } catch (_: Exception) {

        }

        // Sort codes: "1" recently added, "2" A - Z, "3" Z - A, anything else default
        liveSort = Common.getLiveSubCatSort(contextt)!!
        // Example: a stored live code of "2" shows "A - Z"; an empty or unknown code such as "0"
        // shows the default string.
        if (liveSort == "1") {
            binding?.tvLiveSubtitle?.setText(getString(R.string.recently_added))
        } else if (liveSort == "2") {
            binding?.tvLiveSubtitle?.setText("A - Z")
        } else if (liveSort == "3") {
            binding?.tvLiveSubtitle?.setText("Z - A")
        } else {
            binding?.tvLiveSubtitle?.setText(getString(R.string.defaultt))
        }
        // Same code-to-subtitle mapping as the live row, applied to the movies setting.
        moviesSort = Common.getVODSubCatSort(contextt)!!
        if (moviesSort == "1") {
            binding?.tvMoviesSubtitle?.setText(getString(R.string.recently_added))
        } else if (moviesSort == "2") {
            binding?.tvMoviesSubtitle?.setText("A - Z")
        } else if (moviesSort == "3") {
            binding?.tvMoviesSubtitle?.setText("Z - A")
        } else {
            binding?.tvMoviesSubtitle?.setText(getString(R.string.defaultt))
        }
        // Same mapping again for the series setting.
        seriesSort = Common.getSeriesSubCatSort(contextt)!!
        if (seriesSort == "1") {
            binding?.tvSeriesSubtitle?.setText(getString(R.string.recently_added))
        } else if (seriesSort == "2") {
            binding?.tvSeriesSubtitle?.setText("A - Z")
        } else if (seriesSort == "3") {
            binding?.tvSeriesSubtitle?.setText("Z - A")
        } else {
            binding?.tvSeriesSubtitle?.setText(getString(R.string.defaultt))
        }
        // Listeners are attached only after the subtitles are filled, so a click can only come
        // after the initial values are shown.
        setOnClickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    /**
     * Fades the back indicator in before moving focus to the live row, the first item in the list.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            binding?.btnLive?.requestFocus()
        } catch (_: Exception) {
        }
    }

    /**
     * Animates the alpha of ivBack from fully opaque to transparent over 300 ms; the view stays in
     * the layout and keeps its space.
     */
    fun hideBackNavigation() {
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        animator.duration = 300
        animator.start()
    }

    /**
     * Reverse of hideBackNavigation: alpha goes from 0 to 1 over 300 ms.
     */
    fun showBackNavigation() {
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        animator.duration = 300
        animator.start()
    }
    /**
     * Sorting dialog for one section; type must be "live", "movies" or "series", and any other
     * value leaves sorting empty, which selects the default option and makes submit just dismiss.
     */
    inner class CustomDialogSorting(private val c: Activity, private val type: String) :
        Dialog(c) {
        /**
         * View references are looked up in onCreate, so they are null until the dialog is shown.
         */
        var btnSubmit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvCancel: TextView? = null
        var tvSubmit: TextView? = null
        var containerTitle: TextView? = null

        var containerDefault: LinearLayout? = null
        var rbDefault: RadioButton? = null
        var tvDefault: TextView? = null

        var containerRecentlyAdded: LinearLayout? = null
        var rbRecentlyAdded: RadioButton? = null
        var tvRecentlyAdded: TextView? = null

        var containerAscending: LinearLayout? = null
        var rbAscending: RadioButton? = null
        var tvAscending: TextView? = null

        var containerDescending: LinearLayout? = null
        var rbDescending: RadioButton? = null
        var tvDescending: TextView? = null

        /**
         * Pending sort code, written to storage only on submit; cancelling or dismissing the
         * dialog discards it.
         */
        private var sorting = ""
        /**
         * Subtitle text matching the pending code, kept in step by the four setSortingAs methods
         * and copied to the fragment row on submit.
         */
        private var finalSortingSubtitleTextToUpdate = ""
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // getString here resolves to the outer fragment, because Dialog has no such method.
            setContentView(R.layout.custom_layout_sorting)

            btnSubmit = findViewById(R.id.btn_submit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvCancel = findViewById(R.id.tv_negative_button)
            tvSubmit = findViewById(R.id.tv_positive_button)
            containerTitle = findViewById(R.id.container_top)

            containerDefault = findViewById(R.id.container_default)
            rbDefault = findViewById(R.id.rb_default)
            tvDefault = findViewById(R.id.tv_default)

            containerRecentlyAdded = findViewById(R.id.container_recently_added)
            rbRecentlyAdded = findViewById(R.id.rb_recently_added)
            tvRecentlyAdded = findViewById(R.id.tv_recently_added)

            containerAscending = findViewById(R.id.container_ascending)
            rbAscending = findViewById(R.id.rb_ascending)
            tvAscending = findViewById(R.id.tv_ascending)

            containerDescending = findViewById(R.id.container_descending)
            rbDescending = findViewById(R.id.rb_descending)
            tvDescending = findViewById(R.id.tv_descending)

            containerTitle?.setText(getString(R.string.sort))

            // Loads the stored value each time the dialog is created, so it always opens on the
            // last submitted choice.
            if (type == "live") {
                sorting = Common.getLiveSubCatSort(contextt)!!
            } else if (type == "movies") {
                sorting = Common.getVODSubCatSort(contextt)!!
            } else if (type == "series") {
                sorting = Common.getSeriesSubCatSort(contextt)!!
            }
            // Example: a stored "3" checks rbDescending and sets the pending subtitle to "Z - A";
            // any code other than 1 to 3 checks the default option.
            if (sorting == "1") {
                setSortingAsRecentlyAdded()
            } else if (sorting == "2") {
                setSortingAsAscendingOrder()
            } else if (sorting == "3") {
                setSortingAsDescendingOrder()
            } else {
                setSortingAsDefault()
            }

            // OnFocusChangeAccountListener here resolves to the dialog's own nested class, which
            // shadows the fragment's class of the same name.
            containerDefault?.onFocusChangeListener = OnFocusChangeAccountListener()
            containerRecentlyAdded?.onFocusChangeListener = OnFocusChangeAccountListener()
            containerAscending?.onFocusChangeListener = OnFocusChangeAccountListener()
            containerDescending?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnSubmit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            // Default is saved as "0", which onCreateView and onCreate both treat as default
            // because it is not 1, 2 or 3.
            containerDefault?.setOnClickListener{
                sorting = "0"
                setSortingAsDefault()
            }
            containerRecentlyAdded?.setOnClickListener{
                sorting = "1"
                setSortingAsRecentlyAdded()
            }
            containerAscending?.setOnClickListener{
                sorting = "2"
                setSortingAsAscendingOrder()
            }
            containerDescending?.setOnClickListener{
                sorting = "3"
                setSortingAsDescendingOrder()
            }
            // Example: stored live code "2", the user clicks the descending row and submits; "3"
            // is written, the live notify flag is raised, and the live row's subtitle changes to
            // "Z - A".
            btnSubmit?.setOnClickListener {
                try {
                    // Each branch writes through the shared fragment binding, so the row updates
                    // at once without rebuilding the fragment view.
                    if (type == "live") {
                        Common.setLiveSubCatSort(sorting, contextt)
                        AppConst.setShouldNotifyLiveSectionForSorting(true)
                        binding?.tvLiveSubtitle?.setText(finalSortingSubtitleTextToUpdate)
                    } else if (type == "movies") {
                        Common.setVODSubCatSort(sorting, contextt)
                        binding?.tvMoviesSubtitle?.setText(finalSortingSubtitleTextToUpdate)
                        AppConst.setShouldNotifyMoviesSectionForSorting(
                            true
                        )
                    } else if (type == "series") {
                        Common.setSeriesSubCatSort(sorting, contextt)
                        AppConst.setShouldNotifySeriesSectionForSorting(
                            true
                        )
                        binding?.tvSeriesSubtitle?.setText(finalSortingSubtitleTextToUpdate)
                    }
                    // Runs only if the writes above did not throw; on an exception the dialog
                    // stays open with the pending choice.
                    dismiss()
                } catch (_: java.lang.Exception) {
                }
            }
            // Cancel discards the pending code; the stored setting and the fragment subtitle are
            // left as they were.
            btnCancel?.setOnClickListener {
                try {
                    dismiss()
                } catch (_: Exception) {
                }
            }
        }
        /**
         * Focus gain turns the radio tint and label (or button label) white, and focus loss
         * restores colorAccordingToTheme; views are matched by tag, so the layout must set the
         * tags compared below.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        // contextt?.resources!! throws when no context was captured; the
                        // surrounding catch then skips the recoloring for this event.
                        if ("container_default" == v?.tag) {
                            if (rbDefault != null) {
                                rbDefault?.buttonTintList = ColorStateList.valueOf(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                            if (tvDefault != null) {
                                tvDefault?.setTextColor(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                        } else if ("container_recently_added" == v?.tag) {
                            if (rbRecentlyAdded != null) {
                                rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                            if (tvRecentlyAdded != null) {
                                tvRecentlyAdded?.setTextColor(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                        } else if ("container_ascending" == v?.tag) {
                            if (rbAscending != null) {
                                rbAscending?.buttonTintList = ColorStateList.valueOf(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                            if (tvAscending != null) {
                                tvAscending?.setTextColor(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                        } else if ("container_descending" == v?.tag) {
                            if (rbDescending != null) {
                                rbDescending?.buttonTintList = ColorStateList.valueOf(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                            if (tvDescending != null) {
                                tvDescending?.setTextColor(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                        } else if ("btn_cancel" == v?.tag) {
                            if (tvCancel != null) {
                                tvCancel?.setTextColor(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                        } else if ("btn_submit" == v?.tag) {
                            if (tvSubmit != null) {
                                tvSubmit?.setTextColor(
                                    ResourcesCompat.getColor(
                                        contextt?.resources!!,
                                        R.color.white,
                                        null
                                    )
                                )
                            }
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    // Uses the fragment's cached theme color rather than resolving it again,
                    // unlike the fragment's own listener.
                    try {
                        if ("container_default" == v?.tag) {
                            rbDefault?.buttonTintList = ColorStateList.valueOf(colorAccordingToTheme)
                            tvDefault?.setTextColor(colorAccordingToTheme)
                        } else if ("container_recently_added" == v?.tag) {
                            rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(
                                colorAccordingToTheme
                            )
                            tvRecentlyAdded?.setTextColor(colorAccordingToTheme)
                        } else if ("container_ascending" == v?.tag) {
                            rbAscending?.buttonTintList = ColorStateList.valueOf(
                                colorAccordingToTheme
                            )
                            tvAscending?.setTextColor(colorAccordingToTheme)
                        } else if ("container_descending" == v?.tag) {
                            rbDescending?.buttonTintList = ColorStateList.valueOf(
                                colorAccordingToTheme
                            )
                            tvDescending?.setTextColor(colorAccordingToTheme)
                        } else if ("btn_cancel" == v?.tag) {
                            tvCancel?.setTextColor(colorAccordingToTheme)
                        } else if ("btn_submit" == v?.tag) {
                            tvSubmit?.setTextColor(colorAccordingToTheme)
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
        /**
         * Each setSortingAs method checks exactly one of the four radio buttons and unchecks the
         * rest, since they are not in a shared RadioGroup, and sets the matching subtitle text.
         */
        private fun setSortingAsDefault() {
            finalSortingSubtitleTextToUpdate = getString(R.string.defaultt)
            rbRecentlyAdded?.setChecked(false)
            rbDefault?.setChecked(true)
            rbAscending?.setChecked(false)
            rbDescending?.setChecked(false)
        }

        /**
         * Pairs with code "1" and the recently-added string, matching the onCreateView mapping.
         */
        private fun setSortingAsRecentlyAdded() {
            finalSortingSubtitleTextToUpdate = getString(R.string.recently_added)
            rbRecentlyAdded?.setChecked(true)
            rbDefault?.setChecked(false)
            rbAscending?.setChecked(false)
            rbDescending?.setChecked(false)
        }

        /**
         * Pairs with code "2"; the "A - Z" literal must match the one in onCreateView so the
         * subtitle reads the same before and after a submit.
         */
        private fun setSortingAsAscendingOrder() {
            finalSortingSubtitleTextToUpdate = "A - Z"
            rbRecentlyAdded?.setChecked(false)
            rbDefault?.setChecked(false)
            rbAscending?.setChecked(true)
            rbDescending?.setChecked(false)
        }

        /**
         * Pairs with code "3" and the "Z - A" literal.
         */
        private fun setSortingAsDescendingOrder() {
            finalSortingSubtitleTextToUpdate = "Z - A"
            rbRecentlyAdded?.setChecked(false)
            rbDefault?.setChecked(false)
            rbAscending?.setChecked(false)
            rbDescending?.setChecked(true)
        }

    }

    /**
     * Uses requireActivity(), so it must only be called while the fragment is attached, as the
     * button click listeners are.
     */
    fun showSortingDialog(type: String) {
        val c = requireActivity()
        val cdd = CustomDialogSorting(c, type)
        // A cancelable dialog can also be closed with back or an outside touch; that path still
        // dismisses, so the shadow is hidden below.
        cdd.setCancelable(true)
        cdd.show()
        // The shadow is shown only when the captured context is a SettingsActivity; in any other
        // host the dialog opens without it.
        try {
            if (contextt is SettingsActivity) {
                (contextt as SettingsActivity).showDialogShadow()
            }
        } catch (_: java.lang.Exception) {
        }
        // Registered after show(); a dismissal by submit, cancel or back all run this listener and
        // remove the shadow.
        cdd.setOnDismissListener {
            try {
                if (contextt is SettingsActivity) {
                    (contextt as SettingsActivity).hideDialogShadow()
                }
            } catch (_: java.lang.Exception) {
            }
        }
    }
}
