/*
 * Runs the splash screen: it builds the view binding and a SplashActivityHelper, blocks the back
 * button, subscribes to a push topic, makes sure a Firebase user exists, and then routes the user
 * by reacting to UI events from SplashViewModel. onCheckUserAndProceed starts the view model's
 * check. Its results come back as loginAction events, and some events call the view model again,
 * for authorization, the import check, the DNS check or OneStream validation, which in turn emits
 * further events. playlistModel is the state shared between events. Failures pass through
 * loginFailedOnSuccessRsponse, which shows a toast and sends the user to login on the main thread.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.ErrorType
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivitySplashBinding
import com.dalredor.megatvsapphiretvboxapp.helper.SplashActivityHelper
import com.dalredor.megatvsapphiretvboxapp.interfaces.SplashEventListener
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import com.dalredor.megatvsapphiretvboxapp.viewmodel.SplashViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The lint check is suppressed because this activity draws its own splash layout instead of using
 * the platform SplashScreen API.
 */
@SuppressLint("CustomSplashScreen")
@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity(), SplashEventListener {
    /**
     * Assigned in onCreate and read by the many Common calls in the event handlers; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private var mAuth: FirebaseAuth? = null
    /**
     * Null until onCreate, so every call goes through ?. and is skipped while it is unset.
     */
    internal var helper: SplashActivityHelper? = null
    internal var binding: ActivitySplashBinding? = null
    internal val viewModel: SplashViewModel by viewModels()

    /**
     * Replaced by each AuthorizeUser event and later passed to handleDNSResponseFromPanel. If a
     * DNS event arrived with no earlier AuthorizeUser, the empty default instance would be sent.
     */
    internal var playlistModel = MultiUserDBModel()


    /**
     * Listener hook that starts the view model's user check; its outcome arrives only as
     * loginAction events.
     */
    override fun onCheckUserAndProceed() {
        viewModel.checkUserAndProceed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before the helper is built, because the helper receives it.
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this
        helper = SplashActivityHelper(this@SplashActivity, binding, this)
        // The non-null assertion cannot fail because the helper was assigned on the previous line.
        helper!!.init()
        handleBackPress()
        subscribeFCMPushNotificationToTopic()
        addObservers()
    }

    override fun onStart() {
        super.onStart()
        checkSignIn()
    }

    private fun addObservers() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED; it is cancelled on stop
            // and relaunched on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loginAction.collect { event ->
                    when (event) {
                        is SplashViewModel.UiEvent.ProceedToLogin -> {
                            helper?.proceedToActivity("login")
                        }

                        is SplashViewModel.UiEvent.AuthorizeUser -> {
                            playlistModel = event.user
                            // If the helper is null, the authorizing message flag falls back to
                            // true.
                            viewModel.authorizeLastLoggedInUser(
                                event.user,
                                helper?.shouldDisplayPlayListAuthorizingMessageValue ?: true,
                                Common.getDeviceUUID(context),
                                Common.getCurrentAPPType(context)
                            )
                        }
                        is SplashViewModel.UiEvent.ProceedToMultiUser -> {
                            helper?.proceedToActivity("multi-user")
                        }

                        is SplashViewModel.UiEvent.SetCurrentAppType -> {
                            Common.setCurrentAPPType(event.appType, context)
                        }
                        is SplashViewModel.UiEvent.ShouldDisplayPlayListAuthorizingMessage -> {
                            // The container is hidden again only by loginFailedOnSuccessRsponse,
                            // and only when its message is non-empty.
                            binding?.containerCheckAuthorization?.visibility = View.VISIBLE
                        }
                        is SplashViewModel.UiEvent.OnAPIResponseError -> {
                            // Both error kinds do the same thing: resolve the carried string
                            // resource and fall back to login.
                            when (event.errorType) {
                                is ErrorType.ERROR_TYPE_LOGIN_API -> {
                                    val errorMessageResID =
                                        event.errorType.errorMessageResID
                                    val message =
                                        getString(errorMessageResID)
                                    loginFailedOnSuccessRsponse(message)
                                }

                                is ErrorType.ERROR_TYPE_SBP_PANEL_API -> {
                                    val errorMessageResID =
                                        event.errorType.errorMessageResID
                                    val message =
                                        getString(errorMessageResID)
                                    loginFailedOnSuccessRsponse(message)
                                }
                            }
                        }
                        is SplashViewModel.UiEvent.SetUserID -> {
                            Common.setUserID(event.userID, context)
                        }

                        is SplashViewModel.UiEvent.CheckPlaylistImportStatus -> {
                            // A saved import status for the current user ID sends the user back to
                            // import. Otherwise, with auto update enabled, the view model decides
                            // using the stored unit and duration; with it disabled, the user goes
                            // straight to the dashboard.
                            if (Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(
                                    context,
                                    Common.getUserID(context)
                                )
                            ) {
                                helper?.proceedToActivity("import")
                            } else {
                                if (Common.checkAutoUpdateContentStatus(context)) {
                                    // The last argument repeats the status check, so inside this
                                    // branch it is always true.
                                    viewModel.checkPlaylistImportStatus(
                                        Common.getUserID(context),
                                        Common.getAutoUpdateContentHoursOrDays(context),
                                        Common.getAutoUpdateContentDuration(context),
                                        Common.checkAutoUpdateContentStatus(context)
                                    )
                                } else {
                                    helper?.proceedToActivity("dashboard")
                                }
                            }
                        }

                        is SplashViewModel.UiEvent.ProceedToDashboard -> {
                            helper?.proceedToActivity("dashboard")

                        }
                        is SplashViewModel.UiEvent.ProceedToImport -> {
                            helper?.proceedToActivity("import")
                        }

                        is SplashViewModel.UiEvent.CheckDNSAvailableInClientArea -> {
                            // Uses the playlistModel saved by the latest AuthorizeUser event and
                            // tags the request as coming from "splash".
                            viewModel.handleDNSResponseFromPanel(
                                url = event.url,
                                currentAPPType = Common.getCurrentAPPType(context),
                                playlistModel = playlistModel,
                                requestedFrom = "splash"
                            )
                        }

                        is SplashViewModel.UiEvent.ShowPlaylistExpiredStatusMessage -> {
                            // Builds the text as the account_status string, then " : ", then the
                            // status carried by the event.
                            loginFailedOnSuccessRsponse(
                                getString(R.string.account_status) + " : " + event.status
                            )
                        }

                        is SplashViewModel.UiEvent.OneStreamAuthTokenResultSuccess -> {
                            // The token is stored before validation starts, so it stays saved even
                            // if validation later fails.
                            Common.setOneStreamToken(event.authToken, context)
                            viewModel.validatePlaylistOneStream(
                                authToken = event.authToken,
                                playlistModel = event.playlistModel,
                                isMultiDNSRequest = event.isMultiDNSRequest,
                                serverList = event.serverList
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on every onStart, and signs in only when there is no current user. If getInstance
     * throws, the same anonymous sign-in is still attempted.
     */
    private fun checkSignIn() {
        try {
            mAuth = FirebaseAuth.getInstance()
            if (mAuth?.currentUser == null) {
                signInAnonymously()
            }
        } catch (e: Exception) {
            signInAnonymously()
        }
    }

    /**
     * The listeners take the activity, so the Tasks API drops them when the activity stops. Both
     * the success and failure results are ignored.
     */
    private fun signInAnonymously() {
        mAuth?.signInAnonymously()?.addOnSuccessListener(this) {
        }?.addOnFailureListener(this) {
        }
    }


    @Suppress("DEPRECATION")
    private fun handleBackPress() {
        // API 33 and above use OnBackInvokedDispatcher, and older versions use
        // OnBackPressedDispatcher. Both callbacks are empty, so back does nothing on this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {}
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {}
            })
        }
    }

    /**
     * Posting to the main looper lets this be called from any thread. An empty message skips the
     * toast and leaves the authorization container as it is, but still routes to login. Exceptions
     * inside the runnable are swallowed.
     */
    internal fun loginFailedOnSuccessRsponse(message: String) {
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable = Runnable {
            try {
                if (message.isNotEmpty()) {
                    Common.showToast(
                        this.context,
                        message
                    )
                    binding?.let { b ->
                        b.containerCheckAuthorization?.visibility = View.GONE
                    }
                }
                helper?.proceedToActivity("login")
            } catch (_: Exception) {
            }
        }
        mainHandler.post(myRunnable)
    }

    private fun subscribeFCMPushNotificationToTopic() {
        // The subscription is requested on every onCreate; failures are only logged and do not
        // stop startup.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    SmartersLog.e("SplashActivity", task.toString())
                }
            }
    }
}
