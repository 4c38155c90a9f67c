/*
 * Runs a playlist import and reports each step as a UiEvent on one shared flow. The category and
 * stream loaders pick the AppConst.TYPE_API or AppConst.TYPE_ONESTREAM_API repository call from
 * loginType. Stream loaders also write a DOWNLOADED or FAILED status into the import status rows,
 * which getImportTableCount seeds as "live", "movies" and "series". The init block forwards the
 * repository's own progress and info-fetch events onto the same flow, and importAction exposes
 * that flow read-only. makeCurrentPlaylistEmpty wipes a user's stored playlist data, and
 * startMoviesInfoRequest and startSeriesInfoRequest start the repository's detail fetches, whose
 * results come back through that forwarder.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalredor.megatvsapphiretvboxapp.callback.ErrorType
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.repository.ImportDataRepository
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetCategoriesResponseModel
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.GetStreamsResponseModel
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst

import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The get*Categories and get*Streams loaders are suspend functions, so the caller decides their
 * order. The other public entry points launch in viewModelScope and return at once, and that work
 * is cancelled when the ViewModel is cleared.
 */
class ImportDataViewModel(

    private val loginSharedPrefs: SharedPreferences,
    private val settingsSharedPrefs: SharedPreferences,
    private val authRepo: AuthRepositoryInterface,
    private val userRepo: UserRepository,
    private val importRepo: ImportDataRepository,
    private val loginValidationRepository: LoginValidationRepository

) : ViewModel(){

    /**
     * responseType in CategoriesResponse and StreamsResponse is "live", "vod" or "series", as set
     * by the loaders below. In the two empty-list events it is "movies" or "series", set by the
     * init forwarder.
     */
    sealed class UiEvent {
        data class SetUserID(val userID:Int) : UiEvent()

        data class SetCurrentAppType(val appType:String) : UiEvent()

        data class CategoriesResponse(val loginType:String, val username:String,val password:String, val oneStreamToken:String, val responseType:String, val userID:Int): UiEvent()

        /**
         * Only series streams carry the repository's own emptyLive, emptyMovies and emptySeries
         * values. Live and vod results always send true for all three.
         */
        data class StreamsResponse(val loginType:String, val username:String,val password:String, val oneStreamToken:String, val responseType:String, val isStreamSavedToDB:Boolean, val emptyLive:Boolean, val emptyMovies:Boolean, val emptySeries:Boolean, val userID:Int): UiEvent()

        data object onAddedImportStatusList: UiEvent()

        data class OnAPIResponseError(val errorType: ErrorType) : UiEvent()

        data object OnDeletedCurrentPlaylistDataSuccess: UiEvent()

        data object CheckPlaylistImportStatus: UiEvent()

        /**
         * Copies the repository's progress counts field for field, one count per source and
         * content type, plus the request count and the stream type being processed.
         */
        data class UpdateCurrentlyCompletedStreamTypeProgress(val streamType: String, val requestCount:Int, val lastAddedMoviesListXtreamCodesSize: Int, val lastAddedSeriesListXtreamCodesSize: Int, val lastAddedMoviesListOneStreamAPISize: Int,  val lastAddedSeriesListOneStreamAPISize: Int, val loginType: String): UiEvent()

        /**
         * Every field is copied one-to-one from the repository's AllMoviesInfoFetchedSuccessfully
         * event; nothing is added or changed here.
         */
        data class AllMoviesInfoFetchedSuccessfully(val username:String, val password:String, val userID:Int, val oneStreamToken:String, val loginType:String): UiEvent()

        /**
         * responseType is not read from the repository event; the forwarder always fills in
         * "movies" here and "series" in the sibling event below.
         */
        data class OnRecentlyAddedMoviesListEmptyFound(val username:String, val password:String, val oneStreamToken:String, val responseType:String,val loginType:String,val userID:Int): UiEvent()

        data class OnRecentlyAddedSeriesListEmptyFound(val username:String, val password:String, val oneStreamToken:String, val responseType:String,val loginType:String,val userID:Int): UiEvent()

        data object AllSeriesInfoFetchedSuccessfully: UiEvent()

        data object ProceedToLogin: UiEvent()

        data object ProceedToDashboard: UiEvent()


    }

    // backing property
    internal val _uiEventAction = MutableSharedFlow<UiEvent>()

    /**
     * Forwards repository progress events as UiEvents. Any other RepoEvent type is dropped by
     * the else branch.
     */
    init {
        // This collector lives as long as viewModelScope, so forwarding stops only when the
        // ViewModel is cleared.
        viewModelScope.launch {
            // collect suspends this coroutine for as long as the repository flow stays open, so it
            // needs its own launch; any code placed after it in the same coroutine would not run.
            importRepo.events.collect { event ->
                when (event) {
                    is ImportDataRepository.RepoEvent.UpdateCurrentStreamTypeResponse -> {
                        // emit suspends until every current collector of importAction has taken
                        // the event, so a slow screen collector also slows the handling of later
                        // repository events.
                        _uiEventAction.emit(
                            UiEvent.UpdateCurrentlyCompletedStreamTypeProgress(
                                    event.streamType,
                                    event.requestCount,
                                    event.lastAddedMoviesListXtreamCodesSize,
                                    event.lastAddedSeriesListXtreamCodesSize,
                                    event.lastAddedMoviesListOneStreamAPISize,
                                    event.lastAddedSeriesListOneStreamAPISize,
                                    event.loginType
                            )
                        )
                    }
                    is ImportDataRepository.RepoEvent.AllSeriesInfoFetchedSuccessfully -> {
                            // No credentials come along here, unlike the movies counterpart; the
                            // UiEvent is a bare object.
                            _uiEventAction.emit(
                                    UiEvent.AllSeriesInfoFetchedSuccessfully
                            )
                    }
                    is ImportDataRepository.RepoEvent.AllMoviesInfoFetchedSuccessfully -> {
                        _uiEventAction.emit(
                                UiEvent.AllMoviesInfoFetchedSuccessfully(
                                        event.username,
                                        event.password,
                                        event.userID,
                                        event.oneStreamToken,
                                        event.loginType,
                                )

                        )
                    }
                    is ImportDataRepository.RepoEvent.OnEmptyMoviesListFound -> {
                            // Of this event, only the credentials, login type and user ID come
                            // from the repository; "movies" is a fixed literal.
                            _uiEventAction.emit(
                                    UiEvent.OnRecentlyAddedMoviesListEmptyFound(
                                            event.username,
                                            event.password,
                                            event.oneStreamToken,
                                            "movies",
                                            event.loginType,
                                            event.userID
                                    )
                            )
                    }
                    is ImportDataRepository.RepoEvent.OnEmptySeriesListFound -> {
                            _uiEventAction.emit(
                                    UiEvent.OnRecentlyAddedSeriesListEmptyFound(
                                            event.username,
                                            event.password,
                                            event.oneStreamToken,
                                            "series",
                                            event.loginType,
                                            event.userID
                                    )
                            )
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * Wraps the arguments unchanged into CategoriesResponse and suspends until importAction's
     * current collectors have received it.
     */
    private suspend fun sendCategoriesResponseBackToCaller(loginType:String, username:String,password:String, oneStreamToken:String, responseType:String, userID:Int) {
        _uiEventAction.emit(
            UiEvent.CategoriesResponse(
                loginType, username, password, oneStreamToken, responseType, userID
            )
        )
    }

    /**
     * The three empty flags default to true, but userID follows them. A positional call must
     * therefore pass all three flags, which every caller here does.
     */
    private suspend fun sendStreamsResponseBackToCaller(loginType:String, username:String,password:String, oneStreamToken:String, responseType:String, isStreamSavedToDB:Boolean, emptyLive:Boolean = true, emptyMovies:Boolean = true, emptySeries:Boolean = true, userID:Int) {
        _uiEventAction.emit(
            UiEvent.StreamsResponse(
                loginType, username, password, oneStreamToken, responseType, isStreamSavedToDB, emptyLive, emptyMovies, emptySeries, userID
            )
        )
    }

    /**
     * Loads live categories through the branch that matches loginType. On a getCategoriesResponse
     * result it emits CategoriesResponse with responseType "live". Category loaders never touch
     * the import status table.
     */
    suspend fun  getLiveCategories(username:String,password:String,loginType:String, oneStreamToken:String, userID:Int){

        val response  = if(loginType == AppConst.TYPE_API){
            importRepo.getLiveCategories(username, password, loginType, oneStreamToken, userID)
        }else if(loginType == AppConst.TYPE_ONESTREAM_API){
            importRepo.getLiveCategoriesOneStream(username, password, loginType, oneStreamToken, userID)
        }else{
            // Any other loginType returns without emitting, so a caller waiting on importAction
            // for this step receives nothing.
            return
        }

        // Only getCategoriesResponse is handled; any other GetCategoriesResponseModel subtype ends
        // the call with no event and no error.
        when (response) {
            is GetCategoriesResponseModel.getCategoriesResponse -> {
                println(response.message)
                sendCategoriesResponseBackToCaller(loginType, username, password, oneStreamToken, "live", userID)
            }
        }

    }

    /**
     * Example: if the save succeeds (isStreamSavedToDB true), the "live" row becomes
     * DOWNLOADED_STATUS and StreamsResponse("live", true, true, true, true) is emitted; if the
     * save fails, the row becomes FAILED_STATUS and the flag is false.
     */
    suspend fun getLiveStreams(username:String,password:String,loginType:String, oneStreamToken:String, userID:Int){
        val response  = if(loginType == AppConst.TYPE_API){
            importRepo.getLiveStreams(username, password, loginType, oneStreamToken, userID)
        }else if(loginType == AppConst.TYPE_ONESTREAM_API){
            importRepo.getLiveStreamsOneStreamAPI(username, password, loginType, oneStreamToken, userID)
        }else{
            return
        }

        when (response) {
            is GetStreamsResponseModel.onStreamsResponseSavedToDB -> {
                println(response.message)
                // The status update is issued before the event is emitted, so the table write
                // comes first in this coroutine.
                if(response.isStreamSavedToDB){
                    userRepo.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
                }else{
                    userRepo.updateImportStatus("live", AppConst.FAILED_STATUS)
                }
                // Live results hard-code all three empty flags to true, whatever the repository
                // reported.
                sendStreamsResponseBackToCaller(loginType, username, password, oneStreamToken, "live", response.isStreamSavedToDB,true, true, true, userID)

            }
        }
    }

    /**
     * Same path as live categories, but the emitted responseType is "vod".
     */
    suspend fun getMovieCategories(username:String,password:String,loginType:String, oneStreamToken:String, userID:Int){
        val response  = if(loginType == AppConst.TYPE_API){
           importRepo.getMovieCategories(username, password, loginType, oneStreamToken, userID)
        }else if(loginType == AppConst.TYPE_ONESTREAM_API){
           importRepo.getMovieCategoriesOneStreamAPI(username, password, loginType, oneStreamToken, userID)
        }else{
            return
        }
        when (response) {
            is GetCategoriesResponseModel.getCategoriesResponse -> {
                println(response.message)
                sendCategoriesResponseBackToCaller(loginType, username, password, oneStreamToken, "vod", userID)
            }
        }
    }

    /**
     * Same path as live categories, but the emitted responseType is "series".
     */
    suspend fun getSeriesCategories(username:String,password:String,loginType:String, oneStreamToken:String, userID:Int){
        val response  = if(loginType == AppConst.TYPE_API){
            importRepo.getSeriesCategories(username, password, loginType, oneStreamToken, userID)
        }else if(loginType == AppConst.TYPE_ONESTREAM_API){
            importRepo.getSeriesCategoriesOneStreamAPI(username, password, loginType, oneStreamToken, userID)
        }else{
            return
        }
        when (response) {
            is GetCategoriesResponseModel.getCategoriesResponse -> {
                println(response.message)
                sendCategoriesResponseBackToCaller(loginType, username, password, oneStreamToken, "series", userID)
            }
        }

    }

    /**
     * Series streams are the only loader that passes the repository's empty flags through. For
     * example, a response with emptyMovies true and the others false arrives as
     * StreamsResponse(..., "series", saved, false, true, false, userID).
     */
    suspend fun getSeriesStreams(username:String,password:String,loginType:String, oneStreamToken:String, userID:Int){
        val response  = if(loginType == AppConst.TYPE_API){
            importRepo.getSeriesStreams(username, password, loginType, oneStreamToken, userID)
        }else if(loginType == AppConst.TYPE_ONESTREAM_API){
            importRepo.getSeriesStreamsOneStreamAPI(username, password, loginType, oneStreamToken, userID)
        }else{
            return
        }
        when (response) {
            is GetStreamsResponseModel.onStreamsResponseSavedToDB -> {
                println(response.message)
                if(response.isStreamSavedToDB){
                    userRepo.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
                }else{
                    userRepo.updateImportStatus("series", AppConst.FAILED_STATUS)
                }
                sendStreamsResponseBackToCaller(loginType, username, password, oneStreamToken, "series", response.isStreamSavedToDB,response.emptyLive, response.emptyMovies, response.emptySeries, userID)

            }
        }
    }

    /**
     * The status row key is "movies" but the emitted responseType is "vod". Code reacting to the
     * event must match "vod", and code reading the status table must use "movies".
     */
    suspend fun getVodStreams(username:String,password:String,loginType:String, oneStreamToken:String, userID:Int){
        val response  = if(loginType == AppConst.TYPE_API){
            importRepo.getVodStreams(username, password, loginType, oneStreamToken, userID)
        }else if(loginType == AppConst.TYPE_ONESTREAM_API){
            importRepo.getVodStreamsOneStreamAPI(username, password, loginType, oneStreamToken, userID)

        }else{
            return
        }

        when (response) {
            is GetStreamsResponseModel.onStreamsResponseSavedToDB -> {
                println(response.message)
                if(response.isStreamSavedToDB){
                    userRepo.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)

                }else{
                    userRepo.updateImportStatus("movies", AppConst.FAILED_STATUS)
                }
                sendStreamsResponseBackToCaller(loginType, username, password, oneStreamToken, "vod", response.isStreamSavedToDB,true,true,true, userID)

            }
        }
    }

    /**
     * Adds a panel EPG source only when getPanelEPGSource returns 0 for userid, so repeated calls
     * add nothing once one exists. It emits no event, so a caller cannot await it.
     */
    fun addEPGSourceIfNotExists(currentAPPType:String?, urlEPG:String?, formattedURL:String, password:String,
                                oneStreamToken:String, userid:Int, username:String, playlistName:String?){


        viewModelScope.launch {

            val panelEPGSource = userRepo.getPanelEPGSource(userid)
            if(panelEPGSource == 0){

                // For TYPE_API, username and password are form-encoded (a password "a b&c" becomes
                // "a+b%26c"). The OneStream token is appended unencoded. Both paths are joined
                // without a separator, so urlEPG and formattedURL are expected to end in "/".
                val url = if(currentAPPType == AppConst.TYPE_API){
                    urlEPG+"xmltv.php?username="+URLEncoder.encode(username, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8")
                }else if(currentAPPType == AppConst.TYPE_ONESTREAM_API){
                    formattedURL+"play/b2c/v1/xml-epg?token="+oneStreamToken
                }else{
                    ""
                }
                userRepo.addEPGSource(playlistName, AppConst.EPG_SOURCE_TYPE_PANEL, url, "1")
            }

        }


    }

    /**
     * Returns immediately and calls loadCategories in viewModelScope. Note the argument order:
     * requestType is third here but first for loadCategories.
     */
    fun getCategories(username:String,password:String,requestType:String,loginType:String, oneStreamToken:String, userID:Int){
        viewModelScope.launch {
           loadCategories(
                    requestType,
                    username, password,loginType, oneStreamToken,userID
                )
        }

    }

    /**
     * Same pattern as getCategories: it returns at once and hands requestType first to
     * loadStreams.
     */
    fun getStreams(username:String,password:String,requestType:String, loginType:String, oneStreamToken:String, userID:Int){

        viewModelScope.launch {

                loadStreams(
                    requestType,
                    username, password,loginType, oneStreamToken,userID
                )
        }


    }

    /**
     * Seeds the import status rows for type only when the repository count is 0. It adds three
     * rows, "live", "movies" and "series", each with NOT_DOWNLOADED_STATUS and an empty date and
     * sourceRef.
     */
    fun getImportTableCount(type:String){
        viewModelScope.launch {
            val count = userRepo.getImportTableCount(type)
            if(count == 0){
                val streamsList = ArrayList<ImportStatusModel>()

                val importStatusLive = ImportStatusModel()
                importStatusLive.type = "live"
                importStatusLive.status = AppConst.NOT_DOWNLOADED_STATUS
                importStatusLive.date = ""
                importStatusLive.sourceRef = ""


                val importStatusMovies = ImportStatusModel()
                importStatusMovies.type = "movies"
                importStatusMovies.status = AppConst.NOT_DOWNLOADED_STATUS
                importStatusMovies.date = ""
                importStatusMovies.sourceRef = ""

                val importStatusSeries = ImportStatusModel()
                importStatusSeries.type = "series"
                importStatusSeries.status = AppConst.NOT_DOWNLOADED_STATUS
                importStatusSeries.date = ""
                importStatusSeries.sourceRef = ""


                // The explicit indices 0, 1 and 2 on a new list give the same order as plain
                // appends: live, movies, series.
                streamsList.add(0, importStatusLive)
                streamsList.add(1, importStatusMovies)
                streamsList.add(2, importStatusSeries)

                userRepo.addImportDataStatusList(streamsList, type)

            }

            // This runs whether or not rows were seeded. Every call clears the "user"
            // recent-movies info and emits onAddedImportStatusList, so a repeat call with existing
            // rows does only these two steps.
            userRepo.clearRecentMoviesInfoTable("user")
            _uiEventAction.emit(UiEvent.onAddedImportStatusList)
        }
    }

    /**
     * The flow has no replay or buffer, so a collector that subscribes late misses any event
     * emitted before it started collecting.
     */
    val importAction = _uiEventAction.asSharedFlow()

    /**
     * Clears the user's stored data in one coroutine, in order: category then streams for live,
     * movies and series; then EPG data and sources; then parental skip status, sorting, user data,
     * passwords and import status; and the user API record last.
     */
    fun makeCurrentPlaylistEmpty(userID: Int, currentUserLoginType:String, updatedFrom:String){
        viewModelScope.launch {

            try{
                userRepo.makeEmptyLiveCategory(userID, currentUserLoginType, updatedFrom)
                userRepo.makeEmptyLiveStreams(userID, currentUserLoginType, updatedFrom, true)
                userRepo.makeEmptyMovieCategory(userID, currentUserLoginType, updatedFrom)
                userRepo.makeEmptyVODStreams(userID, currentUserLoginType, updatedFrom, true)
                userRepo.makeEmptySeriesCategories(userID, currentUserLoginType, updatedFrom)
                userRepo.makeEmptySeriesStreams(userID, currentUserLoginType, updatedFrom, true)

                userRepo.makeEmptyEPGWithUserID(userID, currentUserLoginType)
                userRepo.deleteAllEPGSources(userID, currentUserLoginType)

                userRepo.deleteFromParentalPasswordSkipStatus(userID)
                userRepo.makeEmptySortingTable(true)
                userRepo.deleteDataForUser(userID)
                userRepo.deletePasswordDataForUser(userID, currentUserLoginType)
                userRepo.deleteImportStatusForUser(userID, currentUserLoginType)
                userRepo.deleteUserAPI(userID)

            }catch (e:Exception){
                // a failed step stops the cleanup; success is still reported so the logout goes on
                e.printStackTrace()
            }


            _uiEventAction.emit(UiEvent.OnDeletedCurrentPlaylistDataSuccess)
            
        }
    }

    /**
     * Waits 500 ms, then asks the repository to start fetching movie info. Whatever the repository
     * reports on its events flow reaches the screen through the init forwarder, not through a
     * return value here.
     */
    fun startMoviesInfoRequest(
        username: String,
        password: String,
        requestType: String,
        loginType:String,
        oneStreamToken:String,
        userID:Int
    ) {
        viewModelScope.launch {
           // A fixed pause only; it does not wait on any other coroutine, so it guarantees no
           // ordering beyond elapsed time.
           delay(500)
            importRepo.initializeMoviesInfoRequestFromImport(
                loginType, userID, username, password, oneStreamToken)
        }
    }

    /**
     * Same as the movies request but with a 200 ms pause. The matching repository events become
     * the payload-free AllSeriesInfoFetchedSuccessfully or OnRecentlyAddedSeriesListEmptyFound.
     */
    fun startSeriesInfoRequest(
        username: String,
        password: String,
        requestType: String,
        loginType:String,
        oneStreamToken:String,
        userID:Int
    ) {
        viewModelScope.launch {
           delay(200)
            importRepo.initializeSeriesInfoRequestFromImport(
                loginType, userID, username, password, oneStreamToken)
        }
    }


}
