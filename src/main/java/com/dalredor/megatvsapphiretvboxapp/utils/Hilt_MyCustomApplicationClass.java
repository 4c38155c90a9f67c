/*
 * Builds the application's dependency component through ApplicationComponentManager and injects
 * the application once, at the start of onCreate. The supplier passed to the manager creates the
 * singleton component and gives it this application as its context. hiltInternalInject casts that
 * component to the application injector and fills the application's fields.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;


import android.app.Application;

public abstract class Hilt_MyCustomApplicationClass extends Application implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {
    @Override
    public Object get() {
      // Called by the manager when the component is first needed; this application becomes the
      // component's application context.
      return DaggerMyCustomApplicationClass_HiltComponents_SingletonC.builder()
          .applicationContextModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(Hilt_MyCustomApplicationClass.this)).build();
    }
  });

  /**
   * Guards hiltInternalInject, so injection runs at most once per application instance even if the
   * method is called again.
   */
  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return applicationComponentManager().generatedComponent();
  }

  public final dagger.hilt.android.internal.managers.ApplicationComponentManager applicationComponentManager() {
    return componentManager;
  }

  public dagger.hilt.internal.GeneratedComponentManager componentManager() {
    return applicationComponentManager();
  }

  public void hiltInternalInject() {
    if (!injected) {
      // The flag is set before injecting. If the component does not implement
      // MyCustomApplicationClass_GeneratedInjector, the cast throws ClassCastException.
      injected = true;
      ((MyCustomApplicationClass_GeneratedInjector) generatedComponent())
          .injectMyCustomApplicationClass((MyCustomApplicationClass) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injecting first means a subclass that calls super.onCreate() has its fields set once that
    // call returns.
    hiltInternalInject();
    super.onCreate();
  }
}
