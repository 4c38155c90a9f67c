/*
 * Shows one VPN server entry as a connect screen: it turns that server's OpenVPN config file into
 * a saved VpnProfile, then starts it, stops it or swaps it for another. The entry comes from the
 * intent or from VPNSingleton. Launching runs in order: setProfile, then profileAsyncCoroutine
 * (parses on the IO dispatcher), then startVPN, startVPNConnection, launchVPN, and finally
 * onActivityResult. onActivityResult either starts OpenVPN or first caches passwords through a
 * one-shot service binding that calls it again. VpnStatus state strings come back through
 * updateState and are mapped onto four UI states by notifyVPNConnectionStatus. That mapping and
 * the auto-connect checks share the isVPNStarted and isAuthFailed flags.
 */
package com.dalredor.megatvsapphiretvboxapp.vpn.activities

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.BaseActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.LaunchvpnBinding
import com.dalredor.megatvsapphiretvboxapp.model.VPNSingleton
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel

import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.IServiceStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNStatusService
import de.blinkt.openvpn.core.Preferences
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen that turns the selected server entry into an OpenVPN profile, starts or stops it, and
 * mirrors the VpnStatus state on the UI. It listens to VpnStatus only from onCreate or onRestart
 * until onStop.
 */
@Suppress("SameReturnValue")
class LaunchVPN : BaseActivity(), VpnStatus.StateListener, VpnStatus.ByteCountListener {

    /**
     * CLEARLOG is the preference key read in startVPNConnection, which clears the log when it is
     * missing. START_VPN_PROFILE is the request code that links the VPN consent dialog, and the
     * direct calls, to onActivityResult.
     */
    companion object {
        const val CLEARLOG = "clearlogconnect"
        const val EXTRA_HIDELOG = "de.blinkt.openvpn.showNoLogWindow"
        const val EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID"
        const val EXTRA_NAME = "de.blinkt.openvpn.shortcutProfileName"
        private const val START_VPN_PROFILE = 70
    }

    /**
     * Text and icon colour restored when a view loses focus; it is read from the theme in onCreate
     * and stays 0, a fully transparent colour, if that lookup throws.
     */
    var colorAccordingToTheme: Int = 0
    val EXTRA_KEY: String = "de.blinkt.openvpn.shortcutProfileUUID"

    /**
     * Keys that select a branch in notifyVPNConnectionStatus; they are compared with ==, so any
     * other string leaves the UI unchanged.
     */
    private val VPN_CONNECTION_SUCCESS = "vpn_connection_success"
    private val VPN_CONNECTION_FAILED = "vpn_connection_failed"
    private val VPN_CONNECTION_STOP = "vpn_connection_stop"
    private val VPN_CONNECTING = "vpn_connecting"

    /**
     * Null until onCreate inflates the layout; every view access goes through ?. so UI updates
     * made before that do nothing.
     */
    private var binding: LaunchvpnBinding? = null
    /**
     * Empty means no "launchFrom" extra was given. The manage-profile button then opens the
     * profile list instead of finishing back to the caller.
     */
    private var isActivityLaunchedFrom: String = ""

    /**
     * Filled from profileDetails in setProfile and copied into username and password by
     * startVPNConnection, which onActivityResult then puts on the profile.
     */
    private var vpnUserName: String? = null
    private var vpnPassword: String? = null
    /**
     * Selected server entry, read from the "vpnProfile" extra or from VPNSingleton; it is also the
     * object that the password dialog updates in the database.
     */
    private var profileDetails: ServerListModel? = null
    private var username: String? = null
    private var password: String? = null
    val USERNAME = "username"
    val PASSWORD = "password"
    /**
     * Server name, used both as the saved profile's name and as the key startVPN looks it up by;
     * setProfile sets it again before every parse.
     */
    private var filename: String? = null
    private var filePath: String? = null
    private var profileID = 0
    /**
     * Opened by setProfile and closed by the completion handler of the parse job that reads it.
     */
    private var fileInputStream : FileInputStream?=null


    internal var context: Context? = null
    /**
     * Internal OpenVPN service interface while the activity is bound between onResume and onPause;
     * it is null otherwise, and the stop paths then skip stopVPN.
     */
    var mService: IOpenVPNServiceInternal? = null
    /**
     * Profile being launched, set by startVPNConnection; launchVPN dereferences it with !!, so it
     * must be set before launchVPN runs.
     */
    private var mSelectedProfile: VpnProfile? = null
    /**
     * Handle of the latest parse; starting a new parse cancels it, so only the most recent
     * selection is saved and started.
     */
    private var profileAsyncJob : Job?=null
    /**
     * True while a connection attempt is in progress and cleared on connected, failed or stopped;
     * callers check it before showing the connecting state again.
     */
    private var isVPNStarted = false
    /**
     * Set by AUTH_FAILED so that the NOPROCESS state that follows shows a failure rather than
     * "stopped"; it is cleared on connect or once that NOPROCESS has used it.
     */
    private var isAuthFailed = false
    private var vpnProfileDatabase: VPNProfileDatabase? = null


    /**
     * Passwords handed to the status service for the selected profile through mConnection; null
     * means nothing is cached for that slot.
     */
    private var mTransientAuthPW: String? = null
    private var mTransientCertOrPCKS12PW: String? = null

    /**
     * One-shot binding used by disConnect to replace the running tunnel: it stops the current VPN,
     * unbinds, shows connecting and then parses the selected server.
     */
    private val mConnectionTemp: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val service = IOpenVPNServiceInternal.Stub.asInterface(service)
            try {
                service?.stopVPN(false)
            } catch (e: RemoteException) {
                VpnStatus.logException(e)
            }
            // The binding is only needed for the single stopVPN call; this refers to the
            // ServiceConnection object, which is the thing being unbound.
            unbindService(this)

            if (!isVPNStarted) {
                notifyVPNConnectionStatus(
                    VPN_CONNECTING,
                    getString(R.string.state_connecting),
                    false
                )
            }
            // Parsing starts only after the stop request, so the new profile is launched in place
            // of the old one.
            setProfile()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mService = null
        }
    }

    /**
     * Long-lived binding kept from onResume to onPause; its only purpose is to supply mService for
     * the stop paths.
     */
    private val mConnections_Activity: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mService = null
        }
    }

    /**
     * One-shot binding to the status service. It caches the transient passwords under the selected
     * profile's UUID, then re-enters onActivityResult with RESULT_OK. The password check runs
     * again there with the cached values, and when it returns 0 OpenVPN is started.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val service1 = IServiceStatus.Stub.asInterface(service)
            try {
                // 3: auth password, 2: certificate / PKCS12 password
                if (mTransientAuthPW != null) service1.setCachedPassword(
                    mSelectedProfile!!.uuidString,
                    3,
                    mTransientAuthPW
                )
                if (mTransientCertOrPCKS12PW != null) service1.setCachedPassword(
                    mSelectedProfile!!.uuidString,
                    2,
                    mTransientCertOrPCKS12PW
                )
                // onActivityResult is called directly here rather than by the system, reusing the
                // same branch logic.
                onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, Intent())
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            unbindService(this)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {}
    }

    /**
     * Binds OpenVPNService with the START_SERVICE action; mConnectionTemp treats the binder it
     * gets back as IOpenVPNServiceInternal and uses it to stop and reconnect.
     */
    private fun disConnect() {
        val stopService = Intent(this, OpenVPNService::class.java)
        stopService.action = "de.blinkt.openvpn.START_SERVICE"
        bindService(stopService, mConnectionTemp, BIND_AUTO_CREATE)
    }

    /**
     * Set once a root command exits with status 0, which keeps launchVPN from running the chown
     * command again.
     */
    private var mCmfixed = false


    /*
        Runs a command as super user
     */
    private fun execeuteSUcmd(command: String) {
        // Runs the command through su -c and blocks the calling thread until it exits. Exit code 0
        // sets mCmfixed for any command, so a successful insmod also skips the later chown.
        try {
            val pb = ProcessBuilder("su", "-c", command)
            val sucommand = pb.start()

            val result = sucommand.waitFor()
            if (result == 0) mCmfixed = true
        } catch (e: InterruptedException) {
            VpnStatus.logException("SU command", e)
        } catch (e: IOException) {
            VpnStatus.logException("SU command", e)
        }
    }


    /*
        Method to update UI on Different status of VPN connection
     */
    private fun notifyVPNConnectionStatus(status: String, message: String, showTapToConnectMessage: Boolean) {
        // Maps one of four status keys onto the spinner, the tap-to-connect hint, the status row,
        // the ripple and the status icon. Each visibility is written only when it differs from the
        // target. The connecting branch also sets isVPNStarted; the other three clear it.
        if (status == VPN_CONNECTING) {
            binding?.circularProgressContainer?.isFocusable = true
            binding?.rippleEffect?.stopRippleAnimation()
            binding?.rippleEffect?.clearAnimation()
            if (binding?.vpnConnectingProgress?.visibility != View.VISIBLE) {
                binding?.vpnConnectingProgress?.visibility = View.VISIBLE
            }
            if (binding?.llTabToConnect?.visibility != View.GONE) {
                binding?.llTabToConnect?.visibility = View.GONE
            }
            if (binding?.llStatusConnecting?.visibility != View.VISIBLE) {
                binding?.llStatusConnecting?.visibility = View.VISIBLE
            }

            if (!isVPNStarted) {
                isVPNStarted = true
            }
            binding?.tvTouchStatus?.text = message
            binding?.vpnConnectingProgress?.isIndeterminate = true
            // The connecting icon also serves as the idle icon: the stop branch sets it too.
            updateVPNConnectionStatusIcon(R.drawable.icon_vpn_status_connecting)

        } else if (status == VPN_CONNECTION_SUCCESS) {
            // Connected: the spinner stops and is hidden, the ripple runs, and focus moves to the
            // connect button so it is the selected control.
            binding?.vpnConnectingProgress?.isIndeterminate = false
            if (binding?.vpnConnectingProgress?.visibility != View.GONE) {
                binding?.vpnConnectingProgress?.visibility = View.GONE
            }
            if (binding?.llTabToConnect?.visibility != View.GONE) {
                binding?.llTabToConnect?.visibility = View.GONE
            }
            if (binding?.llStatusConnecting?.visibility != View.VISIBLE) {
                binding?.llStatusConnecting?.visibility = View.VISIBLE
            }
            binding?.rippleEffect?.startRippleAnimation()
            binding?.tvTouchStatus?.text = message
            updateVPNConnectionStatusIcon(R.drawable.icon_vpn_status_connected)
            if (isVPNStarted) {
                isVPNStarted = false
            }
            binding?.circularProgressContainer?.isFocusable  = true
            binding?.circularProgressContainer?.requestFocus()

        } else if (status == VPN_CONNECTION_FAILED) {
            // The failed branch ignores the message argument and always shows state_auth_failed.
            // That is why profileAsyncCoroutine writes its own text after calling it.
            if (binding?.vpnConnectingProgress?.visibility != View.GONE) {
                binding?.vpnConnectingProgress?.visibility = View.GONE
            }
            if (binding?.llTabToConnect?.visibility != View.VISIBLE) {
                binding?.llTabToConnect?.visibility = View.VISIBLE
            }
            if (binding?.llStatusConnecting?.visibility != View.VISIBLE) {
                binding?.llStatusConnecting?.visibility = View.VISIBLE
            }
            binding?.tvTouchStatus?.text = getString(R.string.state_auth_failed)
            binding?.rippleEffect?.stopRippleAnimation()
            binding?.rippleEffect?.clearAnimation()
            updateVPNConnectionStatusIcon(R.drawable.icon_vpn_status_error)
            if (isVPNStarted) {
                isVPNStarted = false
            }
            binding?.circularProgressContainer?.isFocusable  = true
            binding?.circularProgressContainer?.requestFocus()


        } else if (status == VPN_CONNECTION_STOP) {

            // Stopped: with showTapToConnectMessage true, the hint replaces the status row;
            // otherwise the status row stays visible. Either way tvTouchStatus is set to the
            // message afterwards.
            if (binding?.vpnConnectingProgress?.visibility != View.GONE) {
                binding?.vpnConnectingProgress?.visibility = View.GONE
            }
            binding?.rippleEffect?.stopRippleAnimation()
            binding?.rippleEffect?.clearAnimation()
            updateVPNConnectionStatusIcon(R.drawable.icon_vpn_status_connecting)

            if (showTapToConnectMessage) {
                if (binding?.llTabToConnect?.visibility != View.VISIBLE) {
                    binding?.llTabToConnect?.visibility = View.VISIBLE
                }
                if (binding?.llStatusConnecting?.visibility != View.GONE) {
                    binding?.llStatusConnecting?.visibility = View.GONE
                }
            } else {
                if (binding?.llTabToConnect?.visibility != View.GONE) {
                    binding?.llTabToConnect?.visibility = View.GONE
                }
                if (binding?.llStatusConnecting?.visibility != View.VISIBLE) {
                    binding?.llStatusConnecting?.visibility = View.VISIBLE
                }
                binding?.tvTouchStatus?.text = message
            }


            binding?.tvTouchStatus?.text = message
            if (isVPNStarted) {
                isVPNStarted = false
            }
            binding?.circularProgressContainer?.isFocusable  = true
            binding?.circularProgressContainer?.requestFocus()
        }
    }

    /*
        Method to auto connect to VPN server
     */
    private fun onLaunchAutoConnect() {
        // With no VPN active, shows connecting and parses the selected server. With one active, it
        // keeps the tunnel only if the last connected profile matches the selection on username,
        // password and name. Anything else marks that profile disconnected and goes through
        // disConnect, which stops it and then reconnects.
        if (!VpnStatus.isVPNActive()) {
            if (!isVPNStarted) {
                notifyVPNConnectionStatus(VPN_CONNECTING, getString(R.string.state_connecting), false)
            }
            setProfile()
        } else {
            val activeProfile: VpnProfile? = ProfileManager.getLastConnectedVpn()
            // An empty username or password, or both names empty, never counts as a match. For
            // example, an active profile with username "a" and a selection with "b" takes the else
            // branch and reconnects.
            if (activeProfile != null
                && activeProfile.mUsername?.isEmpty() != true
                && activeProfile.mUsername == profileDetails?.getVpnUserName()
                && activeProfile.mPassword.isNotEmpty()
                && activeProfile.mPassword == profileDetails?.getVpnPassword()
                && !(activeProfile.mName.isEmpty() && profileDetails?.getServerName()?.isEmpty() == true)
                && activeProfile.mName == profileDetails?.getServerName()
            ) {
                /*
                 * The active connection already uses the selected server, keep it
                 */
            } else {
                ProfileManager.setConntectedVpnProfileDisconnected(context)
                disConnect()
            }
        }
    }



    /**
     * Cancels any earlier parse, waits 500 ms on the main-thread scope, parses and saves the
     * profile on the IO dispatcher, then returns to the UI. On success it calls startVPN; on
     * failure it shows the failed state. lifecycleScope cancels the job when the activity is
     * destroyed.
     */
    private fun profileAsyncCoroutine(inputStream: FileInputStream, profileName: String?,
                                      filepath: String?,filename: String?) {
        try {
            profileAsyncJob?.cancel()
            profileAsyncJob?.cancelChildren()
        }
        catch (ignored: Exception) {
        }
        profileAsyncJob = lifecycleScope.launch{
            delay(500)

            var isProfileSaved = false
            var failedMessage : String= ""
            withContext(Dispatchers.IO){
                try {
                    val inputReader = BufferedReader(InputStreamReader(inputStream))
                    val cp = ConfigParser()
                    // context was set in onCreate, before any parse can be started.
                    cp.parseConfig(inputReader,filepath,filename,context!!)
                    val vp = cp.convertProfile()

                    val profileManager = ProfileManager.getInstance(context)
                    // The profile is named after the server, which is the name startVPN uses to
                    // find it again.
                    vp.mName = profileName
                    vp.mProfileCreator = packageName
                    // don't store inline data in ovpn profiles
                    vp.mUsername = null
                    vp.mPassword = null
                    try {
                        if (intent != null) {
                            // An optional launch extra copied onto the profile; without it the
                            // profile keeps its default value.
                            if (intent.hasExtra("profileTypeSBPOrDevice")) {
                                vp.profileTypeSBPOrDevice = intent.getStringExtra("profileTypeSBPOrDevice")
                            }
                        }
                    }
                    catch (ignored : Exception) {
                    }
                    // Re-parsing the same server reuses the earlier profile's UUID, so the save
                    // uses that same UUID.
                    val existingProfile = profileManager.getProfileByName(profileName)
                    if (existingProfile != null) {
                        vp.setUUID(existingProfile.getUUID())
                    }
                    profileManager.addProfile(vp)
                    profileManager.saveProfile(context, vp)
                    profileManager.saveProfileList(context)
                    isProfileSaved = true
                }
                catch (e : Exception) {
                    // Any exception from parsing or saving ends here with a generic message,
                    // leaving isProfileSaved false.
                    failedMessage = getString(R.string.something_wrong)
                }
            }
            if (!isProfileSaved) {
                notifyVPNConnectionStatus(VPN_CONNECTION_FAILED,failedMessage, true)
                // Sets the text again, because the failed branch replaces its message with the
                // auth-failed string.
                binding?.tvTouchStatus?.text = failedMessage
            }
            else {
                startVPN()
            }
        }
        // Runs on normal completion, failure or cancellation, so the stream is closed even when a
        // newer selection cancels this job.
        profileAsyncJob?.invokeOnCompletion {
            try {
                inputStream.close()
            } catch (ignored: IOException) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun setOnDismissListener(d: AlertDialog.Builder) {
        // Any way of closing the config-error dialog also finishes the activity;
        // showConfigErrorDialog installs this only on API 22 and later.
        d.setOnDismissListener { finish() }
    }

    /*
         Method to prepare the VPN profile of the selected server and load its config file
    */
    private fun setProfile() {
        // Without a selected server, shows the failed state. Otherwise it copies the entry's
        // fields and opens the config file at its stored path. If opening fails, the stream stays
        // null, and a toast plus the stopped state replace the parse.
        profileDetails?.let {
            vpnUserName = profileDetails?.getVpnUserName()
            vpnPassword = profileDetails?.getVpnPassword()
            filename = profileDetails?.getServerName()

            filePath = profileDetails?.getServerFilePath()
            profileID = profileDetails?.getId() ?: 0
            fileInputStream = null
            try {
                fileInputStream = FileInputStream(filePath)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            if (fileInputStream == null) {
                Common.showToast(context, "$filename profile not found.")
                notifyVPNConnectionStatus(VPN_CONNECTION_STOP, getString(R.string.state_stopped), true)
            }
            else {
                // The server name serves as both the profile name and the file name passed to the
                // parser.
                profileAsyncCoroutine(fileInputStream!!,filename, filePath, filename)
            }
        } ?: run {
            notifyVPNConnectionStatus(VPN_CONNECTION_FAILED, getString(R.string.authorization_failed), true)
        }
    }

    /*
        OnFocusChange Listeners
    */
    private fun setupFocusChangeListener() {
        // Both views share one listener class, which tells them apart by the tag set in the
        // layout.
        binding?.circularProgressContainer?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.llManageProfile?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    /**
     * On focus, the connect circle grows to 1.15× over 200 ms and the manage-profile row turns
     * white. On losing focus, the circle returns to 1.0× and the row returns to
     * colorAccordingToTheme. Any exception is ignored.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {

        private fun performScaleXAnimation(scaleXValues: Float, view: View?) {
            try {
                // With a single value, ObjectAnimator animates from the view's current scale to
                // the target, so a quick refocus continues from wherever the last animation
                // stopped.
                val scaleX = ObjectAnimator.ofFloat(
                    view, "scaleX",
                    scaleXValues
                )
                scaleX.duration = 200
                scaleX.start()
            } catch (_: Exception) {
            }
        }

        private fun performScaleYAnimation(scaleYValues: Float, view: View?) {
            try {
                val scaleY = ObjectAnimator.ofFloat(view, "scaleY", scaleYValues)
                scaleY.duration = 200
                scaleY.start()
            } catch (_: Exception) {
            }
        }

        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                /* set focus happens*/
                try {
                    view?.let {
                        // Views without a tag, or with any other tag, get no effect.
                        it.tag?.let { tag ->
                            if (it.tag == "circularProgressContainer") {
                                performScaleXAnimation(1.15f, binding?.circularProgressContainer)
                                performScaleYAnimation(1.15f, binding?.circularProgressContainer)
                            }
                            else if (it.tag == "ll_manage_profile") {
                                binding?.tvAddUser?.setTextColor(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.white,
                                        null
                                    )
                                )
                                binding?.ivAddMore?.let { it1 ->
                                    it1.setColorFilter(
                                        ResourcesCompat.getColor(
                                            resources,
                                            R.color.white,
                                            null
                                        ), PorterDuff.Mode.SRC_IN
                                    )
                                }
                            }
                        }
                    }

                }
                catch (ignored: Exception) {
                }

            } else {
                try {
                    view?.let {
                        it.tag?.let { tag ->
                            if (it.tag == "circularProgressContainer") {
                                performScaleXAnimation(1.0f, binding?.circularProgressContainer)
                                performScaleYAnimation(1.0f, binding?.circularProgressContainer)
                            }

                            else if (it.tag == "ll_manage_profile") {
                                binding?.tvAddUser?.setTextColor(colorAccordingToTheme);
                                binding?.ivAddMore?.setColorFilter(colorAccordingToTheme, PorterDuff.Mode.SRC_IN)
                            }
                        }
                    }

                }
                catch (ignored: Exception) {
                }
            }
        }
    }

    /*
        Method to set click listeners
     */
    private fun setupClickListener() {

        binding?.llManageProfile?.setOnClickListener {

            // Opened without a launchFrom extra, this screen goes on to the profile list;
            // otherwise it closes to return to whoever launched it.
            if (isActivityLaunchedFrom == "") {
                val intent = Intent(this@LaunchVPN, VPNProfileActivity::class.java)
                startActivity(intent)
            } else {
                finish()
            }
        }
        binding?.circularProgressContainer?.setOnClickListener {
            // Toggle: stops the tunnel if one is active, otherwise starts the selected server.
            isVPNConnected()
        }

    }

    /*
        Method to show VPN profile credentials dialog
    */
    private fun showVpnProfileAuthDialog() {
        // The activity's shadow is shown with the dialog and hidden by the dialog's dismiss
        // listener, whichever way the dialog closes.
        showShadowBehindDialog()
        val dialog: CustomClassVPNAuth = CustomClassVPNAuth(context as Activity);
        dialog.show()
        dialog.setOnDismissListener {
            hideShadowBehindDialog()
        }
    }

    /*
        Method to create unique user session for VPN profile
    */
    private fun startVPN() {

        try {
            // Looks up the profile that profileAsyncCoroutine saved under the server name. A
            // missing profile or any other exception ends the call here without any UI change.
            val currentProfile: VpnProfile? = ProfileManager.getInstance(this).getProfileByName(filename)
            startVPNConnection(currentProfile!!)

        } catch (ignored: Exception) {
            ignored.message
        }
    }

    /*
        Method to connect VPN on startup / restart
    */
    private fun startVPNConnection(vp: VpnProfile) {

        // Strips a trailing ".ovpn": "us.ovpn" becomes "us", but "a.ovpn.bak" passes the contains
        // check and stays unchanged, because removeSuffix only trims the end.
        if (!(filename.isNullOrEmpty()) && filename?.contains(".ovpn") == true) {
            filename = filename?.removeSuffix(".ovpn")
        }

        val prefs: SharedPreferences = Preferences.getDefaultSharedPreferences(this)
        // The log is cleared before each launch unless the preference is turned off.
        val clearlogconnect = prefs.getBoolean(CLEARLOG, true)
        if (clearlogconnect) VpnStatus.clearLog()
        val profileUUID: String = vp.getUUID().toString() // java.util.UUID
        // Reloads the profile through ProfileManager by UUID; if it is missing, the error is
        // logged and mSelectedProfile keeps its earlier value.
        val profile = ProfileManager.get(this, profileUUID)
        if (profile == null) {
            VpnStatus.logError(R.string.shortcut_profile_notfound)
            return
        }
        mSelectedProfile = profile
        // Credentials are captured here so that onActivityResult can place them on the profile
        // after consent.
        username = vpnUserName
        password = vpnPassword
        launchVPN()
    }

    /*
        Method to update VPN connection status icon
    */
    private fun updateVPNConnectionStatusIcon(icon: Int) {
        binding?.vpnConnectionStatusIcon?.setImageResource(icon)
    }

    /*
        Method to handle home button press and disconnect VPN service
    */
    fun disconnectVPNServiceOnHomeButtonPress() {

        // If a VPN is active, marks the profile disconnected and stops it through mService, but
        // only when the activity is currently bound. It then unbinds all three connections.
        if (VpnStatus.isVPNActive()) {

            ProfileManager.setConntectedVpnProfileDisconnected(context)

            if (mService != null) {
                try {
                    mService?.stopVPN(false)

                } catch (e: RemoteException) {
                    VpnStatus.logException(e)
                }

            }
        }

        // unbindService throws for a connection that is not bound, so the first one that isn't
        // bound skips the remaining calls; the catch swallows that.
        try {
            unbindService(mConnection)
            unbindService(mConnections_Activity)
            unbindService(mConnectionTemp)

        } catch (ignored: Exception) {
        }
    }

    /*
        Method to hide shadow behind dialog
    */
    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /*
        Method to check VPN connection status and stop if connected
    */
    fun isVPNConnected() {
        // When mService is null because the activity is not bound, the profile is still marked
        // disconnected but no stop request is sent.
        if (VpnStatus.isVPNActive()) {
            ProfileManager.setConntectedVpnProfileDisconnected(context)
            if (mService != null) {
                try {
                    mService?.stopVPN(false)

                } catch (e: RemoteException) {
                    VpnStatus.logException(e)
                }
            }


        } else {

            notifyVPNConnectionStatus(VPN_CONNECTING, getString(R.string.state_connecting), false)
            setProfile()
        }
    }

    /**
     * Checks the selected profile and launches the VPN
     */
    fun launchVPN() {

        // checkProfile returns a string resource id; anything other than no_error_found shows the
        // error dialog, which finishes the activity.
        val checkProfile: Int = mSelectedProfile!!.checkProfile(this)
        if (checkProfile != R.string.no_error_found) {
            showConfigErrorDialog(checkProfile)
            return
        }
        // A non-null intent is the system VPN consent dialog, whose result comes back with
        // START_VPN_PROFILE. Null means consent was already granted.
        val intent = VpnService.prepare(this)
        val prefs: SharedPreferences = Preferences.getDefaultSharedPreferences(this)
        val useCM9Fix = prefs.getBoolean("useCM9Fix", false)
        val loadTunModule = prefs.getBoolean("loadTunModule", false)
        // Both root commands run only when their preferences are on, and each blocks the UI thread
        // until su exits.
        if (loadTunModule) {
            execeuteSUcmd("insmod /system/lib/modules/tun.ko")
        }
        if (useCM9Fix && !mCmfixed) {
            execeuteSUcmd("chown system /dev/tun")
        }

        if (intent != null) {
            VpnStatus.updateStateString(
                "USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
            )
            try {
                startActivityForResult(intent, START_VPN_PROFILE)

            } catch (ane: ActivityNotFoundException) {
                VpnStatus.logError(R.string.no_vpn_support_image)
                showLogWindow()
            }
        } else {
            // With consent already granted, the consent step is skipped by calling the result
            // handler directly.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, Intent())
        }

    }


    /*
        Method to show log window
    */
    fun showLogWindow() {
        val startLW = Intent()
        // The log screen's class name is built from the package name, and REORDER_TO_FRONT brings
        // an existing instance forward instead of stacking a new one.
        startLW.component =ComponentName(this, packageName + ".activities.LogWindow")
        startLW.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(startLW)
    }


    private val START_VPN_PROFILE = 70
    /**
     * needUserPWInput returns 0 when no password is missing; otherwise it returns a non-zero
     * string resource id. 0 sets the credentials, records the profile as recently used and starts
     * OpenVPN. private_key_password asks for the password or caches it. Any other non-zero result
     * caches the auth password. Both caching paths bind mConnection, which calls back here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == START_VPN_PROFILE) {
            // Handle single profile permission dialog result
            if (resultCode == Activity.RESULT_OK) {

                val neededPW = mSelectedProfile?.needUserPWInput(
                    mTransientCertOrPCKS12PW,
                    mTransientAuthPW
                )

                if (neededPW == ((0))) {

                    VpnStatus.updateStateString(
                        "USER_VPN_PASSWORD", "", R.string.state_user_vpn_password,
                        ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                    )
                    mSelectedProfile?.mUsername = (username)
                    mSelectedProfile?.mPassword = (password)
                    mTransientAuthPW = password
                    ProfileManager.updateLRU(this, mSelectedProfile)
                    VPNLaunchHelper.startOpenVpn(mSelectedProfile, baseContext, "", true)

                } else if (neededPW == (R.string.private_key_password)) {
                    VpnStatus.updateStateString(
                        "USER_VPN_PASSWORD", "", R.string.state_user_vpn_password,
                        ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                    )
                    // An empty saved password opens the prompt dialog; its Save button caches the
                    // typed password and continues through mConnection.
                    if(password.equals("")){
                        mSelectedProfile?.mUsername = ("")
                        showVpnProfileAuthDialog()
                    }
                    else{
                        //set password here
                        mSelectedProfile?.mUsername = ("")
                        mTransientCertOrPCKS12PW = password
                        bindService(
                            Intent(this, OpenVPNStatusService::class.java),
                            mConnection,
                            Context.BIND_AUTO_CREATE
                        )
                    }
                } else {
                    VpnStatus.updateStateString(
                        "USER_VPN_PASSWORD", "", R.string.state_user_vpn_password,
                        ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                    )
                    mSelectedProfile?.mUsername = username
                    mSelectedProfile?.mPassword = password
                    mTransientAuthPW = password
                    bindService(
                        Intent(this, OpenVPNStatusService::class.java),
                        mConnection,
                        Context.BIND_AUTO_CREATE
                    )
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                VpnStatus.updateStateString(
                    "USER_VPN_PERMISSION_CANCELLED", "",
                    R.string.state_user_vpn_permission_cancelled,
                    ConnectionStatus.LEVEL_NOTCONNECTED
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) VpnStatus.logError(R.string.nought_alwayson_warning)
                if (!isVPNStarted) {
                    isVPNStarted = false
                }
                notifyVPNConnectionStatus(VPN_CONNECTION_STOP, getString(R.string.state_stopped), true)
            }
        }
    }

    /**
     * Order matters: state listeners are registered before onLaunchAutoConnect, so the connection
     * attempt it may start reports into this screen. onStop removes the listeners and onRestart
     * adds them again.
     */
    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        binding = LaunchvpnBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this

        try {
            if (Common.getNightMode(this)) {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog)
            }
            else {
                binding?.ivLogo?.setImageResource(R.drawable.logo_pop_up_dialog_dark)
            }
        } catch (ignored : Exception) {
        }
        vpnProfileDatabase = VPNProfileDatabase(context)

        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
        try {
            colorAccordingToTheme =
                Common.getColorAccordingToTheme(context, com.google.android.material.R.attr.colorOnSurface)
        } catch (ignored : Exception) {
            // ignore
        }

        if (profileDetails == null) {
            // The intent extra takes priority and is saved to VPNSingleton, so a later launch
            // without the extra falls back to the same server.
            if (intent.hasExtra("vpnProfile")) {
                profileDetails = intent.getSerializableExtra("vpnProfile") as ServerListModel?
                VPNSingleton.setProfileData(profileDetails)
            }
            if (intent.hasExtra("launchFrom")) {
                isActivityLaunchedFrom = intent.getStringExtra("launchFrom") ?: ""
            }
            if (profileDetails == null) {
                profileDetails = VPNSingleton.getProfileData()
            }
        }
        setupFocusChangeListener()
        setupClickListener()
        onLaunchAutoConnect()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the bind in onResume; unbinding a connection that is not bound would throw.
        unbindService(mConnections_Activity)
    }

    override fun onResume() {
        super.onResume()

        // Binding in onResume keeps mService usable while the screen is visible.
        val serviceIntent = Intent(this, OpenVPNService::class.java)
        serviceIntent.action = "de.blinkt.openvpn.START_SERVICE"
        bindService(serviceIntent, mConnections_Activity, Context.BIND_AUTO_CREATE)

    }

    override fun onRestart() {
        super.onRestart()
        // Restores the listeners removed in onStop; the first start is covered by onCreate.
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

    override fun onStop() {
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
        super.onStop()
    }

    /**
     * Required by VpnStatus.StateListener; the connected UUID isn't used here.
     */
    override fun setConnectedVPN(uuid: String?) {

    }

    /**
     * Required by ByteCountListener; traffic counts aren't shown on this screen.
     */
    override fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long) {

    }

    private var tag: String = LaunchVPN::class.java.name.toString()

    /**
     * Maps a VpnStatus state string onto the UI, with all view work posted to the UI thread.
     * Connected and USERPAUSE show the connected look; USERPAUSE uses the paused text.
     * AUTH_FAILED, AUTH_FAILED_PRIVATE_KEY, "Not running" and the exiting state show failure.
     * NOPROCESS shows failure after AUTH_FAILED and "stopped" otherwise. Every other state shows
     * connecting.
     */
    override fun updateState(
        state: String, logmessage: String?, localizedResId: Int, level: ConnectionStatus?,
        intent: Intent?
    ) {
        SmartersLog.e(tag, "called updateState() with state: $state")
        this.runOnUiThread(Runnable {
            // Compared with the untranslated resource string and ignoring case, so a localized UI
            // still matches.
            if (state.equals(
                    getString(R.string.state_connected_not_translatable),
                    ignoreCase = true
                )
            ) {

                isAuthFailed = false
                notifyVPNConnectionStatus(
                    VPN_CONNECTION_SUCCESS, resources.getString(R.string.state_connected),
                    false
                )
                return@Runnable
            } else if (state == "USERPAUSE") {
                notifyVPNConnectionStatus(
                    VPN_CONNECTION_SUCCESS, resources.getString(R.string.vpn_paused), false
                )
                if (isVPNStarted) {
                    isVPNStarted = false
                    return@Runnable
                }
            } else if (state == "AUTH_FAILED") {
                // Example: AUTH_FAILED followed by NOPROCESS keeps the failure screen, because
                // this flag turns that NOPROCESS into a failure instead of "stopped".
                isAuthFailed = true
                notifyVPNConnectionStatus(VPN_CONNECTION_FAILED, "AUTH_FAILED", true)
                if (isVPNStarted) {
                    isVPNStarted = false
                    return@Runnable
                }
            } else if (state == "AUTH_FAILED_PRIVATE_KEY") {
                if (isVPNStarted) {
                    isVPNStarted = false
                }
                notifyVPNConnectionStatus(VPN_CONNECTION_FAILED, "AUTH_FAILED_PRIVATE_KEY", true)
                return@Runnable
            } else if (state.equals(
                    "Not running",
                    ignoreCase = true
                )
            ) {
                if (isVPNStarted) {
                    isVPNStarted = false
                }
                notifyVPNConnectionStatus(VPN_CONNECTION_FAILED, "AUTH_FAILED_PRIVATE_KEY", true)
                return@Runnable
            } else if (state.equals(
                    getString(R.string.state_exiting_not_translatable),
                    ignoreCase = true
                )
            ) {
                if (isVPNStarted) {
                    isVPNStarted = false
                }
                notifyVPNConnectionStatus(VPN_CONNECTION_FAILED, "", true)
                return@Runnable
            } else if (state.equals("NOPROCESS", ignoreCase = true)) {
                if (isVPNStarted) {
                    isVPNStarted = false
                }
                if (isAuthFailed) {
                    isAuthFailed = false
                    notifyVPNConnectionStatus(VPN_CONNECTION_FAILED, "", true)
                    return@Runnable
                }
                notifyVPNConnectionStatus(VPN_CONNECTION_STOP, getString(R.string.state_stopped), true)
                return@Runnable
            } else if (!state.equals("WAIT", ignoreCase = true) && !state.equals(
                    "AUTH",
                    ignoreCase = true
                ) && !state.equals( "GET_CONFIG", ignoreCase = true)
                && !state.equals("NONETWORK", ignoreCase = true)
                && !state.equals("VPN_GENERATE_CONFIG", ignoreCase = true)
                && !state.equals("RECONNECTING", ignoreCase = true)
                && !state.equals("RESOLVE", ignoreCase = true)
                && !state.equals("AUTH_PENDING", ignoreCase = true)
                && !state.equals("TCP_CONNECT", ignoreCase = true)
            ) {

                if (!isVPNStarted) {
                    isVPNStarted = true
                }
                notifyVPNConnectionStatus(
                    VPN_CONNECTING,
                    resources.getString(R.string.state_connecting), false
                )
                return@Runnable
            } else {
                if (!isVPNStarted) {
                    isVPNStarted = true
                }
                notifyVPNConnectionStatus(
                    VPN_CONNECTING,
                    resources.getString(R.string.state_connecting), false
                )
                return@Runnable
            }
        })
    }

    /*
        Method to show config error dialog
    */
    fun showConfigErrorDialog(vpnok: Int) {
        // The message is the string id that checkProfile returned; OK, cancel and, on API 22 and
        // later, any dismiss each finish the activity.
        val d: AlertDialog.Builder = AlertDialog.Builder(this)
        d.setTitle(R.string.config_error_found)
        d.setMessage(vpnok)
        d.setPositiveButton(android.R.string.ok) { dialog, which -> finish() }
        d.setOnCancelListener { finish() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) setOnDismissListener(d)
        d.show()
    }

    /*
        Method to show shadow behind dialog
    */
    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Password-only prompt: the username field is hidden. Save requires a non-empty password and
     * stores it with an empty username on the server entry and in the database. It then caches it
     * as the certificate/PKCS12 password and binds mConnection to resume the launch. Cancel
     * reports the cancellation and finishes the activity.
     */
    inner class CustomClassVPNAuth(private val contextt: Context) : Dialog(contextt) {
        private var etUsername: EditText? = null
        private var etPassword: EditText? = null
        private var tvSave: TextView? = null
        private var tvCancel: TextView? = null
        private var tvDescription: TextView? = null
        private var btnSave: LinearLayout? = null
        private var btnCancel: LinearLayout? = null
        private var dialogShadow: View? = null
        /**
         * A one-element array holding the last typed password; fieldsCheck fills it before Save
         * reads it.
         */
        val vpnPassword: Array<String> = arrayOf("")

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_vpn_auth_credentials)
            etUsername = findViewById<EditText>(R.id.et_source_name)
            etPassword = findViewById<EditText>(R.id.et_source_url)
            tvDescription = findViewById<TextView>(R.id.tv_description)
            btnSave = findViewById<LinearLayout>(R.id.btn_save)
            btnCancel = findViewById<LinearLayout>(R.id.btn_cancel)
            tvSave = findViewById<TextView>(R.id.tv_save)
            tvCancel = findViewById<TextView>(R.id.tv_cancel)
            dialogShadow = findViewById<View>(R.id.viewDialogShadow)

            /*
                set OnFocusChange listener
             */
            btnSave?.onFocusChangeListener = OnFocusChangeListener(btnSave)
            btnCancel?.onFocusChangeListener = OnFocusChangeListener(btnCancel)

            etUsername?.visibility = View.GONE

            /*
                Focus to Password field
            */
            etPassword?.requestFocus()

            tvDescription?.text = "${context.resources?.getString(R.string.vpn_profile_desc)} ${mSelectedProfile?.mName}"

            btnSave?.setOnClickListener {
                try {
                    val vpnProfile : ServerListModel? = profileDetails
                    if (fieldsCheck()) {
                        vpnProfile?.setVpnUserName("")
                        vpnProfile?.setVpnPassword(vpnPassword[0])
                        // profileDetails is the same object setProfile reads, so the next launch
                        // on this screen also uses the new password.
                        vpnProfileDatabase?.updateVpnProfile(vpnProfile)
                        dismiss()
                        mTransientCertOrPCKS12PW = vpnPassword[0]
                        // mConnection caches the password and re-enters onActivityResult, which
                        // then checks the profile again.
                        bindService(
                            Intent(this@LaunchVPN, OpenVPNStatusService::class.java),
                            mConnection,
                            Context.BIND_AUTO_CREATE
                        )
                    }
                }
                catch (ignored : Exception) {
                    // ignore
                }
            }

            btnCancel?.setOnClickListener {

                /*
                    Report that the user cancelled the password prompt
                 */
                VpnStatus.updateStateString(
                    "USER_VPN_PASSWORD_CANCELLED", "",
                    R.string.state_user_vpn_password_cancelled,
                    ConnectionStatus.LEVEL_NOTCONNECTED
                )
                dismiss()
                // Cancelling the prompt closes the whole screen, not just the dialog.
                finish()
            }
        }

        /**
         * Decides by the tag of the view given to the constructor, not by the v argument: white
         * text on focus, colorAccordingToTheme when focus leaves.
         */
        inner class OnFocusChangeListener(private val view: View?) :
            View.OnFocusChangeListener {
            @SuppressLint("ResourceType")
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    if (view?.tag != null) {
                        if (view.tag == "btn_cancel") {
                            tvCancel?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources!!,
                                    R.color.white,
                                    null
                                )
                            )
                        } else if (view.tag == "btn_save") {
                            tvSave?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources!!,
                                    R.color.white,
                                    null
                                )
                            )
                        }
                    }
                } else {
                    if (view?.tag != null) {
                        if (view.tag == "btn_cancel") {
                            tvCancel?.setTextColor(colorAccordingToTheme);
                        } else if (view.tag == "btn_save") {
                            tvSave?.setTextColor(colorAccordingToTheme);
                        }
                    }
                }
            }
        }

        /**
         * Hides the shadow view inside the dialog's own layout, which is separate from the
         * activity's viewDialogShadow.
         */
        fun hideDialogShadow() {
            try {
                dialogShadow?.visibility = (View.GONE)
            } catch (ignored: Exception) {

            }
        }

        /**
         * Stores the field text in vpnPassword[0]; an empty value shows a toast and returns false,
         * so Save does nothing.
         */
        private fun fieldsCheck(): Boolean {
            vpnPassword[0] = etPassword?.text.toString()
            if (vpnPassword[0].isEmpty()) {
                val errorMessage = context.resources?.getString(R.string.enter_password_error) ?: ""
                Common.showToast(context, errorMessage)
                return false
            }
            return true
        }

        init {
            // Back only dismisses the dialog and consumes the key. Unlike Cancel, it reports no
            // cancellation and leaves the activity open; the dismiss listener still hides the
            // shadow.
            setOnKeyListener(DialogInterface.OnKeyListener { dialog, keycode, event ->
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    return@OnKeyListener true
                }
                false
            })

        }
    }
}
