/*
 * Collects recipients from two sources, checkbox rows read from the contacts provider and free
 * text, and returns them as one result. Contacts load at once when READ_CONTACTS is already
 * granted, or else after the permission answer arrives. Without that permission the user can only
 * type addresses. The OK handler first reads the checked rows, whose tags hold the bare addresses,
 * then reads the typed text, and it sets the result before finish().
 */
package gmin.app.personalradar.free;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.widget.UiHelper;

import java.util.ArrayList;

/**
 * Picks e-mail recipients: the phone's e-mail contacts as checkboxes plus a field for typed
 * addresses. OK returns RESULT_OK with "iss" (the addresses, comma-separated) and hands "svi" back;
 * with no address it returns RESULT_CANCELED.
 */
public class PhoneContactsListAct_v2 extends Activity {
	private final int requestContacts = 3896;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiHelper.applyThemeFromPrefs(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_contacts);
		// This is the default result, so leaving by back or choosing nothing reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, requestContacts);
		}
		findViewById(R.id.btnContactsOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> addresses = new ArrayList<String>();
				LinearLayout list = findViewById(R.id.contactsList);
				for (int i = 0; i < list.getChildCount(); i++) {
					// Every child of the list is a CheckBox added by loadContacts, so this cast
					// holds.
					CheckBox box = (CheckBox) list.getChildAt(i);
					if (box.isChecked()) {
						addresses.add((String) box.getTag());
					}
				}
				for (String typed : ((EditText) findViewById(R.id.etTypedMails)).getText().toString().split("[,;\\s]+")) {
					if (!typed.isEmpty()) {
						addresses.add(typed);
					}
				}
				if (!addresses.isEmpty()) {
					Intent result = new Intent();
					result.putExtra("iss", String.join(",", addresses));
					// "svi" is returned unchanged, or as -1 if it was absent, so the caller can
					// tell which route asked.
					result.putExtra("svi", getIntent().getIntExtra("svi", -1));
					setResult(RESULT_OK, result);
				}
				finish();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If the user denies the permission the list stays empty, but typed addresses still work.
		if (requestCode == requestContacts && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	private void loadContacts() {
		LinearLayout list = findViewById(R.id.contactsList);
		// The list is cleared first so that a second load does not add every contact twice.
		list.removeAllViews();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS }, null, null,
				ContactsContract.Contacts.DISPLAY_NAME);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			CheckBox box = new CheckBox(this);
			box.setText(cursor.getString(0) + "  <" + cursor.getString(1) + ">");
			// The tag holds only the address, which is what the OK handler collects; the label
			// adds the contact's name.
			box.setTag(cursor.getString(1));
			list.addView(box);
		}
		cursor.close();
	}
}
