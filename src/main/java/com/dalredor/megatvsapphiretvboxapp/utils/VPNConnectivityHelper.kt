/*
 * Drives the dashboard VPN control by reading saved VPN profiles on a background thread, choosing
 * an icon from the theme and the connection state, and, on click, either opening a popup of
 * connect, disconnect and profile options or going to the profile screen. The context and views
 * are held through weak references, so any use of them may find null once they are gone, and
 * cleanUpRefs clears them. checkVPNConnectivityStatus writes isLastConnectedProfileAvailable and
 * handleVPNButtonClickOnDashboard reads it, so a click acts on whatever the last check left, which
 * is false before any check. The popup's option views are fields that are set when the popup is
 * built and read by the focus listener.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.LaunchVPN
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.VPNProfileActivity
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel

import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every constructor argument may be null. Only the context and the three views are wrapped weakly;
 * the database and the coroutine scope are kept as strong references.
 */
class VPNConnectivityHelper(
    context: Context?,
    vpnIcon: ImageView?,
    vpnProfileDatabase: VPNProfileDatabase?,
    ls: LifecycleCoroutineScope?,
    cvVpn: LinearLayout?,
    viewDialogShadow: View?
) {

    /**
     * A null argument leaves the reference itself null, and a collected target makes get() return
     * null, so every reader chains with ?. and silently skips its work in both cases.
     */
    private val contextRef: WeakReference<Context>? = context?.let { WeakReference(it) }
    private val vpnIconRef: WeakReference<ImageView>? = vpnIcon?.let { WeakReference(it) }
    private val cvVpnRef: WeakReference<LinearLayout>? = cvVpn?.let { WeakReference(it) }

    private val viewDialogShadowRef: WeakReference<View>? = viewDialogShadow?.let { WeakReference(it) }

    private val vpnProfileDB = vpnProfileDatabase
    private val lifecycleScope = ls

    /**
     * Set only inside the IO block of checkVPNConnectivityStatus. If that block throws before an
     * assignment, the previous value stays.
     */
    var isLastConnectedProfileAvailable = false

    /**
     * These strings are compared by equality in updateVPNIcon and showVPNPopupView. Because they
     * are var, changing one here changes what those comparisons match.
     */
    var VPN_STATE_CONNECTED = "connected"
    var VPN_STATE_DISCONNECTED = "disconnected"
    var VPN_STATE_IDLE = "idle"



    /**
     * Read once, when the object is built, from the context at that moment. A null context at that
     * point passes null to Common, and a later theme change is not picked up.
     */
    val colorAccordingToTheme = Common.getColorAccordingToTheme(contextRef?.get(), R.color.theme_text_color)

    /**
     * Popup window that shows when we click on VPN icon
     */
    private lateinit var popupWindowVPN: PopupWindow

    /**
     * These stay null until the popup is first shown and are replaced each time showVPNPopupView
     * builds a new popup.
     */
    var tvConnectVPN: TextView? = null
    var tvDisconnectVPN: TextView? = null
    var tvViewProfiles: TextView? = null
    var btnExit: TextView? = null

    /**
     * function that check all the possible condition to see our vpn status
     */
    fun checkVPNConnectivityStatus() {
        // Does nothing when no scope was given. The launched block resumes on the scope's
        // dispatcher after withContext returns.
        lifecycleScope?.launch {
            val vpnProfilesList = ArrayList<ServerListModel>()

            // Any exception, such as one from the database query, is swallowed, and the icon logic
            // below then runs with whatever flag value was already there.
            withContext(Dispatchers.IO) {
                // Query the database in a background thread to avoid blocking the main thread
                try {
                    vpnProfilesList.addAll(
                        this@VPNConnectivityHelper.vpnProfileDB?.getAllVPNProfile() ?: ArrayList()
                    )

                    // The flag becomes true only when at least one profile is stored and VpnStatus
                    // reports a last connected profile. An empty list forces false even if
                    // VpnStatus has one.
                    if (vpnProfilesList.isNotEmpty()) {
                        if (VpnStatus.getLastConnectedVPNProfile() != null) {
                            isLastConnectedProfileAvailable = true
                        } else {
                            isLastConnectedProfileAvailable = false
                        }
                    } else {
                        isLastConnectedProfileAvailable = false
                    }
                } catch (e: Exception) {
                }
            }

            // The icon is updated only when the context is a DashboardTVActivity that is still
            // reachable; otherwise the check just refreshes the flag.
            if (contextRef?.get() is DashboardTVActivity) {
                val currentFocusView =
                    (contextRef?.get() as DashboardTVActivity).currentFocus
                // While the VPN card itself has focus, true is passed as isDarkTheme, so the
                // focused card always uses the dark-theme drawables. Otherwise the device night
                // mode decides.
                if (currentFocusView?.tag == "cv_vpn") {
                    if (isLastConnectedProfileAvailable) {
                        if (VpnStatus.isVPNActive()) {
                            updateVPNIcon(true, VPN_STATE_CONNECTED)
                        } else {
                            updateVPNIcon(true, VPN_STATE_DISCONNECTED)
                        }

                    } else {
                        // With no usable profile, a VPN that is still running is stopped, so the
                        // idle icon matches the real state.
                        updateVPNIcon(true, VPN_STATE_IDLE)

                        if (VpnStatus.isVPNActive()) {
                            disconnectVPN()
                        }
                    }
                } else {
                    if (isLastConnectedProfileAvailable) {
                        if (VpnStatus.isVPNActive()) {
                            updateVPNIcon(Common.getNightMode(contextRef?.get()), VPN_STATE_CONNECTED)
                        } else {
                            updateVPNIcon(Common.getNightMode(contextRef?.get()), VPN_STATE_DISCONNECTED)
                        }

                    } else {
                        updateVPNIcon(Common.getNightMode(contextRef?.get()), VPN_STATE_IDLE)

                        if (VpnStatus.isVPNActive()) {
                            disconnectVPN()
                        }
                    }
                }
            }
        }
    }

    /**
     * Trigger when user clicks on vpn icon
     */
    fun handleVPNButtonClickOnDashboard() {
        // Relies on the flag from the most recent checkVPNConnectivityStatus, which runs
        // asynchronously, so a click before that check finishes sees the earlier value.
        if (isLastConnectedProfileAvailable) {
            if (VpnStatus.isVPNActive()) {
                showVPNPopupView(cvVpnRef?.get(), VPN_STATE_CONNECTED)
            } else {
                showVPNPopupView(cvVpnRef?.get(), VPN_STATE_DISCONNECTED)
            }
        } else {
            contextRef?.get()?.startActivity(
                Intent(
                    contextRef?.get(),
                    VPNProfileActivity::class.java
                )
            )
        }
    }

    /**
     * Update VPN icon with respect to theme and vpn status
     */
    fun updateVPNIcon(isDarkTheme: Boolean, connectionStatus : String?) {
        // There are six drawables, one for each of 2 themes and 3 states. Any status other than
        // connected or disconnected, including null, gets the plain dashboard icon.
        if (isDarkTheme) {
            if (connectionStatus == VPN_STATE_CONNECTED) {
                vpnIconRef?.get()?.setImageResource(R.drawable.icon_vpn_connected_dark_theme)
            } else if (connectionStatus == VPN_STATE_DISCONNECTED) {
                vpnIconRef?.get()?.setImageResource(R.drawable.icon_vpn_disconnected_dark_theme)
            } else {
                vpnIconRef?.get()?.setImageResource(R.drawable.icon_dashboard_vpn_dark_theme)
            }
        } else {
            if (connectionStatus == VPN_STATE_CONNECTED) {
                vpnIconRef?.get()?.setImageResource(R.drawable.icon_vpn_connected_light_theme)
            } else if (connectionStatus == VPN_STATE_DISCONNECTED) {
                vpnIconRef?.get()?.setImageResource(R.drawable.icon_vpn_disconnected_light_theme)
            } else {
                vpnIconRef?.get()?.setImageResource(R.drawable.icon_dashboard_vpn_light_theme)
            }
        }
    }

    /**
     * Function to show the popup that contains the options
     */
    private fun showVPNPopupView(cvVPN: LinearLayout?, vpnStatus: String?) {
        // Each call inflates a fresh layout and a new PopupWindow and overwrites the option fields
        // and popupWindowVPN.
        val inflater =
            LayoutInflater.from(contextRef?.get())
        val subscriptionPopupView: View =
            inflater.inflate(R.layout.custom_layout_vpn_popup_dashboard, null)


        // Both sizes fall back to 0 when the context has been collected.
        val width = contextRef?.get()?.resources?.getDimensionPixelSize(R.dimen.popup_width) ?:0
        val height = contextRef?.get()?.resources?.getDimensionPixelSize(R.dimen.popup_height) ?:0
        // The popup is created focusable, so remote or D-pad keys reach its options instead of the
        // screen behind it.
        popupWindowVPN =
            PopupWindow(subscriptionPopupView, width, height, true)

        tvConnectVPN = subscriptionPopupView.findViewById(R.id.tv_connect_vpn)
        tvDisconnectVPN = subscriptionPopupView.findViewById(R.id.tv_disconnect_vpn)
        tvViewProfiles = subscriptionPopupView.findViewById(R.id.tv_view_profiles)
        btnExit = subscriptionPopupView.findViewById(R.id.btn_exit)

        // Each view gets its own listener instance. The listener tells the views apart by their
        // tags, not by these fields.
        tvConnectVPN?.onFocusChangeListener = OnFocusChangeAccountListener()
        tvDisconnectVPN?.onFocusChangeListener = OnFocusChangeAccountListener()
        tvViewProfiles?.onFocusChangeListener = OnFocusChangeAccountListener()
        btnExit?.onFocusChangeListener = OnFocusChangeAccountListener()

        // Any status except connected shows Connect. Focus goes to the one visible action, so the
        // remote lands on it first.
        if (vpnStatus == VPN_STATE_CONNECTED) {
            tvConnectVPN?.visibility = View.GONE
            tvDisconnectVPN?.visibility = View.VISIBLE
            tvViewProfiles?.visibility = View.VISIBLE
            tvDisconnectVPN?.requestFocus()
        } else {
            tvConnectVPN?.visibility = View.VISIBLE
            tvDisconnectVPN?.visibility = View.GONE
            tvViewProfiles?.visibility = View.VISIBLE
            tvConnectVPN?.requestFocus()
        }

        // Exit is the single close path, and the other options reuse it through performClick. The
        // isShowing check makes a repeated click harmless.
        btnExit?.setOnClickListener {
            if (popupWindowVPN.isShowing) {
                cvVpnRef?.get()?.elevation = 0f
                viewDialogShadowRef?.get()?.visibility = View.GONE
                popupWindowVPN.dismiss()
            }
        }

        // The popup is closed right after the launch intent is sent.
        tvConnectVPN?.setOnClickListener {
            connectVPN()
            btnExit?.performClick()
        }

        tvDisconnectVPN?.setOnClickListener {
            disconnectVPN()
            // The icon is set to disconnected at once, without waiting for VpnStatus to report the
            // change.
            updateVPNIcon(Common.getNightMode(contextRef?.get()), VPN_STATE_DISCONNECTED)

            btnExit?.performClick()
        }

        tvViewProfiles?.setOnClickListener {
            contextRef?.get()?.startActivity(
                Intent(
                    contextRef?.get(),
                    VPNProfileActivity::class.java
                )
            )
            btnExit?.performClick()
        }

        // The card is raised and the shadow is shown while the popup is open. The dismiss listener
        // below undoes this for any dismissal, including a touch outside the popup.
        cvVpnRef?.get()?.elevation = 5f
        viewDialogShadowRef?.get()?.visibility = View.VISIBLE

        popupWindowVPN.setOnDismissListener {
            cvVpnRef?.get()?.elevation = 0f
            viewDialogShadowRef?.get()?.visibility = View.GONE
        }

        // Converts 200dp to pixels. At a density of 2.0 this gives 400, so the popup is drawn
        // 400px left of the card and 10px below it.
        val dpInt =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                200f,
                contextRef?.get()?.resources?.displayMetrics
            )
        // toInt truncates, so 262.5 becomes 262.
        val px = dpInt.toInt()

        /**
         * Shift the popup 200dp to the left of the VPN card
         */
        popupWindowVPN.showAsDropDown(cvVPN, -px, 10, android.view.Gravity.CENTER)

    }

    /**
     * function to connect VPN
     */
    private fun connectVPN() {
        // Relaunches the last connected profile. Its UUID comes from VpnStatus, while its type
        // comes from the ProfileManager entry.
        val vpnProfile = ProfileManager.getLastConnectedVpn()

        // create the intent directly and pass the profile to connect to
        val startVPN = Intent(contextRef?.get()!!, LaunchVPN::class.java)

        //profile UUID
        startVPN.putExtra(
            "de.blinkt.openvpn.shortcutProfileUUID",
            VpnStatus.getLastConnectedVPNProfile()
        )


        //profileTypeSBPOrDevice

        startVPN.putExtra(
            "profileTypeSBPOrDevice",
            vpnProfile.profileTypeSBPOrDevice
        )

        // Passed to LaunchVPN under this key along with the profile extras above.
        startVPN.putExtra("de.blinkt.openvpn.showNoLogWindow", true)
        contextRef?.get()?.startActivity(startVPN)
    }

    /**
     * function to disconnect VPN
     */
    fun disconnectVPN() {
        // Delegates entirely to Common with the current context, which may be null.
        Common.disconnectVPNIfRunning(contextRef?.get())
    }

    /**
    * Changes the text color of the popup options when their focus changes
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {

        /**
         * Matches the view's tag and recolors the matching field, not the view argument. A focused
         * option turns white, and a view that loses focus goes back to the theme color. A view
         * with no tag or an unknown tag is left alone. If the context is gone, the !! throws, the
         * exception is swallowed, and the color stays as it was.
         */
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            try {
                if (hasFocus) {
                    if (view?.tag!=null){
                        if (view.tag == "tv_connect_vpn") {
                            tvConnectVPN?.setTextColor(
                                ResourcesCompat.getColor(contextRef?.get()?.resources!!, R.color.white, null)
                            )
                        } else if (view.tag == "tv_disconnect_vpn") {
                            tvDisconnectVPN?.setTextColor(
                                ResourcesCompat.getColor(contextRef?.get()?.resources!!, R.color.white, null)
                            )
                        }
                        else if (view.tag == "tv_view_profiles") {
                            tvViewProfiles?.setTextColor(
                                ResourcesCompat.getColor(contextRef?.get()?.resources!!, R.color.white, null)
                            )
                        }
                        else if (view.tag == "btn_exit") {
                            btnExit?.setTextColor(
                                ResourcesCompat.getColor(contextRef?.get()?.resources!!, R.color.white, null)
                            )
                        }
                    }
                } else {
                    if (view?.tag!=null){
                        if (view.tag == "tv_connect_vpn") {
                            tvConnectVPN?.setTextColor(colorAccordingToTheme)
                        } else if (view.tag == "tv_disconnect_vpn") {
                            tvDisconnectVPN?.setTextColor(colorAccordingToTheme)
                        }
                        else if (view.tag == "tv_view_profiles") {
                            tvViewProfiles?.setTextColor(colorAccordingToTheme)
                        }
                        else if (view.tag == "btn_exit") {
                            btnExit?.setTextColor(colorAccordingToTheme)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * To avoid memory leaks
     */
    fun cleanUpRefs() {
        // After this, every method that reads these references does nothing that needs them, and
        // new references are not created again.
        contextRef?.clear()
        vpnIconRef?.clear()
        cvVpnRef?.clear()
        viewDialogShadowRef?.clear()
    }
}
