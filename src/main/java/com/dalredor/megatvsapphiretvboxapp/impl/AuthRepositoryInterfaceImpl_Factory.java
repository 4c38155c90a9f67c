/*
 * Supplies AuthRepositoryInterfaceImpl objects for dependency injection. The three suppliers are
 * stored at construction. Each get() asks every supplier for a value and passes the results to
 * newInstance, which calls the repository's constructor. Nothing is cached here, so every get()
 * returns a new repository.
 */
package com.dalredor.megatvsapphiretvboxapp.impl;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI;


@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AuthRepositoryInterfaceImpl_Factory implements dagger.internal.Provider<AuthRepositoryInterfaceImpl> {
  // Yields the AuthAPI that becomes the repository constructor's first argument.
  private final dagger.internal.Provider<AuthAPI> apiServiceLoginProvider;

  private final dagger.internal.Provider<AuthAPI> apiServiceSBPProvider;

  private final dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider;

  // Both API suppliers have the type dagger.internal.Provider<AuthAPI>. Swapping them still compiles but gives each
  // role the other's object, so keep this order.
  public AuthRepositoryInterfaceImpl_Factory(dagger.internal.Provider<AuthAPI> apiServiceLoginProvider,
      dagger.internal.Provider<AuthAPI> apiServiceSBPProvider,
      dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider) {
    this.apiServiceLoginProvider = apiServiceLoginProvider;
    this.apiServiceSBPProvider = apiServiceSBPProvider;
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
  }

  @Override
  public AuthRepositoryInterfaceImpl get() {
    return newInstance(apiServiceLoginProvider.get(), apiServiceSBPProvider.get(), loginSharedPrefsProvider.get());
  }

  // Only wraps the three suppliers; none of them is called until get() runs.
  public static AuthRepositoryInterfaceImpl_Factory create(
      dagger.internal.Provider<AuthAPI> apiServiceLoginProvider, dagger.internal.Provider<AuthAPI> apiServiceSBPProvider,
      dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider) {
    return new AuthRepositoryInterfaceImpl_Factory(apiServiceLoginProvider, apiServiceSBPProvider, loginSharedPrefsProvider);
  }

  // Static path for callers that already hold the three values; it builds the repository without
  // touching any supplier.
  public static AuthRepositoryInterfaceImpl newInstance(AuthAPI apiServiceLogin,
      AuthAPI apiServiceSBP, SharedPreferences loginSharedPrefs) {
    return new AuthRepositoryInterfaceImpl(apiServiceLogin, apiServiceSBP, loginSharedPrefs);
  }
}
