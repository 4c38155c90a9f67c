/*
 * Declares one method that injects a MyCustomApplicationClass; Hilt_MyCustomApplicationClass calls
 * it.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

public interface MyCustomApplicationClass_GeneratedInjector {
  void injectMyCustomApplicationClass(MyCustomApplicationClass myCustomApplicationClass);
}
