package support;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the interstitial ad manager (no ad service here): the banner text says so and
 * showAd shows nothing.
 */
public class AdManager {
	public void loadBanner(Context context, TextView target) {
		target.setText("ad");
	}

	public void showAd(Context context, String placement, boolean rewarded) {
	}
}
