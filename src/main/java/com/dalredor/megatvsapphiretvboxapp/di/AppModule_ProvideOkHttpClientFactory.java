/*
 * Builds the OkHttpClient that carries a BaseUrlInterceptor. get() takes the interceptor from its
 * provider and passes it to AppModule.INSTANCE.provideOkHttpClient. The SBP panel factory yields a
 * second client of the same OkHttpClient type, built by a different module method around
 * BaseURLInterceptorSBP.
 */
package com.dalredor.megatvsapphiretvboxapp.di;

import com.dalredor.megatvsapphiretvboxapp.interceptor.BaseUrlInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<BaseUrlInterceptor> baseUrlInterceptorProvider;

  public AppModule_ProvideOkHttpClientFactory(Provider<BaseUrlInterceptor> baseUrlInterceptorProvider) {
    this.baseUrlInterceptorProvider = baseUrlInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is fetched on every call and the module builds a fresh client; nothing is
    // kept here.
    return provideOkHttpClient(baseUrlInterceptorProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(Provider<BaseUrlInterceptor> baseUrlInterceptorProvider) {
    return new AppModule_ProvideOkHttpClientFactory(baseUrlInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(BaseUrlInterceptor baseUrlInterceptor) {
    // Throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(baseUrlInterceptor));
  }
}
