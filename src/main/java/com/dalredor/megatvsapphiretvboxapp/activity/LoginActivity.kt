/*
 * Runs the login screen: it inflates the layout, hands UI work to a LoginActivityHelper, sends
 * validation and DNS work to a Hilt-provided LoginViewModel, and sends activation-code checks to
 * an ActivationPresenter. The helper reports user actions as LoginActivityEvents, which this class
 * turns into view model calls, presenter calls or screen launches. Several of these events copy
 * credentials into the shared playlistModel, so later steps such as the panel DNS reply and the
 * activation reply read the same object. View model results come back as UiEvents, which save
 * values, show messages or move on to the dashboard or import screen. A layout listener, added in
 * onStart and removed in onStop, tracks whether the keyboard is up; the back handler uses this to
 * choose between hiding the keyboard and showing the exit dialog.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.androidnetworking.error.ANError
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.Requests
import com.dalredor.megatvsapphiretvboxapp.callback.ActivationCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.ActivationClientCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.ErrorType
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityLoginBinding
import com.dalredor.megatvsapphiretvboxapp.helper.LoginActivityHelper
import com.dalredor.megatvsapphiretvboxapp.interfaces.ActivationInterface
import com.dalredor.megatvsapphiretvboxapp.interfaces.LoginEventsInterface
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.presenter.ActivationPresenter
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.LoginActivityEvents
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.viewmodel.LoginViewModel
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.VPNProfileActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.system.exitProcess

/**
 * Implements the activation, dialog and request listener interfaces so that the presenter, the
 * exit dialog and the request code can all call back into this screen.
 */
@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity(), ActivationInterface, OnBackClickListenerFromDialog, Requests.IRequestListener {
    /**
     * Kept as a field so onDestroy can unregister the same instance that handleBackPress
     * registered on API 33 and above.
     */
    private var customBackPressCallbackTiramisu: OnBackInvokedCallback? = null
    private var activationPresenter: ActivationPresenter? = null
    private var binding: ActivityLoginBinding? = null
    /**
     * Filled from the activation response in onResponse; an empty value there stops the DNS
     * request.
     */
    private var codeActivationUsername: String = ""
    private var codeActivationPassword: String = ""
    /**
     * Holds the server's message from the last activation response, which is shown as a toast when
     * the credentials are missing.
     */
    var codeActivationMessage: String = ""
    /**
     * Remembers the exact ViewTreeObserver the listener was added to, so onStop removes it from
     * that same observer, and only while it is still alive.
     */
    private var observer: ViewTreeObserver? = null
    /**
     * One mutable model shared across the login flow; the event handlers overwrite five fields on
     * it rather than replacing the object, so fields set elsewhere, such as magportal, are kept.
     */
    val playlistModel = MultiUserDBModel()
    /**
     * Assigned in onCreate before the helper is built; any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var loginSharedPrefs: SharedPreferences
    var loginActivityhelper: LoginActivityHelper? = null
    lateinit var settingsSharedPrefs: SharedPreferences
    /**
     * Created lazily on first access and scoped to this activity, so it outlives configuration
     * changes.
     */
    private val viewModel: LoginViewModel by viewModels()

    // Treat the keyboard as shown when it covers more than 15% of the screen height
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        binding?.background?.getWindowVisibleDisplayFrame(r)

        val screenHeight = binding?.background?.rootView?.height ?: 0
        // Whatever lies below the visible frame's bottom edge counts as keyboard; for example,
        // with a 1080 px root and a frame bottom of 700, keypadHeight is 380, which is above 162,
        // so the keyboard counts as visible.
        val keypadHeight = screenHeight - r.bottom
        // If binding is null, both heights are 0 and the test 0 > 0 fails, so the keyboard is
        // treated as hidden.
        loginActivityhelper?.keyboardVisibility = keypadHeight > screenHeight * 0.15
    }

    /**
     * Called once from onCreate; repeatOnLifecycle collects the view model's events only while the
     * activity is at least STARTED and cancels collection each time it stops.
     */
    private fun addObservers() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                viewModel.loginAction.collect { events ->
                    when (events) {
                        is LoginViewModel.UiEvent.OnAPIResponseError -> {
                            // Both error types resolve their string resource and take the same
                            // failure path, which dismisses the loader and shows a toast.
                            when (val errorType = events.errorType) {
                                is ErrorType.ERROR_TYPE_LOGIN_API -> {
                                    val errorMessage =
                                        getString(errorType.errorMessageResID)
                                    loginFailedOnSuccessRsponse(errorMessage)
                                }

                                is ErrorType.ERROR_TYPE_SBP_PANEL_API -> {
                                    val errorMessage =
                                        getString(errorType.errorMessageResID)
                                    loginFailedOnSuccessRsponse(errorMessage)
                                }
                            }
                        }

                        is LoginViewModel.UiEvent.SetCurrentAppType -> {
                            Common.setCurrentAPPType(events.appType, context)
                        }

                        is LoginViewModel.UiEvent.SetUserID -> {
                            Common.setUserID(events.userID, context)
                        }

                        is LoginViewModel.UiEvent.ProceedToDashboard -> {
                            proceedToScreen("dashboard")
                        }

                        is LoginViewModel.UiEvent.ProceedToImport -> {
                            proceedToScreen("import")
                        }

                        is LoginViewModel.UiEvent.OnDNSReceivedFromPanel -> {
                            // The helper's server URL is copied onto the shared model before the
                            // panel reply is processed, and becomes empty when the helper is null.
                            playlistModel.magportal = loginActivityhelper?.serverURL ?: ""
                            viewModel.handleDNSResponseFromPanel(events.url, playlistModel)
                        }

                        is LoginViewModel.UiEvent.ShowToast -> {
                            Common.showToast(context, getString(events.messageRes))
                        }

                        LoginViewModel.UiEvent.DismissProgressLoader -> {
                            loginActivityhelper?.dismissProgressLoader()
                        }

                        is LoginViewModel.UiEvent.OneStreamAuthTokenResultSuccess -> {
                            // The token is saved before the one-stream login is validated, so it
                            // is stored even if that validation later fails.
                            Common.setOneStreamToken(events.authToken, context)
                            viewModel.validateLoginOneStream(events.authToken, events.playlistModel, events.isMultiDNSRequest, events.serverList)
                        }

                        is LoginViewModel.UiEvent.ShowPlaylistExpiredStatusMessage -> {
                            loginActivityhelper?.showPlaylistStatusDialog(events.message)
                        }
                    }
                }
            }
        }
    }

    private fun handleBackPress() {

        // API 33 and above uses the platform back dispatcher; older versions use the AndroidX
        // dispatcher, whose callback is tied to this lifecycle and is removed on destroy. Both
        // branches make the same choice between the keyboard and the exit dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            customBackPressCallbackTiramisu = OnBackInvokedCallback {
                if (loginActivityhelper?.keyboardVisibility == true) {
                    hideSoftKeyboard()
                } else {
                    showAppExitDialog()
                }
            }
            this.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                customBackPressCallbackTiramisu!!
            )
        } else {
            this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (loginActivityhelper?.keyboardVisibility == true) {
                        hideSoftKeyboard()
                    } else {
                        showAppExitDialog()
                    }
                }
            })
        }
    }

    /**
     * Needs a window token: it uses the focused view, or the background view when nothing has
     * focus. Any exception, including a null binding, is swallowed, leaving the keyboard as it
     * was.
     */
    private fun hideSoftKeyboard() {
        try {
            var view = currentFocus
            if (null == currentFocus)
                view = binding?.background
            (getSystemService(
                Context.INPUT_METHOD_SERVICE
            )
                    as InputMethodManager).hideSoftInputFromWindow(
                view?.windowToken,
                0
            )
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Must run after the binding is inflated and context is set, because both are handed to the
     * helper; the helper reports every user action back through the onEvent listener below.
     */
    private fun initLoginHelper() {
        loginActivityhelper = LoginActivityHelper(
            this,
            binding,
            loginSharedPrefs,
            this,
            object : LoginEventsInterface {
                override fun onEvent(event: LoginActivityEvents) {
                    when (event) {

                        is LoginActivityEvents.hideKeyboard -> {
                            hideSoftKeyboard()
                        }

                        is LoginActivityEvents.LaunchLoginWithMobileScreen -> {
                            startActivity(Intent(context, LoginWithMobileActivity::class.java))
                        }

                        is LoginActivityEvents.LaunchMultiUserScreen -> {
                            // Finishing here keeps the login screen out of the back stack once the
                            // multi-user screen opens; the other launches leave this screen
                            // underneath.
                            startActivity(Intent(context, MultiUserActivity::class.java))
                            finish()
                        }

                        is LoginActivityEvents.LaunchVPNProfile -> {
                            startActivity(Intent(context, VPNProfileActivity::class.java))
                        }

                        is LoginActivityEvents.hideShowIconPressed -> {

                        }

                        is LoginActivityEvents.ValidateLogin -> {
                            viewModel.validatePlaylistHardcoded(event.playlistModel)
                        }

                        is LoginActivityEvents.ValidateOneStream -> {
                            viewModel.validateAndGetAuthTokenOneStreamHardcodedUser(event.playlistModel)
                        }

                        is LoginActivityEvents.ActivateCode -> {
                            // Only these five fields are copied into the shared model, so the
                            // activation reply and the later DNS step work with the user's entered
                            // values.
                            playlistModel.username = event.playlistModel.username
                            playlistModel.password = event.playlistModel.password
                            playlistModel.name = event.playlistModel.name
                            playlistModel.loggedInUsing = event.playlistModel.loggedInUsing
                            playlistModel.activationCode = event.playlistModel.activationCode

                            // A new presenter is created for each activation attempt; its replies
                            // arrive through the ActivationInterface methods of this class.
                            activationPresenter = ActivationPresenter(this@LoginActivity, context)
                            activationPresenter?.validateActClient(event.playlistModel, Common.getDeviceUUID(context))
                        }

                        is LoginActivityEvents.StoreServerUrls -> {
                            playlistModel.username = event.playlistModel.username
                            playlistModel.password = event.playlistModel.password
                            playlistModel.name = event.playlistModel.name
                            playlistModel.loggedInUsing = event.playlistModel.loggedInUsing
                            playlistModel.activationCode = event.playlistModel.activationCode
                            // A null URL string is passed on as empty rather than skipping the
                            // call.
                            viewModel.storeServerUrls(event.urls ?: "", event.playlistModel)
                        }
                        is LoginActivityEvents.RequestDNSFromSBPPanel -> {
                            playlistModel.username = event.playlistModel.username
                            playlistModel.password = event.playlistModel.password
                            playlistModel.name = event.playlistModel.name
                            playlistModel.loggedInUsing = event.playlistModel.loggedInUsing
                            playlistModel.activationCode = event.playlistModel.activationCode
                            // The device UUID is sent along with the playlist so the panel request
                            // can identify this device.
                            viewModel.fetchDNSFromSBPPanel(Common.getDeviceUUID(context), event.playlistModel)
                        }
                    }
                }

            })
    }

    /**
     * Shared failure path for view model errors: it hides the dialog shadow and the loader, and
     * shows a toast only when the message is non-empty.
     */
    internal fun loginFailedOnSuccessRsponse(message: String) {
        hideShadowBehindDialog()
        loginActivityhelper?.dismissProgressLoader()
        try {
            if (message.isNotEmpty())
                Common.showToast(context, message)
        } catch (_: java.lang.Exception) {

        }
    }

    /**
     * Posts to the main looper so the loader and toast are touched on the UI thread, whatever
     * thread calls this; an empty message falls back to the invalid-activation-code string.
     */
    override fun msgFailedtoLogin(message: String?) {
        val h = Handler(Looper.getMainLooper())
        h.post {
            try {
                if (message.toString().isNotEmpty()) {
                    loginActivityhelper?.dismissProgressLoader()
                    Common.showToast(this, message.toString())
                } else {
                    loginActivityhelper?.dismissProgressLoader()
                    Common.showToast(this, getString(R.string.your_activation_code_is_not_invalid))
                }
            }catch (_: java.lang.Exception){
                loginActivityhelper?.dismissProgressLoader()
            }
        }

    }

    /**
     * Undoes the shadow that showAppExitDialog made visible when the exit dialog is cancelled.
     */
    override fun onCancelButtonClickedFromDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this

        // The non-null assertion throws if inflation left binding null; the second call tolerates
        // null.
        Common.blockFocus(binding!!.clSliderContainer)
        Common.blockFocus(binding?.clBottomContainer)

        initLoginHelper()
        val intent = intent
        // The helper reads its starting state from the launching intent, after the helper itself
        // exists.
        loginActivityhelper?.initParams(intent)

        handleBackPress()

        addObservers()
    }

    /**
     * The non-null assertion throws when no callback was registered; the catch swallows that, so
     * destroy still finishes.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(
                    customBackPressCallbackTiramisu!!
                )
            }
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Any network error from the activation request gives the same generic activation URL message
     * after the loader is dismissed.
     */
    override fun onError(error: ANError) {
        loginActivityhelper?.dismissProgressLoader()
        try {
            Common.showToast(applicationContext, getString(R.string.activation_url_error))
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Disconnects the VPN first, then waits 300 ms before closing every activity in the task and
     * ending the process with status 0.
     */
    override fun onPositiveButtonClickedFromDialog() {
        Common.disconnectVPNIfRunning(context)
        Handler(Looper.getMainLooper()).postDelayed({
            finishAffinity()
            exitProcess(0)
        }, 300)
    }

    /**
     * JSONObject's get throws JSONException when a key is absent, so a reply missing username,
     * password or message ends in the catch block and shows the activation URL error.
     */
    override fun onResponse(response: JSONObject) {
        try {
            codeActivationUsername = response["username"].toString()
            codeActivationPassword = response["password"].toString()
            codeActivationMessage = response["message"].toString()

            // Both values must be non-empty; they are saved to preferences, where
            // validateActiveLoginClient reads them back, and copied onto the shared model before
            // DNS is requested.
            if (!(codeActivationUsername == "") && !(codeActivationPassword == "")) {
                loginSharedPrefs.edit()
                    .putString(AppConst.LOGIN_PREF_PASSWORD, codeActivationPassword).apply()
                loginSharedPrefs.edit()
                    .putString(AppConst.LOGIN_PREF_USERNAME, codeActivationUsername).apply()

                playlistModel.username = codeActivationUsername
                playlistModel.password = codeActivationPassword

                viewModel.fetchDNSFromSBPPanel(Common.getDeviceUUID(context), playlistModel)
            } else {
                // The loader is dismissed at once, but the toast is posted to the main looper, so
                // it appears after this call returns.
                loginActivityhelper?.dismissProgressLoader()
                val h = Handler(Looper.getMainLooper())
                h.post {
                    Common.showToast(applicationContext, codeActivationMessage)
                }
            }
        } catch (_: java.lang.Exception) {
            loginActivityhelper?.dismissProgressLoader()
            Common.showToast(
                context,
                getString(R.string.activation_url_error)
            )
        }
    }


    public override fun onStart() {
        super.onStart()
        // Paired with onStop: the listener is added on every start and removed on every stop.
        setupKeyboardVisibilityListener()
    }

    public override fun onStop() {
        try {
            if (observer != null && observer?.isAlive == true)
                observer?.removeOnGlobalLayoutListener(globalLayoutListener)
        } catch (e: java.lang.Exception) {
        }
        // The listener is removed before super.onStop so no layout callback runs after the
        // activity has stopped.
        super.onStop()
    }

    private fun setupKeyboardVisibilityListener() {
        observer = binding?.background?.viewTreeObserver
        observer?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * The shadow is shown before the dialog opens; the dialog reports its choice through
     * onPositiveButtonClickedFromDialog or onCancelButtonClickedFromDialog on this class.
     */
    private fun showAppExitDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        Common.showAppExitDialog(this, this)
    }

    fun hideShadowBehindDialog() {
        loginActivityhelper?.hideShadowBehindDialog()
    }

    fun showShadowBehindDialog() {
        loginActivityhelper?.showShadowBehindDialog()
    }

    /**
     * Only the exact string "dashboard" opens the dashboard, with empty title, message and image
     * extras; any other value opens the import screen. In both cases the slider and loader are
     * stopped first and this activity finishes.
     */
    internal fun proceedToScreen(routeToScreen: String) {
        try{
            binding?.imageSlider?.stopAutoCycle()
        }catch (_:java.lang.Exception){

        }
        loginActivityhelper?.dismissProgressLoader()
        val i =
            if (routeToScreen == "dashboard") {
                Intent(context, DashboardTVActivity::class.java)
                    .putExtra(AppConst.INTENT_TITLE, "")
                    .putExtra(AppConst.INTENT_MESSAGE, "")
                    .putExtra(AppConst.INTENT_IMAGE, "")
            } else {
                Intent(context, ImportDataActivity::class.java)
            }
        startActivity(i)
        finish()
    }

    override fun validateActiveLogin(activationCallBack: ActivationCallBack?, validateActiveLogin: String?) {

    }

    /**
     * Reads back the credentials that onResponse saved, using empty strings when none were saved,
     * and then asks the view model for DNS with the device UUID.
     */
    override fun validateActiveLoginClient(
        activationCallBackClient: ActivationClientCallBack?,
        validateActiveLoginClient: String?
    ) {
        playlistModel.username =
            loginSharedPrefs.getString(AppConst.LOGIN_PREF_USERNAME, "").toString()
        playlistModel.password =
            loginSharedPrefs.getString(AppConst.LOGIN_PREF_PASSWORD, "").toString()

        viewModel.fetchDNSFromSBPPanel(Common.getDeviceUUID(context), playlistModel)
    }
}
