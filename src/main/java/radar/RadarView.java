package radar;

import android.content.Context;
import android.view.View;

import app.widget.ContactDbHelper;

public class RadarView extends View {
	public RadarView(Context c, ContactDbHelper db, int w, int h, float azimuth, int rotation, int targetDistance, boolean showAll, int schMode) {
		super(c);
	}
}
