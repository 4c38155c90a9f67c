/*
 * Runs the multi-user playlist screen by tying a view-binding layout, a MultiUserActivityHelper
 * that does the UI work, and a MultiUserViewModel whose UiEvents are collected while the activity
 * is started. Requests come in from adapter callbacks, helper events and dialogs and are turned
 * into viewModel calls. Results come back as events that addObserver maps to helper calls, Common
 * preference writes or navigation. Activation codes take a side path through ActivationPresenter,
 * whose client callback continues by fetching DNS for the playlist kept in currentPlaylist.
 * onCreate must build binding and context before the helper, and the helper before events arrive.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.MultiUserAdapter
import com.dalredor.megatvsapphiretvboxapp.callback.ActivationCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.ActivationClientCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.ErrorType
import com.dalredor.megatvsapphiretvboxapp.callback.OnBackClickListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMultiuserBinding
import com.dalredor.megatvsapphiretvboxapp.helper.MultiUserActivityHelper
import com.dalredor.megatvsapphiretvboxapp.interfaces.ActivationInterface
import com.dalredor.megatvsapphiretvboxapp.interfaces.FileSelectedListenerFromDialog
import com.dalredor.megatvsapphiretvboxapp.interfaces.MultiUserActivityEventsInterface
import com.dalredor.megatvsapphiretvboxapp.interfaces.MultiUserAdapterListener
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.presenter.ActivationPresenter
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.MultiUserActivityEvents
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.launch

class MultiUserActivity : Hilt_MultiUserActivity(), OnBackClickListenerFromDialog, FileSelectedListenerFromDialog,
    MultiUserAdapterListener, ActivationInterface {
    /**
     * Assigned to this in onCreate; the collector, the helper events and the presenter all read
     * it, so nothing may touch it before onCreate runs.
     */
    lateinit var context: Context
    /**
     * Neither preference is assigned in this class, yet both are read by initMultiuserHelper, so
     * they must be set before onCreate reaches that call or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginSharedPrefs: SharedPreferences
    lateinit var settingsSharedPrefs: SharedPreferences

    /**
     * viewModels() scopes the ViewModel to this activity, so it outlives a configuration-change
     * recreation while the activity instance does not.
     */
    private val viewModel: MultiUserViewModel by viewModels()

    /**
     * Nullable and always used through ?., so any event or callback that arrives while it is null
     * is dropped silently.
     */
    internal var multiUserActivityHelper: MultiUserActivityHelper? = null

    /**
     * Replaced by a new presenter on every ActivateCode event, so only the latest request's
     * presenter is kept here.
     */
    internal var activationPresenter: ActivationPresenter? = null

    var binding: ActivityMultiuserBinding? = null

    var selectedUserOnLongClick: MultiUserDBModel = MultiUserDBModel()

    /**
     * Holds the playlist from the last ActivateCode event, because validateActiveLoginClient gets
     * no playlist of its own; the empty default keeps that read non-null.
     */
    private var currentPlaylist: MultiUserDBModel = MultiUserDBModel()

    /**
     * Registered only between onResume and onPause; each "playlist_picture_updated_success"
     * broadcast asks for the list again with isFirstTime false and calledFrom "update".
     */
    private val localBroadcastReceiverUpdatePlaylistPicture: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setAdapter(isFirstTime = false, calledFrom = "update")
        }
    }

    /**
     * repeatOnLifecycle(STARTED) starts collecting each time the activity is started and cancels
     * on stop, so events are handled only while the screen is at least started; onCreate calls
     * this once.
     */
    private fun addObserver() {
        lifecycleScope.launch {
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
                viewModel.multiUserAction.collect { action ->
                    when (action) {
                        MultiUserViewModel.UiEvent.CheckPlaylistImportStatus -> {
                            // Checks in a fixed order: a pending import left by an app kill wins,
                            // then auto-update scheduling, and only otherwise the dashboard;
                            // return@collect ends handling of this event, not the collection.
                            if (Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(context, Common.getUserID(context))) {
                                multiUserActivityHelper?.proceedToImportActivity()
                                return@collect
                            }

                            if (Common.checkAutoUpdateContentStatus(context)) {
                                // The stored schedule is handed to the viewModel to decide; the
                                // status flag is read again here and is true unless the stored
                                // value changed since the check above.
                                viewModel.checkPlaylistImportStatus(
                                    userID = Common.getUserID(context),
                                    autoUpdateContentHoursOrDays = Common.getAutoUpdateContentHoursOrDays(context),
                                    autoUpdateContentDuration = Common.getAutoUpdateContentDuration(context),
                                    checkAutoUpdateContentStatus = Common.checkAutoUpdateContentStatus(context)
                                )
                                return@collect
                            }

                            multiUserActivityHelper?.proceedToDashboard()
                        }

                        MultiUserViewModel.UiEvent.DismissProgressLoader -> {
                            dismissProgressLoader()
                        }

                        is MultiUserViewModel.UiEvent.OnAPIResponseError -> {
                            // Both error types show the same toast built from the type's string
                            // resource and also clear the loader and the dialog shadow.
                            when (action.errorType) {
                                is ErrorType.ERROR_TYPE_SBP_PANEL_API -> {

                                    loginFailedOnSuccessRsponse(getString(action.errorType.errorMessageResID))

                                }

                                is ErrorType.ERROR_TYPE_LOGIN_API -> {

                                    loginFailedOnSuccessRsponse(getString(action.errorType.errorMessageResID))

                                }
                            }
                        }

                        is MultiUserViewModel.UiEvent.OnDNSReceivedFromPanel -> {
                            // The panel's URLs go back to the viewModel together with the current
                            // app type, tagged "multi-user" as the requester.
                            viewModel.handleDNSResponseFromPanel(
                                urls = action.url,
                                currentAPPType = Common.getCurrentAPPType(context),
                                playlistModel = action.playlistModel,
                                requestedFrom = "multi-user"
                            )
                        }

                        is MultiUserViewModel.UiEvent.OneStreamAuthTokenResultSuccess -> {
                            // The token is stored before validation starts, so anything reading
                            // the stored token during validation sees the new value.
                            Common.setOneStreamToken(action.authToken, context)
                            viewModel.validatePlaylistOneStream(
                                authToken = action.authToken,
                                playlistModel = action.playlistModel,
                                isMultiDNSRequest = action.isMultiDNSRequest,
                                serverList = action.serverList
                            )
                        }

                        MultiUserViewModel.UiEvent.ProceedToDashboard -> {
                            // The adult-block flag is raised before navigating so that the
                            // dashboard path finds it set.
                            AppConst.setNeedToCheckAdultBlockStatus(true)
                            multiUserActivityHelper?.proceedToDashboard()
                        }

                        MultiUserViewModel.UiEvent.ProceedToImport -> {
                            multiUserActivityHelper?.proceedToImportActivity()
                        }

                        MultiUserViewModel.UiEvent.ProceedToLogin -> {
                            multiUserActivityHelper?.proceedToLoginActivity()
                        }

                        is MultiUserViewModel.UiEvent.SetCurrentAppType -> {
                            Common.setCurrentAPPType(action.appType, context)
                        }

                        is MultiUserViewModel.UiEvent.SetUserID -> {
                            Common.setUserID(action.userID, context)
                        }

                        is MultiUserViewModel.UiEvent.ShowPlaylistExpiredStatusMessage -> {
                            multiUserActivityHelper?.showPlaylistStatusDialog(action.message)
                        }

                        is MultiUserViewModel.UiEvent.SetAdapter -> {
                            multiUserActivityHelper?.setAdapter(action.multiuserList, action.isFirstTime, action.calledFrom)
                        }

                        is MultiUserViewModel.UiEvent.SelectedLoginType -> {
                            // The whole event is forwarded along with its calledFrom, so the
                            // helper receives both the login type data and the caller tag.
                            multiUserActivityHelper?.selectedLoginTypeInAdapter(action, action.calledFrom)
                        }

                        MultiUserViewModel.UiEvent.ShowNoContentAvailableDialog -> {
                            multiUserActivityHelper?.showNoContentAvailableDialog()
                        }

                        is MultiUserViewModel.UiEvent.IsPlaylistPictureUpdatedForTheUser -> {
                            // The popup is built only after the viewModel answers the long-click
                            // query from OnLongClickPerformed, with whether the playlist has a
                            // picture.
                            multiUserActivityHelper?.createPopMenu(action.isPlaylistPictureAvailableForCurrentPlaylist)
                        }

                        MultiUserViewModel.UiEvent.OnPlaylistPictureDeleted -> {
                            multiUserActivityHelper?.playlistPictureDeletedSuccessfully()
                        }

                        is MultiUserViewModel.UiEvent.OnVerifyCountAfterPlaylistDeletion -> {
                            multiUserActivityHelper?.verifyIfPlaylistDeletedSuccessfully(action.count)
                        }
                        is MultiUserViewModel.UiEvent.ActivateCode -> {
                            // The playlist is stored first because the presenter's success
                            // callback, validateActiveLoginClient, reads currentPlaylist instead
                            // of getting it passed.
                            currentPlaylist = action.playlistModel
                            activationPresenter = ActivationPresenter(this@MultiUserActivity, context)
                            activationPresenter?.validateActClient(
                                action.playlistModel, Common.getDeviceUUID(
                                    context
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancelling a dialog only removes the shadow that showShadowBehindDialog put behind it.
     */
    override fun onCancelButtonClickedFromDialog() {
        hideShadowBehindDialog()
    }

    /**
     * Ignores both arguments and continues activation by asking the panel for DNS with this
     * device's UUID and the playlist saved when the ActivateCode event arrived.
     */
    override fun validateActiveLoginClient(
        activationCallBackClient: ActivationClientCallBack?,
        validateActiveLoginClient: String?
    ) {
        viewModel.fetchDNSFromSBPPanel(Common.getDeviceUUID(context), currentPlaylist)
    }

    override fun validateActiveLogin(
        activationCallBack: ActivationCallBack?,
        validateActiveLogin: String?
    ) {


    }

    /**
     * Order matters: binding and context first, then the helper (which needs both), its params,
     * back handling, a possible push dialog, the first list request, and finally event collection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMultiuserBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        context = this

        initMultiuserHelper()

        multiUserActivityHelper?.initParams()

        handleBackPress()

        checkIntentDataAndShow()

        // The first list request goes out before addObserver; its SetAdapter result is handled by
        // the collector once the activity reaches STARTED.
        setAdapter(isFirstTime = true, calledFrom = "")

        addObserver()
    }

    private fun initMultiuserHelper() {
        // The activity is passed both as activity and as listener, and the anonymous interface
        // routes the helper's own actions back into viewModel calls or list refreshes.
        multiUserActivityHelper = MultiUserActivityHelper(
            this,
            binding,
            loginSharedPrefs,
            settingsSharedPrefs,
            this,
            object : MultiUserActivityEventsInterface {
                override fun onEvent(event: MultiUserActivityEvents) {
                    when (event) {
                        is MultiUserActivityEvents.CheckAndDeletePlaylistPictureIfExists -> {
                            viewModel.deletePlaylistPictureIfExists(
                                pictureID = event.pictureID,
                                userID = Common.getUserID(context),
                                shouldInformCallerActivity = true
                            )
                        }

                        is MultiUserActivityEvents.OnDeletePlaylistClicked -> {
                            // A missing app type becomes an empty string, so deletion is still
                            // invoked with a non-null login type.
                            val appTYpe = Common.getCurrentAPPType(context) ?: ""
                            viewModel.deletePlaylistInvoked(
                                currentUserLoginType = appTYpe,
                                userID = Common.getUserID(context),
                                playlist = event.playlist
                            )
                        }

                        is MultiUserActivityEvents.refreshAdapter -> {
                            setAdapter(event.isFirstTime, event.calledFrom)
                        }

                        MultiUserActivityEvents.Nothing -> {
                        }
                    }
                }
            },
            this,
            lifecycleScope
        )
    }

    /**
     * The helper records holder, position, anchor and caller before the viewModel is queried, so
     * they are in place when the later IsPlaylistPictureUpdatedForTheUser event builds the popup.
     */
    override fun OnLongClickPerformed(
        playlist: MultiUserDBModel,
        calledFrom: String,
        holder: MultiUserAdapter.ViewHolder,
        position: Int,
        viewToAnchor: View?
    ) {
        multiUserActivityHelper?.initPopupMenuParams(holder, position, playlist, viewToAnchor, calledFrom)
        viewModel.onLongClickPerformedOnPlaylist(playlist, calledFrom)
    }

    override fun setCurrentlySelectedPlaylistIDAndType(playlist: MultiUserDBModel, calledFrom: String) {
        // The device UUID is read fresh on each call and sent with the playlist and caller tag.
        viewModel.setCurrentlySelectedPlaylistIDAndType(
            playlist,
            calledFrom,
            Common.getDeviceUUID(context)
        )
    }

    /**
     * This and the overrides below only forward to the helper and do nothing while it is null.
     */
    override fun showShadowBehindDialog() {
        multiUserActivityHelper?.showShadowBehindDialog()
    }

    override fun hideShadowBehindDialog() {
        multiUserActivityHelper?.hideShadowBehindDialog()
    }

    override fun showProgressLoader(message: String) {
        multiUserActivityHelper?.showProgressLoader(message)
    }

    override fun dismissProgressLoader() {
        multiUserActivityHelper?.dismissProgressLoader()
    }

    override fun showToastMessage(messageRes: Int) {
        multiUserActivityHelper?.showToast(messageRes)
    }

    override fun proceedToLoginScreen() {
        multiUserActivityHelper?.proceedToLoginActivity()
    }

    override fun proceedToImportScreen() {
        multiUserActivityHelper?.proceedToImportActivity()
    }

    /**
     * Only asks the viewModel; the list reaches the adapter later through a SetAdapter event.
     */
    fun setAdapter(isFirstTime: Boolean, calledFrom: String) {
        viewModel.setMultiUserAdapter(isFirstTime, calledFrom)
    }

    private fun handleBackPress() {
        // From API 33 the platform dispatcher is used, below it an always-enabled
        // OnBackPressedCallback tied to this lifecycle; in both cases back opens the exit dialog
        // and never finishes the screen directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                showAppExitDialog()
            }
        } else {
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        showAppExitDialog()
                    }
                },
            )
        }
    }

    /**
     * A push dialog appears only when both title and message extras exist and are non-empty; for
     * example title "News" with message "" shows nothing, while a missing img just leaves the
     * image URL empty.
     */
    private fun checkIntentDataAndShow() {
        try {
            if (intent != null) {
                if (intent.hasExtra("title") && intent.hasExtra("message")) {
                    val title = intent.getStringExtra("title") ?: ""
                    val message = intent.getStringExtra("message") ?: ""

                    var Image = ""
                    if (intent.hasExtra("img")) {
                        Image = intent.getStringExtra("img") ?: ""
                    }

                    if (title.isNotEmpty() && message.isNotEmpty()) {
                        // Shown 500 ms later on the main looper rather than during onCreate.
                        android.os.Handler(Looper.getMainLooper()).postDelayed({
                            Common.showPushNotificationDataDialog(
                                activity = this,
                                title = title,
                                message = message,
                                imageUrl = Image
                            )
                        }, 500)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Confirming exit disconnects any running VPN, then after 300 ms finishAffinity closes this
     * task's activities and exitProcess(0) ends the process.
     */
    override fun onPositiveButtonClickedFromDialog() {
        Common.disconnectVPNIfRunning(context)

        android.os.Handler(Looper.getMainLooper()).postDelayed({
            finishAffinity()
            exitProcess(0)

        }, 300)
    }

    private fun showAppExitDialog() {
        // The shadow goes up before the dialog and comes down through
        // onCancelButtonClickedFromDialog.
        showShadowBehindDialog()
        Common.showAppExitDialog(this, this)

    }

    override fun onFileSelectedFromDialog(file: File, filePath: String, fileName: String) {

    }

    /**
     * Everything is posted to the main looper, so the shadow, loader and toast are touched on the
     * UI thread whatever thread calls this; a null or empty message falls back to the
     * activation-code string resource.
     */
    override fun msgFailedtoLogin(message: String?) {
        android.os.Handler(Looper.getMainLooper()).post {
            hideShadowBehindDialog()
            try {
                if (!message.isNullOrEmpty()) {
                    multiUserActivityHelper?.dismissProgressLoader()
                    Common.showToast(this@MultiUserActivity, message)
                } else {
                    multiUserActivityHelper?.dismissProgressLoader()
                    val msg = getString(R.string.your_activation_code_is_not_invalid)
                    Common.showToast(this@MultiUserActivity, msg)
                }
            } catch (e: java.lang.Exception) {
                multiUserActivityHelper?.dismissProgressLoader()
            }
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume, so picture broadcasts are only
     * acted on while the screen is resumed.
     */
    override fun onPause() {
        super.onPause()
        try {
            Common.dismissProgressLoader()
        } catch (e: Exception) {
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                localBroadcastReceiverUpdatePlaylistPicture
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Registered on every resume, which is why onPause must unregister each time to avoid stacking
     * registrations.
     */
    override fun onResume() {
        super.onResume()
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                localBroadcastReceiverUpdatePlaylistPicture,
                IntentFilter("playlist_picture_updated_success")
            )
        } catch (e: Exception) {
        }
    }

    /**
     * The loader and shadow are cleared at once on the calling thread, while the toast is posted
     * to the main looper and skipped for an empty message.
     */
    internal fun loginFailedOnSuccessRsponse(message: String) {
        dismissProgressLoader()
        hideShadowBehindDialog()
        android.os.Handler(Looper.getMainLooper()).post {
            try {
                if (message.isNotEmpty()) {
                    Common.showToast(context, message)
                }
            } catch (e: Exception) {
            }
        }
    }
}
