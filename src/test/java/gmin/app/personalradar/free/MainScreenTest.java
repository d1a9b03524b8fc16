/*
 * Robolectric tests that drive ScanListAct through its start-up, its settings buttons and boxes,
 * its reset of alert levels and its permission prompts. Each test first writes state (Prefs
 * values, the "athp" and "japf" shared preferences, rows in ContactDbHelper's tables), then builds
 * an activity with open() and checks its views, the stored values and the activities or services
 * it starts. The activity reads its settings when it is built, so building a second activity is
 * how a test shows that a value survives a restart. Location and nearby-wifi permissions are
 * granted before every test, and a test that needs one refused denies it again.
 */
package gmin.app.personalradar.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.ListItem;
import app.widget.Prefs;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, its settings and its permission handling. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  /**
   * Every helper and assertion reads and writes prefs, permissions and the database through this
   * one application context.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Runs before each test so the activity's location check passes at start and no explanation
   * dialog covers the screen.
   */
  @Before
  public void grantLocation() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
  }

  /**
   * setup() takes the activity through create, start and resume, so anything it launches or shows
   * at start is already recorded when this returns.
   */
  private ScanListAct open() {
    return Robolectric.buildActivity(ScanListAct.class).setup().get();
  }

  /**
   * The nick is stored under the key named by R.string.emer_event_type_name_adminPass, the key
   * ScanListAct reads the nick from.
   */
  private void setNick(String nick) {
    Prefs.put(app, app.getString(R.string.emer_event_type_name_adminPass), nick);
  }

  @Test
  public void opensWithListsAndBoxesAndAsksForAnIdWithoutNick() {
    // The fourth argument of addPeer is the shown flag, so only the first peer counts, and the
    // peer list expects one row.
    ScanServiceTest.addPeer(app, "Anna", "Anna-phone", 1, 0);
    ScanServiceTest.addPeer(app, "Hidden", "Hidden-phone", 0, 0);
    ContentValues point = new ContentValues();
    point.put(app.getString(R.string.fieldName), "Home");
    new ContactDbHelper(app).getWritableDatabase().insert(ContactDbHelper.POINTS, null, point);
    ScanListAct a = open();
    // With no nick stored, the activity asks for one through DevIDdlgAct, for a result with
    // request code 1224 and the extra "md" set to 1.
    IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(DevIDdlgAct.class.getName(), ask.intent.getComponent().getClassName());
    assertEquals(1224, ask.requestCode);
    assertEquals(1, ask.intent.getIntExtra("md", -1));
    assertEquals(1, ((LinearLayout) a.findViewById(R.id.peer_list)).getChildCount());
    assertEquals(1, ((LinearLayout) a.findViewById(R.id.poi_list)).getChildCount());
    // Defaults on a first start: the sound box is checked, the notify box is not, and the start
    // button shows the start icon because no scan runs.
    assertTrue(((CheckBox) a.findViewById(R.id.chk_sound)).isChecked());
    assertFalse(((CheckBox) a.findViewById(R.id.chk_notify)).isChecked());
    assertEquals(R.drawable.ic_start, shadowOf(((ImageView) a.findViewById(R.id.btn_start)).getDrawable()).getCreatedFromResId());
  }

  @Test
  public void nickOfFourOrMoreIsShownAndShorterOneAsksAgain() {
    // A three-letter nick counts as missing and the ID request comes again; four letters skip it,
    // and the nick is shown.
    setNick("Yod");
    assertEquals(1224, shadowOf(open()).getNextStartedActivityForResult().requestCode);
    setNick("Yoda");
    ScanListAct a = open();
    assertNull(shadowOf(a).getNextStartedActivityForResult());
    assertEquals("Yoda", ((TextView) a.findViewById(R.id.tv_nick)).getText().toString());
  }

  @Test
  public void themeButtonWrapsFromSixToZeroAndRestarts() {
    setNick("Yoda");
    // "ati" in the "athp" preferences is the theme index; 6 is the highest (labelled Graphite),
    // and one click wraps it to 0 (Blue).
    app.getSharedPreferences("athp", 0).edit().putInt("ati", 6).commit();
    ScanListAct a = open();
    assertEquals("Graphite", ((Button) a.findViewById(R.id.btn_theme)).getText().toString());
    a.findViewById(R.id.btn_theme).performClick();
    // The restart is posted with a delay, so the main looper is advanced 300 ms before checking
    // that the activity finished and relaunched itself.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(0, app.getSharedPreferences("athp", 0).getInt("ati", -1));
    assertTrue(a.isFinishing());
    assertEquals(ScanListAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    // A new activity reads the stored index 0 and labels the button with that theme's name.
    assertEquals("Blue", ((Button) open().findViewById(R.id.btn_theme)).getText().toString());
  }

  @Test
  public void unitButtonTogglesTheStoredUnit() {
    setNick("Yoda");
    Button unit = open().findViewById(R.id.btn_unit);
    // The unit pref holds "0" for km and "1" for mi; each click flips the value and relabels the
    // button to match.
    unit.performClick();
    assertEquals("1", Prefs.get(app, app.getString(R.string.pref_units)));
    assertEquals("mi", unit.getText().toString());
    unit.performClick();
    assertEquals("0", Prefs.get(app, app.getString(R.string.pref_units)));
    assertEquals("km", unit.getText().toString());
  }

  @Test
  public void unitButtonLeavesANonNumberAlone() {
    setNick("Yoda");
    // A stored value that is not a number is left unchanged by the click.
    Prefs.put(app, app.getString(R.string.pref_units), "x");
    open().findViewById(R.id.btn_unit).performClick();
    assertEquals("x", Prefs.get(app, app.getString(R.string.pref_units)));
  }

  @Test
  public void settingBoxesAreStoredAndShownOnTheNextStart() {
    setNick("Yoda");
    ScanListAct a = open();
    // One click on each box: sound starts checked and ends at "0", opt_a and tracking end at "1",
    // and opt_b ends unchecked.
    for (int id : new int[] {R.id.chk_sound, R.id.chk_opt_a, R.id.chk_opt_b, R.id.chk_tracking}) {
      a.findViewById(id).performClick();
    }
    assertEquals("0", Prefs.get(app, app.getString(R.string.prefkey_sound)));
    assertEquals("1", Prefs.get(app, app.getString(R.string.prefkey_opt_a)));
    assertEquals("1", Prefs.get(app, app.getString(R.string.prefkey_tracking)));
    // opt_b is stored as an int in the "japf" preferences rather than as a Prefs string like the
    // other boxes.
    assertEquals(0, app.getSharedPreferences("japf", 0).getInt(app.getString(R.string.prefkey_opt_b), -1));
    // A second activity must read each value back and show every box as the clicks left it.
    ScanListAct b = open();
    assertFalse(((CheckBox) b.findViewById(R.id.chk_sound)).isChecked());
    assertTrue(((CheckBox) b.findViewById(R.id.chk_opt_a)).isChecked());
    assertFalse(((CheckBox) b.findViewById(R.id.chk_opt_b)).isChecked());
    assertTrue(((CheckBox) b.findViewById(R.id.chk_tracking)).isChecked());
  }

  @Test
  public void alertBoxesRefuseWithoutNotificationPermission() {
    setNick("Yoda");
    ScanListAct a = open();
    // Without POST_NOTIFICATIONS, the notify click stores "0" and requests the permission with
    // code 3894; once granted, the alert-screen box stores "1".
    a.findViewById(R.id.chk_notify).performClick();
    assertEquals("0", Prefs.get(app, app.getString(R.string.prefkey_notify)));
    assertEquals(3894, shadowOf(a).getLastRequestedPermission().requestCode);
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    a.findViewById(R.id.chk_alert_screen).performClick();
    assertEquals("1", Prefs.get(app, app.getString(R.string.prefkey_alert_screen)));
  }

  /**
   * Maps each peer's id, as a string key, to the alert level in its scanlog effect column, read
   * fresh from the database through AlarmListLoader.
   */
  private ContentValues levels() {
    ContactDbHelper db = new ContactDbHelper(app);
    ContentValues levels = new ContentValues();
    for (ListItem item : AlarmListLoader.loadPeers(app, db)) {
      levels.put("" + item.getId(), item.getValues().getAsInteger(app.getString(R.string.db_scanlog_effect)));
    }
    return levels;
  }

  /**
   * The full-screen shadow lets every start check pass. The shown peer starts at level 0 and the
   * hidden one at level 1, so reset can be seen to change only listed peers.
   */
  @Test
  @Config(shadows = ScanServiceTest.FullScreenGranted.class)
  public void resetButtonClearsListedAlertLevelsAndCancelsTheBeepAndHoldsWhileThePeerStays() {
    setNick("Yoda");
    long anna = ScanServiceTest.addPeer(app, "Anna", "Anna-phone", 1, 0);
    long hidden = ScanServiceTest.addPeer(app, "Hidden", "Hidden-phone", 0, 1);
    ScanServiceTest.allowStart(app);
    ScanListAct a = open();
    a.findViewById(R.id.btn_start).performClick();
    // The scan service is built from the start intent the button actually sent, so it runs with
    // that intent's action and extras.
    Intent start = ScanServiceTest.started(app, P2PBgService2.class, "P2PBgSrvc2:start").get(0);
    ServiceController<P2PBgService2> scan = Robolectric.buildService(P2PBgService2.class, start).create().startCommand(0, 1);
    ScanServiceTest.peers(app, "Anna-phone");
    // Once the scan sees the shown peer's device, its level rises to 1 and one "BPT" beep start is
    // sent.
    assertEquals(1, (int) levels().getAsInteger("" + anna));
    assertEquals(1, ScanServiceTest.started(app, ServiceScanBeep.class, "BPT").size());

    // Cleared so that the next started service is the one sent by the reset click.
    shadowOf(app).clearStartedServices();
    a.findViewById(R.id.btn_reset_alerts).performClick();
    // Reset puts the listed peer back to 0, leaves the hidden peer at 1, shows the radar icon in
    // the row and sends "BCL" to ServiceScanBeep.
    assertEquals(0, (int) levels().getAsInteger("" + anna));
    assertEquals(1, (int) levels().getAsInteger("" + hidden));
    LinearLayout row = (LinearLayout) ((LinearLayout) a.findViewById(R.id.peer_list)).getChildAt(0);
    assertEquals(R.drawable.ic_radar_white_24dp, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
    Intent beep = shadowOf(app).getNextStartedService();
    assertEquals(ServiceScanBeep.class.getName(), beep.getComponent().getClassName());
    assertEquals("BCL", beep.getAction());

    // While the device stays in range after a reset, the level stays at 0 and no new beep starts.
    ScanServiceTest.peers(app, "Anna-phone");
    assertEquals(0, (int) levels().getAsInteger("" + anna));
    assertTrue(ScanServiceTest.started(app, ServiceScanBeep.class, "BPT").isEmpty());
    // An empty peer list means the device left, which lowers the level to -1.
    ScanServiceTest.peers(app);
    assertEquals(-1, (int) levels().getAsInteger("" + anna));
    scan.destroy();
  }

  @Test
  public void missingLocationIsExplainedThenRequested() {
    // With location denied, the activity first shows an explaining dialog; only its OK button,
    // after the looper runs, leads to the request with code 3895.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ScanListAct a = open();
    ShadowDialog.getLatestDialog().findViewById(R.id.btDlgMessage_OK).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3895, shadowOf(a).getLastRequestedPermission().requestCode);
  }

  @Test
  public void deniedNotificationRequestOpensItsSettings() {
    setNick("Yoda");
    ScanListAct a = open();
    String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
    // A granted result for code 3894 opens nothing; a denied one opens the app's notification
    // settings screen.
    a.onRequestPermissionsResult(3894, asked, new int[] {PackageManager.PERMISSION_GRANTED});
    assertNull(shadowOf(a).getNextStartedActivity());
    a.onRequestPermissionsResult(3894, asked, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
  }
}
