package radar;

import android.app.Activity;
import android.os.Handler;

public class CompassSensor {
	public CompassSensor(Activity activity, Handler handler) {
	}

	public void start(Activity activity) {
	}

	public void stop() {
	}

	public static float getAzimuth() {
		return 0;
	}
}
