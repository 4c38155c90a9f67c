package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.TVGuideActivity;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.EpgFragment;
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK;
import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.dalredor.megatvsapphiretvboxapp.utils.XMLHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import javax.xml.parsers.SAXParserFactory;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 11: the TV guide (TVGuideActivity with EpgFragment on ProgramGuideFragment) shows the stored channels of the
 * chosen category with their programmes of the chosen day from the installed XMLTV; choosing the programme on air
 * plays the channel in the preview, choosing a past programme of an archive channel opens it as catch-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV, instrumentedPackages = "retrofit2")
public class TvGuideTest {
  /** Android's VM name for this class, so that Retrofit hands its callbacks to the main thread (TvHost). */
  @ClassRule public static final TestRule ANDROID_VM = TvHost.androidVmName();

  /**
   * Logs in and stores the portal's live categories and channels as the import does (ImportDataRepository:
   * addLiveCategories / addAllAvailableChannel into the "user" tables).
   */
  static int importLive(Application app, StandIn portal) throws Exception {
    int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
    Gson gson = new Gson();
    List<LiveStreamCategoriesCallback> categories = gson.fromJson(portal.playerApi("get_live_categories"),
        new TypeToken<List<LiveStreamCategoriesCallback>>() { }.getType());
    List<LiveStreamsCallback> streams = gson.fromJson(portal.playerApi("get_live_streams"),
        new TypeToken<List<LiveStreamsCallback>>() { }.getType());
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    assertTrue(store.addLiveCategories(categories, "user"));
    assertTrue(store.addAllAvailableChannel(streams, "user"));
    return playlist;
  }

  /**
   * Then adds the panel EPG source as ImportDataViewModel.addEPGSourceIfNotExists does and installs its XMLTV
   * (Common.installEPGIfRequired).
   */
  private static void importLiveAndEpg(Application app, StandIn portal) throws Exception {
    importLive(app, portal);
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    store.addEPGSource("Home", AppConst.EPG_SOURCE_TYPE_PANEL,
        Common.INSTANCE.getUrlEPG(app) + "xmltv.php?username=demo&password=demo123", "1");
    String source = String.valueOf(store.getActiveEPGSource().get(0).getIdAuto());
    Common.INSTANCE.installEPGIfRequired(app);
    assertTrue(TvHost.idleUntil(() ->
        AppConst.DOWNLOADED_STATUS.equals(store.getdateDBStatus("epg", source).getStatus()), 30_000));
  }

  /** The Intent ProfileFragment's TV guide button starts. */
  private static TVGuideActivity openGuide(Application app) {
    return Robolectric.buildActivity(TVGuideActivity.class, new Intent(app, TVGuideActivity.class)).setup().get();
  }

  private static EpgFragment guide(TVGuideActivity activity) {
    return (EpgFragment) activity.getSupportFragmentManager().findFragmentByTag("epg_fragment");
  }

  /** The texts of the grid's rows: channel name, then the programme cells in the shown time window. */
  private static List<List<String>> rows(TVGuideActivity activity) {
    List<List<String>> rows = new ArrayList<>();
    EpgFragment fragment = guide(activity);
    if (fragment == null || fragment.getView() == null) return rows;
    RecyclerView grid = fragment.getProgramGuideGrid();
    if (grid.getVisibility() != View.VISIBLE) return rows;
    for (int i = 0; i < grid.getChildCount(); i++) {
      ViewGroup row = (ViewGroup) grid.getChildAt(i);
      List<String> texts = new ArrayList<>();
      texts.add(((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getText().toString());
      ViewGroup cells = (ViewGroup) row.getChildAt(1);
      for (int c = 0; c < cells.getChildCount(); c++) texts.add(((TextView) cells.getChildAt(c)).getText().toString());
      rows.add(texts);
    }
    return rows;
  }

  private static ViewGroup cellsOf(TVGuideActivity activity, String channel) {
    RecyclerView grid = guide(activity).getProgramGuideGrid();
    for (int i = 0; i < grid.getChildCount(); i++) {
      ViewGroup row = (ViewGroup) grid.getChildAt(i);
      if (channel.equals(((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getText().toString())) {
        return (ViewGroup) row.getChildAt(1);
      }
    }
    return null;
  }

  private static View cell(TVGuideActivity activity, String channel, String title) {
    ViewGroup cells = cellsOf(activity, channel);
    if (cells == null) return null;
    for (int c = 0; c < cells.getChildCount(); c++) {
      if (title.equals(((TextView) cells.getChildAt(c)).getText().toString())) return cells.getChildAt(c);
    }
    return null;
  }

  private static boolean hasRow(TVGuideActivity activity, String channel, String title) {
    return rows(activity).stream().anyMatch(row -> row.get(0).equals(channel) && row.contains(title));
  }

  @Test
  public void guideShowsTheCategorysProgrammesOfTodayAndPlaysTheChannelOnAir() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      importLiveAndEpg(app, portal);
      TVGuideActivity activity = openGuide(app);

      // The guide opens on the first real category (News): its two channels with the programmes on air.
      assertTrue(TvHost.idleUntil(() -> hasRow(activity, "Daily News HD", "News Hour")
          && hasRow(activity, "World Report", "World Report Live"), 30_000));
      assertEquals(2, rows(activity).size());

      cell(activity, "Daily News HD", "News Hour").performClick();
      assertTrue(TvHost.idleUntil(() -> activity.isChannelPlaying(), 10_000));
      assertEquals(View.VISIBLE, guide(activity).getBinding().layoutSmartersPlayerLiveIjk.getRoot().getVisibility());
      assertEquals("101", guide(activity).getCurrentlyPlayingChannelStreamID());
    }
  }

  @Test
  public void backLeavesTheGuideOfAnM3uPlaylistThatShowsNoGuide() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    Common.INSTANCE.setCurrentAPPType(AppConst.TYPE_M3U, app);
    TVGuideActivity activity = openGuide(app);
    TvHost.idleUntil(() -> false, 1_000);
    assertNull(guide(activity));

    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pastProgrammeOfAnArchiveChannelPlaysAsCatchUp() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      importLiveAndEpg(app, portal);
      TVGuideActivity activity = openGuide(app);
      assertTrue(TvHost.idleUntil(() -> hasRow(activity, "Daily News HD", "News Hour"), 30_000));

      // Sports: "Match Replay" ran from 90 minutes before this hour until it began.
      activity.findViewById(R.id.programguide_category).performClick();
      RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.rv_categories);
      assertTrue(TvHost.idleUntil(() -> categories.getChildCount() == 5, 5_000));
      for (int i = 0; i < categories.getChildCount(); i++) {
        if ("Sports".equals(((TextView) categories.getChildAt(i)).getText().toString())) {
          categories.getChildAt(i).performClick();
        }
      }
      assertTrue(TvHost.idleUntil(() -> hasRow(activity, "Sports One", "Live Football"), 30_000));
      // The replay's start as the guide stored it (the first programme of Sports One).
      long replayStart = Common.INSTANCE.epgTimeConverter(
          new LiveStreamDBHandler(app).getEPG("sportsone.test").get(0).getStart(), app);
      int dayIndex = activity.getCurrentlySelectedEPGDaysFilterIndex();
      if (!new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(replayStart))
          .equals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()))) {
        // Just after midnight the replay belongs to yesterday: choose that day in the day filter.
        activity.setCurrentlySelectedEPGDaysFilterIndex(dayIndex - 1);
      }
      // Move the time window with the D-pad until the replay is shown.
      for (int i = 0; i < 30 && cell(activity, "Sports One", "Match Replay") == null; i++) {
        TvHost.idleUntil(() -> cellsOf(activity, "Sports One") != null, 10_000);
        ViewGroup cells = cellsOf(activity, "Sports One");
        boolean back = guide(activity).getProgramGuideManager().getWindowStartMillis() > replayStart;
        View edge = cells.getChildAt(back ? 0 : cells.getChildCount() - 1);
        int key = back ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        edge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        TvHost.idleUntil(() -> false, 300);
      }
      View replay = cell(activity, "Sports One", "Match Replay");
      assertNotNull(replay);

      replay.performClick();
      assertTrue(TvHost.idleUntil(() -> TvHost.started(app, SmartersPlayerIJK.class), 20_000));
      Intent player = shadowOf(app).getNextStartedActivity();
      SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
      server.setTimeZone(TimeZone.getTimeZone("UTC"));
      assertEquals("catch_up", player.getStringExtra("type"));
      assertEquals("201", player.getStringExtra("OPENED_STREAM_ID"));
      assertEquals(server.format(new Date(replayStart)), player.getStringExtra("STREAM_START_TIME"));
      assertEquals("90", player.getStringExtra("STREAM_STOP_TIME"));
    }
  }

  /** A channel of the News category that has no guide (no EPG id), stored as the import stores channels. */
  private static void addChannelWithoutGuide(Application app) {
    List<LiveStreamsCallback> radio = new Gson().fromJson("[{\"num\":6,\"name\":\"Local Radio\",\"stream_type\":"
        + "\"live\",\"stream_id\":103,\"stream_icon\":\"\",\"epg_channel_id\":\"\",\"added\":\"1717200500\","
        + "\"is_adult\":\"0\",\"category_id\":\"1\",\"custom_sid\":\"\",\"tv_archive\":0,\"direct_source\":\"\","
        + "\"tv_archive_duration\":0}]", new TypeToken<List<LiveStreamsCallback>>() { }.getType());
    assertTrue(new LiveStreamDBHandler(app).addAllAvailableChannel(radio, "user"));
  }

  @Test
  public void timelineOptionDecidesWhetherChannelsWithoutGuideAreShown() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      importLiveAndEpg(app, portal);
      addChannelWithoutGuide(app);
      String noInformation = app.getString(R.string.no_information);

      // "all" (the default of the EPG timeline setting): the channel without guide gets "No information" cells.
      TVGuideActivity all = openGuide(app);
      assertTrue(TvHost.idleUntil(() -> hasRow(all, "Local Radio", noInformation)
          && hasRow(all, "Daily News HD", "News Hour"), 30_000));
      assertEquals(3, rows(all).size());

      // "only_having_epg", as EPGTimelineFragment stores it: only channels with programmes.
      app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
          .putString(AppConst.LOGIN_PREF_EPG_TIMELINE_OPTION, "only_having_epg").commit();
      TVGuideActivity withEpg = openGuide(app);
      assertTrue(TvHost.idleUntil(() -> hasRow(withEpg, "Daily News HD", "News Hour")
          && hasRow(withEpg, "World Report", "World Report Live"), 30_000));
      assertEquals(2, rows(withEpg).size());
    }
  }

  @Test
  public void daysSettingSetsTheDaysOfferedAndADayWithoutListingsSaysSo() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      importLiveAndEpg(app, portal);
      // As EPGDaysFragment stores them: two past days, three future days.
      Common.INSTANCE.setEPGPastDays(app, 2);
      Common.INSTANCE.setEPGFutureDays(app, 3);
      TVGuideActivity activity = openGuide(app);
      assertTrue(TvHost.idleUntil(() -> hasRow(activity, "Daily News HD", "News Hour"), 30_000));
      assertEquals(2, activity.getCurrentlySelectedEPGDaysFilterIndex());
      assertEquals(app.getString(R.string.programguide_day_today), activity.getProgramGuideSelectedDate());

      activity.findViewById(R.id.programguide_day_filter).performClick();
      RecyclerView days = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog()
          .findViewById(android.R.id.content)).getChildAt(0);
      assertEquals(6, days.getAdapter().getItemCount());

      // The last day offered, three days ahead: the portal lists nothing that far ahead.
      days.scrollToPosition(5);
      assertTrue(TvHost.idleUntil(() -> days.findViewHolderForAdapterPosition(5) != null, 5_000));
      days.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.cl_days_list).performClick();
      assertEquals(5, activity.getCurrentlySelectedEPGDaysFilterIndex());
      TextView error = activity.findViewById(R.id.programguide_error_message);
      assertTrue(TvHost.idleUntil(() -> error.getVisibility() == View.VISIBLE, 30_000));
      assertEquals(app.getString(R.string.no_tv_guide_available), error.getText().toString());
    }
  }

  /** The XMLTV of a source, parsed by the app's SAX handler as XMLHelper.get does. */
  private static List<XMLTVProgrammePojo> parse(String xmltv) throws Exception {
    XMLHelper helper = new XMLHelper();
    AppConst.XML_Process_running = true;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.newSAXParser().parse(new ByteArrayInputStream(xmltv.getBytes(StandardCharsets.UTF_8)), helper);
    return helper.getPostsList();
  }

  @Test
  public void xmltvTimesDropTheirOffsetAndAreReadInTheServersTimeZone() throws Exception {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 1, "Home", "demo", "demo123");
    List<XMLTVProgrammePojo> programmes = parse("<tv><programme start=\"20261217080000 +0200\" "
        + "stop=\"20261217093000 +0200\" channel=\"dailynews.test\"><title>Early News</title><desc>First.</desc>"
        + "</programme><programme start=\"2026121710\" channel=\"dailynews.test\"><title>Short</title></programme></tv>");
    assertEquals(2, programmes.size());
    XMLTVProgrammePojo news = programmes.get(0);
    assertEquals("20261217080000", news.getStart());
    assertEquals("20261217093000", news.getStop());
    assertEquals("Early News", news.getTitle());
    // A start that is not 14 digits is kept as given, a missing stop is empty; neither converts to a time.
    assertEquals("2026121710", programmes.get(1).getStart());
    assertEquals("", programmes.get(1).getStop());
    assertEquals(0L, Common.INSTANCE.epgTimeConverter(programmes.get(1).getStart(), app));

    // The wall-clock time is read in the server's time zone (the login's server_info.timezone).
    assertEquals(Instant.parse("2026-12-17T08:00:00Z").toEpochMilli(),
        Common.INSTANCE.epgTimeConverter(news.getStart(), app));
    app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, "Europe/Berlin").commit();
    assertEquals(Instant.parse("2026-12-17T07:00:00Z").toEpochMilli(),
        Common.INSTANCE.epgTimeConverter(news.getStart(), app));
  }
}
