/*
 * Tests the movies side of a stored playlist with Retrofit instrumented. storeMovies parses the
 * local portal's get_vod_categories and get_vod_streams replies with Gson and writes them through
 * the content store's own calls, so the tests start from a filled store without running the
 * import. Screens open with the Intents their adapters build; the activities they start are taken
 * from the shadow application and built by hand, and openPlayer also gives the player its surface.
 * Later tests check the VODSort preference against the store's ordering and Common.getUrlLive's
 * URLs, and one switches the storage mode to the realtime database to check a favourite after the
 * dashboard restarts.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ViewAllVODActivity;
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.VodStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment;
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel;
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.google.gson.Gson;
import java.net.URL;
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

/**
 * Job 7: movies of the stored playlist: the dashboard's movies page (category rows, the sorting dialog, a poster),
 * its categories dialog and a category's "view all", a poster's details (the portal's get_vod_info, the cast from
 * TMDB) with related movies, play (the VOD player on the stream URL the app builds) and resume from the stored
 * position; then the rules under them: the sorting orders and the stream URLs per protocol, type and extension.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV, instrumentedPackages = "retrofit2")
public class MoviesTest {
  /** Android's VM name for this class, so that Retrofit hands its callbacks to the main thread (TvHost). */
  @ClassRule public static final TestRule ANDROID_VM = TvHost.androidVmName();

  /** The portal's movie categories and movies, stored through the content store as the import stores them. */
  static LiveStreamDBHandler storeMovies(Application app, StandIn portal) throws Exception {
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    Gson gson = new Gson();
    // Each parsed array is wrapped in a new ArrayList, the list type the store calls are given.
    store.addMovieCategories(new ArrayList<>(Arrays.asList(
        gson.fromJson(portal.playerApi("get_vod_categories"), VodCategoriesCallback[].class))), "user");
    store.addAllAvailableMovies(new ArrayList<>(Arrays.asList(
        gson.fromJson(portal.playerApi("get_vod_streams"), VodStreamsCallback[].class))), "user");
    return store;
  }

  /** The Intent MoviePosterAdapter.proceedToMovieInfoActivity builds for a stored movie. */
  private static Intent movieInfoIntent(Context app, LiveStreamsDBModel m) {
    // streamID and containerExtension end up in the played URL: 1001 with mp4 gives
    // movie/demo/demo123/1001.mp4.
    return new Intent(app, MoviesInfoActivity.class).putExtra("cover", m.getStreamIcon()).putExtra("title", m.getName())
        .putExtra("streamID", m.getStreamId()).putExtra("streamType", m.getStreamType())
        .putExtra("containerExtension", m.getContaiinerExtension()).putExtra("categoryID", m.getCategoryId())
        .putExtra("num", m.getNum()).putExtra("url", m.getUrl()).putExtra("movieRating", m.getRatingFromTen())
        .putExtra("tmdbID", m.getTmdbID()).putExtra("isAdult", m.isAdult()).putExtra("genre", m.getGenre());
  }

  private static LiveStreamsDBModel stored(LiveStreamDBHandler store, String streamId) {
    // Reads one stored movie back by stream id and type "movie", so the Intent carries exactly
    // what storeMovies wrote.
    return store.getSingleLiveMovieInfoFromDB(streamId, "movie");
  }

  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Starts the player screen the app asked for and gives it its surface. */
  private static SmartersPlayerIJK openPlayer(Intent started) {
    SmartersPlayerIJK player = Robolectric.buildActivity(SmartersPlayerIJK.class, started).setup().get();
    // The playback checks below wait on the media player, and it is given its surface here first.
    TvHost.surfaceReady(player.getWindow().getDecorView());
    return player;
  }

  @Test
  public void posterDetailsShowThePortalInfoAndRelatedMoviesAndPlayOpensThePlayerOnTheMovieUrl() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The login sets the account and port that the movie URL below is built from.
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeMovies(app, portal);
      MoviesInfoActivity movie = Robolectric.buildActivity(MoviesInfoActivity.class,
          movieInfoIntent(app, stored(store, "1001"))).setup().get();

      // The plot comes from get_vod_info after the screen opens, so once it arrives the director
      // and cast can be read.
      assertTrue("get_vod_info fills the details", TvHost.idleUntil(() ->
          "A courier races across the city.".equals(text(movie, R.id.tv_plot)), 15_000));
      assertEquals("C. Director", text(movie, R.id.tv_director));
      assertEquals("A. Actor, B. Actor", text(movie, R.id.tv_cast));
      RecyclerView related = movie.findViewById(R.id.rv_related_movies);
      // Related movies are the others in the movie's category; Action holds two, so only Harbour
      // Heist remains beside The Long Chase.
      assertTrue("related movies of its category", TvHost.idleUntil(() -> related.getAdapter() != null
          && related.getAdapter().getItemCount() == 1 && related.getChildCount() == 1, 10_000));
      assertEquals("Harbour Heist", ((TextView) related.getChildAt(0).findViewById(R.id.tv_movie_name)).getText());
      // With no stored position, the button reads play and not resume.
      assertEquals(app.getString(R.string.vod_play), text(movie, R.id.tv_play));

      movie.findViewById(R.id.container_play).performClick();
      // The click only records the start, so the Intent is checked and the player is built from
      // it.
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(SmartersPlayerIJK.class.getName(), started.getComponent().getClassName());
      SmartersPlayerIJK player = openPlayer(started);
      // mediaPlayer may be null until the player creates it, so both conditions are polled
      // together.
      assertTrue("the player opens the movie", TvHost.idleUntil(() -> TvHost.mediaPlayer(player) != null
          && TvHost.mediaPlayer(player).isPlaying(), 15_000));
      // The portal base, then "movie", the user, the password, stream id 1001 and the container
      // extension mp4.
      assertEquals(portal.url() + "movie/demo/demo123/1001.mp4", TvHost.mediaPlayer(player).getDataSource());
      assertEquals("The Long Chase", text(player, R.id.tv_video_title));
    }
  }

  @Test
  public void posterDetailsListTheCastOfTheMoviesTmdbIdFromTmdb() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json");
         StandIn tmdb = StandIn.start("TmdbServer.java", "tmdb-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // Set before the details screen opens, so its TMDB requests go to the local server; the
      // finally block resets it for later tests.
      AppConst.TMDB_BASE_URL = tmdb.url() + "3/";
      LiveStreamDBHandler store = storeMovies(app, portal);
      // The stored movie has no TMDB id: get_vod_info's tmdb_id ("1001") leads to TMDB's credits.
      MoviesInfoActivity movie = Robolectric.buildActivity(MoviesInfoActivity.class,
          movieInfoIntent(app, stored(store, "1001"))).setup().get();
      RecyclerView cast = movie.findViewById(R.id.rv_cast);
      // Two cast rows, listed in the order the TMDB data gives them.
      assertTrue("TMDB's cast is listed", TvHost.idleUntil(() -> cast.getChildCount() == 2, 15_000));
      assertEquals(View.VISIBLE, cast.getVisibility());
      List<String> names = new ArrayList<>();
      for (int i = 0; i < cast.getChildCount(); i++) {
        names.add(((TextView) cast.getChildAt(i).findViewById(R.id.tv_cast_name)).getText().toString());
      }
      assertEquals(Arrays.asList("Mara Quint", "Tomas Reyl"), names);
    } finally {
      AppConst.TMDB_BASE_URL = "";
    }
  }

  @Test
  public void categoriesDialogOpensViewAllOfTheChosenCategoryWhichShowsItsMoviesAndOpensOne() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      storeMovies(app, portal);
      // The movies page's categories dialog lists the imported categories; choosing "Action" opens its view all.
      moviesPage(app).getView().findViewById(R.id.iv_view_all_categories).performClick();
      // The list is looked up in the latest dialog, not in the dashboard's own views.
      RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.rv_categories);
      assertTrue(TvHost.idleUntil(() -> categories.getChildCount() == 3, 10_000));
      List<String> listed = new ArrayList<>();
      // Only the first three children are read: Favourites comes first, then the two imported
      // categories.
      for (int i = 0; i < 3; i++) {
        listed.add(((TextView) categories.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString());
      }
      assertEquals(Arrays.asList(app.getString(R.string.favourites), "Action", "Comedy"), listed);
      // Child 1 is Action, the entry after Favourites.
      categories.getChildAt(1).findViewById(R.id.cl_live_category).performClick();
      // The view-all Intent is taken by its class and built into the activity.
      Intent viewAll = TvHost.nextStarted(app, ViewAllVODActivity.class);
      ViewAllVODActivity all = Robolectric.buildActivity(ViewAllVODActivity.class, viewAll).setup().get();
      RecyclerView grid = all.findViewById(R.id.rv_all_vod);
      assertTrue(TvHost.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 10_000));
      assertEquals("Action", text(all, R.id.tv_category_name));
      assertEquals("2", text(all, R.id.tv_count));

      // Harbour Heist is first, so child 1 is The Long Chase, stream 1001 with extension mp4.
      assertEquals("Harbour Heist", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_movie_name)).getText());
      grid.getChildAt(1).findViewById(R.id.rl_outer).performClick();
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(MoviesInfoActivity.class.getName(), started.getComponent().getClassName());
      assertEquals("1001", started.getStringExtra("streamID"));
      assertEquals("mp4", started.getStringExtra("containerExtension"));
    }
  }

  @Test
  public void leavingAMovieKeepsItsPositionAndPlayThenResumesThere() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeMovies(app, portal);
      // The controller is kept so the details screen can be paused and resumed later to read the
      // stored position again.
      ActivityController<MoviesInfoActivity> details = Robolectric.buildActivity(MoviesInfoActivity.class,
          movieInfoIntent(app, stored(store, "1002"))).setup();
      MoviesInfoActivity movie = details.get();
      // Waiting for the duration as well as the title ensures get_vod_info has filled the screen
      // before play is pressed.
      assertTrue(TvHost.idleUntil(() -> "Harbour Heist".equals(text(movie, R.id.tv_title))
          && !text(movie, R.id.tv_duration).isEmpty(), 15_000));
      movie.findViewById(R.id.container_play).performClick();
      SmartersPlayerIJK player = openPlayer(shadowOf(app).getNextStartedActivity());
      assertTrue(TvHost.idleUntil(() -> TvHost.mediaPlayer(player) != null && TvHost.mediaPlayer(player).isPlaying(), 15_000));
      // Stream 1002 is stored with the mkv extension, so the same path ends in .mkv.
      assertEquals(portal.url() + "movie/demo/demo123/1002.mkv", TvHost.mediaPlayer(player).getDataSource());

      // Ten minutes in, the user goes back.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
      // Back goes straight to onKeyDown, and the check that follows expects the player to have
      // stored its position on leaving.
      player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(player.isFinishing());
      // At least 600000 ms, the ten minutes of main-looper time idled above.
      assertTrue("the position is kept", TvHost.idleUntil(() -> store.getRecentWatchedByStreamID("1002").size() == 1
          && store.getRecentWatchedByStreamID("1002").get(0).getMovieElapsedTime() >= 600_000L, 10_000));
      long kept = store.getRecentWatchedByStreamID("1002").get(0).getMovieElapsedTime();

      // Pausing and resuming the details screen makes it read the stored position again, which
      // turns the button into resume.
      details.pause().resume();
      String resume = app.getString(R.string.vod_resume);
      assertTrue(TvHost.idleUntil(() -> resume.equals(text(movie, R.id.tv_play)), 10_000));
      assertEquals(10, ((ProgressBar) movie.findViewById(R.id.pb_resume)).getProgress());
      movie.findViewById(R.id.container_play).performClick();
      SmartersPlayerIJK again = openPlayer(shadowOf(app).getNextStartedActivity());
      assertTrue(TvHost.idleUntil(() -> TvHost.mediaPlayer(again) != null && TvHost.mediaPlayer(again).isPlaying(), 15_000));
      long position = TvHost.mediaPlayer(again).getCurrentPosition();
      // The player must resume at the kept position or up to 20 seconds past it, e.g. kept 600000
      // allows 600000 to 619999.
      assertTrue("resumed at " + position + " of " + kept, position >= kept && position < kept + 20_000L);
    }
  }

  @Test
  public void sortingOrdersOfTheMovieRows() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeMovies(app, portal);
      // Nothing picked yet: recently added first (Common.getVODSubCatSort's default).
      assertEquals(Arrays.asList("Harbour Heist", "The Long Chase"), names(store, "11"));
      // Each pair is a VODSort value and the name expected first in category 11, which holds
      // Harbour Heist and The Long Chase. "0" and descending put The Long Chase first, while
      // recent and ascending put Harbour Heist first.
      for (String[] sort : new String[][]{{"0", "The Long Chase"}, {AppConst.SORT_ORDER_RECENT, "Harbour Heist"},
          {AppConst.SORT_ORDER_ASC, "Harbour Heist"}, {AppConst.SORT_ORDER_DESC, "The Long Chase"}}) {
        // What CustomDialogSorting's submit stores.
        app.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString("VODSort", sort[0]).commit();
        // With two movies, the first name alone tells the orders apart.
        assertEquals("sort " + sort[0], sort[1], names(store, "11").get(0));
      }
    }
  }

  private static List<String> names(LiveStreamDBHandler store, String categoryId) {
    List<String> names = new ArrayList<>();
    for (LiveStreamsDBModel m : store.getAllLiveStreasWithCategoryId(categoryId, "movie", true)) names.add(m.getName());
    return names;
  }

  @Test
  public void streamUrlsFollowTheProtocolTypeAndExtension() throws Exception {
    Application app = TvHost.tv();
    // No server runs on port 8080; getUrlLive only formats the URL from the stored login.
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    assertEquals("http://127.0.0.1:8080/movie/demo/demo123/1001.mp4",
        Common.INSTANCE.getUrlLive(app, 1001, ".mp4", "movie"));
    assertEquals("http://127.0.0.1:8080/series/demo/demo123/50011.mkv",
        Common.INSTANCE.getUrlLive(app, 50011, ".mkv", "series"));
    // No extension: the path leaves the type out.
    assertEquals("http://127.0.0.1:8080/demo/demo123/101", Common.INSTANCE.getUrlLive(app, 101, "", "live"));
    // With protocol https, the URL takes the stored HTTPS port, 8443, in place of the 8080 given
    // at login.
    app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, AppConst.HTTPS)
        .putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, "8443").commit();
    assertEquals("https://127.0.0.1:8443/movie/demo/demo123/1001.mp4",
        Common.INSTANCE.getUrlLive(app, 1001, ".mp4", "movie"));
  }

  /** The movies page of the dashboard (DashboardTVActivity as the import or the splash opens it). */
  private static MoviesFragment moviesPage(Application app) {
    FragmentActivity dashboard = Robolectric.buildActivity(DashboardTVActivity.class,
        new Intent(app, DashboardTVActivity.class)).setup().get();
    // Polls up to 100 times with 100 ms idles, about ten seconds, for a MoviesFragment that has
    // its view.
    for (int i = 0; i < 100; i++) {
      for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
        if (f instanceof MoviesFragment && f.getView() != null) return (MoviesFragment) f;
      }
      TvHost.idleUntil(() -> false, 100);
    }
    throw new AssertionError("no movies page");
  }

  /** The poster titles of the first category row shown. */
  private static List<String> firstRow(MoviesFragment page) {
    List<String> names = new ArrayList<>();
    RecyclerView rows = page.getView().findViewById(R.id.rv_main_content);
    // Gives an empty list while no row is laid out, so polling callers see size 0 instead of an
    // exception.
    if (rows.getChildCount() == 0) return names;
    // Each row holds its own poster list, and only its attached children are read.
    RecyclerView posters = rows.getChildAt(0).findViewById(R.id.mainRecyclerView);
    for (int i = 0; i < posters.getChildCount(); i++) {
      names.add(((TextView) posters.getChildAt(i).findViewById(R.id.tv_movie_name)).getText().toString());
    }
    return names;
  }

  @Test
  public void moviesPageShowsCategoryRowsTheSortingDialogReordersThemAndAPosterOpensItsDetails() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      storeMovies(app, portal);
      MoviesFragment page = moviesPage(app);
      assertTrue("the category rows fill from the store", TvHost.idleUntil(() -> firstRow(page).size() == 2, 15_000));
      assertEquals(2, page.getMovieCategoriesAdapter().getItemCount());
      RecyclerView rows = page.getView().findViewById(R.id.rv_main_content);
      // The row title is the category name with its count: Action with two movies reads "Action
      // (2)".
      assertEquals("Action (2)", ((TextView) rows.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
      // Recently added first, the order a new install sorts by.
      assertEquals(Arrays.asList("Harbour Heist", "The Long Chase"), firstRow(page));

      // The sort icon opens CustomDialogSorting; descending plus submit closes it, and the rows
      // reload in Z - A order.
      page.getView().findViewById(R.id.iv_sort).performClick();
      Dialog sorting = ShadowDialog.getLatestDialog();
      assertTrue(sorting instanceof MoviesFragment.CustomDialogSorting && sorting.isShowing());
      sorting.findViewById(R.id.container_descending).performClick();
      sorting.findViewById(R.id.submit_btn).performClick();
      assertFalse(sorting.isShowing());
      assertTrue("Z - A reorders the rows", TvHost.idleUntil(() ->
          Arrays.asList("The Long Chase", "Harbour Heist").equals(firstRow(page)), 15_000));

      RecyclerView posters = rows.getChildAt(0).findViewById(R.id.mainRecyclerView);
      // After Z - A, the second poster is Harbour Heist, stream 1002.
      posters.getChildAt(1).findViewById(R.id.rl_outer).performClick();
      Intent started = TvHost.nextStarted(app, MoviesInfoActivity.class);
      assertNotNull("the poster opens its details", started);
      assertEquals("1002", started.getStringExtra("streamID"));
      assertEquals("Harbour Heist", started.getStringExtra("title"));
    }
  }

  @Test
  public void inRealtimeDatabaseModeAFavouriteMadeWhileTheDashboardWasStoppedShowsOnceItIsBack() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = storeMovies(app, portal);
      // The storage mode is switched before the dashboard is built, so the favourite below goes to
      // the realtime database.
      Common.INSTANCE.setAppStoragePreferenceMode(app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE);
      ActivityController<DashboardTVActivity> dashboard = Robolectric.buildActivity(DashboardTVActivity.class,
          new Intent(app, DashboardTVActivity.class)).setup();
      assertTrue(TvHost.idleUntil(() -> dashboard.get().getSupportFragmentManager().getFragments().stream()
          .anyMatch(f -> f instanceof MoviesFragment && f.getView() != null), 10_000));
      MoviesFragment page = (MoviesFragment) dashboard.get().getSupportFragmentManager().getFragments().stream()
          .filter(f -> f instanceof MoviesFragment).findFirst().get();
      assertTrue(TvHost.idleUntil(() -> firstRow(page).size() == 2, 15_000));
      // Another second of idling lets the page settle after its rows appear, before the dashboard
      // is stopped.
      TvHost.idleUntil(() -> false, 1_000);

      // The details screen covers the dashboard; its favourite button stores the movie in the realtime database.
      dashboard.pause().stop();
      // The dashboard was paused and stopped above, so the favourite is made while the dashboard
      // isn't in front.
      MoviesInfoActivity movie = Robolectric.buildActivity(MoviesInfoActivity.class,
          movieInfoIntent(app, stored(store, "1001"))).setup().get();
      String remove = app.getString(R.string.remove_fav);
      // Waiting for the add label confirms the movie isn't a favourite yet before the click.
      assertTrue(TvHost.idleUntil(() -> app.getString(R.string.add_fav).equals(text(movie, R.id.tv_add_to_fav)), 10_000));
      movie.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(text(movie, R.id.tv_add_to_fav)), 10_000));
      // The details screen closes and the dashboard restarts and resumes, and only then is the row
      // looked for.
      movie.finish();
      dashboard.restart().resume();
      RecyclerView rows = page.getView().findViewById(R.id.rv_main_content);
      // The favourites row comes first, titled with its count, so one movie gives "Favorites (1)".
      assertTrue("the favourites row shows", TvHost.idleUntil(() -> rows.getChildCount() > 0 && "Favorites (1)".equals(
          ((TextView) rows.getChildAt(0).findViewById(R.id.category_name)).getText().toString()), 15_000));
    }
  }
}
