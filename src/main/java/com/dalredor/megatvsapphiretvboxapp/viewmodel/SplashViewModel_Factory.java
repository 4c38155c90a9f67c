package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository;

import n5.d_2;

/**
 * Five sources, including both repositories. Each get() constructs a new SplashViewModel, and
 * nothing is reused.
 */
public final class SplashViewModel_Factory implements d_2<SplashViewModel> {
  private final d_2<SharedPreferences> loginSharedPrefsProvider;

  private final d_2<SharedPreferences> settingsSharedPrefsProvider;

  private final d_2<AuthRepositoryInterface> authRepoProvider;

  private final d_2<UserRepository> userRepoProvider;

  private final d_2<LoginValidationRepository> loginValidationRepositoryProvider;

  /**
   * Login and settings preferences share a type, so swapping them here compiles but hands each the
   * other's store.
   */
  public SplashViewModel_Factory(d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider,
      d_2<AuthRepositoryInterface> authRepoProvider, d_2<UserRepository> userRepoProvider,
      d_2<LoginValidationRepository> loginValidationRepositoryProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.loginValidationRepositoryProvider = loginValidationRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // Each source is read once per call, in parameter order, and a failing source stops creation.
    return newInstance(loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get(), authRepoProvider.get(), userRepoProvider.get(), loginValidationRepositoryProvider.get());
  }

  public static SplashViewModel_Factory create(d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider,
      d_2<AuthRepositoryInterface> authRepoProvider, d_2<UserRepository> userRepoProvider,
      d_2<LoginValidationRepository> loginValidationRepositoryProvider) {
    return new SplashViewModel_Factory(loginSharedPrefsProvider, settingsSharedPrefsProvider, authRepoProvider, userRepoProvider, loginValidationRepositoryProvider);
  }

  /**
   * Argument order mirrors the SplashViewModel constructor. Callers with ready values can skip the
   * factory.
   */
  public static SplashViewModel newInstance(SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs, AuthRepositoryInterface authRepo,
      UserRepository userRepo, LoginValidationRepository loginValidationRepository) {
    return new SplashViewModel(loginSharedPrefs, settingsSharedPrefs, authRepo, userRepo, loginValidationRepository);
  }
}
