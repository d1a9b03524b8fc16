/*
 * Covers the radar screen LocTrackerAct opened from ScanListAct, and LocationService on its own.
 * The first test stores three points, steps the range, switches units and reopens the screen, and
 * checks that no location listener is left behind. The second checks what a single fix does. fix()
 * feeds a GPS location through the shadow LocationManager and runs the main looper so the posted
 * callbacks run before the asserts.
 */
package gmin.app.personalradar.free.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.widget.ContactDbHelper;
import app.widget.Prefs;
import gmin.app.personalradar.free.R;
import gmin.app.personalradar.free.ScanListAct;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import radar.RadarView;

@RunWith(RobolectricTestRunner.class)
public class LocTrackerActTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void grant() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Map button -> radar and distance list in km, then yd/mi; range steps; show-all persists. */
	@Test
	public void radarListsActivePointDistancesInChosenUnit() {
		ContactDbHelper db = new ContactDbHelper(app);
		// All points share longitude 21.0. Alpha is 0.003° north of the later fix at 52.0 (about
		// 334 m, shown as "330 m", or about 365 yd, shown as "360 yd"). Beta is 0.02° north (about
		// 2.22 km, or 1.38 mi). Gamma is inactive.
		for (Object[] p : new Object[][] { { "Alpha", 52.003, 1 }, { "Beta", 52.02, 1 }, { "Gamma", 52.01, 0 } }) {
			ContentValues v = new ContentValues();
			v.put("name", (String) p[0]);
			v.put("lat", (Double) p[1]);
			v.put("lon", 21.0);
			v.put("active", (Integer) p[2]);
			db.getWritableDatabase().insert(ContactDbHelper.POINTS, null, v);
		}
		ScanListAct scan = Robolectric.buildActivity(ScanListAct.class).setup().get();
		LocTrackerAct a = open(scan);
		assertTrue(((ViewGroup) a.findViewById(R.id.radarView)).getChildAt(0) instanceof RadarView);
		// The range label starts at 50 m, one step up gives 200 m and stores "200", and one step
		// down gives 50 m again.
		assertEquals("50 m", label(a));
		a.findViewById(R.id.radup).performClick();
		assertEquals("200 m", label(a));
		assertEquals("200", Prefs.get(app, app.getString(R.string.targetdistance)));
		a.findViewById(R.id.raddwn).performClick();
		assertEquals("50 m", label(a));
		CheckBox all = a.findViewById(R.id.chkv);
		// Show-all starts checked; unchecking it stores "0", which the reopened screen reads back
		// below.
		assertTrue(all.isChecked());
		all.performClick();
		assertEquals("0", Prefs.get(app, app.getString(R.string.showall)));

		fix(app, 52.0, 21.0);
		// Gamma is left out because it is inactive; Beta is still listed although it is far beyond
		// the 50 m range.
		assertEquals("Alpha 330 m|Beta 2.2 km|", rows(a));

		// Clicking the view with this raw id sets pref_units to "1"; a fresh LocTrackerAct then
		// shows yards and miles, and its range label reads "50 yd".
		scan.findViewById(2131297065).performClick();
		assertEquals("1", Prefs.get(app, app.getString(R.string.pref_units)));
		LocTrackerAct b = open(scan);
		assertEquals("Alpha 360 yd|Beta 1.4 mi|", rows(b));
		assertEquals("50 yd", label(b));
		assertFalse(((CheckBox) b.findViewById(R.id.chkv)).isChecked());

		// the fixed view opened on top, then both closed: no location listener stays behind
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Listener count before the two extra screens, so listeners left by the screens opened
		// above don't affect the check.
		int listeners = shadowOf(lm).getLocationUpdateListeners().size();
		ActivityController<LocTrackerAct> first = Robolectric.buildActivity(LocTrackerAct.class).setup();
		ActivityController<LocTrackerAct> second = Robolectric.buildActivity(LocTrackerAct.class, new Intent().putExtra("sch", 1)).setup();
		first.destroy();
		second.destroy();
		// Destroying both screens must remove every listener they added.
		assertEquals(listeners, shadowOf(lm).getLocationUpdateListeners().size());
	}

	/** A fix reaches the shared last location, stores the declination and sends LOCUPDT. */
	@Test
	public void trackingFixUpdatesLocationDeclinationAndBroadcasts() {
		LocationService.locationManager = null; // static cache from an earlier test's application
		final int[] got = { 0 };
		// Counts broadcasts with this action, so the test can check that one fix sends exactly
		// one.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				got[0]++;
			}
		}, new IntentFilter("gmin.app.confquesttions.LOCUPDT"));
		LocationService s = new LocationService();
		// start(app) comes before startUpdates(), and stopUpdates() at the end removes the
		// listener again.
		s.start(app);
		s.startUpdates();
		fix(app, 48.5, 2.25);
		assertEquals(48.5, LocationService.getLastLocation().getLatitude(), 1e-9);
		assertEquals(2.25, LocationService.getLastLocation().getLongitude(), 1e-9);
		// The expected declination is computed for the same point and the current time, and
		// checked to 0.01 degrees against the stored string.
		float decl = new GeomagneticField(48.5f, 2.25f, 0f, System.currentTimeMillis()).getDeclination();
		assertEquals(decl, Float.parseFloat(Prefs.get(app, app.getString(R.string.locmagcorrection))), 0.01);
		assertEquals(1, got[0]);
		s.stopUpdates();
	}

	private static LocTrackerAct open(ScanListAct scan) {
		// Clearing first makes getNextStartedActivity return the start from this click, not an
		// older one.
		shadowOf(scan).clearNextStartedActivities();
		scan.findViewById(2131297044).performClick();
		return Robolectric.buildActivity(LocTrackerAct.class, shadowOf(scan).getNextStartedActivity()).setup().get();
	}

	static void fix(Context c, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The time is set to now so the fix carries a current timestamp.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String label(LocTrackerAct a) {
		return ((TextView) a.findViewById(R.id.rdrangetxt)).getText().toString();
	}

	/**
	 * Each row's first two children are the name and the distance, joined as "name distance|".
	 */
	private static String rows(LocTrackerAct a) {
		StringBuilder sb = new StringBuilder();
		ViewGroup list = a.findViewById(R.id.distancelistlay);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			sb.append(((TextView) row.getChildAt(0)).getText()).append(' ').append(((TextView) row.getChildAt(1)).getText()).append('|');
		}
		return sb.toString();
	}
}
