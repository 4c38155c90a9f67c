/*
 * Covers custom live categories and the saved category order and visibility, working on the store
 * through LiveStreamDBHandler and on the screens that change it. storeLiveContent fills the store
 * for the logged-in profile, and each test then drives AddEditCategoriesActivity,
 * AddIntoCustomCategoriesActivity, DragAndDropActivity or the dashboard's live page. After each
 * action it checks what getAllliveCategories returns. The row helpers match rows by the text they
 * show and wait until they are laid out, and open and key let the main looper run so that
 * asynchronous loads and key handling finish. Logging in comes first in every test because the
 * stored content and order belong to the profile that is logged in at that moment.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.dalredor.megatvsapphiretvboxapp.activity.AddEditCategoriesActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.AddIntoCustomCategoriesActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.DragAndDropActivity;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamsCallback;
import com.dalredor.megatvsapphiretvboxapp.callback.VodCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment;
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 15: custom categories (create, fill with channels, rename, delete) beside the playlist's own, and the
 * categories' order changed by D-pad drag, saved, shown in that order and reset to the default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class CustomCategoriesTest {

  /** The portal's live categories and some of its channels, stored as the import stores them. */
  private static void storeLiveContent(Application app) {
    // Three categories are created with parent id 0, in the order News, Sports, Kids, which later
    // checks take as the default order.
    List<LiveStreamCategoriesCallback> categories = new ArrayList<>();
    String[][] names = {{"1", "News"}, {"2", "Sports"}, {"3", "Kids"}};
    for (String[] c : names) {
      LiveStreamCategoriesCallback category = new LiveStreamCategoriesCallback();
      category.setCategoryId(c[0]);
      category.setCategoryName(c[1]);
      category.setParentId(0);
      categories.add(category);
    }
    List<LiveStreamsCallback> streams = new ArrayList<>();
    // Each row holds a stream id, a name and a category id. News holds two channels, Sports holds
    // one and Kids holds none, which the last test relies on.
    String[][] channels = {{"101", "World News", "1"}, {"102", "City News", "1"}, {"201", "Sports One", "2"}};
    for (String[] c : channels) {
      LiveStreamsCallback stream = new LiveStreamsCallback();
      // The channel number and the stream id are given the same value.
      stream.setNum(c[0]);
      stream.setStreamId(c[0]);
      stream.setName(c[1]);
      stream.setCategoryId(c[2]);
      stream.setStreamType("live");
      stream.setStreamIcon("");
      stream.setEpgChannelId("");
      stream.setAdded("1704067200");
      stream.setCustomSid("");
      // Archive is set to "0", so none of these channels has an archive.
      stream.setTvArchive("0");
      streams.add(stream);
    }
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    store.addLiveCategories(categories, "");
    store.addAllAvailableChannel(streams, "");
  }

  private static List<String> shownLiveCategories(Application app) {
    // Returns the category names as the store lists them for display, so the hidden state and the
    // saved order both show up here.
    return new LiveStreamDBHandler(app).getAllliveCategories().stream()
        .map(LiveStreamCategoryIdDBModel::getLiveStreamCategoryName).collect(Collectors.toList());
  }

  private static LiveStreamCategoryIdDBModel storedCategory(Application app, String name) {
    for (LiveStreamCategoryIdDBModel c : new LiveStreamDBHandler(app).getAllliveCategories()) {
      // Matches the exact stored name and returns the first match, or null when no category has
      // that name.
      if (name.equals(c.getLiveStreamCategoryName())) return c;
    }
    return null;
  }

  private static <T extends Dialog> T shownDialog(Class<T> type) {
    // Waits up to 10 seconds until the latest dialog is of the requested type and is showing, so
    // an older dialog doesn't satisfy the wait.
    assertTrue(type.getSimpleName() + " is shown", TvHost.idleUntil(() ->
        type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10_000));
    return type.cast(ShadowDialog.getLatestDialog());
  }

  /** The row of list showing text (a custom category's row adds its count: "Name (2)"), once laid out. */
  private static View row(ViewGroup list, String text) {
    // Waits for the row and then looks it up again, because the lambda cannot hand back the view
    // it found.
    assertTrue(text + " is listed", TvHost.idleUntil(() -> find(list, text) != null, 10_000));
    return find(list, text);
  }

  private static View find(ViewGroup list, String text) {
    // Only the list's direct children, the laid-out rows, are searched, so a row scrolled out of
    // view counts as absent.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
    }
    return null;
  }

  private static boolean hasText(View view, String text) {
    if (view instanceof TextView) {
      String shown = ((TextView) view).getText().toString();
      // Besides an exact match, a text followed by " (" also matches, so "My Picks" finds "My
      // Picks (1)" but "News" does not find "World News".
      return shown.equals(text) || shown.startsWith(text + " (");
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      // Searches nested view groups depth-first, so a row matches if any text view inside it
      // matches.
      for (int i = 0; i < group.getChildCount(); i++) if (hasText(group.getChildAt(i), text)) return true;
    }
    return false;
  }

  /** Adds a custom category through the edit screen's add dialog. */
  private static void addCustomCategory(AddEditCategoriesActivity edit, String name) {
    // The category name goes into the field with id et_add_epg_source in the add dialog.
    edit.findViewById(R.id.btn_add_custom_category).performClick();
    AddEditCategoriesActivity.CustomDialogBox add = shownDialog(AddEditCategoriesActivity.CustomDialogBox.class);
    ((EditText) add.findViewById(R.id.et_add_epg_source)).setText(name);
    add.findViewById(R.id.btn_save).performClick();
  }

  private static <T extends Activity> T open(Application app, Class<T> screen) {
    T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    // The condition is never true, so this simply runs the main looper for 500 ms to let the
    // screen finish loading.
    TvHost.idleUntil(() -> false, 500);
    return activity;
  }

  private static void key(Activity screen, int keyCode) {
    // A down event and then an up event make one key press. The 200 ms idle after it lets the list
    // move focus or items before the next key.
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    TvHost.idleUntil(() -> false, 200);
  }

  @Test
  public void aCustomCategoryIsCreatedFilledRenamedAndDeleted() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      storeLiveContent(app);
      // A fourth category and a saved order (as an import leaves them) put a new one last, below the live page's fold.
      LiveStreamCategoriesCallback music = new LiveStreamCategoriesCallback();
      // Only the id and name are set on this category before it is stored.
      music.setCategoryId("4");
      music.setCategoryName("Music");
      new LiveStreamDBHandler(app).addLiveCategories(List.of(music), "");
      DragAndDropActivity order = open(app, DragAndDropActivity.class);
      // Saving the order, as an import leaves it, makes a newly added category go last, below the
      // live page's visible rows.
      order.findViewById(R.id.btn_save).performClick();
      // The confirmation's exit button confirms the save.
      shownDialog(DragAndDropActivity.CustomDialogConfirmation.class).findViewById(R.id.btn_exit).performClick();
      AddEditCategoriesActivity edit = open(app, AddEditCategoriesActivity.class);

      addCustomCategory(edit, "My Picks");
      LiveStreamCategoryIdDBModel custom = storedCategory(app, "My Picks");
      assertNotNull(custom);
      // Custom categories get ids starting with "custom_", which keeps them apart from the
      // portal's numeric ids.
      assertTrue(custom.getLiveStreamCategoryID().startsWith("custom_"));
      // The count is five: the four playlist categories plus the new custom one.
      assertEquals(5, shownLiveCategories(app).size());

      row(edit.findViewById(R.id.rv_categories_live), "My Picks").findViewById(R.id.container_title).performClick();
      AddEditCategoriesActivity.CustomDialogCategories pick =
          shownDialog(AddEditCategoriesActivity.CustomDialogCategories.class);
      // Choosing a source category in the popup starts the screen that lists that category's
      // channels.
      row(pick.findViewById(R.id.rv_categories), "News").findViewById(R.id.cl_live_category).performClick();
      Intent next = shadowOf(app).getNextStartedActivity();
      assertEquals(AddIntoCustomCategoriesActivity.class.getName(), next.getComponent().getClassName());
      AddIntoCustomCategoriesActivity into = Robolectric.buildActivity(AddIntoCustomCategoriesActivity.class, next)
          .setup().get();
      // The channels are listed in a view with id rv_categories_movies, and clicking a row's
      // rl_outer selects that channel.
      row(into.findViewById(R.id.rv_categories_movies), "World News").findViewById(R.id.rl_outer).performClick();
      into.findViewById(R.id.btn_save).performClick();
      // Saving is asynchronous, so this polls until the stored counter shows the one added
      // channel.
      assertTrue(TvHost.idleUntil(() -> storedCategory(app, "My Picks").getLiveStreamCounter() == 1, 10_000));

      DashboardTVActivity dashboard = open(app, DashboardTVActivity.class);
      // Opening the dashboard shows the parental code setup prompt, and cancelling it lets the
      // dashboard continue.
      shownDialog(DashboardTVActivity.CustomDialogParentalCodeSetupConfirmation.class).findViewById(R.id.btn_cancel)
          .performClick();
      ((ViewPager2) dashboard.findViewById(R.id.viewPager2)).setCurrentItem(2, false);
      LiveFragment live = (LiveFragment) dashboard.getSupportFragmentManager().getFragments().stream()
          .filter(f -> f instanceof LiveFragment).findFirst().get();
      RecyclerView categories = live.requireView().findViewById(R.id.rv_categories);
      row(categories, "News");
      // The refresh that declining the PIN starts ends before the user scrolls to the last row.
      TvHost.idleUntil(() -> false, 1000);
      // The custom category is last and below the visible rows, so the list is scrolled there
      // before the row is looked up.
      categories.scrollToPosition(categories.getAdapter().getItemCount() - 1);
      row(categories, "My Picks").findViewById(R.id.cl_live_category).performClick();
      ViewGroup channels = live.requireView().findViewById(R.id.rv_channels);
      // The custom category's channel list must hold World News and nothing else.
      assertTrue(TvHost.idleUntil(() -> find(channels, "World News") != null && channels.getChildCount() == 1, 10_000));

      // The edit screen is still alive, so the rename runs in the same activity that created the
      // category.
      View shown = row(edit.findViewById(R.id.rv_categories_live), "My Picks");
      shown.findViewById(R.id.container_rename_category).performClick();
      AddEditCategoriesActivity.CustomDialogBox rename = shownDialog(AddEditCategoriesActivity.CustomDialogBox.class);
      ((EditText) rename.findViewById(R.id.et_add_epg_source)).setText("Evening");
      rename.findViewById(R.id.btn_save).performClick();
      // The rename is checked right after the click without polling, so the store must already be
      // updated when the click returns.
      assertNotNull(storedCategory(app, "Evening"));
      assertNull(storedCategory(app, "My Picks"));

      row(edit.findViewById(R.id.rv_categories_live), "Evening").findViewById(R.id.container_delete_category)
          .performClick();
      // The delete confirmation reuses CustomDialogBox, and its save button confirms the delete.
      shownDialog(AddEditCategoriesActivity.CustomDialogBox.class).findViewById(R.id.btn_save).performClick();
      assertTrue(TvHost.idleUntil(() -> storedCategory(app, "Evening") == null, 10_000));
      // After the delete, only the four playlist categories are left.
      assertEquals(4, shownLiveCategories(app).size());
    }
  }

  @Test
  public void categoriesDraggedWithTheDpadKeepTheirNewOrderUntilReset() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    storeLiveContent(app);
    DragAndDropActivity reorder = open(app, DragAndDropActivity.class);

    View news = row(reorder.findViewById(R.id.rv_categories_live), "News").findViewById(R.id.container_title);
    news.requestFocus();
    // Clicking the focused row picks it up, so the following D-pad keys move it.
    news.performClick();
    // Each press moves News down one place: [News, Sports, Kids] becomes [Sports, News, Kids],
    // then [Sports, Kids, News]. Center drops it there.
    key(reorder, KeyEvent.KEYCODE_DPAD_DOWN);
    key(reorder, KeyEvent.KEYCODE_DPAD_DOWN);
    key(reorder, KeyEvent.KEYCODE_DPAD_CENTER);
    reorder.findViewById(R.id.btn_save).performClick();
    shownDialog(DragAndDropActivity.CustomDialogConfirmation.class).findViewById(R.id.btn_exit).performClick();
    List<String> dragged = List.of("Sports", "Kids", "News");
    // The store's order changes only after Save is confirmed.
    assertTrue(TvHost.idleUntil(() -> dragged.equals(shownLiveCategories(app)), 10_000));

    DragAndDropActivity again = open(app, DragAndDropActivity.class);
    ViewGroup list = again.findViewById(R.id.rv_categories_live);
    row(list, "News");
    // Reopening the screen shows the saved order: Sports in row 0 and News in row 2.
    assertTrue(hasText(list.getChildAt(0), "Sports"));
    assertTrue(hasText(list.getChildAt(2), "News"));

    // Reset, once confirmed, restores the order in which the categories were stored.
    again.findViewById(R.id.btn_reset_order).performClick();
    shownDialog(DragAndDropActivity.CustomDialogConfirmation.class).findViewById(R.id.btn_exit).performClick();
    List<String> initial = List.of("News", "Sports", "Kids");
    assertTrue(TvHost.idleUntil(() -> initial.equals(shownLiveCategories(app)), 10_000));
  }

  @Test
  public void aHiddenCategoryLeavesTheListsOfItsPlaylistOnly() {
    Application app = TvHost.tv();
    // The Office profile is logged in and filled first. Its returned id is kept so the test can
    // switch back to it later.
    int other = TvHost.loggedIn(app, 8080, "Office", "work", "work123");
    storeLiveContent(app);
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    // The Home profile gets the same content, so both profiles have a Sports category.
    storeLiveContent(app);
    DragAndDropActivity reorder = open(app, DragAndDropActivity.class);

    // The eye control hides Sports, and the change is stored only after Save is confirmed.
    row(reorder.findViewById(R.id.rv_categories_live), "Sports").findViewById(R.id.container_eye).performClick();
    reorder.findViewById(R.id.btn_save).performClick();
    shownDialog(DragAndDropActivity.CustomDialogConfirmation.class).findViewById(R.id.btn_exit).performClick();
    List<String> withoutSports = List.of("News", "Kids");
    assertTrue(TvHost.idleUntil(() -> withoutSports.equals(shownLiveCategories(app)), 10_000));
    // The parental list still has all three categories, so hiding a category removes it from the
    // shown lists only.
    assertEquals(3, new LiveStreamDBHandler(app).getAllliveCategoriesForParental().size());

    com.dalredor.megatvsapphiretvboxapp.utils.Common.INSTANCE.setUserID(other, app);
    // After switching to the Office profile, Sports is shown again, because hiding applies only to
    // the playlist of the profile that hid it.
    assertEquals(List.of("News", "Sports", "Kids"), shownLiveCategories(app));
  }

  @Test
  public void hideAllOnTheMoviesTabAfterLiveHidesTheMovieCategories() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    storeLiveContent(app);
    List<VodCategoriesCallback> movies = new ArrayList<>();
    for (String[] c : new String[][] {{"11", "Action"}, {"12", "Drama"}}) {
      VodCategoriesCallback category = new VodCategoriesCallback();
      category.setCategoryId(c[0]);
      category.setCategoryName(c[1]);
      category.setParentId(0);
      movies.add(category);
    }
    // Movie categories are stored so the Movies tab has something to hide.
    new LiveStreamDBHandler(app).addMovieCategories(movies, "");
    DragAndDropActivity reorder = open(app, DragAndDropActivity.class);
    TextView label = reorder.findViewById(R.id.tv_show_hide_all);
    row(reorder.findViewById(R.id.rv_categories_live), "News");

    reorder.findViewById(R.id.btn_show_hide_all).performClick();
    // On the Live tab, hide all hides every category, so the label flips to show all.
    assertTrue(TvHost.idleUntil(() -> app.getString(R.string.show_all).contentEquals(label.getText()), 10_000));
    reorder.findViewById(R.id.tabb_movies).performClick();
    // The label goes back to hide all on the Movies tab, because each tab keeps its own state.
    assertTrue(TvHost.idleUntil(() -> app.getString(R.string.hide_all).contentEquals(label.getText()), 10_000));
    reorder.findViewById(R.id.btn_show_hide_all).performClick();
    // The main looper runs for a second so the Movies tab's hide all is applied before Save.
    TvHost.idleUntil(() -> false, 1000);
    reorder.findViewById(R.id.btn_save).performClick();
    shownDialog(DragAndDropActivity.CustomDialogConfirmation.class).findViewById(R.id.btn_exit).performClick();
    // Both tabs' hidden categories are saved together, so neither live nor movie categories
    // remain.
    assertTrue(TvHost.idleUntil(() -> shownLiveCategories(app).isEmpty(), 10_000));
    assertEquals(List.of(), new LiveStreamDBHandler(app).getAllMovieCategoriesHavingParentIdZero().stream()
        .map(LiveStreamCategoryIdDBModel::getLiveStreamCategoryName).collect(Collectors.toList()));
  }

  @Test
  public void theEditListFollowsTheStoredCustomCategoriesWhenTheCategoriesPopupCloses() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      storeLiveContent(app);
      AddEditCategoriesActivity edit = open(app, AddEditCategoriesActivity.class);
      for (String name : new String[] {"Morning", "Evening"}) {
        addCustomCategory(edit, name);
      }
      ViewGroup list = edit.findViewById(R.id.rv_categories_live);
      row(list, "Evening");

      // The store loses a custom category while the screen shows it; closing the popup reloads the list.
      new LiveStreamDBHandler(app).deleteCustomCategories(storedCategory(app, "Evening").getLiveStreamCategoryID());
      row(list, "Morning").findViewById(R.id.container_title).performClick();
      // Dismissing the categories popup makes the edit list reload from the store.
      shownDialog(AddEditCategoriesActivity.CustomDialogCategories.class).dismiss();
      // The list must drop Evening and keep only the Morning row.
      assertTrue(TvHost.idleUntil(() -> find(list, "Evening") == null && list.getChildCount() == 1, 10_000));
    }
  }

  @Test
  public void savingFromACategoryWithoutChannelsIsNotReportedAsUpdatedAndKeepsTheCategory() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    storeLiveContent(app);
    AddEditCategoriesActivity edit = open(app, AddEditCategoriesActivity.class);
    addCustomCategory(edit, "My Picks");
    com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel picked =
        new com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel();
    // Channel 101 is written straight into the custom category through the store, so My Picks
    // already holds one channel.
    picked.setStreamId("101");
    picked.setCategoryId("1");
    picked.setStreamType("live");
    new LiveStreamDBHandler(app).addAllAvailableMoviesFromAddIntoCustomPage(List.of(picked),
        storedCategory(app, "My Picks").getLiveStreamCategoryID());

    row(edit.findViewById(R.id.rv_categories_live), "My Picks").findViewById(R.id.container_title).performClick();
    AddEditCategoriesActivity.CustomDialogCategories pick =
        shownDialog(AddEditCategoriesActivity.CustomDialogCategories.class);
    com.rubensousa.dpadrecyclerview.DpadRecyclerView sources = pick.findViewById(R.id.rv_categories);
    row(sources, "News");
    // Sets the popup's selection to position 3 before the Kids row is looked up.
    sources.setSelectedPosition(3);
    // Kids has no channels in storeLiveContent, so the next screen has nothing to choose.
    row(sources, "Kids").findViewById(R.id.cl_live_category).performClick();
    AddIntoCustomCategoriesActivity into = Robolectric.buildActivity(AddIntoCustomCategoriesActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    TvHost.idleUntil(() -> false, 500);
    // Saving with nothing chosen shows the something_wrong toast instead of reporting an update.
    into.findViewById(R.id.btn_save).performClick();
    String failed = app.getString(R.string.something_wrong);
    assertTrue(TvHost.idleUntil(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10_000));
    // The failed save leaves the category's stored counter at the one channel it already held.
    assertEquals(1, (int) storedCategory(app, "My Picks").getLiveStreamCounter());
  }
}
