package com.dalredor.megatvsapphiretvboxapp.utils;

import T4.c_2;
import T4.e_2;
import T4.f_2;
import T4.g_2;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.p_2;
import androidx.lifecycle.L_2;

import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity_GeneratedInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity_GeneratedInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity_GeneratedInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity_GeneratedInjector;

import java.util.Map;
import java.util.Set;

public final class MyCustomApplicationClass_HiltComponents {
  /**
   * The private constructor keeps this holder from being instantiated; only its nested component
   * types are used.
   */
  private MyCustomApplicationClass_HiltComponents() {
  }

  /**
   * Implements MyCustomApplicationClass_GeneratedInjector. The application casts its generated
   * component to that interface, so removing it makes the cast fail at runtime.
   */
  public abstract static class SingletonC implements MyCustomApplicationClass_GeneratedInjector,
      X4.b_2.b_3,
      d5.a_2 {
    public abstract Set getDisableFragmentGetContextFix();

    @Override
    public abstract V4.b_2 retainedComponentBuilder();

    public abstract V4.d_2 serviceComponentBuilder();
  }

  public abstract static class ServiceC implements T4.d_2, d5.a_2 {
    public interface Builder extends V4.d_2 {
      T4.d_2 build();

      V4.d_2 service(Service service);
    }
  }

  public abstract static class ActivityRetainedC implements T4.b_2, X4.a_2.a_3, X4.b_2.d_2,
      d5.a_2 {
    @Override
    public abstract V4.a_2 activityComponentBuilder();

    @Override
    public abstract S4.a_2 getActivityRetainedLifecycle();

    public interface Builder extends V4.b_2 {
      @Override
      T4.b_2 build();

      @Override
      V4.b_2 savedStateHandleHolder(X4.f_2 savedStateHandleHolder);
    }
  }

  /**
   * Every injected activity needs its _GeneratedInjector listed here. An activity left out has no
   * inject method on this component.
   */
  public abstract static class ActivityC implements ImportDataActivity_GeneratedInjector,
      LoginActivity_GeneratedInjector,
      MultiUserActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector,
      T4.a_2,
      W4.a_2.a_3,
      d5.a_2 {
    @Override
    public abstract W4.a_2.b_2 getHiltInternalFactoryFactory();

    public abstract V4.f_2 getViewModelComponentBuilder();

    public abstract Map getViewModelKeys();

    public abstract V4.c_2 fragmentComponentBuilder();

    public abstract V4.e_2 viewComponentBuilder();

    public interface Builder extends V4.a_2 {
      @Override
      V4.a_2 activity(Activity activity);

      @Override
      T4.a_2 build();
    }
  }

  /**
   * Exposes its own factory source and a builder for views hosted inside fragments.
   */
  public abstract static class FragmentC implements c_2,
      d5.a_2 {
    public abstract W4.a_2.b_2 getHiltInternalFactoryFactory();

    public abstract V4.g_2 viewWithFragmentComponentBuilder();

    public interface Builder extends V4.c_2 {
      c_2 build();

      V4.c_2 fragment(p_2 fragment);
    }
  }

  public abstract static class ViewWithFragmentC implements g_2,
      d5.a_2 {
    public interface Builder extends V4.g_2 {
      g_2 build();

      V4.g_2 view(View view);
    }
  }

  public abstract static class ViewC implements e_2,
      d5.a_2 {
    public interface Builder extends V4.e_2 {
      e_2 build();

      V4.e_2 view(View view);
    }
  }

  /**
   * Each builder module binds a nested Builder to the V4 type its parent returns. For example,
   * fragmentComponentBuilder() yields V4.c_2, which is bound here to FragmentC.Builder.
   */
  public interface FragmentCBuilderModule {
    V4.c_2 bind(FragmentC.Builder builder);
  }

  public interface ViewCBuilderModule {
    V4.e_2 bind(ViewC.Builder builder);
  }

  public interface ViewWithFragmentCBuilderModule {
    V4.g_2 bind(ViewWithFragmentC.Builder builder);
  }

  public interface ServiceCBuilderModule {
    V4.d_2 bind(ServiceC.Builder builder);
  }

  public interface ActivityRetainedCBuilderModule {
    V4.b_2 bind(ActivityRetainedC.Builder builder);
  }

  public interface ActivityCBuilderModule {
    V4.a_2 bind(ActivityC.Builder builder);
  }

  public interface ViewModelCBuilderModule {
    V4.f_2 bind(ViewModelC.Builder builder);
  }

  /**
   * According to its Builder, each instance needs a saved-state handle and a view-model lifecycle
   * before build().
   */
  public abstract static class ViewModelC implements f_2,
      W4.c_2.c_3,
      d5.a_2 {
    /**
     * Holds the view-model map the component exposes.
     */
    @Override
    public abstract Map getHiltViewModelMap();

    @Override
    public abstract Map getHiltViewModelAssistedMap();

    public interface Builder extends V4.f_2 {
      @Override
      f_2 build();

      @Override
      V4.f_2 savedStateHandle(L_2 savedStateHandle);

      @Override
      V4.f_2 viewModelLifecycle(S4.c_2 viewModelLifecycle);
    }
  }
}
