package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository;

import n5.d_2;

/**
 * Four sources and no auth repository. Each get() constructs a new MultiUserViewModel.
 */
public final class MultiUserViewModel_Factory implements d_2<MultiUserViewModel> {
  private final d_2<SharedPreferences> loginSharedPrefsProvider;

  private final d_2<SharedPreferences> settingsSharedPrefsProvider;

  private final d_2<UserRepository> userRepoProvider;

  private final d_2<LoginValidationRepository> loginValidationRepositoryProvider;

  /**
   * Login and settings preferences share a type, so a swap here compiles and misroutes both
   * stores.
   */
  public MultiUserViewModel_Factory(d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider, d_2<UserRepository> userRepoProvider,
      d_2<LoginValidationRepository> loginValidationRepositoryProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
    this.userRepoProvider = userRepoProvider;
    this.loginValidationRepositoryProvider = loginValidationRepositoryProvider;
  }

  @Override
  public MultiUserViewModel get() {
    // Each source is read once per call, in parameter order.
    return newInstance(loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get(), userRepoProvider.get(), loginValidationRepositoryProvider.get());
  }

  public static MultiUserViewModel_Factory create(d_2<SharedPreferences> loginSharedPrefsProvider,
      d_2<SharedPreferences> settingsSharedPrefsProvider, d_2<UserRepository> userRepoProvider,
      d_2<LoginValidationRepository> loginValidationRepositoryProvider) {
    return new MultiUserViewModel_Factory(loginSharedPrefsProvider, settingsSharedPrefsProvider, userRepoProvider, loginValidationRepositoryProvider);
  }

  /**
   * Argument order mirrors the MultiUserViewModel constructor. Callers with ready values can skip
   * the factory.
   */
  public static MultiUserViewModel newInstance(SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs, UserRepository userRepo,
      LoginValidationRepository loginValidationRepository) {
    return new MultiUserViewModel(loginSharedPrefs, settingsSharedPrefs, userRepo, loginValidationRepository);
  }
}
