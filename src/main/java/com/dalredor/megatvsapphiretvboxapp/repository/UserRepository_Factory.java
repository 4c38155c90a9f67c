/*
 * Produces UserRepository objects from three suppliers: a MyCustomRepositoryClass, an
 * AuthRepositoryInterface and a Context. get() calls each supplier once and passes the values to
 * newInstance, which invokes the repository's constructor. No repository is cached, so each get()
 * returns a new one.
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
public final class UserRepository_Factory implements dagger.internal.Provider<UserRepository> {
  private final dagger.internal.Provider<MyCustomRepositoryClass> repoProvider;

  private final dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider;

  private final dagger.internal.Provider<Context> contextProvider;

  // All three supplier types differ, so passing the arguments in the wrong order is a compile
  // error, not a silent mix-up.
  public UserRepository_Factory(dagger.internal.Provider<MyCustomRepositoryClass> repoProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<Context> contextProvider) {
    this.repoProvider = repoProvider;
    this.authRepoProvider = authRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    return newInstance(repoProvider.get(), authRepoProvider.get(), contextProvider.get());
  }

  // Only wraps the suppliers; nothing is requested until get().
  public static UserRepository_Factory create(dagger.internal.Provider<MyCustomRepositoryClass> repoProvider,
      dagger.internal.Provider<AuthRepositoryInterface> authRepoProvider, dagger.internal.Provider<Context> contextProvider) {
    return new UserRepository_Factory(repoProvider, authRepoProvider, contextProvider);
  }

  // Builds from ready values without asking any supplier.
  public static UserRepository newInstance(MyCustomRepositoryClass repo,
      AuthRepositoryInterface authRepo, Context context) {
    return new UserRepository(repo, authRepo, context);
  }
}
