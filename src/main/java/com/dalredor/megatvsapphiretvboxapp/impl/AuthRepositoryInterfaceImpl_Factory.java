package com.dalredor.megatvsapphiretvboxapp.impl;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI;

import n5.d_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AuthRepositoryInterfaceImpl_Factory implements d_2<AuthRepositoryInterfaceImpl> {
  private final d_2<AuthAPI> apiServiceLoginProvider;

  private final d_2<AuthAPI> apiServiceSBPProvider;

  private final d_2<SharedPreferences> loginSharedPrefsProvider;

  // Both API suppliers have the type d_2<AuthAPI>. Swapping them still compiles but gives each
  // role the other's object, so keep this order.
  public AuthRepositoryInterfaceImpl_Factory(d_2<AuthAPI> apiServiceLoginProvider,
      d_2<AuthAPI> apiServiceSBPProvider,
      d_2<SharedPreferences> loginSharedPrefsProvider) {
    this.apiServiceLoginProvider = apiServiceLoginProvider;
    this.apiServiceSBPProvider = apiServiceSBPProvider;
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
  }

  @Override
  public AuthRepositoryInterfaceImpl get() {
    // Arguments are fetched left to right: login API, SBP API, then preferences.
    return newInstance(apiServiceLoginProvider.get(), apiServiceSBPProvider.get(), loginSharedPrefsProvider.get());
  }

  public static AuthRepositoryInterfaceImpl_Factory create(
      d_2<AuthAPI> apiServiceLoginProvider, d_2<AuthAPI> apiServiceSBPProvider,
      d_2<SharedPreferences> loginSharedPrefsProvider) {
    return new AuthRepositoryInterfaceImpl_Factory(apiServiceLoginProvider, apiServiceSBPProvider, loginSharedPrefsProvider);
  }

  public static AuthRepositoryInterfaceImpl newInstance(AuthAPI apiServiceLogin,
      AuthAPI apiServiceSBP, SharedPreferences loginSharedPrefs) {
    return new AuthRepositoryInterfaceImpl(apiServiceLogin, apiServiceSBP, loginSharedPrefs);
  }
}
