/*
 * Drives the VPN screens under Robolectric from profile list to connected and back to stopped. The
 * tests create the app's OpenVPN services themselves and register their binders with the shadow
 * application, so the app's binds reach them. Screens are opened through open, which records each
 * controller. A connection goes in a fixed order: wait for LaunchVPN's consent request, answer it
 * with RESULT_OK, hand the recorded starts to OpenVPNService through deliverStarts, then poll the
 * status text. VpnStatus is process-wide, so forgetPanel destroys every opened screen and clears
 * the panel URL after each test.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.LaunchVPN;
import com.dalredor.megatvsapphiretvboxapp.vpn.activities.VPNProfileActivity;
import com.dalredor.megatvsapphiretvboxapp.vpn.database.VPNProfileDatabase;
import com.dalredor.megatvsapphiretvboxapp.vpn.modelclassess.ServerListModel;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNStatusService;
import de.blinkt.openvpn.core.VpnStatus;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 17: the VPN profiles the panel stand-in hands out (VPNProfileActivity: its VPN reply, the zip of .ovpn files and
 * each profile's credentials) are listed; choosing one opens LaunchVPN, which connects through the ics-openvpn
 * stand-in and shows the states it reports; pressing the button again disconnects. The host's part (Android starting
 * and binding the VPN services the app names) is played here by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV, instrumentedPackages = "retrofit2")
public class VpnConnectTest {
  /** Android's VM name for this class, so that Retrofit hands its callbacks to the main thread (TvHost). */
  @ClassRule public static final TestRule ANDROID_VM = TvHost.androidVmName();


  /** The VPN screens this test opened: closed after it, so VpnStatus (process-wide) no longer calls them. */
  private static final List<ActivityController<?>> opened = new ArrayList<>();

  /**
   * The controller is recorded before setup, so forgetPanel can still tear the screen down when a
   * later assertion fails. setup takes the activity through create, start, postCreate, resume and
   * visible, so the returned screen is already showing.
   */
  private static <T extends Activity> T open(Class<T> screen, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
    opened.add(controller);
    return controller.setup().get();
  }

  /**
   * Runs after every test, passing or failing, so the next test does not inherit screens or the
   * panel URL set by panelProfileConnectsShowsItsStatusAndDisconnects.
   */
  @After
  public void forgetPanel() {
    AppConst.SBP_PANEL_BASE_URL = "";
    // As on Android, unbinding calls no onServiceDisconnected.
    shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    // Each controller here was set up by open, so pause, stop and destroy follow a resumed state.
    // Clearing the list keeps a later test from destroying these screens a second time.
    for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    opened.clear();
    // Idling the main looper lets the work posted during teardown finish before the next test's
    // Application is set up.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Android's part: the app's VPN services, bound and started on request as the system does. */
  private static ServiceController<OpenVPNService> vpnHost(Application app) {
    // Both services are created first, so each onBind below returns the binder of a live service
    // instance.
    ServiceController<OpenVPNService> vpn = Robolectric.buildService(OpenVPNService.class).create();
    ServiceController<OpenVPNStatusService> status = Robolectric.buildService(OpenVPNStatusService.class).create();
    // The bind intent for OpenVPNService carries the START_SERVICE action. That action is also why
    // deliverStarts skips intents that carry it.
    Intent vpnIntent = new Intent(app, OpenVPNService.class).setAction("de.blinkt.openvpn.START_SERVICE");
    Intent statusIntent = new Intent(app, OpenVPNStatusService.class);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(vpnIntent,
        new ComponentName(app, OpenVPNService.class), vpn.get().onBind(vpnIntent));
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(statusIntent,
        new ComponentName(app, OpenVPNStatusService.class), status.get().onBind(statusIntent));
    // Only the VPN service's controller is returned. The status service stays reachable through
    // its registered binder, and only OpenVPNService is driven directly.
    return vpn;
  }

  /** Delivers the start requests the app made to OpenVPNService; true when there was one. */
  /** The request LaunchVPN made for the system's VPN consent (its request code 70), if it has made it. */
  private static Intent vpnConsent(LaunchVPN screen) {
    // Each call drains the started-for-result queue and drops requests with other codes. A poll
    // that finds nothing therefore consumes them, so a later call sees only newer requests.
    org.robolectric.shadows.ShadowActivity.IntentForResult asked;
    while ((asked = shadowOf(screen).getNextStartedActivityForResult()) != null) {
      if (asked.requestCode == 70) return asked.intent;
    }
    return null;
  }

  private static boolean deliverStarts(Application app, ServiceController<OpenVPNService> vpn) {
    // Drains every recorded service start. Only OpenVPNService starts without the START_SERVICE
    // action go to onStartCommand, with flags 0 and start id 1. For example, a queue of [bind,
    // start] delivers one start and returns true. A queue of [bind] alone returns false, and
    // idleUntil polls again.
    boolean any = false;
    Intent start;
    while ((start = shadowOf(app).getNextStartedService()) != null) {
      // The host records the app's binds (action START_SERVICE) with its starts; only starts are delivered.
      if (OpenVPNService.class.getName().equals(start.getComponent().getClassName())
          && !"de.blinkt.openvpn.START_SERVICE".equals(start.getAction())) {
        vpn.get().onStartCommand(start, 0, 1);
        any = true;
      }
    }
    return any;
  }

  /**
   * The connection state LaunchVPN shows, compared by the tests with the app's state_* strings.
   */
  private static String status(LaunchVPN screen) {
    return ((TextView) screen.findViewById(R.id.tv_touch_status)).getText().toString();
  }

  /**
   * The resource id the status icon's drawable was created from, read through its shadow, so it
   * can be compared with R.drawable ids.
   */
  private static int statusIcon(LaunchVPN screen) {
    return shadowOf(((ImageView) screen.findViewById(R.id.vpn_connection_status_icon)).getDrawable())
        .getCreatedFromResId();
  }

  /**
   * Returns the rl_outer view of the row whose tv_profile_name equals name; that view is the one
   * the click goes to. The result is null until the list has bound such a row, which is what the
   * listing poll waits for.
   */
  private static View row(ViewGroup list, String name) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (name.contentEquals(((TextView) child.findViewById(R.id.tv_profile_name)).getText())) {
        return child.findViewById(R.id.rl_outer);
      }
    }
    return null;
  }

  @Test
  public void panelProfileConnectsShowsItsStatusAndDisconnects() throws Exception {
    Application app = TvHost.tv();
    TvHost.loggedIn(app, 8080, "Home", "demo", "demo123");
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      // The app reads the panel address from this static field, so it is set before
      // VPNProfileActivity opens.
      AppConst.SBP_PANEL_BASE_URL = panel.url();
      // The binders are registered before any screen opens, so a bind made during a screen's setup
      // already finds them.
      ServiceController<OpenVPNService> vpn = vpnHost(app);
      VPNProfileActivity profiles = open(VPNProfileActivity.class,
          new Intent(app, VPNProfileActivity.class));
      ViewGroup list = profiles.findViewById(R.id.rv_vpn_profiles);
      // Rows appear only after the panel's replies come back on background threads, so the looper
      // is run until both rows are bound.
      assertTrue("the panel's profiles are listed",
          TvHost.idleUntil(() -> row(list, "Panel-de") != null && row(list, "Panel-nl") != null, 30_000));
      ServerListModel de = null;
      // The list shows "Panel-de" while the store holds the server name "panel-de". If several
      // rows match, the loop keeps the last one.
      for (ServerListModel p : new VPNProfileDatabase(app).getAllVPNProfile()) if (p.getServerName().equals("panel-de")) de = p;
      assertNotNull(de);
      // Panel profiles are stored with type sbp and with the credentials the panel gives that
      // profile.
      assertEquals("sbp", de.getType());
      assertEquals("vpnuser2", de.getVpnUserName());
      assertEquals("vpnpass2", de.getVpnPassword());

      row(list, "Panel-de").performClick();
      // The row click only records the started Intent, so the test opens LaunchVPN from it itself.
      Intent launch = shadowOf(app).getNextStartedActivity();
      assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
      LaunchVPN screen = open(LaunchVPN.class, launch);
      // The screen already shows connecting before consent is given.
      assertEquals(app.getString(R.string.state_connecting), status(screen));

      // Android's VPN consent screen (VpnService.prepare): the user allows the app's VPN.
      Intent[] consent = new Intent[1];
      // A one-element array carries the consent intent out of the lambda, since a lambda can
      // capture only effectively final locals.
      assertTrue("the VPN consent is asked", TvHost.idleUntil(() -> (consent[0] = vpnConsent(screen)) != null, 30_000));
      // Delivering RESULT_OK as the activity result is how the user's allow reaches LaunchVPN.
      shadowOf(screen).receiveResult(consent[0], Activity.RESULT_OK, new Intent());
      assertTrue("the app starts the VPN service", TvHost.idleUntil(() -> deliverStarts(app, vpn), 30_000));
      // Both the process-wide VpnStatus and the screen's text must agree. A state reported before
      // the screen has updated does not end the poll.
      assertTrue("connected", TvHost.idleUntil(() -> VpnStatus.isVPNActive()
          && app.getString(R.string.state_connected).equals(status(screen)), 30_000));
      assertEquals(R.drawable.icon_vpn_status_connected, statusIcon(screen));
      assertEquals(View.GONE, screen.findViewById(R.id.ll_tab_to_connect).getVisibility());

      // The same circular container that started the connection is pressed again to stop it.
      screen.findViewById(R.id.circularProgressContainer).performClick();
      assertTrue("disconnected", TvHost.idleUntil(() -> !VpnStatus.isVPNActive()
          && app.getString(R.string.state_stopped).equals(status(screen)), 10_000));
      assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tab_to_connect).getVisibility());
    }
  }

  /** A stored profile as ImportVPNActivity stores a device profile, read back from the store. */
  private static ServerListModel stored(Application app, String name, File ovpn) {
    // Fields as a device import sets them: auth required, not remembered, user id 0, with fixed
    // credentials.
    ServerListModel p = new ServerListModel();
    p.setServerName(name);
    p.setFileNameOVPN(name + ".ovpn");
    p.setServerFilePath(ovpn.getPath());
    p.setAuthRequired("1");
    p.setRemember("0");
    p.setUserId("0");
    p.setType("device");
    p.setVpnUserName("user");
    p.setVpnPassword("secret");
    ArrayList<ServerListModel> one = new ArrayList<>();
    one.add(p);
    VPNProfileDatabase db = new VPNProfileDatabase(app);
    db.addVpnProfile(one);
    // Returns the row read back from the store rather than p, so LaunchVPN gets the profile as the
    // store holds it. If a name was stored twice, the first matching row wins.
    for (ServerListModel s : db.getAllVPNProfile()) if (s.getServerName().equals(name)) return s;
    throw new AssertionError(name + " not stored");
  }

  private static LaunchVPN launch(Application app, ServerListModel profile) {
    // Extras as the profile list's adapter passes them: launchFrom "adapter" and the profile's own
    // type.
    Intent intent = new Intent(app, LaunchVPN.class).putExtra("vpnProfile", profile)
        .putExtra("launchFrom", "adapter").putExtra("profileTypeSBPOrDevice", profile.getType());
    return open(LaunchVPN.class, intent);
  }

  @Test
  public void profileWhoseFileIsGoneOrLacksACaDoesNotConnect() throws Exception {
    Application app = TvHost.tv();
    vpnHost(app);
    // The file is never written, so the stored path points at nothing. The toast and the stopped
    // state are asserted straight after setup, with no idling, so LaunchVPN reports them during
    // its start.
    LaunchVPN gone = launch(app, stored(app, "gone", new File(app.getFilesDir(), "gone.ovpn")));
    assertEquals("gone profile not found.", ShadowToast.getTextOfLatestToast());
    assertEquals(app.getString(R.string.state_stopped), status(gone));
    assertEquals(View.VISIBLE, gone.findViewById(R.id.ll_tab_to_connect).getVisibility());

    File noCa = new File(app.getFilesDir(), "noca.ovpn");
    // The config has a remote and auth-user-pass but no ca block, which the profile check refuses
    // with the no-CA message.
    Files.writeString(noCa.toPath(), "client\ndev tun\nproto udp\nremote vpn.example.invalid 1194\nauth-user-pass\n");
    LaunchVPN refused = launch(app, stored(app, "noca", noCa));
    assertTrue("the profile check refuses it", TvHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10_000));
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.config_error_found), shadowOf(error).getTitle().toString());
    assertEquals(app.getString(R.string.stubs_vpn_no_ca), shadowOf(error).getMessage().toString());
    // Confirming the error dialog is what makes the screen finish.
    error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(TvHost.idleUntil(refused::isFinishing, 5_000));
  }

  @Test
  public void statusFollowsAStopThatHappenedWhileTheScreenWasAway() throws Exception {
    Application app = TvHost.tv();
    ServiceController<OpenVPNService> vpn = vpnHost(app);
    File ovpn = new File(app.getFilesDir(), "home.ovpn");
    // Unlike noca, this config includes a ca block, so it passes the profile check.
    Files.writeString(ovpn.toPath(), "client\ndev tun\nproto udp\nremote 127.0.0.1 1194\nauth-user-pass\n<ca>\n"
        + "-----BEGIN CERTIFICATE-----\nMIIBszCCAVmgAwIBAgIU\n-----END CERTIFICATE-----\n</ca>\n");
    LaunchVPN screen = launch(app, stored(app, "home", ovpn));
    // launch added this screen's controller last, so it is taken from the end of opened to drive
    // its lifecycle by hand.
    ActivityController<?> controller = opened.get(opened.size() - 1);
    Intent[] consent = new Intent[1];
    assertTrue("the VPN consent is asked", TvHost.idleUntil(() -> (consent[0] = vpnConsent(screen)) != null, 30_000));
    shadowOf(screen).receiveResult(consent[0], Activity.RESULT_OK, new Intent());
    assertTrue("the app starts the VPN service", TvHost.idleUntil(() -> deliverStarts(app, vpn), 30_000));
    assertTrue("connected", TvHost.idleUntil(() -> app.getString(R.string.state_connected).equals(status(screen)), 30_000));

    // The user leaves the screen, the VPN is stopped meanwhile (its notification's disconnect), and the user returns.
    controller.pause().stop();
    // The disconnect arrives as a start with the DISCONNECT_VPN action and start id 2, while the
    // screen is stopped.
    vpn.get().onStartCommand(new Intent(app, OpenVPNService.class).setAction(OpenVPNService.DISCONNECT_VPN), 0, 2);
    // restart then resume runs onRestart, onStart and onResume. The screen must show the current
    // state on its return, because the stop happened while it was stopped.
    controller.restart().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app.getString(R.string.state_stopped), status(screen));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tab_to_connect).getVisibility());
  }
}
