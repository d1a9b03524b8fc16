/*
 * Checks the scan flag on every alarm before doing anything else, so clearing "scs" ends the chain
 * at the next alarm without cancelling it. Otherwise it increments the "sfnc" counter, sends
 * ACTION_START to P2PBgService2 and schedules itself again.
 */
package gmin.app.personalradar.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

/**
 * The scan's minute alarm. While "scs" in "japf" is 1 it counts the minute in "sfnc", starts
 * peer discovery again through P2PBgService2 and sets the next exact alarm a minute on; when the
 * scan is stopped it does nothing, so the chain ends.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("japf", Context.MODE_PRIVATE);
		if (prefs.getInt("scs", 0) != 1) {
			return;
		}
		// commit writes synchronously, so the new count is stored before the service is started.
		prefs.edit().putInt("sfnc", prefs.getInt("sfnc", 0) + 1).commit();

		Intent service = new Intent(context, P2PBgService2.class);
		service.setAction(P2PBgService2.ACTION_START);
		// The service calls startForeground as the first step of onStartCommand, which a
		// foreground-service start requires.
		ContextCompat.startForegroundService(context, service);

		AlarmManager alarmm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// From Android 12, without the exact-alarm permission, no next alarm is set, so the chain
		// stops after this run even though "scs" stays 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmm.canScheduleExactAlarms()) {
			return;
		}
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so only one
		// alarm of the chain is ever pending.
		PendingIntent pendingRefresh = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManagerCompat.setExactAndAllowWhileIdle(alarmm, AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingRefresh);
	}
}
