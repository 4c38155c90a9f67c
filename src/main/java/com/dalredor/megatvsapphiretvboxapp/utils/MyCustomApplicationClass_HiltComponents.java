/*
 * Declares the component tree used for injection. SingletonC is the root, with ActivityRetainedC
 * and ServiceC below it. ActivityC sits below ActivityRetainedC, and FragmentC, ViewC and
 * ViewModelC sit below ActivityC, with ViewWithFragmentC below FragmentC. Each parent exposes an
 * abstract method that returns a builder for its child. Each child declares a nested Builder that
 * takes its seed object before build(). The BuilderModule interfaces tie each nested Builder to
 * the library builder type its parent returns.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;


import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity_GeneratedInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity_GeneratedInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity_GeneratedInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity_GeneratedInjector;

import java.util.Map;
import java.util.Set;

public final class MyCustomApplicationClass_HiltComponents {
  /**
   * Private constructor, so the class only groups nested types.
   */
  private MyCustomApplicationClass_HiltComponents() {
  }

  /**
   * Root component. It injects the application through MyCustomApplicationClass_GeneratedInjector
   * and opens the retained-activity and service scopes.
   */
  public abstract static class SingletonC implements MyCustomApplicationClass_GeneratedInjector,
      dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      dagger.hilt.internal.GeneratedComponent {
    public abstract Set getDisableFragmentGetContextFix();

    /**
     * Entry into the retained-activity level. The builder it returns is bound to
     * ActivityRetainedC.Builder by ActivityRetainedCBuilderModule.
     */
    @Override
    public abstract dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder();

    /**
     * Entry into ServiceC; the service is passed to Builder.service before build().
     */
    public abstract dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder();
  }

  /**
   * Component for services; its Builder takes the Service instance as its seed.
   */
  public abstract static class ServiceC implements dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent {
    public interface Builder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder {
      dagger.hilt.android.components.ServiceComponent build();

      dagger.hilt.android.internal.builders.ServiceComponentBuilder service(Service service);
    }
  }

  /**
   * Level between the singleton root and the activities. It supplies the activity builder and
   * exposes the retained lifecycle object.
   */
  public abstract static class ActivityRetainedC implements dagger.hilt.android.components.ActivityRetainedComponent, dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      dagger.hilt.internal.GeneratedComponent {
    @Override
    public abstract dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder();

    @Override
    public abstract dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle();

    /**
     * Takes a SavedStateHandleHolder as its seed before build().
     */
    public interface Builder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
      @Override
      dagger.hilt.android.components.ActivityRetainedComponent build();

      @Override
      dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder savedStateHandleHolder(dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolder);
    }
  }

  /**
   * Activity component. It carries the injector methods of the four listed activities and is the
   * parent of the fragment, view and view-model components.
   */
  public abstract static class ActivityC implements ImportDataActivity_GeneratedInjector,
      LoginActivity_GeneratedInjector,
      MultiUserActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector,
      dagger.hilt.android.components.ActivityComponent,
      dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
      dagger.hilt.internal.GeneratedComponent {
    /**
     * Used by the default view-model factories to obtain the factory for an activity.
     */
    @Override
    public abstract dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    public abstract dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder();

    /**
     * Raw Map of the view-model keys known to this component.
     */
    public abstract Map getViewModelKeys();

    public abstract dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder();

    public abstract dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder();

    /**
     * Takes the Activity instance through activity(...) before build().
     */
    public interface Builder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {
      @Override
      dagger.hilt.android.internal.builders.ActivityComponentBuilder activity(Activity activity);

      @Override
      dagger.hilt.android.components.ActivityComponent build();
    }
  }

  /**
   * Fragment component; it reaches ViewWithFragmentC for views created inside a fragment.
   */
  public abstract static class FragmentC implements dagger.hilt.android.components.FragmentComponent,
      dagger.hilt.internal.GeneratedComponent {
    /**
     * The same factory lookup as in ActivityC, at fragment level.
     */
    public abstract dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    public abstract dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();

    public interface Builder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {
      dagger.hilt.android.components.FragmentComponent build();

      dagger.hilt.android.internal.builders.FragmentComponentBuilder fragment(Fragment fragment);
    }
  }

  /**
   * View component whose parent is FragmentC, seeded with a View.
   */
  public abstract static class ViewWithFragmentC implements dagger.hilt.android.components.ViewWithFragmentComponent,
      dagger.hilt.internal.GeneratedComponent {
    public interface Builder extends dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder {
      dagger.hilt.android.components.ViewWithFragmentComponent build();

      dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder view(View view);
    }
  }

  /**
   * View component whose parent is ActivityC, seeded with a View; ViewWithFragmentC is the one
   * that sits under FragmentC.
   */
  public abstract static class ViewC implements dagger.hilt.android.components.ViewComponent,
      dagger.hilt.internal.GeneratedComponent {
    public interface Builder extends dagger.hilt.android.internal.builders.ViewComponentBuilder {
      dagger.hilt.android.components.ViewComponent build();

      dagger.hilt.android.internal.builders.ViewComponentBuilder view(View view);
    }
  }

  /**
   * Each builder module binds a nested Builder to the V4 type its parent returns. For example,
   * fragmentComponentBuilder() yields dagger.hilt.android.internal.builders.FragmentComponentBuilder, which is bound here to FragmentC.Builder.
   */
  public interface FragmentCBuilderModule {
    dagger.hilt.android.internal.builders.FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Binds ViewC.Builder to the type returned by ActivityC.viewComponentBuilder().
   */
  public interface ViewCBuilderModule {
    dagger.hilt.android.internal.builders.ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Binds ViewWithFragmentC.Builder to the type returned by
   * FragmentC.viewWithFragmentComponentBuilder().
   */
  public interface ViewWithFragmentCBuilderModule {
    dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Binds ServiceC.Builder to the type returned by SingletonC.serviceComponentBuilder().
   */
  public interface ServiceCBuilderModule {
    dagger.hilt.android.internal.builders.ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Binds ActivityRetainedC.Builder to the type returned by SingletonC.retainedComponentBuilder().
   */
  public interface ActivityRetainedCBuilderModule {
    dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Binds ActivityC.Builder to the type returned by ActivityRetainedC.activityComponentBuilder().
   */
  public interface ActivityCBuilderModule {
    dagger.hilt.android.internal.builders.ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Binds ViewModelC.Builder to the type returned by ActivityC.getViewModelComponentBuilder().
   */
  public interface ViewModelCBuilderModule {
    dagger.hilt.android.internal.builders.ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * View-model component; HiltViewModelFactory reads the two maps below to create view models.
   */
  public abstract static class ViewModelC implements dagger.hilt.android.components.ViewModelComponent,
      dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      dagger.hilt.internal.GeneratedComponent {
    /**
     * Raw map used for view models built without assisted arguments.
     */
    @Override
    public abstract Map getHiltViewModelMap();

    /**
     * Raw map used for view models that need assisted arguments.
     */
    @Override
    public abstract Map getHiltViewModelAssistedMap();

    /**
     * Needs both a SavedStateHandle and a ViewModelLifecycle before build().
     */
    public interface Builder extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
      @Override
      dagger.hilt.android.components.ViewModelComponent build();

      @Override
      dagger.hilt.android.internal.builders.ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle);

      @Override
      dagger.hilt.android.internal.builders.ViewModelComponentBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle viewModelLifecycle);
    }
  }
}
