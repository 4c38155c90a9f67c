package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 11: the dashboard's EPG install (Common.installEPGIfRequired, XMLHelper's SAX parse) reads the portal's
 * xmltv.php of the panel EPG source the import added, and fills the guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class EpgImportTest {

  /** Logs in, adds the playlist's panel EPG source as ImportDataViewModel.addEPGSourceIfNotExists does, installs. */
  private static String installFrom(Application app, StandIn portal, String password) {
    TvHost.loggedIn(app, portal.port, "Home", "demo", password);
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    store.addEPGSource("Home", AppConst.EPG_SOURCE_TYPE_PANEL,
        Common.INSTANCE.getUrlEPG(app) + "xmltv.php?username=demo&password=" + password, "1");
    String source = String.valueOf(store.getActiveEPGSource().get(0).getIdAuto());
    Common.INSTANCE.installEPGIfRequired(app);
    assertTrue(TvHost.idleUntil(() ->
        !AppConst.PROCESSING_STATUS.equals(store.getdateDBStatus("epg", source).getStatus()), 30_000));
    return store.getdateDBStatus("epg", source).getStatus();
  }

  @Test
  public void xmltvFromThePortalFillsTheGuide() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      assertEquals(AppConst.DOWNLOADED_STATUS, installFrom(app, portal, "demo123"));
      List<XMLTVProgrammePojo> news = new LiveStreamDBHandler(app).getEPG("dailynews.test");
      assertEquals(5, news.size());
      assertEquals("Morning Briefing", news.get(0).getTitle());
      assertEquals("The news of the morning.", news.get(0).getDesc());
    }
  }

  @Test
  public void refusedXmltvMarksTheSourceFailed() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      assertEquals(AppConst.FAILED_STATUS, installFrom(app, portal, "wrong-password"));
      assertEquals(0, new LiveStreamDBHandler(app).getEPG("dailynews.test").size());
    }
  }
}
