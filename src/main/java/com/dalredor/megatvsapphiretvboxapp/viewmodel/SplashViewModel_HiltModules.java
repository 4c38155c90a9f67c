/*
 * Pairs an abstract binding that exposes SplashViewModel as a ViewModel with a key module whose
 * provide returns true.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import androidx.lifecycle.ViewModel;

@SuppressWarnings("ALL")
public final class SplashViewModel_HiltModules {
  private SplashViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(SplashViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
