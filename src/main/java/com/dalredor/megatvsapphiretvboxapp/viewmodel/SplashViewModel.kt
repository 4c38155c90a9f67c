/*
 * Decides where the splash screen sends the user: login, the multi-user list, import or the
 * dashboard. It validates a stored playlist account through LoginValidationRepository. Each public
 * method launches a coroutine in viewModelScope, awaits a suspend repository call and turns the
 * sealed result into a UiEvent on one shared flow that the screen collects. The view model never
 * acts on its own events, so a chain such as DNS check, one-stream token or import-status check
 * goes on only when the collector calls handleDNSResponseFromPanel, validatePlaylistOneStream or
 * checkPlaylistImportStatus. serverURL is shared state: authorizeLastLoggedInUser sets it and
 * handleDNSResponseFromPanel reads it, so their order matters.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalredor.megatvsapphiretvboxapp.callback.ErrorType
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.layerresponses.DNSAvailabilityResultFromPanelResponse
import com.dalredor.megatvsapphiretvboxapp.layerresponses.DNSResponseFromSBPPanel
import com.dalredor.megatvsapphiretvboxapp.layerresponses.PlaylistAutoImportStatusResult
import com.dalredor.megatvsapphiretvboxapp.layerresponses.PlaylistValidationResult
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.OneStreamAuthTokenResult
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Of the injected dependencies, only loginSharedPrefs is written here, and only from
 * authorizeLastLoggedInUser.
 */
class SplashViewModel(
    private val loginSharedPrefs: SharedPreferences,
    private val settingsSharedPrefs: SharedPreferences,
    private val authRepo: AuthRepositoryInterface,
    private val userRepo: UserRepository,
    private val loginValidationRepository: LoginValidationRepository
) : ViewModel() {

    /**
     * Created with no replay and no buffer. Emit suspends until every active collector has taken
     * the event, and an event emitted while nothing collects is dropped rather than kept for a
     * later subscriber.
     */
    private val _uiEventAction = MutableSharedFlow<UiEvent>()
    /**
     * Read-only view for the screen; it carries every UiEvent below, not only login outcomes.
     */
    val loginAction = _uiEventAction.asSharedFlow()

    /**
     * Each subclass is one instruction to the collector: data objects are bare signals, and data
     * classes carry what the next step needs. For example, OneStreamAuthTokenResultSuccess holds
     * the same four values that validatePlaylistOneStream takes.
     */
    sealed class UiEvent {
        data object ProceedToLogin : UiEvent()
        data object ProceedToMultiUser : UiEvent()
        data class ShowPlaylistExpiredStatusMessage(val status: String) : UiEvent()
        data class CheckDNSAvailableInClientArea(val url: String) : UiEvent()
        data class AuthorizeUser(val user: MultiUserDBModel) : UiEvent()
        data class OnAPIResponseError(val errorType: ErrorType) : UiEvent()
        data class OneStreamAuthTokenResultSuccess(
            val authToken: String,
            val playlistModel: MultiUserDBModel?,
            val isMultiDNSRequest: Boolean,
            val serverList: ArrayList<String>
        ) : UiEvent()

        data object ShouldDisplayPlayListAuthorizingMessage : UiEvent()
        data object CheckPlaylistImportStatus : UiEvent()
        data object ProceedToDashboard : UiEvent()
        data object ProceedToImport : UiEvent()

        data class SetCurrentAppType(val appType: String) : UiEvent()

        data class SetUserID(val userID: Int) : UiEvent()
    }

    private var loggedInUserID = -1

    /**
     * Wraps a string resource id in a login-API error. Playlist, one-stream token and
     * DNS-verification failures therefore all reach the screen as the same error type.
     */
    private suspend fun onPlaylistValidationError(messageRes: Int) {
        _uiEventAction.emit(
            UiEvent.OnAPIResponseError(ErrorType.ERROR_TYPE_LOGIN_API(messageRes))
        )
    }

    /**
     * Emits three events in fixed order: app type, then the playlist ID as user ID, then one
     * navigation event. A collector that stores the first two has them before it navigates.
     */
    private suspend fun onPlaylistValidationSuccess(response: PlaylistValidationResult.OnPlaylistValidationSuccess) {
        _uiEventAction.emit(
            UiEvent.SetCurrentAppType(
                response.playlistValidationSuccessParams.currentAppType
            )
        )
        _uiEventAction.emit(
            UiEvent.SetUserID(
                response.playlistValidationSuccessParams.playlistID
            )
        )

        // True asks the collector to check the auto-import status instead of going straight to the
        // dashboard.
        if (response.playlistValidationSuccessParams.checkPlaylistAutoUpdateStatus) {
            _uiEventAction.emit(UiEvent.CheckPlaylistImportStatus)
        } else {
            _uiEventAction.emit(UiEvent.ProceedToDashboard)
        }
    }

    /**
     * Set only by authorizeLastLoggedInUser, from the account's magportal. If
     * handleDNSResponseFromPanel runs before it, the repository receives an empty server URL.
     */
    private var serverURL: String = ""
    /**
     * Entry point for an already chosen account. After the credential check it reports the app
     * type, then either validates the account directly (HARDCODED builds) or first asks the panel
     * for a DNS. A null lastLoggedInUser passes the check; in a HARDCODED build it then stops
     * after saving an empty server URL, because no login type matches.
     */
    fun authorizeLastLoggedInUser(
        lastLoggedInUser: MultiUserDBModel?,
        shouldDisplayPlayListAuthorizingMessage: Boolean,
        deviceUUID: String?,
        currentAPPType: String?
    ) {
        viewModelScope.launch {
            loggedInUserID = userRepo.getLoggedInUserAutoID(lastLoggedInUser)
            serverURL = lastLoggedInUser?.magportal ?: ""
            val userName = lastLoggedInUser?.username
            val password = lastLoggedInUser?.password

            // Only an explicitly empty username or password sends the user back to login
            if (
                (lastLoggedInUser == null || userName == null || userName.isNotEmpty()) &&
                (lastLoggedInUser == null || password == null || password.isNotEmpty())
            ) {
                if (shouldDisplayPlayListAuthorizingMessage) {
                    _uiEventAction.emit(UiEvent.ShouldDisplayPlayListAuthorizingMessage)
                }

                // Activation-code accounts store their code in login prefs and are reported to the
                // screen as TYPE_API. The stored loggedInUsing stays TYPE_CODES, and that is the
                // value the HARDCODED branch below checks.
                if (lastLoggedInUser?.loggedInUsing == AppConst.TYPE_CODES) {
                    loginSharedPrefs
                        .edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_ACTIVE_CODE,
                            lastLoggedInUser.activationCode
                        )
                        ?.apply()
                    _uiEventAction.emit(UiEvent.SetCurrentAppType(AppConst.TYPE_API))
                } else {
                    // Any other type is passed through unchanged; a null user or null type becomes
                    // an empty string.
                    _uiEventAction.emit(
                        UiEvent.SetCurrentAppType(lastLoggedInUser?.loggedInUsing ?: "")
                    )
                }

                // Suspends the coroutine for 250 ms between the app-type event and the start of
                // validation, without blocking the main thread.
                delay(250L)
                if (AppConst.HARDCODED) {
                    // The account's portal URL is saved before validation, even when magportal was
                    // null and the value is empty.
                    loginSharedPrefs
                        .edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_SERVER_URL_MAG,
                            serverURL
                        )
                        ?.apply()

                    // One-stream accounts only request a token here; playlist validation waits for
                    // a call to validatePlaylistOneStream with the emitted token.
                    if (lastLoggedInUser?.loggedInUsing == AppConst.TYPE_ONESTREAM_API) {
                        validateOneStreamAuthToken(lastLoggedInUser, false, arrayListOf())
                    } else if (lastLoggedInUser?.loggedInUsing == AppConst.TYPE_API ||
                        lastLoggedInUser?.loggedInUsing == AppConst.TYPE_CODES
                    ) {
                        validateLastLoggedInXtreamPlaylistFromSplash(lastLoggedInUser)
                    }
                } else {
                    // Builds that are not HARDCODED resolve the DNS through the panel using the
                    // device UUID, which may be null. Validation then waits for a call to
                    // handleDNSResponseFromPanel.
                    fetchDNSFromPanel(
                        deviceUUID
                    )
                }
            } else {
                _uiEventAction.emit(UiEvent.ProceedToLogin)
            }
        }
    }

    /**
     * Maps the panel's answer to one event: either a resolved DNS for the screen to check, or a
     * panel-API error carrying the message resource.
     */
    private suspend fun fetchDNSFromPanel(deviceUUID: String?) {
        when (val response = loginValidationRepository.fetchDNSFromSBPPanel(deviceUUID)) {
            is DNSResponseFromSBPPanel.OnDNSReceivedFromPanelSuccess -> {
                _uiEventAction.emit(
                    UiEvent.CheckDNSAvailableInClientArea(response.finalDNS)
                )
            }

            is DNSResponseFromSBPPanel.ONDNSResponseErrorFromPanel -> {
                _uiEventAction.emit(
                    UiEvent.OnAPIResponseError(
                        ErrorType.ERROR_TYPE_SBP_PANEL_API(response.messageRes)
                    )
                )
            }
        }
    }

    /**
     * Validates the stored account as a single-DNS request (false, empty server list). Only error,
     * success, app-type and user-ID results produce events; DNS-fetch, expiry-status and multi-DNS
     * failure results emit nothing, so the splash gets no next event for them.
     */
    private suspend fun validateLastLoggedInXtreamPlaylistFromSplash(lastLoggedInUser: MultiUserDBModel?) {
        when (val response =
            loginValidationRepository.validateLogin(lastLoggedInUser, false, ArrayList())) {
            is PlaylistValidationResult.FetchDNSFromPanel -> {}
            is PlaylistValidationResult.OnError -> onPlaylistValidationError(response.messageRes)
            is PlaylistValidationResult.OnPlaylistValidationSuccess -> onPlaylistValidationSuccess(
                response
            )

            is PlaylistValidationResult.SetCurrentAppType -> _uiEventAction.emit(
                UiEvent.SetCurrentAppType(
                    response.appType
                )
            )

            is PlaylistValidationResult.SetUserID -> _uiEventAction.emit(
                UiEvent.SetUserID(response.userID)
            )

            is PlaylistValidationResult.ShowPlaylistStatusExpiresStatus -> {}

            is PlaylistValidationResult.magFailedToLoginMultiDNS -> {}
        }
    }

    /**
     * Runs after the panel has confirmed the DNS. Unlike the splash-start path, it shows the
     * expiry status but ignores app-type and user-ID results.
     */
    private suspend fun validateXtreamLoginPlaylist(
        currentAppType: String,
        requestedFrom: String,
        playlistModel: MultiUserDBModel
    ) {
        when (val response =
            loginValidationRepository.proceedToValidateXtreamLogin(requestedFrom, playlistModel)) {
            is PlaylistValidationResult.FetchDNSFromPanel -> {}
            is PlaylistValidationResult.OnError -> onPlaylistValidationError(response.messageRes)
            is PlaylistValidationResult.OnPlaylistValidationSuccess -> onPlaylistValidationSuccess(
                response
            )

            is PlaylistValidationResult.SetCurrentAppType -> {}
            is PlaylistValidationResult.SetUserID -> {}
            is PlaylistValidationResult.ShowPlaylistStatusExpiresStatus -> {
                _uiEventAction.emit(
                    UiEvent.ShowPlaylistExpiredStatusMessage(
                        response.status
                    )
                )
            }

            is PlaylistValidationResult.magFailedToLoginMultiDNS -> {}
        }
    }

    /**
     * Requests a one-stream auth token. On success it emits the token, or an empty string when the
     * response or its token is null, together with the unchanged inputs so the next step can be
     * called with the same values. A multi-DNS failure emits nothing.
     */
    private suspend fun validateOneStreamAuthToken(
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ) {
        when (val response = loginValidationRepository.validateAndGetAuthTokenOneStream(
            playlistModel,
            isMultiDNSRequest,
            serverList
        )) {
            is OneStreamAuthTokenResult.magFailedToLoginMultiDNS -> {}
            is OneStreamAuthTokenResult.validateOneStreamAuthTokenFailed -> onPlaylistValidationError(
                response.messageRes
            )

            is OneStreamAuthTokenResult.validateOneStreamAuthTokenSuccess -> {
                _uiEventAction.emit(
                    UiEvent.OneStreamAuthTokenResultSuccess(
                        response.response?.authTokenOneStream ?: "",
                        playlistModel,
                        isMultiDNSRequest,
                        serverList
                    )
                )
            }
        }
    }

    /**
     * Second half of the one-stream login: validates with the token obtained earlier, tags the
     * request as coming from splash and maps each result to its matching event. DNS-fetch and
     * multi-DNS failure results emit nothing.
     */
    fun validatePlaylistOneStream(
        authToken: String,
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ) {
        viewModelScope.launch {
            when (val response = loginValidationRepository.validateLoginOneStream(
                playlistModel,
                isMultiDNSRequest,
                serverList,
                authToken,
                "splash"
            )) {
                is PlaylistValidationResult.FetchDNSFromPanel -> {}
                is PlaylistValidationResult.OnError -> onPlaylistValidationError(response.messageRes)
                is PlaylistValidationResult.OnPlaylistValidationSuccess -> onPlaylistValidationSuccess(
                    response
                )

                is PlaylistValidationResult.SetCurrentAppType -> _uiEventAction.emit(
                    UiEvent.SetCurrentAppType(
                        response.appType
                    )
                )

                is PlaylistValidationResult.SetUserID -> _uiEventAction.emit(
                    UiEvent.SetUserID(
                        response.userID
                    )
                )

                is PlaylistValidationResult.ShowPlaylistStatusExpiresStatus -> _uiEventAction.emit(
                    UiEvent.ShowPlaylistExpiredStatusMessage(response.status)
                )

                is PlaylistValidationResult.magFailedToLoginMultiDNS -> {}
            }
        }
    }

    fun handleDNSResponseFromPanel(
        url: String,
        currentAPPType: String?,
        playlistModel: MultiUserDBModel,
        requestedFrom: String
    ) {

        viewModelScope.launch {

            // Passes the stored serverURL alongside the panel URL; a failed check is reported like
            // any other validation error.
            when (val response = loginValidationRepository.checkDNSAvailableInClientArea(
                urls = url,
                currentAPPType = currentAPPType,
                serverURL = serverURL,
                requestedFrom = requestedFrom,
                playlistModel = playlistModel
            )) {
                is DNSAvailabilityResultFromPanelResponse.OnDNSVerifiedFromPanelResponseFailed -> onPlaylistValidationError(
                    response.messageRes
                )

                is DNSAvailabilityResultFromPanelResponse.OnDNSVerifiedFromPanelResponseSuccess -> {
                    // Only TYPE_ONESTREAM_API takes a different route, through the token request
                    // with a single-DNS setup. TYPE_API, TYPE_CODES and any other type all run the
                    // same Xtream validation with the playlist returned by the check.
                    when (response.currentAppType) {
                        AppConst.TYPE_API -> {
                            validateXtreamLoginPlaylist(
                                currentAppType = response.currentAppType,
                                requestedFrom = response.requestedFrom,
                                playlistModel = response.playlistModel
                            )
                        }

                        AppConst.TYPE_ONESTREAM_API -> {
                            validateOneStreamAuthToken(
                                playlistModel = response.playlistModel,
                                isMultiDNSRequest = false,
                                serverList = arrayListOf()
                            )
                        }

                        AppConst.TYPE_CODES -> {
                            validateXtreamLoginPlaylist(
                                currentAppType = response.currentAppType,
                                requestedFrom = response.requestedFrom,
                                playlistModel = response.playlistModel
                            )
                        }

                        else -> {
                            validateXtreamLoginPlaylist(
                                currentAppType = response.currentAppType,
                                requestedFrom = response.requestedFrom,
                                playlistModel = response.playlistModel
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the repository whether this playlist needs an import, given the auto-update unit,
     * duration and flag, and turns the answer into a navigation event.
     */
    fun checkPlaylistImportStatus(
        userID: Int,
        autoUpdateContentHoursOrDays: String,
        autoUpdateContentDuration: Int,
        checkAutoUpdateContentStatus: Boolean
    ) {
        viewModelScope.launch {
            when (val response = loginValidationRepository.checkPlaylistImportStatus(
                userID,
                autoUpdateContentHoursOrDays,
                autoUpdateContentDuration,
                checkAutoUpdateContentStatus
            )) {
                // An empty playlist and an import that is due both lead to the same
                // ProceedToImport event.
                PlaylistAutoImportStatusResult.NoContentDownloadedInPlaylist -> {
                    _uiEventAction.emit(UiEvent.ProceedToImport)
                }

                PlaylistAutoImportStatusResult.ProceedToDashboard -> {
                    _uiEventAction.emit(UiEvent.ProceedToDashboard)
                }

                PlaylistAutoImportStatusResult.ProceedToImport -> {
                    _uiEventAction.emit(UiEvent.ProceedToImport)
                }
            }
        }
    }

    /**
     * Chooses the first screen from the stored accounts. With none, the user goes to login;
     * multi-user builds show the account list; other builds ask the screen to authorize the first
     * stored account.
     */
    fun checkUserAndProceed() {
        viewModelScope.launch {
            // A null list from the repository counts as no accounts.
            val allUsers: ArrayList<MultiUserDBModel> =
                userRepo.getAllUsers() ?: ArrayList()
            try {
                if (allUsers.size < 1) {
                    _uiEventAction.emit(UiEvent.ProceedToLogin)
                } else {
                    if (AppConst.MULTIUSER_ACTIVE) {
                        _uiEventAction.emit(UiEvent.ProceedToMultiUser)
                    } else {
                        // Takes the first element, which exists because the size is at least 1;
                        // which account that is depends on the repository's ordering.
                        val recentUser: MultiUserDBModel = allUsers[0]
                        _uiEventAction.emit(
                            UiEvent.AuthorizeUser(recentUser)
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception inside the try block falls back to the login screen.
                _uiEventAction.emit(UiEvent.ProceedToLogin)
            }
        }
    }
}
