/*
 * Checks LoginActivity's form, opened with the Intent the splash builds, against local servers
 * that StandIn starts. The panel and activation tests point AppConst's static URLs at those
 * servers, press login, wait for the refusal toast, and then check that no user was stored and no
 * activity started. The third test leaves the server field empty and expects the toast straight
 * away and no stored server URL. These URLs and the login type are statics of the app, so
 * resetSettings puts them back after each test, so later tests in the same JVM start from the same
 * values.
 */
package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity;
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import com.dalredor.megatvsapphiretvboxapp.utils.Common;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 1: adding a playlist from the login form. The panel and the activation server refuse, so nothing is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class LoginTest {
  @After
  public void resetSettings() {
    AppConst.SBP_PANEL_BASE_URL = "";
    AppConst.ACTIVATION_URL = "";
    AppConst.LOGIN_TYPE = AppConst.TYPE_API;
  }

  /** The Intent SplashActivityHelper.proceedToActivity("login") builds. */
  private static LoginActivity openLogin(Application app) {
    // All three extras are empty strings, as the splash passes them.
    Intent intent = new Intent(app, LoginActivity.class).putExtra(AppConst.INTENT_TITLE, "")
        .putExtra(AppConst.INTENT_MESSAGE, "").putExtra(AppConst.INTENT_IMAGE, "");
    return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
  }

  private static void type(LoginActivity login, int id, String text) {
    ((EditText) login.findViewById(id)).setText(text);
  }

  private static boolean toastIs(String text) {
    // Only the latest toast is compared, so an earlier one with the same text can't satisfy a
    // later wait. With no toast at all, equals gives false.
    return text.equals(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void loginWithTheFormIsRefusedAtThePanel() throws Exception {
    Application app = TvHost.tv();
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json");
        StandIn portal = StandIn.start("PortalServer.java", "portal-data.json")) {
      AppConst.SBP_PANEL_BASE_URL = panel.url();
      LoginActivity login = openLogin(app);
      type(login, R.id.et_any_name, "Home");
      type(login, R.id.et_username, "demo");
      type(login, R.id.et_password, "demo123");
      // Host and port with no scheme, as typed into the field.
      type(login, R.id.et_server_url, "127.0.0.1:" + portal.port);
      login.findViewById(R.id.btn_login).performClick();

      // The text is resolved from resources, so the expectation follows the test's locale.
      String refusal = app.getString(R.string.could_not_connect);
      assertTrue("the panel's unsigned DNS reply is refused", TvHost.idleUntil(() -> toastIs(refusal), 30_000));
      assertTrue(new MultiUserDBHandler(app).getAllUsers().isEmpty());
      // -1 from getUserID means no user is selected.
      assertEquals(-1, Common.INSTANCE.getUserID(app));
      assertNull(shadowOf(app).getNextStartedActivity());
      // The refusal leaves the login screen open rather than finishing it.
      assertFalse(login.isFinishing());
    }
  }

  @Test
  public void activationCodeIsRefusedByTheActivationServer() throws Exception {
    Application app = TvHost.tv();
    try (StandIn activation = StandIn.start("ActivationServer.java")) {
      AppConst.ACTIVATION_URL = activation.url();
      LoginActivity login = openLogin(app);
      // The activation-code option is chosen first, so that the code field is the one the login
      // button reads.
      login.findViewById(R.id.rb_activation_code).performClick();
      type(login, R.id.et_activation_code, "123456");
      login.findViewById(R.id.btn_login).performClick();

      String refusal = app.getString(R.string.activation_code_has_been_expired);
      assertTrue(TvHost.idleUntil(() -> toastIs(refusal), 30_000));
      assertTrue(new MultiUserDBHandler(app).getAllUsers().isEmpty());
      assertNull(shadowOf(app).getNextStartedActivity());
    }
  }

  @Test
  public void formWithoutServerIsNotSent() {
    Application app = TvHost.tv();
    LoginActivity login = openLogin(app);
    type(login, R.id.et_any_name, "Home");
    type(login, R.id.et_username, "demo");
    type(login, R.id.et_password, "demo123");
    login.findViewById(R.id.btn_login).performClick();

    // There is no wait here, because the missing server is caught on the click, before any
    // request, so its toast is already the latest.
    assertTrue(toastIs(app.getString(R.string.start_enter_server_url_error)));
    // An empty stored server URL shows that the form's values were not saved.
    assertEquals("", app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
        .getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, ""));
  }
}
