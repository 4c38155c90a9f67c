/*
 * Holds the SplashViewModel class name as a string key, beside a field of that type.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

public final class SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dalredor.megatvsapphiretvboxapp.viewmodel.SplashViewModel";

  static SplashViewModel keepFieldType;
}
