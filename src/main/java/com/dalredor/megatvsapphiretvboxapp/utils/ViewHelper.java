/*
 * Abstract holder whose only method, init(), does nothing when called.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

public abstract class ViewHelper {

  public static void init() {
  }

}
