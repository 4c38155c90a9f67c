package com.dalredor.megatvsapphiretvboxapp.fragment

import H.h_2
import J2.a_2
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.p_2
import com.dalredor.megatvsapphiretvboxapp.R_2
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentSeriesBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class SeriesFragment : p_2() {

    internal var contextt: Context? = null
    private var binding: FragmentSeriesBinding? = null
 

    private var isSidebarOpened = false

     /**
      * The sort dialog declares its own listener with this name, and inside the dialog that nested
      * one takes precedence, so this one only serves the fragment's quick-action icons.
      */
     inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // Only gaining focus acts. Losing focus leaves both labels visible and isSidebarOpened
            // true.
            if (hasFocus) {
                try {
                    when {
                        view != null && view.id == R_2.id.iv_view_all_categories -> {
                            // Either icon reveals both labels, so the two quick actions always
                            // appear or hide as a pair.
                            binding?.tvViewAllCategories?.visibility = View.VISIBLE
                            binding?.tvSort?.visibility = View.VISIBLE
                            isSidebarOpened = true
                            currentFocusOnQuickActionsViewAllCategories()
                        }
                        view != null && view.id == R_2.id.iv_sort -> {
                            isSidebarOpened = true
                            binding?.tvViewAllCategories?.visibility = View.VISIBLE
                            binding?.tvSort?.visibility = View.VISIBLE
                            currentFocusOnQuickActionsSort()
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
    * Custom Dialog class for the popup window with different sorting options like Default, Descending, Ascending etc
    */
    inner class CustomDialogSorting : Dialog {
        var containerTitle: TextView? = null
        var btnSubmit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var rbDefault: RadioButton? = null
        var tvDefault: TextView? = null
        var containerDefault: LinearLayout? = null

        var rbRecentlyAdded: RadioButton? = null
        var tvRecentlyAdded: TextView? = null
        var containerRecentlyAdded: LinearLayout? = null

        var rbAscending: RadioButton? = null
        var tvAscending: TextView? = null
        var containerAscending: LinearLayout? = null
        var rbDescending: RadioButton? = null
        var tvDescending: TextView? = null
        var containerDescending: LinearLayout? = null
        /**
         * Assigned in onCreate. Reading it before the dialog is created throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sorting: String
        constructor(context: Context) : super(context)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R_2.layout.custom_layout_sorting)
            btnSubmit = findViewById<View>(R_2.id.btn_submit) as LinearLayout?
            btnCancel = findViewById<View>(R_2.id.btn_cancel) as LinearLayout?
            containerTitle = findViewById<View>(R_2.id.container_top) as TextView?

            containerDefault = findViewById<View>(R_2.id.container_default) as LinearLayout?
            rbDefault = findViewById<View>(R_2.id.rb_default) as RadioButton?
            tvDefault = findViewById<View>(R_2.id.tv_default) as TextView?

            containerRecentlyAdded = findViewById<View>(R_2.id.container_recently_added) as LinearLayout?
            rbRecentlyAdded = findViewById<View>(R_2.id.rb_recently_added) as RadioButton?
            tvRecentlyAdded = findViewById<View>(R_2.id.tv_recently_added) as TextView?

            containerAscending = findViewById<View>(R_2.id.container_ascending) as LinearLayout?
            rbAscending = findViewById<View>(R_2.id.rb_ascending) as RadioButton?
            tvAscending = findViewById<View>(R_2.id.tv_ascending) as TextView?

            containerDescending = findViewById<View>(R_2.id.container_descending) as LinearLayout?
            rbDescending = findViewById<View>(R_2.id.rb_descending) as RadioButton?
            tvDescending = findViewById<View>(R_2.id.tv_descending) as TextView?

            //If the selected language is RTL (Right to Left) then set the focus of the submit and cancel buttons as per the alignment of the language
            if (Common.isSelectedLocaleRTL(contextt)) {
                // Each button's next-focus id points to itself, so D-pad focus stops at that
                // button instead of leaving the row. Which side is blocked flips with RTL.
                btnCancel?.setNextFocusRightId(R_2.id.btn_cancel)
                btnSubmit?.setNextFocusLeftId(R_2.id.btn_submit)
            } else {
                btnSubmit?.setNextFocusRightId(R_2.id.btn_submit)
                btnCancel?.setNextFocusLeftId(R_2.id.btn_cancel)
            }

            containerTitle?.setText(this@SeriesFragment.getString(R_2.string.sort))

            // The stored sort must not be null. The !! throws NullPointerException during onCreate
            // otherwise.
            sorting = Common.getSeriesSubCatSort(contextt)!!
            // "1" is recently added, "2" ascending and "3" descending. Any other value, including
            // the "0" the Default option stores, shows as Default.
            if (sorting == "1") {
                setSortingAsRecentlyAdded()
            } else if (sorting == "2") {
                setSortingAsAscendingOrder()
            } else if (sorting == "3") {
                setSortingAsDescendingOrder()
            } else {
                setSortingAsDefault()
            }

            //Setting onFocusChangeListener to containers when the focus is changed of particular focus item
            containerDefault?.setOnFocusChangeListener(OnFocusChangeAccountListener())
            containerRecentlyAdded?.setOnFocusChangeListener(OnFocusChangeAccountListener())
            containerAscending?.setOnFocusChangeListener(OnFocusChangeAccountListener())
            containerDescending?.setOnFocusChangeListener(OnFocusChangeAccountListener())

            //Setting onClickListener to containers i.e. to select any radio buttons
            containerDefault?.setOnClickListener {
                setSortingAsDefault()
                // Default is saved as "0", although any value outside "1" to "3" reads back as
                // Default.
                sorting = "0"
                //Setting the selected sorting in shared preference
                Common.setSeriesSubCatSortAccountWise(contextt, sorting)
            }
            containerRecentlyAdded?.setOnClickListener {
                setSortingAsRecentlyAdded()
                sorting = "1"
                //Setting the selected sorting in shared preference
                Common.setSeriesSubCatSortAccountWise(contextt, sorting)
            }
            containerAscending?.setOnClickListener {
                setSortingAsAscendingOrder()
                sorting = "2"
                //Setting the selected sorting in shared preference
                Common.setSeriesSubCatSortAccountWise(context, sorting)
            }
            containerDescending?.setOnClickListener {
                setSortingAsDescendingOrder()
                sorting = "3"
                //Setting the selected sorting in shared preference
                Common.setSeriesSubCatSortAccountWise(context, sorting)
            }
            // Each option is saved as soon as it is clicked, so Cancel only closes the dialog and
            // the new sort stays stored. Submit only triggers the reload.
            btnSubmit?.setOnClickListener {

                dismiss()

                //To load the suitable data according to the selection of the sorting option i.e. Ascending Order, Latest Added, Descending Order, Default etc
                this@SeriesFragment.setSeriesData()
                this@SeriesFragment.setAdapterData()

                //Show the sort title when the series or episodes list is visible
                if (this@SeriesFragment.binding?.rvSeries?.visibility == View.VISIBLE ||
                    this@SeriesFragment.binding?.rvEpisodes?.visibility == View.VISIBLE
                )
                    binding?.tvSort?.visibility = View.VISIBLE
            }

            //If cancel button is clicked then the dialog is dismissed
            btnCancel?.setOnClickListener { dismiss() }
        }

        /**
         * Every setter writes all four radio buttons, so exactly one option shows as checked
         * whichever state came before.
         */
        private fun setSortingAsDefault() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = true
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }

        private fun setSortingAsDescendingOrder() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = true
        }

        // Highlights the focused sorting option in white and dims it with the theme color when it loses focus
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            /**
             * Matching is by the view's tag string, not its id. A container whose layout tag
             * differs from these strings never changes color.
             */
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view != null && (view.getTag() == "container_default")) {
                            rbDefault?.buttonTintList =
                                ColorStateList.valueOf(h_2.d(contextt?.resources!!, R_2.color.white, null))
                            tvDefault?.setTextColor(h_2.d(contextt?.resources!!, R_2.color.white, null))
                        } else if (view != null && (view.getTag() == "container_recently_added")) {
                            rbRecentlyAdded?.buttonTintList =
                                ColorStateList.valueOf(h_2.d(contextt?.resources!!, R_2.color.white, null))
                            tvRecentlyAdded?.setTextColor(h_2.d(contextt?.resources!!, R_2.color.white, null))
                        } else if (view != null && (view.getTag() == "container_ascending")) {
                            rbAscending?.buttonTintList =
                                ColorStateList.valueOf(h_2.d(contextt?.resources!!, R_2.color.white, null))
                            tvAscending?.setTextColor(h_2.d(contextt?.resources!!, R_2.color.white, null))
                        } else if (view != null && (view.getTag() == "container_descending")) {
                            rbDescending?.buttonTintList =
                                ColorStateList.valueOf(h_2.d(contextt?.resources!!, R_2.color.white, null))
                            tvDescending?.setTextColor(h_2.d(contextt?.resources!!, R_2.color.white, null))
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    try {
                        // The dim color comes from the current theme, so unfocused options follow
                        // the theme while the focused one is always white.
                        val colorCodeDull = Common.getColorAccordingToTheme(
                            contextt,
                            a_2.i
                        )
                        if (view != null && (view.getTag() == "container_default")) {
                            rbDefault?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvDefault?.setTextColor(colorCodeDull)
                        } else if (view != null && (view.getTag() == "container_recently_added")) {
                            rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvRecentlyAdded?.setTextColor(colorCodeDull)
                        } else if (view != null && (view.getTag() == "container_ascending")) {
                            rbAscending?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvAscending?.setTextColor(colorCodeDull)
                        } else if (view != null && (view.getTag() == "container_descending")) {
                            rbDescending?.buttonTintList = ColorStateList.valueOf(colorCodeDull)
                            tvDescending?.setTextColor(colorCodeDull)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }

        private fun setSortingAsRecentlyAdded() {
            rbRecentlyAdded?.isChecked = true
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }
    }

 
 
}
