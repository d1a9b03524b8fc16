/*
 * Draws RadarView onto Rec, a Canvas that only records circles and text, to check where points
 * land for a given heading, show-all flag and sch mode. It also feeds shadow accelerometer and
 * magnetometer events to LocTrackerAct to check the compass azimuth and the redraw. The first test
 * sets the last location directly; the second stores a declination of 6.5 before building the
 * screen.
 */
package radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;


import app.widget.ContactDbHelper;
import app.widget.Prefs;
import gmin.app.personalradar.free.R;
import gmin.app.personalradar.free.map.LocTrackerAct;
import gmin.app.personalradar.free.map.LocationService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	Context c = RuntimeEnvironment.getApplication();

	/** Records rings (stroked circles) as their radius and points (filled dots) as "name x,y". */
	static class Rec extends Canvas {
		/**
		 * Radius of the largest stroked circle, taken as the outer ring; expected positions are
		 * given as fractions of it.
		 */
		float rim;
		int rings;
		List<float[]> dots = new ArrayList<>();
		List<String> names = new ArrayList<>();

		@Override
		public void drawCircle(float x, float y, float r, Paint p) {
			// Only fill-style circles count as dots; every other style counts as a ring.
			if (p.getStyle() == Paint.Style.FILL) dots.add(new float[] { x, y });
			else { rings++; rim = Math.max(rim, r); }
		}

		@Override
		public void drawText(String s, float x, float y, Paint p) {
			names.add(s);
		}
	}

	private Rec draw(ContactDbHelper db, float azimuth, boolean showAll, int schMode) {
		Rec r = new Rec();
		// A 400x400 view puts the centre at 200,200; 200 is the range in metres, and the rotation
		// is fixed at ROTATION_0.
		new RadarView(c, db, 400, 400, azimuth, Surface.ROTATION_0, 200, showAll, schMode).draw(r);
		return r;
	}

	private static void at(Rec r, int i, float x, float y) {
		// Positions are allowed 2 px of error.
		assertEquals(x, r.dots.get(i)[0], 2);
		assertEquals(y, r.dots.get(i)[1], 2);
	}

	@Test
	public void drawsPointsByBearingAndRangeAndLeavesOutFarInactiveAndNoFix() {
		ContactDbHelper db = new ContactDbHelper(c);
		// North is 0.0009° north of the fix, about 100 m. Far is 0.05° east at 52° latitude, about
		// 0.05 × 111.2 × cos 52° ≈ 3.4 km. Off is inactive.
		Object[][] pts = { { "North", 52.0009, 21.0, 1 }, { "Far", 52.0, 21.05, 1 }, { "Off", 52.0009, 21.0, 0 } };
		for (Object[] p : pts) {
			ContentValues v = new ContentValues();
			v.put("name", (String) p[0]);
			v.put("lat", (Double) p[1]);
			v.put("lon", (Double) p[2]);
			v.put("active", (Integer) p[3]);
			db.getWritableDatabase().insert(ContactDbHelper.POINTS, null, v);
		}
		Location fix = new Location("gps");
		fix.setLatitude(52.0);
		fix.setLongitude(21.0);
		LocationService.getLastLocation().set(fix);

		// Facing east: the point 100 m north (half of the 200 m range) is left of the centre.
		Rec r = draw(db, 90, false, 0);
		// Four rings are drawn, and with show-all off, Far (outside the range) and Off (inactive)
		// are both left out.
		assertEquals(4, r.rings);
		assertEquals("[North]", r.names.toString());
		at(r, 0, 200 - r.rim / 2, 200);

		// Facing north with show-all: north is up, the far point 3.4 km east sits on the rim.
		r = draw(db, 0, true, 0);
		assertEquals("[North, Far]", r.names.toString());
		at(r, 0, 200, 200 - r.rim / 2);
		// With show-all on, a point beyond the range is drawn on the rim in its direction, here
		// straight right.
		at(r, 1, 200 + r.rim, 200);

		// sch mode 1 adds the inactive point as well.
		assertEquals("[North, Far, Off]", draw(db, 0, true, 1).names.toString());

		fix.setLatitude(0);
		fix.setLongitude(0);
		LocationService.getLastLocation().set(fix);
		// A fix at 0,0 counts as no fix: the rings are still drawn, but no dots are.
		r = draw(db, 0, true, 0);
		assertEquals(4, r.rings);
		assertTrue(r.dots.isEmpty());
	}

	/** A turn of the device changes getAzimuth (with the stored declination) and redraws the radar. */
	@Test
	public void compassTurnChangesAzimuthAndRedrawsRadar() {
		Prefs.put(c, c.getString(R.string.locmagcorrection), "6.5");
		ShadowSensorManager sm = shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sm.addSensor(acc);
		sm.addSensor(mag);
		ActivityController<LocTrackerAct> ctl = Robolectric.buildActivity(LocTrackerAct.class).setup();
		ViewGroup radar = ctl.get().findViewById(R.id.radarView);
		View before = radar.getChildAt(0);

		// Gravity on z means the device lies flat. With the field along +y the heading is 0, and
		// the stored 6.5 makes it 6.5. Moving the field to -x turns the heading to 90, which gives
		// 96.5.
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.81f }).build());
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { 0, 20, -40 }).build());
		assertEquals(6.5, CompassSensor.getAzimuth(), 0.5);
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { -20, 0, -40 }).build());
		// The redraw is posted to the main looper, so it runs only after idle(); it replaces the
		// radar child view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(96.5, CompassSensor.getAzimuth(), 0.5);
		assertNotSame(before, radar.getChildAt(0));

		// Pausing must unregister both sensor listeners.
		ctl.pause();
		assertTrue(sm.getListeners().isEmpty());
	}
}
