/*
 * Produces LoginValidationRepository objects from five suppliers: a MyCustomRepositoryClass, an
 * AuthRepositoryInterface, a Context and two SharedPreferences. get() asks each supplier for one
 * value and passes the five values to newInstance, which calls the repository's constructor, so
 * each call yields a new repository.
 */
package com.dalredor.megatvsapphiretvboxapp.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;


@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoginValidationRepository_Factory implements dagger.internal.Provider<LoginValidationRepository> {
  private final dagger.internal.Provider<MyCustomRepositoryClass> repoProvider;

  private final dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider;

  private final dagger.internal.Provider<Context> contextProvider;

  // This supplier and settingsSharedPrefsProvider both have the type Provider<SharedPreferences>;
  // only their position tells them apart.
  private final dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider;

  private final dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider;

  // The login preferences come fourth and the settings preferences fifth. Swapping those two
  // arguments still compiles but gives each role the other's preferences.
  public LoginValidationRepository_Factory(dagger.internal.Provider<MyCustomRepositoryClass> repoProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<Context> contextProvider,
      dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider) {
    this.repoProvider = repoProvider;
    this.authRepoProvider = authRepoProvider;
    this.contextProvider = contextProvider;
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
  }

  @Override
  public LoginValidationRepository get() {
    // The supplier calls follow newInstance's parameter list, so the two preference values must
    // stay in login-then-settings order here as well.
    return newInstance(repoProvider.get(), authRepoProvider.get(), contextProvider.get(), loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get());
  }

  // Keeps the constructor's parameter order and only stores the suppliers.
  public static LoginValidationRepository_Factory create(
      dagger.internal.Provider<MyCustomRepositoryClass> repoProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<Context> contextProvider,
      dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider) {
    return new LoginValidationRepository_Factory(repoProvider, authRepoProvider, contextProvider, loginSharedPrefsProvider, settingsSharedPrefsProvider);
  }

  public static LoginValidationRepository newInstance(MyCustomRepositoryClass repo,
      AuthRepositoryInterface authRepo, Context context, SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs) {
    return new LoginValidationRepository(repo, authRepo, context, loginSharedPrefs, settingsSharedPrefs);
  }
}
