package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.dalredor.megatvsapphiretvboxapp.activity.MoviesInfoActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SeriesInfoActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 10: a movie's favourite button adds it to the favourites and, pressed again, removes it; where they are kept
 * (local store or the realtime database) follows the storage mode the panel set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class FavouritesTest {

  /** The Intent MoviePosterAdapter.proceedToMovieInfoActivity builds for the portal's movie 1001 (category 11). */
  private static MoviesInfoActivity openMovie(Application app) {
    Intent intent = new Intent(app, MoviesInfoActivity.class).putExtra("cover", "").putExtra("title", "The Long Chase")
        .putExtra("streamID", "1001").putExtra("streamType", "movie").putExtra("containerExtension", "mp4")
        .putExtra("categoryID", "11").putExtra("num", "1").putExtra("url", "").putExtra("movieRating", "7.4")
        .putExtra("tmdbID", "").putExtra("isAdult", "0").putExtra("genre", "Action");
    return Robolectric.buildActivity(MoviesInfoActivity.class, intent).setup().get();
  }

  private static String favouriteLabel(MoviesInfoActivity movie) {
    return ((TextView) movie.findViewById(R.id.tv_add_to_fav)).getText().toString();
  }

  @Test
  public void favouriteButtonAddsThenRemovesTheMovie() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      MoviesInfoActivity movie = openMovie(app);
      TvHost.idleUntil(() -> false, 500);

      movie.findViewById(R.id.container_add_to_fav).performClick();
      String remove = app.getString(R.string.remove_fav);
      assertTrue(TvHost.idleUntil(() -> remove.equals(favouriteLabel(movie)), 10_000));
      assertEquals(1, store.checkFavourite("1001", "11", "vod", playlist).size());

      movie.findViewById(R.id.container_add_to_fav).performClick();
      String add = app.getString(R.string.add_fav);
      assertTrue(TvHost.idleUntil(() -> add.equals(favouriteLabel(movie)), 10_000));
      assertEquals(0, store.getAllFavourites("vod", playlist).size());
    }
  }

  @Test
  public void inRealtimeDatabaseModeTheFavouriteGoesToTheRealtimeDatabase() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      Common.INSTANCE.setAppStoragePreferenceMode(app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE);
      MoviesInfoActivity movie = openMovie(app);
      TvHost.idleUntil(() -> false, 500);

      movie.findViewById(R.id.container_add_to_fav).performClick();
      String remove = app.getString(R.string.remove_fav);
      assertTrue(TvHost.idleUntil(() -> remove.equals(favouriteLabel(movie)), 10_000));

      String root = Common.INSTANCE.getFirebaseRootNodeAddress(app, AppConst.useMD5forFirebaseEncryption);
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
      assertTrue(TvHost.idleUntil(() -> add.equals(favouriteLabel(movie)), 10_000));
      movie.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(favouriteLabel(movie)), 10_000));

      // Opened again, the movie shows as a favourite: its button removes it instead of adding it a second time.
      MoviesInfoActivity again = openMovie(app);
      assertTrue(TvHost.idleUntil(() -> remove.equals(favouriteLabel(again)), 10_000));
      assertEquals(1, store.getAllFavourites("vod", home).size());

      // Another playlist (user) has favourites of its own.
      int office = TvHost.loggedIn(app, portal.port, "Office", "demo", "demo123");
      MoviesInfoActivity other = openMovie(app);
      assertTrue(TvHost.idleUntil(() -> add.equals(favouriteLabel(other)), 10_000));
      other.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(favouriteLabel(other)), 10_000));
      assertEquals(1, store.getAllFavourites("vod", office).size());
      assertEquals(1, store.getAllFavourites("vod", home).size());

      other.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> add.equals(favouriteLabel(other)), 10_000));
      assertEquals(0, store.getAllFavourites("vod", office).size());
      assertEquals(1, store.getAllFavourites("vod", home).size());
    }
  }

  @Test
  public void aSeriesFavouriteButtonAddsThenRemovesTheSeries() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // The Intent AllMoviesAdapter builds for the portal's series 5001 (category 21).
      Intent intent = new Intent(app, SeriesInfoActivity.class).putExtra("num", "1").putExtra("name", "Northern Lights")
          .putExtra("streamType", "series").putExtra("seriesID", "5001").putExtra("cover", "").putExtra("plot", "")
          .putExtra("cast", "").putExtra("director", "").putExtra("genre", "").putExtra("releaseDate", "")
          .putExtra("lastModified", "").putExtra("rating", "").putExtra("categoryID", "21")
          .putExtra("youtubeTrailer", "").putExtra("backdrop", "").putExtra("tmdbID", "");
      SeriesInfoActivity series = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
      String add = app.getString(R.string.add_fav);
      String remove = app.getString(R.string.remove_fav);
      assertTrue(TvHost.idleUntil(() -> add.equals(label(series)), 10_000));

      series.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> remove.equals(label(series)), 10_000));
      assertEquals(1, store.checkFavourite("5001", "21", "series", playlist).size());
      assertEquals(0, store.getAllFavourites("vod", playlist).size());

      series.findViewById(R.id.container_add_to_fav).performClick();
      assertTrue(TvHost.idleUntil(() -> add.equals(label(series)), 10_000));
      assertEquals(0, store.getAllFavourites("series", playlist).size());
    }
  }

  private static String label(android.app.Activity screen) {
    return ((TextView) screen.findViewById(R.id.tv_add_to_fav)).getText().toString();
  }
}
