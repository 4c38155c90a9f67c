/*
 * Drives the movie and series details screens under Robolectric against a local portal server
 * started from PortalServer.java and portal-data.json. Each test logs a playlist in with
 * TvHost.loggedIn, opens a details screen from a hand-built Intent, presses the favourite button
 * and polls with TvHost.idleUntil until its label flips between the add and remove strings. It
 * then checks where the favourite landed: in the LiveStreamDBHandler tables, keyed by playlist id,
 * or in the Firebase database once the storage mode is switched. The dashboard tests toggle
 * favourites from posters, pausing and resuming the dashboard around each details screen, and then
 * read the first row of the movies and series pages.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.MoviesFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.SeriesFragment;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 10: a movie's favourite button adds it to the favourites and, pressed again, removes it; where they are kept
 * (local store or the realtime database) follows the storage mode the panel set; once the dashboard resumes, the
 * movies and series pages show them in their Favourites rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class FavouritesTest {

  /** The Intent MoviePosterAdapter.proceedToMovieInfoActivity builds for the portal's movie 1001 (category 11). */
  private static MoviesInfoActivity openMovie(Application app) {
    // Every extra is put as a String. The streamID 1001 and categoryID 11 set here are the keys
    // that checkFavourite later looks up under the vod type.
    Intent intent = new Intent(app, MoviesInfoActivity.class).putExtra("cover", "").putExtra("title", "The Long Chase")
        .putExtra("streamID", "1001").putExtra("streamType", "movie").putExtra("containerExtension", "mp4")
        .putExtra("categoryID", "11").putExtra("num", "1").putExtra("url", "").putExtra("movieRating", "7.4")
        .putExtra("tmdbID", "").putExtra("isAdult", "0").putExtra("genre", "Action");
    // setup() runs create, start and resume, so the returned screen has already read its extras
    // and begun loading its favourite state.
    return Robolectric.buildActivity(MoviesInfoActivity.class, intent).setup().get();
  }

  @Test
  public void favouriteButtonAddsThenRemovesTheMovie() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      MoviesInfoActivity movie = openMovie(app);
      // The condition never holds, so this only waits out the 500 ms, letting the screen settle
      // before the first press.
      TvHost.idleUntil(() -> false, 500);

      movie.findViewById(R.id.container_add_to_fav).performClick();
      String remove = app.getString(R.string.remove_fav);
      // Waiting on the label keeps the store check below from running before the press has taken
      // effect.
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(movie)), 10_000));
      // checkFavourite matches on stream id, category id, type and playlist id, so exactly one row
      // means the movie was stored once for this playlist.
      assertEquals(1, store.checkFavourite("1001", "11", "vod", playlist).size());

      movie.findViewById(R.id.container_add_to_fav).performClick();
      String add = app.getString(R.string.add_fav);
      assertTrue(TvHost.idleUntil(() -> add.equals(label(movie)), 10_000));
      // getAllFavourites counts every vod favourite of the playlist, so zero shows the second
      // press removed the row rather than adding another.
      assertEquals(0, store.getAllFavourites("vod", playlist).size());
    }
  }

  @Test
  public void inRealtimeDatabaseModeTheFavouriteGoesToTheRealtimeDatabase() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // The mode is switched after login and before the screen opens, so the button press takes
      // the Firebase path.
      Common.INSTANCE.setAppStoragePreferenceMode(app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE);
      MoviesInfoActivity movie = openMovie(app);
      TvHost.idleUntil(() -> false, 500);

      movie.findViewById(R.id.container_add_to_fav).performClick();
      String remove = app.getString(R.string.remove_fav);
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(movie)), 10_000));

      // The app writes favourites under a per-user root node that Common derives, with the
      // AppConst flag choosing how. The read below follows the same path: root, then the
      // favourites parent, then the movies child, then stream id 1001.
      String root = Common.INSTANCE.getFirebaseRootNodeAddress(app, AppConst.useMD5forFirebaseEncryption);
      // The reference stays null until the one-shot listener answers. False covers both a missing
      // node and a cancelled read.
      AtomicReference<Boolean> stored = new AtomicReference<>();
      FirebaseDatabase.getInstance().getReference().child(root).child(AppConst.PARENT_PATH_FAV)
          .child(AppConst.CHILD_PATH_MOVIES).child("1001").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
              stored.set(snapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError error) {
              stored.set(false);
            }
          });
      assertTrue(TvHost.idleUntil(() -> stored.get() != null, 5_000));
      assertTrue(stored.get());
      // No local vod favourite exists for the playlist, so in this mode the local table is not
      // written.
      assertEquals(0, new LiveStreamDBHandler(app).getAllFavourites("vod", playlist).size());
    }
  }

  @Test
  public void aFavouriteIsKeptOncePerPlaylistUser() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int home = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      String add = app.getString(R.string.add_fav);
      String remove = app.getString(R.string.remove_fav);
      MoviesInfoActivity movie = openMovie(app);
      // Confirms the screen starts on add_fav before the press, so the later remove_fav comes from
      // this press.
      assertTrue(TvHost.idleUntil(() -> add.equals(label(movie)), 10_000));
      movie.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(movie)), 10_000));

      // Opened again, the movie shows as a favourite: its button removes it instead of adding it a second time.
      MoviesInfoActivity again = openMovie(app);
      // A fresh details screen reads the stored favourite and opens on remove_fav, so pressing it
      // would remove rather than duplicate.
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(again)), 10_000));
      assertEquals(1, store.getAllFavourites("vod", home).size());

      // Another playlist (user) has favourites of its own.
      int office = TvHost.loggedIn(app, portal.port, "Office", "demo", "demo123");
      // After logging in as the Office playlist, the same movie opens on add_fav, because
      // favourites are looked up by playlist id.
      MoviesInfoActivity other = openMovie(app);
      assertTrue(TvHost.idleUntil(() -> add.equals(label(other)), 10_000));
      other.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(other)), 10_000));
      assertEquals(1, store.getAllFavourites("vod", office).size());
      // The Home playlist's favourite is untouched by the Office add, and again by the Office
      // removal below.
      assertEquals(1, store.getAllFavourites("vod", home).size());

      other.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> add.equals(label(other)), 10_000));
      assertEquals(0, store.getAllFavourites("vod", office).size());
      assertEquals(1, store.getAllFavourites("vod", home).size());
    }
  }

  /** The Intent AllMoviesAdapter builds for the portal's series 5001 (category 21). */
  private static SeriesInfoActivity openSeries(Application app) {
    // seriesID 5001 and categoryID 21 are the pair checkFavourite later looks up under the series
    // type.
    Intent intent = new Intent(app, SeriesInfoActivity.class).putExtra("num", "1").putExtra("name", "Northern Lights")
        .putExtra("streamType", "series").putExtra("seriesID", "5001").putExtra("cover", "").putExtra("plot", "")
        .putExtra("cast", "").putExtra("director", "").putExtra("genre", "").putExtra("releaseDate", "")
        .putExtra("lastModified", "").putExtra("rating", "").putExtra("categoryID", "21")
        .putExtra("youtubeTrailer", "").putExtra("backdrop", "").putExtra("tmdbID", "");
    return Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
  }

  @Test
  public void aSeriesFavouriteButtonAddsThenRemovesTheSeries() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      SeriesInfoActivity series = openSeries(app);
      String add = app.getString(R.string.add_fav);
      String remove = app.getString(R.string.remove_fav);
      assertTrue(TvHost.idleUntil(() -> add.equals(label(series)), 10_000));

      series.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(series)), 10_000));
      assertEquals(1, store.checkFavourite("5001", "21", "series", playlist).size());
      // The series is stored under the series type, so the vod list of the same playlist stays
      // empty.
      assertEquals(0, store.getAllFavourites("vod", playlist).size());

      series.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> add.equals(label(series)), 10_000));
      assertEquals(0, store.getAllFavourites("series", playlist).size());
    }
  }

  /**
   * Movie and series details both use tv_add_to_fav, so one helper reads the favourite label of
   * either screen.
   */
  private static String label(android.app.Activity screen) {
    return ((TextView) screen.findViewById(R.id.tv_add_to_fav)).getText().toString();
  }

  /** The category rows of a dashboard page. */
  private static RecyclerView rows(DashboardTVActivity dashboard, Class<? extends Fragment> page) {
    for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
      // Only a fragment whose view exists is taken. Until the page is created the result is null.
      if (page.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.rv_main_content);
    }
    return null;
  }

  /** The title of a page's first row, then the names of its posters (the rows scrolled to the top, as D-pad up). */
  private static List<String> firstRow(DashboardTVActivity dashboard, Class<? extends Fragment> page) {
    List<String> row = new ArrayList<>();
    RecyclerView rows = rows(dashboard, page);
    // Returns an empty list while the page or its rows are not laid out, so idleUntil callers keep
    // polling instead of failing.
    if (rows == null || rows.getChildCount() == 0) return row;
    rows.scrollToPosition(0);
    row.add(((TextView) rows.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
    RecyclerView posters = rows.getChildAt(0).findViewById(R.id.mainRecyclerView);
    // Only the laid-out children are read, so the list holds the posters on screen, e.g. Action
    // (2), Harbour Heist, The Long Chase.
    for (int i = 0; i < posters.getChildCount(); i++) {
      row.add(((TextView) posters.getChildAt(i).findViewById(R.id.tv_movie_name)).getText().toString());
    }
    return row;
  }

  /** Opens a page's first poster, presses the favourite button of the details it starts and goes back. */
  private static void toggleFromPoster(Application app, ActivityController<DashboardTVActivity> dashboard,
      Class<? extends Fragment> page, Class<? extends Activity> details) {
    RecyclerView posters = rows(dashboard.get(), page).getChildAt(0).findViewById(R.id.mainRecyclerView);
    // Robolectric records started activities instead of launching them, so the Intent the click
    // started is taken with TvHost.nextStarted and built into a real screen.
    posters.getChildAt(0).findViewById(R.id.rl_outer).performClick();
    Intent started = TvHost.nextStarted(app, details);
    // Pausing the dashboard here and resuming it at the end mimics leaving for the details screen
    // and coming back. The resume is what refreshes the Favourites rows.
    dashboard.pause();
    Activity screen = Robolectric.buildActivity(details, started).setup().get();
    String add = app.getString(R.string.add_fav);
    String remove = app.getString(R.string.remove_fav);
    // The label may start as either add or remove. The helper records it and waits for it to
    // change, so the same call adds or removes.
    assertTrue(TvHost.idleUntil(() -> add.equals(label(screen)) || remove.equals(label(screen)), 10_000));
    String before = label(screen);
    screen.findViewById(R.id.container_add_to_fav).performClick();
    assertTrue(TvHost.idleUntil(() -> !before.equals(label(screen)), 10_000));
    screen.finish();
    dashboard.resume();
  }

  @Test
  public void favouritesAddedOnDetailsShowInThePagesFavouritesRowsOnceTheDashboardResumes() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // Fills the local movie and series tables the dashboard pages read, using the helpers of the
      // other tests.
      MoviesTest.storeMovies(app, portal);
      SeriesTest.storeSeries(app, portal);
      ActivityController<DashboardTVActivity> controller = Robolectric.buildActivity(DashboardTVActivity.class,
          new Intent(app, DashboardTVActivity.class)).setup();
      DashboardTVActivity dashboard = controller.get();
      // Before any favourite, the movies page's first row is the Action category with its two
      // movies.
      List<String> action = Arrays.asList("Action (2)", "Harbour Heist", "The Long Chase");
      List<String> seriesFavourites = Arrays.asList("Favorites (1)", "Northern Lights");
      assertTrue(TvHost.idleUntil(() -> firstRow(dashboard, MoviesFragment.class).equals(action)
          && firstRow(dashboard, SeriesFragment.class).size() == 2, 15_000));

      // The first poster of the Action row is Harbour Heist, so this adds it and a Favorites (1)
      // row then leads the movies page.
      toggleFromPoster(app, controller, MoviesFragment.class, MoviesInfoActivity.class);
      toggleFromPoster(app, controller, SeriesFragment.class, SeriesInfoActivity.class);
      assertTrue(TvHost.idleUntil(() -> firstRow(dashboard, MoviesFragment.class)
          .equals(Arrays.asList("Favorites (1)", "Harbour Heist"))
          && firstRow(dashboard, SeriesFragment.class).equals(seriesFavourites), 10_000));

      // Removed on the details of its Favourites row's poster, the movie leaves that row.
      toggleFromPoster(app, controller, MoviesFragment.class, MoviesInfoActivity.class);
      // With the movie removed, the movies page returns to the Action row while the series
      // favourite stays.
      assertTrue(TvHost.idleUntil(() -> firstRow(dashboard, MoviesFragment.class).equals(action), 10_000));
      assertEquals(seriesFavourites, firstRow(dashboard, SeriesFragment.class));
    }
  }

  @Test
  public void inRealtimeDatabaseModeASeriesFavouriteShowsAsTheSeriesPagesFavouritesRow() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      SeriesTest.storeSeries(app, portal);
      // Switched after the series are stored, so only the favourite press goes through Firebase.
      Common.INSTANCE.setAppStoragePreferenceMode(app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE);
      SeriesInfoActivity series = openSeries(app);
      String remove = app.getString(R.string.remove_fav);
      assertTrue(TvHost.idleUntil(() -> app.getString(R.string.add_fav).equals(label(series)), 10_000));
      series.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(series)), 10_000));
      series.finish();

      DashboardTVActivity dashboard = Robolectric.buildActivity(DashboardTVActivity.class,
          new Intent(app, DashboardTVActivity.class)).setup().get();
      // The dashboard, built after the favourite was written, reads it from Firebase and shows it
      // as the series page's first row.
      assertTrue(TvHost.idleUntil(() -> firstRow(dashboard, SeriesFragment.class)
          .equals(Arrays.asList("Favorites (1)", "Northern Lights")), 15_000));
    }
  }
}
