/*
 * Robolectric tests on a TV configuration that run the announcement flow against the panel server
 * started by StandIn.start with PanelServer.java and panel-data.json. Each test logs in a
 * playlist, points AppConst.SBP_PANEL_BASE_URL at that server, and sets the device id. It then
 * delivers a push straight to MyFirebaseMessagingService.onMessageReceived. TvHost.idleUntil runs
 * the main looper until the screen or the stored list shows the reply. Read state is checked
 * through seen(), which reads Common.INSTANCE.getAnnouncementsList rather than the screen. The
 * @After hook clears the static base URL so no later test reaches a closed server.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalredor.megatvsapphiretvboxapp.activity.AllAnnouncementsSBPPanelActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.AnnouncementAlertActivity;
import com.dalredor.megatvsapphiretvboxapp.callback.GetAnnouncementsSBPPanelCallback;
import com.dalredor.megatvsapphiretvboxapp.notifications.MyFirebaseMessagingService;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Job 18: announcements the panel stand-in publishes (unsigned published data, which the app does not verify) fill
 * "view all" (AllAnnouncementsSBPPanelActivity) when a push message tells the app the panel's data changed; opening
 * one (AnnouncementAlertActivity) shows it and reports it read; an ordinary push message shows the overlay dialog,
 * whose OK opens its content in the app on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV, instrumentedPackages = "retrofit2")
public class AnnouncementsTest {
  /** Android's VM name for this class, so that Retrofit hands its callbacks to the main thread (TvHost). */
  @ClassRule public static final TestRule ANDROID_VM = TvHost.androidVmName();

  /**
   * The notification title the first two tests push to make the app reload the panel's data. The
   * third test pushes a different title and gets the overlay instead.
   */
  private static final String UPDATED = "This app has been updated in the background.";

  @After
  public void forgetPanel() {
    // The base URL is a static field that outlives each test, while try-with-resources closes the
    // server at the end of the test.
    AppConst.SBP_PANEL_BASE_URL = "";
  }

  /** A logged-in playlist on a device the panel registered (add-device stores the device id as the token). */
  private static Application registeredDevice(StandIn panel) {
    Application app = TvHost.tv();
    // Logs in a playlist as a test precondition, with port 8080, list name "Home" and demo
    // credentials.
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    AppConst.SBP_PANEL_BASE_URL = panel.url();
    // The UUID and the messaging token are set to the same id, so the read report and later
    // fetches name one device. The second test relies on this for state kept per device.
    Common.INSTANCE.setDeviceUUID("device-1", app);
    Common.INSTANCE.setFirebaseToken("device-1", app);
    return app;
  }

  /** A message as the messaging host hands it over: notification title and body, data "custombody". */
  private static void push(Application app, String title, String body, String customBody) {
    Bundle message = new Bundle();
    // With "gcm.n.e" set to "1", RemoteMessage treats the bundle as a notification, so
    // getNotification() returns the title and body below instead of null.
    message.putString("gcm.n.e", "1");
    message.putString("gcm.notification.title", title);
    message.putString("gcm.notification.body", body);
    message.putString("custombody", customBody);
    // The service is built and created by Robolectric and then called directly, so no messaging
    // backend takes part.
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    service.onMessageReceived(new RemoteMessage(message));
  }

  private static RecyclerView rows(AllAnnouncementsSBPPanelActivity screen) {
    return screen.findViewById(R.id.rv_announcements);
  }

  private static View row(RecyclerView list, String title) {
    // Looks only at attached children, so a row that is not laid out returns null. The first test
    // waits for getChildCount() == 2 before relying on it.
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (title.contentEquals(((TextView) child.findViewById(R.id.tv_message_header)).getText())) return child;
    }
    return null;
  }

  @Test
  public void publishedAnnouncementsAreListedOpenedAndReportedRead() throws Exception {
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      Application app = registeredDevice(panel);
      ActivityController<AllAnnouncementsSBPPanelActivity> controller = Robolectric.buildActivity(
          AllAnnouncementsSBPPanelActivity.class, new Intent(app, AllAnnouncementsSBPPanelActivity.class)).setup();
      AllAnnouncementsSBPPanelActivity all = controller.get();
      // Before any push the stored list is empty, so the empty-state label is shown.
      assertEquals(View.VISIBLE, all.findViewById(R.id.tv_no_announcements).getVisibility());

      push(app, UPDATED, "", "");
      assertTrue("the panel's announcements are listed",
          TvHost.idleUntil(() -> rows(all).getChildCount() == 2 && row(rows(all), "Maintenance") != null, 30_000));
      assertEquals(View.GONE, all.findViewById(R.id.tv_no_announcements).getVisibility());
      View welcome = row(rows(all), "Welcome");
      // A visible iv_badge marks an announcement as unread.
      assertEquals("unread", View.VISIBLE, welcome.findViewById(R.id.iv_badge).getVisibility());

      welcome.findViewById(R.id.container_announcement).performClick();
      // The click only records the intent, because Robolectric does not start activities. The test
      // therefore builds AnnouncementAlertActivity from that intent itself.
      Intent open = shadowOf(app).getNextStartedActivity();
      assertEquals(AnnouncementAlertActivity.class.getName(), open.getComponent().getClassName());
      AnnouncementAlertActivity alert = Robolectric.buildActivity(AnnouncementAlertActivity.class, open).setup().get();
      assertEquals("Welcome", ((TextView) alert.findViewById(R.id.announcement_title)).getText().toString());
      assertEquals("Thanks for using the app.",
          ((TextView) alert.findViewById(R.id.announcement_message)).getText().toString().trim());

      // Opening the alert sends the read report. Announcement 1 becomes 1 once the app stores the
      // panel's answer, while announcement 2 stays 0.
      assertTrue("the read report is stored", TvHost.idleUntil(() -> seen(app, "1") == 1, 30_000));
      assertEquals(0, seen(app, "2"));
      // Pause then resume makes the list screen show the stored state again. The 300 ms wait with
      // a condition that is never true just lets pending main-thread work run.
      controller.pause().resume();
      TvHost.idleUntil(() -> false, 300);
      assertEquals(View.GONE, row(rows(all), "Welcome").findViewById(R.id.iv_badge).getVisibility());
      assertEquals(View.VISIBLE, row(rows(all), "Maintenance").findViewById(R.id.iv_badge).getVisibility());
    }
  }

  @Test
  public void theReadStateIsKeptByThePanelPerDevice() throws Exception {
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      Application app = registeredDevice(panel);
      AllAnnouncementsSBPPanelActivity all = Robolectric.buildActivity(AllAnnouncementsSBPPanelActivity.class,
          new Intent(app, AllAnnouncementsSBPPanelActivity.class)).setup().get();
      push(app, UPDATED, "", "");
      // Waits until the list is stored with Maintenance unread (0), because seen() returns -1
      // until it is stored at all.
      assertTrue(TvHost.idleUntil(() -> seen(app, "2") == 0 && row(rows(all), "Maintenance") != null, 30_000));
      row(rows(all), "Maintenance").findViewById(R.id.container_announcement).performClick();
      Robolectric.buildActivity(AnnouncementAlertActivity.class, shadowOf(app).getNextStartedActivity()).setup();
      // Opening Maintenance marks announcement 2 read through the panel, just as opening Welcome
      // does in the first test.
      assertTrue(TvHost.idleUntil(() -> seen(app, "2") == 1, 30_000));

      // The panel keeps the read state per device: a fresh list (as after reinstalling the data) comes back read.
      Common.INSTANCE.setAnnouncementsList(app, null);
      push(app, UPDATED, "", "");
      // Both entries were wiped, so seen() is -1 until the reload stores them again. Only the
      // panel's answer can bring back 2 as read and 1 as 0.
      assertTrue(TvHost.idleUntil(() -> seen(app, "2") == 1 && seen(app, "1") == 0, 30_000));

    }
  }

  @Test
  public void ordinaryPushShowsTheOverlayWhoseOkOpensTheMessageInTheApp() throws Exception {
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      Application app = registeredDevice(panel);
      // Robolectric reports overlay permission as granted, so the service can add its window.
      ShadowSettings.setCanDrawOverlays(true);
      AllAnnouncementsSBPPanelActivity all = Robolectric.buildActivity(AllAnnouncementsSBPPanelActivity.class,
          new Intent(app, AllAnnouncementsSBPPanelActivity.class)).setup().get();

      push(app, "Tonight", "The final is live at 20:00.", "<b>The final</b> is live at 20:00 on Sports 1.");
      WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
      // The shadow lists every view added to the WindowManager, which is where the overlay lands
      // because it belongs to no activity.
      ShadowWindowManagerImpl shadowWindows = Shadow.extract(windows);
      // Waits up to 10 s for a view that has both a title and an OK button.
      assertTrue("the overlay is added", TvHost.idleUntil(() -> overlay(shadowWindows.getViews()) != null, 10_000));
      View overlay = overlay(shadowWindows.getViews());
      assertEquals("Tonight", ((TextView) overlay.findViewById(R.id.tv_title)).getText().toString());
      // The overlay shows the notification body, while the richer custombody is kept for the
      // in-app dialog.
      assertEquals("The final is live at 20:00.", ((TextView) overlay.findViewById(R.id.tv_message)).getText().toString());

      overlay.findViewById(R.id.btn_ok).performClick();
      // Pressing OK opens the message in the app as a dialog, which ShadowDialog tracks.
      assertTrue("the message opens in the app", TvHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
          && ShadowDialog.getLatestDialog().isShowing(), 10_000));
      Dialog content = ShadowDialog.getLatestDialog();
      assertEquals("Tonight", ((TextView) content.findViewById(R.id.container_title)).getText().toString());
      // The dialog shows custombody, so it holds the "Sports 1" text that the notification body
      // lacks. contains() allows for the markup being rendered around that text.
      assertTrue(((TextView) content.findViewById(R.id.notification_message)).getText().toString()
          .contains("The final is live at 20:00 on Sports 1."));
      // This push does not reload the panel's data, so the list stays empty.
      assertEquals(View.VISIBLE, all.findViewById(R.id.tv_no_announcements).getVisibility());
    }
  }

  private static View overlay(List<View> views) {
    // Tells the overlay apart from other window views by its pair of ids. Returns null until it is
    // added.
    for (View v : views) if (v.findViewById(R.id.btn_ok) != null && v.findViewById(R.id.tv_title) != null) return v;
    return null;
  }

  /** The stored read state of announcement id (seen), or -1 when it is not stored. */
  private static int seen(Application app, String id) {
    for (GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo a : Common.INSTANCE.getAnnouncementsList(app)) {
      // A null seen value also gives -1, so a caller sees the same result as for an announcement
      // that is not stored.
      if (id.equals(a.getId())) return a.getSeen() == null ? -1 : a.getSeen();
    }
    return -1;
  }
}
