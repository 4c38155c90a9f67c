/*
 * Declares the one method that Hilt_LoginActivity's inject() calls on its component.
 */
package com.dalredor.megatvsapphiretvboxapp.activity;

public interface LoginActivity_GeneratedInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}
