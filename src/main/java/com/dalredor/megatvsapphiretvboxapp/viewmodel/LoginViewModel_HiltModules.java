package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import androidx.lifecycle.X_2;

@SuppressWarnings("ALL")
public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  /**
   * The private constructor keeps it from being instantiated or subclassed outside the enclosing
   * class.
   */
  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract X_2 binds(LoginViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
