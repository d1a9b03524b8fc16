package gmin.app.personalradar.free;

import power.WakeLockHelper;

import app.widget.Prefs;
import app.widget.ContactDbHelper;
import app.widget.NotificationHelper;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;

/**
 * IntentService that handles "BPT" intents by playing the configured event sound, or vibrating, on
 * a separate thread while a static wake lock keeps the device awake, and "BCL" intents by stopping
 * that sound.
 */
public class ServiceScanBeep extends IntentService {
  private final String logTag = "XXX_SrvcScanBeep";
  /**
   * Music-stream volume captured before playback so the completion listener or the catch block can
   * restore it; -1 means there is nothing to restore.
   */
  static int savedVolume = -1;
  /**
   * Static, so one lock is shared by all instances and by the static acquire and release helpers.
   */
  private static PowerManager.WakeLock wakeLock;
  /**
   * Static, so the instance that gets "BCL" reaches the player that an earlier "BPT" started.
   */
  static MediaPlayer player = null;
  final long timeoutMillis = 5000;
  Context context;

  public static String getWakeLockTag() {
    return "rdr:lt:ASB643k93sbU";
  }

  public static void releaseWakeLock(Context context) {
    if (wakeLock != null && wakeLock.isHeld()) {
      new WakeLockHelper().release(context, wakeLock);
      wakeLock = null;
    }
  }

  /**
   * A new lock is taken only when none is held, so repeated "BPT" intents do not stack locks.
   */
  public static void acquireWakeLock(Context context) {
    if (wakeLock == null || !wakeLock.isHeld()) {
      wakeLock = new WakeLockHelper().acquire(context, getWakeLockTag());
    }
  }

  /**
   * Runs on its own thread. In normal ringer mode the wake lock is released by the completion
   * listener or the catch block, not at the end of this method.
   */
  private void playAlarm() {
    // Raises the priority of this playback thread only.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    int intMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    Vibrator v;
    if (intMode == AudioManager.RINGER_MODE_SILENT) { // mute mode
      releaseWakeLock(getApplicationContext());
      return; // exit
    } else if (intMode == AudioManager.RINGER_MODE_VIBRATE) { // vibrate mode
      v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      if (v == null || (!v.hasVibrator())) {
        releaseWakeLock(getApplicationContext());
        return;
      }
      try {
        v.vibrate(350);
      } catch (Exception e) {
      }
    } else { // normal ringer mode
      // A beep that still plays goes on alone; it keeps the lock and restores its saved volume.
      if (player != null && player.isPlaying()) {
        return;
      }
      if (player == null) {
        player = new MediaPlayer();
      }
      Prefs.init(this.getApplicationContext());
      ContactDbHelper db = new ContactDbHelper(context);
      String uriEvSound = Prefs.get(context, context.getString(R.string.prefkey_global_event_sound));
      if (uriEvSound == null || uriEvSound.trim().length() == 0) { // if uri not set
        return;
      }
      // The volume pref must hold an integer string, or parseInt throws.
      int volume = Integer.parseInt(
          Prefs.get(context, context.getString(R.string.prefkey_global_event_sound_volume)));
      db.close();
      Uri alarmFile = Uri.parse(uriEvSound);
      // Reset so a volume saved by an earlier run is not restored by this run.
      savedVolume = -1;
      AudioManager am = (AudioManager) context.getApplicationContext()
          .getSystemService(Context.AUDIO_SERVICE);
      int intMode2 = am.getRingerMode();
      if (intMode2 == AudioManager.RINGER_MODE_SILENT) { // mute mode
        releaseWakeLock(getApplicationContext());
        return; // exit
      } else if (intMode2 == AudioManager.RINGER_MODE_VIBRATE) { // vibrate mode
        v = (Vibrator) context.getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        if (v == null || (!v.hasVibrator())) {
          releaseWakeLock(getApplicationContext());
          return;
        } else {
          try {
            v.vibrate(350);
          } catch (Exception e) {
          }
        }
      } else { // normal ringer mode
        try {
          savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
          am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
          player.setDataSource(getApplicationContext(), alarmFile);
          player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
              if (savedVolume != -1) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // restore the saved music volume
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
              }
              // Nulling the player makes the next playAlarm create a fresh MediaPlayer.
              player.reset();
              player.release();
              player = null;
              releaseWakeLock(getApplicationContext()); // release wake lock
            }
          });
          // prepare() is synchronous and blocks this thread until the source is ready.
          player.prepare();
          player.start();
        } catch (Exception e) {
          if (savedVolume != -1) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
          }
          releaseWakeLock(getApplicationContext()); // release wake lock
          e.printStackTrace();
        }
        // the wake lock is released when playback completes or fails
        return;
      }
    }

    releaseWakeLock(getApplicationContext()); // release wake lock
  }

  /**
   * Stops and releases the player of a sound that plays, puts back the saved music volume and
   * releases the wake lock.
   */
  private void stopAlarm() {
    if (player != null) {
      player.release();
      player = null;
      if (savedVolume != -1) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
            savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
      }
    }
    releaseWakeLock(getApplicationContext());
  }

  public ServiceScanBeep() {
    super("XTRB");
  }


  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();
  }

  @Override
  public void onDestroy() {
    // A sound that still plays keeps the lock until it completes or "BCL" stops it.
    if (wakeLock != null && wakeLock.isHeld() && (player == null || !player.isPlaying())) {
      new WakeLockHelper().release(getApplicationContext(), wakeLock);
      wakeLock = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // From Android O this service enters the foreground. The notification text depends on whether
    // "scs" in "japf" is 1.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (this.context.getSharedPreferences("japf", MODE_PRIVATE).getInt("scs",0)==1) {
        startForeground(15, NotificationHelper.build(context, 15, context.getString(R.string.this_app_name),
            getString(R.string.job_service_scan_setup)));
      } else {
        startForeground(15, NotificationHelper.build(context, 15, context.getString(R.string.this_app_name),
            getString(R.string.job_service_scan)));
      }
    }
    // A value of "0" ends here, before any wake lock is taken.
    if (Prefs.get(this.getApplicationContext(),getString(2131820618))
        .equals("0")) {
      return; //sound off
    }

    // The lock is acquired before the thread starts so the device stays awake until playAlarm
    // releases it.
    if (intent.getAction().equals("BPT")) {
      acquireWakeLock(this.getApplicationContext());
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          playAlarm();

        }
      });

      thread.start();
      // Waits until playAlarm has started the sound or given up, so the next intent and onDestroy
      // find its player.
      try {
        thread.join();
      } catch (InterruptedException e) {
      }
    } else if (intent.getAction().equals("BCL")) {
      stopAlarm();
    }

  }
}
