/*
 * Robolectric tests for the alert side of the scan: the lock-screen list of alerted peers, the
 * P2PMatchAlertAct screen for a peer that came or went, ServiceScanBeep's sound, volume and wake
 * lock, and the home-screen widget. Peers are inserted with ScanServiceTest.addPeer, and refreshes
 * and cancels are driven by local broadcasts ("gmin.app.justarived.BROADCAST", "BCL") followed by
 * idling the main looper. The beep plays on its own thread, so that test polls with waitFor
 * instead of idling the looper.
 */
package gmin.app.personalradar.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.widget.Prefs;
import gmin.app.personalradar.free.lcscr.ActLockScreenNotyfication;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** The lock-screen list, the peer alert screen, the beep and the widget. */
@RunWith(RobolectricTestRunner.class)
public class ScanAlertTest {
  final Application app = RuntimeEnvironment.getApplication();

  /**
   * Returns each row's name, taken from the second child (index 1) of every row group, in display
   * order.
   */
  List<String> rows(ViewGroup list) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
    }
    return names;
  }

  @Test
  public void lockScreenListsAlertedPeersAndClosingCancelsTheBeep() {
    // Only shown peers with a nonzero level are listed: the peers at levels 1 and -1 appear, while
    // the level-0 peer and the hidden one do not.
    ScanServiceTest.addPeer(app, "Ann", "a", 1, 1);
    ScanServiceTest.addPeer(app, "Ben", "b", 1, -1);
    long cid = ScanServiceTest.addPeer(app, "Cid", "c", 1, 0);
    ScanServiceTest.addPeer(app, "Dan", "d", 0, 1);
    ActivityController<ActLockScreenNotyfication> c = Robolectric.buildActivity(ActLockScreenNotyfication.class).setup();
    ViewGroup list = c.get().findViewById(R.id.sc1_containerarr);
    assertEquals(List.of("Ann", "Ben"), rows(list));

    ScanServiceTest.addPeer(app, "Eve", "e", 1, 1);
    // The broadcast makes the open list reload from the database, so the newly added level-1 peer
    // appears at the end.
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("gmin.app.justarived.BROADCAST"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("Ann", "Ben", "Eve"), rows(list));

    // covered and shown again, the list still refreshes on the broadcast
    c.pause().stop().restart().start().resume();
    ScanServiceTest.addPeer(app, "Fay", "f", 1, -1);
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("gmin.app.justarived.BROADCAST"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("Ann", "Ben", "Eve", "Fay"), rows(list));
    // Cleared so that only the services started by closing are counted.
    shadowOf(app).clearStartedServices();

    // Close finishes the activity; once it has stopped, exactly one "BCL" reaches ServiceScanBeep,
    // carrying "bst" 0.
    c.get().findViewById(R.id.sc1_btn_close).performClick();
    assertTrue(c.get().isFinishing());
    c.pause().stop();
    shadowOf(Looper.getMainLooper()).idle();
    List<Intent> cancel = ScanServiceTest.started(app, ServiceScanBeep.class, "BCL");
    assertEquals(1, cancel.size());
    assertEquals(0, cancel.get(0).getIntExtra("bst", -1));
  }

  @Test
  public void matchAlertShowsWhoCameOrWentAndStopSendsBcl() {
    // Extras: "di" is the device, "pn" the name and "ir" the direction, where 1 gives the
    // "arrived" text and -1 the "left" text.
    Intent i = new Intent(app, P2PMatchAlertAct.class).putExtra("di", "a").putExtra("pn", "Ann").putExtra("ir", 1);
    P2PMatchAlertAct came = Robolectric.buildActivity(P2PMatchAlertAct.class, i).setup().get();
    assertEquals("Ann arrived", ((TextView) came.findViewById(R.id.tvAlertText)).getText().toString());

    List<Intent> bcl = new ArrayList<>();
    // Collects local "BCL" broadcasts so the count can show that the stop button sends exactly
    // one.
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent in) {
        bcl.add(in);
      }
    }, new IntentFilter("BCL"));
    ActivityController<P2PMatchAlertAct> went = Robolectric.buildActivity(P2PMatchAlertAct.class, i.putExtra("ir", -1)).setup();
    assertEquals("Ann left", ((TextView) went.get().findViewById(R.id.tvAlertText)).getText().toString());
    // without the write-settings right, closing leaves the brightness mode alone
    Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    // The write-settings app op is set to errored, so the activity lacks the right to change
    // system settings.
    shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    // button2 finishes the alert screen; once it has stopped, one "BCL" has been sent and the
    // brightness mode is still manual.
    went.get().findViewById(R.id.button2).performClick();
    assertTrue(went.get().isFinishing());
    went.pause().stop();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, bcl.size());
    assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
  }

  /** Waits up to five seconds for the beep's own thread. */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls every 10 ms for at most 500 rounds and returns early once the condition holds; it
    // never fails by itself, so callers assert afterwards.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
  }

  @Test
  public void beepPlaysTheChosenSoundUntilResetAndNothingWithSoundOff() throws Exception {
    Prefs.init(app);
    ServiceController<ServiceScanBeep> service = Robolectric.buildService(ServiceScanBeep.class).create();
    ServiceScanBeep beep = service.get();
    // With sound off, "BPT" still puts the service in the foreground with a notification but takes
    // no wake lock.
    Prefs.put(app, app.getString(R.string.prefkey_sound), "0");
    beep.onHandleIntent(new Intent("BPT"));
    assertNotNull(shadowOf(beep).getLastForegroundNotification());
    assertNull(ShadowPowerManager.getLatestWakeLock());

    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // With sound on and the ringer silent, a wake lock is taken and then released on the beep's
    // thread.
    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    Prefs.put(app, app.getString(R.string.prefkey_sound), "1");
    beep.onHandleIntent(new Intent("BPT"));
    PowerManager.WakeLock silent = ShadowPowerManager.getLatestWakeLock();
    assertNotNull(silent);
    waitFor(() -> !silent.isHeld());
    assertFalse(silent.isHeld());

    // a long sound plays at the chosen volume until Reset's "BCL" reaches another instance
    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    Uri sound = Uri.parse("content://media/internal/audio/media/7");
    // Gives the chosen uri a length of 600000 ms, so the shadow player can prepare it and is still
    // playing when checked.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(600000, 0));
    Prefs.put(app, app.getString(R.string.prefkey_global_event_sound), sound.toString());
    // Volume "11" is set on the music stream while the sound plays; the earlier value 3 is
    // restored once the sound is cancelled.
    Prefs.put(app, app.getString(R.string.prefkey_global_event_sound_volume), "11");
    beep.onHandleIntent(new Intent("BPT"));
    waitFor(() -> ServiceScanBeep.player != null && ServiceScanBeep.player.isPlaying());
    MediaPlayer playing = ServiceScanBeep.player;
    assertTrue(playing.isPlaying());
    assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    // a second beep while the first plays, then the service ends: the sound plays on, kept awake
    beep.onHandleIntent(new Intent("BPT"));
    service.destroy();
    // The second "BPT" did not replace the static player, and destroying the service stopped
    // neither the sound nor the wake lock.
    assertSame(playing, ServiceScanBeep.player);
    assertTrue(playing.isPlaying());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    ScanListAct main = Robolectric.buildActivity(ScanListAct.class).setup().get();
    // Cleared so that the next started service is the reset click's "BCL", which a new
    // ServiceScanBeep instance handles through the static player.
    shadowOf(app).clearStartedServices();
    main.findViewById(R.id.btn_reset_alerts).performClick();
    Robolectric.buildService(ServiceScanBeep.class).create().get().onHandleIntent(shadowOf(app).getNextStartedService());
    // The cancel ends the player, restores the volume to 3 and releases the wake lock.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void widgetShowsFirstFrameAndTapOpensMainInWidgetMode() {
    // Sets the "scs" flag in "japf", the flag the start button sets once a scan runs, before the
    // widget is drawn.
    app.getSharedPreferences("japf", 0).edit().putInt("scs", 1).commit();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_layout);
    ImageView frame = widgets.getViewFor(id).findViewById(R.id.widget_imageview);
    // The first frame's drawable must come from one fixed resource id.
    assertEquals(2131231668, shadowOf(frame.getDrawable()).getCreatedFromResId());
    // A tap opens ScanListAct with "scsh" and "rst" both set to 1.
    frame.performClick();
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(ScanListAct.class.getName(), open.getComponent().getClassName());
    assertEquals(1, open.getIntExtra("scsh", 0));
    assertEquals(1, open.getIntExtra("rst", 0));
  }
}
