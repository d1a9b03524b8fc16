/*
 * Relays the beep-cancel broadcast to ServiceScanBeep as a start command with the same action and
 * "bst" value. Any other action, or a null intent, is ignored.
 */
package gmin.app.personalradar.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Hands the "BCL" (beep cancel) sent by the lock-screen alerts, with its "bst" extra, on to
 * ServiceScanBeep.
 */
public class RTCAlarmRcv4Beep extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !"BCL".equals(intent.getAction())) {
			return;
		}
		Intent ii = new Intent(context, ServiceScanBeep.class);
		ii.setAction("BCL");
		// A missing "bst" is passed on as 0.
		ii.putExtra("bst", intent.getIntExtra("bst", 0));
		// Starting it as a foreground service lets a broadcast receiver start the service while
		// the app is in the background.
		ContextCompat.startForegroundService(context, ii);
	}
}
