package gmin.app.personalradar.free.lcscr;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.widget.UiHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import gmin.app.personalradar.free.R;
import gmin.app.personalradar.free.RTCAlarmRcv4Beep;

import java.util.Timer;

/**
 * Shows a simple lock-screen view whose one button finishes the activity, and wakes the screen and
 * asks the keyguard to step aside before the window is created. On stop it releases any wake lock
 * it holds, cancels the timer if one was set, and switches screen brightness to automatic when
 * settings may be written. It also sends a "BCL" action with bst 0 to RTCAlarmRcv4Beep through
 * LocalBroadcastManager.
 */
public class ActLockScreenNotyfication2 extends Activity {
  /**
   * Acquired without a timeout, and only if the screen was off at creation; onStop releases it.
   */
  PowerManager.WakeLock wakeLock = null;
  int screenState = 1;
  Timer timer = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate and setContentView, so the lock-screen flags apply to the window
    // from the start.
    setupLockScreenWindow();
    super.onCreate(savedInstanceState);
    UiHelper.setThemeById(this,4);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    ActionBar actionBar = getActionBar();
    if (actionBar != null) { // hide the action bar if present
      actionBar.hide();
    }
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    setContentView(R.layout.act_lockscreen_1b);

    findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @SuppressLint("InvalidWakeLockTag")
  private void setupLockScreenWindow() {
    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

    //noinspection ConstantConditions
    boolean keyguardcond = km.inKeyguardRestrictedInputMode();
    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
    if (!pm.isInteractive()) {
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
          PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Sc1:WLC");
      wakeLock.acquire();
    }
    if (keyguardcond && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      km.requestDismissKeyguard(this, null);
    }
    // Before O_MR1 the deprecated window flags show the activity over the keyguard and turn the
    // screen on; from O_MR1 setShowWhenLocked and setTurnScreenOn do the same.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
      Window window = this.getWindow();
      @SuppressWarnings({"deprecation"})
      int fl1 = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
      @SuppressWarnings({"deprecation"})
      int fl2 = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
      @SuppressWarnings({"deprecation"})
      int fl3 = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      @SuppressWarnings({"deprecation"})
      int fl4 = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
      int fl5 = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
      window.addFlags(fl1 | fl2 | fl3 | fl4 | fl5);
    } else {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @SuppressLint("InvalidWakeLockTag")
  @Override
  protected void onStop() {
    super.onStop();
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    if (timer != null) {
      timer.cancel();
    }
    // Sets automatic brightness on every stop, when the user has granted the write-settings
    // permission that Settings.System needs.
    if (Settings.System.canWrite(this)) {
      Settings.System.putInt(this.getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS_MODE,
          Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    // Sent through LocalBroadcastManager, so it reaches only receivers registered with
    // LocalBroadcastManager in this process.
    Intent rstscr_intent = new Intent(this.getApplicationContext(), RTCAlarmRcv4Beep.class);
    rstscr_intent.setAction("BCL");
    rstscr_intent.putExtra("bst", 0);
    (LocalBroadcastManager.getInstance(this)).sendBroadcast(rstscr_intent);
  }
}
