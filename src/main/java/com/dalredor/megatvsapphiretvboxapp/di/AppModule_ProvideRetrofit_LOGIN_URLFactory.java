/*
 * Builds the Retrofit for the login URL. get() takes an OkHttpClient from its provider and passes
 * it to AppModule.INSTANCE.provideRetrofit_LOGIN_URL. Which client arrives depends only on the
 * provider given to create or to the constructor.
 */
package com.dalredor.megatvsapphiretvboxapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideRetrofit_LOGIN_URLFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideRetrofit_LOGIN_URLFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Every call asks the provider and the module again.
    return provideRetrofit_LOGIN_URL(okHttpClientProvider.get());
  }

  public static AppModule_ProvideRetrofit_LOGIN_URLFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideRetrofit_LOGIN_URLFactory(okHttpClientProvider);
  }

  public static Retrofit provideRetrofit_LOGIN_URL(OkHttpClient okHttpClient) {
    // Throws if the module returns null, so get() never hands back a null Retrofit.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRetrofit_LOGIN_URL(okHttpClient));
  }
}
