package com.dalredor.megatvsapphiretvboxapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler;
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Test support: the app as a TV (leanback feature; the tests' qualifiers carry "television"), the main looper run
 * while the app's background work (OkHttp, Dispatchers.IO) finishes, and the state a successful login leaves.
 */
final class TvHost {
  static final String TV = "w960dp-h540dp-land-television-xhdpi";

  private TvHost() {
  }

  /**
   * The real Application (Hilt's MyCustomApplicationClass) on a device with the leanback feature, in the state of a
   * new process: the host runs every test in one process, where ProcessLifecycleOwner (attached once by
   * androidx.startup) would still follow an earlier test's Application.
   */
  static Application tv() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
    try {
      Object owner = ProcessLifecycleOwner.get();
      for (String count : new String[] {"startedCounter", "resumedCounter"}) set(owner, count, 0);
      for (String sent : new String[] {"pauseSent", "stopSent"}) set(owner, sent, true);
      StartApp.startProviders(app);
      ProcessLifecycleOwner.Companion.init$lifecycle_process_release(app);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return app;
  }

  private static void set(Object owner, String name, Object value) throws Exception {
    Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }

  /**
   * The host's part for a test class whose screens update views from Retrofit callbacks: on Android, Retrofit hands
   * its callbacks to the main thread (it picks that platform by the VM's name, "Dalvik"). Such a class runs in a
   * sandbox of its own (instrumentedPackages = "retrofit2"), whose Retrofit is set up under Android's VM name; the
   * JVM's own name comes back after the class.
   */
  static TestRule androidVmName() {
    return new ExternalResource() {
      private String jvmName;

      @Override
      protected void before() {
        jvmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
      }

      @Override
      protected void after() {
        System.setProperty("java.vm.name", jvmName);
      }
    };
  }

  /** Runs the main looper (100 ms of its clock a step) until done holds or timeoutMs of real time pass. */
  static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (done.getAsBoolean()) return true;
      if (System.currentTimeMillis() > end) return false;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
  }

  /** Whether the next activity the app started (not yet taken) is of this class. */
  static boolean started(Application app, Class<?> activity) {
    Intent next = shadowOf(app).peekNextStartedActivity();
    return next != null && next.getComponent() != null
        && activity.getName().equals(next.getComponent().getClassName());
  }

  /** The next started activity of this class, the ones started before it taken; null when none. */
  static Intent nextStarted(Application app, Class<?> activity) {
    Intent started;
    do {
      started = shadowOf(app).getNextStartedActivity();
    } while (started != null && !activity.getName().equals(started.getComponent().getClassName()));
    return started;
  }

  /** Whether the view or one of its descendants is a TextView showing exactly this text. */
  static boolean hasText(View view, String text) {
    if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) if (hasText(group.getChildAt(i), text)) return true;
    }
    return false;
  }

  /** The window gives the player's SurfaceView its surface, as Android does once the view is laid out. */
  static void surfaceReady(View v) {
    if (v instanceof SurfaceView) {
      ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
      for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
        c.surfaceCreated(holder);
        c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
      }
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaceReady(((ViewGroup) v).getChildAt(i));
    }
  }

  /** The player of the VOD player's video view (SmartersPlayerIJKCore), once it has one. */
  static IMediaPlayer mediaPlayer(SmartersPlayerIJK player) {
    try {
      Object core = player.findViewById(R.id.video_view);
      Field f = core.getClass().getDeclaredField("mMediaPlayer");
      f.setAccessible(true);
      return (IMediaPlayer) f.get(core);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Stores an Xtream playlist and its login state as a successful login to the portal on this port writes them:
   * the MUDB row (LoginValidationRepository.handleValidAuthResponse, route "login": magportal = server_info.url,
   * magportal2 = the typed server URL), the login and settings preferences it writes, then the app type and user id
   * LoginActivity sets on SetCurrentAppType / SetUserID. Returns the playlist id.
   */
  static int loggedIn(Context app, int portalPort, String name, String username, String password) {
    String server = "http://127.0.0.1:" + portalPort + "/";
    String host = "127.0.0.1";
    MultiUserDBHandler playlists = new MultiUserDBHandler(app);
    playlists.addmultiusers(name, username, password, server, host, AppConst.TYPE_API, "", "");
    int id = playlists.getAutoIdLoggedInUser(name, username, password, host, AppConst.TYPE_API, server);
    app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, server)
        .putString(AppConst.LOGIN_PREF_USERNAME, username)
        .putString(AppConst.LOGIN_PREF_PASSWORD, password)
        .putString(AppConst.LOGIN_PREF_ACTIVE_CODE, "")
        .putString(AppConst.LOGIN_PREF_SERVER_URL, host)
        .putString(AppConst.LOGIN_PREF_SERVER_PORT, String.valueOf(portalPort))
        .putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, AppConst.HTTP)
        .putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "")
        .putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, "")
        .putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, "UTC")
        .putString(AppConst.LOGIN_PREF_EXP_DATE, "1924991999")
        .putString(AppConst.LOGIN_PREF_IS_TRIAL, "0")
        .putString(AppConst.LOGIN_PREF_ACTIVE_CONS, "0")
        .putString(AppConst.LOGIN_PREF_CREATE_AT, "1704067200")
        .putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, "4")
        .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, name)
        .putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, "")
        .commit();
    app.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")
        .putString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
        .commit();
    Common.INSTANCE.setCurrentAPPType(AppConst.TYPE_API, app);
    Common.INSTANCE.setUserID(id, app);
    return id;
  }
}
