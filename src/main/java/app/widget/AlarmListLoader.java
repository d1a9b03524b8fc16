/*
 * Turns rows of ContactDbHelper's peers and points tables into ListItem objects, and writes single
 * peer columns back. loadPeers and loadAll each pair a table with a defaults set, which
 * ListItem.prepare later copies into missing columns. Both go through query, which copies every
 * row with rowValues in _id order. setAlertLevel builds a one-column update and hands it to
 * updateEntry. findEntry opens and closes its own helper, while the other methods use the caller's
 * helper and leave it open.
 */
package app.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.personalradar.free.R;

import java.util.ArrayList;

/**
 * Reads and updates the watched peers and the saved points. The schedule view reads all saved
 * points (loadSchedule).
 */
public class AlarmListLoader {

	/** Every peer, shown or not, in the order they were added. */
	public static ArrayList<ListItem> loadPeers(Context c, ContactDbHelper db) {
		// These defaults make a peer with no stored value shown (1) and at alert level 0, the same
		// as the column defaults in the peers CREATE statement.
		ContentValues defaults = new ContentValues();
		defaults.put(c.getString(R.string.db_scanlog_isactive), 1);
		defaults.put(c.getString(R.string.db_scanlog_effect), 0);
		return query(db, ContactDbHelper.PEERS, defaults);
	}

	/** Every saved point, active or not. */
	public static ArrayList<ListItem> loadAll(Context c, ContactDbHelper db) {
		ContentValues defaults = new ContentValues();
		defaults.put(c.getString(R.string.fieldActive), 1);
		return query(db, ContactDbHelper.POINTS, defaults);
	}

	/**
	 * Same rows as loadAll; inactive points are not filtered out here.
	 */
	public static ArrayList<ListItem> loadSchedule(Context c, ContactDbHelper db) {
		return loadAll(c, db);
	}

	private static ArrayList<ListItem> query(ContactDbHelper db, String table, ContentValues defaults) {
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		// A null projection fetches every column, and ordering by the AUTOINCREMENT _id keeps the
		// order in which rows were added.
		Cursor cursor = db.getReadableDatabase().query(table, null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			// Every item shares the one defaults object; prepare only reads from it.
			list.add(new ListItem(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), rowValues(cursor), defaults));
		}
		cursor.close();
		return list;
	}

	/**
	 * The row's columns; coordinates stay doubles, as text they would keep only six digits.
	 */
	private static ContentValues rowValues(Cursor cursor) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			// Columns that are not floats, integers and NULLs included, are read as text, so
			// isactive comes back as "1" and a NULL column as null, which prepare later replaces.
			if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
				values.put(cursor.getColumnName(i), cursor.getDouble(i));
			} else {
				values.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		return values;
	}

	/** Updates the given columns of one peer. */
	public static int updateEntry(long id, ContentValues values, Context c, ContactDbHelper db) {
		// Returns the number of rows changed, 0 when no peer has this id.
		return db.getWritableDatabase().update(ContactDbHelper.PEERS, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Alert level 0 (none), 1 (arrived) or -1 (left). */
	public static void setAlertLevel(Context c, long id, ContactDbHelper db, int level) {
		ContentValues values = new ContentValues();
		values.put(c.getString(R.string.db_scanlog_effect), level);
		updateEntry(id, values, c, db);
	}

	/** The peer with this name and device name, with its _id, or null when there is none. */
	public static ContentValues findEntry(Context c, String name, String device) {
		// Opened here because this method gets no helper from the caller; it is closed once the
		// row has been copied.
		ContactDbHelper db = new ContactDbHelper(c);
		Cursor cursor = db.getReadableDatabase().query(ContactDbHelper.PEERS, null,
				c.getString(R.string.db_scanlog_name) + " = ? AND " + c.getString(R.string.db_scanlog_device) + " = ?",
				new String[] { name, device }, null, null, null);
		ContentValues values = null;
		// When several peers share the name and the device, only the first match is returned.
		if (cursor.moveToFirst()) {
			values = rowValues(cursor);
		}
		cursor.close();
		db.close();
		return values;
	}
}
