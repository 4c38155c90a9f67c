/*
 * Wraps the key module's constant as a dagger Provider of Boolean. The create method returns one
 * shared instance held in InstanceHolder, and get delegates to the static provide, which calls
 * MultiUserViewModel_HiltModules.KeyModule.provide, so each call returns true.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;


public final class MultiUserViewModel_HiltModules_KeyModule_ProvideFactory implements dagger.internal.Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MultiUserViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MultiUserViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Java loads this nested class on first use, so the single instance is created when create first
   * runs.
   */
  public static final class InstanceHolder {
    static final MultiUserViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MultiUserViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
