/*
 * Supplies the SharedPreferences for settings. get() takes a Context from its provider and passes
 * it to AppModule.INSTANCE.provideSettingsSharedPreferences. The login factory yields a second
 * SharedPreferences of the same type through a separate module method, so the two stores are built
 * apart.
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
public final class AppModule_ProvideSettingsSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSettingsSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context is fetched and the module called on every get().
    return provideSettingsSharedPreferences(contextProvider.get());
  }

  public static AppModule_ProvideSettingsSharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSettingsSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSettingsSharedPreferences(Context context) {
    // Throws rather than returning null when the module gives no preferences.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSettingsSharedPreferences(context));
  }
}
