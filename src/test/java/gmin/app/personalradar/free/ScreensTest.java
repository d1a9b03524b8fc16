/*
 * Drives ScanListAct under Robolectric to add, edit, hide and delete peers and saved points, and
 * to pick the alert sound and volume, checking both the screens and the database. main() builds
 * the started main screen. open() takes the next for-result request from a screen and builds the
 * target activity from it. done() clicks a button, expects an OK finish and hands that result back
 * to the caller. open() keeps its request in req and done() replies with req.intent, so a test
 * that nests an editor inside the management screen must save the outer request and restore it
 * before closing that screen. texts() flattens a view tree to "text|" pieces for the list
 * assertions.
 */
package gmin.app.personalradar.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.Prefs;
import gmin.app.personalradar.free.map.LocationService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Peers, saved points and the alert sound from ScanListAct's buttons and rows, and the editors' refusals. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  final Application APP = RuntimeEnvironment.getApplication();
  /**
   * Set by each open(); done() replies to this request, so it must still be the request that
   * started the screen being closed.
   */
  IntentForResult req;

  /**
   * The last location is one shared object that outlives each test; managePoints sets it to
   * 52.5/13.25, and editorsRefuseBadInputAndNewRowsHaveNoDelete relies on 0,0 meaning "no fix
   * yet".
   */
  @After
  public void noFix() {
    LocationService.getLastLocation().setLatitude(0);
    LocationService.getLastLocation().setLongitude(0);
  }

  /** The main screen after a normal start: location granted, nick set. */
  static ScanListAct main() {
    Application APP = RuntimeEnvironment.getApplication();
    // Permissions and the stored value are set before the activity is built, because they must
    // already be there when onCreate and onResume run.
    shadowOf(APP).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
    Prefs.put(APP, APP.getString(R.string.emer_event_type_name_adminPass), "Tester");
    // setup() takes the activity through create, start and resume.
    return Robolectric.buildActivity(ScanListAct.class).setup().get();
  }

  /**
   * Walks the tree depth-first and returns each TextView's text followed by "|", without entering
   * it; EditText and CheckBox count as TextViews. Visibility is not checked, so "" means the tree
   * holds no TextView at all. For example, a list with one row that holds the label "Anna" and a
   * non-text button gives "Anna|".
   */
  static String texts(View v) {
    if (v instanceof TextView) return ((TextView) v).getText() + "|";
    String s = "";
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
    return s;
  }

  /** Builds the screen that from started for the request code; the request stays in req. */
  <T extends Activity> T open(Activity from, Class<T> cls, int code) {
    // Consumes the oldest pending for-result start; if nothing was started, req is null and the
    // next line fails.
    req = shadowOf(from).getNextStartedActivityForResult();
    assertEquals(code, req.requestCode);
    assertEquals(cls.getName(), req.intent.getComponent().getClassName());
    return Robolectric.buildActivity(cls, req.intent).setup().get();
  }

  /** Clicks view id of a screen, which must then finish with OK, handed back to from. */
  void done(Activity screen, int id, Activity from) {
    screen.findViewById(id).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // The shadow finds the request code by matching req.intent against the earlier start, so a
    // stale req delivers the result to the wrong request.
    shadowOf(from).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
  }

  static void type(Activity a, int id, String s) {
    ((EditText) a.findViewById(id)).setText(s);
  }

  static View row(Activity a, int list, int i) {
    // Rows are direct children of the list container, so i counts from the top row; in these tests
    // child 1 of a row opens its editor.
    return ((ViewGroup) a.findViewById(list)).getChildAt(i);
  }

  @Test
  public void managePeers() {
    ScanListAct main = main();
    main.findViewById(R.id.btn_peers).performClick();
    PeersMgmtAct mgmt = open(main, PeersMgmtAct.class, 9091);
    // Opening the editor overwrites req, so the management screen's own request is kept for
    // closing it later.
    IntentForResult mgmtReq = req;
    mgmt.findViewById(R.id.btnPeerAdd).performClick();
    EditPeerAct edit = open(mgmt, EditPeerAct.class, 9191);
    // A "pi" of -1 marks a new peer; the management screen sends 9191 for its editor, whereas the
    // main screen sends 9091.
    assertEquals(-1L, edit.getIntent().getLongExtra("pi", 0));
    type(edit, R.id.etPeerName, "Anna");
    type(edit, R.id.etPeerDevice, "Pixel-A");
    done(edit, R.id.btnPeerSave, mgmt);
    // The management list shows "name (device)"; the main list (below) shows only the name.
    assertEquals("Anna (Pixel-A)|", texts(mgmt.findViewById(R.id.peersList)));
    req = mgmtReq;
    done(mgmt, R.id.btnPeersClose, main);
    assertEquals("Anna|", texts(main.findViewById(R.id.peer_list)));

    // edit from the main row: rename and hide
    ((ViewGroup) row(main, R.id.peer_list, 0)).getChildAt(1).performClick();
    // The editor opened from a main-screen row uses 9091, the same code as the management screen,
    // and its fields are filled from the stored peer.
    edit = open(main, EditPeerAct.class, 9091);
    assertEquals("Pixel-A", ((EditText) edit.findViewById(R.id.etPeerDevice)).getText().toString());
    type(edit, R.id.etPeerName, "Bob");
    ((CheckBox) edit.findViewById(R.id.cbPeerShown)).setChecked(false);
    done(edit, R.id.btnPeerSave, main);
    // Clearing "shown" takes the peer off the main list but, as the next check shows, keeps it in
    // the database.
    assertEquals("", texts(main.findViewById(R.id.peer_list)));

    // the hidden peer stays in the management list, and is deleted there
    main.findViewById(R.id.btn_peers2).performClick();
    mgmt = open(main, PeersMgmtAct.class, 9091);
    mgmtReq = req;
    // A hidden peer gets the " - hidden" suffix; here, unlike from the main list, clicking the
    // whole row opens the editor.
    assertEquals("Bob (Pixel-A) - hidden|", texts(mgmt.findViewById(R.id.peersList)));
    row(mgmt, R.id.peersList, 0).performClick();
    edit = open(mgmt, EditPeerAct.class, 9191);
    done(edit, R.id.btnPeerDelete, mgmt);
    assertEquals("", texts(mgmt.findViewById(R.id.peersList)));
    // Finishing without the close button still reports OK, so the result code was set earlier.
    mgmt.finish();
    assertEquals(Activity.RESULT_OK, shadowOf(mgmt).getResultCode());
    // The deletion is checked in the database too, not only in the list.
    assertTrue(AlarmListLoader.loadPeers(APP, new ContactDbHelper(APP)).isEmpty());
  }

  @Test
  public void managePoints() {
    ScanListAct main = main();
    main.findViewById(R.id.btn_add_poi).performClick();
    EditPOIAct edit = open(main, EditPOIAct.class, 9092);
    // A new point is marked by the String "-1", while an existing point is sent as a Long (checked
    // below).
    assertEquals("-1", req.intent.getExtras().get("pid"));
    // "Here" copies this shared last location into the editor's coordinate fields.
    LocationService.getLastLocation().setLatitude(52.5);
    LocationService.getLastLocation().setLongitude(13.25);
    edit.findViewById(R.id.btnPoiHere).performClick();
    edit.findViewById(R.id.btnPoiSave).performClick();
    // Saving without a name sets an error on the name field and keeps the editor open.
    assertNotNull(((EditText) edit.findViewById(R.id.etPoiName)).getError());
    assertFalse(edit.isFinishing());
    type(edit, R.id.etPoiName, "Home");
    done(edit, R.id.btnPoiSave, main);
    assertEquals("Home|", texts(main.findViewById(R.id.poi_list)));

    ((ViewGroup) row(main, R.id.poi_list, 0)).getChildAt(1).performClick();
    edit = open(main, EditPOIAct.class, 9092);
    assertTrue(req.intent.getExtras().get("pid") instanceof Long);
    assertEquals("13.25", ((EditText) edit.findViewById(R.id.etPoiLon)).getText().toString());
    // "48,1x" is refused, while "48,1" is then accepted with a comma as the decimal separator and
    // stored as 48.1.
    type(edit, R.id.etPoiLat, "48,1x");
    edit.findViewById(R.id.btnPoiSave).performClick();
    assertNotNull(((EditText) edit.findViewById(R.id.etPoiLat)).getError());
    type(edit, R.id.etPoiLat, "48,1");
    type(edit, R.id.etPoiName, "Work");
    done(edit, R.id.btnPoiSave, main);
    assertEquals("Work|", texts(main.findViewById(R.id.poi_list)));
    // get(0) is the only point, since the edit replaced "Home" rather than adding a row.
    assertEquals(48.1, AlarmListLoader.loadAll(APP, new ContactDbHelper(APP)).get(0).getValues().getAsDouble("lat"), 1e-9);

    ((ViewGroup) row(main, R.id.poi_list, 0)).getChildAt(1).performClick();
    edit = open(main, EditPOIAct.class, 9092);
    done(edit, R.id.btnPoiDelete, main);
    assertEquals("", texts(main.findViewById(R.id.poi_list)));
  }

  @Test
  public void editorsRefuseBadInputAndNewRowsHaveNoDelete() {
    // An intent with no "pid" opens an empty editor whose delete button is gone.
    EditPOIAct poi = Robolectric.buildActivity(EditPOIAct.class, new Intent(APP, EditPOIAct.class)).setup().get();
    assertEquals(View.GONE, poi.findViewById(R.id.btnPoiDelete).getVisibility());
    // With the last location at 0,0, "Here" sets an error and leaves latitude empty.
    poi.findViewById(R.id.btnPoiHere).performClick(); // no fix yet
    assertNotNull(((EditText) poi.findViewById(R.id.etPoiLat)).getError());
    assertEquals("", ((EditText) poi.findViewById(R.id.etPoiLat)).getText().toString());
    type(poi, R.id.etPoiName, "X");
    type(poi, R.id.etPoiLat, "10");
    // A latitude of 10 passes, but a longitude of 181 is out of range and gets an error.
    type(poi, R.id.etPoiLon, "181");
    poi.findViewById(R.id.btnPoiSave).performClick();
    assertNotNull(((EditText) poi.findViewById(R.id.etPoiLon)).getError());
    EditPeerAct peer = Robolectric.buildActivity(EditPeerAct.class, new Intent().putExtra("pi", -1L)).setup().get();
    assertEquals(View.GONE, peer.findViewById(R.id.btnPeerDelete).getVisibility());
    // A name of only spaces counts as empty.
    type(peer, R.id.etPeerName, "  ");
    peer.findViewById(R.id.btnPeerSave).performClick();
    assertNotNull(((EditText) peer.findViewById(R.id.etPeerName)).getError());
    assertFalse(poi.isFinishing() || peer.isFinishing());
    ContactDbHelper db = new ContactDbHelper(APP);
    // Neither refused save wrote a row.
    assertTrue(AlarmListLoader.loadAll(APP, db).isEmpty() && AlarmListLoader.loadPeers(APP, db).isEmpty());
  }

  @Test
  public void alertSoundAndVolume() {
    ScanListAct main = main();
    main.findViewById(R.id.btn_volume).performClick();
    // The volume and sound buttons both start ConfigAct with a plain start, not for a result.
    assertEquals(ConfigAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    main.findViewById(R.id.btn_sound).performClick();
    ConfigAct cfg = Robolectric.buildActivity(ConfigAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
    cfg.findViewById(R.id.btnConfigSound).performClick();
    // The sound button opens the system ringtone picker for notification sounds, preset to the
    // stored URI.
    req = shadowOf(cfg).getNextStartedActivityForResult();
    assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, req.intent.getAction());
    assertEquals(RingtoneManager.TYPE_NOTIFICATION, req.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
    String key = APP.getString(R.string.prefkey_global_event_sound);
    assertEquals(Prefs.get(APP, key), req.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI).toString());
    Uri picked = Uri.parse("content://media/internal/audio/media/7");
    shadowOf(cfg).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
    // An OK result stores the picked URI at once and shows it on the screen.
    assertEquals(picked.toString(), Prefs.get(APP, key));
    assertTrue(texts(cfg.findViewById(R.id.tvConfigSound)).contains(picked.toString()));

    SeekBar bar = cfg.findViewById(R.id.sbConfigVolume);
    // The bar's range is the music stream's maximum volume.
    assertEquals(((AudioManager) APP.getSystemService(AudioManager.class)).getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
    assertEquals(7, bar.getProgress()); // the seeded default
    // Moving the bar stores the new value immediately as the string "3" and updates the label.
    bar.setProgress(3);
    assertEquals("3", Prefs.get(APP, APP.getString(R.string.prefkey_global_event_sound_volume)));
    assertTrue(texts(cfg.findViewById(R.id.tvConfigVolume)).contains("3"));
  }
}
