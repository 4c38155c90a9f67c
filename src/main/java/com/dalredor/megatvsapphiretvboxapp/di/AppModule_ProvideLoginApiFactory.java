/*
 * Builds the AuthAPI for login. get() takes a Retrofit from its provider and passes it to
 * AppModule.INSTANCE.provideLoginApi, which turns it into the API object.
 */
package com.dalredor.megatvsapphiretvboxapp.di;

import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideLoginApiFactory implements Factory<AuthAPI> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideLoginApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthAPI get() {
    // Each call fetches the Retrofit anew and calls the module again; no result is cached in this
    // class.
    return provideLoginApi(retrofitProvider.get());
  }

  public static AppModule_ProvideLoginApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideLoginApiFactory(retrofitProvider);
  }

  public static AuthAPI provideLoginApi(Retrofit retrofit) {
    // A null from the module ends in an exception instead of a null AuthAPI.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLoginApi(retrofit));
  }
}
