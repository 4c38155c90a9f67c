/*
 * Hands out BaseURLInterceptorSBP objects. get() reads one SharedPreferences and one Context from
 * the stored suppliers and passes them, in that order, to newInstance, which calls the
 * constructor. Nothing is cached, so every get() returns a new interceptor.
 */
package com.dalredor.megatvsapphiretvboxapp.interceptor;

import android.content.Context;
import android.content.SharedPreferences;


@SuppressWarnings("unchecked")
public final class BaseURLInterceptorSBP_Factory implements dagger.internal.Provider<BaseURLInterceptorSBP> {
  private final dagger.internal.Provider<SharedPreferences> sharedPreferencesProvider;

  private final dagger.internal.Provider<Context> contextProvider;

  public BaseURLInterceptorSBP_Factory(dagger.internal.Provider<SharedPreferences> sharedPreferencesProvider,
      dagger.internal.Provider<Context> contextProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseURLInterceptorSBP get() {
    return newInstance(sharedPreferencesProvider.get(), contextProvider.get());
  }

  /**
   * Stores the suppliers only; neither is called until get().
   */
  public static BaseURLInterceptorSBP_Factory create(
      dagger.internal.Provider<SharedPreferences> sharedPreferencesProvider, dagger.internal.Provider<Context> contextProvider) {
    return new BaseURLInterceptorSBP_Factory(sharedPreferencesProvider, contextProvider);
  }

  /**
   * Builds directly from ready values without going through the suppliers.
   */
  public static BaseURLInterceptorSBP newInstance(SharedPreferences sharedPreferences,
      Context context) {
    return new BaseURLInterceptorSBP(sharedPreferences, context);
  }
}
