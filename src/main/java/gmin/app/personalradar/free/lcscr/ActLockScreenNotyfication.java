/*
 * Shows a full-screen list over the lock screen. Before the window is built, it wakes the screen
 * if it is off and asks the keyguard to step aside. It then lists active peers loaded from the
 * database, and rebuilds that list on resume and on each local refresh broadcast that arrives
 * between onStart and onStop. The navigation bar is hidden on resume, on each tap of the main
 * view, and once more a second after each of those. On stop it unregisters the receiver, sends a
 * "BCL" broadcast to RTCAlarmRcv4Beep and releases the wake lock if it is held.
 */
package gmin.app.personalradar.free.lcscr;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.ListItem;
import app.widget.UiHelper;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import gmin.app.personalradar.free.R;
import gmin.app.personalradar.free.RTCAlarmRcv4Beep;

import java.util.ArrayList;

public class ActLockScreenNotyfication extends ComponentActivity {
  /**
   * Created in onCreate, registered in onStart and unregistered in onStop, so list refreshes
   * arrive only while the activity is started.
   */
  ActLockScreenNotyfication.RefreshReceiver refreshReceiver;
  /**
   * Set only when the screen was off at creation, and held without a timeout until onStop releases
   * it.
   */
  PowerManager.WakeLock wakeLock = null;
  private View rootView;
  private long startTime = 0;
  private Handler handler;

  @SuppressLint("InlinedApi")
  private void hideSystemUi() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      rootView.getWindowInsetsController().hide(WindowInsets.Type.navigationBars());
    } else { // legacy API
      rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    hideHandler.postDelayed(hideUiRunnable, 1000);
  }

  /**
   * Bound to the looper of the thread that constructs the activity, so the delayed hide runs on
   * that same thread.
   */
  private final Handler hideHandler = new Handler(Looper.myLooper());
  private final Runnable hideUiRunnable = new Runnable() {
    @SuppressLint("InlinedApi")
    @Override
    public void run() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        rootView.getWindowInsetsController().hide(WindowInsets.Type.navigationBars());
      } else {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
    }
  };

  @SuppressLint({"SetTextI18n", "InflateParams"})
  private void populateList() {
    ContactDbHelper db = new ContactDbHelper(this.getApplicationContext());
    // The icon side is four fifths of list_item_img_container, truncated to int: a 60 px dimension
    // gives a 48 px square.
    LinearLayout.LayoutParams innerIconParams = new LinearLayout.LayoutParams(
        (int) (1f * this.getResources().getDimensionPixelSize(R.dimen.list_item_img_container)
            * 4f / 5f),
        (int) (1f * this.getResources().getDimensionPixelSize(R.dimen.list_item_img_container)
            * 4f / 5f));
    innerIconParams.setMargins(0, 0,
        this.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_list_row), 0);
    innerIconParams.gravity = Gravity.CENTER_VERTICAL;

    LinearLayout.LayoutParams innerTextParams
        = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    innerTextParams.setMargins(
        this.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_list),
        this.getResources().getDimensionPixelSize(R.dimen.padding_distance_name),
        this.getResources().getDimensionPixelSize(R.dimen.padding_distance_subline),
        this.getResources().getDimensionPixelSize(R.dimen.padding_distance_name));
    innerTextParams.gravity = Gravity.CENTER_VERTICAL;

    LinearLayout.LayoutParams outerParams
        = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    // Old rows are cleared first, so repeated calls from onResume and the receiver don't stack
    // duplicates; the empty-state view stays hidden even when no row is added.
    findViewById(R.id.tvempty).setVisibility(View.GONE);
    ((LinearLayout) findViewById(R.id.sc1_containerarr)).removeAllViews(); // clear
    ArrayList<ListItem> itmArray = AlarmListLoader.loadPeers(this, db);
    // A null list leaves the container cleared and empty.
    if (itmArray == null) {
      db.close();
      return;
    }
    for (ListItem itm : itmArray) {
      itm.prepare();
      LinearLayout outerLl = new LinearLayout(this);
      ImageView innerImg = new ImageView(this);
      int tintColor;
      // Inactive items get no row.
      if (itm.getValues().getAsInteger(getString(R.string.db_scanlog_isactive)) == 0) {
        continue;
      } else {
        tintColor = UiHelper.getThemeColor(this, androidx.appcompat.R.attr.colorControlNormal);
      }
      // Effect 0 also gets no row, so the icon and tint set in that branch are never shown. Effect
      // 1 shows the red crossing icon in the highlight color and -1 the green one in the indicator
      // color. Any other value gives a row with no image, in the control color.
      if (itm.getValues().getAsInteger(getString(R.string.db_scanlog_effect)) == 0) {
        innerImg.setImageResource(R.drawable.ic_radar_white_24dp);
        tintColor = UiHelper.getThemeColor(this, androidx.appcompat.R.attr.colorControlNormal);
        continue;
      } else if (itm.getValues().getAsInteger(getString(R.string.db_scanlog_effect)) == 1) {
        innerImg.setImageResource(R.drawable.ic_notify_crossing_red_24dp);
        tintColor = UiHelper.getThemeColor(this, androidx.appcompat.R.attr.colorControlHighlight);
      } else if (itm.getValues().getAsInteger(getString(R.string.db_scanlog_effect)) == -1) {
        innerImg.setImageResource(R.drawable.ic_notify_crossing_green_24dp);
        tintColor = UiHelper.getThemeColor(this, R.attr.colorIndicatorGreen);
      }
      TextView innerTv = new TextView(this);
      innerTv.setTextAppearance(R.style.MainList_Name);
      innerTv.setTextColor(tintColor);
      innerTv.setText(itm.getValues().getAsString(getString(R.string.db_scanlog_name)));
      innerTv.setEllipsize(TextUtils.TruncateAt.END);
      outerLl.addView(innerImg, innerIconParams);
      outerLl.addView(innerTv, innerTextParams);
      ((LinearLayout) findViewById(R.id.sc1_containerarr)).addView(outerLl, outerParams);
    }
    db.close();
    ((LinearLayout) findViewById(R.id.sc1_containerarr)).invalidate();
  }

  private class RefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // If received a BCAST to populate the list view
      if (intent == null) {
        return;
      }
      if (intent.hasExtra("api")) {
        return;
      }
      populateList();
    }
  }

  private void showOverLockScreen() {
    // Runs before super.onCreate and setContentView, because the requestWindowFeature call at the
    // end must come before content is set.
    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    boolean keyguardcond = km.inKeyguardRestrictedInputMode();
    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
    // A bright full wake lock with ACQUIRE_CAUSES_WAKEUP is taken only when the screen is off,
    // which turns it on.
    if (!pm.isInteractive()) {
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
          PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Sc1:WLC");
      wakeLock.acquire();
    }

    if (keyguardcond && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      km.requestDismissKeyguard(this, null);
    }
    // Below O_MR1 the window flags show the activity over the keyguard and turn the screen on;
    // from O_MR1 the activity methods do this instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
          | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    } else {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    }
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the system bar style after every configuration change, with the same resource id
    // that onCreate uses.
    UiHelper.resetSystemBarStyle(this, 2131296304);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    startTime = java.util.Calendar.getInstance().getTimeInMillis();
    showOverLockScreen();
    // The theme is set after the lock-screen setup and before the content view is inflated, so the
    // inflated views pick it up.
    UiHelper.setThemeById(this, 1);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_lockscreen_2b);
    UiHelper.resetSystemBarStyle(this, 2131296304);
    rootView = findViewById(R.id.sc1_lockscr_main);
    handler = new Handler();

    // Tapping the main view hides the navigation bar again.
    findViewById(R.id.sc1_lockscr_main).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideSystemUi();
      }
    });
    findViewById(R.id.sc1_btn_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    refreshReceiver = new ActLockScreenNotyfication.RefreshReceiver();
  }

  @Override
  protected void onResume() {
    super.onResume();
    populateList();
    hideSystemUi();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Listens for the local broadcast so the list refreshes while the activity is visible; onStop
    // unregisters it.
    IntentFilter filter = new IntentFilter("gmin.app.justarived.BROADCAST");
    LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
  }

  @SuppressLint("UnspecifiedImmutableFlag")
  @Override
  protected void onStop() {
    super.onStop();
    if (refreshReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
    // Each stop, including a plain move to the background, sends a "BCL" action with bst 0 to
    // RTCAlarmRcv4Beep as a regular system broadcast.
    Intent rstscr_intent = new Intent(this.getApplicationContext(), RTCAlarmRcv4Beep.class);
    rstscr_intent.setAction("BCL");
    rstscr_intent.putExtra("bst", 0);
    sendBroadcast(rstscr_intent);
    // Released only if held, because releasing an unheld wake lock throws; the field is not
    // cleared, so a later onStop skips this step through the isHeld check.
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }
}
