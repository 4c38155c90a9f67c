/*
 * Adds dependency injection to an activity built on BaseActivity. The constructor registers a
 * listener that runs inject() once a context is available. inject() fetches the component from a
 * lazily created ActivityComponentManager, casts it to MultiUserActivity_GeneratedInjector and
 * hands it this activity, at most once per instance. The same manager yields the saved-state
 * holder that onCreate initialises and onDestroy clears.
 */
package com.dalredor.megatvsapphiretvboxapp.activity;


import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;


public abstract class Hilt_MultiUserActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * Null until componentManagerInternal first runs; volatile so a thread that sees it non-null
   * also sees it fully built.
   */
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the injector runs, so any later inject() call returns without injecting again.
   */
  private boolean injected = false;

  public Hilt_MultiUserActivity() {
    // Injection is tied to context availability rather than to a subclass lifecycle method.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public dagger.hilt.internal.GeneratedComponentManager componentManager() {
    return componentManagerInternal();
  }

  /**
   * Called at most once per instance, inside the lock in componentManagerInternal.
   */
  public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManagerInternal().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // ViewModels requested from this activity go through Hilt's activity factory, which is given
    // the superclass factory.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((MultiUserActivity_GeneratedInjector) generatedComponent())
          .injectMultiUserActivity((MultiUserActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // super.onCreate runs first, so the base activity is created before the holder reads its
    // view-model creation extras.
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Read into a local so the null check and clear() act on the same reference.
    dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  private dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolder;

  private void initSavedStateHandleHolder() {
    // The holder stays null unless the application implements dagger.hilt.internal.GeneratedComponentManagerHolder, hence the null check in
    // onDestroy.
    if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
      savedStateHandleHolder = componentManagerInternal().getSavedStateHandleHolder();
      // Extras are set only while the holder reports itself invalid; an already valid holder is
      // left unchanged.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  /**
   * Returns the Activity's component manager, creating it on first use.
   * {@link #createComponentManager()} can be overridden to customize its creation.
   */
  public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManagerInternal() {
    // Lock-free fast path. The second check inside the lock stops two threads that both saw null
    // from each creating a manager.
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
