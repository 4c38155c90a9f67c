/*
 * Builds and wires the app's dependency graph by hand, as a tree of components under one
 * application-wide component. SingletonCImpl holds memoized providers for two SharedPreferences,
 * two OkHttp clients with their Retrofit instances and AuthAPI objects, and the repositories built
 * on them. The child components each hold references to their parents: activity-retained,
 * activity, fragment, view, view-with-fragment, ViewModel and service. Creation goes top down:
 * builder(), applicationContextModule(), build(), then retainedComponentBuilder(),
 * activityComponentBuilder() and on down. Activities get both SharedPreferences injected into
 * fields, and ViewModels are built on request by id-dispatching providers that pull their
 * dependencies from the singleton.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

import okhttp3.OkHttpClient;



import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity_MembersInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity_MembersInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity_MembersInjector;
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideAuthRepositoryFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideLoginApiFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideLoginSharedPreferencesFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideMyCustomRepositoryClassObjFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideOkHttpClientFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideOkHttpClientSBPPanelFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideRetrofit_LOGIN_URLFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideRetrofit_SBP_PANEL_BASE_URLFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideSBPPanelApiFactory;
import com.dalredor.megatvsapphiretvboxapp.di.AppModule_ProvideSettingsSharedPreferencesFactory;
import com.dalredor.megatvsapphiretvboxapp.impl.AuthRepositoryInterfaceImpl;
import com.dalredor.megatvsapphiretvboxapp.interceptor.BaseURLInterceptorSBP;
import com.dalredor.megatvsapphiretvboxapp.interceptor.BaseUrlInterceptor;
import com.dalredor.megatvsapphiretvboxapp.interfaces.AuthRepositoryInterface;
import com.dalredor.megatvsapphiretvboxapp.network.AuthAPI;
import com.dalredor.megatvsapphiretvboxapp.repository.ImportDataRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository;
import com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass;
import com.dalredor.megatvsapphiretvboxapp.repository.UserRepository;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.ImportDataViewModel;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.ImportDataViewModel_HiltModules;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.ImportDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.ImportDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.LoginViewModel;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.LoginViewModel_HiltModules;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel_HiltModules;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.SplashViewModel;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.SplashViewModel_HiltModules;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.dalredor.megatvsapphiretvboxapp.viewmodel.SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import retrofit2.Retrofit;

import java.util.Map;
import java.util.Set;



/**
 * Root entry point of the graph; it is never instantiated itself, and the only way in is the
 * static builder(), which yields the SingletonC implementation.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerMyCustomApplicationClass_HiltComponents_SingletonC {
  private DaggerMyCustomApplicationClass_HiltComponents_SingletonC() {
  }

  // Each call returns a fresh Builder. Two built graphs share no memoized objects, so calling
  // build() twice gives two sets of SharedPreferences, HTTP clients and repositories.
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until the setter runs; build() refuses to proceed while it is null.
     */
    private dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule) {
      // checkNotNull makes a null argument fail here at the setter rather than later in build().
      // Calling the setter again simply replaces the stored module.
      this.applicationContextModule = (dagger.hilt.android.internal.modules.ApplicationContextModule) dagger.internal.Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Every build() in this file follows the same pattern: the value collected by the setter goes
     * to dagger.internal.Preconditions.a with its class, and then the component is constructed. SingletonCImpl is the only
     * component that keeps the module.
     */
    public MyCustomApplicationClass_HiltComponents.SingletonC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(applicationContextModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      // The SingletonCImpl constructor only creates provider objects and calls none of them. No
      // SharedPreferences, client or repository exists until something first asks for it.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Obtained from SingletonCImpl.retainedComponentBuilder(), so it already carries the singleton.
  // The caller must supply a SavedStateHandleHolder before build(), or build() throws.
  public static final class ActivityRetainedCBuilder implements MyCustomApplicationClass_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = (dagger.hilt.android.internal.managers.SavedStateHandleHolder) dagger.internal.Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MyCustomApplicationClass_HiltComponents.ActivityRetainedC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandleHolder, dagger.hilt.android.internal.managers.SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Obtained from ActivityRetainedCImpl.activityComponentBuilder(); it passes both ancestors on so
  // the activity component can reach the singleton's providers and create ViewModel builders bound
  // to the same retained component.
  public static final class ActivityCBuilder implements MyCustomApplicationClass_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null activity is rejected at once with a NullPointerException, and build() separately
      // rejects a builder whose activity was never set.
      this.activity = (Activity) dagger.internal.Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MyCustomApplicationClass_HiltComponents.ActivityC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Obtained from ActivityCImpl.fragmentComponentBuilder(); it carries the whole ancestor chain
  // (singleton, retained, activity) into the fragment component it builds.
  public static final class FragmentCBuilder implements MyCustomApplicationClass_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = (Fragment) dagger.internal.Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MyCustomApplicationClass_HiltComponents.FragmentC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Obtained from FragmentCImpl.viewWithFragmentComponentBuilder(); it carries all four ancestors,
  // the deepest chain in this graph, down to the view component.
  public static final class ViewWithFragmentCBuilder implements MyCustomApplicationClass_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = (View) dagger.internal.Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MyCustomApplicationClass_HiltComponents.ViewWithFragmentC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Obtained from ActivityCImpl.viewComponentBuilder(); unlike ViewWithFragmentCBuilder it has no
  // fragment parent, only singleton, retained and activity.
  public static final class ViewCBuilder implements MyCustomApplicationClass_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = (View) dagger.internal.Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MyCustomApplicationClass_HiltComponents.ViewC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Both savedStateHandle and viewModelLifecycle go through dagger.internal.Preconditions.a in build(), so both setters are
  // called before build().
  public static final class ViewModelCBuilder implements MyCustomApplicationClass_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Set by savedStateHandle(); a null handle is rejected at that call.
     */
    private SavedStateHandle savedStateHandle;

    private dagger.hilt.android.ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = (SavedStateHandle) dagger.internal.Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = (dagger.hilt.android.ViewModelLifecycle) dagger.internal.Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MyCustomApplicationClass_HiltComponents.ViewModelC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      dagger.internal.Preconditions.checkBuilderRequirement(viewModelLifecycle, dagger.hilt.android.ViewModelLifecycle.class);
      // Every build() makes a new ViewModelCImpl with its own four providers. ViewModels obtained
      // through different builds therefore come from different component instances, though they
      // share the same singleton dependencies.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Obtained from SingletonCImpl.serviceComponentBuilder(). A service component hangs directly off
  // the singleton, with no retained or activity parent.
  public static final class ServiceCBuilder implements MyCustomApplicationClass_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = (Service) dagger.internal.Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MyCustomApplicationClass_HiltComponents.ServiceC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Holds only its ancestor references; it declares no providers and no inject methods of its own.
  public static final class ViewWithFragmentCImpl extends MyCustomApplicationClass_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * The self-reference lets this component be passed around the same way as its ancestors;
     * FragmentCImpl and the others use their matching field when creating child builders.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  // Fragment-level component; it adds no bindings of its own and defers ViewModel creation to its
  // activity.
  public static final class FragmentCImpl extends MyCustomApplicationClass_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegating means a fragment's ViewModel factory uses exactly the activity's key set and
      // singleton and retained parents. Each call still builds a fresh factory, because the
      // activity method does.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes the self-reference fragmentCImpl as the fourth parent, completing the chain the
      // view-with-fragment component needs.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // View-level component attached to an activity without a fragment; like ViewWithFragmentCImpl it
  // only stores its ancestors.
  public static final class ViewCImpl extends MyCustomApplicationClass_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  // Activity-level component: it fills the SharedPreferences fields of three activity types and
  // hands out ViewModel factories, fragment builders and view builders that share its singleton
  // and retained parents.
  public static final class ActivityCImpl extends MyCustomApplicationClass_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * The public inject methods forward to private helpers of the same name plus "2", which set
     * the fields and return the instance.
     */
    @Override
    public void injectMultiUserActivity(MultiUserActivity multiUserActivity) {
      injectMultiUserActivity2(multiUserActivity);
    }

    /**
     * SplashActivity has no injected fields here, so this method does nothing; its dependencies
     * reach it only through SplashViewModel.
     */
    @Override
    public void injectSplashActivity(SplashActivity splashActivity) {
    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
      injectLoginActivity2(loginActivity);
    }

    @Override
    public void injectImportDataActivity(ImportDataActivity importDataActivity) {
      injectImportDataActivity2(importDataActivity);
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Every call builds a new factory, pairing the current ViewModel key set with a new
      // ViewModelCBuilder on the same singleton and retained parents.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on each call; the caller must still set savedStateHandle and
      // viewModelLifecycle before build().
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // ImmutableMap.of is given four name/value pairs, one per ViewModel: ImportData, Login,
      // MultiUser, Splash. Keys are class-name strings resolved by LazyClassKeyMap when a Class is
      // looked up. This key set has to list the same four ViewModels as getHiltViewModelMap in
      // ViewModelCImpl, or a ViewModel is known here but has no provider there.
      return dagger.internal.LazyClassKeyMap.of(com.google.common.collect.ImmutableMap.of(ImportDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ImportDataViewModel_HiltModules.KeyModule.provide(), LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide(), MultiUserViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MultiUserViewModel_HiltModules.KeyModule.provide(), SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SplashViewModel_HiltModules.KeyModule.provide()));
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Login preferences are set first, then settings. Both come from DoubleCheck-wrapped singleton
     * providers, so every activity receives the same two SharedPreferences objects, created on
     * first use.
     */
    private ImportDataActivity injectImportDataActivity2(
        ImportDataActivity instance) {
      ImportDataActivity_MembersInjector.injectLoginSharedPrefs(instance, (SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get());
      ImportDataActivity_MembersInjector.injectSettingsSharedPrefs(instance, (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get());
      return instance;
    }

    /**
     * Same two fields as ImportDataActivity, from the same memoized providers; the only difference
     * is which members-injector class writes them.
     */
    private LoginActivity injectLoginActivity2(LoginActivity instance) {
      LoginActivity_MembersInjector.injectLoginSharedPrefs(instance, (SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get());
      LoginActivity_MembersInjector.injectSettingsSharedPrefs(instance, (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get());
      return instance;
    }

    /**
     * Same injection as the other two activities. The login and settings providers are distinct
     * fields, so swapping them would silently hand each activity the wrong preferences, since both
     * have type SharedPreferences.
     */
    private MultiUserActivity injectMultiUserActivity2(MultiUserActivity instance) {
      MultiUserActivity_MembersInjector.injectLoginSharedPrefs(instance, (SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get());
      MultiUserActivity_MembersInjector.injectSettingsSharedPrefs(instance, (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get());
      return instance;
    }
  }

  // ViewModel-level component: maps each of the four ViewModel classes to a provider that builds
  // it from singleton dependencies.
  public static final class ViewModelCImpl extends MyCustomApplicationClass_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Raw-typed provider fields, assigned once in initialize() during construction and read by
     * getHiltViewModelMap().
     */
    dagger.internal.Provider importDataViewModelProvider;

    dagger.internal.Provider loginViewModelProvider;

    dagger.internal.Provider multiUserViewModelProvider;

    dagger.internal.Provider splashViewModelProvider;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // The handle and lifecycle are passed to initialize(), but no provider set up there reads
      // them; the ViewModels are built from singleton dependencies only.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      // Unlike the singleton fields, these providers are stored directly and not passed through
      // dagger.internal.DoubleCheck.b. Each get() runs `new` for its ViewModel. The ids 0–3 must match the cases in
      // get() below.
      this.importDataViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.multiUserViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.splashViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
      // Built anew on each call. A lookup for LoginViewModel returns loginViewModelProvider, whose
      // get() runs case 1 of SwitchingProvider and yields a new LoginViewModel each time.
      return dagger.internal.LazyClassKeyMap.of(com.google.common.collect.ImmutableMap.of(ImportDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, importDataViewModelProvider, LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, loginViewModelProvider, MultiUserViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, multiUserViewModelProvider, SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, splashViewModelProvider));
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Always empty, so this component offers no assisted-injection factories for any ViewModel.
      return com.google.common.collect.ImmutableMap.of();
    }

    /**
     * One provider class serves all four ViewModels by switching on id, instead of one class per
     * binding. It keeps references to its components and reads their providers only when get()
     * runs.
     */
    public static final class SwitchingProvider<T> implements dagger.internal.Provider {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The id is fixed at construction and picks which ViewModel is built; each case calls the
        // singleton's providers at that moment.
        switch (id) {
          case 0: // com.dalredor.megatvsapphiretvboxapp.viewmodel.ImportDataViewModel 
          // Takes six dependencies in constructor order: login prefs, settings prefs, a freshly
          // built auth repository interface, then the memoized UserRepository,
          // ImportDataRepository and LoginValidationRepository.
          return (T) new ImportDataViewModel((SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get(), (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get(), singletonCImpl.authRepositoryInterface(), (UserRepository) singletonCImpl.userRepositoryProvider.get(), (ImportDataRepository) singletonCImpl.importDataRepositoryProvider.get(), (LoginValidationRepository) singletonCImpl.loginValidationRepositoryProvider.get());

          case 1: // com.dalredor.megatvsapphiretvboxapp.viewmodel.LoginViewModel 
          // Needs no UserRepository or ImportDataRepository; it gets both preferences, a new auth
          // repository interface and the shared LoginValidationRepository.
          return (T) new LoginViewModel((SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get(), (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get(), singletonCImpl.authRepositoryInterface(), (LoginValidationRepository) singletonCImpl.loginValidationRepositoryProvider.get());

          case 2: // com.dalredor.megatvsapphiretvboxapp.viewmodel.MultiUserViewModel 
          // The only ViewModel here that takes no auth repository interface directly; it gets both
          // preferences, UserRepository and LoginValidationRepository.
          return (T) new MultiUserViewModel((SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get(), (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get(), (UserRepository) singletonCImpl.userRepositoryProvider.get(), (LoginValidationRepository) singletonCImpl.loginValidationRepositoryProvider.get());

          case 3: // com.dalredor.megatvsapphiretvboxapp.viewmodel.SplashViewModel 
          // Same dependencies as ImportDataViewModel minus ImportDataRepository: both preferences,
          // a new auth repository interface, UserRepository and LoginValidationRepository.
          return (T) new SplashViewModel((SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get(), (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get(), singletonCImpl.authRepositoryInterface(), (UserRepository) singletonCImpl.userRepositoryProvider.get(), (LoginValidationRepository) singletonCImpl.loginValidationRepositoryProvider.get());

          // Any id outside 0–3 throws AssertionError on the first get(), not when the provider is
          // built.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service-level component; it stores only the singleton parent and declares no bindings.
  public static final class ServiceCImpl extends MyCustomApplicationClass_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  // Retained component that sits between the singleton and each activity component and owns a
  // single ActivityRetainedLifecycle.
  public static final class ActivityRetainedCImpl extends MyCustomApplicationClass_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    dagger.internal.Provider provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck memoizes the result, so every call to getActivityRetainedLifecycle() on this
      // component, and every activity built from it, sees the same lifecycle object.
      this.provideActivityRetainedLifecycleProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call triggers case 0 below; later calls return the cached instance.
      return (dagger.hilt.android.ActivityRetainedLifecycle) provideActivityRetainedLifecycleProvider.get();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // New builder per call; each activity component built from it shares this retained component
      // and its lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    public static final class SwitchingProvider<T> implements dagger.internal.Provider {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Id 0 is the only binding; the lifecycle comes from the Hilt library's factory and
          // needs no inputs.
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Reached only if a provider were created with an id other than 0.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Application-wide component. Every long-lived object in the graph comes from one of its
  // DoubleCheck-wrapped providers, so each is created at most once per SingletonCImpl, on first
  // get().
  public static final class SingletonCImpl extends MyCustomApplicationClass_HiltComponents.SingletonC {
    /**
     * This is the only source for every dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(...) call below.
     */
    private final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Login preferences; read by both interceptors, AuthRepositoryInterfaceImpl,
     * LoginValidationRepository, every ViewModel and three activities.
     */
    dagger.internal.Provider provideLoginSharedPreferencesProvider;

    /**
     * Settings preferences; same type as the login preferences, so only the choice of field tells
     * the two apart.
     */
    dagger.internal.Provider provideSettingsSharedPreferencesProvider;

    /**
     * Client for the login Retrofit chain, built around BaseUrlInterceptor.
     */
    dagger.internal.Provider provideOkHttpClientProvider;

    dagger.internal.Provider provideRetrofit_LOGIN_URLProvider;

    dagger.internal.Provider provideLoginApiProvider;

    /**
     * Client for the SBP panel Retrofit chain, built around BaseURLInterceptorSBP.
     */
    dagger.internal.Provider provideOkHttpClientSBPPanelProvider;

    dagger.internal.Provider provideRetrofit_SBP_PANEL_BASE_URLProvider;

    dagger.internal.Provider provideSBPPanelApiProvider;

    /**
     * Shared MyCustomRepositoryClass instance passed to all three repositories.
     */
    dagger.internal.Provider provideMyCustomRepositoryClassObjProvider;

    dagger.internal.Provider userRepositoryProvider;

    dagger.internal.Provider importDataRepositoryProvider;

    dagger.internal.Provider loginValidationRepositoryProvider;

    public SingletonCImpl(dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // All providers are assigned before the constructor returns. Every provider reads sibling
      // fields lazily inside get(), so no get() may run before initialize() finishes.
      initialize(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      // Provider ids do not follow field order; for example the login OkHttp client uses 4 and the
      // login Retrofit uses 3. Each id must equal the case in SwitchingProvider.get() that builds
      // the matching type, or the field would return the wrong object.
      this.provideLoginSharedPreferencesProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 0));
      this.provideSettingsSharedPreferencesProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 1));
      this.provideOkHttpClientProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 4));
      this.provideRetrofit_LOGIN_URLProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 3));
      this.provideLoginApiProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 2));
      this.provideOkHttpClientSBPPanelProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 7));
      this.provideRetrofit_SBP_PANEL_BASE_URLProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 6));
      this.provideSBPPanelApiProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 5));
      this.provideMyCustomRepositoryClassObjProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 9));
      this.userRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 8));
      this.importDataRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 10));
      this.loginValidationRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonCImpl, 11));
    }

    /**
     * The application class has no injected fields, so this does nothing.
     */
    @Override
    public void injectMyCustomApplicationClass(MyCustomApplicationClass myCustomApplicationClass) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Always returns an empty set; no contribution to this multibinding exists in this
      // component.
      return com.google.common.collect.ImmutableSet.of();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Builds a new instance on every call; only its three inputs are memoized. The login API goes
     * first and the SBP panel API second. Both are AuthAPI, so argument order is the only thing
     * separating them.
     */
    public AuthRepositoryInterfaceImpl authRepositoryInterfaceImpl() {
      return new AuthRepositoryInterfaceImpl((AuthAPI) provideLoginApiProvider.get(), (AuthAPI) provideSBPPanelApiProvider.get(), (SharedPreferences) provideLoginSharedPreferencesProvider.get());
    }

    public AuthRepositoryInterface authRepositoryInterface() {
      // Not memoized. UserRepository, ImportDataRepository, LoginValidationRepository and three of
      // the ViewModels each receive whatever provideAuthRepository returns for its own newly built
      // AuthRepositoryInterfaceImpl.
      return AppModule_ProvideAuthRepositoryFactory.provideAuthRepository(authRepositoryInterfaceImpl());
    }

    public BaseURLInterceptorSBP baseURLInterceptorSBP() {
      // Built on each call from login preferences and the application context; here it is called
      // only from case 7, whose result is memoized, so in practice one exists per graph.
      return new BaseURLInterceptorSBP((SharedPreferences) provideLoginSharedPreferencesProvider.get(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    public BaseUrlInterceptor baseUrlInterceptor() {
      // Same inputs as the SBP interceptor; called only from case 4, so the memoized login
      // OkHttpClient holds a single instance.
      return new BaseUrlInterceptor((SharedPreferences) provideLoginSharedPreferencesProvider.get(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @SuppressWarnings("unchecked")
    public static final class SwitchingProvider<T> implements dagger.internal.Provider {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0: // android.content.SharedPreferences 
          // Cases 0 and 1 both return SharedPreferences; which one is login and which is settings
          // is decided by the AppModule method called, not by the type.
          return (T) AppModule_ProvideLoginSharedPreferencesFactory.provideLoginSharedPreferences(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // android.content.SharedPreferences 
          return (T) AppModule_ProvideSettingsSharedPreferencesFactory.provideSettingsSharedPreferences(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.dalredor.megatvsapphiretvboxapp.network.AuthAPI 
          // First use of the login API walks the chain: id 2 asks for id 3 (login Retrofit), id 3
          // asks for id 4 (OkHttpClient), id 4 builds BaseUrlInterceptor, which asks for id 0
          // (login preferences). Each result is cached on the way back.
          return (T) AppModule_ProvideLoginApiFactory.provideLoginApi((Retrofit) singletonCImpl.provideRetrofit_LOGIN_URLProvider.get());

          case 3: // Retrofit 
          return (T) AppModule_ProvideRetrofit_LOGIN_URLFactory.provideRetrofit_LOGIN_URL((OkHttpClient) singletonCImpl.provideOkHttpClientProvider.get());

          case 4: // okhttp3.OkHttpClient 
          return (T) AppModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.baseUrlInterceptor());

          case 5: // com.dalredor.megatvsapphiretvboxapp.network.AuthAPI 
          // Mirror of the login chain for the SBP panel: id 5 needs id 6 (Retrofit), which needs
          // id 7 (client with BaseURLInterceptorSBP), which needs id 0.
          return (T) AppModule_ProvideSBPPanelApiFactory.provideSBPPanelApi((Retrofit) singletonCImpl.provideRetrofit_SBP_PANEL_BASE_URLProvider.get());

          case 6: // Retrofit 
          return (T) AppModule_ProvideRetrofit_SBP_PANEL_BASE_URLFactory.provideRetrofit_SBP_PANEL_BASE_URL((OkHttpClient) singletonCImpl.provideOkHttpClientSBPPanelProvider.get());

          case 7: // okhttp3.OkHttpClient 
          return (T) AppModule_ProvideOkHttpClientSBPPanelFactory.provideOkHttpClientSBPPanel(singletonCImpl.baseURLInterceptorSBP());

          case 8: // com.dalredor.megatvsapphiretvboxapp.repository.UserRepository 
          // Gets the shared MyCustomRepositoryClass (id 9), a new auth repository interface and
          // the application context.
          return (T) new UserRepository((MyCustomRepositoryClass) singletonCImpl.provideMyCustomRepositoryClassObjProvider.get(), singletonCImpl.authRepositoryInterface(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // com.dalredor.megatvsapphiretvboxapp.repository.MyCustomRepositoryClass 
          // Takes no inputs; cached after the first call, so the three repositories share one
          // instance.
          return (T) AppModule_ProvideMyCustomRepositoryClassObjFactory.provideMyCustomRepositoryClassObj();

          case 10: // com.dalredor.megatvsapphiretvboxapp.repository.ImportDataRepository 
          // Takes UserRepository through its memoized provider, so it holds the same
          // UserRepository instance the ViewModels receive.
          return (T) new ImportDataRepository((MyCustomRepositoryClass) singletonCImpl.provideMyCustomRepositoryClassObjProvider.get(), singletonCImpl.authRepositoryInterface(), (UserRepository) singletonCImpl.userRepositoryProvider.get(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // com.dalredor.megatvsapphiretvboxapp.repository.LoginValidationRepository 
          // The only repository that also takes both SharedPreferences, login first, then
          // settings, after the shared repository object, a new auth interface and the context.
          return (T) new LoginValidationRepository((MyCustomRepositoryClass) singletonCImpl.provideMyCustomRepositoryClassObjProvider.get(), singletonCImpl.authRepositoryInterface(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), (SharedPreferences) singletonCImpl.provideLoginSharedPreferencesProvider.get(), (SharedPreferences) singletonCImpl.provideSettingsSharedPreferencesProvider.get());

          // Any id outside 0–11 throws AssertionError when that provider is first asked for its
          // value.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
