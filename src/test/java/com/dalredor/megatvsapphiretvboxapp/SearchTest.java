/*
 * Robolectric tests of the dashboard's search page run against imported portal content. They check
 * typed queries, case-insensitive matches, an empty field, a query with no match, and voice input
 * through the search orb with and without the microphone permission. openSearch logs in, runs the
 * import, opens the dashboard from the Intent the import started, and waits for the guide data and
 * the search fragment before focusing the search tab. The remaining helpers read views of that
 * fragment, and each test waits on a condition that shows the search has completed before checking
 * the tab counts.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.dalredor.megatvsapphiretvboxapp.activity.DashboardTVActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.ImportDataActivity;
import com.dalredor.megatvsapphiretvboxapp.database.LiveStreamDBHandler;
import com.dalredor.megatvsapphiretvboxapp.fragment.MasterSearchFragment;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: the dashboard's search page (page 0) looks the typed text up in the channels, movies, series and programmes
 * of the content store; a recognised voice phrase is handed to the same search as typed text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class SearchTest {

  /**
   * Logs in, imports from the portal, opens the dashboard with the import's Intent, waits for the guide the
   * dashboard installs, then moves to the search tab.
   */
  private static DashboardTVActivity openSearch(Application app, StandIn portal) {
    TvHost.loggedIn(app, portal.port, "Home", "demo", "demo123");
    // setup() starts the import, which ends by starting the dashboard; the test waits up to 90 s
    // for that start instead of a fixed time.
    Robolectric.buildActivity(ImportDataActivity.class, new Intent(app, ImportDataActivity.class)).setup();
    assertTrue("the import opens the dashboard",
        TvHost.idleUntil(() -> TvHost.started(app, DashboardTVActivity.class), 90_000));
    // getNextStartedActivity returns the Intent the import started, so the dashboard opens with
    // the same extras as in the app.
    DashboardTVActivity dashboard = Robolectric.buildActivity(DashboardTVActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    LiveStreamDBHandler store = new LiveStreamDBHandler(app);
    assertTrue("the dashboard installs the guide",
        TvHost.idleUntil(() -> !store.getEPG("dailynews.test").isEmpty() && search(dashboard) != null, 60_000));
    // Focusing the search tab is what moves the pager to page 0, which the following wait checks.
    dashboard.findViewById(R.id.tab_search).requestFocus();
    assertTrue(TvHost.idleUntil(() ->
        ((ViewPager2) dashboard.findViewById(R.id.viewPager2)).getCurrentItem() == 0, 5_000));
    return dashboard;
  }

  private static MasterSearchFragment search(DashboardTVActivity dashboard) {
    for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
      // Returns the first MasterSearchFragment whose view exists, or null while none has one,
      // which openSearch polls on.
      if (fragment instanceof MasterSearchFragment && fragment.getView() != null) return (MasterSearchFragment) fragment;
    }
    return null;
  }

  private static View view(DashboardTVActivity dashboard, int id) {
    // requireView throws when the fragment has no view, so these readers are used only after
    // openSearch has returned.
    return search(dashboard).requireView().findViewById(id);
  }

  private static String text(DashboardTVActivity dashboard, int id) {
    return ((TextView) view(dashboard, id)).getText().toString();
  }

  private static boolean shown(DashboardTVActivity dashboard, int id) {
    return view(dashboard, id).getVisibility() == View.VISIBLE;
  }

  /** Waits (15 s at most) until the search shows what done tells: its last stage is the programmes' one. */
  private static void awaitSearch(java.util.function.BooleanSupplier done) {
    assertTrue("the search finishes", TvHost.idleUntil(done, 15_000));
  }

  /** The programmes tab carries its count: the search ran its last stage and found programmes. */
  private static boolean programmesCounted(DashboardTVActivity dashboard) {
    // A tab title gains "(" only with its count, such as the programs string followed by " (2)",
    // so a bare title means the count is not in yet.
    return shown(dashboard, R.id.tabb_programs) && text(dashboard, R.id.tabb_programs).contains("(");
  }

  @Test
  public void typedTextListsTheMatchingChannelsMoviesSeriesAndProgrammes() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      DashboardTVActivity dashboard = openSearch(app, portal);

      ((EditText) view(dashboard, R.id.et_search)).setText("o");
      awaitSearch(() -> programmesCounted(dashboard));
      assertEquals(app.getString(R.string.live_channelss) + " (4)", text(dashboard, R.id.tabb_live));
      assertEquals(app.getString(R.string.movies) + " (3)", text(dashboard, R.id.tabb_movies));
      assertEquals(app.getString(R.string.series) + " (2)", text(dashboard, R.id.tabb_series));
      assertTrue(text(dashboard, R.id.tabb_programs), text(dashboard, R.id.tabb_programs)
          .startsWith(app.getString(R.string.programs) + " ("));
      // The first tab with results (live) is selected and its list shows.
      RecyclerView live = (RecyclerView) view(dashboard, R.id.rv_searched_records_live);
      assertTrue(shown(dashboard, R.id.rv_searched_records_live));
      // The live adapter holds one item per matched channel, the same 4 as the tab's count.
      assertEquals(4, live.getAdapter().getItemCount());
    }
  }

  @Test
  public void aQueryWithoutMatchesSaysSoAndAnEmptyFieldClearsTheResults() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      DashboardTVActivity dashboard = openSearch(app, portal);
      EditText field = (EditText) view(dashboard, R.id.et_search);

      // Matching ignores case: "NEWS" finds "Daily News HD" and the "News Hour" programme, no movie or series.
      field.setText("NEWS");
      awaitSearch(() -> programmesCounted(dashboard));
      assertEquals(app.getString(R.string.live_channelss) + " (1)", text(dashboard, R.id.tabb_live));
      assertTrue(!shown(dashboard, R.id.tabb_movies) && !shown(dashboard, R.id.tabb_series));

      field.setText("");
      // A fixed one-second wait, since an empty field gives no count to wait for.
      TvHost.idleUntil(() -> false, 1_000);
      assertTrue(!shown(dashboard, R.id.container_tabs) && !shown(dashboard, R.id.rv_searched_records_live));

      field.setText("zzz");
      // "zzz" matches nothing, so the no-content view must appear while the tabs stay hidden.
      awaitSearch(() -> shown(dashboard, R.id.container_no_content));
      assertTrue(shown(dashboard, R.id.container_no_content));
      assertTrue(!shown(dashboard, R.id.container_tabs));
    }
  }

  @Test
  public void aRecognisedVoicePhraseRunsTheSameSearch() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      // The microphone permission is granted before the dashboard opens, so the orb starts
      // listening instead of asking.
      shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
      DashboardTVActivity dashboard = openSearch(app, portal);

      view(dashboard, R.id.search_orb).performClick();
      SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
      assertNotNull(recognizer);
      assertNotNull("listening started", shadowOf(recognizer).getLastRecognizerIntent());
      Bundle results = new Bundle();
      // Two alternatives are given, and the field must receive the first one.
      results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
          new ArrayList<>(Arrays.asList("northern lights", "northern light")));
      shadowOf(recognizer).triggerOnResults(results);

      assertEquals("northern lights", text(dashboard, R.id.et_search));
      // No programme matches: the last stage hides the programmes tab.
      awaitSearch(() -> text(dashboard, R.id.tabb_series).contains("(") && !shown(dashboard, R.id.tabb_programs));
      assertEquals(app.getString(R.string.series) + " (1)", text(dashboard, R.id.tabb_series));
      assertTrue(!shown(dashboard, R.id.tabb_live) && !shown(dashboard, R.id.tabb_movies));
    }
  }

  @Test
  public void withoutTheMicrophoneTheOrbAsksForItAndADenialSaysSo() throws Exception {
    Application app = TvHost.tv();
    try (StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      DashboardTVActivity dashboard = openSearch(app, portal);

      // No permission has been granted here, so the orb must request RECORD_AUDIO rather than
      // listen.
      view(dashboard, R.id.search_orb).performClick();
      ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
      assertNotNull(asked);
      assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
      // The denial is delivered by calling the dashboard's callback directly with the request's
      // own code and permissions.
      dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
          new int[] {PackageManager.PERMISSION_DENIED});
      assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
      SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
      // Either no recognizer was created, or one exists but never received an Intent to start
      // listening.
      assertTrue(recognizer == null || shadowOf(recognizer).getLastRecognizerIntent() == null);
    }
  }
}
