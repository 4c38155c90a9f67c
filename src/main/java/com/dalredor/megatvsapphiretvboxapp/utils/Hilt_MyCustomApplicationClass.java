package com.dalredor.megatvsapphiretvboxapp.utils;

import X4.e_2;

import android.app.Application;

/**
 * Owns the singleton component and injects the application once during onCreate.
 */
public abstract class Hilt_MyCustomApplicationClass extends Application implements d5.b_2 {
  private final X4.d_2 componentManager = new X4.d_2(new e_2() {
    @Override
    public Object get() {
      return DaggerMyCustomApplicationClass_HiltComponents_SingletonC.builder()
          .applicationContextModule(new Y4.a_2(Hilt_MyCustomApplicationClass.this)).build();
    }
  });

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return applicationComponentManager().generatedComponent();
  }

  public final X4.d_2 applicationComponentManager() {
    return componentManager;
  }

  public d5.b_2 componentManager() {
    return applicationComponentManager();
  }

  public void hiltInternalInject() {
    // The flag turns repeat calls into no-ops, so members are injected at most once.
    if (!injected) {
      injected = true;
      ((MyCustomApplicationClass_GeneratedInjector) generatedComponent())
          .injectMyCustomApplicationClass((MyCustomApplicationClass) d5.d_2.a(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection comes before super.onCreate() so injected members are set before later startup
    // code reads them.
    hiltInternalInject();
    super.onCreate();
  }
}
