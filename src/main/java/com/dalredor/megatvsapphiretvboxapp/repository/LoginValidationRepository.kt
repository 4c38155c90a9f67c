/*
 * Turns playlist credentials into login outcomes for two server APIs, decides whether stored
 * content needs a fresh import, and fetches or checks the server address list from a panel
 * service. Each public entry point runs its network or database call on Dispatchers.IO, then
 * passes the APIResult to a handler that maps Success, Redirect, Error and Exception into a sealed
 * result type. A Redirect repeats the request. On a successful, active login the handlers copy
 * account and server details into loginSharedPrefs, seed defaults in settingsSharedPrefs, and find
 * or add the playlist row through repo before returning its ID. When isMultiDNSRequest is true,
 * every failure in the validation handlers becomes magFailedToLoginMultiDNS with the server list;
 * otherwise a string resource names the error. The activationCode field and Common.randomNumber
 * carry state from one call to another.
 */
package com.dalredor.megatvsapphiretvboxapp.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import com.google.gson.JsonObject
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppDNSCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.layerresponses.DNSAvailabilityResultFromPanelResponse
import com.dalredor.megatvsapphiretvboxapp.layerresponses.DNSResponseFromSBPPanel
import com.dalredor.megatvsapphiretvboxapp.layerresponses.PlaylistAutoImportStatusResult
import com.dalredor.megatvsapphiretvboxapp.layerresponses.PlaylistValidationResult
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.model.PlaylistValidationSuccessParams
import com.dalredor.megatvsapphiretvboxapp.sealedclasses.OneStreamAuthTokenResult
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.SmartersLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Depends on repo for playlist rows and import status, on authRepo for every network request, and
 * on two SharedPreferences files. loginSharedPrefs receives the session details, while
 * settingsSharedPrefs only gets defaults written when a value is missing or empty. context is used
 * only to pick the current user's playlist icon.
 */
class LoginValidationRepository(
    private val repo: MyCustomRepositoryClass,
    private val authRepo : AuthRepositoryInterface,
    private val context: Context,
    private val loginSharedPrefs: SharedPreferences,
    private val settingsSharedPrefs: SharedPreferences
) {

    /**
     * Set only in handleValidAuthResponse, from the old model's activation code. Both login
     * handlers write it to prefs, and the OneStream path also stores it in a new row. That path
     * therefore carries whatever the last Xtream validation on this instance left, or an empty
     * string if none has run.
     */
    private var activationCode = ""

    /**
     * Xtream login with the playlist's own credentials under the "login" source, so a valid answer
     * ends in the find-or-add branch of handleValidAuthResponse.
     */
    suspend fun validateLogin(
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>
    ): PlaylistValidationResult {

        var loginResponse: APIResult<LoginCallback>? = null
        // The request runs on the IO dispatcher; its result is captured in the local var so the
        // handler below can run back on the caller's dispatcher.
        withContext(Dispatchers.IO) {
            loginResponse = authRepo.getLoginResponse(playlistModel)
        }

        // The "login" source sends a valid response through the find-or-add branch. The flag and
        // server list pass through unchanged so that any failure can report the list.
        return handleXtreamAPILoginResponse(loginResponse!! , "login" , playlistModel , isMultiDNSRequest , serverList)
    }

    /**
     * First OneStream step: requests an auth token on the IO dispatcher and maps the reply through
     * handleOneStreamAuthTokenResponse, keeping the multi-DNS flag and list for failure results.
     */
    suspend fun validateAndGetAuthTokenOneStream(
        playlistModel: MultiUserDBModel? ,
        isMultiDNSRequest: Boolean ,
        serverList: ArrayList<String>
    ) : OneStreamAuthTokenResult {
        var authResponse: APIResult<LoginCallbackOneStreamAuthToken>? = null
        withContext(Dispatchers.IO) {
            authResponse = authRepo.getOneStreamAuthToken(playlistModel)
        }
        // Unlike the login methods, the nullable result is passed on as is; a null falls into the
        // handler's else branch and is treated like an error.
        return handleOneStreamAuthTokenResponse(authResponse , isMultiDNSRequest , serverList , playlistModel)
    }

    private suspend fun handleOneStreamAuthTokenResponse(
        authResponse : APIResult<LoginCallbackOneStreamAuthToken>?,
        isMultiDNSRequest : Boolean,
        serverListForMultiDNS: ArrayList<String>,
        multiUserDBModel: MultiUserDBModel?
    ) :OneStreamAuthTokenResult {
        // Only Success yields a token result. Every other outcome, including null, gives
        // magFailedToLoginMultiDNS with could_not_connect in multi-DNS mode, or
        // invalid_playlist_credentials otherwise. Error and Exception are also logged first.
        return when (authResponse){
            is APIResult.Success-> {
                OneStreamAuthTokenResult.validateOneStreamAuthTokenSuccess(authResponse.data)
            }
            is APIResult.Redirect -> {
                // Redirect repeats the whole token request with the same model, flag and list, and
                // returns the retry's result.
                validateAndGetAuthTokenOneStream(multiUserDBModel , isMultiDNSRequest , serverListForMultiDNS)
            }
            is APIResult.Error -> {
                SmartersLog.e("API", "Error ${authResponse.code}: ${authResponse.message}")
                if (isMultiDNSRequest)
                OneStreamAuthTokenResult.magFailedToLoginMultiDNS(
                    serverListForMultiDNS,
                    R.string.could_not_connect
                )

                else OneStreamAuthTokenResult.validateOneStreamAuthTokenFailed(R.string.invalid_playlist_credentials)

            }
            is APIResult.Exception -> {
                SmartersLog.e("API", "Exception: ${authResponse.throwable.message}")
                if (isMultiDNSRequest)
                    OneStreamAuthTokenResult.magFailedToLoginMultiDNS(
                        serverListForMultiDNS,
                        R.string.could_not_connect
                    )

                else OneStreamAuthTokenResult.validateOneStreamAuthTokenFailed(R.string.invalid_playlist_credentials)

            }
            else ->{
                if (isMultiDNSRequest)
                    OneStreamAuthTokenResult.magFailedToLoginMultiDNS(
                        serverListForMultiDNS,
                        R.string.could_not_connect
                    )

                else OneStreamAuthTokenResult.validateOneStreamAuthTokenFailed(R.string.invalid_playlist_credentials)

            }
        }
    }

    /**
     * Second OneStream step: the login call sends only authToken. playlistModel, the flag, the
     * list and requestedFrom are kept for handling the reply.
     */
    suspend fun validateLoginOneStream(
        playlistModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverList: ArrayList<String>,
        authToken: String,
        requestedFrom : String
    ): PlaylistValidationResult {

        var loginResponse: APIResult<LoginCallbackOneStream>? = null
        withContext(Dispatchers.IO) {
            loginResponse = authRepo.getOneStreamLoginResponse(authToken)
        }

        // requestedFrom decides in handleOneStreamValidAuthResponse whether the playlist is found
        // or added ("login") or only looked up (any other value). authToken is passed on so a
        // Redirect can repeat the call.
        return handleOneStreamAPILoginResponse(loginResponse!!, requestedFrom, playlistModel , isMultiDNSRequest , serverList , authToken)
    }

     /**
      * Decides whether to reimport content for a playlist from its import-status rows. No
      * downloaded row, or an unknown unit, gives NoContentDownloadedInPlaylist. Otherwise the
      * last-import stamp is compared with autoUpdateContentDuration in days or hours.
      */
     suspend fun checkPlaylistImportStatus(userID : Int,autoUpdateContentHoursOrDays : String,autoUpdateContentDuration : Int ,checkAutoUpdateContentStatus : Boolean) : PlaylistAutoImportStatusResult {

        var isContentDownloaded = false
        var updatedDate = ""
        var updatedTime = ""
         val playlistStatusList = getDateDBStatus(userID)
         if (playlistStatusList.isNotEmpty()){
             //verifying if content was imported at least once
             for (it in playlistStatusList) {
                 // Rows are scanned in the order the repository returns them, and the first with
                 // DOWNLOADED_STATUS supplies both stamps; later downloaded rows are ignored. A
                 // null date or time becomes an empty string.
                 if (it.status==AppConst.DOWNLOADED_STATUS){
                     isContentDownloaded = true
                     updatedDate = it.date ?: ""
                     updatedTime = it.time ?: ""
                     break
                 }
             }
             if (isContentDownloaded){
                 // The unit text is matched exactly and case-sensitively: "day" or "days" use the
                 // date field, and "hour" or "hours" use the time field. Any other value, such as
                 // "Days" or "week", is reported as no content downloaded even though a downloaded
                 // row exists.
                 when (autoUpdateContentHoursOrDays) {
                     "day", "days" -> return verifyLastUpdatedDate(
                         updatedDate,
                         autoUpdateContentDuration,
                         checkAutoUpdateContentStatus
                     )

                     "hour", "hours" -> return verifyLastUpdatedTime(
                         updatedTime,
                         autoUpdateContentDuration,
                         checkAutoUpdateContentStatus
                     )

                     else -> return noContentDownloadedInPlaylist()
                 }
             }
             else{
                 return noContentDownloadedInPlaylist()
             }
         }
         else {
             return noContentDownloadedInPlaylist()
         }
    }

    /**
     * Null entries from the repository are dropped, so callers can read each row's fields without
     * checking the row itself for null; the query runs on IO.
     */
    suspend fun getDateDBStatus(playlistID: Int): ArrayList<ImportStatusModel> {
        return withContext(Dispatchers.IO) {
            ArrayList(repo.getDateDBStatus(playlistID).filterNotNull())
        }
    }

    private fun verifyLastUpdatedTime(lastUpdatedTimeStamp : String ,autoUpdateContentDuration : Int,checkAutoUpdateContentStatus : Boolean) : PlaylistAutoImportStatusResult
    {
        // The stored time must parse as a Long; toLong throws NumberFormatException for an empty
        // or non-numeric string.
        val dateToSave = Common.convertTimeStampValue(lastUpdatedTimeStamp.toLong(), true)

        // The difference from the current time is compared with autoUpdateContentDuration. With a
        // duration of 12, a difference of 12 or 13 gives ProceedToImport and a difference of 11
        // gives ProceedToDashboard.
        val hoursDiff = Common.getTimeDifferenceBetweenTwoDates(dateToSave , Common.currentTimeValue())

        // With checkAutoUpdateContentStatus false, the age is computed but ignored and the result
        // is always ProceedToDashboard.
        return if (checkAutoUpdateContentStatus){
            if (hoursDiff>= autoUpdateContentDuration)
                PlaylistAutoImportStatusResult.ProceedToImport
            else PlaylistAutoImportStatusResult.ProceedToDashboard
        } else PlaylistAutoImportStatusResult.ProceedToDashboard
    }

    private fun verifyLastUpdatedDate(lastUpdatedDate : String ,autoUpdateContentDuration : Int,checkAutoUpdateContentStatus : Boolean) : PlaylistAutoImportStatusResult
    {
        // The stored last-import date is handed to Common.getDateDifference with this dd/MM/yyyy
        // pattern, so it has to be written in that form.
        val format = SimpleDateFormat("dd/MM/yyyy" , Locale.US)
        val currentTime = Common.currentDateValue()
        val hoursDiff = Common.getDateDifference(format, lastUpdatedDate, currentTime)

        // Same threshold rule as the hour check, with the duration read in whatever unit
        // getDateDifference returns. At or above the duration means import; below it, or with the
        // status check off, means dashboard.
        return if (checkAutoUpdateContentStatus){
            if (hoursDiff>= autoUpdateContentDuration)
                PlaylistAutoImportStatusResult.ProceedToImport
            else PlaylistAutoImportStatusResult.ProceedToDashboard
        } else PlaylistAutoImportStatusResult.ProceedToDashboard
    }

    /**
     * Shared by all three no-content exits of checkPlaylistImportStatus: empty list, no downloaded
     * row, and unknown unit.
     */
    private fun noContentDownloadedInPlaylist() : PlaylistAutoImportStatusResult {
       return PlaylistAutoImportStatusResult.NoContentDownloadedInPlaylist
    }

   /**
    * Xtream validation through getXtreamLoginResponseURL for a source the caller chooses. It is
    * never a multi-DNS request, so every failure, including after a Redirect retry, comes back as
    * OnError.
    */
   suspend fun proceedToValidateXtreamLogin(
        requestedFrom: String,
        playlistModel: MultiUserDBModel
    ) :PlaylistValidationResult
    {
        var loginResponse: APIResult<LoginCallback>? = null
        withContext(Dispatchers.IO) {
            loginResponse = authRepo.getXtreamLoginResponseURL(playlistModel)
        }
        // A null result ends here with invalid_playlist_credentials, before the handler is
        // reached.
        val response = loginResponse ?: return PlaylistValidationResult.OnError(R.string.invalid_playlist_credentials)
        return handleXtreamAPILoginResponse(response , requestedFrom , playlistModel , false , ArrayList())
    }

    /**
     * Checks whether serverURL contains any address from a comma-separated list. The first
     * matching address is saved as the MAG server URL, and a success result carries the app type
     * (null becomes ""), the source and the model onward. This method does not suspend, and the
     * prefs write is asynchronous through apply.
     */
    fun checkDNSAvailableInClientArea(
        urls: String,
        currentAPPType: String?,
        serverURL: String,
        requestedFrom: String,
        playlistModel: MultiUserDBModel
    ): DNSAvailabilityResultFromPanelResponse{

        var list: ArrayList<String> = ArrayList()
        if (urls != "" && urls.isNotEmpty()) {
            // Entries are lowercased with the device's default locale before matching.
            val isContainingComma =
                urls.lowercase(Locale.getDefault()).split(",")
            // Trailing empty pieces are trimmed off: "a.com,b.com,," splits into four pieces and
            // keeps the first two. Input made only of commas leaves an empty list.
            var lastNonEmpty: Int = isContainingComma.size - 1
            while (lastNonEmpty >= 0 && isContainingComma[lastNonEmpty].isEmpty()) {
                lastNonEmpty--
            }
            list = ArrayList(isContainingComma.subList(0, lastNonEmpty + 1))
        }

        if (list.isNotEmpty())
            for (item in list)
                // An entry matches when it appears anywhere inside serverURL, including inside a
                // longer host name. When several entries match, list order decides which one is
                // saved.
                if (serverURL.contains(item)) {
                    loginSharedPrefs.edit().putString(AppConst.LOGIN_PREF_SERVER_URL_MAG,item).apply()

                    return DNSAvailabilityResultFromPanelResponse.OnDNSVerifiedFromPanelResponseSuccess(currentAPPType ?: "",requestedFrom,playlistModel)
                }

        // Reached when urls is empty, holds only empty pieces, or has no entry that occurs in
        // serverURL.
        return DNSAvailabilityResultFromPanelResponse.OnDNSVerifiedFromPanelResponseFailed(R.string.invalid_playlist_credentials)

    }

    /**
     * Asks the panel for the app's DNS list. It builds a signed JSON request, sends it on IO, and
     * lets dnsResponseSuccess check the signature the panel returns before the addresses are
     * accepted.
     */
    suspend fun fetchDNSFromSBPPanel(deviceUUID: String?) : DNSResponseFromSBPPanel{

        // Common.randomNumber is read after this call twice: for the outgoing signature here, and
        // later in dnsResponseSuccess to rebuild the expected reply signature. The reply check
        // therefore depends on that value staying the same between request and reply.
        Common.GetRandomNumber()
        // Keeps only year and month, using the device's default locale. The reply check recomputes
        // this stamp, so a request and reply on either side of a month boundary produce different
        // stamps.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM")
        val currentTime =  Date()
        val timeStamp= simpleDateFormat.format(currentTime)
        // The signature is the MD5 of the username, salt, Common.randomNumber and month stamp,
        // joined with "*". The same random value and stamp are also sent in plain text as "r" and
        // "d".
        val sc = Common.md5(AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + Common.randomNumber + "*" + timeStamp)
        // Field names are the panel's short keys. deviceid may be null, which Gson's addProperty
        // records as a JSON null.
        val jsonObject = JsonObject()
        jsonObject.addProperty("a", AppConst.SBP_PANEL_API_USERNAME)
        jsonObject.addProperty("s", AppConst.SBP_PANEL_API_PASSWORD)
        jsonObject.addProperty("r", Common.randomNumber)
        jsonObject.addProperty("d", timeStamp)
        jsonObject.addProperty("sc", sc)
        jsonObject.addProperty("action", AppConst.ACTION_GET_APP_DNS)
        jsonObject.addProperty("deviceid", deviceUUID)
        var loginResponse: APIResult<GetAppDNSCallback>? = null
        withContext(Dispatchers.IO) {
            loginResponse = authRepo.getDNSResponseFromSBPPanel(jsonObject)
        }
        // A null result is handled by the else branch and reported as something_wrong.
        return handleDNSResponseFromPanel(loginResponse)

    }

   private fun handleDNSResponseFromPanel(dnsResponse: APIResult<GetAppDNSCallback>?): DNSResponseFromSBPPanel {
        // Any outcome other than Success, including Redirect (which is not retried here) and null,
        // is reported as something_wrong.
        return when (dnsResponse){
            is APIResult.Success-> {
                dnsResponseSuccess(dnsResponse)
            }
            is APIResult.Redirect -> {
                dnsResponseError(R.string.something_wrong)
            }
            is APIResult.Error -> {
                dnsResponseError(R.string.something_wrong)
            }
            is APIResult.Exception -> {
                dnsResponseError(R.string.something_wrong)
            }

            else ->  {
                dnsResponseError(R.string.something_wrong)
            }
        }

   }

    private fun dnsResponseError(@StringRes messageID: Int): DNSResponseFromSBPPanel {
        return DNSResponseFromSBPPanel.ONDNSResponseErrorFromPanel (messageID)
    }

    /**
     * Accepts the panel reply only if its sc equals the MD5 of the username, the reply salt,
     * Common.randomNumber and the current month, joined with "*". Any exception thrown inside
     * becomes could_not_connect.
     */
    private fun dnsResponseSuccess(dnsResponse: APIResult.Success<GetAppDNSCallback>): DNSResponseFromSBPPanel {
        try {
            val serverAPIResponseFromPanel = dnsResponse.data
            // A missing body, or a null or empty dns list, is reported as status_suspend before
            // the signature is checked.
            if (serverAPIResponseFromPanel==null ||  serverAPIResponseFromPanel.dns.isNullOrEmpty()){
                return dnsResponseError(R.string.status_suspend)
            }
            else{
                val scReceived = serverAPIResponseFromPanel.sc ?: ""

                val simpleDateFormat = SimpleDateFormat("yyyy-MM")
                val currentTime = Date()
                val timeStamp= simpleDateFormat.format(currentTime)
                // Built like the request signature, but with FIREBASE_SALT_RETURNED in place of
                // SBP_PANEL_SALT and the month stamp recomputed now.
                val stringToGenerateSC = AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.FIREBASE_SALT_RETURNED + "*" + Common.randomNumber + "*" + timeStamp
                val firebaseSC = Common.md5(stringToGenerateSC)
                if (firebaseSC ==scReceived ) {
                        // With neither multi-user nor multi-DNS on, only the first address is
                        // kept. Otherwise several addresses are joined with commas: ["a","b"]
                        // gives "a,b" and ["a"] gives "a".
                        val dnsReceivedFromServer = if ((!AppConst.MULTIUSER_ACTIVE ) && !AppConst.MULTIDNS_ACTIVE) {
                            serverAPIResponseFromPanel.dns?.get(0) ?: ""
                        }
                        else{
                            if ((serverAPIResponseFromPanel.dns?.size ?: 0)>1) serverAPIResponseFromPanel.dns?.joinToString(",") ?: ""
                            else  serverAPIResponseFromPanel.dns?.get(0) ?: ""
                        }
                        return DNSResponseFromSBPPanel.OnDNSReceivedFromPanelSuccess(dnsReceivedFromServer)

                }
                else{
                    // A signature mismatch is reported as could_not_connect, the same as a thrown
                    // exception.
                    return dnsResponseError(R.string.could_not_connect)
                }
            }
        }
        catch (e:Exception){
            return dnsResponseError(R.string.could_not_connect)
        }

    }

    /**
     * Maps an Xtream login result: Success is checked further and Redirect retries. Error,
     * Exception or null fail with could_not_connect in multi-DNS mode; otherwise Error gives
     * invalid_playlist_credentials and the rest give something_wrong.
     */
    private suspend fun handleXtreamAPILoginResponse(
        loginResponse: APIResult<LoginCallback>?,
        fromResource: String,
        multiUserDBModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverListForMultiDNS: ArrayList<String>
    ): PlaylistValidationResult{
        return when (loginResponse){
            is APIResult.Success->{
                validateLoginResponseSuccess(loginResponse.data , fromResource , multiUserDBModel , isMultiDNSRequest , serverListForMultiDNS)
            }
            is APIResult.Redirect -> {
                // The retry goes through validateLogin, so it uses getLoginResponse and the
                // "login" source no matter which entry point received the redirect.
                validateLogin(multiUserDBModel , isMultiDNSRequest ,serverListForMultiDNS )
            }
            is APIResult.Error -> {
                SmartersLog.e("API", "Error ${loginResponse.code}: ${loginResponse.message}")
                if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(
                        serverListForMultiDNS,
                        R.string.could_not_connect
                    )

                else loginFailedOnSuccessRsponse(R.string.invalid_playlist_credentials)

            }
            is APIResult.Exception -> {
                SmartersLog.e("API", "Exception: ${loginResponse.throwable.message}")
                if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(
                        serverListForMultiDNS,
                        R.string.could_not_connect
                    )

                else loginFailedOnSuccessRsponse(R.string.something_wrong)
            }

            else ->
                if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(
                        serverListForMultiDNS,
                        R.string.could_not_connect
                    )

                else  loginFailedOnSuccessRsponse(R.string.something_wrong)
        }

    }

    /**
     * OneStream counterpart of handleXtreamAPILoginResponse, with the same mapping of outcomes to
     * messages. Redirect repeats the token-based login with the same token and source.
     */
    private suspend fun handleOneStreamAPILoginResponse(
        loginResponse: APIResult<LoginCallbackOneStream>?,
        fromResource: String,
        multiUserDBModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverListForMultiDNS: ArrayList<String>,
        authToken: String
    ): PlaylistValidationResult{
        return when (loginResponse){
            is APIResult.Success->{
                 validateOneStreamLoginResponseSuccess(loginResponse.data , fromResource , multiUserDBModel , isMultiDNSRequest,serverListForMultiDNS)
            }
            is APIResult.Redirect -> {
                validateLoginOneStream(multiUserDBModel , isMultiDNSRequest ,serverListForMultiDNS,authToken,fromResource )
            }
            is APIResult.Error -> {
                SmartersLog.e("API", "Error ${loginResponse.code}: ${loginResponse.message}")
                if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS ,R.string.could_not_connect )

                else loginFailedOnSuccessRsponseOneStream(R.string.invalid_playlist_credentials)

            }
            is APIResult.Exception -> {
                SmartersLog.e("API", "Exception: ${loginResponse.throwable.message}")
                if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS , R.string.could_not_connect )

                else loginFailedOnSuccessRsponseOneStream(R.string.something_wrong)
            }

            else ->
                if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS , R.string.could_not_connect)

                else  loginFailedOnSuccessRsponseOneStream(R.string.something_wrong)
        }

    }

    /**
     * Requires both the user and server sections of the reply; if either is missing, the result is
     * invalid_server_response. An auth value other than 1, including null, gives invalid_details.
     * Only after both checks are the account details applied.
     */
    private suspend fun validateOneStreamLoginResponseSuccess(
        loginInformation: LoginCallbackOneStream?,
        fromResource: String,
        multiUserDBModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverListForMultiDNS: ArrayList<String>
    ): PlaylistValidationResult {

        if (loginInformation?.userInfo != null && loginInformation.serverInfo != null) {
            if (loginInformation.userInfo?.auth!=1) {
                return if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS,R.string.could_not_connect)
                else loginFailedOnSuccessRsponse(R.string.invalid_details)
            }
            else {
                return handleOneStreamValidAuthResponse(loginInformation , fromResource , multiUserDBModel , isMultiDNSRequest ,serverListForMultiDNS )
            }
        } else {
            return if (isMultiDNSRequest)
                PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS , R.string.could_not_connect)
            else loginFailedOnSuccessRsponse(R.string.invalid_server_response)
        }
    }

    private suspend fun validateLoginResponseSuccess(
        loginInformation: LoginCallback?,
        fromResource: String,
        multiUserDBModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverListForMultiDNS: ArrayList<String>
    ): PlaylistValidationResult {


        // Same gate as the OneStream check above: both sections must be present, and auth must be
        // exactly 1 (null counts as a failure) before handleValidAuthResponse runs.
        if (loginInformation?.userLoginInfo != null && loginInformation?.serverInfo != null) {

            if (loginInformation.userLoginInfo?.auth!=1) {
                return if (isMultiDNSRequest)
                    PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS,R.string.could_not_connect)
                else loginFailedOnSuccessRsponse(R.string.invalid_details)
            }
            else {
                return handleValidAuthResponse(loginInformation , fromResource , multiUserDBModel , isMultiDNSRequest ,serverListForMultiDNS )
            }
        } else {
            return if (isMultiDNSRequest)
                PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS , R.string.could_not_connect)
            else loginFailedOnSuccessRsponse(R.string.invalid_server_response)
        }

    }

    /**
     * Applies a valid OneStream login. It rejects inactive accounts, copies account details into
     * loginSharedPrefs, and then finds, adds or looks up the playlist row depending on
     * fromResource. Password and server URL are taken from oldMultiUserDBModel, not from the
     * reply.
     */
    private suspend fun handleOneStreamValidAuthResponse(
        loginInformation: LoginCallbackOneStream,
        fromResource: String,
        oldMultiUserDBModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverListForMultiDNS: ArrayList<String>
    ): PlaylistValidationResult{

        if (loginInformation.userInfo?.auth.toString().toInt() != 1) {
            return if (isMultiDNSRequest)
                PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS,R.string.could_not_connect)
            else loginFailedOnSuccessRsponse(R.string.invalid_playlist_credentials)
        }

        // Status must be exactly "Active". Any other value is returned as text for
        // ShowPlaylistStatusExpiresStatus, with null sent as an empty string.
        if (loginInformation.userInfo?.status != "Active") {
            return if (isMultiDNSRequest)
                PlaylistValidationResult.magFailedToLoginMultiDNS(serverListForMultiDNS,R.string.could_not_connect)
            else PlaylistValidationResult.ShowPlaylistStatusExpiresStatus(loginInformation.userInfo?.status ?: "")
        }
        else {

            // Values read from the reply may be null; SharedPreferences treats putString with null
            // the same as removing that key.
            val userName = loginInformation.userInfo?.username

            val expiryDate = loginInformation.userInfo?.expireAt
            val active_cons = loginInformation.userInfo?.activeConnections
            var createdAt = loginInformation.userInfo?.createdAt
            val maxCons = loginInformation.userInfo?.maxConnections
            val outputFormats = loginInformation.userInfo?.allowedOutputFormats
            val zone = loginInformation.serverInfo?.timeZone



            // If the OneStream date cannot be converted, the raw createdAt text is stored.
            // Otherwise it is rewritten as full month name, day and year, using the device's
            // default locale.
            val date = Common.convertOneStreamDateTimeStringToHumanReadableDate(createdAt)
            val outputFormater = SimpleDateFormat("MMMM dd, yyyy")
            if (date!=null)
            createdAt = outputFormater.format(date).toString()

            // Each key gets its own edit and apply. apply updates the in-memory prefs at once and
            // saves to disk later, so reads in this process see the new values right away.
            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_USERNAME, userName).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_PASSWORD, oldMultiUserDBModel?.password).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_URL, oldMultiUserDBModel?.magportal).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_EXP_DATE, expiryDate).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_ACTIVE_CONS, active_cons).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_CREATE_AT, createdAt).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxCons).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, zone).apply()

            // The trial flag is stored as a fixed "N/A" rather than read from the reply.
            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_IS_TRIAL, "N/A").apply()

            // Because getString's default here is "", a missing or empty allowed format is set to
            // "ts"; an existing value is kept.
            if (settingsSharedPrefs.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "") {
                settingsSharedPrefs.edit()
                    .putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts").apply()
            }
            // Here the default is defaultTimeFormat, so a missing key stays missing and only a
            // stored empty string is replaced.
            if (settingsSharedPrefs.getString(
                    AppConst.LOGIN_PREF_TIME_FORMAT,
                    AppConst.defaultTimeFormat
                ) == ""
            ) {
                settingsSharedPrefs.edit().putString(
                    AppConst.LOGIN_PREF_TIME_FORMAT,
                    AppConst.defaultTimeFormat
                ).apply()
            }


            //Adding playlist in DB
            var addedPlaylistID = -1
            // The "login" source finds or adds the playlist in the multi-user list; any other
            // source only looks up an existing row and returns with the third parameter set to
            // true.
            when (fromResource) {

                //If need to add in multi user feature
                "login" -> {
                    // The icon is chosen before any database work, and both branches below use it.
                    val playlistIcon = Common.getPlaylistIconForCurrentUser(context)

                    val multiUserDBModel = MultiUserDBModel()

                    // Only the OneStream "login" path clears AppConst.homeFragmentPosterList; the
                    // Xtream path leaves it alone.
                    AppConst.homeFragmentPosterList.clear()

                    multiUserDBModel.name = oldMultiUserDBModel?.name
                    multiUserDBModel.username = userName
                    multiUserDBModel.password = oldMultiUserDBModel?.password
                    multiUserDBModel.magportal =
                        oldMultiUserDBModel?.magportal

                    // The registration probe uses SERVER_URL_FOR_MULTI_USER as magportal2, while
                    // the ID lookups below use the portal itself as magportal2.
                    multiUserDBModel.magportal2 =
                        AppConst.SERVER_URL_FOR_MULTI_USER
                    multiUserDBModel.loggedInUsing =
                        AppConst.TYPE_ONESTREAM_API

                    // An existing registration leads to the dashboard with the stored row's ID; a
                    // new playlist is inserted and leads to import.
                    if (repo.checkRegistration(multiUserDBModel)) {

                        val multiModel = MultiUserDBModel()

                        multiModel.name = oldMultiUserDBModel?.name
                        multiModel.username = userName
                        multiModel.password = oldMultiUserDBModel?.password
                        multiModel.magportal =
                            oldMultiUserDBModel?.magportal
                        multiModel.magportal2 =
                            oldMultiUserDBModel?.magportal
                        // The lookup uses the caller's loggedInUsing, whereas the probe above used
                        // TYPE_ONESTREAM_API.
                        multiModel.loggedInUsing =
                            oldMultiUserDBModel?.loggedInUsing

                        val uncategorizedPlaylistIconDBModel=MultiUserDBModel()
                        withContext(
                            Dispatchers.IO
                        ) {
                            addedPlaylistID = repo.getLoggedInUserAutoID(multiModel)
                        }

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PASSWORD, oldMultiUserDBModel?.password).apply()
                        // Writes whatever activationCode the last Xtream validation on this
                        // instance left behind.
                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode).apply()
                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, oldMultiUserDBModel?.name)
                            .apply()
                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_USERNAME, userName).apply()
                        // The model created for the icon is never filled in this branch, so the
                        // stored icon falls back to playlistIcon unless MultiUserDBModel supplies
                        // a non-null default.
                        loginSharedPrefs.edit().putString(
                            AppConst.LOGIN_PREF_PLAYLIST_ICON,
                            uncategorizedPlaylistIconDBModel.playlistIcon ?: playlistIcon
                        ).apply()
                        return PlaylistValidationResult.OnPlaylistValidationSuccess(
                            PlaylistValidationSuccessParams(addedPlaylistID, AppConst.TYPE_ONESTREAM_API, false, R.string.logged_in, "dashboard")
                        )
                    } else {
                        val multiModel = MultiUserDBModel()

                        multiModel.name = oldMultiUserDBModel?.name
                        multiModel.username = userName
                        multiModel.password = oldMultiUserDBModel?.password
                        multiModel.magportal =
                            oldMultiUserDBModel?.magportal
                        multiModel.magportal2 =
                            oldMultiUserDBModel?.magportal
                        // The new row is stored as TYPE_ONESTREAM_API with the current-user icon
                        // (or "" if there is none) and the shared activation code.
                        multiModel.loggedInUsing = AppConst.TYPE_ONESTREAM_API
                        multiModel.playlistIcon = playlistIcon ?: ""
                        multiModel.activationCode = activationCode
                        withContext(
                            Dispatchers.IO
                        ) {
                            // The insert and the ID lookup share one IO block, and the lookup uses
                            // the same model, so it always runs after the row is added.
                            repo.addMultiUser(multiModel)
                            addedPlaylistID = repo.getLoggedInUserAutoID(multiModel)

                        }

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, oldMultiUserDBModel?.name)
                            .apply()

                        loginSharedPrefs.edit().putString(AppConst.LOGIN_PREF_USERNAME, userName).apply()

                        loginSharedPrefs.edit()
                            .putString(
                                AppConst.LOGIN_PREF_PASSWORD,
                                oldMultiUserDBModel?.password
                            ).apply()

                        // Unlike the registered branch, this stores playlistIcon as is, and that
                        // value may be null.
                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, playlistIcon).apply()
                        return PlaylistValidationResult.OnPlaylistValidationSuccess(
                            PlaylistValidationSuccessParams(addedPlaylistID, AppConst.TYPE_ONESTREAM_API, false, R.string.user_added, "import")
                        )

                    }
                }

                else -> {

                    // Non-login sources never insert. They look up the row from the caller's
                    // values, with the portal as magportal2, and then read that row's stored icon.
                    val multiUserDBModel = MultiUserDBModel()


                    multiUserDBModel.name = oldMultiUserDBModel?.name
                    multiUserDBModel.username = userName
                    multiUserDBModel.password = oldMultiUserDBModel?.password
                    multiUserDBModel.magportal =
                        oldMultiUserDBModel?.magportal
                    multiUserDBModel.magportal2 =
                        oldMultiUserDBModel?.magportal
                    multiUserDBModel.loggedInUsing = oldMultiUserDBModel?.loggedInUsing

                    val uncategorizedPlaylistIconDBModel = MultiUserDBModel()
                    withContext(
                        Dispatchers.IO
                    ) {
                        addedPlaylistID = repo.getLoggedInUserAutoID(multiUserDBModel)
                        // The icon is read by the ID just found. If getUserDetails returns null,
                        // the icon pref is written as null, which removes the key.
                        uncategorizedPlaylistIconDBModel.playlistIcon = repo.getUserDetails(addedPlaylistID)?.playlistIcon
                    }
                    loginSharedPrefs.edit()
                        .putString(AppConst.LOGIN_PREF_PASSWORD, oldMultiUserDBModel?.password).apply()

                    loginSharedPrefs.edit()
                        .putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode).apply()

                    loginSharedPrefs.edit()
                        .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, oldMultiUserDBModel?.name)
                        .apply()

                    loginSharedPrefs.edit().putString(AppConst.LOGIN_PREF_USERNAME, userName)
                        .apply()

                    loginSharedPrefs.edit().putString(
                        AppConst.LOGIN_PREF_PLAYLIST_ICON,
                        uncategorizedPlaylistIconDBModel.playlistIcon
                    ).apply()

                    // The third parameter is true only on this lookup-only path; both "login"
                    // branches pass false.
                    return PlaylistValidationResult.OnPlaylistValidationSuccess(
                        PlaylistValidationSuccessParams(addedPlaylistID, AppConst.TYPE_ONESTREAM_API, true, R.string.logged_in, "dashboard")
                    )


                }
            }
        }
    }

    /**
     * Applies a valid Xtream login: a status check, then every account and server detail from the
     * reply goes into loginSharedPrefs, then the playlist row is found, added or looked up
     * according to fromResource. Unlike the OneStream path, the password and server URL come from
     * the reply.
     */
    private suspend fun handleValidAuthResponse(
        loginInformation: LoginCallback,
        fromResource: String,
        oldMultiUserDBModel: MultiUserDBModel?,
        isMultiDNSRequest: Boolean,
        serverListForMultiDNS: ArrayList<String>
    ): PlaylistValidationResult{


        if (loginInformation.userLoginInfo?.status != "Active") {
            return if (isMultiDNSRequest)
                PlaylistValidationResult.magFailedToLoginMultiDNS(
                    serverListForMultiDNS,
                    R.string.could_not_connect
                )
            else PlaylistValidationResult.ShowPlaylistStatusExpiresStatus(loginInformation.userLoginInfo?.status ?: "")
        }
        else {

            val userName = loginInformation.userLoginInfo?.username

            // The password comes from the reply, or "" if absent. This same value is used for the
            // prefs and for every row written or looked up below.
            val password = loginInformation.userLoginInfo?.password ?: ""

            
            val apiPort = loginInformation.serverInfo?.port
            val apiHost = loginInformation.serverInfo?.url
            val expDate = loginInformation.userLoginInfo?.expDate
            val isTrial = loginInformation.userLoginInfo?.isTrial
            val activeCons = loginInformation.userLoginInfo?.activeCons
            val createdAt = loginInformation.userLoginInfo?.createdAt
            val maxConnections = loginInformation.userLoginInfo?.maxConnections
            val allowedOutputFormats = loginInformation.userLoginInfo?.allowedOutputFormats
            val serverProtocal = loginInformation.serverInfo?.serverProtocal
            val httpsPort = loginInformation.serverInfo?.httpsPort
            val rtmpPort = loginInformation.serverInfo?.rtmpPort
            val serverTimeZone = loginInformation.serverInfo?.timezone
            // Sets the shared field that the OneStream handler later reads; a missing code becomes
            // "".
            activationCode = oldMultiUserDBModel?.activationCode ?: ""

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_USERNAME, userName).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_PASSWORD, password).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_PORT, apiPort).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_URL, apiHost).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_EXP_DATE, expDate).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_IS_TRIAL, isTrial).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_CREATE_AT, createdAt).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxConnections).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, serverProtocal).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, httpsPort).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, rtmpPort).apply()

            loginSharedPrefs.edit()
                .putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, serverTimeZone).apply()

            // Same two settings defaults as the OneStream path: "ts" for a missing or empty
            // format, and a time-format rewrite only when an empty string is stored.
            if (settingsSharedPrefs.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "") {
                settingsSharedPrefs.edit()
                    .putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts").apply()
            }
            if (settingsSharedPrefs.getString(
                    AppConst.LOGIN_PREF_TIME_FORMAT,
                    AppConst.defaultTimeFormat
                ) == ""
            ) {
                settingsSharedPrefs.edit().putString(
                    AppConst.LOGIN_PREF_TIME_FORMAT,
                    AppConst.defaultTimeFormat
                ).apply()
            }


            //Adding playlist in DB
            var addedPlaylistID = -1
            when (fromResource) {

                //If need to add in multi user feature
                "login" -> {
                    // The icon is picked before the registration probe so that both branches can
                    // use it.
                    val playlistIcon = Common.getPlaylistIconForCurrentUser(context)

                    val multiUserDBModel = MultiUserDBModel()

                    multiUserDBModel.name = oldMultiUserDBModel?.name
                    multiUserDBModel.username = userName
                    multiUserDBModel.password = password
                    multiUserDBModel.magportal = apiHost
                    // The probe row uses the reply's host as magportal and
                    // SERVER_URL_FOR_MULTI_USER as magportal2.
                    multiUserDBModel.magportal2 =
                        AppConst.SERVER_URL_FOR_MULTI_USER
                    multiUserDBModel.loggedInUsing =
                        oldMultiUserDBModel?.loggedInUsing

                    var registrationExists = false
                    withContext(
                        Dispatchers.IO
                    ) {
                        // Only the boolean leaves the IO block; the branch below runs back on the
                        // caller's dispatcher.
                        registrationExists = repo.checkRegistration(multiUserDBModel)
                    }

                    if (registrationExists) {
                        val uncategorizedPlaylistIconDBModel =MultiUserDBModel()
                        val multiModel = MultiUserDBModel()

                        multiModel.name = oldMultiUserDBModel?.name
                        multiModel.username = userName
                        multiModel.password = password
                        multiModel.magportal = apiHost
                        // This lookup key uses apiHost for both portal fields.
                        multiModel.magportal2 = apiHost
                        multiModel.loggedInUsing = oldMultiUserDBModel?.loggedInUsing
                        withContext(
                            Dispatchers.IO
                        ) {

                            addedPlaylistID = repo.getLoggedInUserAutoID(multiModel)

                        }

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PASSWORD, password).apply()

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode).apply()

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, oldMultiUserDBModel?.name)
                            .apply()

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_USERNAME, userName).apply()

                        // Same icon fallback as the OneStream registered branch, because this
                        // model is also left unfilled.
                        loginSharedPrefs.edit().putString(
                            AppConst.LOGIN_PREF_PLAYLIST_ICON,
                            uncategorizedPlaylistIconDBModel.playlistIcon ?: playlistIcon
                        ).apply()

                        return PlaylistValidationResult.OnPlaylistValidationSuccess(
                            PlaylistValidationSuccessParams(addedPlaylistID, AppConst.TYPE_API, false, R.string.logged_in, "dashboard")
                        )
                    } else {
                        val multiModel = MultiUserDBModel()

                        multiModel.name = oldMultiUserDBModel?.name
                        multiModel.username = userName
                        multiModel.password = password
                        multiModel.magportal = apiHost
                        // The row is inserted with SERVER_URL_FOR_MULTI_USER as magportal2, the
                        // same form as the probe row.
                        multiModel.magportal2 =
                            AppConst.SERVER_URL_FOR_MULTI_USER

                        multiModel.loggedInUsing = oldMultiUserDBModel?.loggedInUsing
                        multiModel.playlistIcon = playlistIcon
                        multiModel.activationCode = activationCode
                        withContext(
                            Dispatchers.IO
                        ) {
                            repo.addMultiUser(multiModel)
                            // magportal2 is switched to apiHost after the insert and before the
                            // lookup, so the ID is searched with the same key shape used by the
                            // registered and non-login branches.
                            multiModel.magportal2 = apiHost
                            addedPlaylistID = repo.getLoggedInUserAutoID(multiModel)

                        }

                        loginSharedPrefs.edit()
                            .putString(
                                AppConst.LOGIN_PREF_PASSWORD,
                                password
                            ).apply()

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode).apply()

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, oldMultiUserDBModel?.name)
                            .apply()

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_USERNAME, userName).apply()

                        loginSharedPrefs.edit()
                            .putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, playlistIcon ?: "")
                            .apply()
                        // A newly added playlist is sent to "import" with user_added, while a
                        // found one goes to "dashboard" with logged_in.
                        return PlaylistValidationResult.OnPlaylistValidationSuccess(
                            PlaylistValidationSuccessParams(addedPlaylistID, AppConst.TYPE_API, false, R.string.user_added, "import")
                        )

                    }
                }

                else -> {

                    val multiUserDBModel = MultiUserDBModel()


                    multiUserDBModel.name = oldMultiUserDBModel?.name
                    multiUserDBModel.username = userName
                    multiUserDBModel.password = password
                    multiUserDBModel.magportal = apiHost
                    // As in the registered branch, apiHost fills both portal fields for the
                    // lookup.
                    multiUserDBModel.magportal2 = apiHost
                    multiUserDBModel.loggedInUsing = oldMultiUserDBModel?.loggedInUsing

                    val uncategorizedPlaylistIconDBModel = MultiUserDBModel()
                    withContext(
                        Dispatchers.IO
                    ) {
                        addedPlaylistID = repo.getLoggedInUserAutoID(multiUserDBModel)
                        uncategorizedPlaylistIconDBModel.playlistIcon = repo.getUserDetails(addedPlaylistID)?.playlistIcon
                    }
                    loginSharedPrefs.edit()
                        .putString(AppConst.LOGIN_PREF_PASSWORD, password).apply()

                    loginSharedPrefs.edit()
                        .putString(AppConst.LOGIN_PREF_ACTIVE_CODE, activationCode).apply()

                    loginSharedPrefs.edit()
                        .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, oldMultiUserDBModel?.name)
                        .apply()

                    loginSharedPrefs.edit()
                        .putString(AppConst.LOGIN_PREF_USERNAME, userName).apply()

                    loginSharedPrefs.edit().putString(
                        AppConst.LOGIN_PREF_PLAYLIST_ICON,
                        uncategorizedPlaylistIconDBModel.playlistIcon
                    ).apply()

                    // Passes 0 as the message and leaves the fifth parameter at its default,
                    // unlike the other success results, which name a destination.
                    return PlaylistValidationResult.OnPlaylistValidationSuccess(
                        PlaylistValidationSuccessParams(addedPlaylistID, AppConst.TYPE_API, true, 0)
                    )


                }
            }
        }

    }

    /**
     * Used by the success checks of both APIs and by the Xtream result handler; it only wraps the
     * resource ID in OnError.
     */
    private fun loginFailedOnSuccessRsponse(@StringRes message: Int): PlaylistValidationResult{
        return PlaylistValidationResult.OnError(message)
    }

    /**
     * Builds the same OnError as loginFailedOnSuccessRsponse; only handleOneStreamAPILoginResponse
     * calls it.
     */
    private fun loginFailedOnSuccessRsponseOneStream(@StringRes message: Int): PlaylistValidationResult{
        return PlaylistValidationResult.OnError(message)
    }

    /**
     * Fetches DNS from SBP panel API
     */
    private suspend fun fetchDNSFromSBPPanel(
        response: Ref.ObjectRef<Any?>,
        jsObject: JsonObject
    ) {
        // The result is handed back through the ref, replacing any value it held before.
        response.element = authRepo.getDNSFromPanel(jsObject)
    }

    /**
     * Handles user detail for one-stream mode
     */
    private suspend fun handleOneStreamValidAuthResponseUserDetail(
        autoId: Ref.IntRef,
        alreadyExistedPlaylist: MultiUserDBModel,
        currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
    ) {
        // Set the id first, because the details lookup below reads it from the same ref.
        autoId.element = repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
        // If no details come back, a fresh empty model is stored, so the ref never holds null.
        currentUserDetail.element = (repo.getUserDetails(autoId.element)) ?: MultiUserDBModel()
    }

    /**
     * Checks whether the playlist is already registered
     */
    private suspend fun handleValidAuthResponseRegistration(
        alreadyExists: Ref.BooleanRef,
        playlist: MultiUserDBModel
    ) {
        // The flag is overwritten with the repository's answer; its prior value is ignored.
        alreadyExists.element = repo.checkRegistration(playlist)
    }

    /**
     * Handles user detail for multi-user mode
     */
    private suspend fun handleValidAuthResponseUserDetail(
        autoId: Ref.IntRef,
        alreadyExistedPlaylist: MultiUserDBModel,
        currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
    ) {
        // Write the id first; the details lookup below depends on it.
        autoId.element = repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
        // A missing user leaves the ref holding a blank model instead of null.
        currentUserDetail.element = (repo.getUserDetails(autoId.element)) ?: MultiUserDBModel()
    }

    /**
     * Validates Xtream login using provided playlist credentials
     */
    private suspend fun proceedToValidateXtreamLogin(
        response: Ref.ObjectRef<Any?>,
        playlistModel: MultiUserDBModel
    ) {
        // A null username or password is sent as an empty string, so the call always gets non-null
        // values.
        val username = playlistModel.username ?: ""
        val password = playlistModel.password ?: ""
        // The ref is untyped, so whoever reads response.element after this call has to cast it to
        // the type authRepo.validateLogin returns.
        response.element = authRepo.validateLogin(username, password)
    }

    /**
     * Validates and gets auth token for one-stream mode
     */
    private suspend fun validateAndGetAuthTokenOneStream(
        response: Ref.ObjectRef<Any?>,
        playlistModel: MultiUserDBModel?
    ) {
        // A null model or a null field becomes an empty string, so both credentials passed on are
        // never null.
        val username = playlistModel?.username ?: ""
        val password = playlistModel?.password ?: ""
        // Shares its name with the public token method; Kotlin tells the two apart by the Ref
        // first parameter, so a call with a model first reaches the public one.
        response.element = authRepo.validateAndGetAuthTokenOneStream(username, password)
    }

    /**
     * Validates login with provided playlist credentials
     */
    private suspend fun validateLogin(
        response: Ref.ObjectRef<Any?>,
        playlistModel: MultiUserDBModel?
    ) {
        // Both a null model and a null field give an empty string, so the call never receives null.
        val username = playlistModel?.username ?: ""
        val password = playlistModel?.password ?: ""
        // This overload only fills the ref and returns nothing, unlike the public validateLogin,
        // which maps the reply into a PlaylistValidationResult.
        response.element = authRepo.validateLogin(username, password)
    }
}
