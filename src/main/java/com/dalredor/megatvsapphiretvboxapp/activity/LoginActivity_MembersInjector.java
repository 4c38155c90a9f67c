package com.dalredor.megatvsapphiretvboxapp.activity;

import android.content.SharedPreferences;

import n5.d_2;

/**
 * Fills the activity's two SharedPreferences fields from providers, login first, then settings.
 */
public final class LoginActivity_MembersInjector implements Q4.a_2 {
  private final d_2 loginSharedPrefsProvider;

  private final d_2 settingsSharedPrefsProvider;

  public LoginActivity_MembersInjector(d_2 loginSharedPrefsProvider,
      d_2 settingsSharedPrefsProvider) {
    this.loginSharedPrefsProvider = loginSharedPrefsProvider;
    this.settingsSharedPrefsProvider = settingsSharedPrefsProvider;
  }

  public void injectMembers(Object instance) {
    // Any instance other than a LoginActivity fails here with a ClassCastException.
    injectMembers((LoginActivity) instance);
  }

  public void injectMembers(LoginActivity instance) {
    // Each call asks the providers again and overwrites both fields with whatever they return.
    injectLoginSharedPrefs(instance, (SharedPreferences) loginSharedPrefsProvider.get());
    injectSettingsSharedPrefs(instance, (SharedPreferences) settingsSharedPrefsProvider.get());
  }

  public static Q4.a_2 create(d_2 loginSharedPrefsProvider,
      d_2 settingsSharedPrefsProvider) {
    return new LoginActivity_MembersInjector(loginSharedPrefsProvider, settingsSharedPrefsProvider);
  }

  /**
   * Writes the field directly, so the field must stay visible to this package.
   */
  public static void injectLoginSharedPrefs(LoginActivity instance,
      SharedPreferences loginSharedPrefs) {
    instance.loginSharedPrefs = loginSharedPrefs;
  }

  public static void injectSettingsSharedPrefs(LoginActivity instance,
      SharedPreferences settingsSharedPrefs) {
    instance.settingsSharedPrefs = settingsSharedPrefs;
  }
}
