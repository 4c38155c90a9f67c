package com.dalredor.megatvsapphiretvboxapp.activity;

import X4.f_2;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.a0_2;

import d5.b_2;
import d5.d_2;

/**
 * Base of MultiUserActivity that injects its fields once, as soon as a context is available.
 */
public abstract class Hilt_MultiUserActivity extends BaseActivity implements b_2 {
  private volatile X4.a_2 componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Plain field, not volatile: it is read and written only from the listener and inject() calls.
   */
  private boolean injected = false;

  public Hilt_MultiUserActivity() {
    // Registered in the constructor so injection is queued before any lifecycle callback can run.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new b.b_2() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public b_2 componentManager() {
    return componentManagerInternal();
  }

  public X4.a_2 createComponentManager() {
    return new X4.a_2(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManagerInternal().generatedComponent();
  }

  @Override
  public a0_2.c_2 getDefaultViewModelProviderFactory() {
    return W4.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    // Guards against a second injection if the listener or an explicit call repeats.
    if (!injected) {
      // Set before injecting, so a reentrant call during injection returns without injecting
      // again.
      injected = true;
      ((MultiUserActivity_GeneratedInjector) generatedComponent())
          .injectMultiUserActivity((MultiUserActivity) d_2.a(this));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    // The holder is released only after the superclass has finished its own teardown.
    super.onDestroy();
    f_2 savedStateHandleHolder = this.savedStateHandleHolder;
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.a();
    }
  }

  private f_2 savedStateHandleHolder;

  private void initSavedStateHandleHolder() {
    // The holder stays null unless the application implements b_2, hence the null check in
    // onDestroy.
    if (getApplication() instanceof b_2) {
      savedStateHandleHolder = componentManagerInternal().b();
      if (savedStateHandleHolder.b()) {
        savedStateHandleHolder.c(getDefaultViewModelCreationExtras());
      }
    }
  }

  /**
   * Returns the Activity's component manager, creating it on first use.
   * {@link #createComponentManager()} can be overridden to customize its creation.
   */
  public final X4.a_2 componentManagerInternal() {
    // Double-checked locking; volatile makes a manager built by one thread fully visible to
    // others.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
}
