/*
 * Builds the peer screen as a plain vertical list of text rows, one per peer that
 * AlarmListLoader.loadPeers reads through the ContactDbHelper. Every row and the add button start
 * EditPeerAct for a result under requestEdit, passing the peer id in "pi". A RESULT_OK answer runs
 * populate() again, which clears and rebuilds all rows. The helper is opened in onCreate and stays
 * open until onDestroy.
 */
package gmin.app.personalradar.free;

import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.ListItem;
import app.widget.UiHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists every peer, shown or hidden, with its device name. A row opens EditPeerAct for that peer,
 * the add button for a new one, and the list reloads when the editor returns RESULT_OK. The screen
 * itself always returns RESULT_OK, so the main list reloads too.
 */
public class PeersMgmtAct extends Activity {
	private static final int requestEdit = 9191;
	ContactDbHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiHelper.applyThemeFromPrefs(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_peers_mgmt);
		// This is set before anything else so that every exit, the back key included, carries
		// RESULT_OK.
		setResult(RESULT_OK);
		db = new ContactDbHelper(this);
		// The id -1 stands for a new peer, and EditPeerAct receives it as a boxed Long under "pi".
		findViewById(R.id.btnPeerAdd).setOnClickListener(v -> edit(-1L));
		findViewById(R.id.btnPeersClose).setOnClickListener(v -> finish());
		populate();
	}

	private void edit(long peerId) {
		Intent i = new Intent(this, EditPeerAct.class);
		i.putExtra("pi", Long.valueOf(peerId));
		startActivityForResult(i, requestEdit);
	}

	private void populate() {
		LinearLayout list = findViewById(R.id.peersList);
		// The rows are rebuilt from scratch, so calling this again after an edit never leaves
		// duplicate rows.
		list.removeAllViews();
		for (ListItem item : AlarmListLoader.loadPeers(this, db)) {
			final long peerId = item.getId();
			ContentValues values = item.getValues();
			String device = values.getAsString(getString(R.string.db_scanlog_device));
			Integer shown = values.getAsInteger(getString(R.string.db_scanlog_isactive));
			TextView tv = new TextView(this);
			UiHelper.setTextStyle(this, tv, R.style.MainList_Name);
			// For example, name "Ann", device "Pixel 7" and isactive 0 give "Ann (Pixel 7) -
			// hidden". A null or empty device drops the brackets, and a missing isactive counts as
			// shown.
			tv.setText(values.getAsString(getString(R.string.db_scanlog_name)) + (device == null || device.isEmpty() ? "" : " (" + device + ")")
					+ (shown != null && shown == 0 ? " - hidden" : ""));
			tv.setPadding(0, 16, 0, 16);
			tv.setBackgroundResource(R.drawable.row_bg);
			tv.setOnClickListener(v -> edit(peerId));
			list.addView(tv);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestEdit && resultCode == RESULT_OK) {
			populate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is closed here because populate() uses it for the whole life of the screen.
		db.close();
	}
}
