/*
 * Runs the full import from a local portal server, opens the dashboard with the Intent the import
 * started, and checks the home page under Robolectric: its slider, its rows, the tabs, the side
 * panel and the exit dialog. Every test calls importContent first. It logs in, runs
 * ImportDataActivity until it starts DashboardTVActivity, and returns that Intent. Rows a test
 * then adds to the local store are read when openHome builds the dashboard. The view helpers
 * return null until the HomeFragment has a view, so polling conditions just keep waiting. A
 * SecurityManager subclass records the exit status, so the app's process exit can be checked
 * without ending the test JVM.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.YouTubePlayerActivity;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.HomeFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.ProfileFragment;
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass;
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 5: the dashboard a stored, imported playlist opens: it lands on the home page, whose slider shows the
 * recently added titles with their details and whose continue-watching row comes from the recent-watch table; the
 * side panel opens the other screens and the exit dialog's yes ends the task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class HomeTest {

  /** Logs in, runs the import from the portal; returns the Intent with which the import opens the dashboard. */
  private static Intent importContent(Application app, StandIn portal) {
    TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
    // The import is slow, so it gets up to 90 s to start the dashboard.
    Robolectric.buildActivity(ImportDataActivity.class, new Intent(app, ImportDataActivity.class)).setup();
    assertTrue("the import opens the dashboard",
        TvHost.idleUntil(() -> TvHost.started(app, DashboardTVActivity.class), 90_000));
    // The started Intent is only recorded, so it is popped here and the test builds the dashboard
    // from it.
    return shadowOf(app).getNextStartedActivity();
  }

  private static HomeFragment home(DashboardTVActivity dashboard) {
    for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof HomeFragment && fragment.getView() != null) return (HomeFragment) fragment;
    }
    return null;
  }

  private static int page(DashboardTVActivity dashboard) {
    // The pager's index: 0 is search, 1 is home, 2 is live, 3 is movies and 4 is series, as the
    // tab checks below confirm.
    return ((ViewPager2) dashboard.findViewById(R.id.viewPager2)).getCurrentItem();
  }

  private static View homeView(DashboardTVActivity dashboard, int id) {
    HomeFragment home = home(dashboard);
    return home == null ? null : home.requireView().findViewById(id);
  }

  /** Opens the dashboard and waits until it shows its home page (page 1) with the slider's first details. */
  private static DashboardTVActivity openHome(Application app, Intent intent) {
    DashboardTVActivity dashboard = Robolectric.buildActivity(DashboardTVActivity.class, intent).setup().get();
    // Ready means the pager is on page 1 and the slider title is visible, showing the first slide
    // has been bound.
    assertTrue("the home page shows a slide", TvHost.idleUntil(() -> page(dashboard) == 1
        && homeView(dashboard, R.id.slider_movie_title) != null
        && homeView(dashboard, R.id.slider_movie_title).getVisibility() == View.VISIBLE, 30_000));
    return dashboard;
  }

  /**
   * Assumes the home view exists, so it is only called after openHome has returned.
   */
  private static String sliderTitle(DashboardTVActivity dashboard) {
    return ((TextView) homeView(dashboard, R.id.slider_movie_title)).getText().toString();
  }

  @Test
  public void homeShowsTheRecentlyAddedSliderAndContinueWatching() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      Intent dashboardIntent = importContent(app, portal);
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // What the VOD player stores when a movie is left part-watched.
      ContinueWatchingMoviesSeriesClass watched = new ContinueWatchingMoviesSeriesClass();
      watched.setStreamID("1002");
      watched.setName("Harbour Heist");
      watched.setStreamType("movie");
      watched.setCategoryID("11");
      watched.setMovieElapsedTime(600_000L);
      watched.setMovieDuration(5580L);
      // Both rows are written after the import and before openHome, so the continue-watching rows
      // read them when the dashboard first loads.
      store.addStreamIntoRecentWatch(watched);
      // What the series player stores for a part-watched episode.
      ContinueWatchingMoviesSeriesClass episode = new ContinueWatchingMoviesSeriesClass();
      episode.setId("50012");
      episode.setStreamID("50012");
      episode.setName("Northern Lights - S01E02 - Storm");
      episode.setStreamType("series");
      episode.setSeriesID("5001");
      episode.setSeriesName("Northern Lights");
      episode.setCategoryID("21");
      episode.setSeriesElapsedTime("300000");
      episode.setSeriesDurationSec("2760");
      store.addStreamIntoRecentWatch(episode);

      DashboardTVActivity dashboard = openHome(app, dashboardIntent);
      // The slider: the first three recently added movies, then the first three series, of the recent-info table.
      List<String> recent = new ArrayList<>();
      for (String kind : new String[] {"movies", "series"}) {
        // Builds the expected slider titles: up to three movies, then up to three series, from the
        // recent-info table.
        store.getLastAddedMoviesSeriesFromDB(kind).stream().limit(3).forEach(title -> recent.add(title.getName()));
      }
      assertTrue(recent.toString(), recent.containsAll(Arrays.asList("Northern Lights", "Deep Oceans")));
      // The slider has one indicator radio button per slide, so the child count must equal the
      // number of expected titles.
      assertEquals(recent.size(), ((RadioGroup) homeView(dashboard, R.id.indicator_group)).getChildCount());
      assertTrue(sliderTitle(dashboard), recent.contains(sliderTitle(dashboard)));
      String first = sliderTitle(dashboard);
      // Waits up to 30 s for the slider's timed advance. The assertion after it checks the
      // outcome.
      TvHost.idleUntil(() -> !first.equals(sliderTitle(dashboard)), 30_000);
      assertTrue("the slider moves on to the next title", recent.contains(sliderTitle(dashboard))
          && !first.equals(sliderTitle(dashboard)));

      RecyclerView continueWatching = (RecyclerView) homeView(dashboard, R.id.rv_main_content);
      assertTrue(TvHost.idleUntil(() -> continueWatching.getAdapter() != null
          && continueWatching.getAdapter().getItemCount() == 1, 10_000));
      // A refresh of the row (as its adapter asks the dashboard for) keeps a single count in the heading.
      dashboard.notifyContinueWatchingMoviesAdapter();
      // A condition that never holds, so this waits 1.5 s for the refreshed heading.
      TvHost.idleUntil(() -> false, 1_500);
      // After the refresh, the heading must end in a single (1). A refresh that added a second
      // count would fail here.
      assertEquals(app.getString(R.string.continue_watching_movies) + " (1)",
          ((TextView) homeView(dashboard, R.id.tv_continue_watching_movies)).getText().toString());
      RecyclerView continueSeries = (RecyclerView) homeView(dashboard, R.id.rv_continue_watching_series);
      assertTrue(TvHost.idleUntil(() -> continueSeries.getAdapter() != null
          && continueSeries.getAdapter().getItemCount() == 1, 10_000));
      // The recently added row: the portal's three movies and two series.
      RecyclerView topPicks = (RecyclerView) homeView(dashboard, R.id.rv_top_added);
      // Five entries: the portal's three movies and two series.
      assertTrue(TvHost.idleUntil(() -> topPicks.getAdapter() != null
          && topPicks.getAdapter().getItemCount() == 5, 10_000));

      // "Watch now" on a series slide opens its details.
      List<String> series = Arrays.asList("Northern Lights", "Deep Oceans");
      // The slider advances on a timer, so this waits up to 90 s for a series slide.
      assertTrue(TvHost.idleUntil(() -> series.contains(sliderTitle(dashboard)), 90_000));
      String shownTitle = sliderTitle(dashboard);
      homeView(dashboard, R.id.button).performClick();
      Intent details = shadowOf(app).getNextStartedActivity();
      assertEquals(SeriesInfoActivity.class.getName(), details.getComponent().getClassName());
      assertEquals(shownTitle, details.getStringExtra("name"));
      // Northern Lights maps to series 5001 and the other series, Deep Oceans, to 5002.
      assertEquals(shownTitle.equals("Northern Lights") ? "5001" : "5002", details.getStringExtra("seriesID"));
    }
  }

  @Test
  public void theTabsShowTheirPagesAndTheSidePanelOpensTheOtherScreens() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      DashboardTVActivity dashboard = openHome(app, importContent(app, portal));
      // Each pair is a tab and the pager index its focus shows. Home comes last, so the loop ends
      // back on page 1.
      int[][] tabs = {{R.id.tab_search, 0}, {R.id.tab_live, 2}, {R.id.tab_movies, 3}, {R.id.tab_series, 4},
          {R.id.tab_home, 1}};
      for (int[] tab : tabs) {
        // Focus alone switches the page, as the D-pad moving along the tabs does. No click is
        // needed.
        dashboard.findViewById(tab[0]).requestFocus();
        assertTrue(TvHost.idleUntil(() -> page(dashboard) == tab[1], 5_000));
      }

      dashboard.findViewById(R.id.cv_profile).requestFocus();
      assertTrue(TvHost.idleUntil(() -> dashboard.getSupportFragmentManager()
          .findFragmentById(R.id.profileFragmentContainer) instanceof ProfileFragment, 5_000));
      ProfileFragment panel = (ProfileFragment) dashboard.getSupportFragmentManager()
          .findFragmentById(R.id.profileFragmentContainer);
      // The panel is on screen and its entries take the remote's focus; OK on Settings opens Settings.
      View settings = panel.requireView().findViewById(R.id.cl_settings);
      // A width above zero shows the panel was laid out. requestFocus returns true only if the
      // entry can take focus.
      assertTrue(settings.getWidth() > 0 && settings.requestFocus());
      // A down and an up of DPAD_CENTER together make one OK press of the remote.
      dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
      dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
      assertTrue(TvHost.started(app, SettingsActivity.class));
    }
  }

  /** Keeps the JVM alive where the app ends its process (exitProcess): the attempt is recorded instead. */
  private static final class NoExit extends SecurityManager {
    /**
     * Written on the thread that attempts the exit and read by the polling test thread, hence
     * volatile. Null means no exit has been attempted.
     */
    volatile Integer status;

    /**
     * Every other permission check is allowed, so installing this manager affects only exit.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
      // The status is recorded before the throw, so the test can read it even though the exception
      // stops the exit.
      this.status = status;
      throw new SecurityException("exit " + status);
    }
  }

  /**
   * SecurityManager is deprecated for removal in recent Java, hence the suppression.
   */
  @SuppressWarnings("removal")
  @Test
  public void exitDialogsYesEndsTheTask() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      DashboardTVActivity dashboard = openHome(app, importContent(app, portal));

      // Back on the dashboard brings up the exit dialog rather than finishing at once.
      dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(TvHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
          && ShadowDialog.getLatestDialog().isShowing(), 5_000));
      NoExit noExit = new NoExit();
      // Installed only around the dialog's exit button, so nothing else in the test runs under it.
      System.setSecurityManager(noExit);
      try {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        TvHost.idleUntil(() -> noExit.status != null, 5_000);
      } catch (SecurityException expected) {
        // thrown out of the looper by the blocked exitProcess
      } finally {
        // Restored in finally, so later tests run without the manager even if the click throws.
        System.setSecurityManager(null);
      }
      assertTrue(dashboard.isFinishing());
      // The blocked exit was asked with status 0.
      assertEquals(Integer.valueOf(0), noExit.status);
    }
  }

  @Test
  public void theSliderTakesAtMostThreeRecentTitlesOfEachKind() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      Intent dashboardIntent = importContent(app, portal);
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // The playlist id that the recent-info rows below are stored under.
      int playlist = com.dalredor.megatvsapphiretvboxapp.utils.Common.INSTANCE.getUserID(app);
      // Recent-info rows as the import stores them (ImportDataRepository.vodInfoError / seriesInfoSuccess).
      for (String[] title : new String[][] {{"1001", "The Long Chase", "movies"}, {"1002", "Harbour Heist", "movies"},
          {"1003", "Office Hours", "movies"}, {"1004", "Fourth Film", "movies"}, {"5003", "Third Show", "series"},
          {"5004", "Fourth Show", "series"}}) {
        RecentMoviesInfoModel info = new RecentMoviesInfoModel();
        info.setStreamID(title[0]);
        info.setName(title[1]);
        info.setType(title[2]);
        info.setCategoryID("series".equals(title[2]) ? "21" : "11");
        // Four movies and two series on top of the portal's three movies and two series, giving
        // more than three recent titles of each kind.
        store.addToRecentMoviesSeriesInfoTable(info, "user", playlist);
      }
      assertTrue(store.getLastAddedMoviesSeriesFromDB("movies").size() > 3);
      assertTrue(store.getLastAddedMoviesSeriesFromDB("series").size() > 3);

      DashboardTVActivity dashboard = openHome(app, dashboardIntent);
      // Six slides: three movies and three series, even though more than three of each are stored.
      assertEquals(6, ((RadioGroup) homeView(dashboard, R.id.indicator_group)).getChildCount());
    }
  }

  @Test
  public void aSlideWithATrailerOpensItsTrailer() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      Intent dashboardIntent = importContent(app, portal);
      // A recently added series whose info carries a trailer, stored as the import stores series info.
      RecentMoviesInfoModel info = new RecentMoviesInfoModel();
      info.setStreamID("5003");
      info.setName("Trailer Show");
      info.setType("series");
      info.setCategoryID("21");
      // The trailer id that the trailer button below should pass on.
      info.setYoutubeTrailer("trailer-5003");
      new LiveStreamDBHandler(app).addToRecentMoviesSeriesInfoTable(info, "user",
          com.dalredor.megatvsapphiretvboxapp.utils.Common.INSTANCE.getUserID(app));

      DashboardTVActivity dashboard = openHome(app, dashboardIntent);
      // The slider advances on a timer, so this waits up to 90 s for the slide with the trailer.
      assertTrue(TvHost.idleUntil(() -> "Trailer Show".equals(sliderTitle(dashboard)), 90_000));
      View trailer = homeView(dashboard, R.id.button_trailer);
      // The trailer button is visible for this slide, whose info carries a trailer id.
      assertEquals(View.VISIBLE, trailer.getVisibility());
      trailer.performClick();
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(YouTubePlayerActivity.class.getName(), started.getComponent().getClassName());
      // The trailer id reaches the player unchanged, under the AppConst.YOUTUBE_TRAILER key.
      assertEquals("trailer-5003", started.getStringExtra(AppConst.YOUTUBE_TRAILER));
    }
  }
}
