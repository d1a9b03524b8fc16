/*
 * Holds one database row's id and column values, plus a defaults set; prepare copies a default
 * into each column whose value is null or absent, before callers unbox those columns.
 */
package app.widget;

import android.content.ContentValues;

/**
 * One row of a list: its database id and its column values.
 */
public class ListItem {
	private final long id;
	private final ContentValues values;
	private final ContentValues defaults;

	/**
	 * defaults holds the value each column takes when the row has none.
	 */
	public ListItem(long id, ContentValues values, ContentValues defaults) {
		this.id = id;
		// The ContentValues is stored as passed in, so prepare also changes the object the caller
		// built.
		this.values = values;
		this.defaults = defaults;
	}

	public long getId() {
		return id;
	}

	public ContentValues getValues() {
		return values;
	}

	/**
	 * Fills in the columns the lock-screen list unboxes, so a row without a value takes its
	 * default (a peer is shown and at alert level 0) instead of failing.
	 */
	public void prepare() {
		for (String key : defaults.keySet()) {
			// ContentValues.get returns null both for an absent key and for a stored null, so both
			// get the default, as a string such as "1".
			if (values.get(key) == null) {
				values.put(key, defaults.getAsString(key));
			}
		}
	}
}
