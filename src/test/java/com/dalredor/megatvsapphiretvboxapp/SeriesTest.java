/*
 * Drives the series screens end to end under Robolectric against a portal server started from
 * PortalServer.java: each test logs a playlist in, stores the portal's series categories and
 * series in the content store, then opens the details screen, the dashboard's series page or the
 * player from Intents built the way the app builds them. Helpers read view text, poll the main
 * looper until a condition holds and advance the looper's clock so an episode reaches its end. The
 * Application, its shared preferences and the store are the state the steps share. openSeries
 * reads the stored series back, so storeSeries must run first. AppConst.TMDB_BASE_URL is a static
 * field, so the test that sets it puts it back afterwards.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity;
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.GetSeriesStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment;
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass;
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel;
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Job 8: a stored series opens its seasons and episodes (the portal's get_series_info); its play button plays an
 * episode in the VOD player and the episode goes to "continue watching"; at an episode's end the next one plays
 * (autoplay next); then the rules: the next episode after a season's last is the next season's first, the last
 * episode closes the player, and a watched episode is what the play button resumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV, instrumentedPackages = "retrofit2")
public class SeriesTest {
  /** Android's VM name for this class, so that Retrofit hands its callbacks to the main thread (TvHost). */
  @ClassRule public static final TestRule ANDROID_VM = TvHost.androidVmName();

  /** The portal's series categories and series, stored through the content store as the import stores them. */
  static LiveStreamDBHandler storeSeries(Application app, StandIn portal) throws Exception {
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    Gson gson = new Gson();
    // Arrays.asList gives a fixed-size view of the parsed array, so each list is copied into an
    // ArrayList before it is handed to the store. Categories and series are both stored under the
    // same "user" argument.
    store.addSeriesCategories(new ArrayList<>(Arrays.asList(gson.fromJson(portal.playerApi("get_series_categories"),
        GetSeriesStreamCategoriesCallback[].class))), "user");
    store.addAllSeriesStreams(new ArrayList<>(Arrays.asList(gson.fromJson(portal.playerApi("get_series"),
        GetSeriesStreamCallback[].class))), "user");
    return store;
  }

  /** The Intent SeriesPosterAdapter builds for a stored series. */
  private static SeriesInfoActivity openSeries(Application app, LiveStreamDBHandler store, String seriesId) {
    // The series must already be in the store, or there is no row to read its fields from. Each
    // stored field is put under the extra key the poster adapter uses, so the details screen
    // starts exactly as it would from a poster click.
    SeriesDBModel s = store.getSeriesStreamsWithSeriesId(seriesId);
    Intent intent = new Intent(app, SeriesInfoActivity.class).putExtra("num", s.getNum()).putExtra("name", s.getName())
        .putExtra("streamType", s.getStreamType()).putExtra("seriesID", s.getSeriesID()).putExtra("cover", s.getCover())
        .putExtra("plot", s.getPlot()).putExtra("cast", s.getCast()).putExtra("director", s.getDirector())
        .putExtra("genre", s.getGenre()).putExtra("releaseDate", s.getReleaseDate())
        .putExtra("lastModified", s.getLast_modified()).putExtra("rating", s.getRating())
        .putExtra("categoryID", s.getCategoryId()).putExtra("youtubeTrailer", s.getYouTubeTrailer())
        .putExtra("backdrop", s.getBackdrop()).putExtra("tmdbID", s.getTmdbID());
    // setup() takes the activity through create, start, postCreate, resume and visible, so its
    // views are laid out and its loading has begun when it is returned.
    return Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static List<String> episodeNames(SeriesInfoActivity series) {
    // Only laid-out children are read, not the adapter's items, so the result reflects what is on
    // screen at the moment of the call.
    RecyclerView episodes = series.findViewById(R.id.rv_episodes);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < episodes.getChildCount(); i++) {
      names.add(((TextView) episodes.getChildAt(i).findViewById(R.id.tv_episode_name)).getText().toString());
    }
    return names;
  }

  private static boolean plays(SmartersPlayerIJK player, String url) {
    // A missing media player yields false rather than an exception, so this check can be polled
    // while the player is still being prepared. The data source must match url exactly.
    IMediaPlayer mp = TvHost.mediaPlayer(player);
    return mp != null && mp.isPlaying() && url.equals(mp.getDataSource());
  }

  /** Presses the series screen's play button and starts the player screen it asks for, with its surface. */
  private static SmartersPlayerIJK play(Application app, SeriesInfoActivity series) {
    // The click only records the Intent on the shadow application, so the test takes that Intent
    // and builds the player activity from it itself, after checking that it targets
    // SmartersPlayerIJK.
    series.findViewById(R.id.container_play).performClick();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(SmartersPlayerIJK.class.getName(), started.getComponent().getClassName());
    SmartersPlayerIJK player = Robolectric.buildActivity(SmartersPlayerIJK.class, started).setup().get();
    // The surface is reported ready right after setup, before any caller starts polling plays().
    TvHost.surfaceReady(player.getWindow().getDecorView());
    return player;
  }

  /** Lets the playing episode run to its end on the main looper's clock. */
  private static void playToTheEnd(SmartersPlayerIJK player) {
    IMediaPlayer mp = TvHost.mediaPlayer(player);
    // The looper idles for the time left plus one second, so the completion point is passed.
    // Example: duration 2,760,000 ms and position 2,740,000 ms give 21,000 ms of idling.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mp.getDuration() - mp.getCurrentPosition() + 1_000));
  }

  @Test
  public void seriesShowsItsSeasonsAndEpisodesAndPlaysAnEpisodeIntoContinueWatching() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeSeries(app, portal);
      SeriesInfoActivity series = openSeries(app, store, "5001");

      // get_series_info is fetched from the portal asynchronously, so the test polls for up to 15
      // s until the first season's two episodes are laid out.
      assertTrue("get_series_info fills the seasons and episodes", TvHost.idleUntil(() ->
          episodeNames(series).size() == 2, 15_000));
      assertEquals(Arrays.asList("Northern Lights - S01E01 - Arrival", "Northern Lights - S01E02 - Storm"),
          episodeNames(series));
      // The count covers both seasons even though only season 1's episodes are listed at this
      // point.
      assertEquals("2 seasons", text(series, R.id.tv_seasons_count));
      // With nothing watched yet, the play button points at season 1, episode 1.
      assertEquals("S1:E1", text(series, R.id.tv_play));

      // The seasons button lists the seasons; picking one shows its episodes.
      series.findViewById(R.id.container_seasons).performClick();
      // The seasons list is shown in a popup, not a dialog, so it is taken from the shadow
      // application's latest popup window.
      PopupWindow seasons = shadowOf(app).getLatestPopupWindow();
      assertTrue(seasons.isShowing());
      RecyclerView seasonList = (RecyclerView) seasons.getContentView();
      assertTrue(TvHost.idleUntil(() -> seasonList.getChildCount() == 2, 5_000));
      // The second child is season 2. Picking it swaps the episode list to that season's single
      // episode and closes the popup.
      seasonList.getChildAt(1).findViewById(R.id.cl_seasons_popup).performClick();
      assertTrue(TvHost.idleUntil(() ->
          Arrays.asList("Northern Lights - S02E01 - Return").equals(episodeNames(series)), 5_000));
      assertTrue(!seasons.isShowing());

      // The play button was set before the season was switched, so pressing it still starts season
      // 1's first episode, not the season 2 episode now listed.
      SmartersPlayerIJK player = play(app, series);
      // Episode URLs take the form portal url + "series/<user>/<password>/<episode id>.mp4".
      String first = portal.url() + "series/demo/demo123/50011.mp4";
      assertTrue("the first episode plays", TvHost.idleUntil(() -> plays(player, first), 15_000));
      assertEquals("Northern Lights - S01E01 - Arrival", text(player, R.id.tv_video_title));
      // The continue-watching row is written asynchronously after playback starts, so the test
      // polls for it by episode id and then checks that it is linked to series 5001.
      assertTrue("the episode is in continue watching", TvHost.idleUntil(() ->
          store.getRecentWatchedByEpisodeID("50011").size() == 1, 10_000));
      assertEquals("5001", store.getRecentWatchedBySeriesID("5001").get(0).getSeriesID());
    }
  }

  @Test
  public void seriesDetailsListTheCastOfTheSeriesTmdbIdFromTmdb() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json");
         StandIn tmdb = StandIn.start("TmdbServer.java", "tmdb-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // The "3/" suffix is part of the TMDB API path, so the TMDB calls reach the local TMDB
      // server with the same paths they use in the app.
      AppConst.TMDB_BASE_URL = tmdb.url() + "3/";
      LiveStreamDBHandler store = storeSeries(app, portal);
      // The stored series has no TMDB id: get_series_info's tmdb_id ("2001") leads to TMDB's tv credits.
      SeriesInfoActivity series = openSeries(app, store, "5001");
      RecyclerView cast = series.findViewById(R.id.rv_cast);
      // A single cast entry is expected from the TMDB server's data.
      assertTrue("TMDB's cast is listed", TvHost.idleUntil(() -> cast.getChildCount() == 1, 15_000));
      assertEquals(View.VISIBLE, cast.getVisibility());
      assertEquals("Tomas Reyl", ((TextView) cast.getChildAt(0).findViewById(R.id.tv_cast_name)).getText().toString());
    } finally {
      // The field is static and would leak into later tests, so it is cleared in finally, even
      // when an assertion above fails.
      AppConst.TMDB_BASE_URL = "";
    }
  }

  @Test
  public void aRefusedSeriesInfoEndsTheLoading() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The playlist's password has changed on the portal since the login: get_series_info answers 401.
      TvHost.loggedIn(app, portal.port, "Home", "demo", "changed");
      SeriesInfoActivity series = openSeries(app, storeSeries(app, portal), "5001");
      // Only the spinner is checked: the refused call must still end the loading state instead of
      // leaving the indicator spinning.
      assertTrue("the loading indicator goes", TvHost.idleUntil(() ->
          series.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 15_000));
    }
  }

  /** The series page of the dashboard (DashboardTVActivity as the import or the splash opens it). */
  private static SeriesFragment seriesPage(Application app) {
    // The dashboard adds its pages after setup, so a SeriesFragment counts as found only once its
    // view exists.
    FragmentActivity dashboard = Robolectric.buildActivity(DashboardTVActivity.class,
        new Intent(app, DashboardTVActivity.class)).setup().get();
    // The loop tries up to 100 times with 100 ms of idling each, about 10 s in total, before it
    // gives up with an AssertionError.
    for (int i = 0; i < 100; i++) {
      for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
        if (f instanceof SeriesFragment && f.getView() != null) return (SeriesFragment) f;
      }
      // The condition never holds, so idleUntil serves here as a plain 100 ms run of the looper.
      TvHost.idleUntil(() -> false, 100);
    }
    throw new AssertionError("no series page");
  }

  @Test
  public void seriesPageRowsAndViewAllOpenASeries() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      storeSeries(app, portal);
      SeriesFragment page = seriesPage(app);
      RecyclerView rows = page.getView().findViewById(R.id.rv_main_content);
      // The test waits both for the first category row and for that row's own poster list to hold
      // exactly one series.
      assertTrue("the category rows fill from the store", TvHost.idleUntil(() -> rows.getChildCount() > 0
          && ((RecyclerView) rows.getChildAt(0).findViewById(R.id.mainRecyclerView)).getChildCount() == 1, 15_000));
      // The adapter holds both stored categories, even if only some of the rows are laid out.
      assertEquals(2, page.getSeriesCategoriesAdapter().getItemCount());
      // The row title shows the category name followed by its series count in parentheses.
      assertEquals("Drama (1)", ((TextView) rows.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
      View poster = ((RecyclerView) rows.getChildAt(0).findViewById(R.id.mainRecyclerView)).getChildAt(0);
      assertEquals("Northern Lights", ((TextView) poster.findViewById(R.id.tv_movie_name)).getText().toString());
      // The click goes to the poster's outer layout, rl_outer, which carries the click listener
      // that starts SeriesInfoActivity.
      poster.findViewById(R.id.rl_outer).performClick();
      Intent details = TvHost.nextStarted(app, SeriesInfoActivity.class);
      assertEquals("5001", details.getStringExtra("seriesID"));

      // "View all" of the Documentary row: the Intent SeriesFragment.handleCategoryClick builds.
      ViewAllVODActivity all = Robolectric.buildActivity(ViewAllVODActivity.class, new Intent(app, ViewAllVODActivity.class)
          .putExtra("category_id", "22").putExtra("is_adult", "false").putExtra("category_name", "Documentary")
          .putExtra("type", "series")).setup().get();
      RecyclerView grid = all.findViewById(R.id.rv_all_vod);
      assertTrue(TvHost.idleUntil(() -> grid.getChildCount() == 1, 10_000));
      assertEquals("Deep Oceans", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_movie_name)).getText().toString());
      grid.getChildAt(0).findViewById(R.id.rl_outer).performClick();
      assertEquals("5002", TvHost.nextStarted(app, SeriesInfoActivity.class).getStringExtra("seriesID"));
    }
  }

  @Test
  public void atAnEpisodesEndTheNextEpisodePlays() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeSeries(app, portal);
      SeriesInfoActivity series = openSeries(app, store, "5001");
      // Waiting for the play label ensures get_series_info has filled the episodes before play is
      // pressed.
      assertTrue(TvHost.idleUntil(() -> "S1:E1".equals(text(series, R.id.tv_play)), 15_000));
      SmartersPlayerIJK player = play(app, series);
      assertTrue(TvHost.idleUntil(() -> plays(player, portal.url() + "series/demo/demo123/50011.mp4"), 15_000));

      // Autoplay is left at its default here; the test with autoplay turned off expects the
      // opposite outcome.
      playToTheEnd(player);
      String next = portal.url() + "series/demo/demo123/50012.mp4";
      assertTrue("the next episode plays", TvHost.idleUntil(() -> plays(player, next), 15_000));
      assertEquals("Northern Lights - S01E02 - Storm", text(player, R.id.tv_video_title));
    }
  }

  @Test
  public void aWatchedEpisodeIsResumedAndAfterASeasonsLastEpisodeComesTheNextSeasonThenTheEnd() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // loggedIn returns the playlist id, which is stored as the watched row's user id so that the
      // row belongs to this login.
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeSeries(app, portal);
      // The continue-watching row of season 1's last episode, left 20 s before its end (2760 s).
      ContinueWatchingMoviesSeriesClass watched = new ContinueWatchingMoviesSeriesClass();
      watched.setId("50012");
      watched.setStreamID("50012");
      watched.setStreamType("series");
      watched.setSeriesID("5001");
      watched.setSeasonNumber(1);
      watched.setEpisodeNumber("2");
      // Elapsed time is stored in milliseconds but duration in seconds: 2,740,000 ms against 2,760
      // s.
      watched.setSeriesElapsedTime("2740000");
      watched.setSeriesDurationSec("2760");
      watched.setUserID(playlist);
      store.addStreamIntoRecentWatch(watched);

      SeriesInfoActivity series = openSeries(app, store, "5001");
      assertTrue("the play button resumes the watched episode", TvHost.idleUntil(() ->
          "S1:E2".equals(text(series, R.id.tv_play)), 15_000));
      // 2,740,000 / (2,760 × 1000) = 0.9928, which gives 99 as a whole percentage.
      assertEquals(99, ((android.widget.ProgressBar) series.findViewById(R.id.pb_resume)).getProgress());
      SmartersPlayerIJK player = play(app, series);
      assertTrue(TvHost.idleUntil(() -> plays(player, portal.url() + "series/demo/demo123/50012.mp4"), 15_000));
      // The resumed episode starts at the stored position, not from zero.
      assertTrue(TvHost.mediaPlayer(player).getCurrentPosition() >= 2_740_000L);

      // 50012 is season 1's last episode, so its end should lead to 50021, season 2's first.
      playToTheEnd(player);
      assertTrue("season 2 follows season 1", TvHost.idleUntil(() ->
          plays(player, portal.url() + "series/demo/demo123/50021.mp4"), 15_000));
      // 50021 is the series' last episode; with no episode left, the player activity finishes.
      playToTheEnd(player);
      assertTrue("the series' last episode closes the player", TvHost.idleUntil(player::isFinishing, 10_000));
    }
  }

  @Test
  public void withAutoplayOffAnEndedEpisodeStaysAndNothingElsePlays() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // What the autoplay setting stores when it is turned off.
      app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
          .putBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, false).commit();
      LiveStreamDBHandler store = storeSeries(app, portal);
      SeriesInfoActivity series = openSeries(app, store, "5001");
      assertTrue(TvHost.idleUntil(() -> "S1:E1".equals(text(series, R.id.tv_play)), 15_000));
      SmartersPlayerIJK player = play(app, series);
      String first = portal.url() + "series/demo/demo123/50011.mp4";
      assertTrue(TvHost.idleUntil(() -> plays(player, first), 15_000));

      playToTheEnd(player);
      // The extra 2 s give any next-episode logic time to act before the test checks that nothing
      // changed.
      TvHost.idleUntil(() -> false, 2_000);
      assertEquals(first, TvHost.mediaPlayer(player).getDataSource());
      // The ended episode remains the data source, nothing is playing and the player screen stays
      // open.
      assertTrue(!TvHost.mediaPlayer(player).isPlaying() && !player.isFinishing());
    }
  }

  @Test
  public void theSortingDialogSubmittedWithNoOptionPickedKeepsTheStoredOrder() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      storeSeries(app, portal);
      SeriesFragment page = seriesPage(app);
      RecyclerView rows = page.getView().findViewById(R.id.rv_main_content);
      assertTrue(TvHost.idleUntil(() -> rows.getChildCount() > 0, 15_000));
      // The sort icon opens SeriesFragment's own CustomDialogSorting dialog.
      page.getView().findViewById(R.id.iv_sort).performClick();
      Dialog sorting = ShadowDialog.getLatestDialog();
      assertTrue(sorting instanceof SeriesFragment.CustomDialogSorting && sorting.isShowing());
      // No option has been picked, so submitting must close the dialog without writing a different
      // order.
      sorting.findViewById(R.id.btn_submit).performClick();
      assertTrue(!sorting.isShowing());
      assertEquals("recently added, the order a new install sorts by", "1", Common.INSTANCE.getSeriesSubCatSort(app));
    }
  }

  /** The first row's title of the series page. */
  private static String firstRowTitle(SeriesFragment page) {
    RecyclerView rows = page.getView().findViewById(R.id.rv_main_content);
    // An empty string is returned while no rows are laid out, so polling callers never read a
    // missing child.
    return rows.getChildCount() == 0 ? ""
        : ((TextView) rows.getChildAt(0).findViewById(R.id.category_name)).getText().toString();
  }

  @Test
  public void inRealtimeDatabaseModeAFavouriteMadeWhileTheDashboardWasStoppedShowsOnceItIsBack() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeSeries(app, portal);
      // This switches favourites to the realtime-database storage mode.
      Common.INSTANCE.setAppStoragePreferenceMode(app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE);
      // The controller is kept so the test can drive the dashboard's lifecycle by hand later.
      ActivityController<DashboardTVActivity> dashboard = Robolectric.buildActivity(DashboardTVActivity.class,
          new Intent(app, DashboardTVActivity.class)).setup();
      assertTrue(TvHost.idleUntil(() -> dashboard.get().getSupportFragmentManager().getFragments().stream()
          .anyMatch(f -> f instanceof SeriesFragment && f.getView() != null), 10_000));
      SeriesFragment page = (SeriesFragment) dashboard.get().getSupportFragmentManager().getFragments().stream()
          .filter(f -> f instanceof SeriesFragment).findFirst().get();
      assertTrue(TvHost.idleUntil(() -> "Drama (1)".equals(firstRowTitle(page)), 15_000));
      // The extra second lets the page finish its first load before the dashboard is stopped.
      TvHost.idleUntil(() -> false, 1_000);

      // The details screen covers the dashboard; its favourite button stores the series in the realtime database.
      dashboard.pause().stop();
      SeriesInfoActivity series = openSeries(app, store, "5001");
      String remove = app.getString(R.string.remove_fav);
      // The add_fav label confirms that the favourite state has loaded before the click.
      assertTrue(TvHost.idleUntil(() -> app.getString(R.string.add_fav).equals(text(series, R.id.tv_add_to_fav)), 10_000));
      series.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(text(series, R.id.tv_add_to_fav)), 10_000));
      series.finish();
      // Restart and resume must make the page reload, so a favourites row now comes ahead of
      // Drama.
      dashboard.restart().resume();
      assertTrue("the favourites row shows", TvHost.idleUntil(() -> "Favorites (1)".equals(firstRowTitle(page)), 15_000));
    }
  }
}
