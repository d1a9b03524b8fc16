package app.widget;

import android.content.Context;

public class MailSender {
	public static boolean isAvailable(Context c) {
		return false;
	}

	public static void send(Context c, String to, String body) {
	}
}
