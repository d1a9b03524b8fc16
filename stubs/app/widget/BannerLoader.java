package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad banners (no ad service here): each call puts a plain "ad" placeholder in
 * the container, the top one first and the bottom one last.
 */
public class BannerLoader {
	public void loadTop(Context context, LinearLayout container) {
		container.addView(placeholder(context), 0);
	}

	public void loadBottom(Context context, LinearLayout container) {
		container.addView(placeholder(context));
	}

	private TextView placeholder(Context context) {
		TextView tv = new TextView(context);
		tv.setText("ad");
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(0xFFFFF59D);
		tv.setTextColor(0xFF212121);
		return tv;
	}
}
