package sensor;

import android.content.Context;

public class RadarSensor {
	public RadarSensor(Context context) {
	}

	public void startPrimaryMode() {
	}

	public void startSecondaryMode() {
	}

	public void release() {
	}
}
