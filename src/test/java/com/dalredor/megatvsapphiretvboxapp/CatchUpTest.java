/*
 * Runs the catch-up flow against the portal that StandIn starts from PortalServer.java and
 * portal-data.json. It imports live content, picks a category and a channel, and opens that
 * channel's archive by hand from the Intent it recorded. It then plays a past programme and checks
 * the timeshift URL that reaches the built-in player or a saved external player. The helpers only
 * read views that are already laid out, so each check polls through TvHost.idleUntil until the
 * rows appear. The other tests call Common.getTimeshiftUrl directly and check how a refused login
 * empties the archive screen.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.CatchUpActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.TVArchiveActivity;
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 12: catch-up lists the categories that hold archive channels (CatchUpActivity), a channel's archive
 * (TVArchiveActivity) shows its days and the past programmes of get_simple_data_table, and choosing one opens the
 * player with the timeshift stream the code builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV, instrumentedPackages = "retrofit2")
public class CatchUpTest {
  /** Android's VM name for this class, so that Retrofit hands its callbacks to the main thread (TvHost). */
  @ClassRule public static final TestRule ANDROID_VM = TvHost.androidVmName();

  /** The texts of one view id in each laid-out row of a list. */
  private static List<String> texts(RecyclerView list, int id) {
    // A RecyclerView's children are only the rows laid out on screen, not the adapter's full
    // content, so the list can grow while callers poll it.
    List<String> out = new ArrayList<>();
    // Returning an empty list for a null list lets an idleUntil condition keep polling while no
    // archive page is resumed yet.
    if (list == null) return out;
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(id);
      if (text != null) out.add(text.getText().toString());
    }
    return out;
  }

  /** Clicks the view clickId of the row whose textId view shows the text. */
  private static void clickRow(RecyclerView list, int textId, String text, int clickId) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // The text view is read from every row without a null check, so every row in the list must
      // contain textId.
      if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
        row.findViewById(clickId).performClick();
        return;
      }
    }
    // The error lists the texts that are shown, so a failure shows which rows were laid out at
    // that moment.
    throw new AssertionError("no row " + text + " in " + texts(list, textId));
  }

  private static RecyclerView currentProgrammes(TVArchiveActivity archive) {
    // The first resumed fragment that has a view is taken as the archive page on screen.
    for (androidx.fragment.app.Fragment f : archive.getSupportFragmentManager().getFragments()) {
      if (f.isResumed() && f.getView() != null) return f.getView().findViewById(R.id.rv_catchup);
    }
    // Returns null when no page is resumed, and texts turns that into an empty list.
    return null;
  }

  private static String serverTime(String pattern, long millis) {
    // Locale.US keeps month abbreviations such as "Dec" the same on any default locale.
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    // UTC makes the formatted day and hour match what the code under test builds. For example, an
    // hour starting at 09:00 UTC gives "...:09-00" with the "yyyy-MM-dd:HH-mm" pattern.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }

  @Test
  public void archiveChannelsByCategoryThenPastProgrammePlaysTheTimeshiftStream() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvGuideTest.importLive(app, portal);

      // The Intent ProfileFragment's catch-up button starts.
      CatchUpActivity catchUp =
          Robolectric.buildActivity(CatchUpActivity.class, new Intent(app, CatchUpActivity.class)).setup().get();
      RecyclerView categories = catchUp.findViewById(R.id.rv_categories);
      // There are three rows: the "all" entry plus the two categories that have archive channels.
      // This waits for the asynchronous load before the exact order is compared.
      assertTrue(TvHost.idleUntil(() -> texts(categories, R.id.tv_category_name).size() == 3, 20_000));
      assertEquals(List.of(app.getString(R.string.all), "News", "Sports"), texts(categories, R.id.tv_category_name));

      clickRow(categories, R.id.tv_category_name, "News", R.id.cl_live_category);
      // Clicking a category opens a dialog of its channels instead of a new screen.
      Dialog channels = ShadowDialog.getLatestDialog();
      RecyclerView channelList = channels.findViewById(R.id.rv_channels);
      assertTrue(TvHost.idleUntil(() -> !texts(channelList, R.id.tv_channel_name).isEmpty(), 20_000));
      assertEquals(List.of("Daily News HD"), texts(channelList, R.id.tv_channel_name));

      clickRow(channelList, R.id.tv_channel_name, "Daily News HD", R.id.cl_live_channel);
      assertTrue(TvHost.started(app, TVArchiveActivity.class));
      // Robolectric only records started activities, so the archive Intent is taken from the
      // shadow application and launched by hand.
      Intent opened = shadowOf(app).getNextStartedActivity();
      assertEquals("101", opened.getStringExtra("OPENED_STREAM_ID"));

      TVArchiveActivity archive = Robolectric.buildActivity(TVArchiveActivity.class, opened).setup().get();
      // The archive's programmes load asynchronously, so this waits until Midday Report is in the
      // visible page.
      assertTrue(TvHost.idleUntil(() -> texts(currentProgrammes(archive), R.id.tv_channel_name)
          .contains("Midday Report"), 20_000));
      List<String> shown = texts(currentProgrammes(archive), R.id.tv_channel_name);
      // Only programmes that have ended are in the archive.
      assertFalse(shown.contains("News Hour"));
      long now = System.currentTimeMillis();
      // This subtracts the time past the hour and then one more hour, giving the start of the
      // previous whole UTC hour. For example, at 10:25 UTC it gives 09:00, where the test expects
      // Midday Report to start.
      long middayStart = now - now % 3_600_000L - 3_600_000L;
      // One tab a day with archive; the latest day is chosen.
      com.google.android.material.tabs.TabLayout tabs = archive.findViewById(R.id.tab_layout);
      // The selected tab's label is the UTC day of that start, in "dd MMM yyyy" form.
      assertEquals(serverTime("dd MMM yyyy", middayStart),
          tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

      clickRow(currentProgrammes(archive), R.id.tv_channel_name, "Midday Report", R.id.ll_main_layout);
      assertTrue(TvHost.started(app, SmartersPlayerIJK.class));
      Intent play = shadowOf(app).getNextStartedActivity();
      assertEquals("catch_up", play.getStringExtra("type"));
      assertEquals("101", play.getStringExtra("OPENED_STREAM_ID"));
      assertEquals(serverTime("yyyy-MM-dd:HH-mm", middayStart), play.getStringExtra("STREAM_START_TIME"));
      // The stop-time extra carries "60", which the URL below places before the start as the
      // duration.
      assertEquals("60", play.getStringExtra("STREAM_STOP_TIME"));

      SmartersPlayerIJK player = Robolectric.buildActivity(SmartersPlayerIJK.class, play).setup().get();
      View videoView = player.findViewById(R.id.video_view);
      // The video view keeps the URI it was given in a private field, so reflection reads it to
      // compare it with the expected timeshift URL.
      java.lang.reflect.Field uri = videoView.getClass().getDeclaredField("mUri");
      uri.setAccessible(true);
      // The expected path is timeshift, user, password, duration, start and stream id with a .ts
      // extension, all after the portal's base URL.
      assertEquals(portal.url() + "timeshift/demo/demo123/60/" + serverTime("yyyy-MM-dd:HH-mm", middayStart)
          + "/101.ts", String.valueOf(uri.get(videoView)));
    }
  }

  @Test
  public void timeshiftUrlPutsTheDurationBeforeTheStartOnTheServersProtocolAndPort() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    assertEquals("http://127.0.0.1:8080/timeshift/demo/demo123/45/2026-12-17:06-30/101.ts",
        Common.INSTANCE.getTimeshiftUrl(app, 101, "2026-12-17:06-30", "45"));

    // An https server is reached on its https port; a stored format "default" streams as ts.
    app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, AppConst.HTTPS)
        .putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "8443").commit();
    // The allowed-format setting lives in the settings preferences, not in the login preferences
    // where protocol and port are stored.
    app.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "default").commit();
    assertEquals("https://127.0.0.1:8443/timeshift/demo/demo123/90/2026-12-17:21-00/201.ts",
        Common.INSTANCE.getTimeshiftUrl(app, 201, "2026-12-17:21-00", "90"));
  }

  /** The archive screen as the Intent CatchUpActivity.showTVArchivePopup builds for Daily News HD opens it. */
  private static TVArchiveActivity openDailyNewsArchive(Application app) {
    // These are all the extras the archive screen reads, so it can be opened without going through
    // CatchUpActivity.
    Intent intent = new Intent(app, TVArchiveActivity.class).putExtra("OPENED_STREAM_ID", "101")
        .putExtra("OPENED_EPG_CHANNEL_ID", "dailynews.test").putExtra("OPENED_CHANNEL_NUM", "1")
        .putExtra("OPENED_CHANNEL_NAME", "Daily News HD").putExtra("OPENED_STREAM_ICON", "")
        .putExtra("OPENED_ARCHIVE_DURATION", "3");
    return Robolectric.buildActivity(TVArchiveActivity.class, intent).setup().get();
  }

  @Test
  public void archiveThePortalRefusesShowsNoRecord() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The wrong password makes the portal refuse the archive request, which is the case this
      // test checks.
      TvHost.loggedIn(app, portal.port, "Home", "demo", "wrong-password");
      TVArchiveActivity archive = openDailyNewsArchive(app);
      // The no-record view appears only after the failed request returns, so its visibility is
      // polled.
      assertTrue(TvHost.idleUntil(() -> archive.findViewById(R.id.tv_no_record_found).getVisibility() == View.VISIBLE,
          20_000));
      // Both the day tabs and the pager must be hidden when there is no archive, not just covered
      // by the message.
      assertEquals(View.GONE, archive.findViewById(R.id.tab_layout).getVisibility());
      assertEquals(View.GONE, archive.findViewById(R.id.viewpager).getVisibility());
    }
  }

  @Test
  public void savedExternalPlayerIsListedWithItsPackageAndPickingItOpensTheTimeshiftStream() throws Exception {
    Application app = TvHost.tv();
    com.dalredor.megatvsapphiretvboxapp.database.ExternalPlayerDataBase players =
        new com.dalredor.megatvsapphiretvboxapp.database.ExternalPlayerDataBase(app);
    // The player row is inserted with SQL directly, so the saved player exists without going
    // through any settings screen.
    players.getWritableDatabase().execSQL("INSERT INTO external_players (app_name, package_name) VALUES (?, ?)",
        new Object[] {"VLC", "org.videolan.vlc"});
    // Reading the row back checks that getExternalPlayer maps app_name and package_name to the
    // model before the menu relies on it.
    assertEquals("VLC", players.getExternalPlayer().get(0).getAppName());
    assertEquals("org.videolan.vlc", players.getExternalPlayer().get(0).getPackageName());

    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      TVArchiveActivity archive = openDailyNewsArchive(app);
      assertTrue(TvHost.idleUntil(() -> texts(currentProgrammes(archive), R.id.tv_channel_name)
          .contains("Midday Report"), 20_000));
      long now = System.currentTimeMillis();
      long middayStart = now - now % 3_600_000L - 3_600_000L;

      // With an external player saved, a programme opens the menu: Play, then Play with VLC.
      clickRow(currentProgrammes(archive), R.id.tv_channel_name, "Midday Report", R.id.ll_main_layout);
      // The menu is a popup window whose content view is a ListView.
      android.widget.ListView menu = (android.widget.ListView) shadowOf(app).getLatestPopupWindow().getContentView();
      // Position 0 is Play, so position 1 is the saved external player.
      menu.performItemClick(null, 1, 1);
      Intent play = shadowOf(app).getNextStartedActivity();
      // The external player gets a VIEW Intent aimed at its package, with the same timeshift URL
      // the built-in player receives as data.
      assertEquals(Intent.ACTION_VIEW, play.getAction());
      assertEquals("org.videolan.vlc", play.getPackage());
      assertEquals(portal.url() + "timeshift/demo/demo123/60/" + serverTime("yyyy-MM-dd:HH-mm", middayStart)
          + "/101.ts", String.valueOf(play.getData()));
    }
  }
}
