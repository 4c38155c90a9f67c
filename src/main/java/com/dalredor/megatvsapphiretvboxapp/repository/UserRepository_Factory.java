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
public final class UserRepository_Factory implements d_2<UserRepository> {
  private final d_2<MyCustomRepositoryClass> repoProvider;

  private final d_2<AuthRepositoryInterface> authRepoProvider;

  private final d_2<Context> contextProvider;

  public UserRepository_Factory(d_2<MyCustomRepositoryClass> repoProvider,
      d_2<AuthRepositoryInterface> authRepoProvider, d_2<Context> contextProvider) {
    this.repoProvider = repoProvider;
    this.authRepoProvider = authRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    // Suppliers are called in the same order as the constructor parameters: repo, auth repo, then
    // context.
    return newInstance(repoProvider.get(), authRepoProvider.get(), contextProvider.get());
  }

  // Returns a new factory on every call. Only the input-free factories share a single instance.
  public static UserRepository_Factory create(d_2<MyCustomRepositoryClass> repoProvider,
      d_2<AuthRepositoryInterface> authRepoProvider, d_2<Context> contextProvider) {
    return new UserRepository_Factory(repoProvider, authRepoProvider, contextProvider);
  }

  public static UserRepository newInstance(MyCustomRepositoryClass repo,
      AuthRepositoryInterface authRepo, Context context) {
    return new UserRepository(repo, authRepo, context);
  }
}
