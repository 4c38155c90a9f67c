/*
 * Checks watch history through the app's own handlers and screens. Helpers seed the live-stream
 * table through the same Gson mapping and bulk add the import uses, and build recent-watch
 * entries. Others host a settings fragment in SettingsActivity's third pane and tick rows, then
 * confirm the clear dialog. The tests cover the recent-watch row a movie playback writes, a local
 * clear limited to the ticked kinds, the live-history limit trimming to the newest ids, and the
 * realtime-database clear of the recent movies node. Each test first stores a logged-in playlist
 * through TvHost for a portal StandIn.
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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.ChannelsHistoryLimitFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.WatchingHistoryFragment;
import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass;
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel;
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJK;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10, watch history: playing a movie records it in the recent-watch table; the watching-history settings clear
 * what the user ticks (local store or realtime database, as the storage mode says); the channel-history limit keeps
 * the live history to the chosen length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class WatchHistoryTest {

  /** Live streams in the store, as the import stores the portal's (ids 1..count, category 1). */
  private static void liveStreams(Context app, int count) {
    // The streams are built as JSON so they pass through the same Gson mapping as a portal reply.
    // For example, count 2 gives two objects whose stream_id equals num (1 and 2), both in
    // category "1".
    StringBuilder json = new StringBuilder("[");
    for (int i = 1; i <= count; i++) {
      if (i > 1) json.append(',');
      json.append("{\"num\":").append(i).append(",\"name\":\"Channel ").append(i)
          .append("\",\"stream_type\":\"live\",\"stream_id\":").append(i)
          .append(",\"category_id\":\"1\",\"added\":\"1717200000\"}");
    }
    List<LiveStreamsCallback> streams = new Gson().fromJson(json.append(']').toString(),
        new TypeToken<List<LiveStreamsCallback>>() { }.getType());
    // Stored under the user name "user"; the assert requires the bulk add to report success.
    assertTrue(new LiveStreamDBHandler(app).addAllAvailableChannel(streams, "user"));
  }

  /**
   * id and stream id are both streamId. Series entries get series id "5001" and other entries an
   * empty one. The elapsed time of 60000 ms gives each entry a nonzero position.
   */
  private static ContinueWatchingMoviesSeriesClass watched(String type, String streamId, int user) {
    ContinueWatchingMoviesSeriesClass entry = new ContinueWatchingMoviesSeriesClass();
    entry.setStreamType(type);
    entry.setStreamID(streamId);
    entry.setId(streamId);
    entry.setSeriesID("series".equals(type) ? "5001" : "");
    entry.setName("Watched " + streamId);
    entry.setMovieElapsedTime(60_000L);
    entry.setUserID(user);
    return entry;
  }

  /** SettingsActivity with the fragment in its third pane, as GeneralSettingsAdapter.replaceCustomFragment puts it. */
  private static View settingsWith(Application app, Fragment fragment) {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
        .setup().get();
    // The screen's own start (focus, panes) settles first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // commitNow attaches the fragment synchronously, so requireView returns its view at once
    // instead of throwing.
    settings.getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_third_container_fragments, fragment).commitNow();
    return fragment.requireView();
  }

  private static String text(View settings, int id) {
    return ((TextView) settings.findViewById(id)).getText().toString();
  }

  /** Ticks the rows, presses "clear all" and confirms in the dialog. */
  private static void clear(View settings, int... rows) {
    for (int row : rows) settings.findViewById(row).performClick();
    settings.findViewById(R.id.btn_clear_all).performClick();
    // The latest dialog must be the fragment's own confirmation and be showing; btn_exit is the
    // button that confirms it.
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertTrue(confirm instanceof WatchingHistoryFragment.CustomDialogConfirmation && confirm.isShowing());
    confirm.findViewById(R.id.btn_exit).performClick();
    // The dialog closing marks that the clear has run, so callers can read the store right after.
    assertTrue(TvHost.idleUntil(() -> !confirm.isShowing(), 5_000));
  }

  @Test
  public void playingAMovieRecordsItInTheRecentWatchTable() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The playlist id is the user id the recent-watch lookups below are made with.
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // The Intent Common.playWithPlayerVOD builds for the portal's movie 1001.
      Intent intent = new Intent(app, SmartersPlayerIJK.class).putExtra("type", "movies")
          .putExtra("OPENED_STREAM_ID", "1001").putExtra("calledFrom", "movies").putExtra("STREAM_TYPE", "movie")
          .putExtra("STREAM_TOTAL_DURATION", 0).putExtra("VIDEO_NUM", 1).putExtra("VIDEO_TITLE", "The Long Chase")
          .putExtra("CONTAINER_EXTENSION", "mp4").putExtra("VIDEO_URL", "");
      SmartersPlayerIJK player = Robolectric.buildActivity(SmartersPlayerIJK.class, intent).setup().get();
      // surfaceReady calls the SurfaceView holder callbacks as the window would once the view is
      // laid out.
      TvHost.surfaceReady(player.getWindow().getDecorView());

      // The row is written after the player starts on the looper, so the table is polled until
      // stream 1001 appears for this playlist.
      assertTrue("the movie is recorded", TvHost.idleUntil(() ->
          store.isStreamAvailableInRecentWatch("1001", playlist) > 0, 20_000));
      ArrayList<ContinueWatchingMoviesSeriesClass> recent = store.getRecentWatchedByStreamID("1001");
      assertEquals(1, recent.size());
      assertEquals("movie", recent.get(0).getStreamType());
      assertEquals("The Long Chase", recent.get(0).getName());
      // The player records the movie from its start (position 0), as insertRecentMovies is called.
      assertEquals(Long.valueOf(0L), recent.get(0).getMovieElapsedTime());
      // Exactly one movie row in the whole table, so playback did not add duplicates.
      assertEquals(1, store.getAllMovieStreamsFromRecentWatchDB("movie").size());
    }
  }

  @Test
  public void watchingHistoryClearsOnlyTheTickedKindsOfTheLocalStore() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // Three channels are stored so that live history entries 1 and 2 name channels that exist.
      liveStreams(app, 3);
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      store.addStreamIntoRecentWatch(watched("movie", "1001", playlist));
      store.addStreamIntoRecentWatch(watched("movie", "1002", playlist));
      store.addStreamIntoRecentWatch(watched("series", "7001", playlist));
      store.addLiveRecentlyWatched("1");
      store.addLiveRecentlyWatched("2");

      View settings = settingsWith(app, new WatchingHistoryFragment());
      // The counts fill in after the fragment starts, so the first one is polled. Two entries read
      // "2 items", while one reads "1 item".
      assertTrue(TvHost.idleUntil(() -> "2 items".equals(text(settings, R.id.tv_count_vod)), 5_000));
      assertEquals("1 item", text(settings, R.id.tv_count_series));
      assertEquals("2 items", text(settings, R.id.tv_count_live_channels));

      // Only VOD and live channels are ticked. Series stays unticked, so its one entry and its
      // count survive.
      clear(settings, R.id.container_vod, R.id.container_live_channels);
      assertEquals(0, store.getAllMovieStreamsFromRecentWatchDB("movie").size());
      assertEquals(0, store.liveRecentlyWatchedCount());
      assertEquals(1, store.getAllMovieStreamsFromRecentWatchDB("series").size());
      // A zero count reads "0 item" in the singular form.
      assertEquals("0 item", text(settings, R.id.tv_count_vod));
      assertEquals("1 item", text(settings, R.id.tv_count_series));
    }
  }

  @Test
  public void theChannelHistoryLimitKeepsOnlyTheNewestChannels() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      liveStreams(app, 8);
      View settings = settingsWith(app, new ChannelsHistoryLimitFragment());
      // container5 selects a limit of five, stored as an int in the login preferences.
      settings.findViewById(R.id.container5).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(5, app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
          .getInt(AppConst.LOGIN_PREF_RECENTLY_WATCHED_LIMIT_LIVE, 0));

      // Channels watched one after another, as the live player records them.
      for (int i = 1; i <= 8; i++) Common.INSTANCE.getRepo().addLiveRecentlyWatched(String.valueOf(i));
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // Eight adds under a limit of 5 leave 5 rows, with ids 1 to 3 dropped as the oldest.
      assertEquals(5, store.liveRecentlyWatchedCount());
      List<String> kept = new ArrayList<>();
      // The list comes back newest first, so the kept ids run 8 down to 4.
      for (LiveStreamsDBModel channel : store.getAllRecentlyWatchedLiveStreams()) kept.add(channel.getStreamId());
      assertEquals(List.of("8", "7", "6", "5", "4"), kept);
    }
  }

  @Test
  public void inRealtimeDatabaseModeWatchingHistoryClearsTheRecentMoviesNode() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      // With the storage mode switched, the fragment counts and clears the realtime database and
      // the recent list instead of the local table.
      Common.INSTANCE.setAppStoragePreferenceMode(app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE);
      // The root node is derived from the logged-in user, hashed or not according to the MD5
      // setting.
      String root = Common.INSTANCE.getFirebaseRootNodeAddress(app, AppConst.useMD5forFirebaseEncryption);
      DatabaseReference movies = FirebaseDatabase.getInstance().getReference().child(root)
          .child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_MOVIES);
      Map<String, Object> movie = new HashMap<>();
      movie.put("streamID", "1001");
      movie.put("name", "The Long Chase");
      movies.child("1001").updateChildren(movie);
      // The listeners of that node (the process-wide database's, of earlier screens too) have their turn first.
      shadowOf(Looper.getMainLooper()).idle();
      // The list HomeFragment's listener keeps of that node.
      AppConst.movieRecentList.clear();
      // The list is seeded with one entry matching the node's one movie, so the VOD count starts
      // at 1.
      AppConst.movieRecentList.add(watched("movie", "1001", playlist));

      View settings = settingsWith(app, new WatchingHistoryFragment());
      assertEquals("1 " + app.getString(R.string.item), text(settings, R.id.tv_count_vod));
      clear(settings, R.id.container_vod);

      // The node is read once after the clear. onCancelled sets true, so a failed read fails the
      // assertion rather than passing it.
      AtomicReference<Boolean> exists = new AtomicReference<>();
      movies.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
          exists.set(snapshot.exists());
        }

        @Override
        public void onCancelled(DatabaseError error) {
          exists.set(true);
        }
      });
      assertTrue(TvHost.idleUntil(() -> exists.get() != null, 5_000));
      assertFalse(exists.get());
      assertTrue(AppConst.movieRecentList.isEmpty());
      // The count shown drops to zero together with the node and the list.
      assertEquals("0 " + app.getString(R.string.item), text(settings, R.id.tv_count_vod));
    }
  }
}
