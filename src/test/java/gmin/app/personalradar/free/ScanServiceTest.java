/*
 * Robolectric tests for the scan's control path: the start button's checks in ScanListAct,
 * P2PBgService2's handling of wifi-direct peer changes, AlarmReceiver's minute rescans and the
 * service's stop action. The "scs" int in the "japf" preferences is the shared running flag: the
 * start click sets it, the stop click clears it, and the alarm and service read it. The static
 * helpers (addPeer, started, allowStart, peers) also serve the other test classes for inserting
 * peers, counting service starts, passing every start check and feeding peer lists. The
 * FullScreenGranted shadow is active for every test here.
 */
package gmin.app.personalradar.free;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.*;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.widget.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Starting and stopping the scan, matching peers, the minute alarm, the stop action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanServiceTest.FullScreenGranted.class)
public class ScanServiceTest {
  /** The full-screen intent permission granted unless a test refuses it (Robolectric's says no). */
  @Implements(NotificationManager.class)
  public static class FullScreenGranted extends ShadowNotificationManager {
    /**
     * Returned by canUseFullScreenIntent; a test sets it false to refuse that one start check.
     */
    static boolean granted = true;

    @Implementation
    protected boolean canUseFullScreenIntent() {
      return granted;
    }

    /**
     * Robolectric calls the resetter between tests, so a test that leaves granted false does not
     * affect the next one.
     */
    @Resetter
    public static void reset() {
      granted = true;
    }
  }

  final Application app = RuntimeEnvironment.getApplication();
  /**
   * Holds "scs", the scan-running flag, and the "sfnc" counter; tests write it directly to set up
   * state.
   */
  final SharedPreferences japf = app.getSharedPreferences("japf", 0);
  final Intent start = new Intent("P2PBgSrvc2:start");

  /**
   * Inserts one PEERS row: shown goes to the is-active column (1 listed, 0 hidden) and level to
   * the effect column, which the tests read as 1 arrived, -1 left and 0 none. Returns the new row
   * id, the key used for level lookups.
   */
  static long addPeer(Context c, String name, String device, int shown, int level) {
    ContentValues v = new ContentValues();
    v.put(c.getString(R.string.db_scanlog_name), name);
    v.put(c.getString(R.string.db_scanlog_device), device);
    v.put(c.getString(R.string.db_scanlog_isactive), shown);
    v.put(c.getString(R.string.db_scanlog_effect), level);
    ContactDbHelper db = new ContactDbHelper(c);
    long id = db.getWritableDatabase().insert(ContactDbHelper.PEERS, null, v);
    db.close();
    return id;
  }

  /**
   * Keeps every started service intent whose component class and action both match, in start
   * order.
   */
  static List<Intent> started(Context c, Class<?> service, String action) {
    List<Intent> out = new ArrayList<>();
    for (Intent i : shadowOf((Application) c.getApplicationContext()).getAllStartedServices()) {
      if (i.getComponent().getClassName().equals(service.getName()) && action.equals(i.getAction())) {
        out.add(i);
      }
    }
    return out;
  }

  /**
   * Scans all loaded peers and keeps the level of the one whose id matches; if none matches, 99
   * comes back.
   */
  int level(long id) {
    ContactDbHelper db = new ContactDbHelper(app);
    int level = 99;
    for (ListItem p : AlarmListLoader.loadPeers(app, db)) {
      level = p.getId() == id ? p.getValues().getAsInteger(app.getString(R.string.db_scanlog_effect)) : level;
    }
    db.close();
    return level;
  }

  /** Lets every check of the start button pass (the full-screen one needs FullScreenGranted). */
  static void allowStart(Application app) {
    // Grants the permissions, the battery-optimization exemption, the enabled GPS provider and
    // exact alarms that the start button checks.
    shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION, NEARBY_WIFI_DEVICES, POST_NOTIFICATIONS);
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
  }

  /**
   * Sends a peers-changed broadcast with one device per name. Addresses come from the list index
   * (…:00, …:01, …), so they differ for up to ten names. Idling afterwards lets the receiver
   * handle it before return, and no names means every peer is gone.
   */
  static void peers(Context app, String... names) {
    ArrayList<WifiP2pDevice> list = new ArrayList<>();
    for (String n : names) {
      WifiP2pDevice d = new WifiP2pDevice();
      d.deviceName = n;
      d.deviceAddress = "02:00:00:00:00:0" + list.size();
      list.add(d);
    }
    Intent i = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
    app.sendBroadcast(i.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(list)));
    shadowOf(Looper.getMainLooper()).idle();
  }

  ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  }

  /** Presses start with one check refused: it opens nothing but `settings`, and the scan stays stopped. */
  void refusedStart(ScanListAct act, String settings) {
    // Cleared so that opened is null unless this press opened something.
    shadowOf(app).clearNextStartedActivities();
    act.findViewById(R.id.btn_start).performClick();
    Intent opened = shadowOf(app).getNextStartedActivity();
    // A refused check leaves the flag at 0, schedules no alarm, sends no start intent and keeps
    // the start icon.
    assertEquals(settings, opened == null ? null : opened.getAction());
    assertEquals(0, japf.getInt("scs", 0));
    assertNull(alarms().peekNextScheduledAlarm());
    assertTrue(started(app, P2PBgService2.class, "P2PBgSrvc2:start").isEmpty());
    ImageView button = act.findViewById(R.id.btn_start);
    assertEquals(R.drawable.ic_start, shadowOf(button.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void startButtonStartsTheScanOnlyWhenEveryCheckPassesAndStopsItAgain() {
    allowStart(app);
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    // With wifi off, the start is refused without opening any screen; exact alarms and the
    // full-screen right are then refused one at a time, each opening its own settings action.
    wifi.setWifiEnabled(false);
    ScanListAct act = Robolectric.buildActivity(ScanListAct.class).setup().get();
    refusedStart(act, null);
    wifi.setWifiEnabled(true);
    ShadowAlarmManager.setCanScheduleExactAlarms(false);
    refusedStart(act, android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    FullScreenGranted.granted = false;
    refusedStart(act, android.provider.Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT);

    FullScreenGranted.granted = true;
    // With every check passing, the flag becomes 1, one start intent is sent, and an alarm is
    // scheduled whose pending intent targets AlarmReceiver.
    act.findViewById(R.id.btn_start).performClick();
    assertEquals(1, japf.getInt("scs", 0));
    assertEquals(1, started(app, P2PBgService2.class, "P2PBgSrvc2:start").size());
    PendingIntent alarm = alarms().peekNextScheduledAlarm().operation;
    assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());

    // A second click stops the scan: the flag goes to 0, a "P2PBgSrvc2:stop" intent is sent and
    // the start icon returns.
    act.findViewById(R.id.btn_start).performClick();
    assertEquals(0, japf.getInt("scs", 1));
    assertEquals(1, started(app, P2PBgService2.class, "P2PBgSrvc2:stop").size());
    ImageView button = act.findViewById(R.id.btn_start);
    assertEquals(R.drawable.ic_start, shadowOf(button.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void peersChangedRaisesAndLowersShownPeersOnly() {
    Prefs.init(app);
    long ann = addPeer(app, "Ann", "ann-phone", 1, 0);
    long ben = addPeer(app, "Ben", "ben-phone", 0, 0);
    List<Intent> refreshes = new ArrayList<>();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent i) {
        refreshes.add(i);
      }
    }, new IntentFilter("gmin.app.justarived.BROADCAST"));
    // The running flag is set before the service starts, as in a real start.
    japf.edit().putInt("scs", 1).commit();
    ServiceController<P2PBgService2> sc = Robolectric.buildService(P2PBgService2.class, start).create().startCommand(0, 1);
    ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    // Both devices are in range: the shown peer rises from 0 to 1 and the hidden one stays at 0,
    // with one refresh and one beep; with notify and alert-screen off, the only notification is
    // the service's own.
    peers(app, "ann-phone", "ben-phone");
    assertEquals(1, level(ann));
    assertEquals(0, level(ben));
    assertEquals(1, refreshes.size());
    assertEquals(1, started(app, ServiceScanBeep.class, "BPT").size());
    assertEquals(1, nm.size()); // settings off: only the service's own notification

    Prefs.put(app, app.getString(R.string.prefkey_notify), "1");
    Prefs.put(app, app.getString(R.string.prefkey_alert_screen), "1");
    // The shown peer's device is absent, so it left: its level becomes -1, with a second refresh,
    // a second beep and a notification. The repeated identical list adds none of these, as the
    // unchanged counts show.
    peers(app, "ben-phone");
    peers(app, "ben-phone");
    assertEquals(-1, level(ann));
    assertEquals(2, refreshes.size());
    assertEquals(2, started(app, ServiceScanBeep.class, "BPT").size());
    assertEquals(2, nm.size());
    Notification n = null;
    // Keeps the last notification that carries a full-screen intent, which is the leave alert.
    for (Notification x : nm.getAllNotifications()) {
      n = x.fullScreenIntent != null ? x : n;
    }
    assertEquals("Ann left", n.extras.getString(Notification.EXTRA_TEXT));
    // The full-screen intent opens P2PMatchAlertAct with the peer's name, its device and -1 for a
    // leave.
    Intent alert = shadowOf(n.fullScreenIntent).getSavedIntent();
    assertEquals(P2PMatchAlertAct.class.getName(), alert.getComponent().getClassName());
    assertEquals("Ann", alert.getStringExtra("pn"));
    assertEquals("ann-phone", alert.getStringExtra("di"));
    assertEquals(-1, alert.getIntExtra("ir", 0));
    sc.destroy();
  }

  @Test
  public void minuteAlarmRescansOnlyWhileScanning() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    // A tick sent while "scs" is unset schedules no further alarm and starts no scan.
    Intent tick = new Intent(app, AlarmReceiver.class);
    app.sendBroadcast(tick);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(alarms().peekNextScheduledAlarm());
    assertTrue(started(app, P2PBgService2.class, "P2PBgSrvc2:start").isEmpty());

    // While scanning, a tick raises "sfnc" from 4 to 5, starts the service and schedules the next
    // RTC_WAKEUP alarm about one minute ahead.
    japf.edit().putInt("scs", 1).putInt("sfnc", 4).commit();
    app.sendBroadcast(tick);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(5, japf.getInt("sfnc", 0));
    assertEquals(1, started(app, P2PBgService2.class, "P2PBgSrvc2:start").size());
    ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, next.type);
    // The alarm was set before this clock read, so the gap is between 55000 and 60000 ms rather
    // than exactly 60000.
    long ahead = next.triggerAtTime - System.currentTimeMillis();
    assertTrue(ahead > 55000 && ahead <= 60000);
  }

  @Test
  public void stopActionEndsTheUpdaterAndReceivers() throws Exception {
    japf.edit().putInt("scs", 1).commit();
    ServiceController<P2PBgService2> sc = Robolectric.buildService(P2PBgService2.class, start).create().startCommand(0, 1);
    // The service's WidgetUpdater thread, kept so it can be joined after the stop.
    WidgetUpdater updater = sc.get().updater;
    Intent peersChanged = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
    assertTrue(shadowOf(app).hasReceiverForIntent(peersChanged));

    // The stop action unregisters the peers-changed receiver, calls stopSelf and lets the updater
    // end within the 5000 ms join.
    sc.withIntent(new Intent("P2PBgSrvc2:stop")).startCommand(0, 2);
    assertFalse(shadowOf(app).hasReceiverForIntent(peersChanged));
    assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    updater.join(5000);
    assertFalse(updater.isAlive());
    // After the stop, a "BCL" local broadcast no longer leads to a cancel being sent to
    // ServiceScanBeep.
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BCL"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(started(app, ServiceScanBeep.class, "BCL").isEmpty());
  }
}
