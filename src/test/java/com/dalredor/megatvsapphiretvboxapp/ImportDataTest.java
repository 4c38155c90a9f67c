/*
 * Drives the import screen against a local portal that StandIn starts from PortalServer.java and
 * portal-data.json, after TvHost has stored a logged-in playlist. The first test waits for the
 * downloaded status rows, then checks the store's counts, each type's status, the EPG source and
 * that the dashboard starts. The second test logs in with a wrong password and expects the
 * no-content dialog, an empty store and no dashboard.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.helper.ImportDataActivityHelper;
import com.dalredor.megatvsapphiretvboxapp.model.ImportStatusModel;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the import screen that follows a login fills the content store from the portal, then opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class ImportDataTest {

  /** The Intent LoginActivity.proceedToScreen("import") builds. */
  private static void openImport(Application app) {
    // setup() runs create, start and resume, so the import begins inside this call and the tests
    // poll for its results.
    Robolectric.buildActivity(ImportDataActivity.class, new Intent(app, ImportDataActivity.class)).setup();
  }

  @Test
  public void importFromThePortalFillsTheContentStoreThenOpensTheDashboard() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The returned playlist id keys the import-status rows read below.
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      openImport(app);

      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // The import finishes asynchronously, so this polls for up to 90 seconds until three rows
      // are downloaded, one for each type asserted further down.
      assertTrue("the import finishes", TvHost.idleUntil(() -> store.getdateDBStatus(playlist).stream()
          .filter(row -> AppConst.DOWNLOADED_STATUS.equals(row.getStatus())).count() >= 3, 90_000));
      assertEquals(3, store.getAllliveCategories().size());
      assertEquals(5, store.getStreamsCount("live"));
      assertEquals(3, store.getStreamsCount("movie"));
      assertEquals(2, store.getStreamsCount("series"));
      // The rows are folded into a map from type to status; if a type appears twice, the later row
      // wins.
      Map<String, String> status = new HashMap<>();
      for (ImportStatusModel row : store.getdateDBStatus(playlist)) status.put(row.getType(), row.getStatus());
      assertEquals(AppConst.DOWNLOADED_STATUS, status.get("live"));
      // The movie status row is typed "movies", while getStreamsCount above takes "movie".
      assertEquals(AppConst.DOWNLOADED_STATUS, status.get("movies"));
      assertEquals(AppConst.DOWNLOADED_STATUS, status.get("series"));
      // Only the tail is compared, so the host part of the URL doesn't matter, but the port and
      // the credentials must match the login.
      assertTrue(store.getActiveEPGSource().get(0).getEpgurl()
          .endsWith(portal.port + "/xmltv.php?username=demo&password=demo123"));
      assertTrue("the dashboard opens", TvHost.idleUntil(() -> TvHost.started(app, DashboardTVActivity.class), 30_000));
    }
  }

  @Test
  public void portalRefusingTheAccountImportsNothingAndSaysSo() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The account and portal match the first test, and only the password differs.
      TvHost.loggedIn(app, portal.port, "Home", "demo", "wrong-password");
      openImport(app);

      // Matching both the class and isShowing means that another dialog, or one already dismissed,
      // doesn't end the wait.
      assertTrue("the no-content dialog is shown", TvHost.idleUntil(() ->
          ShadowDialog.getLatestDialog() instanceof ImportDataActivityHelper.CustomDialogNoContentAvailable
              && ShadowDialog.getLatestDialog().isShowing(), 90_000));
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // These counts are read after the dialog shows, when the refused import has ended.
      assertEquals(0, store.getStreamsCount("live"));
      assertEquals(0, store.getStreamsCount("movie"));
      assertEquals(0, store.getStreamsCount("series"));
      assertFalse(TvHost.started(app, DashboardTVActivity.class));
    }
  }
}
