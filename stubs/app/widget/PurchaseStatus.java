package app.widget;

import android.content.Context;

/**
 * Stand-in for the billing check (no store here): nothing is bought. Only a test's own call to
 * setPurchased changes the answer.
 */
public class PurchaseStatus {
	private static boolean purchased = false;

	public static boolean isPurchased(Context context) {
		return purchased;
	}

	public static void setPurchased(boolean value) {
		purchased = value;
	}
}
