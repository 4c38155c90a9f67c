/*
 * Drives SettingsActivity the way a remote does: focusing a row in a settings list swaps a
 * fragment into the next container, the second one for the main list and the third one for a
 * sub-list. Each test then clicks an option and reads the value back through Common or
 * SharedPreferences, where the app reads it. Helpers find rows by their title text, scroll a list
 * one position at a time until the row is laid out, and poll the main looper until the expected
 * fragment has a view. Some tests open a new SettingsActivity after a change to check that the
 * theme or locale applies to screens created later.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.SettingsActivity;
import com.dalredor.megatvsapphiretvboxapp.fragment.AutoPlayNextEpisodeFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.GeneralSettingsFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.LanguageFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.PlayerDecoderFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.PlayerSettingsFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.SpeedTestFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.StreamFormatFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.SwitchThemeFragment;
import com.dalredor.megatvsapphiretvboxapp.fragment.UserAgentFragment;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16: each settings screen opens from the settings list (the row that takes focus swaps its fragment in), shows
 * the stored value and stores a change where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class SettingsTest {

  /** The Intent ProfileFragment's settings button builds. */
  private static SettingsActivity openSettings(Application app) {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
        new Intent(app, SettingsActivity.class)).setup().get();
    // The short idle lets the settings list lay out its rows before callers look for them.
    TvHost.idleUntil(() -> false, 300);
    return settings;
  }

  /** The row of the list in container whose title (a TextView of the row) reads title. */
  private static View row(ViewGroup list, String title) {
    // The first laid-out child that contains the title text wins, and its ll_container is returned
    // because that view takes focus and clicks. null means the row is not laid out yet.
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (TvHost.hasText(child, title)) return child.findViewById(R.id.ll_container);
    }
    return null;
  }

  /** Scrolls list row by row (as holding D-pad down does) until the row titled title is laid out. */
  private static boolean scrollTo(RecyclerView list, String title) {
    // At most getItemCount() positions are tried. Each step idles 100 ms so the RecyclerView can
    // lay out the new position; false means the title never appeared.
    for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
      list.scrollToPosition(position);
      TvHost.idleUntil(() -> false, 100);
      if (row(list, title) != null) return true;
    }
    return false;
  }

  /** Moves the D-pad focus onto the row titled title of list, as the remote does, and waits for its fragment. */
  private static <T extends Fragment> T focusRow(SettingsActivity settings, int listId, String title, int containerId,
      Class<T> fragment) {
    assertTrue(title + " row is shown", TvHost.idleUntil(() -> {
      ViewGroup list = settings.findViewById(listId);
      return list != null && list.getChildCount() > 0;
    }, 5_000) && (row(settings.findViewById(listId), title) != null || scrollTo(settings.findViewById(listId), title)));
    // Focus, not a click, is what makes the activity swap the row's fragment in.
    row(settings.findViewById(listId), title).requestFocus();
    // The fragment must be in the container and have its view, so that requireView() on the result
    // cannot throw.
    assertTrue(fragment.getSimpleName() + " is shown", TvHost.idleUntil(() ->
        fragment.isInstance(settings.getSupportFragmentManager().findFragmentById(containerId))
            && settings.getSupportFragmentManager().findFragmentById(containerId).getView() != null, 5_000));
    return fragment.cast(settings.getSupportFragmentManager().findFragmentById(containerId));
  }

  private static <T extends Fragment> T openGeneral(SettingsActivity settings, String title, Class<T> fragment) {
    // The General settings row fills the second container with the sub-list that the title is then
    // looked up in.
    focusRow(settings, R.id.rv_settings, settings.getString(R.string.general_settings),
        R.id.fl_second_container_fragments, GeneralSettingsFragment.class);
    return focusRow(settings, R.id.rv_general_settings, title, R.id.fl_third_container_fragments, fragment);
  }

  @Test
  public void choosingSettingsStoresThemWhereThePlayerAndUrlsReadThem() throws Exception {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    SettingsActivity settings = openSettings(app);

    StreamFormatFragment format = openGeneral(settings, app.getString(R.string.stream_format),
        StreamFormatFragment.class);
    // ts is the checked format before anything is chosen.
    assertTrue(((android.widget.RadioButton) format.requireView().findViewById(R.id.rb_ts)).isChecked());
    format.requireView().findViewById(R.id.container_m3u8).performClick();
    assertEquals("m3u8", app.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        .getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, ""));
    // The timeshift URL for stream 1 takes its extension from the stored format, so it now ends in
    // .m3u8.
    assertTrue(Common.INSTANCE.getTimeshiftUrl(app, 1, "2026-12-17:07-00", "60").endsWith("/1.m3u8"));

    // The general sub-list is still shown, so the next row is focused in it without reopening
    // General settings.
    UserAgentFragment agent = focusRow(settings, R.id.rv_general_settings, app.getString(R.string.user_agent),
        R.id.fl_third_container_fragments, UserAgentFragment.class);
    ((EditText) agent.requireView().findViewById(R.id.et_user_agent)).setText("LivingRoomBox/2.0");
    agent.requireView().findViewById(R.id.btn_save).performClick();
    assertEquals("LivingRoomBox/2.0", app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE,
        Context.MODE_PRIVATE).getString(AppConst.LOGIN_PREF_USER_AGENT, ""));

    AutoPlayNextEpisodeFragment autoplay = focusRow(settings, R.id.rv_general_settings,
        app.getString(R.string.autoplay_next_episode), R.id.fl_third_container_fragments,
        AutoPlayNextEpisodeFragment.class);
    autoplay.requireView().findViewById(R.id.container_disabled).performClick();
    // Choosing the disabled option turns off the flag the app reads for next-episode autoplay.
    assertFalse(Common.INSTANCE.getAutoPlayNextEpisode(app));

    // The test returns to the main list; the player settings row replaces the second container's
    // fragment.
    focusRow(settings, R.id.rv_settings, app.getString(R.string.player_settings),
        R.id.fl_second_container_fragments, PlayerSettingsFragment.class);
    PlayerDecoderFragment decoder = focusRow(settings, R.id.rv_player_settings,
        app.getString(R.string.player_decoder), R.id.fl_third_container_fragments, PlayerDecoderFragment.class);
    // The hardware decoder (MediaCodec) is on by default; choosing the software decoder turns it
    // off.
    assertTrue(Common.INSTANCE.getUsingMediaCodec(app));
    decoder.requireView().findViewById(R.id.container_software_decoder).performClick();
    assertFalse(Common.INSTANCE.getUsingMediaCodec(app));
  }

  @Test
  public void aBlankUserAgentIsRefusedAndTheStoredOneKept() {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    // A stored value is seeded first, so the test can check that it survives the blank save.
    app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putString(AppConst.LOGIN_PREF_USER_AGENT, "LivingRoomBox/2.0").commit();
    SettingsActivity settings = openSettings(app);

    UserAgentFragment agent = openGeneral(settings, app.getString(R.string.user_agent), UserAgentFragment.class);
    EditText field = agent.requireView().findViewById(R.id.et_user_agent);
    assertEquals("LivingRoomBox/2.0", field.getText().toString());
    field.setText("");
    agent.requireView().findViewById(R.id.btn_save).performClick();
    // The blank input is refused with the invalid_input toast.
    assertEquals(app.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
    assertEquals("LivingRoomBox/2.0", app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE,
        Context.MODE_PRIVATE).getString(AppConst.LOGIN_PREF_USER_AGENT, ""));
  }

  @Test
  public void aChosenThemeRestartsTheAppInThatTheme() throws Exception {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    SettingsActivity settings = openSettings(app);

    SwitchThemeFragment themes = focusRow(settings, R.id.rv_settings, app.getString(R.string.switch_theme),
        R.id.fl_second_container_fragments, SwitchThemeFragment.class);
    RecyclerView themeList = themes.requireView().findViewById(R.id.rv_theme);
    // Red may lie below the visible rows, so the theme list is scrolled until it is laid out.
    assertTrue(TvHost.idleUntil(() -> themeList.getChildCount() > 0, 5_000) && scrollTo(themeList, "Red"));
    row(themes.requireView().findViewById(R.id.rv_theme), "Red").performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertNotNull(confirm);
    // The confirmation's exit button restarts the app at the dashboard and stores the chosen theme
    // name.
    confirm.findViewById(R.id.btn_exit).performClick();
    assertTrue(TvHost.idleUntil(() -> TvHost.started(app, DashboardTVActivity.class), 5_000));
    assertEquals("Red", Common.INSTANCE.getThemeName(app));

    // A new activity takes its theme from the stored choice, so colorAccent is resolved on that
    // new activity.
    SettingsActivity again = openSettings(app);
    TypedValue accent = new TypedValue();
    again.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
    assertEquals(0xFFE53935, accent.data);
  }

  @Test
  public void aChosenLanguageIsTheLocaleOfTheScreensThatFollow() throws Exception {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    SettingsActivity settings = openSettings(app);

    LanguageFragment languages = openGeneral(settings, app.getString(R.string.mi_language), LanguageFragment.class);
    RecyclerView languageList = languages.requireView().findViewById(R.id.rv_language);
    assertTrue(TvHost.idleUntil(() -> languageList.getChildCount() > 0, 5_000) && scrollTo(languageList, "French"));
    // Clicking the French row stores it as the app language right away.
    row(languages.requireView().findViewById(R.id.rv_language), "French").performClick();
    assertEquals("French", Common.INSTANCE.getAppLanguage(app));

    SettingsActivity again = openSettings(app);
    // The locale applies to activities created after the change, so a new SettingsActivity is
    // checked.
    assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
  }

  @Test
  public void speedTestShowsTheRateOfADownloadFromThePortal() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
      SettingsActivity settings = openSettings(app);

      SpeedTestFragment speed = focusRow(settings, R.id.rv_settings, app.getString(R.string.speed_test),
          R.id.fl_second_container_fragments, SpeedTestFragment.class);
      speed.requireView().findViewById(R.id.btn_start_speed_test).performClick();
      TextView figure = speed.requireView().findViewById(R.id.tv_speed);
      // The download runs against the portal server, so the test allows up to 20 s for a figure in
      // Mbps.
      assertTrue(TvHost.idleUntil(() -> figure.getText().toString().endsWith("Mbps"), 20_000));
      // The rate has exactly two decimals: "12.34 Mbps" matches, "12.3 Mbps" would not.
      assertTrue(figure.getText().toString(), figure.getText().toString().matches("\\d+\\.\\d\\d Mbps"));
    }
  }
}
