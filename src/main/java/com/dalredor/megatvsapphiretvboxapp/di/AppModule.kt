package com.dalredor.megatvsapphiretvboxapp.di

import android.content.Context
import android.content.SharedPreferences
import com.dalredor.megatvsapphiretvboxapp.impl.AuthRepositoryInterfaceImpl
import com.dalredor.megatvsapphiretvboxapp.interceptor.BaseURLInterceptorSBP
import com.dalredor.megatvsapphiretvboxapp.interceptor.BaseUrlInterceptor
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface
import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's singleton bindings: the two preference files, one OkHttp client + Retrofit + AuthAPI
 * for the playlist server (login) and one set for the SBP panel, the auth repository and the
 * database repository. The generated DaggerMyCustomApplicationClass_HiltComponents_SingletonC
 * calls these through the AppModule_*Factory classes.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    @Named("login")
    fun provideLoginSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        return context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    @Named("settings")
    fun provideSettingsSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        return context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
    }

    /** Client for the playlist server; BaseUrlInterceptor points each request at the saved server URL. */
    @Provides
    @Singleton
    @Named("login")
    fun provideOkHttpClient(baseUrlInterceptor: BaseUrlInterceptor): OkHttpClient {
        // Redirects are not followed: safeApiCall reads 301/302 and their Location itself.
        return OkHttpClient.Builder()
            .addInterceptor(baseUrlInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .build()
    }

    /** Client for the SBP panel; BaseURLInterceptorSBP points each request at AppConst.SBP_PANEL_BASE_URL. */
    @Provides
    @Singleton
    @Named("sbp")
    fun provideOkHttpClientSBPPanel(baseURLInterceptorSBP: BaseURLInterceptorSBP): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(baseURLInterceptorSBP)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .build()
    }

    @Provides
    @Singleton
    @Named("login")
    fun provideRetrofit_LOGIN_URL(@Named("login") okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrlOf(AppConst.SERVER_URL_FOR_MULTI_USER))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    @Named("sbp")
    fun provideRetrofit_SBP_PANEL_BASE_URL(@Named("sbp") okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrlOf(AppConst.SBP_PANEL_BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    @Named("login")
    fun provideLoginApi(@Named("login") retrofit: Retrofit): AuthAPI {
        return retrofit.create(AuthAPI::class.java)
    }

    @Provides
    @Singleton
    @Named("sbp")
    fun provideSBPPanelApi(@Named("sbp") retrofit: Retrofit): AuthAPI {
        return retrofit.create(AuthAPI::class.java)
    }

    @Provides
    fun provideAuthRepository(authRepositoryInterfaceImpl: AuthRepositoryInterfaceImpl): AuthRepositoryInterface {
        return authRepositoryInterfaceImpl
    }

    @Provides
    @Singleton
    fun provideMyCustomRepositoryClassObj(): MyCustomRepositoryClass {
        return MyCustomRepositoryClass()
    }

    /**
     * The URL is formatted as the interceptors format it. The interceptors replace scheme, host and
     * port of every request with the current setting, so the base URL only has to be a valid one:
     * while no server is saved yet, the interceptors' own stand-in is used.
     */
    private fun baseUrlOf(url: String?): String {
        var hostUrl = (url ?: "").lowercase(Locale.getDefault())
        if (!hostUrl.startsWith("http://") && !hostUrl.startsWith("https://")) {
            hostUrl = "http://$hostUrl"
        }
        if (!hostUrl.endsWith("/")) {
            hostUrl = "$hostUrl/"
        }
        return if (hostUrl.toHttpUrlOrNull() != null) hostUrl else "http://abc.com/"
    }
}
