/*
 * Builds MultiUserViewModel instances from the login and settings preferences, the user repository
 * and the login validation repository. The constructor or create saves the four providers, and get
 * reads them in constructor order and forwards the results to newInstance, which simply invokes
 * the view model constructor. Unlike the login factory, no auth repository is involved here. Both
 * preference providers share one type, so argument position alone routes them.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository;


/**
 * Fulfils the dagger Provider contract so the graph can request a MultiUserViewModel without
 * touching its constructor.
 */
public final class MultiUserViewModel_Factory implements dagger.internal.Provider<MultiUserViewModel> {
  private final dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider;

  private final dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider;

  private final dagger.internal.Provider<UserRepository> userRepoProvider;

  private final dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider;

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public MultiUserViewModel_Factory(dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider, dagger.internal.Provider<UserRepository> userRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
    this.userRepoProvider = userRepoProvider;
    this.loginValidationRepositoryProvider = loginValidationRepositoryProvider;
  }

  /**
   * Resolves each provider at call time in the order the view model constructor expects them.
   */
  @Override
  public MultiUserViewModel get() {
    return newInstance(loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get(), userRepoProvider.get(), loginValidationRepositoryProvider.get());
  }

  /**
   * Static equivalent of the constructor with the same argument order.
   */
  public static MultiUserViewModel_Factory create(dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider, dagger.internal.Provider<UserRepository> userRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    return new MultiUserViewModel_Factory(loginSharedPrefsProvider, settingsSharedPrefsProvider, userRepoProvider, loginValidationRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold the four values.
   */
  public static MultiUserViewModel newInstance(SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs, UserRepository userRepo,
      LoginValidationRepository loginValidationRepository) {
    return new MultiUserViewModel(loginSharedPrefs, settingsSharedPrefs, userRepo, loginValidationRepository);
  }
}
