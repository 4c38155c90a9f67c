/*
 * Declares the one method that Hilt_SplashActivity's inject() calls on its component.
 */
package com.dalredor.megatvsapphiretvboxapp.activity;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
