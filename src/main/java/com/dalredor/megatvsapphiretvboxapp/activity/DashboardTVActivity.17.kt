package com.dalredor.megatvsapphiretvboxapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.FirstTimeParentalCodeSetupDialogCallback
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDashboardTvBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.FirebaseInterface
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.VPNConnectivityHelper
import de.blinkt.openvpn.core.VpnStatus

class DashboardTVActivity : BaseActivity(), OnBackClickListenerFromDialog,
    FirstTimeParentalCodeSetupDialogCallback, FirebaseInterface {

    private var vpnConnectivityHelper: VPNConnectivityHelper? = null
    private var binding: ActivityDashboardTvBinding? = null
    var context: Context? = null

    inner class CustomDialogRefreshAllContent(c1: Activity) : Dialog(c1) {
        private val c: Activity
        var btnRefresh: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null

        init {
            c = c1
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Reuses the exit-app layout and overwrites its title, message and positive label, so
            // this dialog shares view ids with the exit dialog.
            setContentView(R.layout.custom_layout_exit_app)

            //init and declare
            btnRefresh = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)

            //set static values
            if (tvTitle != null)
                // Each view is null-checked, so a layout without one of these ids still shows the
                // dialog, just without that text.
                tvTitle!!.text = resources.getString(R.string.update_playlist)
            if (tvMessage != null)
                tvMessage!!.text = resources.getString(R.string.are_you_sure_you_want_to_update_movies_and_series)
            if (tvPositiveButton != null)
                tvPositiveButton!!.text = resources.getString(R.string.update)

            if (btnRefresh != null)
                btnRefresh!!.onFocusChangeListener = OnFocusChangeAccountListener()
            if (btnCancel != null)
                btnCancel!!.onFocusChangeListener = OnFocusChangeAccountListener()

            if (btnRefresh != null)
                btnRefresh!!.requestFocus()

            // Dismisses first, then replaces the dashboard with the import screen; finish() takes
            // the dashboard off the back stack, so Back from the import screen does not return
            // here.
            btnRefresh?.setOnClickListener {
                this.dismiss()

                //navigate to import data screen to update list
                startActivity(Intent(this@DashboardTVActivity, ImportDataActivity::class.java))
                finish()
            }

            btnCancel?.setOnClickListener {
                // Cancel must hide the shadow overlay and hand focus back to the series tab
                // itself, because dismissing the dialog does neither.
                binding?.viewDialogShadow?.visibility = View.GONE
                binding?.tabSeries?.requestFocus()
                this.dismiss()
            }
        }

        inner class OnFocusChangeAccountListener() : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        // Buttons are matched by their view tag, not their id, so the tags
                        // "btn_exit" and "btn_cancel" in the layout must stay in step with these
                        // strings.
                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        // On focus loss the label goes back to the theme colour; any exception is
                        // swallowed, leaving the label in whatever colour it had.
                        val primaryColor: Int = Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(primaryColor)
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(primaryColor)
                        }
                    } catch (e: Exception) {

                    }
                }
            }

        }
    }

    /**
     * Same layout as the refresh dialog; permissionType selects the action taken when the positive
     * button is pressed.
     */
    inner class CustomDialogRuntimePermissionConfirmation(c1: Activity, private val permissionMessage: String, private val permissionType: String) : Dialog(c1) {
        private val c: Activity
        var btnExit: LinearLayout? = null
        var btnCancel: LinearLayout? = null
        var tvPositiveButton: TextView? = null
        var tvNegativeButton: TextView? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null

        init {
            c = c1
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)

            //init and declare
            btnExit = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)

            //set static values
            tvTitle?.text = c.getString(R.string.permissionreq)
            tvMessage?.text = permissionMessage
            tvPositiveButton?.text = c.getString(R.string.ok)
            tvNegativeButton?.text = c.getString(R.string.nothanksst)

            btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel?.onFocusChangeListener = OnFocusChangeAccountListener()

            btnExit?.requestFocus()

            btnExit?.setOnClickListener {
                this.dismiss()

                // Only "post_notifications" and "draw_over_other_apps" are acted on; any other
                // type just closes the dialog.
                if (permissionType == "post_notifications") {
                    askNotificationPermission()
                }else if (permissionType == "draw_over_other_apps") {
                    try {
                        // The "accepted" choice is saved before the settings screen is launched,
                        // so it stays saved even if the launch throws and is swallowed.
                        Common.setDrawOverOtherAppsRuntimePermissionStatusPrefs(this@DashboardTVActivity, "accepted")
                        // The "package:" URI opens the overlay setting for this app only, not the
                        // full list of apps.
                        val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + packageName))
                        startActivity(intent)
                    } catch (e: Exception) {

                    }
                }
            }

            btnCancel?.setOnClickListener {
                // Only an overlay refusal is recorded; cancelling the notification prompt saves
                // nothing.
                if (permissionType == "draw_over_other_apps") {
                    Common.setDrawOverOtherAppsRuntimePermissionStatusPrefs(this@DashboardTVActivity, "denied")
                }

                this.dismiss()
            }
        }

        inner class OnFocusChangeAccountListener() : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    try {
                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                        }
                    } catch (e: Exception) {

                    }
                } else {
                    try {
                        val primaryColor: Int = Common.getColorAccordingToTheme(context, R.attr.text_color)

                        if (view != null && view.tag == "btn_exit") {
                            if (tvPositiveButton != null)
                                tvPositiveButton!!.setTextColor(primaryColor)
                        } else if (view != null && view.tag == "btn_cancel") {
                            if (tvNegativeButton != null)
                                tvNegativeButton!!.setTextColor(primaryColor)
                        }
                    } catch (e: Exception) {

                    }
                }
            }

        }
    }

    /**
     * A nested, non-inner class, so it holds no reference to the dashboard beyond the activity
     * passed to Dialog.
     */
    class CustomDialogProgressLoader(c: Activity, val message: String) : Dialog(c) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_progress_loader)

            val tvMessage = findViewById(R.id.progress_message) as TextView
            // An empty message leaves the layout's default text in place.
            if (message.isNotEmpty() || message != "") {
                tvMessage.text = message
            }
        }
    }

    inner class OnFocusChangeAccountListener() : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // Focus changes are dispatched by view id; views other than the VPN, refresh and
            // announcement icons are ignored.
            if (view?.id == R.id.iv_vpn) {
                // Handle VPN icon focus changes
                focusOnVPNIcon(hasFocus)
            } else if (view?.id == R.id.iv_refresh) {
                focusOnRefreshIcon(hasFocus)
            } else if (view?.id == R.id.iv_announcement) {
                focusOnAnnouncementIcon(hasFocus)
            }
        }

        private fun focusOnAnnouncementIcon(hasFocus: Boolean) {
            if (hasFocus) {
                // Focused icons are tinted white with SRC_IN; on blur
                // ImageView.setColorFilter(int) applies SRC_ATOP with the theme colour.
                binding?.ivAnnouncement?.setColorFilter(
                    ResourcesCompat.getColor(resources, R.color.white, null),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                val primaryColor = Common.getColorAccordingToTheme(context, R.attr.text_color)
                binding?.ivAnnouncement?.setColorFilter(primaryColor)
            }
        }

        private fun focusOnRefreshIcon(hasFocus: Boolean) {
            if (hasFocus) {
                binding?.ivRefresh?.setColorFilter(
                    ResourcesCompat.getColor(resources, R.color.white, null),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                val primaryColor = Common.getColorAccordingToTheme(context, R.attr.text_color)
                binding?.ivRefresh?.setColorFilter(primaryColor)
            }
        }

        /**
         * The icon state is idle when no last-connected profile exists, otherwise connected or
         * disconnected according to VpnStatus. A focused icon always gets true as its first
         * argument, while an unfocused one gets the night-mode flag.
         */
        fun focusOnVPNIcon(isFocused: Boolean) {
            if (isFocused) {
                // Does nothing when vpnConnectivityHelper has not been set.
                vpnConnectivityHelper?.let {
                    if (it.isLastConnectedProfileAvailable()) {
                        if (VpnStatus.isVPNActive()) it.updateVPNIcon(true, it?.VPN_STATE_CONNECTED)
                        else it.updateVPNIcon(true, it?.VPN_STATE_DISCONNECTED)
                    } else it.updateVPNIcon(true, it?.VPN_STATE_IDLE)
                }
            } else {
                vpnConnectivityHelper?.let {
                    if (it.isLastConnectedProfileAvailable()) {
                        if (VpnStatus.isVPNActive()) it.updateVPNIcon(Common.getNightMode(context), it?.VPN_STATE_CONNECTED)
                        else it.updateVPNIcon(Common.getNightMode(context), it?.VPN_STATE_DISCONNECTED)
                    } else it.updateVPNIcon(Common.getNightMode(context), it?.VPN_STATE_IDLE)
                }
            }
        }
    }
}
