/*
 * Builds the AuthAPI for the SBP panel. get() takes a Retrofit from its provider and passes it to
 * AppModule.INSTANCE.provideSBPPanelApi. The result has the same AuthAPI type as the login API;
 * the two differ in the module method and in the Retrofit their provider supplies.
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
public final class AppModule_ProvideSBPPanelApiFactory implements Factory<AuthAPI> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideSBPPanelApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthAPI get() {
    // Each call fetches the Retrofit and calls the module again.
    return provideSBPPanelApi(retrofitProvider.get());
  }

  public static AppModule_ProvideSBPPanelApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideSBPPanelApiFactory(retrofitProvider);
  }

  public static AuthAPI provideSBPPanelApi(Retrofit retrofit) {
    // Throws on a null result from the module.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSBPPanelApi(retrofit));
  }
}
