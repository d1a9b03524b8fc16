/*
 * Combines accelerometer and magnetometer readings into a heading using
 * SensorManager.getRotationMatrix and getOrientation. The azimuth and declination are static, so
 * getAzimuth() returns the latest value from whichever instance last had a reading. start() must
 * run before any readings arrive: it loads the declination, unregisters, resets both readiness
 * flags and registers again. The broadcast goes through the given Handler, so it is sent on that
 * handler's thread.
 */
package radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.widget.Prefs;

import gmin.app.personalradar.free.R;

/**
 * Compass from the accelerometer and the magnetic field sensor. getAzimuth() is the magnetic heading
 * of the device's top plus the stored declination (true heading); a turn of more than 5 degrees since
 * the last one sent posts the "gmin.app.confquesttions.LOCUPDT" local broadcast, so the radar redraws.
 */
public class CompassSensor implements SensorEventListener {
	private static final float MIN_TURN = 5f;
	private static float azimuth = 0;
	private static float declination = 0;

	private final Handler handler;
	private Context context;
	private SensorManager sensorManager;
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private boolean hasGravity, hasGeomagnetic;
	/**
	 * This is the azimuth at the last broadcast, and each turn is measured from it.
	 */
	private float sent;

	public CompassSensor(Activity activity, Handler handler) {
		this.handler = handler;
		this.context = activity.getApplicationContext();
	}

	/** Reads the declination and (re)registers both sensors; a missing sensor leaves the compass still. */
	public void start(Activity activity) {
		context = activity.getApplicationContext();
		try {
			// If reading or parsing the stored value fails for any reason, the declination is left
			// at 0, meaning no correction.
			declination = Float.parseFloat(Prefs.get(context, context.getString(R.string.locmagcorrection)));
		} catch (Exception ex) {
			declination = 0;
		}
		// Unregistering first keeps a repeated start() from registering the listener twice.
		stop();
		// The baseline is the last known heading, so the first broadcast waits for a turn of more
		// than 5 degrees away from it.
		sent = azimuth;
		// The flags are cleared so that no heading is computed until both sensors report again
		// after this start.
		hasGravity = hasGeomagnetic = false;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) return;
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD }) {
			Sensor sensor = sensorManager.getDefaultSensor(type);
			if (sensor != null)
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	/** Heading in degrees (0 north, 90 east) with the declination added. */
	public static float getAzimuth() {
		return azimuth + declination;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, gravity, 0, 3);
			hasGravity = true;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}
		float[] rotation = new float[9];
		// getRotationMatrix returns false when the readings cannot give a matrix, such as in free
		// fall, and the event is then dropped.
		if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic))
			return;
		float[] orientation = new float[3];
		SensorManager.getOrientation(rotation, orientation);
		// orientation[0] is in radians from -pi to pi, so before the declination is added the
		// azimuth runs from -180 to 180 degrees.
		azimuth = (float) Math.toDegrees(orientation[0]);
		// The turn is taken the short way round, so 359 to 1 degrees is a turn of 2.
		float turn = Math.abs(((azimuth - sent) % 360 + 540) % 360 - 180);
		// For example, azimuth -179 with sent 179 gives -358 % 360 = -358, then +540 = 182, then
		// -180 = 2. That is a turn of 2 degrees, so no broadcast is sent.
		if (turn > MIN_TURN) {
			sent = azimuth;
			// The application context goes into a final local so the posted Runnable can use it.
			final Context c = context;
			handler.post(new Runnable() {
				public void run() {
					LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent("gmin.app.confquesttions.LOCUPDT"));
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
