/*
 * Reads and writes ContactDbHelper's settings table as string keys and values. Each static method
 * opens its own helper, runs one query or write, and closes it, so no database handle is kept
 * between calls. An instance only carries a context for init. put relies on the UNIQUE key column:
 * it updates first and inserts only when no row matched.
 */
package app.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.personalradar.free.R;

/**
 * The settings table as key/value strings.
 */
public class Prefs {
	private final Context context;

	public Prefs(Context context) {
		this.context = context;
	}

	public void init() {
		init(context);
	}

	/** Makes sure the default rows exist. */
	public static void init(Context c) {
		ContactDbHelper helper = new ContactDbHelper(c);
		// The first getWritableDatabase creates and seeds the database; seeding again inserts only
		// missing keys, so calling init on every start keeps the user's values.
		helper.seedSettings(helper.getWritableDatabase());
		helper.close();
	}

	/** Every row, key to value. */
	public static ContentValues getSettings(Context c) {
		ContentValues values = new ContentValues();
		ContactDbHelper helper = new ContactDbHelper(c);
		// The projection puts the key at column 0 and the value at column 1, which the loop below
		// depends on.
		Cursor cursor = helper.getReadableDatabase().query(c.getString(R.string.emer_contacts_tab_name),
				new String[] { c.getString(R.string.emer_event_type_col_name), c.getString(R.string.emer_event_numb_col_name) },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			values.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		helper.close();
		return values;
	}

	/** The value stored under key, or null when there is no such row. */
	public static String get(Context c, String key) {
		ContactDbHelper helper = new ContactDbHelper(c);
		Cursor cursor = helper.getReadableDatabase().query(c.getString(R.string.emer_contacts_tab_name),
				new String[] { c.getString(R.string.emer_event_numb_col_name) }, c.getString(R.string.emer_event_type_col_name) + " = ?",
				new String[] { key }, null, null, null);
		// A stored SQL NULL also gives null, the same as a missing row.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		helper.close();
		return value;
	}

	/** Inserts the row, or updates its value when the key exists. */
	public static void put(Context c, String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put(c.getString(R.string.emer_event_type_col_name), key);
		cv.put(c.getString(R.string.emer_event_numb_col_name), value);
		ContactDbHelper helper = new ContactDbHelper(c);
		SQLiteDatabase db = helper.getWritableDatabase();
		// update returns the number of rows changed, and 0 means the key is new: put("x","1") on
		// an empty table inserts, then put("x","2") updates that row.
		if (db.update(c.getString(R.string.emer_contacts_tab_name), cv, c.getString(R.string.emer_event_type_col_name) + " = ?",
				new String[] { key }) == 0) {
			db.insert(c.getString(R.string.emer_contacts_tab_name), null, cv);
		}
		helper.close();
	}
}
