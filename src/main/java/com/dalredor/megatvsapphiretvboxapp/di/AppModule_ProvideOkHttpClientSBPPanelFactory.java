/*
 * Builds the OkHttpClient for the SBP panel. get() takes a BaseURLInterceptorSBP from its provider
 * and passes it to AppModule.INSTANCE.provideOkHttpClientSBPPanel. Its result has the same
 * OkHttpClient type as the client built around BaseUrlInterceptor; only the module method and the
 * interceptor differ.
 */
package com.dalredor.megatvsapphiretvboxapp.di;

import com.dalredor.megatvsapphiretvboxapp.interceptor.BaseURLInterceptorSBP;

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
public final class AppModule_ProvideOkHttpClientSBPPanelFactory implements Factory<OkHttpClient> {
  private final Provider<BaseURLInterceptorSBP> baseURLInterceptorSBPProvider;

  public AppModule_ProvideOkHttpClientSBPPanelFactory(Provider<BaseURLInterceptorSBP> baseURLInterceptorSBPProvider) {
    this.baseURLInterceptorSBPProvider = baseURLInterceptorSBPProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is fetched on each call and followed by a new call to the module; nothing is
    // cached here.
    return provideOkHttpClientSBPPanel(baseURLInterceptorSBPProvider.get());
  }

  public static AppModule_ProvideOkHttpClientSBPPanelFactory create(Provider<BaseURLInterceptorSBP> baseURLInterceptorSBPProvider) {
    return new AppModule_ProvideOkHttpClientSBPPanelFactory(baseURLInterceptorSBPProvider);
  }

  public static OkHttpClient provideOkHttpClientSBPPanel(BaseURLInterceptorSBP baseURLInterceptorSBP) {
    // A null client from the module becomes an exception here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClientSBPPanel(baseURLInterceptorSBP));
  }
}
