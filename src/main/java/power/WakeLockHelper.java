/*
 * Wraps PowerManager for two jobs: timed partial wake locks that the caller acquires and later
 * releases, and checking or requesting the battery-optimisation exemption. Every call looks up
 * PowerManager through the application context, and the class keeps no state between calls.
 */
package power;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Partial wake locks for the alert beep, and the battery-optimisation exemption the scan needs
 * to keep running while the screen is off.
 */
public class WakeLockHelper {
	/** A held lock lets go by itself after this long, should its release be missed. */
	static final long TIMEOUT_MS = 10 * 60 * 1000L;

	public PowerManager.WakeLock acquire(Context c, String tag) {
		PowerManager.WakeLock lock = power(c).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		// This is a timed acquire: after 10 * 60 * 1000 = 600000 ms the system drops the lock,
		// even if release is never called.
		lock.acquire(TIMEOUT_MS);
		return lock;
	}

	public void release(Context c, PowerManager.WakeLock lock) {
		// Null locks and locks no longer held, including one whose timeout has run out, are
		// skipped, so calling this twice does no harm.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}

	/** True when the app is exempt from battery optimisations. */
	public boolean isReady(Context c) {
		return power(c).isIgnoringBatteryOptimizations(c.getPackageName());
	}

	/** Asks the user to exempt the app from battery optimisations. */
	public void openSettings(Context c) {
		Intent i = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
				Uri.parse("package:" + c.getPackageName()));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(c instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(i);
	}

	private static PowerManager power(Context c) {
		return (PowerManager) c.getApplicationContext().getSystemService(Context.POWER_SERVICE);
	}
}
