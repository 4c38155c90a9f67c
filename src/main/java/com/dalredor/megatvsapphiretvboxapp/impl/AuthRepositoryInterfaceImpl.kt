/*
 * Wraps every remote call made on AuthAPI in Common.safeApiCall and returns the resulting
 * APIResult, so callers get one result shape for all requests. apiServiceSBP is used only for the
 * DNS panel request, and apiServiceLogin handles everything else. There are two request families:
 * a username/password family that sends AppConst.CONTENT_TYPE plus an action constant, and a
 * token-based family whose names contain OneStream. Three calls also pass a condition lambda that
 * checks the response's Location header, and two of those save the part before the endpoint path
 * in loginSharedPrefs. The get*Response methods at the end only delegate to the earlier methods.
 */
package com.dalredor.megatvsapphiretvboxapp.impl


import android.content.SharedPreferences

import com.dalredor.megatvsapphiretvboxapp.callback.APIResult
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppDNSCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common

import com.google.gson.JsonElement
import com.google.gson.JsonObject
/**
 * Holds two AuthAPI clients and the login preferences; loginSharedPrefs is written only inside the
 * condition lambdas of validateLogin and validateLoginOneStream.
 */
class AuthRepositoryInterfaceImpl(
    private val apiServiceLogin: AuthAPI,
    private val apiServiceSBP: AuthAPI,
    private val loginSharedPrefs: SharedPreferences
) : AuthRepositoryInterface {

    /**
     * The only method that uses apiServiceSBP; jsonObj is passed through as the request argument
     * without changes.
     */
    override suspend fun getDNSFromPanel(jsonObj: JsonObject): APIResult<GetAppDNSCallback> {
        return Common.safeApiCall(

            call = { apiServiceSBP.getAppDNS(jsonObj) },
        )
    }

    /**
     * Username/password form: content type, credentials, and an action constant; only the action
     * differs between the live, series and VOD list calls below.
     */
    override suspend fun getLiveCategories(username: String, password: String): APIResult<List<LiveStreamCategoriesCallback>> {
        return Common.safeApiCall(
            call = { apiServiceLogin.liveStreamCategories(
                AppConst.CONTENT_TYPE,
                username, password,
                AppConst.ACTION_GET_LIVE_CATEGORIES) },
        )
    }

    /**
     * Token-only form; no content type or action constant is sent.
     */
    override suspend fun getLiveCategoriesOneStream(token: String): APIResult<LiveStreamCategoriesCallbackOneStream> {
        return Common.safeApiCall(
            call = { apiServiceLogin.liveStreamCategoriesOneStreamAPI(token) },
        )
    }

    override suspend fun getLiveStreams(username: String, password: String): APIResult<List<LiveStreamsCallback>> {
        return Common.safeApiCall(
            call = { apiServiceLogin.liveStreams(
                AppConst.CONTENT_TYPE,
                username, password,
                AppConst.ACTION_GET_LIVE_STREAMS) },
        )
    }

    /**
     * The literal "all" goes along with the token here, and the series and VOD stream calls send
     * it the same way.
     */
    override suspend fun getLiveStreamsOneStreamAPI(token: String): APIResult<LiveStreamsCallbackOneStreamAPI> {
        return Common.safeApiCall(
            call = { apiServiceLogin.liveStreamsOneStreamAPI(token,"all") },
        )
    }

    override suspend fun getSeriesCategories(username: String, password: String): APIResult<List<GetSeriesStreamCategoriesCallback>> {
        return Common.safeApiCall(
            call = { apiServiceLogin.seriesCategories(
                AppConst.CONTENT_TYPE,
                username, password,
                AppConst.ACTION_GET_SERIES_CATEGORIES) },
        )
    }

    /**
     * Returns the live-categories OneStream result type, as the VOD categories call does. Its
     * condition checks the Location header but stores nothing.
     */
    override suspend fun getSeriesCategoriesOneStreamAPI(token: String): APIResult<LiveStreamCategoriesCallbackOneStream> {
        return Common.safeApiCall(
            call = { apiServiceLogin.seriesCategoriesOneStreamAPI(token) },
            condition = { response ->
                val headers = response.headers()
                val location = headers.get("Location")
                if (location == null) {
                    // The labelled return exits only the condition lambda and reports false when
                    // the response has no Location header.
                    return@safeApiCall false
                }

                // Split the redirect location at the endpoint path, dropping trailing empty parts
                val matchResult = Regex("play/b2c/v1/categories/series").split(location, 0)
                var parts: List<String> = emptyList()
                val iterator = matchResult.listIterator(matchResult.size)
                while (iterator.hasPrevious()) {
                    // Kotlin's Regex.split with limit 0 keeps trailing empty strings, so this
                    // backward scan drops them by hand. Example: for ["a", "", ""], previous()
                    // returns indices 2, 1 and then 0 ("a").
                    if (iterator.previous().length != 0) {
                        // Right after previous(), nextIndex() equals the index of the element just
                        // returned, so take(index + 1) keeps everything up to the last non-empty
                        // part; for ["a", "", ""] that gives take(1) = ["a"].
                        parts = matchResult.take(iterator.nextIndex() + 1)
                        break
                    }
                }
                val token = parts.toTypedArray()
                if (token.isNotEmpty()) {
                    true
                } else {
                    false
                }
            }
        )
    }

    override suspend fun getSeriesStreams(username: String, password: String): APIResult<List<GetSeriesStreamCallback>> {
        return Common.safeApiCall(
            call = { apiServiceLogin.allSeriesStreams(
                AppConst.CONTENT_TYPE,
                username, password,
                AppConst.ACTION_GET_SERIES_STREAMS) },
        )
    }

    /**
     * Token-based series list, sending the same "all" argument as the live and VOD stream calls.
     */
    override suspend fun getSeriesStreamsOneStreamAPI(token: String): APIResult<GetSeriesStreamCallbackOneStream> {
        return Common.safeApiCall(
            call = { apiServiceLogin.allSeriesStreamsOneStreamAPI(token,"all") },
        )
    }

    override suspend fun getVodCategories(username: String, password: String): APIResult<List<VodCategoriesCallback>> {
        return Common.safeApiCall(
            call = { apiServiceLogin.vodCategories(
                AppConst.CONTENT_TYPE,
                username, password,
                AppConst.ACTION_GET_VOD_CATEGORIES) },
        )
    }

    override suspend fun getVodCategoriesOneStreamAPI(token: String): APIResult<LiveStreamCategoriesCallbackOneStream> {
        return Common.safeApiCall(
            call = { apiServiceLogin.vodCategoriesOneStreamAPI(token) },
        )
    }

    override suspend fun getVodStreams(username: String, password: String): APIResult<List<VodStreamsCallback>> {
        return Common.safeApiCall(
            call = { apiServiceLogin.allVODStreams(
                AppConst.CONTENT_TYPE,
                username, password,
                AppConst.ACTION_GET_VOD_STREAMS) },
        )
    }

    /**
     * Token-based VOD list, sending "all" alongside the token.
     */
    override suspend fun getVodStreamsOneStreamAPI(token: String): APIResult<VodStreamsCallbackOneStream> {
        return Common.safeApiCall(
            call = { apiServiceLogin.allVODStreamsOneStreamAPI(token,"all") },
        )
    }

    override suspend fun seasonEpisodeOneStream(
        seriesID: String,
        oneStreamToken: String
    ): APIResult<JsonElement> {
        // Sends the series ID and the token as the only two arguments, with no content type or
        // action.
        return Common.safeApiCall(
            call = { apiServiceLogin.seasonsEpisodeOneStream(
                seriesID,
                oneStreamToken) },
        )
    }

    /**
     * Uses the username/password form with AppConst.ACTION_GET_SERIES_INFO. It returns the same
     * JsonElement type as seasonEpisodeOneStream, so callers can treat both results alike.
     */
    override suspend fun seasonsEpisode(
        username: String,
        password: String,
        seriesID: String
    ): APIResult<JsonElement> {
        // Unlike the list calls, the series ID is passed as an extra argument after the action
        // constant.
        return Common.safeApiCall(
            call = { apiServiceLogin.seasonsEpisode(AppConst.CONTENT_TYPE,
                username,
                password,
                AppConst.ACTION_GET_SERIES_INFO,
                seriesID) },
        )
    }

    /**
     * Sends only the raw credentials, with no content type or action. It returns the auth-token
     * result rather than user info.
     */
    override suspend fun validateAndGetAuthTokenOneStream(
        username: String,
        password: String
    ): APIResult<LoginCallbackOneStreamAuthToken> {
        return Common.safeApiCall(
            call = { apiServiceLogin.validateAndGetAuthTokenOneStream(
                username,
                password) },
        )
    }

    /**
     * Sends content type and credentials but no action constant. Its condition records the server
     * base from the Location header.
     */
    override suspend fun validateLogin(username: String, password: String): APIResult<LoginCallback> {
        return Common.safeApiCall(
            call = { apiServiceLogin.validateLogin(AppConst.CONTENT_TYPE, username, password) },
            condition = { response ->
                val headers = response.headers()
                val location = headers.get("Location")
                if (location == null) {
                    // No Location header means nothing is stored and the condition reports false.
                    return@safeApiCall false
                }

                // Split the redirect location at the endpoint path, dropping trailing empty parts;
                // the first part is the server URL
                val matchResult = Regex("/player_api.php").split(location, 0)
                var parts: List<String> = emptyList()
                val iterator = matchResult.listIterator(matchResult.size)
                while (iterator.hasPrevious()) {
                    if (iterator.previous().length != 0) {
                        parts = matchResult.take(iterator.nextIndex() + 1)
                        break
                    }
                }
                val token = parts.toTypedArray()
                if (token.isNotEmpty()) {
                    // Stores the first part, meaning the text before the endpoint path, under
                    // LOGIN_PREF_SERVER_URL_MAG. apply() writes asynchronously, and the edit
                    // happens before the lambda returns true.
                    loginSharedPrefs.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, token[0])?.apply()
                    true
                } else {
                    false
                }
            }
        )
    }

    /**
     * Same split-and-store logic as validateLogin, but it splits on the user-info path and writes
     * to the same preference key, so whichever login ran last sets the saved server base.
     */
    override suspend fun validateLoginOneStream(authToken: String): APIResult<LoginCallbackOneStream> {
        return Common.safeApiCall(
            call = { apiServiceLogin.validateLoginOneStream(authToken) },
            condition = { response ->
                val headers = response.headers()
                val location = headers.get("Location")
                if (location == null) {
                    return@safeApiCall false
                }
                // Split the redirect location at the endpoint path, dropping trailing empty parts;
                // the first part is the server URL
                val matchResult = Regex("/play/b2c/v1/user-info").split(location, 0)
                var parts: List<String> = emptyList()
                val iterator = matchResult.listIterator(matchResult.size)
                while (iterator.hasPrevious()) {
                    if (iterator.previous().length != 0) {
                        parts = matchResult.take(iterator.nextIndex() + 1)
                        break
                    }
                }
                val token = parts.toTypedArray()
                if (token.isNotEmpty()) {
                    loginSharedPrefs.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, token[0])?.apply()
                    true
                } else {
                    false
                }
            }
        )
    }

    /**
     * Takes the stream ID as an Int, whereas the OneStream variant below takes it as a String.
     */
    override suspend fun vodInfo(
        username: String,
        password: String,
        streamID: Int
    ): APIResult<VodInfoCallback> {
        return Common.safeApiCall(
            call = { apiServiceLogin.vodInfo(AppConst.CONTENT_TYPE,
                username,
                password,
                AppConst.ACTION_GET_VOD_INFO,
                streamID) },
        )
    }

    override suspend fun vodInfoOneStream(
        currentMovieInfoStreamIDOneStream: String,
        oneStreamToken: String
    ): APIResult<VODSingleStreamInfoCallback> {
        // Sends the stream ID before the token, mirroring the argument order of
        // seasonEpisodeOneStream.
        return Common.safeApiCall(
            call = { apiServiceLogin.vodInfoOneStreamAPI(
                currentMovieInfoStreamIDOneStream,
                oneStreamToken) },
        )
    }

    /**
     * A null model, or a null username or password, becomes an empty string. Because this call
     * goes through validateLogin, a matching Location header still updates the stored server base.
     */
    override suspend fun getLoginResponse(playlistModel: MultiUserDBModel?): APIResult<LoginCallback> {
        return validateLogin(playlistModel?.username ?: "", playlistModel?.password ?: "")
    }

    /**
     * Uses the same null-to-empty mapping as getLoginResponse, but requests an auth token instead
     * of the login result.
     */
    override suspend fun getOneStreamAuthToken(playlistModel: MultiUserDBModel?): APIResult<LoginCallbackOneStreamAuthToken> {
        return validateAndGetAuthTokenOneStream(playlistModel?.username ?: "", playlistModel?.password ?: "")
    }

    /**
     * Pure delegation, so the Location-based preference write in validateLoginOneStream applies
     * here too.
     */
    override suspend fun getOneStreamLoginResponse(authToken: String): APIResult<LoginCallbackOneStream> {
        return validateLoginOneStream(authToken)
    }

    /**
     * Pure delegation to getDNSFromPanel, which means it also goes through apiServiceSBP.
     */
    override suspend fun getDNSResponseFromSBPPanel(jsonObj: JsonObject): APIResult<GetAppDNSCallback> {
        return getDNSFromPanel(jsonObj)
    }

    /**
     * Has the same body as getLoginResponse: the model's credentials, with nulls turned into empty
     * strings, are passed to validateLogin.
     */
    override suspend fun getXtreamLoginResponseURL(playlistModel: MultiUserDBModel?): APIResult<LoginCallback> {
        return validateLogin(playlistModel?.username ?: "", playlistModel?.password ?: "")
    }
}
