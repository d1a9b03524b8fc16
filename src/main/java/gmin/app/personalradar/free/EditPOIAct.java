/*
 * Loads the point named by "pid" into the form, or keeps a blank form with delete hidden when no
 * row matches. Save checks the name and both coordinates, then inserts when poiId is -1 and
 * updates otherwise; delete removes the row with the same id. Both end in done, so the caller sees
 * RESULT_OK only after a change. The helper opened in onCreate serves every query and is closed in
 * onDestroy.
 */
package gmin.app.personalradar.free;

import app.widget.ContactDbHelper;
import app.widget.UiHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import gmin.app.personalradar.free.map.LocationService;

/**
 * Edits one saved point. "pid" is the String "-1" for a new point or a Long row id. The here
 * button takes the position of the last fix. Save and delete return RESULT_OK; an empty name or a
 * coordinate that is not a number in range is refused.
 */
public class EditPOIAct extends Activity {
	ContactDbHelper db;
	/**
	 * -1 means a new point; it stays -1 when "pid" is missing, is not a number, or names no row.
	 */
	long poiId = -1;
	EditText name, lat, lon, link;
	CheckBox active;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiHelper.applyThemeFromPrefs(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_edit_poi);
		db = new ContactDbHelper(this);
		name = findViewById(R.id.etPoiName);
		lat = findViewById(R.id.etPoiLat);
		lon = findViewById(R.id.etPoiLon);
		link = findViewById(R.id.etPoiLink);
		active = findViewById(R.id.cbPoiActive);
		// Reading the extra as an Object accepts both a Long and text, so "-1" parses to -1 and "
		// 42 " to 42 after the trim.
		Object pid = getIntent().getExtras() == null ? null : getIntent().getExtras().get("pid");
		if (pid instanceof Number) {
			poiId = ((Number) pid).longValue();
		} else if (pid != null) {
			try {
				poiId = Long.parseLong(pid.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		// With poiId -1 no row matches, because AUTOINCREMENT ids start at 1, and the else branch
		// runs.
		Cursor c = db.getReadableDatabase().query(ContactDbHelper.POINTS, null, "_id = ?", new String[] { String.valueOf(poiId) },
				null, null, null);
		if (c.moveToFirst()) {
			name.setText(c.getString(c.getColumnIndexOrThrow(getString(R.string.fieldName))));
			// The REAL value is shown through String.valueOf, so the field keeps the double's full
			// precision.
			lat.setText(String.valueOf(c.getDouble(c.getColumnIndexOrThrow(getString(R.string.fieldLat)))));
			lon.setText(String.valueOf(c.getDouble(c.getColumnIndexOrThrow(getString(R.string.fieldLon)))));
			link.setText(c.getString(c.getColumnIndexOrThrow(getString(R.string.fieldLink))));
			active.setChecked(c.getInt(c.getColumnIndexOrThrow(getString(R.string.fieldActive))) != 0);
		} else {
			// An id that no longer exists is treated as a new point, so save inserts a row instead
			// of updating nothing.
			poiId = -1;
			findViewById(R.id.btnPoiDelete).setVisibility(View.GONE);
		}
		c.close();
		findViewById(R.id.btnPoiHere).setOnClickListener(v -> {
			Location l = LocationService.getLastLocation();
			// 0,0 is the start value, i.e. no fix yet
			if (l == null || (l.getLatitude() == 0 && l.getLongitude() == 0)) {
				lat.setError("No position yet");
				return;
			}
			lat.setText(String.valueOf(l.getLatitude()));
			lon.setText(String.valueOf(l.getLongitude()));
		});
		findViewById(R.id.btnPoiSave).setOnClickListener(v -> save());
		findViewById(R.id.btnPoiDelete).setOnClickListener(v -> {
			db.getWritableDatabase().delete(ContactDbHelper.POINTS, "_id = ?", new String[] { String.valueOf(poiId) });
			done();
		});
	}

	/** The field's number when it lies within -limit..limit, else null with the field marked. */
	private Double coordinate(EditText field, double limit) {
		try {
			// A comma is accepted as the decimal separator, so "52,5" parses as 52.5.
			double d = Double.parseDouble(field.getText().toString().trim().replace(',', '.'));
			// The bounds are inclusive: a latitude of 90 is accepted and 90.1 is refused.
			if (Math.abs(d) <= limit) {
				return d;
			}
		} catch (NumberFormatException e) {
		}
		// The cast drops the decimals for the message, which reads "from -90 to 90" for latitude.
		field.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
		return null;
	}

	private void save() {
		String n = name.getText().toString().trim();
		// There is no return here, so both coordinates are still checked and every bad field is
		// marked in a single attempt.
		if (n.isEmpty()) {
			name.setError("Enter a name");
		}
		Double la = coordinate(lat, 90), lo = coordinate(lon, 180);
		if (n.isEmpty() || la == null || lo == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(getString(R.string.fieldName), n);
		values.put(getString(R.string.fieldLat), la);
		values.put(getString(R.string.fieldLon), lo);
		values.put(getString(R.string.fieldLink), link.getText().toString().trim());
		values.put(getString(R.string.fieldActive), active.isChecked() ? 1 : 0);
		// The coordinates go in as doubles, matching the REAL columns.
		if (poiId == -1) {
			db.getWritableDatabase().insert(ContactDbHelper.POINTS, null, values);
		} else {
			db.getWritableDatabase().update(ContactDbHelper.POINTS, values, "_id = ?", new String[] { String.valueOf(poiId) });
		}
		done();
	}

	/**
	 * RESULT_OK is set only after a save or a delete; leaving with back keeps the default
	 * cancelled result.
	 */
	private void done() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
}
