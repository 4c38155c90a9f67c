/*
 * Reaches the dashboard's live page the way a session does: a stored login, an import from a local
 * portal, then the Intent the import starts, replayed by hand. LivePage holds the dashboard, the
 * LiveFragment and the playlist id, and it answers view lookups. row, texts, openCategory and
 * choose work only on the RecyclerViews' attached children, so a row must be laid out on screen to
 * be found or clicked. What is playing is read from the video view's private mUri through the
 * reflective field helper. Each test starts its own portal.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.LiveTVChannelPlayerActivityIJK;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding;
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 6: the dashboard's live page (LiveFragment, page 2) lists the imported categories and the channels of the one
 * it opens, plays the chosen channel inline from the URL built from the stored server, account, stream id and
 * format, goes full screen on the next press, zaps to the next and previous channel, shows the mini EPG and toggles
 * a channel's favourite. The app-name check the live players run stays in force: its empty hidden strings don't match
 * the app, so the status message stands in place of the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class LiveTvTest {

  /** Categories locked by an earlier test of this JVM (the map is a static of the app) would hide the portal's. */
  @Before
  public void noLockedCategories() {
    AppConst.adultContentMap.clear();
  }

  private static final class LivePage {
    DashboardTVActivity dashboard;
    LiveFragment live;
    int playlist;

    /**
     * requireView throws if the fragment has no view yet, so this works only after openLivePage
     * has waited for one.
     */
    View view(int id) {
      return live.requireView().findViewById(id);
    }

    /** The page's channel list (the player's related-channels list shares its id). */
    RecyclerView channels() {
      try {
        // The list is taken from the binding rather than by id, because findViewById returns the
        // first match in the tree.
        return ((FragmentLiveBinding) field(live, "binding")).rvChannels;
      } catch (Exception e) {
        // Reflection errors become an AssertionError, so callers, including lambdas handed to
        // idleUntil, need not declare checked exceptions.
        throw new AssertionError(e);
      }
    }

    RecyclerView categories() {
      return (RecyclerView) view(R.id.rv_categories);
    }

    View videoView() {
      return view(R.id.video_view);
    }

    String text(int id) {
      return ((TextView) view(id)).getText().toString();
    }
  }

  /**
   * Logs in from stored state, runs the import the login leads to, opens the dashboard with the Intent the import
   * starts it with and turns to the live page (the live tab's page, liveTabIndex 2).
   */
  private static LivePage openLivePage(Application app, StandIn portal, String format) {
    LivePage page = new LivePage();
    page.playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
    // With null, the format stored at login stays as it is. A value such as "default" is written
    // before the import and the dashboard start, so later URL building sees it.
    if (format != null) {
      // commit() writes synchronously, so the preference is in place before the activities below
      // read it.
      app.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
          .putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, format).commit();
    }
    Robolectric.buildActivity(ImportDataActivity.class, new Intent(app, ImportDataActivity.class)).setup();
    assertTrue("the import opens the dashboard",
        TvHost.idleUntil(() -> TvHost.started(app, DashboardTVActivity.class), 90_000));
    // Robolectric records started activities without launching them, so the dashboard Intent is
    // taken from the shadow application and built here.
    Intent dashboard = shadowOf(app).getNextStartedActivity();
    page.dashboard = Robolectric.buildActivity(DashboardTVActivity.class, dashboard).setup().get();
    ((ViewPager2) page.dashboard.findViewById(R.id.viewPager2)).setCurrentItem(2, false);
    // The fragment is searched for again on each poll, because it may not exist right after the
    // page change. The wait ends once both lists have at least one attached row.
    assertTrue("the live page lists channels", TvHost.idleUntil(() -> {
      for (Fragment f : page.dashboard.getSupportFragmentManager().getFragments()) {
        if (f instanceof LiveFragment) page.live = (LiveFragment) f;
      }
      // The checks on the fragment and its view come first, so that categories(), which calls
      // requireView, is never reached without a view.
      return page.live != null && page.live.getView() != null && page.channels().getChildCount() > 0
          && page.categories().getChildCount() > 0;
    }, 30_000) || diagnose(page));
    return page;
  }

  /**
   * Runs only when the wait above fails. It prints the size, visibility, adapter count, layout
   * manager and child count of both lists and of their parents, then returns false, so assertTrue
   * still fails with its message.
   */
  private static boolean diagnose(LivePage page) {
    for (RecyclerView rv : new RecyclerView[] {page.channels(), page.categories()}) {
      System.out.println("LIVE rv " + rv.getWidth() + "x" + rv.getHeight() + " shown " + rv.isShown() + " vis "
          + rv.getVisibility() + " adapter " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount())
          + " lm " + rv.getLayoutManager() + " children " + rv.getChildCount() + " parent "
          + ((View) rv.getParent()).getWidth() + "x" + ((View) rv.getParent()).getHeight()
          + " fragview " + page.live.requireView().getWidth() + "x" + page.live.requireView().getHeight());
    }
    return false;
  }

  /**
   * Rows scrolled out of view are absent, and rows without that TextView are skipped; with two
   * channels shown this gives, for example, ["Daily News HD", "World Report"].
   */
  private static List<String> texts(RecyclerView list, int id) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(id);
      if (text != null) out.add(text.getText().toString());
    }
    return out;
  }

  /**
   * Returns the first attached row whose text matches exactly, with case counting. Otherwise it
   * fails and lists the texts that were on screen.
   */
  private static View row(RecyclerView list, int textId, String text) {
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = list.getChildAt(i).findViewById(textId);
      if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
    }
    throw new AssertionError(text + " not listed in " + texts(list, textId));
  }

  private static void openCategory(LivePage page, String category) {
    // performClick runs the listener at once. The fixed 500 ms idle with no condition then lets
    // any posted list refresh run, since nothing marks its end.
    row(page.categories(), R.id.tv_category_name, category).findViewById(R.id.cl_live_category).performClick();
    TvHost.idleUntil(() -> false, 500);
  }

  private static void choose(LivePage page, String channel) {
    row(page.channels(), R.id.tv_channel_name, channel).findViewById(R.id.cl_live_channel).performClick();
    TvHost.idleUntil(() -> false, 500);
  }

  /** A private field of the app's object (the player view's URI, the fragment's state), read as the code left it. */
  private static Object field(Object o, String name) throws Exception {
    // Walks from the runtime class up through each superclass, so a field declared on a parent is
    // found; the declaration nearest the runtime class wins.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        // declared higher up
      }
    }
    // Reached only when no class in the chain declares the name.
    throw new NoSuchFieldException(name);
  }

  private static String playing(LivePage page) throws Exception {
    // A null mUri means nothing has been handed to the video view, and it comes back as null
    // rather than the text "null".
    Object uri = field(page.videoView(), "mUri");
    return uri == null ? null : uri.toString();
  }

  @Test
  public void livePageListsTheChannelsAndPlaysTheChosenOneBehindTheAppCheck() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      LivePage page = openLivePage(app, portal, null);
      // The three fixed entries come from string resources, so the check holds in any locale, and
      // the portal's categories follow them in stored order.
      List<String> categories = texts(page.categories(), R.id.tv_category_name);
      assertEquals(List.of(app.getString(R.string.all), app.getString(R.string.favourites),
          app.getString(R.string.recently_watched), "News", "Sports", "Kids"), categories);
      // Before any category is chosen, the list holds the two News channels.
      assertEquals(List.of("Daily News HD", "World Report"), texts(page.channels(), R.id.tv_channel_name));
      assertEquals(List.of("1", "2"), texts(page.channels(), R.id.tv_channel_num));

      choose(page, "Daily News HD");
      // Built as the portal base, then "live", the user, the password, stream id 101 and ".ts",
      // which is used when no format was set.
      assertEquals(portal.url() + "live/demo/demo123/101.ts", playing(page));
      assertEquals("Daily News HD", page.text(R.id.tv_channel_name_epg_section));
      // The check: the status message in place of the video.
      assertEquals(View.GONE, page.videoView().getVisibility());
      assertEquals(View.VISIBLE, page.view(R.id.app_video_status).getVisibility());

      // A second press on the channel already playing switches to full screen; the first press
      // only started inline playback.
      choose(page, "Daily News HD");
      assertTrue("the second press goes full screen", page.live.isPlayerInFullScreen());

      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // The guide is stored asynchronously. Five programmes for dailynews.test show that it is in
      // before the mini EPG is asked for.
      assertTrue("the dashboard installs the portal's guide",
          TvHost.idleUntil(() -> store.getEPG("dailynews.test").size() == 5, 30_000));
      // OK on the full-screen player, as DashboardTVActivity.onKeyUp hands it to the live page.
      page.live.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
      // This wait's result is ignored, because the assertions that follow report a failure with
      // the actual text.
      TvHost.idleUntil(() -> page.text(R.id.tv_current_program).contains("News Hour"), 10_000);
      assertTrue(page.text(R.id.tv_current_program).contains("News Hour"));
      assertTrue(page.text(R.id.tv_next_program).contains("Business Today"));
      // The description views hold bare titles, while the programme views above are matched with
      // contains.
      assertEquals("News Hour", page.text(R.id.tv_desc1));
      assertEquals("Business Today", page.text(R.id.tv_desc2));
      // The channels' programme now on, read again as the live tab's focus does, once the guide is in.
      page.live.fetchLatestEPGAndRestartEPGHandler();
      // Choosing a category rebinds the channel rows, which then show the now-playing titles that
      // were just fetched.
      openCategory(page, "Sports");
      assertTrue(TvHost.idleUntil(() -> List.of("Live Football", "Tennis Highlights")
          .equals(texts(page.channels(), R.id.tv_program_info)), 10_000));
    }
  }

  @Test
  public void nextAndPreviousWrapAroundTheCategorysChannels() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      LivePage page = openLivePage(app, portal, null);
      // The first press plays the channel inline and the second goes full screen, where the
      // zapping below is done.
      choose(page, "Daily News HD");
      choose(page, "Daily News HD");

      // Daily News HD is the first of the category's two channels, so previous wraps to World
      // Report, stream 102.
      page.view(R.id.ll_previous_channel).performClick();
      assertTrue("previous from the first wraps to the last", TvHost.idleUntil(() ->
          (portal.url() + "live/demo/demo123/102.ts").equals(playingOrNull(page)), 5_000));
      assertEquals("World Report", page.text(R.id.tv_channel_name_epg_section));

      page.view(R.id.ll_next_channel).performClick();
      // The wait isn't asserted itself; the assertEquals below gives the message and the actual
      // URL.
      TvHost.idleUntil(() -> (portal.url() + "live/demo/demo123/101.ts").equals(playingOrNull(page)), 5_000);
      assertEquals("next from the last wraps to the first", portal.url() + "live/demo/demo123/101.ts",
          playingOrNull(page));
      assertEquals("Daily News HD", page.text(R.id.tv_channel_name_epg_section));
    }
  }

  /**
   * Swallows reflection errors so it can sit inside an idleUntil lambda, where a failed read
   * counts as not playing yet.
   */
  private static String playingOrNull(LivePage page) {
    try {
      return playing(page);
    } catch (Exception e) {
      return null;
    }
  }

  @Test
  public void longPressTogglesTheChannelsFavourite() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      LivePage page = openLivePage(app, portal, null);
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // The channel is played first, so that the mini EPG's heart checked below belongs to it.
      choose(page, "World Report");

      // Long press toggles the favourite: this one adds it, and the one at the end removes it.
      row(page.channels(), R.id.tv_channel_name, "World Report").findViewById(R.id.cl_live_channel).performLongClick();
      // Checked by stream id 102, category 1 and type live within this playlist; exactly one row
      // means no duplicate was stored.
      assertTrue(TvHost.idleUntil(() -> store.checkFavourite("102", "1", "live", page.playlist).size() == 1, 10_000));
      assertTrue(TvHost.idleUntil(() -> row(page.channels(), R.id.tv_channel_name, "World Report")
          .findViewById(R.id.iv_favourite).getVisibility() == View.VISIBLE, 5_000));
      // The playing channel's heart in the mini EPG window fills.
      assertEquals(R.drawable.add_to_fav_heart,
          shadowOf(((ImageView) page.view(R.id.iv_fav_unfav)).getDrawable()).getCreatedFromResId());
      // The favourites entry is chosen by its localised label, as the category list shows it.
      openCategory(page, app.getString(R.string.favourites));
      assertTrue("the favourites category lists it", TvHost.idleUntil(() ->
          List.of("World Report").equals(texts(page.channels(), R.id.tv_channel_name)), 10_000));

      row(page.channels(), R.id.tv_channel_name, "World Report").findViewById(R.id.cl_live_channel).performLongClick();
      // The removing long press is made from the favourites list, and removal is checked across
      // all live favourites of the playlist.
      assertTrue(TvHost.idleUntil(() -> store.getAllFavourites("live", page.playlist).isEmpty(), 10_000));
    }
  }

  @Test
  public void aCategoryListsItsOwnChannelsAndSearchFindsByNameOrNumber() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      LivePage page = openLivePage(app, portal, null);
      // Choosing Sports replaces the News channels with its own two channels.
      openCategory(page, "Sports");
      assertTrue(TvHost.idleUntil(() ->
          List.of("Sports One", "Sports Two").equals(texts(page.channels(), R.id.tv_channel_name)), 10_000));

      openCategory(page, app.getString(R.string.all));
      assertTrue(TvHost.idleUntil(() -> texts(page.channels(), R.id.tv_channel_name).size() == 5, 10_000));
      // All lists the five channels across categories, in the portal's order.
      assertEquals(List.of("Daily News HD", "World Report", "Sports One", "Sports Two", "Cartoon Time"),
          texts(page.channels(), R.id.tv_channel_name));
      ((TextView) page.view(R.id.et_search_channels)).setText("cartoon");
      // Setting the text runs the field's filter; "cartoon" must match "Cartoon Time", so the name
      // match ignores case.
      assertTrue("by name", TvHost.idleUntil(() ->
          List.of("Cartoon Time").equals(texts(page.channels(), R.id.tv_channel_name)), 5_000));
      ((TextView) page.view(R.id.et_search_channels)).setText("4");
      // "4" matches no name, so Sports Two, the fourth channel in All, is found by its number.
      assertTrue("by number", TvHost.idleUntil(() ->
          List.of("Sports Two").equals(texts(page.channels(), R.id.tv_channel_name)), 5_000));
    }
  }

  @Test
  public void defaultFormatPlaysFromTheAccountPathWithoutLiveOrExtension() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      LivePage page = openLivePage(app, portal, "default");
      choose(page, "World Report");
      // With "default", stream 102 plays from the portal base plus demo/demo123/102, where no set
      // format gives live/demo/demo123/102.ts.
      assertEquals(portal.url() + "demo/demo123/102", playing(page));
    }
  }

  /** The Intent MasterSearchAdapter builds for a live search result (channel 201 of category 2). */
  @Test
  public void fullScreenPlayerRefusesPlaybackWhenTheAppNameCheckFails() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // The extras carry channel 201 of category 2, with both link extras present but null.
      Intent intent = new Intent(app, LiveTVChannelPlayerActivityIJK.class).putExtra("channel_icon", "")
          .putExtra("channel_name", "Sports One").putExtra("streamID", "201").putExtra("categoryID", "2")
          .putExtra("m3u8_link", (String) null).putExtra("ts_link", (String) null);
      LiveTVChannelPlayerActivityIJK player =
          Robolectric.buildActivity(LiveTVChannelPlayerActivityIJK.class, intent).setup().get();
      // A fixed two-second idle with no condition gives the player time to run its check before
      // the views are read.
      TvHost.idleUntil(() -> false, 2_000);

      View video = player.findViewById(R.id.video_view);
      assertEquals(View.GONE, video.getVisibility());
      assertEquals(View.VISIBLE, player.findViewById(R.id.app_video_status).getVisibility());
      assertFalse((Boolean) field(player, "rq"));
      // mUri stays null, so playback is refused before any URI reaches the view, not only by
      // hiding it.
      assertNull("nothing is handed to the player", field(video, "mUri"));
    }
  }
}
