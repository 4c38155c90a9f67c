/*
 * Builds ImportDataViewModel instances from six dependency providers. The constructor or the
 * static create stores the providers, and each get call asks every provider for its current value,
 * then hands the six values to newInstance, which calls the view model constructor. The factory
 * keeps only the final provider references and never holds a view model itself. Two providers
 * share the SharedPreferences type, so only their position decides which one reaches which
 * constructor parameter.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.SharedPreferences;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;
import com.dalredor.megatvsapphiretvboxapp.repository.ImportDataRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository;


/**
 * Implements the dagger Provider contract, so the dependency graph can get a view model through
 * get without knowing its constructor.
 */
public final class ImportDataViewModel_Factory implements dagger.internal.Provider<ImportDataViewModel> {
  /**
   * Login preferences supplier, kept apart from settingsSharedPrefsProvider only by name and
   * position, since both carry the same type.
   */
  private final dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider;

  private final dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider;

  private final dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider;

  private final dagger.internal.Provider<UserRepository> userRepoProvider;

  private final dagger.internal.Provider<ImportDataRepository> importRepoProvider;

  private final dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider;

  public ImportDataViewModel_Factory(dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<UserRepository> userRepoProvider,
      dagger.internal.Provider<ImportDataRepository> importRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.importRepoProvider = importRepoProvider;
    this.loginValidationRepositoryProvider = loginValidationRepositoryProvider;
  }

  /**
   * Resolves all six providers at call time, in constructor parameter order, so each instance
   * receives what the providers return at that moment rather than values captured when the factory
   * was built.
   */
  @Override
  public ImportDataViewModel get() {
    return newInstance(loginSharedPrefsProvider.get(), settingsSharedPrefsProvider.get(), authRepoProvider.get(), userRepoProvider.get(), importRepoProvider.get(), loginValidationRepositoryProvider.get());
  }

  /**
   * Same as the constructor; arguments must keep this exact order, because swapping the two
   * SharedPreferences providers would still compile.
   */
  public static ImportDataViewModel_Factory create(
      dagger.internal.Provider<SharedPreferences> loginSharedPrefsProvider,
      dagger.internal.Provider<SharedPreferences> settingsSharedPrefsProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<UserRepository> userRepoProvider,
      dagger.internal.Provider<ImportDataRepository> importRepoProvider,
      dagger.internal.Provider<LoginValidationRepository> loginValidationRepositoryProvider) {
    return new ImportDataViewModel_Factory(loginSharedPrefsProvider, settingsSharedPrefsProvider, authRepoProvider, userRepoProvider, importRepoProvider, loginValidationRepositoryProvider);
  }

  /**
   * Builds the view model from values already in hand, skipping the providers.
   */
  public static ImportDataViewModel newInstance(SharedPreferences loginSharedPrefs,
      SharedPreferences settingsSharedPrefs, AuthRepositoryInterface authRepo,
      UserRepository userRepo, ImportDataRepository importRepo,
      LoginValidationRepository loginValidationRepository) {
    return new ImportDataViewModel(loginSharedPrefs, settingsSharedPrefs, authRepo, userRepo, importRepo, loginValidationRepository);
  }
}
