package app.widget;

import android.app.Activity;

/**
 * Stand-in for the consent check of the ad SDK (not rebuilt here): a form may never be shown.
 */
public class ConsentChecker {
	public boolean canShowForm(Activity activity) {
		return false;
	}
}
