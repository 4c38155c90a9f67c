/*
 * Robolectric tests of where SplashActivity sends a TV launch, and of what happens when a stored
 * playlist is picked in MultiUserActivity. Each test either starts the app through its launcher
 * Intent (launch) or builds the picker directly. It then polls TvHost.idleUntil until the expected
 * activity start, dialog, row or toast appears. AppConst.SBP_PANEL_BASE_URL is a static field
 * shared by every test in the JVM, so a test that points it at a StandIn panel relies on
 * resetSettings to blank it again.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SplashActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.helper.SplashActivityHelper;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: where the splash sends a start with stored playlists, and picking one in the playlist picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class SplashTest {
  @After
  public void resetSettings() {
    // Without this reset, the panel URL of one test would leak into every test that runs after it.
    AppConst.SBP_PANEL_BASE_URL = "";
  }

  /** The manifest's launcher Intent, as Android starts the app. */
  private static void launch(Application app) {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        .setPackage(app.getPackageName());
    // The component is resolved from the leanback launcher category, so the assert below fails if
    // the manifest stops routing that launch to SplashActivity.
    intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
    assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
    Robolectric.buildActivity(SplashActivity.class, intent).setup();
  }

  @Test
  public void splashWithAStoredPlaylistOpensThePlaylistPicker() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 1, "Home", "demo", "demo123");
    launch(app);
    // peek leaves the Intent queued, so the following getNextStartedActivity can still read and
    // consume it.
    assertTrue(TvHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
    assertEquals(MultiUserActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void splashWithoutPlaylistOpensLogin() {
    Application app = TvHost.tv();
    launch(app);
    assertTrue(TvHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
    assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
  public void offATelevisionTheSplashOnlyWarns() {
    // These method-level qualifiers lack the television flag of TvHost.TV, and the plain
    // application replaces TvHost.tv(), so the splash runs as on a non-TV device.
    Application app = RuntimeEnvironment.getApplication();
    launch(app);
    // A condition that is never true idles for the whole period, giving the splash time to start
    // an activity before the test asserts that none was started.
    TvHost.idleUntil(() -> false, 1_000);
    assertTrue(ShadowDialog.getLatestDialog() instanceof SplashActivityHelper.CustomDialogAlertUserAboutMobileDevice);
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void pickingAStoredPlaylistIsReauthorisedAtThePanelAndRefused() throws Exception {
    Application app = TvHost.tv();
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      AppConst.SBP_PANEL_BASE_URL = panel.url();
      TvHost.loggedIn(app, 1, "Home", "demo", "demo123");
      new LiveStreamDBHandler(app).updateImportStatus("live", AppConst.DOWNLOADED_STATUS);
      Intent intent = new Intent(app, MultiUserActivity.class).putExtra(AppConst.INTENT_TITLE, "")
          .putExtra(AppConst.INTENT_MESSAGE, "").putExtra(AppConst.INTENT_IMAGE, "");
      MultiUserActivity picker = Robolectric.buildActivity(MultiUserActivity.class, intent).setup().get();

      RecyclerView list = picker.findViewById(R.id.rv_multiuser);
      assertTrue(TvHost.idleUntil(() -> row(list, "Home") != null, 10_000));
      row(list, "Home").findViewById(R.id.cl_container).performClick();

      String refusal = app.getString(R.string.could_not_connect);
      // After the could_not_connect toast, the next line checks that no activity started, so the
      // refused reauthorisation keeps the user in the picker.
      assertTrue(TvHost.idleUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), 30_000));
      assertNull(shadowOf(app).getNextStartedActivity());
    }
  }

  /** The picker's row showing this playlist name. */
  private static View row(RecyclerView list, String name) {
    // Only attached children are scanned, so an unbound or off-screen row yields null; callers
    // poll until it appears.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView title = list.getChildAt(i).findViewById(R.id.tv_profile_name);
      // A child without tv_profile_name is skipped, and contentEquals compares the CharSequence
      // without converting it to a String.
      if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
    }
    return null;
  }
}
