/*
 * Creates MyCustomRepositoryClass objects, which take no dependencies. create() returns the single
 * factory held in InstanceHolder, while get() and newInstance() construct a new repository on
 * every call.
 */
package com.dalredor.megatvsapphiretvboxapp.repository;


@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MyCustomRepositoryClass_Factory implements dagger.internal.Provider<MyCustomRepositoryClass> {
  @Override
  public MyCustomRepositoryClass get() {
    return newInstance();
  }

  public static MyCustomRepositoryClass_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MyCustomRepositoryClass newInstance() {
    return new MyCustomRepositoryClass();
  }

  // Holds the shared factory, which the JVM builds on first access to this class.
  public static final class InstanceHolder {
    static final MyCustomRepositoryClass_Factory INSTANCE = new MyCustomRepositoryClass_Factory();

    private InstanceHolder() {
    }
  }
}
