/*
 * Holds the MultiUserViewModel class name as a string key, beside a field of that type.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

public final class MultiUserViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel";

  static MultiUserViewModel keepFieldType;
}
