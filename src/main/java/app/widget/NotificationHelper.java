package app.widget;

import android.app.Notification;
import android.content.Context;

public class NotificationHelper {
	public static Notification build(Context c, int id, String title, String text) {
		return null;
	}
}
