/*
 * Supplies the AuthRepositoryInterface binding. get() asks the held provider for an
 * AuthRepositoryInterfaceImpl and hands it to AppModule.INSTANCE.provideAuthRepository, so callers
 * receive the implementation under its interface type. The static create and provideAuthRepository
 * let the module method be reached with or without a factory object.
 */
package com.dalredor.megatvsapphiretvboxapp.di;

import com.dalredor.megatvsapphiretvboxapp.impl.AuthRepositoryInterfaceImpl;
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideAuthRepositoryFactory implements Factory<AuthRepositoryInterface> {
  // Resolved lazily: nothing is built until get() runs, and each get() asks this provider again.
  private final Provider<AuthRepositoryInterfaceImpl> authRepositoryInterfaceImplProvider;

  public AppModule_ProvideAuthRepositoryFactory(Provider<AuthRepositoryInterfaceImpl> authRepositoryInterfaceImplProvider) {
    this.authRepositoryInterfaceImplProvider = authRepositoryInterfaceImplProvider;
  }

  @Override
  public AuthRepositoryInterface get() {
    return provideAuthRepository(authRepositoryInterfaceImplProvider.get());
  }

  public static AppModule_ProvideAuthRepositoryFactory create(Provider<AuthRepositoryInterfaceImpl> authRepositoryInterfaceImplProvider) {
    return new AppModule_ProvideAuthRepositoryFactory(authRepositoryInterfaceImplProvider);
  }

  public static AuthRepositoryInterface provideAuthRepository(AuthRepositoryInterfaceImpl authRepositoryInterfaceImpl) {
    // checkNotNullFromProvides throws if the module returns null, so get() never yields a null
    // repository.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthRepository(authRepositoryInterfaceImpl));
  }
}
