/*
 * Fills the form from the peer row given by "pi", or starts blank with delete hidden. Save inserts
 * a new peer, or updates the existing one through AlarmListLoader.updateEntry. The device text is
 * stored trimmed and may be empty; P2PBgService2 never counts an empty device as present. The
 * helper opened in onCreate is closed in onDestroy.
 */
package gmin.app.personalradar.free;

import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.UiHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Edits one watched peer ("pi" row id, -1 for a new one): its name, the device name the scan
 * matches and whether the main list shows it. Save and delete return RESULT_OK; an empty name is
 * refused.
 */
public class EditPeerAct extends Activity {
	ContactDbHelper db;
	long peerId;
	EditText name, device;
	CheckBox shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiHelper.applyThemeFromPrefs(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_edit_peer);
		db = new ContactDbHelper(this);
		name = findViewById(R.id.etPeerName);
		device = findViewById(R.id.etPeerDevice);
		shown = findViewById(R.id.cbPeerShown);
		// A missing extra gives -1, which matches no row because ids start at 1.
		peerId = getIntent().getLongExtra("pi", -1L);
		Cursor c = db.getReadableDatabase().query(ContactDbHelper.PEERS, null, "_id = ?", new String[] { String.valueOf(peerId) },
				null, null, null);
		if (c.moveToFirst()) {
			name.setText(c.getString(c.getColumnIndexOrThrow(getString(R.string.db_scanlog_name))));
			device.setText(c.getString(c.getColumnIndexOrThrow(getString(R.string.db_scanlog_device))));
			shown.setChecked(c.getInt(c.getColumnIndexOrThrow(getString(R.string.db_scanlog_isactive))) != 0);
		} else {
			// An id with no row is treated as a new peer, so save inserts.
			peerId = -1;
			findViewById(R.id.btnPeerDelete).setVisibility(View.GONE);
		}
		c.close();
		findViewById(R.id.btnPeerSave).setOnClickListener(v -> save());
		findViewById(R.id.btnPeerDelete).setOnClickListener(v -> {
			db.getWritableDatabase().delete(ContactDbHelper.PEERS, "_id = ?", new String[] { String.valueOf(peerId) });
			done();
		});
	}

	private void save() {
		String n = name.getText().toString().trim();
		if (n.isEmpty()) {
			name.setError("Enter a name");
			return;
		}
		ContentValues values = new ContentValues();
		values.put(getString(R.string.db_scanlog_name), n);
		values.put(getString(R.string.db_scanlog_device), device.getText().toString().trim());
		// The alert level column is not written, so a new peer gets the column default 0 and an
		// edited peer keeps its current level.
		values.put(getString(R.string.db_scanlog_isactive), shown.isChecked() ? 1 : 0);
		if (peerId == -1) {
			db.getWritableDatabase().insert(ContactDbHelper.PEERS, null, values);
		} else {
			// Only the three columns put into values change; the alert level stays as it is.
			AlarmListLoader.updateEntry(peerId, values, this, db);
		}
		done();
	}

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
