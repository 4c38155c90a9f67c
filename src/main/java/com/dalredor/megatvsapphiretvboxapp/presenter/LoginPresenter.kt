/*
 * Sends login and token requests to the server through Retrofit and reports each outcome to a
 * LoginInterface listener. Every method follows the same path: it builds a Retrofit instance with
 * Common.retrofitObject, creates the RetrofitPost service, enqueues one asynchronous call, and
 * turns a success, an HTTP error or a network failure into a listener callback. If no Retrofit
 * instance can be built, a stopLoader variant is called instead and no request is made. On a 301
 * or 302, the two validateLogin variants save the base URL from the Location header in
 * SharedPreferences and then call themselves again. The listener and context are both nullable, so
 * when they are null, most reports are skipped without notice.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

import android.content.Context
import android.content.SharedPreferences
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallback
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStream
import com.dalredor.megatvsapphiretvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.dalredor.megatvsapphiretvboxapp.interfaces.LoginInterface
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.webrequest.RetrofitPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Holds no request state between calls apart from the two preference fields, which only the
 * redirect branches set.
 */
class LoginPresenter(val loginInteface: LoginInterface?, val context: Context?) {
    /**
     * Opened lazily on the first redirect; it stays null until a 301 or 302 arrives.
     */
    private var loginPreferencesServerURl: SharedPreferences? = null
    /**
     * Editor taken from the preferences above, reassigned on every redirect.
     */
    private var loginPreferencesServerURlPut: SharedPreferences.Editor? = null

    /**
     * Asks the server for a token from username and password. A non-2xx response and a network
     * failure both report the same network-error string, so the listener cannot tell them apart.
     */
    fun validateAndGetAuthTokenOneStream(username: String?, password: String?) {

        // The !! turns a null from retrofitObject into an exception, and the catch maps that and
        // any other exception to null, so the single null check below covers both cases.
        val retrofitInstance = try {
            Common.retrofitObject(context)!!
        } catch (e: Exception) {
            null
        }

        if (retrofitInstance != null) {

            val service = retrofitInstance.create(RetrofitPost::class.java)
            val call = service.validateAndGetAuthTokenOneStream(username, password)
            // With a null call, nothing is enqueued and the listener gets no callback at all.
            call?.enqueue(object : Callback<LoginCallbackOneStreamAuthToken?> {
                override fun onFailure(
                    call: Call<LoginCallbackOneStreamAuthToken?>,
                    t: Throwable
                ) {
                    loginInteface?.validateOneStreamAuthTokenFailed(
                        context?.resources?.getString(R.string.network_error_connection)
                    )
                }

                override fun onResponse(
                    call: Call<LoginCallbackOneStreamAuthToken?>,
                    response: Response<LoginCallbackOneStreamAuthToken?>
                ) {
                    if (response.isSuccessful) {
                        // The body is passed on as it is, even when it is null.
                        loginInteface?.validateOneStreamAuthTokenSuccess(response.body())
                    } else {
                        loginInteface?.validateOneStreamAuthTokenFailed(
                            context?.resources?.getString(R.string.network_error_connection)
                        )
                    }
                }

            })
        } else {
            loginInteface?.stopLoader(context?.resources?.getString(R.string.url_not_working))
        }

    }


    /**
     * Checks the credentials against the player API. This variant handles 404, redirects and other
     * errors separately.
     */
    fun validateLogin(username: String?, password: String?) {

        val retrofitInstance = try {
            Common.retrofitObject(context)!!
        } catch (e: Exception) {
            null
        }

        if (retrofitInstance != null) {

            val service = retrofitInstance.create(RetrofitPost::class.java)
            // The content type from AppConst is sent as the first argument of the request.
            val call = service.validateLogin(AppConst.CONTENT_TYPE, username, password)
            call?.enqueue(object : Callback<LoginCallback?> {
                override fun onFailure(call: Call<LoginCallback?>, t: Throwable) {
                    loginInteface?.magFailedtoLogin(
                        context?.resources?.getString(R.string.network_error_connection)
                    )


                }

                override fun onResponse(
                    call: Call<LoginCallback?>,
                    response: Response<LoginCallback?>
                ) {


                    if (response.isSuccessful) {

                        loginInteface?.validateLogin(
                            response.body(),
                            AppConst.VALIDATE_LOGIN
                        )
                    } else {

                        // A 404 is treated as a wrong server address rather than as bad
                        // credentials.
                        if (response.code() == 404) {
                            loginInteface?.magFailedtoLogin(
                                context?.resources?.getString(R.string.invalid_server_url)
                            )

                        } else if (response.code() == 301 || response.code() == 302) {

                            // Save the redirected server base URL and retry the login against it
                            val locationString =
                                response.raw().header("Location").toString()
                            val split: Array<String> = locationString.split("/player_api.php".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()

                            // Needs a non-null context at this point. A null one throws inside the
                            // Retrofit callback.
                            loginPreferencesServerURl = context!!.getSharedPreferences(
                                AppConst.LOGIN_SHARED_PREFERENCE_SERVER_URL,
                                Context.MODE_PRIVATE
                            )
                            loginPreferencesServerURlPut = loginPreferencesServerURl?.edit()
                            loginPreferencesServerURlPut?.putString(
                                AppConst.LOGIN_PREF_SERVER_URL_MAG,
                                split[0]
                            )
                            // apply() updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            loginPreferencesServerURlPut?.apply()

                            try {
                                // Starts a completely new request. Each further redirect response
                                // triggers another call, so a chain of redirects is followed one
                                // request at a time.
                                validateLogin(username, password)
                            } catch (e: IOException) {
                                e.printStackTrace()

                                loginInteface?.magFailedtoLogin(
                                    "ERROR Code 301 || 302: " + AppConst.NETWORK_ERROR_OCCURED
                                )

                            }


                        } else if (response.body() == null)
                            // For unsuccessful responses, Retrofit's body() is null, so any status
                            // other than 404, 301 or 302 ends up here and reports an empty
                            // message.
                            loginInteface?.magFailedtoLogin("")

                    }
                }

            })
        } else {
            loginInteface?.stopLoader(context?.resources?.getString(R.string.url_not_working))
        }

    }


    /**
     * Same flow as validateLogin, but the urls list is passed unchanged to every listener
     * callback, and the MultiDNS callbacks are used in place of the plain ones.
     */
    fun validateLoginMultiDns(username: String?, password: String?, urls: ArrayList<String>?) {

        val retrofitInstance = try {
            Common.retrofitObject(context)!!
        } catch (e: Exception) {
            null
        }

        if (retrofitInstance != null) {

            val service = retrofitInstance.create(RetrofitPost::class.java)
            val call = service.validateLogin(AppConst.CONTENT_TYPE, username, password)
            call?.enqueue(object : Callback<LoginCallback?> {
                override fun onFailure(call: Call<LoginCallback?>, t: Throwable) {
                    // A network failure reports the connection-error string together with the
                    // list.
                    loginInteface?.magFailedtoLoginMultiDNS(
                        urls,
                        context?.resources?.getString(R.string.network_error_connection)
                    )


                }

                override fun onResponse(
                    call: Call<LoginCallback?>,
                    response: Response<LoginCallback?>
                ) {


                    if (response.isSuccessful) {

                        loginInteface?.validateloginMultiDNS(
                            response.body(),
                            AppConst.VALIDATE_LOGIN,
                            urls
                        )
                    } else {

                        if (response.code() == 404) {
                            loginInteface?.magFailedtoLoginMultiDNS(
                                urls,
                                context?.resources?.getString(R.string.invalid_server_url)
                            )

                        } else if (response.code() == 301 || response.code() == 302) {

                            // Save the redirected server base URL and retry the login against it
                            val locationString =
                                response.raw().header("Location").toString()
                            // Splits the Location header the same way as validateLogin and stores
                            // split[0] under the same preference key.
                            val split: Array<String> = locationString.split("/player_api.php".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()

                            loginPreferencesServerURl = context!!.getSharedPreferences(
                                AppConst.LOGIN_SHARED_PREFERENCE_SERVER_URL,
                                Context.MODE_PRIVATE
                            )
                            loginPreferencesServerURlPut = loginPreferencesServerURl?.edit()
                            loginPreferencesServerURlPut?.putString(
                                AppConst.LOGIN_PREF_SERVER_URL_MAG,
                                split[0]
                            )
                            loginPreferencesServerURlPut?.apply()

                            try {
                                // Retries with the same urls list, so the list reaches the
                                // listener unchanged whatever number of redirects occur.
                                validateLoginMultiDns(username, password, urls)
                            } catch (e: IOException) {
                                e.printStackTrace()

                                loginInteface?.magFailedtoLoginMultiDNS(
                                    urls,
                                    "ERROR Code 301 || 302: " + AppConst.NETWORK_ERROR_OCCURED
                                )

                            }


                        } else if (response.body() == null)
                            // The empty-body case reports a fixed literal here, not an empty
                            // string.
                            loginInteface?.magFailedtoLoginMultiDNS(
                                urls,
                                "No Response from server"
                            )

                    }
                }

            })
        } else {
            // Unlike the other methods, this skips the listener entirely when the context is null,
            // because the message is read from it.
            context?.let { loginInteface?.stopLoaderMultiDNS(urls, it.resources.getString(R.string.url_not_working)) }
        }

    }

    /**
     * Logs in with a token alone. There is no handling of redirects or 404, so every non-2xx
     * response reports the network-error string through magFailedtoLogin.
     */
    fun validateLoginOneStream(token: String?) {

        val retrofitInstance = try {
            Common.retrofitObject(context)!!
        } catch (e: Exception) {
            null
        }


        if (retrofitInstance != null) {
            val service = retrofitInstance.create(RetrofitPost::class.java)
            val call = service.validateLoginOneStream(token)
            call?.enqueue(object : Callback<LoginCallbackOneStream?> {
                override fun onFailure(call: Call<LoginCallbackOneStream?>, t: Throwable) {
                    loginInteface?.magFailedtoLogin(
                        context?.resources?.getString(R.string.network_error_connection)
                    )
                }

                override fun onResponse(
                    call: Call<LoginCallbackOneStream?>,
                    response: Response<LoginCallbackOneStream?>
                ) {
                    if (response.isSuccessful) {
                        // The raw body goes to validateLoginOneStreamAPI, where it may be null.
                        loginInteface?.validateLoginOneStreamAPI(response.body())
                    } else {
                        loginInteface?.magFailedtoLogin(
                            context?.resources?.getString(R.string.network_error_connection)
                        )
                    }

                }

            })
        } else {
            loginInteface?.stopLoader(context?.resources?.getString(R.string.url_not_working))
        }


    }

    /**
     * Overload of the token request that passes the urls list along, but only on the two failure
     * paths.
     */
    fun validateAndGetAuthTokenOneStream(
        username: String?,
        password: String?,
        urls: ArrayList<String>?
    ) {

        val retrofitInstance = try {
            Common.retrofitObject(context)!!
        } catch (e: Exception) {
            null
        }

        if (retrofitInstance != null) {

            val service = retrofitInstance.create(RetrofitPost::class.java)
            val call = service.validateAndGetAuthTokenOneStream(username, password)
            call?.enqueue(object : Callback<LoginCallbackOneStreamAuthToken?> {
                override fun onFailure(
                    call: Call<LoginCallbackOneStreamAuthToken?>,
                    t: Throwable
                ) {
                    // The failure callback here takes the list as its second argument.
                    loginInteface?.validateOneStreamAuthTokenFailed(
                        context?.resources?.getString(R.string.network_error_connection), urls
                    )
                }

                override fun onResponse(
                    call: Call<LoginCallbackOneStreamAuthToken?>,
                    response: Response<LoginCallbackOneStreamAuthToken?>
                ) {
                    if (response.isSuccessful) {
                        // Success uses the same callback as the overload without urls, so the list
                        // is not passed on.
                        loginInteface?.validateOneStreamAuthTokenSuccess(response.body())
                    } else {
                        loginInteface?.validateOneStreamAuthTokenFailed(
                            context?.resources?.getString(R.string.network_error_connection),
                            urls
                        )

                    }
                }

            })
        } else {
            // When Retrofit cannot be built, the plain stopLoader is called and the urls list is
            // dropped.
            loginInteface?.stopLoader(context?.resources?.getString(R.string.url_not_working))
        }
    }

}
