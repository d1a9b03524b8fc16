/*
 * A background thread that animates a home-screen widget image while a scan flag in preferences
 * stays on. The run loop rereads "scs" in "japf" each pass and updates the widget about every 130
 * ms. In mode 1 it advances through five icons. When the flag reads 0, the loop forces mode 0,
 * pushes one last update showing the first icon, and ends. setMode also switches the sensor into
 * the matching mode. releaseSensor must be called separately by the owner.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.RemoteViews;

import gmin.app.personalradar.free.MyAppWidgetProvider;
import gmin.app.personalradar.free.R;
import sensor.RadarSensor;

public class WidgetUpdater extends Thread {

	public final long unsetLong = -1;
	public final long unsetValue = -1;
	public final long intervalMs = 1000L;
	Context context;
	Handler handler;
	/**
	 * volatile lets run see a stop set from another thread. It is set by requestStop or by run
	 * itself.
	 */
	volatile boolean stopped = false;
	long lastTime;	
	byte mode;		
	RadarSensor sensor;
	/**
	 * These are the animation frames in display order. Mode 0 shows only the first.
	 */
	int[] iconIds = new int[] { 2131231668, 2131231669,
			2131231670, 2131231672, 2131231673 };

	/**
	 * Index of the next frame to show, from 0 to 4.
	 */
	int iconFrame = 0;

	/**
	 * If the sensor cannot be created, the exception is swallowed and sensor stays null. Later
	 * sensor calls then throw inside their own try blocks.
	 */
	public WidgetUpdater(Context _context) {
		this.context = _context;
		this.handler = new Handler();
		this.stopped = false;
		this.lastTime = System.currentTimeMillis();
		this.mode = 0;

		if (this.sensor == null) {
			try {
				this.sensor = new RadarSensor(this.context);
			} catch (Exception ex) {
			}
		}
	}

	synchronized public void requestStop() {
		this.stopped = true;
	}

	/**
	 * The mode field changes even if starting the sensor fails. A mode other than 0 or 1 makes
	 * updateWidget return without pushing anything.
	 */
	public void setMode(final byte mode) {
		this.mode = mode;
		try {
			if (mode == 0) {
				this.sensor.startPrimaryMode();
			} else if (mode == 1) {
				this.sensor.startSecondaryMode();
			}
		} catch (Exception ex) {
		}
	}

	public void releaseSensor() {
		if (this.sensor != null) {
			try {
				this.sensor.release();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Each call pushes one frame to every instance of the widget provider. In mode 1, frames
	 * advance 0 to 1 to 2 to 3 to 4 and back to 0.
	 */
	private void updateWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				2131492901);
		ComponentName thisWidget;

		if (this.mode == 0) {
			views.setImageViewResource(R.id.widget_imageview, iconIds[0]);
			thisWidget = new ComponentName(context, MyAppWidgetProvider.class);
		} else if (this.mode == 1) {
			if (this.iconFrame == 0) {
				views.setImageViewResource(R.id.widget_imageview, iconIds[0]);
				this.iconFrame = 1;
			} else if (this.iconFrame == 1) {

				// busy-waits two seconds before showing the next frame
				long now = System.currentTimeMillis();
				while (System.currentTimeMillis() - now < 2000) {

				}
				views.setImageViewResource(R.id.widget_imageview, iconIds[1]);
				this.iconFrame = 2;

			} else if (this.iconFrame == 2) {
				views.setImageViewResource(R.id.widget_imageview, iconIds[2]);
				this.iconFrame = 3;
			} else if (this.iconFrame == 3) {
				views.setImageViewResource(R.id.widget_imageview, iconIds[3]);
				this.iconFrame = 4;
			} else if (this.iconFrame == 4) {
				views.setImageViewResource(R.id.widget_imageview, iconIds[4]);
				this.iconFrame = 0;
			}
			thisWidget = new ComponentName(context, MyAppWidgetProvider.class);
		} else {
			return;
		}
		appWidgetManager.updateAppWidget(thisWidget, views);
	}

	@Override
	public void run() {

		while (!this.stopped) {

			SharedPreferences p = context.getSharedPreferences("japf", Context.MODE_PRIVATE);
			int scanState = p.getInt("scs", 0);
			// The update below still runs on this pass, so the widget is left on the first icon
			// before the loop exits.
			if(scanState == 0){
				mode = 0;
				stopped = true;
			}
			try {
				updateWidget();
			} catch (Exception e) {

			}
			try {
				// An interrupt is swallowed and the loop continues, so only the stop flag or a
				// scan state of 0 ends the thread.
				Thread.sleep(130);
			} catch (InterruptedException e) {

			}

			long span = System.currentTimeMillis() - lastTime;
			if (span > 5000) {

				this.lastTime = System.currentTimeMillis();
			}

		}
	}
}
