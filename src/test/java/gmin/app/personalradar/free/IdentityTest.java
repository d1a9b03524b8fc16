/*
 * Robolectric tests that drive DevIDdlgAct from start to finish. They cover saving the code and
 * device name with the eye button, refusing a short code, closing in view mode, and sending the
 * identity by both mail routes. The mail tests install a fake mail app and run the real
 * PhoneContactsListAct_v2. They feed its own result code and intent back to the dialog, so the
 * "iss" and "svi" handoff is tested the way the app runs it.
 */
package gmin.app.personalradar.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import app.widget.Prefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

/** Setting, mailing and viewing one's own identity in DevIDdlgAct. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Builds the dialog in the given mode and fills the code and device fields before any click.
   */
  private DevIDdlgAct open(int md, String code, String device) {
    Intent i = new Intent(app, DevIDdlgAct.class).putExtra("md", md);
    DevIDdlgAct a = Robolectric.buildActivity(DevIDdlgAct.class, i).setup().get();
    ((EditText) a.findViewById(R.id.editTextAdmnCode)).setText(code);
    ((EditText) a.findViewById(R.id.admPinBsName)).setText(device);
    return a;
  }

  private String setting(int key) {
    return Prefs.get(app, app.getString(key));
  }

  @Test
  public void eyeSavesTheIdStopsTheScanAndTheMainScreenShowsIt() {
    // Location and nearby Wi-Fi permissions are granted before the main screen starts, and its
    // first request for a result supplies the dialog's intent.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
    ScanListAct main = Robolectric.buildActivity(ScanListAct.class).setup().get();
    IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
    DevIDdlgAct d = Robolectric.buildActivity(DevIDdlgAct.class, ask.intent).setup().get();
    ((EditText) d.findViewById(R.id.editTextAdmnCode)).setText("ab/cde");
    ((EditText) d.findViewById(R.id.admPinBsName)).setText("Pixel 7");
    assertTrue(d.findViewById(R.id.img_eye).isEnabled());
    // Marks the scan as running in "japf" so the test can see the click set "scs" back to 0.
    // Started services are cleared so the stop command is the next service found.
    app.getSharedPreferences("japf", 0).edit().putInt("scs", 1).commit();
    shadowOf(app).clearStartedServices();
    d.findViewById(R.id.img_eye).performClick();
    // The slash is dropped, so "ab/cde" is stored as "abcde".
    assertEquals("abcde", setting(R.string.emer_event_type_name_adminPass));
    assertEquals("Pixel 7", setting(R.string.emer_event_type_name_bsName));
    assertEquals(0, app.getSharedPreferences("japf", 0).getInt("scs", -1));
    Intent stop = shadowOf(app).getNextStartedService();
    assertEquals(P2PBgService2.class.getName(), stop.getComponent().getClassName());
    assertEquals("P2PBgSrvc2:stop", stop.getAction());
    assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    assertTrue(d.isFinishing());
    // Handing the result back to the main screen must refresh tv_nick with the stored code.
    shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
    assertEquals("abcde", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
  }

  @Test
  public void aCodeShorterThanFiveSavesNothing() {
    // Without its slash, "ab/cd" has four characters, below the five required, so nothing is
    // stored and the dialog stays open.
    DevIDdlgAct d = open(DevIDdlgAct.setupMode, "ab/cd", "Pixel 7");
    d.findViewById(R.id.img_eye).performClick();
    assertEquals("", setting(R.string.emer_event_type_name_adminPass));
    assertFalse(d.isFinishing());
  }

  @Test
  public void viewModeEyeCloses() {
    DevIDdlgAct d = open(DevIDdlgAct.viewMode, "", "");
    d.findViewById(R.id.img_eye).performClick();
    assertTrue(d.isFinishing());
  }

  /**
   * Registers a fake activity that answers a mailto SENDTO and an rfc822 SEND, so the dialog finds
   * a mail app. READ_CONTACTS lets the picker load contacts at setup.
   */
  private void installMailApp() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
    pm.addActivityIfNotPresent(mailApp);
    IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
    sendTo.addDataScheme("mailto");
    IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "message/rfc822");
    for (IntentFilter f : new IntentFilter[] {sendTo, send}) {
      // Implicit intents resolve only to filters that include CATEGORY_DEFAULT.
      f.addCategory(Intent.CATEGORY_DEFAULT);
      pm.addIntentFilterForActivity(mailApp, f);
    }
  }

  /** Picks a popup route and returns the recipient picker request it starts. */
  private IntentForResult pickRoute(DevIDdlgAct d, int button) {
    d.findViewById(R.id.img_bt_internet).performClick();
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    // Runs pending main-looper work so the route's handler has started the picker before the
    // request is read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(d).getNextStartedActivityForResult();
  }

  /** Types the addresses into the real picker and hands its result back to the dialog. */
  private void answer(DevIDdlgAct d, IntentForResult pick, String typed) {
    PhoneContactsListAct_v2 p = Robolectric.buildActivity(PhoneContactsListAct_v2.class, pick.intent).setup().get();
    ((EditText) p.findViewById(R.id.etTypedMails)).setText(typed);
    p.findViewById(R.id.btnContactsOk).performClick();
    // Clears the activities recorded so far, so the next read sees only what the dialog starts in
    // answer to the result.
    shadowOf(app).clearNextStartedActivities();
    // The picker's own result code and intent are passed back, so an empty answer arrives as
    // RESULT_CANCELED.
    shadowOf(d).receiveResult(pick.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
  }

  @Test
  public void emailRouteSendsTheIdByMailSender() throws Exception {
    installMailApp();
    DevIDdlgAct d = open(DevIDdlgAct.setupMode, "ab/cde", "Pixel 7");
    IntentForResult pick = pickRoute(d, R.id.btnShareEmail);
    assertEquals(PhoneContactsListAct_v2.class.getName(), pick.intent.getComponent().getClassName());
    assertEquals(1, pick.intent.getIntExtra("ct", -1));
    // "svi" holds the dialog's internet button id, not the popup button clicked, and the picker
    // hands it back unchanged.
    assertEquals(R.id.img_bt_internet, pick.intent.getIntExtra("svi", -1));
    answer(d, pick, "x@y.z, q@r.s");
    Intent mail = shadowOf(d).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // The typed ", " separator becomes a plain comma in the mailto address list.
    assertEquals("mailto:x@y.z,q@r.s", mail.getDataString());
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("abcde") && mail.getStringExtra(Intent.EXTRA_TEXT).contains("Pixel 7"));
    assertTrue(d.isFinishing());
  }

  @Test
  public void nativeRouteUsesTheMailChooserAndNoRecipientsSendNothing() throws Exception {
    installMailApp();
    DevIDdlgAct d = open(DevIDdlgAct.setupMode, "ab/cde", "Pixel 7");
    IntentForResult pick = pickRoute(d, R.id.btnShareNative);
    assertEquals(2, pick.intent.getIntExtra("ct", -1));
    assertEquals(R.id.img_bt_mailer, pick.intent.getIntExtra("svi", -1));
    // With no typed address the picker cancels: nothing is sent and the dialog stays open, so the
    // same route can be answered again.
    answer(d, pick, "");
    assertNull(shadowOf(d).getNextStartedActivity());
    assertFalse(d.isFinishing());
    answer(d, pick, "x@y.z");
    Intent chooser = shadowOf(d).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("x@y.z", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    // a dialog recreated while the picker was open has no mail text and sends nothing
    DevIDdlgAct recreated = open(DevIDdlgAct.setupMode, "ab/cde", "Pixel 7");
    // The picker's answer goes straight to onActivityResult on a fresh dialog, which has built no
    // mail text, so nothing is started.
    recreated.onActivityResult(9032, Activity.RESULT_OK, new Intent().putExtra("iss", "x@y.z").putExtra("svi", R.id.img_bt_mailer));
    assertNull(shadowOf(recreated).getNextStartedActivity());
    assertFalse(recreated.isFinishing());
  }
}
