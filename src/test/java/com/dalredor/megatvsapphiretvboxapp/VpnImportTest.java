/*
 * Imports VPN profiles through ImportVPNActivity's URL option against a local StandIn server and
 * checks the profile store afterward. importFrom opens the screen, selects the URL option, types
 * the URL and presses import. Each test then runs the main looper until the screen finishes or a
 * toast appears, since the download finishes off the main thread. A zip of .ovpn files stores one
 * row per file; the two failing URLs leave the store empty and the screen open.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.ImportVPNActivity;
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase;
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel;
import java.io.File;
import java.util.List;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 17: importing .ovpn profiles from a URL (a zip the panel stand-in serves) stores them as VPN profiles; a URL
 * that gives no file or a file that is no zip stores nothing and says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class VpnImportTest {

  /** The Intent VPNProfileActivity builds for its import button; types the URL and presses import. */
  private static ImportVPNActivity importFrom(Application app, String url) {
    Intent intent = new Intent(app, ImportVPNActivity.class).putExtra("calledFrom", "profile_activity");
    ImportVPNActivity screen = Robolectric.buildActivity(ImportVPNActivity.class, intent).setup().get();
    // The URL container is selected before the URL is typed, as a user picks the URL source first.
    screen.findViewById(R.id.container_url).performClick();
    ((EditText) screen.findViewById(R.id.et_certificate)).setText(url);
    screen.findViewById(R.id.btn_import).performClick();
    return screen;
  }

  @Test
  public void profilesFromAZipUrlAreStored() throws Exception {
    Application app = TvHost.tv();
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      ImportVPNActivity screen = importFrom(app, panel.url() + "files/vpn-profiles.zip");
      // The screen finishing marks the end of the import, so the store is read only after it.
      assertTrue("the screen closes after the import", TvHost.idleUntil(screen::isFinishing, 30_000));

      TreeMap<String, ServerListModel> byName = new TreeMap<>();
      // A TreeMap keyed by server name makes the check independent of the store's order. A
      // duplicate name would keep only the last row.
      for (ServerListModel p : new VPNProfileDatabase(app).getAllVPNProfile()) byName.put(p.getServerName(), p);
      assertEquals(List.of("panel-de", "panel-nl"), List.copyOf(byName.keySet()));
      ServerListModel nl = byName.get("panel-nl");
      assertEquals("panel-nl.ovpn", nl.getFileNameOVPN());
      assertEquals("1", nl.getAuthRequired());
      // The .ovpn file itself is saved on disk, and its path is what the row stores.
      assertTrue(new File(nl.getServerFilePath()).isFile());
    }
  }

  @Test
  public void urlWithoutAFileStoresNothing() throws Exception {
    Application app = TvHost.tv();
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      // The server has no file at this path, so the download fails with failed_to_get_file.
      ImportVPNActivity screen = importFrom(app, panel.url() + "files/missing.zip");
      String failed = app.getString(R.string.failed_to_get_file);
      assertTrue(TvHost.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 30_000));
      assertTrue(new VPNProfileDatabase(app).getAllVPNProfile().isEmpty());
      assertFalse(screen.isFinishing());
    }
  }

  @Test
  public void urlOfAFileThatIsNoZipGivesTheCodesMessage() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // This URL answers with a file that is not a zip, so the app's own validity message shows
      // instead of the download failure.
      ImportVPNActivity screen = importFrom(app, portal.url() + "xmltv.php?username=demo&password=demo123");
      String invalid = app.getString(R.string.please_provide_valid_ovpn_or_zip_file);
      assertTrue(TvHost.idleUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()), 30_000));
      assertTrue(new VPNProfileDatabase(app).getAllVPNProfile().isEmpty());
      assertFalse(screen.isFinishing());
    }
  }
}
