/*
 * Draws a fixed-size radar from points loaded once in the constructor: schedule rows in schMode 1
 * and all rows otherwise. Each onDraw reads the last fix from LocationService and measures
 * distance and bearing to every point with Location.distanceTo and bearingTo. It scales the
 * distance to the rim and places the dot by its bearing minus the heading. Points, heading and
 * settings are all final, so a new view must be built to show changes.
 */
package radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.ListItem;

import gmin.app.personalradar.free.R;
import gmin.app.personalradar.free.map.LocationService;

import java.util.ArrayList;

/**
 * A w x h radar: four range rings with the rim at targetDistance metres, and each saved point as a
 * dot with its name at its bearing from the last fix, turned so the screen top points at azimuth
 * (plus the display rotation). Points beyond the range are drawn on the rim only with showAll;
 * inactive points only in schMode 1; without a fix (0,0) only the rings.
 */
public class RadarView extends View {
	private final int w, h, targetDistance, schMode;
	private final float heading;
	private final boolean showAll;
	private final ArrayList<ListItem> points;
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadarView(Context c, ContactDbHelper db, int w, int h, float azimuth, int rotation, int targetDistance, boolean showAll, int schMode) {
		super(c);
		this.w = w;
		this.h = h;
		// Surface.ROTATION_0..270 are 0..3: the screen top is the device's top turned by 90 degrees each.
		this.heading = azimuth + 90 * rotation;
		this.targetDistance = targetDistance;
		this.showAll = showAll;
		this.schMode = schMode;
		// The points are loaded here once, and onDraw never reads the database.
		this.points = schMode == 1 ? AlarmListLoader.loadSchedule(c, db) : AlarmListLoader.loadAll(c, db);
		float density = c.getResources().getDisplayMetrics().density;
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(density);
		ring.setColor(0xFF40C040);
		dot.setStyle(Paint.Style.FILL);
		dot.setColor(0xFFFF5050);
		text.setColor(Color.WHITE);
		text.setTextSize(12 * density);
		setMinimumWidth(w);
		setMinimumHeight(h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view always asks for exactly w by h, whatever space the parent offers.
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = w / 2f, cy = h / 2f;
		// One text height is kept as a margin for labels. For example, w 400 and h 300 with 12 px
		// text at density 1 give min(200, 150) - 12 = 138.
		float rim = Math.min(cx, cy) - text.getTextSize();
		// A view too small for that margin draws nothing at all.
		if (rim <= 0) return;
		for (int i = 1; i <= 4; i++)
			canvas.drawCircle(cx, cy, rim * i / 4, ring);

		Location from = LocationService.getLastLocation();
		// A fix at exactly 0,0 counts as no fix. A range of zero or less is rejected here because
		// the distance is divided by it below.
		if (from == null || (from.getLatitude() == 0.0 && from.getLongitude() == 0.0) || targetDistance <= 0 || points == null)
			return;
		Context c = getContext();
		// One Location object is reused for every point; only its coordinates change.
		Location to = new Location("gps");
		for (ListItem item : points) {
			Integer active = item.getValues().getAsInteger(c.getString(R.string.fieldActive));
			if (schMode != 1 && active != null && active == 0) continue;
			Double lat = item.getValues().getAsDouble(c.getString(R.string.fieldLat));
			Double lon = item.getValues().getAsDouble(c.getString(R.string.fieldLon));
			if (lat == null || lon == null) continue;
			to.setLatitude(lat);
			to.setLongitude(lon);
			float dist = from.distanceTo(to);
			if (dist > targetDistance && !showAll) continue;
			// Distances beyond the range are clamped to the rim. For example, a range of 1000 m, a
			// point 250 m away and a rim of 138 give r = 34.5.
			float r = rim * Math.min(1f, dist / targetDistance);
			// Bearings run clockwise from north, so subtracting the heading puts the heading at
			// the top of the screen. y is negated because canvas y grows downward. For example, a
			// point due east while facing east lands straight up.
			double angle = Math.toRadians(from.bearingTo(to) - heading);
			float x = cx + (float) (r * Math.sin(angle));
			float y = cy - (float) (r * Math.cos(angle));
			canvas.drawCircle(x, y, text.getTextSize() / 3, dot);
			String name = item.getValues().getAsString(c.getString(R.string.fieldName));
			if (name != null)
				canvas.drawText(name.trim(), x + text.getTextSize() / 2, y, text);
		}
	}
}
