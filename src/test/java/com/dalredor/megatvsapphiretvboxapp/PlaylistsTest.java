/*
 * Robolectric tests of the playlist picker check deleting a playlist from its long-press menu,
 * setting and removing its picture with a file chooser, and the routes from its tiles to the
 * import and to the login form. A further test checks the dashboard's switch-playlist entry, which
 * leads back to the picker. Helpers open the picker with its three extras, find tiles by their
 * shown name, and reach the long-press menu by scanning the window manager's root views for a
 * popup decor, because that menu lives in its own window rather than the activity's. Outcomes are
 * read from the latest toast and dialog, from the started activities and from both databases.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.MultiUserActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler;
import com.dalredor.megatvsapphiretvboxapp.helper.MultiUserActivityHelper;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.FilesChooserDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3: managing the stored playlists in the playlist picker (delete, picture, routes out of it) and switching
 * to it from the dashboard. Picking a playlist with content is re-authorised at the panel and refused: SplashTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class PlaylistsTest {
  /** A 1x1 PNG. */
  private static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

  /** The Intent SplashActivityHelper.proceedToActivity builds for the picker. */
  private static MultiUserActivity openPicker(Application app) {
    Intent intent = new Intent(app, MultiUserActivity.class).putExtra(AppConst.INTENT_TITLE, "")
        .putExtra(AppConst.INTENT_MESSAGE, "").putExtra(AppConst.INTENT_IMAGE, "");
    MultiUserActivity picker = Robolectric.buildActivity(MultiUserActivity.class, intent).setup().get();
    RecyclerView list = picker.findViewById(R.id.rv_multiuser);
    // The tiles are filled in after creation, so the picker waits up to 10 s for the Home tile
    // before returning.
    assertTrue("the picker lists the playlists", TvHost.idleUntil(() -> row(list, "Home") != null, 10_000));
    return picker;
  }

  /** The picker's row showing this name (a playlist, or the "add playlist" tile). */
  private static View row(RecyclerView list, String name) {
    // Only children currently laid out in the RecyclerView are scanned, so a tile outside the
    // visible area gives null.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView title = list.getChildAt(i).findViewById(R.id.tv_profile_name);
      if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
    }
    return null;
  }

  /** Long-presses the playlist's tile and returns the item of the popup menu it opens. */
  private static View menuItem(MultiUserActivity picker, String playlist, int item) {
    RecyclerView list = picker.findViewById(R.id.rv_multiuser);
    // The long press goes to the tile's cl_container, which is the view that opens the menu.
    row(list, playlist).findViewById(R.id.cl_container).performLongClick();
    assertTrue("the playlist menu opens", TvHost.idleUntil(() -> inAPopup(item) != null, 10_000));
    return inAPopup(item);
  }

  /** A view of a popup window on screen (the picker's playlist menu is a PopupWindow). */
  private static View inAPopup(int id) {
    WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
    for (String name : windows.getViewRootNames()) {
      View root = windows.getRootView(name);
      // Roots that are no longer attached are skipped, so a menu dismissed after an earlier long
      // press is not returned.
      if (root == null || !root.isAttachedToWindow()) continue;
      View view = root.findViewById(id);
      // The class-name check keeps an id that also exists in the activity or a dialog from
      // matching outside the popup.
      if (view != null && root.getClass().getName().contains("PopupDecorView")) return view;
    }
    return null;
  }

  private static boolean toastIs(String text) {
    // Only the latest toast is compared, so a text shown earlier no longer counts once another
    // toast has appeared.
    return text.equals(ShadowToast.getTextOfLatestToast());
  }

  /** Clicks the row of the file chooser's list that holds this path. */
  private static void choose(ListView dirs, File file) {
    ListAdapter rows = dirs.getAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      // Adapter items are compared as path strings, so the file must carry the same path form the
      // chooser lists.
      if (file.getPath().equals(rows.getItem(i))) {
        // The row's own view is passed and the position doubles as the id, which drives the list's
        // item-click listener as a real click would.
        dirs.performItemClick(rows.getView(i, null, dirs), i, i);
        return;
      }
    }
    throw new AssertionError(file + " is not listed");
  }

  @Test
  public void deletingAPlaylistRemovesItsTileAndItsData() {
    Application app = TvHost.tv();
    // Port 1 has no server behind it; this test works only on stored data.
    int playlist = TvHost.loggedIn(app, 1, "Home", "demo", "demo123");
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    // Marks the live import as downloaded so the playlist has a status row that deletion must
    // remove.
    store.updateImportStatus("live", AppConst.DOWNLOADED_STATUS);
    MultiUserActivity picker = openPicker(app);

    menuItem(picker, "Home", R.id.delete_user).performClick();
    // The confirmation is read straight after the click with no wait, so the dialog must be shown
    // synchronously.
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.delete_message),
        ((TextView) confirm.findViewById(R.id.title_exit_app)).getText().toString());
    confirm.findViewById(R.id.btn_exit).performClick();

    String deleted = app.getString(R.string.item_deleted);
    assertTrue(TvHost.idleUntil(() -> toastIs(deleted), 10_000));
    RecyclerView list = picker.findViewById(R.id.rv_multiuser);
    assertTrue(TvHost.idleUntil(() -> row(list, "Home") == null, 5_000));
    assertNotNull(row(list, app.getString(R.string.add_playlist)));
    // Deletion must empty both the playlist store and this playlist's import status rows.
    assertTrue(new MultiUserDBHandler(app).getAllUsers().isEmpty());
    assertTrue(store.getdateDBStatus(playlist).isEmpty());
  }

  @Test
  public void aPictureChosenOnTheDeviceBecomesThePlaylistPictureAndCanBeRemoved() throws Exception {
    Application app = TvHost.tv();
    // Image read permission is granted before the chooser opens so that it can list the pictures
    // directory.
    shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    int playlist = TvHost.loggedIn(app, 1, "Home", "demo", "demo123");
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    pictures.mkdirs();
    // A text file beside the picture checks that the chooser refuses files that are not pictures.
    File notes = new File(pictures, "notes.txt");
    Files.write(notes.toPath(), "not a picture".getBytes());
    File picture = new File(pictures, "face.png");
    Files.write(picture.toPath(), PNG);
    MultiUserActivity picker = openPicker(app);

    View change = menuItem(picker, "Home", R.id.update_playlist_pic);
    // While the menu is open, the remove item must be hidden because no picture is stored yet.
    assertEquals("no picture to remove yet", View.GONE, inAPopup(R.id.remove_playlist_pic).getVisibility());
    change.performClick();
    Dialog chooser = ShadowDialog.getLatestDialog();
    assertTrue(chooser instanceof FilesChooserDialog.CustomDialogFileChooser);
    ListView dirs = chooser.findViewById(R.id.lv_dirs);
    // The first click enters the pictures directory; the text file is then refused with a toast,
    // and the PNG is accepted.
    choose(dirs, pictures);
    choose(dirs, notes);
    assertTrue(toastIs(app.getString(R.string.file_not_supported)));
    choose(dirs, picture);

    String updated = app.getString(R.string.playlist_picture_updated_successfully);
    assertTrue(TvHost.idleUntil(() -> toastIs(updated), 10_000));
    // The copy is named from the user name and playlist id (with id 3, demo_3_playlist_pic.jpg)
    // and must hold the PNG bytes unchanged despite the jpg extension.
    File stored = new File(app.getFilesDir(), "playlist_pictures/demo_" + playlist + "_playlist_pic.jpg");
    assertArrayEquals(PNG, Files.readAllBytes(stored.toPath()));
    assertFalse(chooser.isShowing());

    // A fresh long press reopens the menu, whose remove item now acts on the stored picture.
    menuItem(picker, "Home", R.id.remove_playlist_pic).performClick();
    String removed = app.getString(R.string.playlist_picture_removed_successfully);
    assertTrue(TvHost.idleUntil(() -> toastIs(removed), 10_000));
    assertFalse(stored.exists());
  }

  @Test
  public void pickingAPlaylistWithNothingImportedOffersTheImport() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 1, "Home", "demo", "demo123");
    MultiUserActivity picker = openPicker(app);
    // Nothing has been imported, so clicking the tile must show the no-content dialog, and its
    // retry starts ImportDataActivity and finishes the picker.
    row(picker.findViewById(R.id.rv_multiuser), "Home").findViewById(R.id.cl_container).performClick();

    assertTrue(TvHost.idleUntil(() -> ShadowDialog.getLatestDialog()
        instanceof MultiUserActivityHelper.CustomDialogNoContentAvailable, 10_000));
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry).performClick();
    assertTrue(TvHost.started(app, ImportDataActivity.class));
    assertTrue(picker.isFinishing());
  }

  @Test
  public void theAddPlaylistTileOpensTheLoginForm() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 1, "Home", "demo", "demo123");
    MultiUserActivity picker = openPicker(app);
    // The add tile is found by its add_playlist label like any playlist tile.
    row(picker.findViewById(R.id.rv_multiuser), app.getString(R.string.add_playlist))
        .findViewById(R.id.cl_container).performClick();
    assertTrue(TvHost.started(app, LoginActivity.class));
    assertTrue(picker.isFinishing());
  }

  @Test
  public void switchingPlaylistFromTheDashboardOpensThePicker() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      Robolectric.buildActivity(ImportDataActivity.class, new Intent(app, ImportDataActivity.class)).setup();
      LiveStreamDBHandler store = new LiveStreamDBHandler(app);
      // The import runs against the portal, and the test waits up to 90 s for at least three
      // status rows marked downloaded.
      assertTrue("the content is imported", TvHost.idleUntil(() -> store.getdateDBStatus(playlist).stream()
          .filter(row -> AppConst.DOWNLOADED_STATUS.equals(row.getStatus())).count() >= 3, 90_000));
      // The Intent Common.startDashboardAsFreshInstance builds once the import is done.
      DashboardTVActivity dashboard = Robolectric.buildActivity(DashboardTVActivity.class,
          new Intent(app, DashboardTVActivity.class)).setup().get();
      View profile = dashboard.findViewById(R.id.cv_profile);
      assertTrue("the side panel opens", TvHost.idleUntil(() -> {
        // Focus on the profile card is requested on every poll until the side panel's
        // switch-playlist row is shown.
        profile.requestFocus();
        View row = dashboard.findViewById(R.id.cl_switch_playlist);
        return row != null && row.isShown();
      }, 30_000));
      assertEquals(app.getString(R.string.switch_playlist),
          ((TextView) dashboard.findViewById(R.id.tv_switch_playlist)).getText().toString());
      dashboard.findViewById(R.id.cl_switch_playlist).performClick();
      assertTrue(TvHost.started(app, MultiUserActivity.class));
      assertTrue(dashboard.isFinishing());
    }
  }
}
