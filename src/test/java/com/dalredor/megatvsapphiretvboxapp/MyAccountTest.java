/*
 * Checks MyAccountActivity against the values that TvHost.loggedIn stores, and against edits made
 * directly to the login SharedPreferences before the activity opens. Every test builds the
 * activity through open(), which waits until the username field is filled, then reads text fields
 * by id. The picture test writes a small file into the public Pictures directory and walks the
 * chooser dialog's ListView by path. It then checks the copy stored under the app's files
 * directory and the menu's remove entry.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.dalredor.megatvsapphiretvboxapp.activity.MyAccountActivity;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 19: My account shows the values the login stored (username, expiry or "Unlimited", trial flag, active and
 * maximum connections); the playlist picture is set through the app's file chooser (FilesChooserDialog) and
 * removed from the account's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class MyAccountTest {

  private static MyAccountActivity open(Application app) {
    MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
        new Intent(app, MyAccountActivity.class)).setup().get();
    // The username field fills after setup, so the test waits for it; TextView.length() counts the
    // characters of its text.
    assertTrue(TvHost.idleUntil(() -> ((TextView) account.findViewById(R.id.username)).length() > 0, 10_000));
    return account;
  }

  private static String text(MyAccountActivity account, int id) {
    return ((TextView) account.findViewById(id)).getText().toString();
  }

  @Test
  public void showsTheValuesSavedAtLogin() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    MyAccountActivity account = open(app);

    assertEquals(app.getString(R.string.username), text(account, R.id.tv_username));
    assertEquals("demo", text(account, R.id.username));
    // The expected expiry is the stored value in seconds, multiplied by 1000 for Date's
    // milliseconds and formatted as "MMMM dd, yyyy" in the US locale.
    assertEquals(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(new Date(1924991999L * 1000)),
        text(account, R.id.expiry_date));
    assertEquals(app.getString(R.string.no), text(account, R.id.is_trial));
    assertEquals("0", text(account, R.id.active_connections));
    assertEquals("4", text(account, R.id.max_connections));
  }

  @Test
  public void noExpiryIsUnlimitedAndATrialSaysSo() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    // The expiry is set to an empty string and the trial flag to "1". commit writes them at once,
    // so the activity sees them when it is created.
    app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_EXP_DATE, "").putString(AppConst.LOGIN_PREF_IS_TRIAL, "1").commit();
    MyAccountActivity account = open(app);
    assertEquals(app.getString(R.string.unlimited), text(account, R.id.expiry_date));
    assertEquals(app.getString(R.string.yes), text(account, R.id.is_trial));
  }

  @Test
  public void playlistPictureIsSetThroughTheFileChooserAndRemoved() throws Exception {
    Application app = TvHost.tv();
    int playlist = TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    // The image permission is granted before the chooser is opened.
    shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // An existing folder passes, and so does one that mkdirs creates.
    assertTrue(pictures.isDirectory() || pictures.mkdirs());
    byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, (byte) 0xFF,
        (byte) 0xD9};
    // These bytes are compared byte for byte with the stored copy later.
    Files.write(new File(pictures, "beach.jpg").toPath(), jpeg);
    MyAccountActivity account = open(app);
    assertEquals(View.VISIBLE, account.findViewById(R.id.iv_profile_icon).getVisibility());

    // Menu > update picture: the chooser lists the storage's folders; Pictures, then beach.jpg.
    View remove = openMenu(app, account).getContentView().findViewById(R.id.remove_playlist_pic);
    // Remove is hidden because no picture is stored yet.
    assertEquals("nothing to remove yet", View.GONE, remove.getVisibility());
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.update_playlist_pic).performClick();
    Dialog chooser = ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.select_a_picture),
        ((TextView) chooser.findViewById(R.id.container_top)).getText().toString());
    clickEntry(chooser, pictures.getPath());
    clickEntry(chooser, new File(pictures, "beach.jpg").getPath());

    String updated = app.getString(R.string.playlist_picture_updated_successfully);
    assertTrue(TvHost.idleUntil(() -> updated.equals(ShadowToast.getTextOfLatestToast()), 10_000));
    // The stored name joins the username and the playlist id; playlist 1 gives
    // playlist_pictures/demo_1_playlist_pic.jpg.
    File stored = new File(app.getFilesDir(), "playlist_pictures/demo_" + playlist + "_playlist_pic.jpg");
    assertArrayEquals(jpeg, Files.readAllBytes(stored.toPath()));
    assertTrue(TvHost.idleUntil(() -> account.findViewById(R.id.iv_profile_image).getVisibility() == View.VISIBLE,
        5_000));
    assertEquals(View.GONE, account.findViewById(R.id.iv_profile_icon).getVisibility());
    assertTrue(Common.INSTANCE.checkPlaylistPictureFileExists(app, "demo", playlist).isFileExists());

    // Menu > remove picture.
    remove = openMenu(app, account).getContentView().findViewById(R.id.remove_playlist_pic);
    assertEquals(View.VISIBLE, remove.getVisibility());
    remove.performClick();
    // The stored file is already gone right after the click, with no wait in between.
    assertFalse(stored.exists());
    assertEquals(app.getString(R.string.playlist_picture_removed_successfully), ShadowToast.getTextOfLatestToast());
    assertTrue(TvHost.idleUntil(() -> account.findViewById(R.id.iv_profile_icon).getVisibility() == View.VISIBLE,
        5_000));
  }

  private static PopupWindow openMenu(Application app, MyAccountActivity account) {
    account.findViewById(R.id.bt_more_options).performClick();
    PopupWindow menu = shadowOf(app).getLatestPopupWindow();
    assertNotNull(menu);
    assertTrue(menu.isShowing());
    return menu;
  }

  /** Clicks the chooser's row for path, as the remote's centre key does. */
  private static void clickEntry(Dialog chooser, String path) {
    ListView list = chooser.findViewById(R.id.lv_dirs);
    assertTrue(path + " is listed", TvHost.idleUntil(() -> position(list, path) >= 0, 5_000));
    int at = position(list, path);
    // performItemClick needs a row view, its position and its id; getView with a null convertView
    // builds a fresh row for that position.
    list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
  }

  private static int position(ListView list, String path) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Comparing absolute paths lets a relative and an absolute form of the same path match;
      // String.valueOf turns a null item into "null".
      if (new File(path).getAbsolutePath().equals(new File(String.valueOf(list.getAdapter().getItem(i))).getAbsolutePath())) {
        return i;
      }
    }
    // -1 means the path is not listed, which the wait in clickEntry treats as not ready yet.
    return -1;
  }
}
