/*
 * Holds the ImportDataViewModel class name as a string key, beside a field of that type.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

public final class ImportDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dalredor.megatvsapphiretvboxapp.viewmodel.ImportDataViewModel";

  static ImportDataViewModel keepFieldType;
}
