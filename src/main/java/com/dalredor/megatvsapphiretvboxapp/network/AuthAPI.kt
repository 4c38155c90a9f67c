/*
 * Declares the app's HTTP calls as a Retrofit service interface, in five groups: form-encoded
 * POSTs to api.php for client accounts, devices and orders; player_api.php catalogue queries that
 * send username and password; a token-based set under play/b2c/v1; JSON-body POSTs to a shared
 * "api" path; and movie and TV metadata lookups keyed by an api_key query. Retrofit builds the
 * implementation at runtime, and the host each call reaches is the base URL of the Retrofit
 * instance it comes from. Every method is a suspend function returning Response<T>, so callers run
 * it in a coroutine and check the status and a possibly null body themselves.
 */
package com.dalredor.megatvsapphiretvboxapp.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import com.dalredor.megatvsapphiretvboxapp.callback.ActivationCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.ActivationClientCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.AddDeviceFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingAddOrderCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingCheckGPACallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingClearDevicesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingGetDevicesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingIsPurchasedCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingLoginClientCallback
import com.dalredor.megatvsapphiretvboxapp.callback.BillingUpdateDevicesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAllPublishedDataFromSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppDNSCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppStoragePreferencesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.dalredor.megatvsapphiretvboxapp.callback.ReadAnnouncementFirebaseCallback
import com.dalredor.megatvsapphiretvboxapp.callback.RegisterClientCallback
import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBMoviesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBTVShowsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBCastsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBGenreCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBPersonInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBTVShowsInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBTrailerCallback
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeGenerateCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeVerifyCallBack
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.model.SmartersEPGResponseModel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query

import org.json.JSONObject

/**
 * Retrofit turns each annotated method into a request. For a non-2xx status it returns a Response
 * whose body() is null instead of throwing, while network and parse failures surface as exceptions
 * from the suspend call. Methods that share a path differ only in parameters or body, and in the
 * type the converter parses the reply into.
 */
interface AuthAPI {

    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun registerClient(@Field("e") email: String?,
                               @Field("sc") secretCode: String?,
                               @Field("a") apikey: String?,
                               @Field("r") random: String?,
                               @Field("p") password: String?,
                               @Field("s") secret: String?,
                               @Field("action") action: String?,
                               @Field("d") device: String?,
                               @Field("m") mac: String?): Response<RegisterClientCallback>

    /**
     * Posts to the same api.php path as registerClient, so the caller's action value, together
     * with the other fields, is what sets this request apart from the other calls to that path.
     * Takes no email, password or device fields, only an order_id beside the shared key, secret
     * and random fields.
     */
    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun checkGPA(@Field("a") apikey: String?,
                         @Field("order_id") order_id: String?,
                         @Field("sc") secretCode: String?,
                         @Field("s") secret: String?,
                         @Field("r") random: String?,
                         @Field("action") action: String?): Response<BillingCheckGPACallback>

    /**
     * userid is a non-null Int, so it is always sent, as its decimal text (0 is sent as "0"),
     * while any null String field is dropped from the form.
     */
    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun getDevices(@Field("a") apikey: String?,
                           @Field("e") email: String?,
                           @Field("sc") secretCode: String?,
                           @Field("s") secret: String?,
                           @Field("r") random: String?,
                           @Field("p") password: String?,
                           @Field("u") userid: Int,
                           @Field("action") action: String?): Response<BillingGetDevicesCallback>

    /**
     * Carries the same user fields as getDevices plus mac and device. The reply parses into
     * BillingClearDevicesCallback, which is separate from the device list model.
     */
    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun clearDevices(@Field("a") apikey: String?,
                             @Field("e") email: String?,
                             @Field("sc") secretCode: String?,
                             @Field("s") secret: String?,
                             @Field("r") random: String?,
                             @Field("m") mac: String?,
                             @Field("p") password: String?,
                             @Field("action") action: String?,
                             @Field("d") device: String?,
                             @Field("u") userid: Int): Response<BillingClearDevicesCallback>

    /**
     * newmac and newdevicename carry the replacement values, while m carries the current one. If
     * either new value is null its field is omitted entirely rather than sent blank.
     */
    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun updateDevice(@Field("a") apikey: String?,
                             @Field("e") email: String?,
                             @Field("sc") secretCode: String?,
                             @Field("s") secret: String?,
                             @Field("r") random: String?,
                             @Field("u") userid: Int,
                             @Field("action") action: String?,
                             @Field("m") mac: String?,
                             @Field("newmac") newMac: String?,
                             @Field("newdevicename") newDeviceName: String?): Response<BillingUpdateDevicesCallback>

    /**
     * The widest form on this path: it has the loginClient fields plus userid, is_purchased,
     * order_id and v. isPurchased is passed as a String, so the caller chooses its exact text
     * form.
     */
    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun addOrder(@Field("a") apikey: String?,
                         @Field("e") email: String?,
                         @Field("sc") secretCode: String?,
                         @Field("s") secret: String?,
                         @Field("r") random: String?,
                         @Field("m") mac: String?,
                         @Field("p") password: String?,
                         @Field("action") action: String?,
                         @Field("d") device: String?,
                         @Field("u") userid: Int,
                         @Field("is_purchased") isPurchased: String?,
                         @Field("order_id") orderID: String?,
                         @Field("v") v: String?): Response<BillingAddOrderCallback>

    /**
     * Sends no userid. This and registerClient are the only api.php calls here that take neither
     * userid nor order_id.
     */
    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun loginClient(@Field("a") apikey: String?,
                            @Field("e") email: String?,
                            @Field("sc") secretCode: String?,
                            @Field("s") secret: String?,
                            @Field("r") random: String?,
                            @Field("m") mac: String?,
                            @Field("p") password: String?,
                            @Field("action") action: String?,
                            @Field("d") device: String?): Response<BillingLoginClientCallback>

    /**
     * Has the same field set as addOrder except v, and its reply parses into
     * BillingIsPurchasedCallback instead.
     */
    @FormUrlEncoded
    @POST("/includes/smartersapi/api.php")
    suspend fun isPurchasedCheck(@Field("a") apikey: String?,
                                 @Field("e") email: String?,
                                 @Field("sc") secretCode: String?,
                                 @Field("s") secret: String?,
                                 @Field("r") random: String?,
                                 @Field("m") mac: String?,
                                 @Field("p") password: String?,
                                 @Field("action") action: String?,
                                 @Field("d") device: String?,
                                 @Field("u") userid: Int,
                                 @Field("is_purchased") isPurchased: String?,
                                 @Field("order_id") orderID: String?): Response<BillingIsPurchasedCallback>

    @POST("api")
    suspend fun getAppDNS(@Body jsonOBJ: JsonObject?): Response<GetAppDNSCallback>

    /**
     * Relative path, so it resolves under the base URL's path: with a base path of /panel/ the
     * request goes to /panel/player_api.php. The Content-Type header is added only when the
     * argument is non-null. The action query names the listing, and the reply is parsed as a JSON
     * array.
     */
    @GET("player_api.php")
    suspend fun liveStreamCategories(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") getlivecategories: String?
    ): Response<List<LiveStreamCategoriesCallback>>

    /**
     * Token-authenticated counterpart of liveStreamCategories. The token travels as a query
     * parameter, and the reply is a single wrapper object rather than a bare array.
     */
    @GET("play/b2c/v1/categories/live")
    suspend fun liveStreamCategoriesOneStreamAPI(
        @Query("token") token: String?
    ): Response<LiveStreamCategoriesCallbackOneStream>

    /**
     * Shares the player_api.php shape of liveStreamCategories; only the action value the caller
     * passes and the list element type differ.
     */
    @GET("player_api.php")
    suspend fun vodCategories(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") get_vod_categories: String?
    ): Response<List<VodCategoriesCallback>>

    /**
     * Its reply parses into LiveStreamCategoriesCallbackOneStream, the live model. This method,
     * seriesCategoriesOneStreamAPI and liveStreamCategoriesOneStreamAPI all depend on that one
     * class, so changing it affects all three.
     */
    @GET("play/b2c/v1/categories/vod")
    suspend fun vodCategoriesOneStreamAPI(
        @Query("token") token: String?
    ): Response<LiveStreamCategoriesCallbackOneStream>

    /**
     * Series categories from player_api.php, parsed as a list of
     * GetSeriesStreamCategoriesCallback.
     */
    @GET("player_api.php")
    suspend fun seriesCategories(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") getSeriesCategories: String?
    ): Response<List<GetSeriesStreamCategoriesCallback>>

    /**
     * Like vodCategoriesOneStreamAPI, it parses into LiveStreamCategoriesCallbackOneStream.
     */
    @GET("play/b2c/v1/categories/series")
    suspend fun seriesCategoriesOneStreamAPI(
        @Query("token") token: String?
    ): Response<LiveStreamCategoriesCallbackOneStream>

    /**
     * No category filter is sent, so the reply covers every series for the account that the action
     * selects.
     */
    @GET("player_api.php")
    suspend fun allSeriesStreams(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") getSeries: String?
    ): Response<List<GetSeriesStreamCallback>>

    /**
     * A null categoryID drops the category_id query, leaving only the token on the request.
     */
    @GET("play/b2c/v1/content/series")
    suspend fun allSeriesStreamsOneStreamAPI(
        @Query("token") token: String?,
        @Query("category_id") categoryID: String?
    ): Response<GetSeriesStreamCallbackOneStream>

    /**
     * Same request shape as vodStreams minus category_id; calling vodStreams with a null
     * category_id produces an identical query string.
     */
    @GET("player_api.php")
    suspend fun allVODStreams(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,

        @Query("action") getVodStreams: String?
    ): Response<List<VodStreamsCallback>>

    /**
     * Same token and optional category_id pattern as allSeriesStreamsOneStreamAPI, with a
     * VOD-specific wrapper type.
     */
    @GET("play/b2c/v1/content/vod")
    suspend fun allVODStreamsOneStreamAPI(
        @Query("token") token: String?,
        @Query("category_id") categoryID: String?
    ): Response<VodStreamsCallbackOneStream>

    /**
     * Live channels as a JSON array. Unlike the token variant below, this one has no category
     * filter.
     */
    @GET("player_api.php")
    suspend fun liveStreams(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") getLiveStreams: String?
        ): Response<List<LiveStreamsCallback>>

    /**
     * Parses into LiveStreamsCallbackOneStreamAPI; the category_id query is omitted when null.
     */
    @GET("play/b2c/v1/content/live")
    suspend fun liveStreamsOneStreamAPI(
        @Query("token") token: String?,
        @Query("category_id") categoryID: String?
    ): Response<LiveStreamsCallbackOneStreamAPI>

    /**
     * vod_id is a non-null Int, so it is always present in the query.
     */
    @GET("player_api.php")
    suspend fun vodInfo(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") get_vod_info: String?,
        @Query("vod_id") vod_id: Int
    ): Response<VodInfoCallback>

    /**
     * streamID fills the {stream_id} path segment. Retrofit throws IllegalArgumentException when
     * the call is made if it is null, unlike the query parameters here, which are simply dropped.
     */
    @GET("play/b2c/v1/content/vod/{stream_id}")
    suspend fun vodInfoOneStreamAPI(
        @Path("stream_id") streamID: String?,
        @Query("token") token: String?
    ): Response<VODSingleStreamInfoCallback>

    /**
     * Adds category_id to the vodStreams listing. If it is null the parameter disappears and the
     * query matches allVODStreams.
     */
    @GET("player_api.php")
    suspend fun vodStreams(
        @Header("Content-Type") contentType: String?,
        @Query("username") username: String?,
        @Query("password") password: String?,
        @Query("action") get_vod_categories: String?,
        @Query("category_id") category_id: String?
    ): Response<List<VodStreamsCallback>>

    /**
     * Returns a raw Gson JsonElement instead of a typed model, so the caller reads the seasons and
     * episodes structure by hand.
     */
    @GET("player_api.php")
    suspend fun seasonsEpisode(@Header("Content-Type") contentType: String?,
                                      @Query("username") username: String?,
                                      @Query("password") password: String?,
                                      @Query("action") seriesInfo: String?,
                                      @Query("series_id") seriesId : String? ) : Response<JsonElement>

    /**
     * The series_id path segment must be non-null at call time. The reply is an untyped
     * JsonElement, as in seasonsEpisode.
     */
    @GET("play/b2c/v1/content/series/{series_id}")
    suspend fun seasonsEpisodeOneStream(@Path("series_id") seriesID: String?,
                                        @Query("token") token: String?) : Response<JsonElement>

    /**
     * stream_id is a non-null Int, and action is whatever string the caller supplies for the
     * archive table.
     */
    @GET("player_api.php")
    suspend fun getTVArchive(@Header("Content-Type") contentType: String?,
                                    @Query("username") username: String?,
                                    @Query("password") password: String?,
                                    @Query("action") getSimpleDataTable: String?,
                                    @Query("stream_id") streamID : Int) : Response<LiveStreamsEpgCallback>

    /**
     * The leading slash resolves "/api.php" from the host root. All three parameters are non-null
     * Strings, so the Kotlin caller must supply each one, and every query is always sent.
     */
    @GET("/api.php")
    suspend fun getSmartersEPG(@Query("apikey") apiKey: String,
                               @Query("channel") channel: String,
                               @Query("day") day: String) : Response<SmartersEPGResponseModel>

    /**
     * Another POST to the shared "api" path. The JsonObject the caller builds decides what the
     * server receives, and the reply parses as AddDeviceFirebaseCallback.
     */
    @POST("api")
    suspend fun addDeviceFirebase(@Body requestBody: JsonObject?) : Response<AddDeviceFirebaseCallback>

    /**
     * Same path and body style as addDeviceFirebase; only the expected reply type differs.
     */
    @POST("api")
    suspend fun readAnnouncementFirebase(@Body  jsonObject: JsonObject?) : Response<ReadAnnouncementFirebaseCallback>

    /**
     * Paired with verifyTVCode on the same "api" path: this one parses TVCodeGenerateCallBack,
     * that one TVCodeVerifyCallBack.
     */
    @POST("api")
    suspend fun generateTVCode(@Body jsonObject: JsonObject?) : Response<TVCodeGenerateCallBack>

    /**
     * Reply parses into TVCodeVerifyCallBack; the request shape matches generateTVCode.
     */
    @POST("api")
    suspend fun verifyTVCode(@Body jsonObject: JsonObject?) : Response<TVCodeVerifyCallBack>

    /**
     * Parses into GetLastUpdatedTimeCallback; the body content is whatever the caller assembles.
     */
    @POST("api")
    suspend fun getLastUpdateApi(@Body jsonObject: JsonObject?) : Response<GetLastUpdatedTimeCallback>

    /**
     * Returns an untyped JsonElement, so the caller extracts the fields it needs.
     */
    @POST("api")
    suspend fun getFirebaseVPNUrl(@Body jsonObject: JsonObject?) : Response<JsonElement>

    /**
     * A relative path on whichever base URL this interface is built with, taking a Gson JsonObject
     * body.
     */
    @POST("modules/addons/ActivationCoder/response.php")
    suspend fun validateAct(@Body jsonObject: JsonObject?) : Response<ActivationCallBack>

    /**
     * Takes no action query: only username and password go to player_api.php, and the reply is
     * parsed as LoginCallback.
     */
    @GET("player_api.php")
    suspend fun validateLogin(@Header("Content-Type") contentType: String?,
                                     @Query("username") username: String?,
                                     @Query("password") password: String?) : Response<LoginCallback>

    /**
     * Sends username and password as a form body, where the other login methods use queries. Its
     * reply type, LoginCallbackOneStreamAuthToken, differs from the LoginCallbackOneStream that
     * validateLoginOneStream returns.
     */
    @FormUrlEncoded
    @POST("play/b2c/v1/auth")
    suspend fun validateAndGetAuthTokenOneStream(@Field("username") username: String?,
                                    @Field("password") password: String?) : Response<LoginCallbackOneStreamAuthToken>

    /**
     * Takes only a token query and parses LoginCallbackOneStream.
     */
    @GET("play/b2c/v1/user-info")
    suspend fun validateLoginOneStream(@Query("token") token: String?) : Response<LoginCallbackOneStream>

    /**
     * Takes an org.json JSONObject, not the Gson JsonObject used by the other body methods, so how
     * it is written to the wire depends on the converter of the Retrofit instance. The parameter
     * is non-null.
     */
    @POST("api/get-access.php")
    suspend fun validateActClient(@Body jsonObj: JSONObject) : Response<ActivationClientCallBack>

    /**
     * One of four panel reads on the shared "api" path. This one,
     * getAppStoragePreferencesFromPanel, getAllPublishedDataFromSBPPanel and getDownloadInfo
     * differ only in their reply models.
     */
    @POST("api")
    suspend fun getAnnouncementsSBPPanel(@Body jsonOBJ: JsonObject?) : Response<GetAnnouncementsSBPPanelCallback>

    /**
     * Parses the reply into GetAppStoragePreferencesCallback.
     */
    @POST("api")
    suspend fun getAppStoragePreferencesFromPanel(@Body jsonOBJ: JsonObject?) : Response<GetAppStoragePreferencesCallback>

    /**
     * Parses the reply into GetAllPublishedDataFromSBPPanelCallback.
     */
    @POST("api")
    suspend fun getAllPublishedDataFromSBPPanel(@Body jsonOBJ: JsonObject?) : Response<GetAllPublishedDataFromSBPPanelCallback>

    /**
     * Parses the reply into GetApkVersionCallback.
     */
    @POST("api")
    suspend fun getDownloadInfo(@Body jsonObj: JsonObject?) : Response<GetApkVersionCallback>

    /**
     * Movie search by name. Retrofit URL-encodes the query text, so spaces and symbols in
     * movieName are sent encoded.
     */
    @GET("search/movie")
    suspend fun getMoviesInfo(@Query("api_key") apiKey: String?,
                             @Query("query") movieName: String?): Response<SearchTMDBMoviesCallback>

    /**
     * movie_id is an Int here, while getCasts takes the same path segment as a String?, so callers
     * convert the id differently for each.
     */
    @GET("movie/{movie_id}/videos")
    suspend fun getTrailer(@Path("movie_id") movie_id : Int,
                           @Query("api_key") apiKey: String?) : Response<TMDBTrailerCallback>

    /**
     * A null movie_id makes Retrofit throw when the call is made, because path values must be
     * present.
     */
    @GET("movie/{movie_id}/credits")
    suspend fun getCasts(@Path("movie_id") movie_id : String?,
                         @Query("api_key") apiKey: String?) : Response<TMDBCastsCallback>

    /**
     * Requests the base movie record, parsed into TMDBGenreCallback.
     */
    @GET("movie/{movie_id}")
    suspend fun getGenre(@Path("movie_id") movie_id : Int,
                         @Query("api_key") apiKey: String?) : Response<TMDBGenreCallback>

    /**
     * movie_id is a non-null String. A null lang drops the language query, leaving only api_key.
     */
    @GET("movie/{movie_id}/images")
    suspend fun getMovieImages(@Path("movie_id") movie_id: String,
                               @Query("api_key") apiKey: String?,
                                 @Query("language") lang: String?): Response<TMDBMovieImageCallback>

    /**
     * The append_to_response value is forwarded as given and omitted when null.
     */
    @GET("person/{person_id}")
    suspend fun getPersonInfo(@Path("person_id") person_id: String?,
                               @Query("api_key") apiKey: String?,
    @Query("append_to_response") images: String?): Response<TMDBPersonInfoCallback>

    /**
     * TV search, parallel to getMoviesInfo, with its own result type SearchTMDBTVShowsCallback.
     */
    @GET("search/tv")
    suspend fun getTVShowsInfo(@Query("api_key") apiKey: String?,
                               @Query("query") movieName: String?): Response<SearchTMDBTVShowsCallback>

    /**
     * Reuses TMDBTrailerCallback from getTrailer, so the movie and TV video replies share one
     * model.
     */
    @GET("tv/{show_id}/videos")
    suspend fun getTrailerTVShows(@Path("show_id") tv_shows_id : Int,
                           @Query("api_key") apiKey: String?) : Response<TMDBTrailerCallback>

    /**
     * Reuses TMDBCastsCallback, shared with getCasts. Unlike getCasts, the id here is an Int.
     */
    @GET("tv/{show_id}/credits")
    suspend fun getTVShowCasts(@Path("show_id") tv_shows_id : Int,
                         @Query("api_key") apiKey: String?) : Response<TMDBCastsCallback>

    /**
     * Parses the base TV show record into TMDBTVShowsInfoCallback.
     */
    @GET("tv/{show_id}")
    suspend fun getTVShowsGenreAndDirector(@Path("show_id") tv_shows_id : Int,
                         @Query("api_key") apiKey: String?) : Response<TMDBTVShowsInfoCallback>

    /**
     * Mirrors getMovieImages for series and returns the same TMDBMovieImageCallback model. A null
     * lang omits the language query.
     */
    @GET("tv/{series_id}/images")
    suspend fun getSeriesImages(@Path("series_id") series_id: String,
                               @Query("api_key") apiKey: String?,
                               @Query("language") lang: String?): Response<TMDBMovieImageCallback>
}
