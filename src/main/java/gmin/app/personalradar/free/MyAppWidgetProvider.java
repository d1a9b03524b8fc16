/*
 * On each widget update, builds one tap intent carrying the scan flag as read from "japf" at that
 * moment, and sets it together with the first frame on every widget id.
 */
package gmin.app.personalradar.free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: shows the radar's first frame (WidgetUpdater animates it while the scan
 * runs), and a tap opens ScanListAct in widget mode ("scsh" 1) with the scan state as "rst".
 */
public class MyAppWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent open = new Intent(context, ScanListAct.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra("scsh", 1);
		// "rst" is a snapshot taken at update time; it changes only when the widget is updated
		// again, not when the scan starts or stops.
		open.putExtra("rst", context.getSharedPreferences("japf", Context.MODE_PRIVATE).getInt("scs", 0));
		// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent, whose extras
		// each update overwrites.
		PendingIntent tap = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		for (int id : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setImageViewResource(R.id.widget_imageview, R.drawable.widget_f0);
			views.setOnClickPendingIntent(R.id.widget_imageview, tap);
			appWidgetManager.updateAppWidget(id, views);
		}
	}
}
