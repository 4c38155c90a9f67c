/*
 * Builds LoginViewModel instances from four dependency providers. The providers are stored once,
 * by the constructor or by create, and each get call pulls one value from each of them in
 * constructor order and passes the values to newInstance. No other state is shared, so one factory
 * can serve repeated requests. The login and settings providers have the same type and are told
 * apart only by position.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;


/**
 * Exposes view model creation through the dagger Provider interface used by the dependency graph.
 */
public final class LoginViewModel_Factory implements dagger.internal.Provider<LoginViewModel> {
  /**
   * Supplier of the login preferences; it comes first in every argument list here.
   */
  private final dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider;

  /**
   * Supplier of the settings preferences; it comes second, right after the login one.
   */
  private final dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider;

  private final dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider;

  private final dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider;

  public LoginViewModel_Factory(dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.loginValidationRepositoryProvider = loginValidationRepositoryProvider;
  }

  /**
   * Queries the providers on each call, so the values a view model receives depend on each
   * provider's own scoping.
   */
  @Override
  public LoginViewModel get() {
    return newInstance(loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get(), authRepoProvider.get(), loginValidationRepositoryProvider.get());
  }

  /**
   * Mirrors the constructor argument for argument; keep the two preference providers in this
   * order.
   */
  public static LoginViewModel_Factory create(dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    return new LoginViewModel_Factory(loginSharedPrefsProvider, settingsSharedPrefsProvider, authRepoProvider, loginValidationRepositoryProvider);
  }

  /**
   * Lets callers that already hold the four dependencies build a view model without providers.
   */
  public static LoginViewModel newInstance(SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs, AuthRepositoryInterface authRepo,
      LoginValidationRepository loginValidationRepository) {
    return new LoginViewModel(loginSharedPrefs, settingsSharedPrefs, authRepo, loginValidationRepository);
  }
}
