package com.dalredor.megatvsapphiretvboxapp.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;

import n5.d_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoginValidationRepository_Factory implements d_2<LoginValidationRepository> {
  private final d_2<MyCustomRepositoryClass> repoProvider;

  private final d_2<AuthRepositoryInterface> authRepoProvider;

  private final d_2<Context> contextProvider;

  private final d_2<SharedPreferences> loginSharedPrefsProvider;

  // The login and settings preferences share one type and are told apart only by position. Keep
  // them in the same order in the constructor, create and newInstance.
  private final d_2<SharedPreferences> settingsSharedPrefsProvider;

  public LoginValidationRepository_Factory(d_2<MyCustomRepositoryClass> repoProvider,
      d_2<AuthRepositoryInterface> authRepoProvider, d_2<Context> contextProvider,
      d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider) {
    this.repoProvider = repoProvider;
    this.authRepoProvider = authRepoProvider;
    this.contextProvider = contextProvider;
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
  }

  @Override
  public LoginValidationRepository get() {
    // Evaluated left to right: repo, auth repo, context, login prefs, then settings prefs.
    return newInstance(repoProvider.get(), authRepoProvider.get(), contextProvider.get(), loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get());
  }

  public static LoginValidationRepository_Factory create(
      d_2<MyCustomRepositoryClass> repoProvider,
      d_2<AuthRepositoryInterface> authRepoProvider, d_2<Context> contextProvider,
      d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider) {
    return new LoginValidationRepository_Factory(repoProvider, authRepoProvider, contextProvider, loginSharedPrefsProvider, settingsSharedPrefsProvider);
  }

  public static LoginValidationRepository newInstance(MyCustomRepositoryClass repo,
      AuthRepositoryInterface authRepo, Context context, SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs) {
    return new LoginValidationRepository(repo, authRepo, context, loginSharedPrefs, settingsSharedPrefs);
  }
}
