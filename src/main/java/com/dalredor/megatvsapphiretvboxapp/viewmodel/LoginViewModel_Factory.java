package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;

import n5.d_2;

/**
 * Same pattern as the other factories, with four sources. Every get() constructs a new
 * LoginViewModel.
 */
public final class LoginViewModel_Factory implements d_2<LoginViewModel> {
  private final d_2<SharedPreferences> loginSharedPrefsProvider;

  private final d_2<SharedPreferences> settingsSharedPrefsProvider;

  private final d_2<AuthRepositoryInterface> authRepoProvider;

  private final d_2<LoginValidationRepository> loginValidationRepositoryProvider;

  /**
   * Login and settings preferences share a type, so their order is the only thing keeping them
   * apart.
   */
  public LoginViewModel_Factory(d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider,
      d_2<AuthRepositoryInterface> authRepoProvider,
      d_2<LoginValidationRepository> loginValidationRepositoryProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.loginValidationRepositoryProvider = loginValidationRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each source is read once per call, in parameter order.
    return newInstance(loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get(), authRepoProvider.get(), loginValidationRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider,
      d_2<AuthRepositoryInterface> authRepoProvider,
      d_2<LoginValidationRepository> loginValidationRepositoryProvider) {
    return new LoginViewModel_Factory(loginSharedPrefsProvider, settingsSharedPrefsProvider, authRepoProvider, loginValidationRepositoryProvider);
  }

  /**
   * Argument order mirrors the LoginViewModel constructor. Callers with ready values can skip the
   * factory.
   */
  public static LoginViewModel newInstance(SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs, AuthRepositoryInterface authRepo,
      LoginValidationRepository loginValidationRepository) {
    return new LoginViewModel(loginSharedPrefs, settingsSharedPrefs, authRepo, loginValidationRepository);
  }
}
