package com.dalredor.megatvsapphiretvboxapp.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DashboardTVAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.AddDeviceFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.callback.ReadAnnouncementFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {

    var myAdapter: DashboardTVAdapter? = null
    private var binding: ActivityDashboardTvBinding? = null
    /**
     * Fixed adapter position that notifyTopPicksAdapter looks up. If HomeFragment is not at this
     * position, that call does nothing.
     */
    private var homeTabIndex = 1

    companion object

    fun zoomInCategoriesTitle(index: Int) {
        // The !! means this throws if binding or its pager is null, so it must only run after the
        // binding is set. Only the tab currently shown receives the zoom.
        val currentFragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)

        // Only the Movies and Series tabs have category titles to zoom. Any other fragment, or a
        // null lookup, is ignored.
        when (currentFragment) {
            is MoviesFragment -> {
                currentFragment.zoomInCategoriesTitle(index)
            }

            is SeriesFragment -> {
                currentFragment.zoomInCategoriesTitle(index)
            }

            else -> {

            }
        }
    }

    fun zoomOutCategoriesTitle(index: Int) {
        // Same lookup as zoomInCategoriesTitle. It throws here too if binding or viewPager2 is
        // null.
        val currentFragment = myAdapter?.getItem(binding?.viewPager2?.currentItem!!)

        when (currentFragment) {
            is MoviesFragment -> {
                currentFragment.zoomOutCategoriesTitle(index)
            }

            is SeriesFragment -> {
                currentFragment.zoomOutCategoriesTitle(index)
            }

            else -> {

            }
        }
    }

    fun notifyTopPicksAdapter() {
        // Looks up by the fixed home position rather than the current page, so top picks refresh
        // even while another tab is showing.
        val currentFragment = myAdapter?.getItem(homeTabIndex)
        when (currentFragment) {
            is HomeFragment -> {
                currentFragment.notifyTopPicksAdapterFull()
            }

            else -> {

            }
        }
    }

    override fun onFailed(message: String?) {

    }

    /**
     * Reuses the exit-app layout and fills in logout text. The negative button keeps whatever text
     * the layout gives it.
     */
    inner class CustomDialogLogoutUser(private val c: Activity) :
        Dialog(c) {
        var btnLogout: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            btnLogout = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)

            tvTitle?.text = resources.getString(R.string.logoutt)
            tvMessage?.text = resources.getString(R.string.logout_message)
            tvPositiveButton?.text = resources.getString(R.string.logoutt)

            //Listeners
            btnLogout?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            // Focus starts on the positive button, so a remote's OK press confirms unless the user
            // moves first.
            btnLogout?.requestFocus()

            // The dialog is dismissed before logoutUser runs, so it is already closed whatever
            // logout does next.
            btnLogout?.setOnClickListener {
                this.dismiss()
                logoutUser()
            }

            btnCancel?.setOnClickListener { this.dismiss() }
        }

        /**
         * Focused buttons get white text. Unfocused buttons get the theme colour from
         * Common.getColorAccordingToTheme.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        // Buttons are matched by view tag, not id. A view whose tag is neither
                        // string gets no colour change.
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    try {
                        val color: Int =
                            Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Same layout and focus handling as the logout dialog, used here to ask about first-time
     * parental PIN setup.
     */
    inner class CustomDialogParentalCodeSetupConfirmation(private val c: Activity) :
        Dialog(c) {
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)

            tvTitle?.text = c.getString(R.string.parental_code_setup)
            tvMessage?.text = c.getString(R.string.in_order_to_restrict_block_adult_content_we_recommend_parental_pin_code_setup_do_you_want_to_set_it_now)
            tvPositiveButton?.text = c.getString(R.string.yes)
            tvNegativeButton?.text = c.getString(R.string.no)

            //Listeners
            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnExit?.requestFocus()

            // Yes closes this dialog first, then opens the PIN setup dialog, so the two are never
            // shown together.
            btnExit?.setOnClickListener {
                this.dismiss()
                setupParentalCodeFirstTimeDialog()
            }

            // Declining still applies a default PIN through setupDefaultParentalPinCode before the
            // dialog closes.
            btnCancel?.setOnClickListener {
                setupDefaultParentalPinCode()
                this.dismiss()
            }
        }

        /**
         * Copy of the logout dialog's listener. Keep the tag strings and colours in step with it.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    try {
                        val color: Int =
                            Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(color)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(color)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    override fun addDeviceFirebase(body: AddDeviceFirebaseCallback?) {
    }

    override fun readAnnouncementFirebase(body: ReadAnnouncementFirebaseCallback?) {
    }

    override fun getAnnouncementsFirebase(body: GetAnnouncementsSBPPanelCallback?) {
    }
}
