/*
 * Registers the radar_alerts channel at high importance, then builds a notification with the given
 * title and text whose tap opens ScanListAct. The caller's id becomes the PendingIntent request
 * code, so notifications with different ids keep separate pending intents.
 */
package app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import gmin.app.personalradar.free.R;
import gmin.app.personalradar.free.ScanListAct;

/**
 * Builds the app's notifications (foreground services and scan alerts) on one high-importance
 * channel; a tap opens the main screen.
 */
public class NotificationHelper {
	static final String CHANNEL = "radar_alerts";

	public static Notification build(Context c, int id, String title, String text) {
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// This runs on every build; registering an existing channel id again does not create a
		// second channel.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, c.getString(R.string.scan_channel),
				NotificationManager.IMPORTANCE_HIGH));
		Intent open = new Intent(c, ScanListAct.class);
		// NEW_TASK is needed because c may be a service; CLEAR_TOP brings an existing ScanListAct
		// forward instead of stacking another one.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(c, id, open,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		return new Notification.Builder(c, CHANNEL)
				.setSmallIcon(R.drawable.ic_radar_white_24dp)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.build();
	}
}
