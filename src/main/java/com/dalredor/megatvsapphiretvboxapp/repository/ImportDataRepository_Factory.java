/*
 * Produces ImportDataRepository objects from four suppliers: a MyCustomRepositoryClass, an
 * AuthRepositoryInterface, a UserRepository and a Context. get() calls each supplier once, in
 * field order, and forwards the values to newInstance, which runs the repository's constructor.
 * Nothing is cached, so each call yields a new repository.
 */
package com.dalredor.megatvsapphiretvboxapp.repository;

import android.content.Context;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;


@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ImportDataRepository_Factory implements dagger.internal.Provider<ImportDataRepository> {
  private final dagger.internal.Provider<MyCustomRepositoryClass> repoProvider;

  private final dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider;

  private final dagger.internal.Provider<UserRepository> userRepoProvider;

  private final dagger.internal.Provider<Context> contextProvider;

  // The four suppliers have distinct types, so putting the arguments in the wrong order fails to
  // compile.
  public ImportDataRepository_Factory(dagger.internal.Provider<MyCustomRepositoryClass> repoProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<UserRepository> userRepoProvider,
      dagger.internal.Provider<Context> contextProvider) {
    this.repoProvider = repoProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImportDataRepository get() {
    return newInstance(repoProvider.get(), authRepoProvider.get(), userRepoProvider.get(), contextProvider.get());
  }

  // Static entry point that only wraps the suppliers; no value is requested until get().
  public static ImportDataRepository_Factory create(
      dagger.internal.Provider<MyCustomRepositoryClass> repoProvider, dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider,
      dagger.internal.Provider<UserRepository> userRepoProvider, dagger.internal.Provider<Context> contextProvider) {
    return new ImportDataRepository_Factory(repoProvider, authRepoProvider, userRepoProvider, contextProvider);
  }

  // Constructs the repository from values already in hand, skipping the suppliers.
  public static ImportDataRepository newInstance(MyCustomRepositoryClass repo,
      AuthRepositoryInterface authRepo, UserRepository userRepo, Context context) {
    return new ImportDataRepository(repo, authRepo, userRepo, context);
  }
}
