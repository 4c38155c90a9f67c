/*
 * Validates a playlist login and reports every outcome to the screen as one-shot UiEvent values on
 * a shared flow. A caller may first resolve a server address with fetchDNSFromSBPPanel and pass it
 * to handleDNSResponseFromPanel, which either validates at once or, when multi-user or multi-DNS
 * mode is on, splits it into serverList and tries the URLs in turn. AppConst.LOGIN_TYPE picks one
 * of two paths. The API path calls validatePlaylist. The one-stream path first gets an auth token,
 * emits it, and relies on the screen to call validateLoginOneStream back with that token. When the
 * repository reports a multi-DNS failure, the next URL is saved to login preferences and
 * validation repeats until the list runs out.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.ErrorType
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.layerresponses.DNSResponseFromSBPPanel
import com.dalredor.megatvsapphiretvboxapp.layerresponses.PlaylistValidationResult
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.OneStreamAuthTokenResult
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class LoginViewModel (
    private val loginSharedPrefs: SharedPreferences,
    private val settingsSharedPrefs: SharedPreferences,
    private val authRepo: AuthRepositoryInterface,
    private val loginValidationRepository: LoginValidationRepository
): ViewModel() {

    /**
     * Created with no replay and no buffer, so an event emitted while nothing collects loginAction
     * is lost, and emit suspends until every active collector has received it.
     */
    private val _uiEventAction = MutableSharedFlow<UiEvent>()
    val loginAction = _uiEventAction.asSharedFlow()

    private var loggedInUserID: Int = -1
    /**
     * Holds the last URL chosen by selectNextUrlAndProceedWithValidation and stays empty until one
     * is chosen; validateLoginOneStream copies it into the playlist's magportal.
     */
    private var serverURL: String = ""
    private var currentPlaylist: MultiUserDBModel = MultiUserDBModel()
    /**
     * Filled by storeServerUrls and handed by reference to selectNextUrlAndProceedWithValidation,
     * which removes its first entry, so this list shrinks as URLs are tried.
     */
    private var serverList: ArrayList<String> = arrayListOf()

    /**
     * Events the screen reacts to; each is delivered once to current collectors and is not
     * replayed.
     */
    sealed class UiEvent {
        data class ShowToast(val messageRes: Int): UiEvent()
        data class OnAPIResponseError(val errorType: ErrorType): UiEvent()
        data object DismissProgressLoader : UiEvent()
        data class SetUserID(val userID: Int): UiEvent()
        data class SetCurrentAppType(val appType: String): UiEvent()
        data object ProceedToDashboard: UiEvent()
        data object ProceedToImport: UiEvent()
        data class OnDNSReceivedFromPanel(val url: String): UiEvent()
        data class ShowPlaylistExpiredStatusMessage(val message: String): UiEvent()

        /*
        ONLY USED IN ONE STREAM LOGIN FLOW
        */
        data class OneStreamAuthTokenResultSuccess(
            val authToken: String,
            val playlistModel: MultiUserDBModel?,
            val isMultiDNSRequest: Boolean,
            val serverList: ArrayList<String>
        ) : UiEvent()
    }

    /**
     * Every login-path failure is wrapped as a login API error type, unlike panel failures in
     * fetchDNSFromSBPPanel.
     */
    private suspend fun onPlaylistValidationError(messageRes: Int) {
        _uiEventAction.emit(
            UiEvent.OnAPIResponseError(ErrorType.ERROR_TYPE_LOGIN_API(messageRes))
        )
    }

    /**
     * Emits four events in a fixed order: app type, user ID, toast, then navigation. The screen
     * therefore has the type and ID before it is told where to go.
     */
    private suspend fun onPlaylistValidationSuccess(
        success: PlaylistValidationResult.OnPlaylistValidationSuccess
    ) {
        _uiEventAction.emit(
            UiEvent.SetCurrentAppType(
                success.playlistValidationSuccessParams.currentAppType
            )
        )
        _uiEventAction.emit(
            UiEvent.SetUserID(
                success.playlistValidationSuccessParams.playlistID
            )
        )
        _uiEventAction.emit(
            UiEvent.ShowToast(
                success.playlistValidationSuccessParams.playlistAddedFirstTimeAddedMessageRes
            )
        )
        // Only the exact value "import" routes to import; any other value, including an empty one,
        // goes to the dashboard.
        if (success.playlistValidationSuccessParams.routeToScreen == "import") {
            _uiEventAction.emit(UiEvent.ProceedToImport)
        } else {
            _uiEventAction.emit(UiEvent.ProceedToDashboard)
        }
    }

    /**
     * Example: with list [a, b, c], "a" is trimmed and saved as the server URL, serverURL becomes
     * "a", the list becomes [b, c], and validation runs again with that shorter list and the
     * multi-DNS flag set.
     */
    private suspend fun selectNextUrlAndProceedWithValidation(
        currentUrl: String?,
        urlList: ArrayList<String>,
        playlistModel: MultiUserDBModel?
    ) {
        // Any exception here, including removeAt on an empty list, is caught and ignored, so in
        // that case no event is emitted and the loader is not dismissed by this code.
        try {
            loginSharedPrefs.edit()?.putString(
                AppConst.LOGIN_PREF_SERVER_URL_MAG,
                currentUrl?.trim()
            )?.apply()
            serverURL = currentUrl ?: ""
            urlList.removeAt(0)

            // If LOGIN_TYPE matches neither value, the URL is still saved but no validation
            // starts.
            if (AppConst.LOGIN_TYPE == AppConst.TYPE_API) {
                validatePlaylist(playlistModel, true, urlList)
            } else if (AppConst.LOGIN_TYPE == AppConst.TYPE_ONESTREAM_API) {
                validateAndGetAuthTokenOneStream(playlistModel, true, urlList)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * ONLY USED IN ONE STREAM LOGIN FLOW
     */
    private suspend fun validateAndGetAuthTokenOneStream(
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ) {
        // Runs in a new coroutine, so callers return before the repository answers; results reach
        // the screen only through events.
        viewModelScope.launch {
            when (
                val result = loginValidationRepository.validateAndGetAuthTokenOneStream(
                    playlistModel,
                    isMultiDNSRequest,
                    serverList
                )) {

                is OneStreamAuthTokenResult.validateOneStreamAuthTokenFailed -> {
                    onPlaylistValidationError(result.messageRes)
                }

                is OneStreamAuthTokenResult.validateOneStreamAuthTokenSuccess -> {

                    // A null response still counts as success and yields an empty token.
                    val authToken = result.response?.authTokenOneStream ?: ""

                    // The screen is expected to answer this event by calling
                    // validateLoginOneStream with the token and the same list.
                    _uiEventAction.emit(
                        UiEvent.OneStreamAuthTokenResultSuccess(
                            authToken = authToken,
                            playlistModel = playlistModel,
                            isMultiDNSRequest = isMultiDNSRequest,
                            serverList = serverList
                        )
                    )
                }

                is OneStreamAuthTokenResult.magFailedToLoginMultiDNS -> {

                    // Shadows the serverList property; this is the list returned by the
                    // repository, and an empty list is used when it returns null.
                    val serverList = result.serverList ?: arrayListOf<String>()

                    try {
                        // An empty list means there is no URL left to try, so the repository's
                        // error message is shown.
                        if (serverList.isEmpty()) {
                            onPlaylistValidationError(result.errorMessageRes)
                        } else {
                            selectNextUrlAndProceedWithValidation(
                                currentUrl = serverList[0],
                                urlList = serverList,
                                playlistModel = playlistModel
                            )
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    private suspend fun validatePlaylist(
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ) {
        // Launched like the one-stream variant, so this function does not wait for the result.
        viewModelScope.launch {
            when (
                val result = loginValidationRepository.validateLogin(
                    playlistModel,
                    isMultiDNSRequest,
                    serverList
                )) {

                    // This result is ignored here, so the screen gets no event for it.
                    PlaylistValidationResult.FetchDNSFromPanel -> {
                    }
                    is PlaylistValidationResult.OnError -> {
                        onPlaylistValidationError(result.messageRes)
                    }
                    is PlaylistValidationResult.OnPlaylistValidationSuccess -> {
                        onPlaylistValidationSuccess(result)
                    }

                    is PlaylistValidationResult.SetCurrentAppType -> {
                        //do nothing, this is only handled in the one stream flow
                    }
                    is PlaylistValidationResult.SetUserID -> {
                        //do nothing, this is only handled in the one stream flow
                    }
                    is PlaylistValidationResult.magFailedToLoginMultiDNS -> {

                        // A null list is treated as empty, which ends the retry chain with an
                        // error.
                        val urlList = result.urlList ?: arrayListOf<String>()

                        if (urlList.isNotEmpty()) {
                            selectNextUrlAndProceedWithValidation(
                                currentUrl = urlList[0] ,
                                urlList = urlList,
                                playlistModel = playlistModel
                            )
                        } else {
                            _uiEventAction.emit(UiEvent.OnAPIResponseError(ErrorType.ERROR_TYPE_LOGIN_API(result.errorMessageRes)))
                        }
                    }

                    is PlaylistValidationResult.ShowPlaylistStatusExpiresStatus -> {
                        // Forwards the status text as it is; no navigation follows.
                        _uiEventAction.emit(UiEvent.ShowPlaylistExpiredStatusMessage(result.status))
                    }
            }
        }
    }

    /**
     * ONLY USED IN ONE STREAM LOGIN FLOW
     */
    internal suspend fun validatePlaylistOneStream(
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>,
        authToken: String
    ) {
        // Same result handling as validatePlaylist, except that SetCurrentAppType and SetUserID
        // are forwarded to the screen.
        viewModelScope.launch {
            when(
                val result = loginValidationRepository.validateLoginOneStream(
                playlistModel,
                isMultiDNSRequest,
                serverList,
                authToken,
                "login"
            )) {
                PlaylistValidationResult.FetchDNSFromPanel -> { }
                is PlaylistValidationResult.OnError ->  {
                    onPlaylistValidationError(result.messageRes)
                }
                is PlaylistValidationResult.OnPlaylistValidationSuccess -> {
                    onPlaylistValidationSuccess(result)
                }
                is PlaylistValidationResult.SetCurrentAppType -> {
                    // In this flow the repository may send app type and user ID as separate
                    // results rather than inside the success result.
                    _uiEventAction.emit(UiEvent.SetCurrentAppType(result.appType))
                }
                is PlaylistValidationResult.SetUserID -> {
                    _uiEventAction.emit(UiEvent.SetUserID(result.userID))
                }
                is PlaylistValidationResult.magFailedToLoginMultiDNS -> {

                    val urlList = result.urlList ?: arrayListOf<String>()

                    if (urlList.isNotEmpty()) {
                        selectNextUrlAndProceedWithValidation(
                            currentUrl = urlList[0] ,
                            urlList = urlList,
                            playlistModel = playlistModel
                        )
                    } else {
                        _uiEventAction.emit(UiEvent.OnAPIResponseError(ErrorType.ERROR_TYPE_LOGIN_API(result.errorMessageRes)))
                    }
                }

                is PlaylistValidationResult.ShowPlaylistStatusExpiresStatus -> {
                    _uiEventAction.emit(UiEvent.ShowPlaylistExpiredStatusMessage(result.status))
                }
            }
        }
    }

    /**
     * The playlist is stored before the request, and panel errors use the SBP panel error type so
     * the screen can tell them apart from login errors.
     */
    fun fetchDNSFromSBPPanel(
        deviceUUID: String?,
        playlistModel: MultiUserDBModel
    ) {
        currentPlaylist = playlistModel
        viewModelScope.launch {
            val panel = loginValidationRepository.fetchDNSFromSBPPanel(
                deviceUUID
            )
            when (panel) {
                is DNSResponseFromSBPPanel.OnDNSReceivedFromPanelSuccess -> {
                        _uiEventAction.emit(
                            UiEvent.OnDNSReceivedFromPanel(panel.finalDNS)
                        )
                }
                is DNSResponseFromSBPPanel.ONDNSResponseErrorFromPanel -> {
                    _uiEventAction.emit(
                        UiEvent.OnAPIResponseError(ErrorType.ERROR_TYPE_SBP_PANEL_API(panel.messageRes))
                    )
                }
            }
        }
    }

    fun handleDNSResponseFromPanel(
        finalDNS: String,
        playlistModel:  MultiUserDBModel?
    ) {
        viewModelScope.launch {

            // The DNS is saved untrimmed before either branch runs, so single-server validation
            // reads this value from preferences.
            loginSharedPrefs.edit()?.putString(
                AppConst.LOGIN_PREF_SERVER_URL_MAG,
                finalDNS
            )?.apply()

            // In single-server mode the current serverList property is passed unchanged with the
            // multi-DNS flag off; otherwise finalDNS is treated as a comma-separated list.
            if (!AppConst.MULTIUSER_ACTIVE && !AppConst.MULTIDNS_ACTIVE) {
                if (AppConst.LOGIN_TYPE == AppConst.TYPE_API) {
                    validatePlaylist(playlistModel, false, serverList)
                } else {
                    validateAndGetAuthTokenOneStream(playlistModel, false, serverList)
                }
            } else {
                storeServerUrls(finalDNS, playlistModel)
            }
        }
    }

    /**
     * Example: "a,b," splits to [a, b, ""], and dropLastWhile removes the trailing empty entry to
     * give [a, b]; "a" is then tried and [b] is kept. An empty entry in the middle, as in "a,,b",
     * is kept.
     */
    fun storeServerUrls(urls: String?, playlistModel: MultiUserDBModel?) {
        viewModelScope.launch {
            // Clearing first stops URLs from an earlier call from being tried again.
            if (!serverList.isEmpty()) {
                serverList.clear()
            }
            if (!(urls.isNullOrEmpty())) {
                serverList.addAll(
                    urls.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                )
            }
            if (!serverList.isEmpty()) {
                selectNextUrlAndProceedWithValidation(
                    currentUrl = serverList[0],
                    urlList = serverList,
                    playlistModel = playlistModel
                )
            } else {
                _uiEventAction.emit(UiEvent.DismissProgressLoader)
                _uiEventAction.emit(UiEvent.ShowToast(R.string.please_check_portal))
            }
        }
    }

    /**
     * Uses the serverList property and the multi-DNS flag off; the token result returns through
     * OneStreamAuthTokenResultSuccess.
     */
    fun validateAndGetAuthTokenOneStreamHardcodedUser(playlistModel: MultiUserDBModel?) {
        viewModelScope.launch {
            validateAndGetAuthTokenOneStream(
                playlistModel, false, serverList
            )
        }
    }

    fun validateLoginOneStream(
        authToken: String,
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ) {
        viewModelScope.launch {
            // A null playlist is left as null, and if no URL has been selected yet, magportal is
            // set to an empty string.
            playlistModel?.magportal = serverURL
            validatePlaylistOneStream(
                playlistModel,
                isMultiDNSRequest,
                serverList,
                authToken = authToken
            )
        }
    }

    /**
     * Single-server API validation on the shared serverList, launched in its own coroutine.
     */
    fun validatePlaylistHardcoded(playlistModel: MultiUserDBModel) {
        viewModelScope.launch {
            validatePlaylist(playlistModel, false, serverList)
        }
    }

}
