/*
 * Holds the LoginViewModel class name as a string key, beside a field of that type.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dalredor.megatvsapphiretvboxapp.viewmodel.LoginViewModel";

  static LoginViewModel keepFieldType;
}
