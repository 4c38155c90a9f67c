package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGSettingsFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.EPGSourceFragment;
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 11: the dashboard's EPG install (Common.installEPGIfRequired, XMLHelper's SAX parse) reads the portal's
 * xmltv.php of the panel EPG source the import added, and fills the guide. A custom source added on Settings → EPG →
 * EPG source and made active installs in the panel source's place; deleting it makes the panel source active again.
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

  /** Opens the settings screen as the dashboard's settings entry does, and lets its first page settle. */
  private static SettingsActivity openSettings(Application app) {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
        .setup().get();
    TvHost.idleUntil(() -> false, 300);
    return settings;
  }

  /** The row of a list whose texts include text, or null. */
  private static View row(ViewGroup list, String text) {
    if (list == null) return null;
    for (int i = 0; i < list.getChildCount(); i++) if (TvHost.hasText(list.getChildAt(i), text)) return list.getChildAt(i);
    return null;
  }

  /** Moves the D-pad focus onto the settings row titled title, as the remote does, and waits for its page. */
  private static <T extends Fragment> T focusRow(SettingsActivity settings, int listId, String title, int containerId,
      Class<T> page) {
    assertTrue(title, TvHost.idleUntil(() -> row(settings.findViewById(listId), title) != null, 5_000));
    row(settings.findViewById(listId), title).findViewById(R.id.ll_container).requestFocus();
    assertTrue(page.getSimpleName(), TvHost.idleUntil(() ->
        page.isInstance(settings.getSupportFragmentManager().findFragmentById(containerId))
            && settings.getSupportFragmentManager().findFragmentById(containerId).getView() != null, 5_000));
    return page.cast(settings.getSupportFragmentManager().findFragmentById(containerId));
  }

  @Test
  public void customSourceAddedOnTheSourcesScreenIsChosenInstalledAndDeleted() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      assertEquals(AppConst.DOWNLOADED_STATUS, installFrom(app, portal, "demo123"));
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      SettingsActivity settings = openSettings(app);
      focusRow(settings, R.id.rv_settings, app.getString(R.string.epg), R.id.fl_second_container_fragments,
          EPGSettingsFragment.class);
      EPGSourceFragment page = focusRow(settings, R.id.rv_epg_settings, app.getString(R.string.epg_source),
          R.id.fl_third_container_fragments, EPGSourceFragment.class);
      RecyclerView sources = page.getView().findViewById(R.id.rv_epg_sources);
      assertTrue(TvHost.idleUntil(() -> row(sources, "Home") != null, 5_000));

      // Add: the add dialog takes the address; the list shows the new source, with its host, not yet active.
      String custom = portal.url() + "xmltv.php?password=demo123&username=demo";
      page.getView().findViewById(R.id.btn_add_epg_source).performClick();
      Dialog add = ShadowDialog.getLatestDialog();
      ((EditText) add.findViewById(R.id.et_add_epg_source)).setText(custom);
      add.findViewById(R.id.btn_save).performClick();
      assertTrue(TvHost.idleUntil(() -> row(sources, custom) != null, 5_000));
      assertTrue(TvHost.hasText(row(sources, custom), "127.0.0.1"));
      assertFalse(((RadioButton) row(sources, custom).findViewById(R.id.rb_active_source)).isChecked());

      // Choose: the edit dialog's default switch makes it the active source, which installs its EPG.
      row(sources, custom).performClick();
      Dialog edit = ShadowDialog.getLatestDialog();
      ((CompoundButton) edit.findViewById(R.id.switch_default)).setChecked(true);
      edit.findViewById(R.id.btn_save).performClick();
      String customRef = String.valueOf(store.getActiveEPGSource().get(0).getIdAuto());
      assertEquals(custom, store.getActiveEPGSource().get(0).getEpgurl());
      assertTrue(TvHost.idleUntil(() -> {
        String status = store.getdateDBStatus("epg", customRef).getStatus();
        return !AppConst.PROCESSING_STATUS.equals(status) && !AppConst.NOT_DOWNLOADED_STATUS.equals(status);
      }, 30_000));
      assertEquals(AppConst.DOWNLOADED_STATUS, store.getdateDBStatus("epg", customRef).getStatus());
      List<XMLTVProgrammePojo> news = store.getEPG("dailynews.test");
      assertEquals(5, news.size());
      assertEquals(customRef, news.get(0).getSourceRef());
      assertTrue(TvHost.idleUntil(() -> row(sources, custom) != null
          && ((RadioButton) row(sources, custom).findViewById(R.id.rb_active_source)).isChecked(), 5_000));

      // Delete (the confirmation's yes is btn_refresh): the panel source is the active one again.
      row(sources, custom).performClick();
      ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_source).performClick();
      ShadowDialog.getLatestDialog().findViewById(R.id.btn_refresh).performClick();
      assertTrue(TvHost.idleUntil(() -> row(sources, custom) == null && row(sources, "Home") != null, 5_000));
      assertEquals(AppConst.EPG_SOURCE_TYPE_PANEL, store.getActiveEPGSource().get(0).getSource_type());
      assertEquals(1, store.getEpgSources().size());
    }
  }
}
