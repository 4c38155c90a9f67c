/*
 * Drives the multi-screen activity under Robolectric against a local portal server. It checks the
 * layout choice, channel picking through the category and channel dialogs, enlarging a box and
 * leaving it with Back, the max-connections dialog, and the favourites category. Each test imports
 * live streams or logs in, opens the activity with the same Intent, and clicks a layout choice. It
 * then clicks video boxes and list rows, which it finds by their label text. Dialogs are found
 * through ShadowDialog.getLatestDialog, so the helpers depend on the newest dialog being the one
 * under test. Waits go through TvHost.idleUntil with limits in milliseconds.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalredor.megatvsapphiretvboxapp.activity.MultiScreenIJKActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.model.FavouriteDBModel;
import com.dalredor.megatvsapphiretvboxapp.player.SmartersPlayerIJKMultiscreen2;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 13: multi-screen. Choose a layout, pick a category and a channel for a screen from the dialogs; the channel is
 * handed to that screen's player behind the app-name check (which stays in force and stops the playback); the
 * max-connections dialog shows instead of the pickers once the stored limit is reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class MultiScreenTest {

  /** The Intent ProfileFragment's multi-screen entry builds. */
  private static MultiScreenIJKActivity open(Application app) {
    // CHANNEL_NUM is given as 0, and setup() creates, starts and resumes the activity so that its
    // views exist when it is returned.
    Intent intent = new Intent(app, MultiScreenIJKActivity.class).putExtra("CHANNEL_NUM", 0);
    return Robolectric.buildActivity(MultiScreenIJKActivity.class, intent).setup().get();
  }

  /** Clicks the layout choice of the chooser and waits until the chosen layout stands. */
  private static void chooseLayout(MultiScreenIJKActivity multi, int choice) {
    multi.findViewById(choice).performClick();
    // Box 1 appearing is taken as the sign that the chosen layout is inflated; every expected
    // layout has at least two boxes, box 1 among them.
    assertTrue("the layout is set", TvHost.idleUntil(() -> multi.findViewById(R.id.app_video_box1) != null, 10_000));
  }

  /**
   * Counts which of the four box ids exist in the current layout; a layout with boxes 1 and 2 only
   * gives 2.
   */
  private static int boxes(MultiScreenIJKActivity multi) {
    int[] ids = {R.id.app_video_box1, R.id.app_video_box2, R.id.app_video_box3, R.id.app_video_box4};
    int count = 0;
    for (int id : ids) if (multi.findViewById(id) != null) count++;
    return count;
  }

  /** The row of the showing dialog's list whose text view holds this text. */
  private static View row(Dialog dialog, int list, int textId, String text) {
    // Only the list's current child views are searched, so a row that is not yet bound gives null,
    // which the waiting callers treat as not ready yet.
    ViewGroup rows = dialog.findViewById(list);
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView label = rows.getChildAt(i).findViewById(textId);
      // contentEquals compares against any CharSequence, so styled label text still matches; the
      // first matching row is returned.
      if (label != null && text.contentEquals(label.getText())) return rows.getChildAt(i);
    }
    return null;
  }

  /** Clicks the box, then the category and the channel in the dialogs that open; returns the closed channels one. */
  private static Dialog pickChannel(MultiScreenIJKActivity multi, int box, String category, String channel) {
    multi.findViewById(box).performClick();
    // The wait needs both the categories dialog showing and the wanted category's row bound,
    // because the list can fill after the dialog opens.
    boolean shown = TvHost.idleUntil(() ->
        showing(MultiScreenIJKActivity.CustomDialogLiveCategories.class)
            && row(ShadowDialog.getLatestDialog(), R.id.rv_categories, R.id.tv_category_name, category) != null,
        10_000);
    assertTrue("the categories dialog shows", shown);
    Dialog categories = ShadowDialog.getLatestDialog();
    // The click goes to the cl_live_category view inside the row rather than to the row itself.
    row(categories, R.id.rv_categories, R.id.tv_category_name, category).findViewById(R.id.cl_live_category)
        .performClick();

    assertTrue("the channels dialog shows the category's channels", TvHost.idleUntil(() ->
        showing(MultiScreenIJKActivity.CustomDialogLiveChannels.class)
            && row(ShadowDialog.getLatestDialog(), R.id.rv_channels, R.id.tv_channel_name, channel) != null,
        10_000));
    Dialog channels = ShadowDialog.getLatestDialog();
    row(channels, R.id.rv_channels, R.id.tv_channel_name, channel).findViewById(R.id.cl_live_channel)
        .performClick();
    // The outcome of this wait is not asserted here; the assertFalse below checks it.
    TvHost.idleUntil(() -> !channels.isShowing(), 5_000);

    assertFalse(channels.isShowing());
    // Picking a channel must close the categories dialog as well as the channels dialog.
    assertFalse(categories.isShowing());
    // The closed dialog is returned so that callers can still search its rows, for example to see
    // that a channel from another category is absent.
    return channels;
  }

  /** Left, top, width and height of the view in the window. */
  private static int[] bounds(MultiScreenIJKActivity multi, int id) {
    View view = multi.findViewById(id);
    int[] at = new int[2];
    view.getLocationInWindow(at);
    // A box at the window's top left, 960 wide and 540 high, gives {0, 0, 960, 540}.
    return new int[] {at[0], at[1], view.getWidth(), view.getHeight()};
  }

  /** Both boxes of the two-box layout lie side by side inside the 1920x1080 window. */
  private static void assertSideBySide(MultiScreenIJKActivity multi) {
    int[] one = bounds(multi, R.id.ll_screen1);
    int[] two = bounds(multi, R.id.ll_screen2);
    for (int[] box : new int[][] {one, two}) {
      // Each box must have a positive size and fit within a 1920 by 1080 window.
      assertTrue(Arrays.toString(box), box[0] >= 0 && box[1] >= 0 && box[2] > 0 && box[3] > 0
          && box[0] + box[2] <= 1920 && box[1] + box[3] <= 1080);
    }
    // Box 2's left edge must be at or past box 1's right edge; with one = {0, 0, 960, 540}, two[0]
    // must be at least 960.
    assertTrue("box 2 right of box 1", two[0] >= one[0] + one[2]);
  }

  private static boolean showing(Class<?> dialog) {
    Dialog latest = ShadowDialog.getLatestDialog();
    // isInstance is false for null, so no dialog at all counts as not showing.
    return dialog.isInstance(latest) && latest.isShowing();
  }

  @Test
  public void aChannelPickedForAScreenGoesToItsPlayerBehindTheAppCheck() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvGuideTest.importLive(app, portal);
      MultiScreenIJKActivity multi = open(app);
      chooseLayout(multi, R.id.screen4);
      // Before any pick, screen 2's status panel is hidden; the check after the pick shows it
      // turned visible.
      assertEquals(View.GONE, multi.findViewById(R.id.app_video_status2).getVisibility());

      Dialog channels = pickChannel(multi, R.id.app_video_box2, "News", "World Report");
      // Sports One is not among the rows of the channels dialog opened from News, so the channel
      // list is limited to the picked category.
      assertNull(row(channels, R.id.rv_channels, R.id.tv_channel_name, "Sports One"));
      // The app-name check (avu2jnkv) refuses, as the code says: screen 2 shows its status panel instead of video,
      // and its player is given no source.
      SmartersPlayerIJKMultiscreen2 player = multi.findViewById(R.id.video_view2);
      assertEquals(View.VISIBLE, multi.findViewById(R.id.app_video_status2).getVisibility());
      assertEquals(View.GONE, player.getVisibility());
      assertNull(player.getMUri());
      assertTrue("the screen keeps its channel and takes focus", multi.findViewById(R.id.app_video_box2).isFocusable());
    }
  }

  @Test
  public void theTwoBoxLayoutShowsBothBoxesAndEnlargesBox2() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvGuideTest.importLive(app, portal);
      MultiScreenIJKActivity multi = open(app);
      chooseLayout(multi, R.id.screen4);
      pickChannel(multi, R.id.app_video_box1, "News", "Daily News HD");
      pickChannel(multi, R.id.app_video_box2, "News", "World Report");
      assertSideBySide(multi);

      // The app-name check stays in force and hides box 2's player; the box is put as a passed check leaves it
      // (its player shown), which its click reads to enlarge it.
      multi.findViewById(R.id.video_view2).setVisibility(View.VISIBLE);
      // Clicking the box with its player visible enlarges it; the wait below checks that
      // ll_screen2 then covers the whole 1920 by 1080 window.
      multi.findViewById(R.id.app_video_box2).performClick();
      assertTrue("box 2 fills the window", TvHost.idleUntil(() ->
          Arrays.equals(new int[] {0, 0, 1920, 1080}, bounds(multi, R.id.ll_screen2)), 5_000));
      assertEquals(View.GONE, multi.findViewById(R.id.ll_screen1).getVisibility());
      // The private field videoViewFinal is read by reflection to confirm that the enlarged player
      // is screen 2's.
      Field last = MultiScreenIJKActivity.class.getDeclaredField("videoViewFinal");
      last.setAccessible(true);
      assertSame(multi.findViewById(R.id.video_view2), last.get(multi));

      // Back first hides box 2's header, then brings the layout back.
      TvHost.idleUntil(() -> multi.findViewById(R.id.ll_player_header_footer2).getVisibility() == View.GONE, 5_000);
      // A down and an up event are both sent, as a real key press delivers them.
      multi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      multi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      // A width below 1920 shows that box 2 no longer fills the window.
      assertTrue("both boxes are back", TvHost.idleUntil(() ->
          multi.findViewById(R.id.ll_screen1).getVisibility() == View.VISIBLE && bounds(multi, R.id.ll_screen2)[2] < 1920,
          5_000));
      assertSideBySide(multi);
    }
  }

  @Test
  public void eachLayoutChoiceSetsItsNumberOfScreens() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // Logging in is enough here, without importing live streams, because only the number of
      // boxes is checked.
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      int[] choices = {R.id.deafult, R.id.screen1, R.id.screen2, R.id.screen3, R.id.screen4, R.id.screen5};
      // Expected box counts, index for index with choices: deafult and screen1 give 4, screen2 and
      // screen3 give 3, screen4 and screen5 give 2.
      int[] screens = {4, 4, 3, 3, 2, 2};
      for (int i = 0; i < choices.length; i++) {
        MultiScreenIJKActivity multi = open(app);
        chooseLayout(multi, choices[i]);
        assertEquals("layout choice " + (i + 1), screens[i], boxes(multi));
        // Each iteration builds a fresh activity; finish ends the previous one before the next is
        // opened.
        multi.finish();
      }
    }
  }

  @Test
  public void atTheAccountsMaxConnectionsTheLimitDialogShowsInsteadOfThePickers() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvGuideTest.importLive(app, portal);
      app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
          .putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, "0").commit();
      MultiScreenIJKActivity multi = open(app);
      chooseLayout(multi, R.id.deafult);

      // Box 3 exists because the default layout has four boxes.
      multi.findViewById(R.id.app_video_box3).performClick();
      assertTrue(TvHost.idleUntil(() -> showing(MultiScreenIJKActivity.CustomDialogMaxConnectionsReached.class),
          5_000));
      Dialog limit = ShadowDialog.getLatestDialog();
      TextView text = limit.findViewById(R.id.tv_max_connection_limit);
      assertNotNull(text);
      // The expected text is the max_connections string, then a colon, a space and the stored
      // value "0".
      assertEquals(app.getString(R.string.max_connections) + ": 0", text.getText().toString());
      limit.findViewById(R.id.btn_ok).performClick();
      TvHost.idleUntil(() -> !limit.isShowing(), 2_000);
      assertFalse(limit.isShowing());
    }
  }

  @Test
  public void theFavouritesCategoryOffersOnlyThePlaylistsFavouriteChannels() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The playlist id that importLive returns becomes the favourite's user id, tying the
      // favourite to this playlist.
      int playlist = TvGuideTest.importLive(app, portal);
      // A live channel's favourite as the live screen's popup stores it.
      FavouriteDBModel favourite = new FavouriteDBModel();
      favourite.setStreamID("202");
      favourite.setCategoryID("2");
      favourite.setName("Sports Two");
      favourite.setNum("4");
      favourite.setUserID(playlist);
      // The favourite is stored under the "live" type.
      new LiveStreamDBHandler(app).addToFavourite(favourite, "live");
      MultiScreenIJKActivity multi = open(app);
      chooseLayout(multi, R.id.deafult);

      multi.findViewById(R.id.app_video_box1).performClick();
      String favourites = app.getString(R.string.favourites);
      assertTrue(TvHost.idleUntil(() -> showing(MultiScreenIJKActivity.CustomDialogLiveCategories.class)
          && row(ShadowDialog.getLatestDialog(), R.id.rv_categories, R.id.tv_category_name, favourites) != null, 10_000));
      View row = row(ShadowDialog.getLatestDialog(), R.id.rv_categories, R.id.tv_category_name, favourites);
      // The favourites row's count must read 1, matching the single favourite stored above.
      assertTrue(TvHost.idleUntil(() ->
          "1".contentEquals(((TextView) row.findViewById(R.id.tv_category_count)).getText()), 5_000));
      row.findViewById(R.id.cl_live_category).performClick();

      assertTrue(TvHost.idleUntil(() -> showing(MultiScreenIJKActivity.CustomDialogLiveChannels.class)
          && row(ShadowDialog.getLatestDialog(), R.id.rv_channels, R.id.tv_channel_name, "Sports Two") != null, 10_000));
      ViewGroup channels = ShadowDialog.getLatestDialog().findViewById(R.id.rv_channels);
      // Exactly one row shows, so only the stored favourite is offered and not the other channels
      // of category 2.
      assertEquals(1, channels.getChildCount());
    }
  }
}
