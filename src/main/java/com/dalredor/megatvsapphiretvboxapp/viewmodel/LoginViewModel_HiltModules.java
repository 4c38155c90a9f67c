/*
 * Pairs an abstract binding that exposes LoginViewModel as a ViewModel with a key module whose
 * provide returns true.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import androidx.lifecycle.ViewModel;

@SuppressWarnings("ALL")
public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(LoginViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
