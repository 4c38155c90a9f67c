/*
 * initParams has to run first. It preselects a radio button from AppConst.LOGIN_TYPE, fits the
 * form to it and wires every button, and after that the login button drives onLoginClicked.
 * onLoginClicked checks the visible fields, builds a MultiUserDBModel, starts the progress loader
 * and raises one LoginActivityEvents event. Closing that loader again is left to
 * dismissProgressLoader or showPlaylistStatusDialog. The binding, context and activity are read
 * through weak references that fall back to the constructor arguments. The loader and status
 * dialog live in fields so later calls can close them.
 */
package com.dalredor.megatvsapphiretvboxapp.helper

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLoginBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.LoginEventsInterface
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.LoginActivityEvents
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import java.lang.ref.WeakReference

/**
 * The login form of LoginActivity: playlist name, username, password, server URL, the API type
 * (Xtream Codes or OneStream, which sets AppConst.LOGIN_TYPE read by LoginViewModel) and the
 * activation-code entry. It checks the fields, stores the typed server URL where the portal
 * requests read it (LOGIN_PREF_SERVER_URL_MAG) and hands the playlist to the activity through
 * LoginActivityEvents; it also owns the progress loader, the dialog shadow and the account-status
 * dialog.
 */
class LoginActivityHelper(
    private val ct: Context,
    private val bd: ActivityLoginBinding?,
    private val loginSharedPrefs: SharedPreferences,
    private val act: LoginActivity,
    private val eventCallback: LoginEventsInterface
) {
    /**
     * Each UI access reads these first. A cleared binding makes the setup, the form update and
     * login handling return without doing anything. Context and activity lookups fall back to ct
     * and act instead.
     */
    private val context: WeakReference<Context> = WeakReference(ct)
    private val binding: WeakReference<ActivityLoginBinding?> = WeakReference(bd)
    private val activity: WeakReference<LoginActivity> = WeakReference(act)

    /** Set by LoginActivity's layout listener: true while the soft keyboard covers the screen. */
    var keyboardVisibility: Boolean = false

    /** The server URL of the playlist being added, as typed (http:// added when missing). */
    var serverURL: String = ""

    /**
     * Replaced by each showProgressLoader call; dismissProgressLoader only closes the instance
     * held here.
     */
    private var progressDialog: Common.CustomDialogProgressLoader? = null
    /**
     * Held so that the cancel button built in showPlaylistStatusDialog can dismiss the dialog it
     * belongs to.
     */
    private var playlistStatusDialog: AlertDialog? = null
    /**
     * Starts false (masked). Each tap on the show/hide text flips it, and the input type and label
     * are then picked from it.
     */
    private var passwordShown = false

    fun initParams(intent: Intent?) {
        // Returns at once when the binding has been cleared, leaving the form without any
        // listeners.
        val b = binding.get() ?: return
        // The API type chosen last (or the app's default) is preselected.
        when (AppConst.LOGIN_TYPE) {
            // Any LOGIN_TYPE other than these two, such as TYPE_API, selects the Xtream button.
            AppConst.TYPE_ONESTREAM_API -> b.rbOnestreamApi.isChecked = true
            AppConst.TYPE_CODES -> b.rbActivationCode.isChecked = true
            else -> b.rbXtreamApi.isChecked = true
        }
        // Runs once so the visible fields match the preselected button before the listener exists.
        // After that the listener runs it again on every change.
        updateFormForLoginType()
        b.rgLoginType.setOnCheckedChangeListener { _, _ -> updateFormForLoginType() }

        b.btnVpn.visibility = if (AppConst.ENABLE_VPN) View.VISIBLE else View.GONE
        b.btnListUsers.visibility = if (AppConst.MULTIUSER_ACTIVE) View.VISIBLE else View.GONE

        b.tvShowHidePassword.setOnClickListener {
            passwordShown = !passwordShown
            // Only the input type changes between visible and masked. setSelection then puts the
            // caret after the last character, for example at 8 for an 8-character password.
            b.etPassword.inputType = if (passwordShown)
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            b.etPassword.setSelection(b.etPassword.text?.length ?: 0)
            b.tvShowHidePassword.text = context.get()?.getString(
                if (passwordShown) R.string.start_hide_password else R.string.start_show_password
            )
            // The activity is told after the field and label have already been switched.
            eventCallback.onEvent(LoginActivityEvents.hideShowIconPressed)
        }
        b.btnLogin.setOnClickListener { onLoginClicked() }
        b.btnLoginWithMobile.setOnClickListener {
            eventCallback.onEvent(LoginActivityEvents.LaunchLoginWithMobileScreen)
        }
        b.btnListUsers.setOnClickListener {
            eventCallback.onEvent(LoginActivityEvents.LaunchMultiUserScreen)
        }
        b.btnVpn.setOnClickListener {
            eventCallback.onEvent(LoginActivityEvents.LaunchVPNProfile)
        }
        // Focus starts on the playlist name, the first field checked at login.
        b.etAnyName.requestFocus()
    }

    /**
     * Activation code is tested before OneStream. When neither is checked (the Xtream button, or
     * none at all), the result is TYPE_API. A cleared binding also gives TYPE_API.
     */
    private fun selectedLoginType(): String {
        val b = binding.get()
        return when {
            b?.rbActivationCode?.isChecked == true -> AppConst.TYPE_CODES
            b?.rbOnestreamApi?.isChecked == true -> AppConst.TYPE_ONESTREAM_API
            else -> AppConst.TYPE_API
        }
    }

    /** The code entry replaces the credential fields when "activation code" is chosen. */
    private fun updateFormForLoginType() {
        val b = binding.get() ?: return
        val codes = selectedLoginType() == AppConst.TYPE_CODES
        val credentials = if (codes) View.GONE else View.VISIBLE
        b.etUsername.visibility = credentials
        b.llPassword.visibility = credentials
        b.etServerUrl.visibility = credentials
        b.etActivationCode.visibility = if (codes) View.VISIBLE else View.GONE
    }

    /**
     * Values are trimmed first, so a field holding only spaces counts as empty. The checks stop at
     * the first empty field with a toast and focus on it, so one tap shows at most one error.
     */
    private fun onLoginClicked() {
        val b = binding.get() ?: return
        val c = context.get() ?: ct
        val loginType = selectedLoginType()
        val anyName = b.etAnyName.text?.toString()?.trim() ?: ""

        // On this path only the code is required. An empty name falls back to the code: name ""
        // with code "1234" stores name "1234". No server URL or preference is written here.
        if (loginType == AppConst.TYPE_CODES) {
            val code = b.etActivationCode.text?.toString()?.trim() ?: ""
            if (code.isEmpty()) {
                Common.showToast(c, c.getString(R.string.start_enter_activation_code_error))
                b.etActivationCode.requestFocus()
                return
            }
            eventCallback.onEvent(LoginActivityEvents.hideKeyboard)
            val model = MultiUserDBModel()
            model.name = anyName.ifEmpty { code }
            model.loggedInUsing = AppConst.TYPE_CODES
            model.activationCode = code
            // The activation server hands back Xtream credentials.
            AppConst.LOGIN_TYPE = AppConst.TYPE_API
            showProgressLoader()
            eventCallback.onEvent(LoginActivityEvents.ActivateCode(model))
            return
        }

        val username = b.etUsername.text?.toString()?.trim() ?: ""
        val password = b.etPassword.text?.toString()?.trim() ?: ""
        val url = b.etServerUrl.text?.toString()?.trim() ?: ""
        when {
            anyName.isEmpty() -> {
                Common.showToast(c, c.getString(R.string.start_enter_any_name_error))
                b.etAnyName.requestFocus()
                return
            }
            username.isEmpty() -> {
                Common.showToast(c, c.getString(R.string.enter_username_error))
                b.etUsername.requestFocus()
                return
            }
            password.isEmpty() -> {
                Common.showToast(c, c.getString(R.string.enter_password_error))
                b.etPassword.requestFocus()
                return
            }
            url.isEmpty() -> {
                Common.showToast(c, c.getString(R.string.start_enter_server_url_error))
                b.etServerUrl.requestFocus()
                return
            }
        }
        eventCallback.onEvent(LoginActivityEvents.hideKeyboard)

        serverURL = if (url.startsWith("http://", true) || url.startsWith("https://", true)) url else "http://$url"
        // The portal requests take their base URL from this preference.
        loginSharedPrefs.edit().putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverURL).apply()
        // Set only after every field has passed, so a rejected attempt leaves the earlier login
        // type in place.
        AppConst.LOGIN_TYPE = loginType

        val model = MultiUserDBModel()
        model.name = anyName
        model.username = username
        model.password = password
        model.magportal = serverURL
        model.loggedInUsing = loginType

        // Shown before the event is raised, so the form is covered while the check runs.
        showProgressLoader()
        // With HARDCODED set, the login type alone picks the event: OneStream gives
        // ValidateOneStream and anything else gives ValidateLogin.
        if (AppConst.HARDCODED) {
            if (loginType == AppConst.TYPE_ONESTREAM_API)
                eventCallback.onEvent(LoginActivityEvents.ValidateOneStream(model))
            else
                eventCallback.onEvent(LoginActivityEvents.ValidateLogin(model))
        } else {
            // The panel must authorize the server first (its DNS list).
            eventCallback.onEvent(LoginActivityEvents.RequestDNSFromSBPPanel(model))
        }
    }

    /**
     * Builds a new non-cancellable loader on the activity on every call. Any exception while
     * building or showing it is swallowed, which leaves the form usable without a loader.
     */
    fun showProgressLoader() {
        try {
            val a = activity.get() ?: act
            progressDialog = Common.CustomDialogProgressLoader(a, a.getString(R.string.start_please_wait))
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
            // The back key is swallowed so the loader cannot be dismissed.
            progressDialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keycode, _: KeyEvent? ->
                keycode == KeyEvent.KEYCODE_BACK
            })
        } catch (_: Exception) {
        }
    }

    /**
     * Does nothing when no loader was ever shown or it is already closed; errors from dismissing
     * are swallowed.
     */
    fun dismissProgressLoader() {
        try {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * showPlaylistStatusDialog turns this dimming view on, and its cancel button turns it off.
     */
    fun showShadowBehindDialog() {
        binding.get()?.viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        binding.get()?.viewDialogShadow?.visibility = View.GONE
    }

    /** "Your account status is X" with a single cancel button (account not active). */
    fun showPlaylistStatusDialog(playlistStatus: String?) {
        // Posted to the main looper so callers on any thread can report a status. The loader is
        // closed first so it and this dialog never show together.
        Handler(Looper.getMainLooper()).post {
            try {
                dismissProgressLoader()
                val c = context.get() ?: ct
                // Reuses the exit-app layout: its exit button is hidden, and only cancel is left,
                // which also receives focus.
                val view: View = LayoutInflater.from(c).inflate(R.layout.custom_layout_exit_app, null)
                val btnYes: LinearLayout? = view.findViewById(R.id.btn_exit)
                val btnNo: LinearLayout? = view.findViewById(R.id.btn_cancel)
                view.findViewById<TextView>(R.id.container_top)?.text = c.getString(R.string.authorization_failed)
                // With a null or empty status, the layout's own title text stays.
                if (!playlistStatus.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.title_exit_app)?.text =
                        c.resources.getString(R.string.you_account_status_is, playlistStatus)
                }
                btnYes?.visibility = View.GONE
                btnNo?.visibility = View.VISIBLE
                // Cancel is the only way out, since the dialog is built non-cancellable; it also
                // hides the shadow.
                btnNo?.setOnClickListener {
                    if (playlistStatusDialog?.isShowing == true) {
                        playlistStatusDialog?.dismiss()
                    }
                    hideShadowBehindDialog()
                }
                btnNo?.requestFocus()
                val builder = AlertDialog.Builder(c)
                builder.setCancelable(false)
                builder.setView(view)
                playlistStatusDialog = builder.create()
                showShadowBehindDialog()
                playlistStatusDialog?.show()
            } catch (_: Exception) {
            }
        }
    }
}
