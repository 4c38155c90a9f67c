/*
 * Supplies a MyCustomRepositoryClass from AppModule.INSTANCE.provideMyCustomRepositoryClassObj.
 * That method takes no inputs, so this factory holds no providers.
 */
package com.dalredor.megatvsapphiretvboxapp.di;

import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideMyCustomRepositoryClassObjFactory implements Factory<MyCustomRepositoryClass> {
  @Override
  public MyCustomRepositoryClass get() {
    return provideMyCustomRepositoryClassObj();
  }

  public static AppModule_ProvideMyCustomRepositoryClassObjFactory create() {
    // The factory has no state, so one shared instance from InstanceHolder serves every caller;
    // the holder class is initialised on the first call to create().
    return InstanceHolder.INSTANCE;
  }

  public static MyCustomRepositoryClass provideMyCustomRepositoryClassObj() {
    // A null from the module throws here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMyCustomRepositoryClassObj());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideMyCustomRepositoryClassObjFactory INSTANCE = new AppModule_ProvideMyCustomRepositoryClassObjFactory();

    private InstanceHolder() {
    }
  }
}
