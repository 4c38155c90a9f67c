package com.dalredor.megatvsapphiretvboxapp.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import n5.d_2;

@SuppressWarnings("unchecked")
public final class BaseUrlInterceptor_Factory implements d_2<BaseUrlInterceptor> {
  private final d_2<SharedPreferences> sharedPreferencesProvider;

  private final d_2<Context> contextProvider;

  public BaseUrlInterceptor_Factory(d_2<SharedPreferences> sharedPreferencesProvider,
      d_2<Context> contextProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseUrlInterceptor get() {
    return newInstance(sharedPreferencesProvider.get(), contextProvider.get());
  }

  /**
   * Returns a new factory on every call. The factories that take no inputs share one instance
   * instead.
   */
  public static BaseUrlInterceptor_Factory create(
      d_2<SharedPreferences> sharedPreferencesProvider, d_2<Context> contextProvider) {
    return new BaseUrlInterceptor_Factory(sharedPreferencesProvider, contextProvider);
  }

  public static BaseUrlInterceptor newInstance(SharedPreferences sharedPreferences,
      Context context) {
    return new BaseUrlInterceptor(sharedPreferences, context);
  }
}
