/*
 * Supplies the SharedPreferences for login data. get() takes a Context from its provider and
 * passes it to AppModule.INSTANCE.provideLoginSharedPreferences. The settings factory yields the
 * same SharedPreferences type, but through a different module method.
 */
package com.dalredor.megatvsapphiretvboxapp.di;

import android.content.Context;
import android.content.SharedPreferences;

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
public final class AppModule_ProvideLoginSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideLoginSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideLoginSharedPreferences(contextProvider.get());
  }

  public static AppModule_ProvideLoginSharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideLoginSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideLoginSharedPreferences(Context context) {
    // Throws rather than returning null when the module gives no preferences.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLoginSharedPreferences(context));
  }
}
