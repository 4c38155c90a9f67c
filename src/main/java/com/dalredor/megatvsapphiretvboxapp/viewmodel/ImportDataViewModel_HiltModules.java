/*
 * Groups an abstract binding that exposes ImportDataViewModel as a ViewModel with a key module
 * whose provide returns true.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import androidx.lifecycle.ViewModel;

@SuppressWarnings("ALL")
public final class ImportDataViewModel_HiltModules {
  private ImportDataViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(ImportDataViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
