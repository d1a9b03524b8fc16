/*
 * Creates the schema at version 1: a settings table whose key column is UNIQUE, the peers table
 * and the points table. Table and column names come from string resources, except for the two
 * constants. onCreate ends with seedSettings, which Prefs.init also calls on an existing database.
 * Because the key is UNIQUE and inserts use CONFLICT_IGNORE, seeding again adds only the keys that
 * are missing.
 */
package app.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import gmin.app.personalradar.free.R;

/**
 * The app's database: the settings table (key and value columns, named by string resources),
 * the watched peers and the saved points. The default settings rows are seeded on creation,
 * because DevIDdlgAct and the settings boxes only update rows.
 */
public class ContactDbHelper extends SQLiteOpenHelper {
	public static final String PEERS = "peers";
	public static final String POINTS = "points";
	private final Context context;

	/**
	 * Both the superclass and the field get the application context, so a helper built from an
	 * activity keeps no reference to that activity.
	 */
	public ContactDbHelper(Context context) {
		super(context.getApplicationContext(), "personalradar.db", null, 1);
		this.context = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE key column is what lets seedSettings skip rows that already exist and lets
		// Prefs.put find a row by its key.
		db.execSQL("CREATE TABLE " + s(R.string.emer_contacts_tab_name) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ s(R.string.emer_event_type_col_name) + " TEXT UNIQUE, " + s(R.string.emer_event_numb_col_name) + " TEXT)");
		db.execSQL("CREATE TABLE " + PEERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + s(R.string.db_scanlog_name) + " TEXT, "
				+ s(R.string.db_scanlog_device) + " TEXT, " + s(R.string.db_scanlog_isactive) + " INTEGER DEFAULT 1, "
				+ s(R.string.db_scanlog_effect) + " INTEGER DEFAULT 0)");
		// Coordinates are REAL, so AlarmListLoader.rowValues reads them as doubles; link defaults
		// to empty text and active to 1.
		db.execSQL("CREATE TABLE " + POINTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + s(R.string.fieldName) + " TEXT, "
				+ s(R.string.fieldLat) + " REAL, " + s(R.string.fieldLon) + " REAL, " + s(R.string.fieldLink) + " TEXT DEFAULT '', "
				+ s(R.string.fieldActive) + " INTEGER DEFAULT 1)");
		seedSettings(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts each default settings row that is missing; rows already there keep their values.
	 */
	void seedSettings(SQLiteDatabase db) {
		// Each pair is a key and its default value; the sound defaults to the system's default
		// notification uri and the volume to 7.
		String[][] defaults = { { s(R.string.emer_event_type_name_adminPass), "" }, { s(R.string.emer_event_type_name_bsName), "" },
				{ s(R.string.prefkey_sound), "1" }, { s(R.string.prefkey_opt_a), "0" }, { s(R.string.prefkey_notify), "0" },
				{ s(R.string.prefkey_alert_screen), "0" }, { s(R.string.pref_units), "0" }, { s(R.string.prefkey_tracking), "0" },
				{ s(R.string.prefkey_global_event_sound), Settings.System.DEFAULT_NOTIFICATION_URI.toString() },
				{ s(R.string.prefkey_global_event_sound_volume), "7" } };
		for (String[] row : defaults) {
			ContentValues cv = new ContentValues();
			cv.put(s(R.string.emer_event_type_col_name), row[0]);
			cv.put(s(R.string.emer_event_numb_col_name), row[1]);
			// CONFLICT_IGNORE skips a key that is already stored, so values the user set survive
			// reseeding.
			db.insertWithOnConflict(s(R.string.emer_contacts_tab_name), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * Resolves a resource string through the stored application context.
	 */
	private String s(int id) {
		return context.getString(id);
	}
}
