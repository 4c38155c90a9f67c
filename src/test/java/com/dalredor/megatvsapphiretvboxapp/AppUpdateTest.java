/*
 * Robolectric tests of the settings update check on a TV configuration, run against the panel
 * server that StandIn.start returns. openUpdateCheck builds SettingsActivity, scrolls to the last
 * row and focuses it, then waits for UpgradeAPKFragment in the second container. Each test presses
 * tv_later to start the check and polls with TvHost.idleUntil. One test keeps the installed
 * versionCode at 1 and follows the offer through the download and the install intent. The other
 * raises it to 2 through the package manager shadow, so the published version brings only the
 * "latest version" toast.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 20: the app update check of settings ("Check app update", UpgradeAPKFragment) asks the panel stand-in for its
 * published app version (unsigned published data, which the app does not verify); a version above the installed
 * versionCode offers the update, whose download (CustomAPKDownloaderClass, served by the panel on loopback) is
 * saved and handed to the installer through the app's FileProvider; the same version offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV, instrumentedPackages = "retrofit2")
public class AppUpdateTest {
  /** Android's VM name for this class, so that Retrofit hands its callbacks to the main thread (TvHost). */
  @ClassRule public static final TestRule ANDROID_VM = TvHost.androidVmName();


  @After
  public void forgetPanel() {
    // The static base URL outlives each test, while try-with-resources closes the panel server
    // when the test ends.
    AppConst.SBP_PANEL_BASE_URL = "";
  }

  /** Opens settings and moves the D-pad focus onto the "Check app update" row, as the remote does. */
  private static UpgradeAPKFragment openUpdateCheck(Application app) {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
        new Intent(app, SettingsActivity.class)).setup().get();
    String title = app.getString(R.string.check_app_update);
    RecyclerView list = settings.findViewById(R.id.rv_settings);
    // Scrolling to the end attaches the update row, which row() can only find among attached
    // children.
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    assertTrue("the update row is shown", TvHost.idleUntil(() -> row(list, title) != null, 5_000));
    row(list, title).requestFocus();
    // The test finds the fragment by container id, since focusing the row is what replaces
    // fl_second_container_fragments.
    assertTrue(TvHost.idleUntil(() -> settings.getSupportFragmentManager()
        .findFragmentById(R.id.fl_second_container_fragments) instanceof UpgradeAPKFragment, 5_000));
    UpgradeAPKFragment fragment = (UpgradeAPKFragment) settings.getSupportFragmentManager()
        .findFragmentById(R.id.fl_second_container_fragments);
    // The view is created after the fragment commits, and text() calls requireView(), which would
    // throw before then.
    assertTrue(TvHost.idleUntil(() -> fragment.getView() != null, 5_000));
    return fragment;
  }

  private static View row(ViewGroup list, String title) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      TextView name = child.findViewById(R.id.tv_settings_name);
      // Returns ll_container, the row's focusable part, rather than the child the name was found
      // in.
      if (name != null && title.contentEquals(name.getText())) return child.findViewById(R.id.ll_container);
    }
    return null;
  }

  private static String text(UpgradeAPKFragment fragment, int id) {
    return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
  }

  /** The installed app's versionCode, as the package manager reports it (the manifest says 1). */
  private static void installedVersion(Application app, int versionCode) {
    // Both the int field and the long version code are set, so reading either gives the same
    // number.
    PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    info.versionCode = versionCode;
    info.setLongVersionCode(versionCode);
  }

  @Test
  public void newerPublishedVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      AppConst.SBP_PANEL_BASE_URL = panel.url();
      UpgradeAPKFragment check = openUpdateCheck(app);
      // Before the check runs, the fragment shows no_update.
      assertEquals(app.getString(R.string.no_update), text(check, R.id.tv_title));

      check.requireView().findViewById(R.id.tv_later).performClick();
      assertTrue("the panel's version 2 is offered", TvHost.idleUntil(
          () -> check.requireView().findViewById(R.id.tv_update).getVisibility() == View.VISIBLE, 30_000));
      assertEquals(app.getString(R.string.update_available), text(check, R.id.tv_title));
      assertEquals(app.getString(R.string.a_new_version_of_the_app_is_available_would_you_like_to_update_now,
          "2.0"), text(check, R.id.tv_message));

      check.requireView().findViewById(R.id.tv_update).performClick();
      assertTrue("the installer is started", TvHost.idleUntil(() -> {
        // peekNextStartedActivity waits without consuming the intent. getNextStartedActivity below
        // then takes it.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && Intent.ACTION_VIEW.equals(next.getAction());
      }, 30_000));
      Intent install = shadowOf(app).getNextStartedActivity();
      assertEquals("application/vnd.android.package-archive", install.getType());
      // The data is a content URI of the app's ApkProvider authority. The read-grant flag lets the
      // installer open it.
      assertEquals(app.getPackageName() + ".ApkProvider", install.getData().getAuthority());
      assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

      File apk = new File(app.getExternalFilesDir(null), app.getString(R.string.app_name) + ".apk");
      assertTrue(apk.isFile());
      byte[] bytes = Files.readAllBytes(apk.toPath());
      // 'P' and 'K' open every zip file, and an APK is a zip.
      assertEquals("the panel's download, a zip", 'P', bytes[0]);
      assertEquals('K', bytes[1]);
      // The URI path is the provider's apk_downloads name followed by the file name, which is
      // app_name plus ".apk" under the external files dir.
      assertEquals("/apk_downloads/" + apk.getName(), install.getData().getPath());
    }
  }

  @Test
  public void sameVersionOffersNothing() throws Exception {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    // Set before the check, so the installed version equals the version the panel publishes.
    installedVersion(app, 2);
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      AppConst.SBP_PANEL_BASE_URL = panel.url();
      UpgradeAPKFragment check = openUpdateCheck(app);
      check.requireView().findViewById(R.id.tv_later).performClick();
      String latest = app.getString(R.string.you_re_using_the_latest_version_of_the_app);
      // The toast is the only sign that the check finished. The title stays no_update and the
      // update button stays hidden.
      assertTrue(TvHost.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()), 30_000));
      assertEquals(app.getString(R.string.no_update), text(check, R.id.tv_title));
      assertEquals(View.GONE, check.requireView().findViewById(R.id.tv_update).getVisibility());
    }
  }
}
