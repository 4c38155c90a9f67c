package com.dalredor.megatvsapphiretvboxapp.repository;

import android.content.Context;

import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;

import n5.d_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ImportDataRepository_Factory implements d_2<ImportDataRepository> {
  private final d_2<MyCustomRepositoryClass> repoProvider;

  private final d_2<AuthRepositoryInterface> authRepoProvider;

  private final d_2<UserRepository> userRepoProvider;

  private final d_2<Context> contextProvider;

  public ImportDataRepository_Factory(d_2<MyCustomRepositoryClass> repoProvider,
      d_2<AuthRepositoryInterface> authRepoProvider, d_2<UserRepository> userRepoProvider,
      d_2<Context> contextProvider) {
    this.repoProvider = repoProvider;
    this.authRepoProvider = authRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImportDataRepository get() {
    // Suppliers are called in constructor order: repo, auth repo, user repo, then context.
    return newInstance(repoProvider.get(), authRepoProvider.get(), userRepoProvider.get(), contextProvider.get());
  }

  public static ImportDataRepository_Factory create(
      d_2<MyCustomRepositoryClass> repoProvider, d_2<AuthRepositoryInterface> authRepoProvider,
      d_2<UserRepository> userRepoProvider, d_2<Context> contextProvider) {
    return new ImportDataRepository_Factory(repoProvider, authRepoProvider, userRepoProvider, contextProvider);
  }

  // Builds the repository from inputs the caller already holds, without going through the
  // suppliers.
  public static ImportDataRepository newInstance(MyCustomRepositoryClass repo,
      AuthRepositoryInterface authRepo, UserRepository userRepo, Context context) {
    return new ImportDataRepository(repo, authRepo, userRepo, context);
  }
}
