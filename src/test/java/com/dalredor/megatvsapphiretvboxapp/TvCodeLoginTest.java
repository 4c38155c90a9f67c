package com.dalredor.megatvsapphiretvboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginActivity;
import com.dalredor.megatvsapphiretvboxapp.activity.LoginWithMobileActivity;
import com.dalredor.megatvsapphiretvboxapp.database.MultiUserDBHandler;
import com.dalredor.megatvsapphiretvboxapp.utils.AppConst;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 2: logging in with a code shown on the TV. The screen asks the panel for a code; the panel stand-in never
 * signs its reply, so the app refuses it (the signature check stays in force): no code, no QR, no polling.
 * (Retrofit hands its callbacks to the main thread only on Android's VM; on this host they run on OkHttp's thread,
 * where the screen's refusal toast cannot be shown, so the test looks at the screen, not at the toast.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
public class TvCodeLoginTest {
  @After
  public void resetSettings() {
    AppConst.SBP_PANEL_BASE_URL = "";
  }

  /** The login form's "login with mobile" button, then the screen it starts. */
  private static LoginWithMobileActivity openFromTheLoginForm(Application app) {
    Intent loginIntent = new Intent(app, LoginActivity.class).putExtra(AppConst.INTENT_TITLE, "")
        .putExtra(AppConst.INTENT_MESSAGE, "").putExtra(AppConst.INTENT_IMAGE, "");
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
    login.findViewById(R.id.btn_login_with_mobile).performClick();
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(LoginWithMobileActivity.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(LoginWithMobileActivity.class, next).setup().get();
  }

  @Test
  public void theUnsignedCodeFromThePanelIsRefused() throws Exception {
    Application app = TvHost.tv();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07e5b16");
    try (StandIn panel = StandIn.start("PanelServer.java", "panel-data.json")) {
      AppConst.SBP_PANEL_BASE_URL = panel.url();
      LoginWithMobileActivity screen = openFromTheLoginForm(app);
      Dialog loader = ShadowDialog.getLatestDialog();
      assertTrue("the screen waits for the panel", loader instanceof LoginWithMobileActivity.CustomDialogProgressLoader);
      String code = screen.getRandomFirebase();
      assertTrue(code.matches("\\d{6}"));

      assertTrue("the panel answers", TvHost.idleUntil(() -> !loader.isShowing(), 30_000));
      TextView shown = screen.findViewById(R.id.tv_your_code);
      TextView countdown = screen.findViewById(R.id.tv_refresh_code_sec);
      String countdownBefore = countdown.getText().toString();
      TvHost.idleUntil(() -> false, 1_500);
      assertFalse("the unsigned code is not shown", code.contentEquals(shown.getText()));
      assertNull("no QR", ((ImageView) screen.findViewById(R.id.iv_qr_code)).getDrawable());
      assertEquals("no poll: the 5 s verify countdown does not run", countdownBefore, countdown.getText().toString());
      assertTrue(new MultiUserDBHandler(app).getAllUsers().isEmpty());
      assertNull(shadowOf(app).getNextStartedActivity());
    }
  }
}
