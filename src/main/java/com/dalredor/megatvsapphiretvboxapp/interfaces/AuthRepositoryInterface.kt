/*
 * Declares the suspend data layer for login and content listing, and each call returns its payload
 * wrapped in APIResult. Most operations come in pairs. One form takes a username and password and
 * returns plain Lists of per-kind callback models. The OneStream form is keyed by a token and
 * returns a single wrapper callback. The token-based calls need a token the caller already holds,
 * for example one returned by validateAndGetAuthTokenOneStream or getOneStreamAuthToken. Being
 * suspend functions, all of them must be called from a coroutine.
 */
package com.dalredor.megatvsapphiretvboxapp.interfaces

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
import com.dalredor.megatvsapphiretvboxapp.model.MultiUserDBModel
import com.google.gson.JsonElement
import com.google.gson.JsonObject

interface AuthRepositoryInterface {
     /**
      * Sends the given JSON object and returns the app DNS list; getDNSResponseFromSBPPanel below
      * has the same parameter and result types.
      */
     suspend fun getDNSFromPanel(jsonObj:JsonObject) : APIResult<GetAppDNSCallback>
     suspend fun validateLogin(
        username: String,
        password: String
    ): APIResult<LoginCallback>

     /**
      * This call takes only a token, so the username and password exchange through
      * validateAndGetAuthTokenOneStream must happen before it.
      */
     suspend fun validateLoginOneStream(
        authToken: String
    ): APIResult<LoginCallbackOneStream>

     suspend fun validateAndGetAuthTokenOneStream(
        username: String,
        password: String
    ): APIResult<LoginCallbackOneStreamAuthToken>

     suspend fun getSeriesCategories(
        username: String,
        password: String
    ): APIResult<List<GetSeriesStreamCategoriesCallback>>

     /**
      * The OneStream series, live and VOD category calls all share the
      * LiveStreamCategoriesCallbackOneStream result type, unlike the separate List types of the
      * credential calls.
      */
     suspend fun getSeriesCategoriesOneStreamAPI(
        token: String
    ): APIResult<LiveStreamCategoriesCallbackOneStream>

     suspend fun getLiveCategories(
        username: String,
        password: String
    ): APIResult<List<LiveStreamCategoriesCallback>>

     suspend fun getLiveCategoriesOneStream(
        token: String
    ): APIResult<LiveStreamCategoriesCallbackOneStream>

     suspend fun getVodCategories(
        username: String,
        password: String
    ): APIResult<List<VodCategoriesCallback>>

     suspend fun getVodCategoriesOneStreamAPI(
        token: String
    ): APIResult<LiveStreamCategoriesCallbackOneStream>

     suspend fun getLiveStreams(
        username: String,
        password: String
    ): APIResult<List<LiveStreamsCallback>>

     suspend fun getLiveStreamsOneStreamAPI(
        token: String
    ): APIResult<LiveStreamsCallbackOneStreamAPI>

     /**
      * Season and episode data come back as a raw JsonElement, which the caller has to parse
      * itself. The OneStream variant below does the same but takes the series ID before the token.
      */
     suspend fun seasonsEpisode(
        username: String,
        password: String,
        seriesID: String
    ): APIResult<JsonElement>

     suspend fun seasonEpisodeOneStream(
        seriesID: String,
        oneStreamToken: String
    ): APIResult<JsonElement>

     suspend fun getVodStreams(
        username: String,
        password: String
    ): APIResult<List<VodStreamsCallback>>

     suspend fun getVodStreamsOneStreamAPI(
        token: String
    ): APIResult<VodStreamsCallbackOneStream>

     suspend fun getSeriesStreams(
        username: String,
        password: String
    ): APIResult<List<GetSeriesStreamCallback>>

     suspend fun getSeriesStreamsOneStreamAPI(
        token: String
    ): APIResult<GetSeriesStreamCallbackOneStream>

     /**
      * Returns details for one movie stream. This credential form takes the stream ID as an Int,
      * while vodInfoOneStream takes it as a String and returns a different model.
      */
     suspend fun vodInfo(
        username: String,
        password: String,
        streamID: Int
    ): APIResult<VodInfoCallback>

     suspend fun vodInfoOneStream(
        currentMovieInfoStreamIDOneStream: String,
        oneStreamToken: String
    ): APIResult<VODSingleStreamInfoCallback>

     /** Xtream login (player_api.php) with the playlist's username and password (null ones sent empty). */
     suspend fun getLoginResponse(playlistModel: MultiUserDBModel?): APIResult<LoginCallback>

     /** OneStream auth token (play/b2c/v1/auth) for the playlist's credentials. */
     suspend fun getOneStreamAuthToken(playlistModel: MultiUserDBModel?): APIResult<LoginCallbackOneStreamAuthToken>

     /** OneStream account info (play/b2c/v1/user-info) for a token. */
     suspend fun getOneStreamLoginResponse(authToken: String): APIResult<LoginCallbackOneStream>

     /** The panel's app DNS list. */
     suspend fun getDNSResponseFromSBPPanel(jsonObj: JsonObject): APIResult<GetAppDNSCallback>

     /** Xtream login against the server URL stored for the playlist. */
     suspend fun getXtreamLoginResponseURL(playlistModel: MultiUserDBModel?): APIResult<LoginCallback>
}
