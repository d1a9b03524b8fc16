package app.widget;

import android.content.Context;

import java.util.ArrayList;

/**
 * The saved points for the main screen's list.
 */
public class PoiListLoader {
	public static ArrayList<ListItem> load(Context c, ContactDbHelper db) {
		return AlarmListLoader.loadAll(c, db);
	}
}
