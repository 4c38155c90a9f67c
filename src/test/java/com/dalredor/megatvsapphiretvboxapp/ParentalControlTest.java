/*
 * Robolectric tests on a TV configuration drive the dashboard and the settings screen to check the
 * parental PIN. They cover setup on the first dashboard load, the default stored when setup is
 * declined, the update dialog's checks, and the PIN prompt that guards turning adult blocking off.
 * Helpers seed the content store directly through LiveStreamDBHandler, open screens with
 * Robolectric and pick up dialogs through ShadowDialog's latest dialog. Each test logs in first,
 * and the playlist id that TvHost.loggedIn returns is the key under which PINs are stored and read
 * back.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity;
import com.dalredor.megatvsapphiretvboxapp.callback.LiveStreamCategoriesCallback;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.LiveFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.ParentalControlFragment;
import com.dalredor.megatvsapphiretvboxapp.model.PasswordDBModel;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogSetupParentalPin;
import com.dalredor.megatvsapphiretvboxapp.utils.CustomDialogUpdateParentalPin;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 14: the parental PIN asked for on the first dashboard load, adult categories locked behind it, the PIN changed
 * with the old one and the PIN dialog that lets a locked thing through only with the right PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class ParentalControlTest {

  @After
  public void clearBlockedCategories() {
    // Runs after every test because adultContentMap is static, so blocked categories would
    // otherwise carry into the next test in the same process.
    AppConst.adultContentMap.clear();
  }

  /** A live category stored for the logged-in playlist, as the import stores the portal's. */
  private static void storeLiveCategory(Application app, String id, String name) {
    // Parent id 0 and an empty second argument to addLiveCategories are the only values given
    // besides id and name; each call writes a one-element list, so two categories take two calls.
    LiveStreamCategoriesCallback category = new LiveStreamCategoriesCallback();
    category.setCategoryId(id);
    category.setCategoryName(name);
    category.setParentId(0);
    List<LiveStreamCategoriesCallback> categories = new ArrayList<>();
    categories.add(category);
    new LiveStreamDBHandler(app).addLiveCategories(categories, "");
  }

  /** The PIN stored for the logged-in user, as CustomDialogSetupParentalPin stores it. */
  private static void storePin(Application app, String pin) {
    // Status "true" is what makes the adult-content switch come up checked in the tests below, and
    // user detail "demo" matches the name every test logs in with, so the row counts as that
    // user's PIN.
    PasswordDBModel password = new PasswordDBModel();
    password.setUserPassword(pin);
    password.setUserDetail("demo");
    password.setPasswordStatus("true");
    // The user id is read from Common for the current login, which ties the PIN to the playlist
    // that storedPin and getParentalPasswordStatus later query.
    password.setUserId(Common.INSTANCE.getUserID(app));
    new LiveStreamDBHandler(app).addParentalPassword(password);
  }

  private static String storedPin(Application app, int playlist) {
    ArrayList<PasswordDBModel> pins = new LiveStreamDBHandler(app).getAllPassword(playlist);
    // Takes the last of the playlist's rows and returns null when there are none, so a test can
    // poll until a PIN appears.
    return pins.isEmpty() ? null : pins.get(pins.size() - 1).getUserPassword();
  }

  private static <T extends Dialog> T shownDialog(Class<T> type) {
    // Polls for up to 15 s until the latest dialog is of the wanted class and showing; if a dialog
    // of another type opens later, the wait fails even though the wanted one may still be open.
    assertTrue(type.getSimpleName() + " is shown", TvHost.idleUntil(() ->
        type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 15_000));
    return type.cast(ShadowDialog.getLatestDialog());
  }

  private static DashboardTVActivity openDashboard(Application app) {
    // setup() takes the activity through create, start, resume and visible, so the dashboard's
    // first-load checks run before the test goes on.
    return Robolectric.buildActivity(DashboardTVActivity.class, new Intent(app, DashboardTVActivity.class)).setup()
        .get();
  }

  /** The row of a category on the dashboard's live page (page 2), once listed. */
  private static android.view.View liveCategoryRow(DashboardTVActivity dashboard, String name) {
    ((androidx.viewpager2.widget.ViewPager2) dashboard.findViewById(R.id.viewPager2)).setCurrentItem(2, false);
    // A one-element array lets the lambda hand back the row it finds, since a lambda may only
    // capture effectively final locals.
    android.view.View[] row = new android.view.View[1];
    assertTrue(name + " is listed", TvHost.idleUntil(() -> {
      for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
        // Only a LiveFragment whose view exists is searched; any other fragment yields a null
        // list, which skips the inner loop.
        android.view.ViewGroup list = f instanceof LiveFragment && f.getView() != null
            ? f.requireView().findViewById(R.id.rv_categories) : null;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
          android.widget.TextView text = list.getChildAt(i).findViewById(R.id.tv_category_name);
          // There is no break, so if two rows carry the same name the last one is returned.
          if (name.contentEquals(text.getText())) row[0] = list.getChildAt(i);
        }
      }
      return row[0] != null;
    }, 10_000));
    return row[0];
  }

  /** Settings' parental control entry, focused in the settings list as the remote does. */
  private static ParentalControlFragment openParentalControl(Application app) {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
        new Intent(app, SettingsActivity.class)).setup().get();
    // The condition never holds, so the call simply lets the settings list run for 300 ms and lay
    // out its rows before they are read.
    TvHost.idleUntil(() -> false, 300);
    String title = app.getString(R.string.parental_control);
    android.view.ViewGroup list = settings.findViewById(R.id.rv_settings);
    android.view.View row = null;
    for (int i = 0; i < list.getChildCount() && row == null; i++) {
      android.widget.TextView name = list.getChildAt(i).findViewById(R.id.tv_settings_name);
      // The click target is the matching row's ll_container child, and the loop stops at the first
      // row whose title equals the parental_control string.
      if (name != null && title.contentEquals(name.getText())) row = list.getChildAt(i).findViewById(R.id.ll_container);
    }
    // Focus, not a click, is what the test then waits on to bring ParentalControlFragment into
    // fl_second_container_fragments.
    row.requestFocus();
    assertTrue(TvHost.idleUntil(() -> {
      Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.fl_second_container_fragments);
      return shown instanceof ParentalControlFragment && shown.getView() != null;
    }, 5_000));
    ParentalControlFragment parental = (ParentalControlFragment) settings.getSupportFragmentManager()
        .findFragmentById(R.id.fl_second_container_fragments);
    // Another fixed wait of 500 ms lets pending work on the fragment run before the caller reads
    // its buttons and switch.
    TvHost.idleUntil(() -> false, 500);
    return parental;
  }

  private static void typePin(Dialog dialog, String pin) {
    int[] keys = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.number6,
        R.id.number7, R.id.number8, R.id.number9};
    // Each character picks its keypad button by digit - '0', so "1234" clicks number1, number2,
    // number3 and number4 and then btn_save; the characters must be digits to index the ten keys.
    for (char digit : pin.toCharArray()) dialog.findViewById(keys[digit - '0']).performClick();
    dialog.findViewById(R.id.btn_save).performClick();
  }

  @Test
  public void firstDashboardLoadSetsUpThePinAndLocksAdultCategories() throws Exception {
    Application app = TvHost.tv();
    // try-with-resources closes the portal when the test ends, even after a failed assertion.
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      storeLiveCategory(app, "1", "News");
      // Only this category, whose name carries "Adult" and "18+", is expected to end up blocked;
      // category 1 must stay open.
      storeLiveCategory(app, "9", "Adult Movies 18+");
      DashboardTVActivity dashboard = openDashboard(app);

      // On the first load the dashboard asks whether to set a PIN up; btn_exit accepts and leads
      // to the setup dialog.
      shownDialog(DashboardTVActivity.CustomDialogParentalCodeSetupConfirmation.class)
          .findViewById(R.id.btn_exit).performClick();
      CustomDialogSetupParentalPin setup = shownDialog(CustomDialogSetupParentalPin.class);
      ((EditText) setup.findViewById(R.id.et_new_pin)).setText("4321");
      ((EditText) setup.findViewById(R.id.et_confirm_pin)).setText("4321");
      setup.findViewById(R.id.btn_save).performClick();

      assertEquals("4321", storedPin(app, playlist));
      // The PIN is read back at once, but the category block status is waited for up to 10 s, so
      // it may be settled after the save returns.
      assertTrue(TvHost.idleUntil(() -> Common.INSTANCE.isAdultContent("9"), 10_000));
      assertFalse(Common.INSTANCE.isAdultContent("1"));
      assertFalse(setup.isShowing());

      // The live page redraws its rows 200 ms after the block status is stored.
      assertTrue(TvHost.idleUntil(() -> liveCategoryRow(dashboard, "Adult Movies 18+")
          .findViewById(R.id.iv_lock_icon).getVisibility() == android.view.View.VISIBLE, 5_000));
      // Clicking the locked category must open the PIN prompt instead of the category.
      liveCategoryRow(dashboard, "Adult Movies 18+").findViewById(R.id.cl_live_category).performClick();
      shownDialog(Common.CustomDialogAskParentalPin.class);
    }
  }

  @Test
  public void decliningTheSetupStoresTheDefaultPin() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      int playlist = TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      openDashboard(app);

      shownDialog(DashboardTVActivity.CustomDialogParentalCodeSetupConfirmation.class)
          .findViewById(R.id.btn_cancel).performClick();
      assertTrue(TvHost.idleUntil(() -> "0000".equals(storedPin(app, playlist)), 5_000));
    }
  }

  @Test
  public void aUserWithoutAPinIsOfferedTheSetUpOnly() {
    Application app = TvHost.tv();
    // No server is started for port 8080; this test reads only what the settings fragment shows
    // about the local PIN store.
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    ParentalControlFragment parental = openParentalControl(app);
    android.view.View view = parental.requireView();

    // With no PIN stored, the update and adult-content buttons are gone and only the set-up button
    // is visible.
    assertTrue(TvHost.idleUntil(() ->
        view.findViewById(R.id.btn_update_pin_code).getVisibility() == android.view.View.GONE, 5_000));
    assertEquals(android.view.View.VISIBLE, view.findViewById(R.id.btn_set_up_pin_code).getVisibility());
    assertEquals(android.view.View.GONE, view.findViewById(R.id.btn_enable_disable_adult_content).getVisibility());
  }

  @Test
  public void thePinChangesOnlyWithTheOldPinAndAMatchingConfirmation() {
    Application app = TvHost.tv();
    int playlist = TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    // Stored before settings open, so the update dialog has an old PIN to compare against.
    storePin(app, "1234");
    ParentalControlFragment parental = openParentalControl(app);

    parental.requireView().findViewById(R.id.btn_update_pin_code).performClick();
    CustomDialogUpdateParentalPin update = shownDialog(CustomDialogUpdateParentalPin.class);
    EditText old = update.findViewById(R.id.et_old_pin);
    EditText fresh = update.findViewById(R.id.et_new_pin);
    EditText confirm = update.findViewById(R.id.et_confirm_pin);

    // First attempt: a wrong old PIN with a matching new pair must give the old-PIN toast and
    // leave 1234 stored.
    old.setText("9999");
    fresh.setText("5555");
    confirm.setText("5555");
    update.findViewById(R.id.btn_save).performClick();
    // The wait's result is not asserted because the equality check on the next line reports a
    // failure with both texts.
    TvHost.idleUntil(() -> app.getString(R.string.old_pin_is_incorrect).equals(ShadowToast.getTextOfLatestToast()),
        5_000);
    assertEquals(app.getString(R.string.old_pin_is_incorrect), ShadowToast.getTextOfLatestToast());
    assertEquals("1234", storedPin(app, playlist));

    old.setText("1234");
    // Second attempt: the old PIN is right but the confirmation 5556 differs from 5555, so the
    // mismatch toast shows and nothing is stored.
    confirm.setText("5556");
    update.findViewById(R.id.btn_save).performClick();
    String mismatch = app.getString(R.string.new_pin_code_and_confirm_pin_code_did_not_match);
    assertTrue(TvHost.idleUntil(() -> mismatch.equals(ShadowToast.getTextOfLatestToast()), 5_000));
    assertEquals("1234", storedPin(app, playlist));

    // The fields keep their earlier text, so only the confirmation is retyped; with all three
    // consistent the dialog closes and 5555 is stored.
    confirm.setText("5555");
    update.findViewById(R.id.btn_save).performClick();
    assertTrue(TvHost.idleUntil(() -> !update.isShowing(), 5_000));
    assertEquals(app.getString(R.string.pin_code_updated_successfully), ShadowToast.getTextOfLatestToast());
    assertEquals("5555", storedPin(app, playlist));
  }

  @Test
  public void thePinDialogLetsThroughOnlyTheRightPin() {
    Application app = TvHost.tv();
    int playlist = TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    storePin(app, "1234");
    ParentalControlFragment parental = openParentalControl(app);
    CompoundButton adultBlocking = parental.requireView().findViewById(R.id.switch_adult_content);
    // The stored status "true" must show as a checked switch, meaning blocking is on, before the
    // prompt is tried.
    assertTrue(TvHost.idleUntil(adultBlocking::isChecked, 5_000));

    parental.requireView().findViewById(R.id.btn_enable_disable_adult_content).performClick();
    Common.CustomDialogAskParentalPin ask = shownDialog(Common.CustomDialogAskParentalPin.class);
    // A wrong PIN must keep the prompt open and blocking on.
    typePin(ask, "1111");
    String refused = app.getString(R.string.parental_pin_incorrect);
    assertTrue(TvHost.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5_000));
    assertTrue(ask.isShowing());
    assertTrue(adultBlocking.isChecked());

    // The prompt is cancelled and reopened, so the right PIN is typed into a fresh dialog rather
    // than after the wrong digits.
    ask.findViewById(R.id.btn_cancel).performClick();
    parental.requireView().findViewById(R.id.btn_enable_disable_adult_content).performClick();
    Common.CustomDialogAskParentalPin again = shownDialog(Common.CustomDialogAskParentalPin.class);
    typePin(again, "1234");
    assertTrue(TvHost.idleUntil(() -> !again.isShowing(), 5_000));
    assertFalse(adultBlocking.isChecked());
    // Unblocking with the right PIN must store status "false" for user demo on this playlist.
    assertEquals("false", new LiveStreamDBHandler(app).getParentalPasswordStatus("demo", playlist).getPasswordStatus());
  }

  @Test
  public void aUserIsNotLetThroughWithThePinOfAUserWhoseNameContainsHis() {
    Application app = TvHost.tv();
    int playlist = TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    storePin(app, "1234");
    // A second PIN row on the same playlist, for user demo2, whose name contains demo; the
    // logged-in demo must not be let through with its 9999.
    PasswordDBModel other = new PasswordDBModel();
    other.setUserPassword("9999");
    other.setUserDetail("demo2");
    other.setPasswordStatus("true");
    other.setUserId(playlist);
    new LiveStreamDBHandler(app).addParentalPassword(other);
    ParentalControlFragment parental = openParentalControl(app);
    assertTrue(TvHost.idleUntil(((CompoundButton) parental.requireView().findViewById(R.id.switch_adult_content))::isChecked,
        5_000));

    parental.requireView().findViewById(R.id.btn_enable_disable_adult_content).performClick();
    Common.CustomDialogAskParentalPin ask = shownDialog(Common.CustomDialogAskParentalPin.class);
    // 9999 belongs to demo2 only, so the prompt must refuse it and stay open.
    typePin(ask, "9999");
    String refused = app.getString(R.string.parental_pin_incorrect);
    assertTrue(TvHost.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5_000));
    assertTrue(ask.isShowing());
    ask.findViewById(R.id.btn_cancel).performClick();

    // The update dialog must also refuse demo2's PIN as demo's old PIN.
    parental.requireView().findViewById(R.id.btn_update_pin_code).performClick();
    CustomDialogUpdateParentalPin update = shownDialog(CustomDialogUpdateParentalPin.class);
    ((EditText) update.findViewById(R.id.et_old_pin)).setText("9999");
    ((EditText) update.findViewById(R.id.et_new_pin)).setText("5555");
    ((EditText) update.findViewById(R.id.et_confirm_pin)).setText("5555");
    update.findViewById(R.id.btn_save).performClick();
    String wrongOld = app.getString(R.string.old_pin_is_incorrect);
    assertTrue(TvHost.idleUntil(() -> wrongOld.equals(ShadowToast.getTextOfLatestToast()), 5_000));
    // The first row of the playlist, demo's, must still hold 1234 after the refused update.
    assertEquals("1234", new LiveStreamDBHandler(app).getAllPassword(playlist).get(0).getUserPassword());
  }
}
