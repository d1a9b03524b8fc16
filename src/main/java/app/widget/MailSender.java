/*
 * Builds a SENDTO intent with a mailto: uri and starts it only when some app resolves it;
 * isAvailable runs the same resolve check without sending anything.
 */
package app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends a text by e-mail through the app that takes mailto: links.
 */
public class MailSender {
	public static boolean isAvailable(Context c) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).resolveActivity(c.getPackageManager()) != null;
	}

	/**
	 * to holds one address or several separated by commas. Nothing is sent when no app takes it.
	 */
	public static void send(Context c, String to, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		// The addresses are split at commas, so "a,b" gives two entries; spaces after the commas
		// are kept.
		intent.putExtra(Intent.EXTRA_EMAIL, to.split(","));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent.resolveActivity(c.getPackageManager()) != null) {
			c.startActivity(intent);
		}
	}
}
