/*
 * Runs the multi-user playlist screen's work in viewModelScope coroutines and reports every
 * outcome to the UI as UiEvent values emitted on one shared flow. Login checks pass through
 * LoginValidationRepository: a panel DNS lookup leads to a DNS availability check, which goes to
 * either Xtream-style validation or OneStream token validation, and success ends in import-status
 * or dashboard events. Deleting a playlist goes through UserRepository to empty that user's
 * content tables and may clear the login and settings SharedPreferences. Several events are
 * emitted in a fixed order, so collectors see the user ID and selected playlist before any
 * navigation or dialog event.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalredor.megatvsapphiretvboxapp.callback.ErrorType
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
 * Holds two SharedPreferences files and two repositories, and keeps no UI state apart from the
 * last chosen playlist; all results go out through multiAction events.
 */
class MultiUserViewModel(
    private val loginSharedPrefs: SharedPreferences,
    private val settingsSharedPrefs: SharedPreferences,
    internal val userRepo: UserRepository,
    private val loginValidationRepository: LoginValidationRepository
) : ViewModel() {

    /**
     * Created with the default MutableSharedFlow settings of no replay and no extra buffer. emit
     * therefore suspends until every current collector has taken the event, and events emitted
     * while nothing is collecting are lost.
     */
    internal val _uiEventAction = MutableSharedFlow<UiEvent>()
    /**
     * Read-only view that the UI collects; only this class and internal callers emit into
     * _uiEventAction.
     */
    val multiUserAction = _uiEventAction.asSharedFlow()


    /**
     * One-shot commands and results for the screen. The login-flow events are SetUserID,
     * SetCurrentAppType, CheckPlaylistImportStatus, ProceedToImport and ProceedToDashboard; the
     * error path is OnAPIResponseError.
     */
    sealed class UiEvent {
        data class SetUserID(val userID: Int) : UiEvent()
        data class SetCurrentAppType(val appType: String) : UiEvent()
        data object ProceedToImport : UiEvent()
        data object ProceedToLogin : UiEvent()
        data object ProceedToDashboard : UiEvent()
        data class ShowPlaylistExpiredStatusMessage(val message: String) : UiEvent()
        data object DismissProgressLoader : UiEvent()
        data object CheckPlaylistImportStatus : UiEvent()
        data class SelectedLoginType(val playlist: MultiUserDBModel, val calledFrom: String) : UiEvent()
        data class OnVerifyCountAfterPlaylistDeletion(val count: Int) : UiEvent()
        data class OnAPIResponseError(val errorType: ErrorType) : UiEvent()
        data object OnPlaylistPictureDeleted : UiEvent()
        data class IsPlaylistPictureUpdatedForTheUser(val isPlaylistPictureAvailableForCurrentPlaylist: String) : UiEvent()
        data object ShowNoContentAvailableDialog : UiEvent()
        data class SetAdapter(val multiuserList: ArrayList<MultiUserDBModel>, val isFirstTime: Boolean, val calledFrom: String) : UiEvent()
        data class ActivateCode(val playlistModel: MultiUserDBModel) : UiEvent()
        data class OnDNSReceivedFromPanel(val url: String, val playlistModel: MultiUserDBModel) : UiEvent()
        data class OneStreamAuthTokenResultSuccess(
            val authToken: String,
            val playlistModel: MultiUserDBModel?,
            val isMultiDNSRequest: Boolean,
            val serverList: ArrayList<String>
        ): UiEvent()
    }

    /**
     * Wraps a string-resource id in the login-API error type, so these failures stay apart from
     * SBP panel errors.
     */
    private suspend fun onPlaylistValidationError(messageRes: Int) {
        _uiEventAction.emit(UiEvent.OnAPIResponseError(ErrorType.ERROR_TYPE_LOGIN_API(messageRes)))
    }

    /**
     * Emits the app type first, then the user ID, then one navigation event. When the result asks
     * for an auto-update check it emits CheckPlaylistImportStatus, so the UI can call
     * checkPlaylistImportStatus; otherwise it goes straight to the dashboard.
     */
    private suspend fun onPlaylistValidationSuccess(onPlaylistValidationSuccess: PlaylistValidationResult.OnPlaylistValidationSuccess) {
        _uiEventAction.emit(
            UiEvent.SetCurrentAppType(
                onPlaylistValidationSuccess.playlistValidationSuccessParams.currentAppType
            )
        )
        _uiEventAction.emit(
            UiEvent.SetUserID(
                onPlaylistValidationSuccess.playlistValidationSuccessParams.playlistID
            )
        )
        if (onPlaylistValidationSuccess.playlistValidationSuccessParams.checkPlaylistAutoUpdateStatus) {
            _uiEventAction.emit(
                UiEvent.CheckPlaylistImportStatus
            )
        } else {
            _uiEventAction.emit(
                UiEvent.ProceedToDashboard
            )
        }
    }


    /**
     * Written by setCurrentlySelectedPlaylistIDAndType and fetchDNSFromSBPPanel each time they
     * run.
     */
    private var currentPlaylist: MultiUserDBModel = MultiUserDBModel()


    /**
     * Suspends on the repository token request and turns the result into events. The success event
     * carries the same playlist, multi-DNS flag and server list that validatePlaylistOneStream
     * takes, along with the token.
     */
    internal suspend fun validateOneStreamAuthToken(
        playlistModel: MultiUserDBModel,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ) {
        when (
            val result: OneStreamAuthTokenResult =
                loginValidationRepository.validateAndGetAuthTokenOneStream(
                    playlistModel,
                    isMultiDNSRequest,
                    serverList
                )
        ) {

            is OneStreamAuthTokenResult.validateOneStreamAuthTokenSuccess -> {
                // A success whose response or token is null still emits, with an empty token
                // string.
                _uiEventAction.emit(
                    UiEvent.OneStreamAuthTokenResultSuccess(
                        result.response?.authTokenOneStream ?: "",
                        playlistModel,
                        isMultiDNSRequest,
                        serverList
                    )
                )
            }

            is OneStreamAuthTokenResult.validateOneStreamAuthTokenFailed -> {
                // A failed token request is reported through the shared login-API error event.
                onPlaylistValidationError(result.messageRes)
            }

            is OneStreamAuthTokenResult.magFailedToLoginMultiDNS -> {
            }
        }
    }


    /**
     * Sends the playlist to the repository's Xtream login validation and maps the result to
     * events. Success goes through onPlaylistValidationSuccess, and an expiry status becomes a
     * message event.
     */
    internal suspend fun validateXtreamLoginPlaylist(
        currentAppType: String,
        requestedFrom: String,
        playlistModel: MultiUserDBModel
    ) {
        when (
            val data: PlaylistValidationResult = loginValidationRepository.proceedToValidateXtreamLogin(
                requestedFrom,
                playlistModel
            )
        ) {

            PlaylistValidationResult.FetchDNSFromPanel -> {

            }

            is PlaylistValidationResult.OnError -> {
                // The repository's message resource id is passed through unchanged.
                onPlaylistValidationError(messageRes = data.messageRes)
            }

            is PlaylistValidationResult.OnPlaylistValidationSuccess -> {
                onPlaylistValidationSuccess(onPlaylistValidationSuccess = data)
            }

            is PlaylistValidationResult.SetCurrentAppType -> {
            }

            is PlaylistValidationResult.SetUserID -> {
            }

            is PlaylistValidationResult.ShowPlaylistStatusExpiresStatus -> {
                // Passes the status string from the result as the message text.
                _uiEventAction.emit(
                    UiEvent.ShowPlaylistExpiredStatusMessage(
                        message = data.status
                    )
                )
            }

            is PlaylistValidationResult.magFailedToLoginMultiDNS -> {

            }
        }
    }

    /**
     * Asks the repository whether the user's content needs importing, based on the auto-update
     * unit (hours or days) and duration it is given.
     */
    fun checkPlaylistImportStatus(
        userID: Int,
        autoUpdateContentHoursOrDays: String,
        autoUpdateContentDuration: Int,
        checkAutoUpdateContentStatus: Boolean
    ) {
        viewModelScope.launch {
            when (
                val result =
                    loginValidationRepository.checkPlaylistImportStatus(
                        userID,
                        autoUpdateContentHoursOrDays,
                        autoUpdateContentDuration,
                        checkAutoUpdateContentStatus
                    )
            ) {

                // Having no downloaded content and needing a fresh import both lead to the same
                // ProceedToImport event.
                PlaylistAutoImportStatusResult.NoContentDownloadedInPlaylist -> {
                    _uiEventAction.emit(
                        UiEvent.ProceedToImport
                    )
                }

                PlaylistAutoImportStatusResult.ProceedToDashboard -> {
                    _uiEventAction.emit(
                        UiEvent.ProceedToDashboard
                    )
                }

                PlaylistAutoImportStatusResult.ProceedToImport -> {
                    _uiEventAction.emit(
                        UiEvent.ProceedToImport
                    )
                }
            }
        }
    }

    /**
     * Deletes the stored picture for a playlist, looked up by pictureID and userID, and can
     * confirm this to the caller.
     */
    fun deletePlaylistPictureIfExists(pictureID: String, userID: Int, shouldInformCallerActivity: Boolean) {
        viewModelScope.launch {
            try {
                val model = userRepo.checkPlaylistPictureExists(pictureID, userID)
                // The file is removed only when the repository reports it exists and the path is a
                // regular file; a missing picture is not an error.
                if (model.isFileExists && model.filePath.isFile) {
                    model.filePath.delete()
                }
                // The confirmation is sent even when no file existed. Any exception skips it,
                // because the catch emits nothing.
                if (shouldInformCallerActivity) {
                    _uiEventAction.emit(
                        UiEvent.OnPlaylistPictureDeleted
                    )
                }
            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Removes all data for one playlist user and then reports how many matching users remain.
     */
    fun deletePlaylistInvoked(currentUserLoginType: String, userID: Int, playlist: MultiUserDBModel?) {
        viewModelScope.launch {
            try {
                // Steps run one after another inside a single try. If any of them throws, every
                // later step is skipped, but the preference clearing and the final count below
                // still run.
                userRepo.makeEmptyLiveCategory(
                    userID,
                    currentUserLoginType,
                    "user"
                )
                userRepo.makeEmptyLiveStreams(
                    userID,
                    currentUserLoginType,
                    "user",
                    true
                )
                userRepo.makeEmptyMovieCategory(
                    userID,
                    currentUserLoginType,
                    "user"
                )
                userRepo.makeEmptyVODStreams(
                    userID,
                    currentUserLoginType,
                    "user",
                    true
                )
                userRepo.makeEmptySeriesCategories(
                    userID,
                    currentUserLoginType,
                    "user"
                )
                userRepo.makeEmptySeriesStreams(
                    userID,
                    currentUserLoginType,
                    "user",
                    true
                )
                // EPG data, EPG sources and per-user password, import and recent-info rows are
                // removed for this userID. The sorting table and all recently-watched lists are
                // emptied without a user filter.
                userRepo.makeEmptyEPGWithUserID(userID, currentUserLoginType)
                userRepo.deleteAllEPGSources(userID, currentUserLoginType)
                userRepo.deleteFromParentalPasswordSkipStatus(userID)
                userRepo.makeEmptySortingTable(true)
                userRepo.deleteDataForUser(userID)
                userRepo.deletePasswordDataForUser(userID, currentUserLoginType)
                userRepo.deleteImportStatusForUser(userID, currentUserLoginType)
                userRepo.deleteALLLiveRecentlyWatched()
                userRepo.deleteALLRecentwatchMoviesSeries()
                userRepo.deleteFromRecentMoviesSeriesInfoTable(userID)
                userRepo.deleteFromRecentMoviesSeriesInfoTableOneStream(userID)
                // Launches its own coroutine, so picture deletion is not awaited here and its
                // failures stay inside that coroutine. The playlist username is used as the
                // picture id, and a null playlist gives an empty one.
                deletePlaylistPictureIfExists(playlist?.username.orEmpty(), userID, false)
                userRepo.deleteUserAPI(userID)
            } catch (ex: Exception) {

            }

            val deleteCurrentPlaylistName = loginSharedPrefs.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "")
            val deleteCurrentPlaylistUsername = loginSharedPrefs.getString(AppConst.LOGIN_PREF_USERNAME, "")
            val deleteCurrentPlaylistPass = loginSharedPrefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")
            // Only the portal needs the non-null fallback, because contains takes a non-null
            // String; the other three are compared with ==, which accepts null.
            val deleteCurrentPlaylistPortal = loginSharedPrefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: ""

            // Stored login prefs are cleared only when the deleted playlist is the one saved
            // there. The name, username and password must be equal, and the saved portal must be
            // contained in the playlist's portal. With no saved portal the value is "", which any
            // portal contains.
            if (playlist?.name != null && playlist.username != null && playlist.password != null && playlist.magportal != null) {
                if (playlist.name == deleteCurrentPlaylistName) {
                    if (playlist.magportal?.contains(deleteCurrentPlaylistPortal) == true &&
                        playlist.username == deleteCurrentPlaylistUsername &&
                        playlist.password == deleteCurrentPlaylistPass
                    ) {
                        loginSharedPrefs.edit()?.clear()?.apply()
                    }
                }
            }
            // Settings prefs are cleared on every deletion, whether or not the login prefs
            // matched.
            settingsSharedPrefs.edit()?.clear()?.apply()

            // The count comes from checkUserExists(userID) after deletion, so the UI can decide
            // what to show once the playlist is gone.
            _uiEventAction.emit(
                UiEvent.OnVerifyCountAfterPlaylistDeletion(
                userRepo.checkUserExists(userID)
            )
            )
        }
    }

    /**
     * Fire-and-forget wrapper that runs authorizePlaylistSuspend in viewModelScope; the caller
     * cannot await it.
     */
    fun authorizePlaylist(playlist: MultiUserDBModel, deviceUUID: String?) {
        viewModelScope.launch {
            authorizePlaylistSuspend(
                playlist,
                deviceUUID
            )
        }
    }

    /**
     * Resolves the playlist's user ID, emits it together with the selection, and then reports
     * whether a profile picture exists as the string "true" or "false".
     */
    fun onLongClickPerformedOnPlaylist(playlist: MultiUserDBModel, calledFrom: String) {
        viewModelScope.launch {
            val userID = userRepo.getLoggedInUserAutoID(playlist)

            _uiEventAction.emit(
                UiEvent.SetUserID(userID)
            )
            _uiEventAction.emit(
                UiEvent.SelectedLoginType(
                    playlist = playlist,
                    calledFrom = calledFrom
                )
            )

            // With the profile picture feature off, the answer is always "false" and the
            // repository is not queried.
            if (!AppConst.ENABLE_PROFILE_PICTURE_FEATURE) {
                _uiEventAction.emit(
                    UiEvent.IsPlaylistPictureUpdatedForTheUser(
                        "false"
                    )
                )
                return@launch
            }

            // A repository or file-system exception also gives "false", so the UI always receives
            // exactly one picture-status event.
            try {
                val model = userRepo.checkPlaylistPictureExists(playlist.username.orEmpty(), userID)

                if (model.isFileExists && model.filePath.isFile) {
                    _uiEventAction.emit(
                        UiEvent.IsPlaylistPictureUpdatedForTheUser(
                            "true"
                        )
                    )
                } else {
                    _uiEventAction.emit(
                        UiEvent.IsPlaylistPictureUpdatedForTheUser(
                            "false"
                        )
                    )
                }
            } catch (ex: Exception) {
                _uiEventAction.emit(
                    UiEvent.IsPlaylistPictureUpdatedForTheUser(
                        "false"
                    )
                )
            }
        }
    }


    /**
     * Selects a playlist and either authorizes it or shows the no-content dialog, depending on its
     * import records.
     */
    fun setCurrentlySelectedPlaylistIDAndType(
        playlist: MultiUserDBModel,
        calledFrom: String,
        deviceUUID: String?
    ) {

        viewModelScope.launch {
            currentPlaylist = playlist

            val userID = userRepo.getLoggedInUserAutoID(playlist)
            _uiEventAction.emit(
                UiEvent.SetUserID(userID)
            )
            _uiEventAction.emit(
                UiEvent.SelectedLoginType(
                    calledFrom = calledFrom,
                    playlist = playlist
                )
            )

            // Suspends for 400 ms after the selection events and before reading import status from
            // the repository.
            delay(400)

            // A null result counts as empty. For example, no records leads to
            // DismissProgressLoader followed by ShowNoContentAvailableDialog.
            val importStatusModels = loginValidationRepository.getDateDBStatus(userID) ?: arrayListOf()
            var hasDownloaded = false

            if (importStatusModels.isEmpty()) {
                _uiEventAction.emit(
                    UiEvent.DismissProgressLoader
                )
                _uiEventAction.emit(
                    UiEvent.ShowNoContentAvailableDialog
                )
            } else {
                // Any single record with DOWNLOADED_STATUS is enough. For example, records
                // [pending, downloaded] set hasDownloaded to true.
                for (model in importStatusModels) {
                    if (model.status == AppConst.DOWNLOADED_STATUS) {
                        hasDownloaded = true
                    }
                }

                if (hasDownloaded) {
                    // The icon and name are saved with two separate edits before authorization
                    // starts.
                    loginSharedPrefs.edit()?.putString(
                        AppConst.LOGIN_PREF_PLAYLIST_ICON,
                        playlist.playlistIcon
                    )?.apply()
                    loginSharedPrefs.edit()?.putString(
                        AppConst.LOGIN_PREF_PLAYLIST_NAME,
                        playlist.name
                    )?.apply()
                    // authorizePlaylist launches a new coroutine, so this coroutine ends without
                    // waiting for authorization.
                    authorizePlaylist(playlist, deviceUUID)
                } else {
                    _uiEventAction.emit(
                        UiEvent.DismissProgressLoader
                    )
                    _uiEventAction.emit(
                        UiEvent.ShowNoContentAvailableDialog
                    )
                }
            }
        }
    }


    /**
     * New empty lists are made on every call and given to setMultiUserAdapterSuspend, so nothing
     * carries over between calls.
     */
    fun setMultiUserAdapter(isFirstTime: Boolean, calledFrom: String) {
        val activatedPlaylists = ArrayList<MultiUserDBModel>()
        val allPlaylists = ArrayList<MultiUserDBModel>()
        viewModelScope.launch {
           setMultiUserAdapterSuspend(
               activatedPlaylists,
               allPlaylists,
               isFirstTime,
               calledFrom
           )
        }
    }

    /**
     * Checks the panel-supplied URLs against the client area and then starts the login validation
     * that fits the app type.
     */
    fun handleDNSResponseFromPanel(
        urls: String,
        currentAPPType: String?,
        playlistModel: MultiUserDBModel,
        requestedFrom: String
    ) {
        viewModelScope.launch {
            when (
                val data =
                    loginValidationRepository.checkDNSAvailableInClientArea(
                        urls,
                        currentAPPType,
                        playlistModel.magportal.orEmpty(),
                        requestedFrom,
                        playlistModel
                    )
            ) {

                is DNSAvailabilityResultFromPanelResponse.OnDNSVerifiedFromPanelResponseFailed -> {
                    // A failed DNS check is reported as a login-API error.
                    onPlaylistValidationError(data.messageRes)
                }

                is DNSAvailabilityResultFromPanelResponse.OnDNSVerifiedFromPanelResponseSuccess -> {
                    // Only TYPE_ONESTREAM_API takes the token path. TYPE_API, TYPE_CODES and any
                    // other type all go to validateXtreamLoginPlaylist with the data returned by
                    // the repository.
                    if (data.currentAppType == AppConst.TYPE_API) {
                        validateXtreamLoginPlaylist(
                            currentAppType = data.currentAppType,
                            requestedFrom = data.requestedFrom,
                            playlistModel = data.playlistModel
                        )
                    } else if (data.currentAppType == AppConst.TYPE_ONESTREAM_API) {
                        // A single-DNS request, so it is sent with an empty server list.
                        validateOneStreamAuthToken(
                            playlistModel = data.playlistModel,
                            isMultiDNSRequest = false,
                            serverList = arrayListOf()
                        )
                    } else if (data.currentAppType == AppConst.TYPE_CODES) {
                        validateXtreamLoginPlaylist(
                            currentAppType = data.currentAppType,
                            requestedFrom = data.requestedFrom,
                            playlistModel = data.playlistModel
                        )
                    } else {
                        validateXtreamLoginPlaylist(
                            currentAppType = data.currentAppType,
                            requestedFrom = data.requestedFrom,
                            playlistModel = data.playlistModel
                        )
                    }
                }
            }
        }
    }

    /**
     * Asks the SBP panel for a DNS for this device and records the playlist as current before the
     * request.
     */
    fun fetchDNSFromSBPPanel(
        deviceUUID: String?,
        playlistModel: MultiUserDBModel
    ) {
        viewModelScope.launch {
            currentPlaylist = playlistModel
            when (
                val data = loginValidationRepository.fetchDNSFromSBPPanel(deviceUUID)
            ) {

                is DNSResponseFromSBPPanel.ONDNSResponseErrorFromPanel -> {
                    // Panel failures use the SBP panel error type, which is separate from the
                    // login-API errors.
                    _uiEventAction.emit(
                        UiEvent.OnAPIResponseError(
                            ErrorType.ERROR_TYPE_SBP_PANEL_API(data.messageRes)
                        )
                    )
                }

                is DNSResponseFromSBPPanel.OnDNSReceivedFromPanelSuccess -> {
                    // Hands the panel's DNS and the playlist back to the UI, which can pass them
                    // on to handleDNSResponseFromPanel.
                    _uiEventAction.emit(
                        UiEvent.OnDNSReceivedFromPanel(
                            data.finalDNS,
                            playlistModel
                        )
                    )
                }
            }
        }
    }

    /**
     * Second stage of the OneStream login: validates the playlist with a token from
     * validateOneStreamAuthToken and tags the request as coming from "multi-user".
     */
    fun validatePlaylistOneStream(
        authToken: String,
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ) {
        viewModelScope.launch {
            when (
                val data =
                    loginValidationRepository.validateLoginOneStream(
                        playlistModel,
                        isMultiDNSRequest,
                        serverList,
                        authToken,
                        "multi-user"
                    )
            ) {

                PlaylistValidationResult.FetchDNSFromPanel -> {
                }

                is PlaylistValidationResult.OnError -> {
                    onPlaylistValidationError(data.messageRes)
                }

                is PlaylistValidationResult.OnPlaylistValidationSuccess -> {
                    onPlaylistValidationSuccess(data)
                }

                is PlaylistValidationResult.SetCurrentAppType -> {
                    // Unlike validateXtreamLoginPlaylist, this method also forwards stand-alone
                    // app-type and user-ID results as their own events.
                    _uiEventAction.emit(
                        UiEvent.SetCurrentAppType(
                            data.appType
                        )
                    )
                }

                is PlaylistValidationResult.SetUserID -> {
                    _uiEventAction.emit(
                        UiEvent.SetUserID(
                            data.userID
                        )
                    )
                }

                is PlaylistValidationResult.magFailedToLoginMultiDNS -> {
                }

                is PlaylistValidationResult.ShowPlaylistStatusExpiresStatus -> {
                    _uiEventAction.emit(
                        UiEvent.ShowPlaylistExpiredStatusMessage(
                            data.status
                        )
                    )
                }
            }
        }
    }

}
