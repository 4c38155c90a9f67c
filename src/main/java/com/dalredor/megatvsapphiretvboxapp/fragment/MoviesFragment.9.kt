package com.dalredor.megatvsapphiretvboxapp.fragment

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentMoviesBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.Constants

class MoviesFragment : Fragment() {

    /**
     * Read by the sorting dialog for the stored sort and for colours. The focus colouring there
     * needs it non-null.
     */
    internal var contextt: Context? = null

    private var binding: FragmentMoviesBinding? = null

    private var isSidebarOpened = false

    /**
     * Focus on either sidebar icon shows both labels and marks the sidebar open. Any other view is
     * ignored.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                try {
                    if (v != null && v.id == R.id.iv_view_all_categories) {
                        // for showing the textview on side top
                        binding?.tvViewAllCategories?.visibility = View.VISIBLE
                        binding?.tvSort?.visibility = View.VISIBLE
                        isSidebarOpened = true
                        currentFocusOnQuickActionsViewAllCategories()
                    } else if (v != null && v.id == R.id.iv_sort) {
                        // for showing the textview on side top
                        isSidebarOpened = true
                        binding?.tvViewAllCategories?.visibility = View.VISIBLE
                        binding?.tvSort?.visibility = View.VISIBLE
                        currentFocusOnQuickActionsSort()
                    }

                } catch (ex: Exception) {
                    //if any exception occur
                }
            }

        }
    }

    /**
     * Sort picker. Choices only change the pending value and radio state; nothing is stored until
     * submit.
     */
    inner class CustomDialogSorting(context: Context) : Dialog(context) {

        private lateinit var sorting: String

        var rbRecentlyAdded: RadioButton? = null
        var rbDefault: RadioButton? = null
        var rbAscending: RadioButton? = null
        var rbDescending: RadioButton? = null

        var tvRecentlyAdded: TextView? = null
        var tvDefault: TextView? = null
        var tvAscending: TextView? = null
        var tvDescending: TextView? = null

        var containerTitle: TextView? = null
        var containerDefault: LinearLayout? = null
        var containerRecentlyAdded: LinearLayout? = null
        var containerAscending: LinearLayout? = null
        var containerDescending: LinearLayout? = null

        var btnSubmit: LinearLayout? = null
        var btnCancel: LinearLayout? = null



        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_sorting)

            btnSubmit = findViewById<LinearLayout>(R.id.btn_submit)
            btnCancel = findViewById<LinearLayout>(R.id.btn_cancel)
            containerTitle = findViewById<TextView>(R.id.container_top)
            containerDefault = findViewById<LinearLayout>(R.id.container_default)
            rbDefault = findViewById<RadioButton>(R.id.rb_default)
            tvDefault = findViewById<TextView>(R.id.tv_default)
            containerRecentlyAdded = findViewById<LinearLayout>(R.id.container_recently_added)
            rbRecentlyAdded = findViewById<RadioButton>(R.id.rb_recently_added)
            tvRecentlyAdded = findViewById<TextView>(R.id.tv_recently_added)
            containerAscending = findViewById<LinearLayout>(R.id.container_ascending)
            rbAscending = findViewById<RadioButton>(R.id.rb_ascending)
            tvAscending = findViewById<TextView>(R.id.tv_ascending)
            containerDescending = findViewById<LinearLayout>(R.id.container_descending)
            rbDescending = findViewById<RadioButton>(R.id.rb_descending)
            tvDescending = findViewById<TextView>(R.id.tv_descending)

            if(Common.isSelectedLocaleRTL(contextt)){
                // A button whose next-focus id is itself keeps the D-pad from moving focus past
                // the outer end of the button row. In RTL the sides swap, so Cancel's right and
                // Submit's left are the ones pinned.
                btnCancel?.nextFocusRightId = R.id.btn_cancel
                btnSubmit?.nextFocusLeftId = R.id.btn_submit
            }
            else{
                btnSubmit?.nextFocusRightId = R.id.btn_submit
                btnCancel?.nextFocusLeftId = R.id.btn_cancel
            }

            containerTitle?.text = getString(R.string.sort)

            //SET SORT DATA
            sorting = Common.getVODSubCatSort(contextt)!!

            // Only "1", "2" and "3" are recognised here; any other stored value, including an
            // empty one, shows Default. The read above asserts the stored value is non-null.
            if (sorting == "1") {
                setSortingAsRecentlyAdded()
            } else if (sorting == "2") {
                setSortingAsAscendingOrder()
            } else if(sorting == "3"){
                setSortingAsDescendingOrder()
            }
            else {
                setSortingAsDefault()
            }


            // This resolves to the dialog's own nested OnFocusChangeAccountListener, which shadows
            // the fragment's listener of the same name.
            containerDefault?.onFocusChangeListener =
                OnFocusChangeAccountListener()
            containerRecentlyAdded?.onFocusChangeListener =
                OnFocusChangeAccountListener()
            containerAscending?.onFocusChangeListener =
                OnFocusChangeAccountListener()
            containerDescending?.onFocusChangeListener =
                OnFocusChangeAccountListener()

            // Click handlers write the Constants values while the load step compares literals, so
            // both must stay in step for a saved choice to reappear checked.
            containerDefault?.setOnClickListener {
                sorting = Constants.SORTING_ORDER_DEFAULT
                setSortingAsDefault()
            }
            containerRecentlyAdded?.setOnClickListener {
                sorting = Constants.SORTING_ORDER_RECENTLY_ADDED
                setSortingAsRecentlyAdded()
            }
            containerAscending?.setOnClickListener {
                sorting = Constants.SORTING_ORDER_ASCENDING
                setSortingAsAscendingOrder()
            }
            containerDescending?.setOnClickListener {
                sorting = Constants.SORTING_ORDER_DESCENDING
                setSortingAsDescendingOrder()
            }

            // Persists the pending choice, then refreshes and closes. Cancel skips this, so the
            // stored sort is left unchanged.
            btnSubmit?.setOnClickListener {

                Common.setVODSubCatSort(
                    contextt,
                    sorting
                )
                initViewModel(true)
                this.dismiss()
            }

            btnCancel?.setOnClickListener {
                try {
                    this.dismiss()


                } catch (ex: Exception) {
                    //if any exception occur
                }

            }
        }

        /**
         * Each of these setters writes all four buttons so exactly one stays checked. A new option
         * must be cleared in every setter.
         */
        private fun setSortingAsDefault() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = true
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }

        private fun setSortingAsRecentlyAdded() {
            rbRecentlyAdded?.isChecked = true
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = false
        }

        private fun setSortingAsDescendingOrder() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = false
            rbAscending?.isChecked = false
            rbDescending?.isChecked = true
        }

        private fun setSortingAsAscendingOrder() {
            rbRecentlyAdded?.isChecked = false
            rbDefault?.isChecked = false
            rbAscending?.isChecked = true
            rbDescending?.isChecked = false
        }

        /**
         * Matches rows by view tag, not id, so each container in the layout must carry one of
         * these exact tag strings.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v != null && v.tag == "container_default") {

                           // Focused rows turn white. If contextt is null, the !! throws, the
                           // catch swallows it and the row keeps its previous colour.
                           rbDefault?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvDefault?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                        } else if (v != null && v.tag == "container_recently_added") {

                            rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvRecentlyAdded?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                        } else if (v != null && v.tag == "container_ascending") {

                            rbAscending?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvAscending?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                        } else if (v != null && v.tag == "container_descending") {

                            rbDescending?.buttonTintList = ColorStateList.valueOf(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))

                            tvDescending?.setTextColor(ResourcesCompat.getColor(contextt?.resources!!, R.color.white, null))
                        }

                    } catch (ex: Exception) {
                        //if any exception occur
                    }
                } else {
                    //on focuschange false
                    try {

                        // Unfocused rows go back to the theme's FOLDER_AREA colour, looked up once
                        // per focus loss.
                        var Colorss =
                            Common.getColorAccordingToTheme(contextt, Constants.FOLDER_AREA)

                        if (v != null && v.tag == "container_default") {
                            rbDefault?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvDefault?.setTextColor(Colorss)
                        } else if (v != null && v.tag == "container_recently_added") {
                            rbRecentlyAdded?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvRecentlyAdded?.setTextColor(Colorss)
                        } else if (v != null && v.tag == "container_ascending") {
                            rbAscending?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvAscending?.setTextColor(Colorss)
                        } else if (v != null && v.tag == "container_descending") {
                            rbDescending?.buttonTintList = ColorStateList.valueOf(Colorss)
                            tvDescending?.setTextColor(Colorss)
                        }

                    } catch (ex: Exception) {
                        //if any exception occur
                    }

                }
            }

        }
    }
}
