/*
 * Produces BaseUrlInterceptor objects. get() pulls a SharedPreferences and a Context from its two
 * suppliers and hands them, in that order, to newInstance, which runs the interceptor's
 * constructor. No instance is kept, so each get() yields a new interceptor.
 */
package com.dalredor.megatvsapphiretvboxapp.interceptor;

import android.content.Context;
import android.content.SharedPreferences;


@SuppressWarnings("unchecked")
public final class BaseUrlInterceptor_Factory implements dagger.internal.Provider<BaseUrlInterceptor> {
  private final dagger.internal.Provider<SharedPreferences> sharedPreferencesProvider;

  private final dagger.internal.Provider<Context> contextProvider;

  public BaseUrlInterceptor_Factory(dagger.internal.Provider<SharedPreferences> sharedPreferencesProvider,
      dagger.internal.Provider<Context> contextProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseUrlInterceptor get() {
    return newInstance(sharedPreferencesProvider.get(), contextProvider.get());
  }

  /**
   * Wraps the suppliers without asking them for values.
   */
  public static BaseUrlInterceptor_Factory create(
      dagger.internal.Provider<SharedPreferences> sharedPreferencesProvider, dagger.internal.Provider<Context> contextProvider) {
    return new BaseUrlInterceptor_Factory(sharedPreferencesProvider, contextProvider);
  }

  /**
   * Constructs from values the caller already holds, skipping the suppliers.
   */
  public static BaseUrlInterceptor newInstance(SharedPreferences sharedPreferences,
      Context context) {
    return new BaseUrlInterceptor(sharedPreferences, context);
  }
}
