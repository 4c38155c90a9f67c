/*
 * Declares the one method that Hilt_MultiUserActivity's inject() calls on its component.
 */
package com.dalredor.megatvsapphiretvboxapp.activity;

public interface MultiUserActivity_GeneratedInjector {
  void injectMultiUserActivity(MultiUserActivity multiUserActivity);
}
