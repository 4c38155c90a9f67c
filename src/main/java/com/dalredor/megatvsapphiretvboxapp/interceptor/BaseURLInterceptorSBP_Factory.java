package com.dalredor.megatvsapphiretvboxapp.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import n5.d_2;

@SuppressWarnings("unchecked")
public final class BaseURLInterceptorSBP_Factory implements d_2<BaseURLInterceptorSBP> {
  private final d_2<SharedPreferences> sharedPreferencesProvider;

  private final d_2<Context> contextProvider;

  public BaseURLInterceptorSBP_Factory(d_2<SharedPreferences> sharedPreferencesProvider,
      d_2<Context> contextProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseURLInterceptorSBP get() {
    return newInstance(sharedPreferencesProvider.get(), contextProvider.get());
  }

  /**
   * Returns a new factory on every call. The factories that take no inputs share one instance
   * instead.
   */
  public static BaseURLInterceptorSBP_Factory create(
      d_2<SharedPreferences> sharedPreferencesProvider, d_2<Context> contextProvider) {
    return new BaseURLInterceptorSBP_Factory(sharedPreferencesProvider, contextProvider);
  }

  public static BaseURLInterceptorSBP newInstance(SharedPreferences sharedPreferences,
      Context context) {
    return new BaseURLInterceptorSBP(sharedPreferences, context);
  }
}
