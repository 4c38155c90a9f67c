/*
 * Creates CustomNetworkRepositoryClass objects, which need no dependencies. create() returns the
 * one shared factory kept in InstanceHolder, while get() and newInstance() build a new repository
 * on each call.
 */
package com.dalredor.megatvsapphiretvboxapp.repository;


@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CustomNetworkRepositoryClass_Factory implements dagger.internal.Provider<CustomNetworkRepositoryClass> {
  @Override
  public CustomNetworkRepositoryClass get() {
    return newInstance();
  }

  public static CustomNetworkRepositoryClass_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CustomNetworkRepositoryClass newInstance() {
    return new CustomNetworkRepositoryClass();
  }

  // The factory is built when InstanceHolder is first used, through JVM class initialization.
  public static final class InstanceHolder {
    static final CustomNetworkRepositoryClass_Factory INSTANCE = new CustomNetworkRepositoryClass_Factory();

    private InstanceHolder() {
    }
  }
}
