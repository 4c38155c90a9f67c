/*
 * Builds SplashViewModel instances from five dependency providers: the login and settings
 * preferences, the auth repository, the user repository and the login validation repository. The
 * providers are saved once, by the constructor or by the static create, and each get call reads
 * all five in constructor order and passes the results to newInstance. That method is the single
 * place where the view model constructor is called, so a change to its signature touches only
 * newInstance and the argument lists around it. The two preference providers share a type and are
 * distinguished only by order.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository;


/**
 * Implements the dagger Provider contract, letting the dependency graph obtain a SplashViewModel
 * through get.
 */
public final class SplashViewModel_Factory implements dagger.internal.Provider<SplashViewModel> {
  private final dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider;

  private final dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider;

  /**
   * Auth repository supplier; this factory and the import factory take one, while the multi-user
   * factory does not.
   */
  private final dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider;

  /**
   * User repository supplier, passed fourth, after the auth repository.
   */
  private final dagger.internal.Provider<UserRepository> userRepoProvider;

  private final dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider;

  public SplashViewModel_Factory(dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<UserRepository> userRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.loginValidationRepositoryProvider = loginValidationRepositoryProvider;
  }

  /**
   * Reads every provider on each call instead of caching, so a second get returns a new view model
   * built from whatever the providers supply then.
   */
  @Override
  public SplashViewModel get() {
    return newInstance(loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get(), authRepoProvider.get(), userRepoProvider.get(), loginValidationRepositoryProvider.get());
  }

  /**
   * Same contract as the constructor; the argument order must match it, since two arguments share
   * a type.
   */
  public static SplashViewModel_Factory create(dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<UserRepository> userRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    return new SplashViewModel_Factory(loginSharedPrefsProvider, settingsSharedPrefsProvider, authRepoProvider, userRepoProvider, loginValidationRepositoryProvider);
  }

  /**
   * Builds the view model from five ready values without going through providers.
   */
  public static SplashViewModel newInstance(SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs, AuthRepositoryInterface authRepo,
      UserRepository userRepo, LoginValidationRepository loginValidationRepository) {
    return new SplashViewModel(loginSharedPrefs, settingsSharedPrefs, authRepo, userRepo, loginValidationRepository);
  }
}
