/*
 * Fills a MultiUserActivity's two SharedPreferences fields from two providers. injectMembers takes
 * a value from each provider, casts it to SharedPreferences and assigns it through a static
 * setter. Login preferences are set first, then settings.
 */
package com.dalredor.megatvsapphiretvboxapp.activity;

import android.content.SharedPreferences;


public final class MultiUserActivity_MembersInjector implements dagger.MembersInjector {
  private final dagger.internal.Provider loginSharedPrefsProvider;

  private final dagger.internal.Provider settingsSharedPrefsProvider;

  public MultiUserActivity_MembersInjector(dagger.internal.Provider loginSharedPrefsProvider,
      dagger.internal.Provider settingsSharedPrefsProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
  }

  public void injectMembers(Object instance) {
    // Bridge for the untyped interface. An argument that is not a MultiUserActivity fails the cast
    // with ClassCastException.
    injectMembers((MultiUserActivity) instance);
  }

  public void injectMembers(MultiUserActivity instance) {
    // Each injection calls get() again on both providers rather than caching an earlier value
    // here.
    injectLoginSharedPrefs(instance, (SharedPreferences) loginSharedPrefsProvider.get());
    injectSettingsSharedPrefs(instance, (SharedPreferences) settingsSharedPrefsProvider.get());
  }

  public static dagger.MembersInjector create(dagger.internal.Provider loginSharedPrefsProvider,
      dagger.internal.Provider settingsSharedPrefsProvider) {
    // Stores the providers without calling them; nothing is fetched until injectMembers runs.
    return new MultiUserActivity_MembersInjector(loginSharedPrefsProvider, settingsSharedPrefsProvider);
  }

  public static void injectLoginSharedPrefs(MultiUserActivity instance,
      SharedPreferences loginSharedPrefs) {
    // Writes the field directly, so it must stay visible to this package.
    instance.loginSharedPrefs = loginSharedPrefs;
  }

  public static void injectSettingsSharedPrefs(MultiUserActivity instance,
      SharedPreferences settingsSharedPrefs) {
    instance.settingsSharedPrefs = settingsSharedPrefs;
  }
}
