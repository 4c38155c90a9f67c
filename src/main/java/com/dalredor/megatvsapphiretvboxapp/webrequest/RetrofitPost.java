/*
 * Declares the app's HTTP requests as Retrofit Call objects, grouped by server. The portal group
 * uses GETs to player_api.php that carry credentials and an action in the query string. A second
 * portal group uses play/b2c/v1 calls authorised by a token. The panel group sends JSON-bodied
 * POSTs to its single "api" path. There is also one POST to the activation server, plus TMDB image
 * and search lookups. All paths are relative, so a method only reaches the intended server when it
 * is called on a service built with that server's base URL. Replies are parsed into the callback
 * classes, or kept as JsonElement where the caller reads the shape itself.
 */
package com.dalredor.megatvsapphiretvboxapp.webrequest;

import com.dalredor.megatvsapphiretvboxapp.callback.ActivationClientCallBack;
import com.dalredor.megatvsapphiretvboxapp.callback.AddDeviceFirebaseCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetAllPublishedDataFromSBPPanelCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetApkVersionCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetAppDNSCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetLastUpdatedTimeCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsEpgCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStream;
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken;
import com.dalredor.megatvsapphiretvboxapp.callback.ReadAnnouncementFirebaseCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.SearchTMDBTVShowsCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.TMDBMovieImageCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeGenerateCallBack;
import com.dalredor.megatvsapphiretvboxapp.callback.TVCodeVerifyCallBack;
import com.dalredor.megatvsapphiretvboxapp.callback.VODSingleStreamInfoCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.VodInfoCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service of the callback-style (Call) requests: the same endpoints as network.AuthAPI
 * (player_api.php of the portal, the OneStream play/b2c/v1 calls, the panel's "api", the
 * activation server and TMDB), each against the base URL of the Retrofit instance that creates it.
 */
public interface RetrofitPost {

    // ---- portal: player_api.php (Xtream) ----

    @GET("player_api.php")
    Call<LoginCallback> validateLogin(@Header("Content-Type") String contentType,
                                      @Query("username") String username,
                                      @Query("password") String password);

    /**
     * All the list calls share player_api.php and differ only in the action value. The reply must
     * be a JSON array to parse into the List type, so an object reply ends in the call's failure
     * callback instead. Retrofit omits a header or query parameter whose value is null.
     */
    @GET("player_api.php")
    Call<List<LiveStreamCategoriesCallback>> liveStreamCategories(@Header("Content-Type") String contentType,
                                                                  @Query("username") String username,
                                                                  @Query("password") String password,
                                                                  @Query("action") String action);

    /**
     * Same endpoint and credentials as the category call. Only the action chooses that streams are
     * returned.
     */
    @GET("player_api.php")
    Call<List<LiveStreamsCallback>> liveStreams(@Header("Content-Type") String contentType,
                                                @Query("username") String username,
                                                @Query("password") String password,
                                                @Query("action") String action);

    /**
     * The series categories come back as an array of GetSeriesStreamCategoriesCallback, in the
     * same pattern as the live and VOD categories.
     */
    @GET("player_api.php")
    Call<List<GetSeriesStreamCategoriesCallback>> seriesCategories(@Header("Content-Type") String contentType,
                                                                   @Query("username") String username,
                                                                   @Query("password") String password,
                                                                   @Query("action") String action);

    @GET("player_api.php")
    Call<List<VodCategoriesCallback>> vodCategories(@Header("Content-Type") String contentType,
                                                    @Query("username") String username,
                                                    @Query("password") String password,
                                                    @Query("action") String action);

    /**
     * Returns every VOD stream as one list, so the whole catalogue is parsed in a single reply.
     */
    @GET("player_api.php")
    Call<List<VodStreamsCallback>> allVODStreams(@Header("Content-Type") String contentType,
                                                 @Query("username") String username,
                                                 @Query("password") String password,
                                                 @Query("action") String action);

    @GET("player_api.php")
    Call<List<GetSeriesStreamCallback>> allSeriesStreams(@Header("Content-Type") String contentType,
                                                         @Query("username") String username,
                                                         @Query("password") String password,
                                                         @Query("action") String action);

    /**
     * vod_id is an int here, while seasonsEpisode takes series_id as a String. Both are sent as
     * query text.
     */
    @GET("player_api.php")
    Call<VodInfoCallback> vodInfo(@Header("Content-Type") String contentType,
                                  @Query("username") String username,
                                  @Query("password") String password,
                                  @Query("action") String action,
                                  @Query("vod_id") int vodId);

    /** Raw reply of get_series_info (seasons, info, episodes), read by the caller. */
    @GET("player_api.php")
    Call<JsonElement> seasonsEpisode(@Header("Content-Type") String contentType,
                                     @Query("username") String username,
                                     @Query("password") String password,
                                     @Query("action") String action,
                                     @Query("series_id") String seriesId);

    /**
     * stream_id selects the channel whose archive EPG is returned, parsed as
     * LiveStreamsEpgCallback.
     */
    @GET("player_api.php")
    Call<LiveStreamsEpgCallback> getTVArchive(@Header("Content-Type") String contentType,
                                              @Query("username") String username,
                                              @Query("password") String password,
                                              @Query("action") String action,
                                              @Query("stream_id") int streamId);

    // ---- portal: OneStream play/b2c/v1 ----

    @FormUrlEncoded
    @POST("play/b2c/v1/auth")
    Call<LoginCallbackOneStreamAuthToken> validateAndGetAuthTokenOneStream(@Field("username") String username,
                                                                           @Field("password") String password);

    /**
     * The token comes from the reply of validateAndGetAuthTokenOneStream, so that POST has to
     * succeed before this call or the content calls can be made.
     */
    @GET("play/b2c/v1/user-info")
    Call<LoginCallbackOneStream> validateLoginOneStream(@Query("token") String token);

    @GET("play/b2c/v1/content/vod/{stream_id}")
    Call<VODSingleStreamInfoCallback> vodInfoOneStreamAPI(@Path("stream_id") String streamId,
                                                          @Query("token") String token);

    /**
     * The series reply is kept as raw JsonElement, as it is for the portal's seasonsEpisode.
     */
    @GET("play/b2c/v1/content/series/{series_id}")
    Call<JsonElement> seasonsEpisodeOneStream(@Path("series_id") String seriesId,
                                              @Query("token") String token);

    // ---- panel: "api" (the body's action selects the call) ----

    @POST("api")
    Call<GetAppDNSCallback> getAppDNS(@Body JsonObject body);

    /**
     * Every panel call posts to the same "api" path, and the body's action chooses the operation.
     * The declared return type only decides how the reply is parsed, so each body has to go with
     * the method whose type matches its action.
     */
    @POST("api")
    Call<GetAllPublishedDataFromSBPPanelCallback> getAllPublishedDataFromSBPPanel(@Body JsonObject body);

    /**
     * The reply parsed as GetApkVersionCallback carries the published app version that the update
     * check compares with the installed one.
     */
    @POST("api")
    Call<GetApkVersionCallback> getDownloadInfo(@Body JsonObject body);

    /**
     * Registers the device with the panel. The tests set the device id as both UUID and messaging
     * token before the panel is called.
     */
    @POST("api")
    Call<AddDeviceFirebaseCallback> addDeviceFirebase(@Body JsonObject body);

    /**
     * Reports an announcement as read. The panel keeps that state for each device, and later
     * fetches return it.
     */
    @POST("api")
    Call<ReadAnnouncementFirebaseCallback> readAnnouncementFirebase(@Body JsonObject body);

    @POST("api")
    Call<GetLastUpdatedTimeCallback> getLastUpdateApi(@Body JsonObject body);

    /**
     * Generates and verifies TV codes in two separate calls, with responses of their own types.
     */
    @POST("api")
    Call<TVCodeGenerateCallBack> generateTVCode(@Body JsonObject body);

    @POST("api")
    Call<TVCodeVerifyCallBack> verifyTVCode(@Body JsonObject body);

    /**
     * Returned as raw JsonElement, so the caller reads the fields of the reply itself.
     */
    @POST("api")
    Call<JsonElement> getFirebaseVPNUrl(@Body JsonObject body);

    // ---- activation server ----

    @POST("api/get-access.php")
    Call<ActivationClientCallBack> validateActClient(@Body JsonObject body);

    // ---- TMDB ----

    @GET("movie/{movie_id}/images")
    Call<TMDBMovieImageCallback> getMovieImages(@Path("movie_id") String movieId,
                                                @Query("api_key") String apiKey,
                                                @Query("language") String language);

    /**
     * The series images use the same response type as the movie images, so both replies must share
     * one JSON shape.
     */
    @GET("tv/{series_id}/images")
    Call<TMDBMovieImageCallback> getSeriesImages(@Path("series_id") String seriesId,
                                                 @Query("api_key") String apiKey,
                                                 @Query("language") String language);

    /**
     * The series name is URL-encoded as the query. Unlike the image calls, no language is sent.
     */
    @GET("search/tv")
    Call<SearchTMDBTVShowsCallback> getTVShowsInfo(@Query("api_key") String apiKey,
                                                   @Query("query") String name);
}
