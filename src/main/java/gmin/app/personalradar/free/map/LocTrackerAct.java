/*
 * Shows a radar view and a list of stored points with their distance from the last known location.
 * onCreate picks a layout by orientation, reads the unit preference, registers a GPS listener that
 * stores each fix in LocationService.lastLocation and rebuilds the list, and wires the range
 * buttons and the show-all checkbox. onStart restores unit scale, target distance and show-all
 * from Prefs, maps the distance to a scale step and calls updateScale. updateScale saves the
 * distance and calls updateRadar, which swaps in a new RadarView and then calls refreshList.
 * Between onResume and onPause a local broadcast receiver redraws the radar with the current
 * compass azimuth on each location-update broadcast.
 */
package gmin.app.personalradar.free.map;

import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.ListItem;
import app.widget.Prefs;
import app.widget.UiHelper;

import radar.CompassSensor;
import radar.RadarView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import gmin.app.personalradar.free.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class LocTrackerAct extends ComponentActivity {

	/**
	 * Read from the "sch" intent extra in onCreate. A value of 1 switches to the schedule list, a
	 * fixed azimuth of -12, a fixed "200m" label in metric units, and no compass or receiver
	 * restart in onResume.
	 */
	int schMode=0;
	
	RadarView radarView = null;
	private ComponentActivity activity=this;
	ContactDbHelper dbHelper;

	
	CompassSensor compass = null;
	LocationReceiver locationReceiver;

	IntentFilter intentFilter;
	
	/**
	 * Passed to the compass and to the broadcast receiver, which posts its radar redraws through
	 * it.
	 */
	static Handler mainHandler = new Handler();
	
	private final int minPadding = 30;
	private final int defaultRadius = 300;
	private final int maxRadius = 300;
	private final int updateIntervalMs = 15000;
	/**
	 * A value of -1 means not loaded yet. onStart reads this and showAll from Prefs only while
	 * they are still -1, so values set during this instance survive a stop and start.
	 */
	private int targetDistance = -1;
	private int showAll = -1;
	/**
	 * updateScale and onStart treat exactly 1.0 as metric and any other value as imperial.
	 * formatDistance checks it against 1 in the same way.
	 */
	double unitScale = -1;
	int unitSetting = 0;
	private int statusBarHeight = 0;
	
	/**
	 * Returns the platform status_bar_height dimension only when hasNavigationBar finds no
	 * navigation bar, and 0 otherwise. updateRadar subtracts it when sizing the radar.
	 */
	public int getStatusBarHeight() {
		if (hasNavigationBar() == false) {
			int resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			if (resourceId > 0) {
				return getResources().getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}
	
	/**
	 * Calls Display.getRawHeight through reflection and counts a positive gap between it and
	 * getHeight as a navigation bar. If the lookup or the call throws, realHeight stays 0, the gap
	 * is negative and the result is false.
	 */
	private boolean hasNavigationBar() {
		Display d = getWindowManager().getDefaultDisplay();
		Method m = null;
		boolean hasNavBar = false;
		try {
			m = Display.class.getMethod("getRawHeight", new Class[0]);		 
		} catch (Exception e) {
		}

		int realHeight = 0;
		try {
			realHeight = (Integer) m.invoke(d, new Object[] {});
		} catch (Exception e) {
		}

		int navbarHeight = realHeight - d.getHeight();
		if (navbarHeight > 0)
			hasNavBar = true;

		return hasNavBar;
	}
	
	/**
	 * On API 30 and later the navigation bars are hidden through the insets controller, and on
	 * older versions through the immersive flags. decorView is set in onCreate, which runs before
	 * onStart calls this.
	 */
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			decorView.getWindowInsetsController().hide(WindowInsets.Type.navigationBars());
		} else {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	
	
	/**
	 * Pairs a radius in meters, which becomes targetDistance, with the label shown in rdrangetxt.
	 */
	class ScaleStep {
		int meters;
		String label;
		
		public ScaleStep (int meters, String label) {
			super();
			this.meters = meters;
			this.label = label;
		}
		
	}
	
	/**
	 * stepIndex indexes this array and imperialSteps alike. Both have 12 entries, and the radup
	 * handler bounds the index by this array's length, so the two arrays must stay the same
	 * length.
	 */
	final ScaleStep metricSteps[] = { 
			new ScaleStep(50, "50 m"),
			new ScaleStep(200, "200 m"),
			new ScaleStep(500, "500 m"),
			new ScaleStep(1000, "1 km"),
			new ScaleStep(1500, "1,5 km"),
			new ScaleStep(2000, "2 km"),
			new ScaleStep(3000, "3 km"),
			new ScaleStep(5000, "5 km"),
			new ScaleStep(10000, "10 km"),
			new ScaleStep(15000, "15 km"),
			new ScaleStep(50000, "50 km"),
			new ScaleStep(150000, "150 km")
			};
	
	/**
	 * onStart matches the stored target distance against these meter values exactly, so changing a
	 * value makes an old saved distance fall back to the current step.
	 */
	final ScaleStep imperialSteps[] = { 
			new ScaleStep(55,"50 yd"),
			new ScaleStep(219,"200 yd"),
			new ScaleStep(547,"500 yd"),
			new ScaleStep(1094,"1000 yd"),
			new ScaleStep(1610,"1 mi"),
			new ScaleStep(2414,"1.5 mi"),
			new ScaleStep(3219,"2 mi"),
			new ScaleStep(8047,"5 mi"),
			new ScaleStep(16094,"10 mi"),
			new ScaleStep(24140,"15 mi"),
			new ScaleStep(80470,"50 mi"),
			new ScaleStep(241410,"150 mi")
			};
	
	/**
	 * Index into whichever step array unitScale selects. The range buttons keep it within 0..11.
	 */
	private int stepIndex=0;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The layout listener removes itself on its first call, so it is re-added here to reposition
	 * the views once after each configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UiHelper.resetSystemBarStyle(this, R.id.theme_cont);
		
		if (layoutListener != null)
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	View decorView;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = null; 
	
	long lastUpdate = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		statusBarHeight = UiHelper.getThemeIndex(activity);
		UiHelper.applyThemeFromPrefs(activity);
		UiHelper.setDisplayMode(activity, 0);
		

		int orient = getResources().getConfiguration().orientation;
		// The layout is chosen once from the orientation at creation time.
		int layId = orient == Configuration.ORIENTATION_LANDSCAPE ? R.layout.locnavview_landscape : R.layout.locnavview;
		setContentView(layId);			
				
		UiHelper.resetSystemBarStyle(this, R.id.theme_cont);
		
		decorView = getWindow().getDecorView();

		// Removes itself first, so it runs once per registration. It shifts the radar down by the
		// top of the visible frame, and in landscape the accelerator view as well, so they sit
		// below the status bar.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);           	
            	
            	Rect visibRect = new Rect();
            	decorView.getWindowVisibleDisplayFrame(visibRect);
            	int visibWidth = visibRect.width();
            	int visibHeight = visibRect.height();
            	
            	int[] ids;
            	// Landscape is decided here from the visible frame's width and height, not from
            	// the configuration.
            	if (visibWidth > visibHeight) {// Its landscape
            		ids = new int[]{R.id.radarView, R.id.accelerator};
            	}
            	else {
            		ids = new int[]{R.id.radarView};
            	}
            	
            	for (int id : ids) {
                	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(id).getLayoutParams();	
                	layoutParams.topMargin = visibRect.top;
                	findViewById(id).setLayoutParams(layoutParams);
                }

                
                Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int screenHeight = point.y;
                int bottomNavHeight = visibRect.bottom -  screenHeight - visibRect.top;

               	if (bottomNavHeight <= 0) {
               		bottomNavHeight = getResources().getDimensionPixelSize(R.dimen.bottomnavbarheight);	
               	}

            }
        };
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		schMode = getIntent().getIntExtra("sch", 0);
		
		compass = new CompassSensor(activity, mainHandler);
		radarView = null;

		dbHelper = new ContactDbHelper(this);
		new Prefs(activity).init();
		
		// In schedule mode the radar is drawn right away with the fixed -12 azimuth. onStart draws
		// it again through updateScale once the stored range is loaded.
		if (schMode == 1) {
			updateRadar(-12);
		}

		
		try {
			// If the preference is missing or not numeric, unitSetting stays 0 and the screen uses
			// metric.
			unitSetting = Integer.parseInt(Prefs.get(this, getString(R.string.pref_units)));	
		}
		catch (Exception ex) {}
		unitScale = 1.0;
		// A setting of 1 selects the feet-per-meter factor. The result is saved under unitscale,
		// where onStart reads it back.
		if (unitSetting == 1) unitScale = 3.280839895013123;
			
		
		Prefs.put(activity, activity.getString(R.string.unitscale), ""+unitScale);
		
		
		
		// Created here but registered only in onResume.
		locationReceiver = new LocationReceiver(mainHandler);
		
        // Each instance keeps its own listener. The callback replaces the object held by
        // LocationService instead of updating it.
        locationListener = new LocationListener(){

            @Override
            public void onLocationChanged(Location location) {
            	LocationService.lastLocation = location;
            	refreshList();            	
            }

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

            
        };
        
		LocationManager locationManagerGPS = null;
		try
        {
			LocationManager locationManager = (LocationManager)
					getSystemService(Context.LOCATION_SERVICE);
			// If the GPS provider is off, the location settings screen opens in a new task. Any
			// exception is ignored so that setup goes on.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// notify user
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
        } catch(Exception e) {}
		
		try {
	    	locationManagerGPS = (LocationManager)activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

	    	// Requests GPS fixes every 4000 ms with no distance filter. Without location
	    	// permission the SecurityException is swallowed, and the list then depends on
	    	// LocationService.lastLocation being filled elsewhere.
	    	locationManagerGPS.requestLocationUpdates(
	    			LocationManager.GPS_PROVIDER, 
	    			4000, // in milis
	    			0, // in meters
	    			locationListener);     	
		} catch (SecurityException ex) {
			
		}
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("gmin.app.confquesttions.LOCUPDT");
		// onPause stops the compass and onResume starts it again.
		if (compass != null)
			compass.start(activity);

		
		findViewById(R.id.radup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index stops at the last step; for example, pressing up at index 11 leaves it
				// at 11. updateScale then saves the range and redraws.
				if (stepIndex < metricSteps.length - 1) stepIndex++;
				updateScale();	
			}
		});
		findViewById(R.id.raddwn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index stops at 0.
				if (stepIndex > 0) stepIndex--;
				updateScale();
				
			}
		});
		
		CheckBox chkbox = (CheckBox) findViewById(R.id.chkv);
		// Stores 1 or 0 both in the field and in Prefs, then redraws. The setChecked call in
		// onStart also lands here when it changes the state.
		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	showAll = 1;
                } else {
                	showAll = 0;
                }
                Prefs.put(activity, activity.getString(R.string.showall), ""+showAll);
                updateScale();
			}
		});

		
	}
	
	/**
	 * Takes the radius and label at stepIndex from the array that matches the units; for example,
	 * metric at index 3 gives targetDistance 1000 and "1 km". The radius is then saved to Prefs
	 * and the radar redrawn, with -12 in schedule mode or the compass azimuth otherwise.
	 */
	private void updateScale()  {
		
		if (unitScale == 1.0) {
			targetDistance = metricSteps[stepIndex].meters;
			if (schMode == 1) 
				((TextView)findViewById(R.id.rdrangetxt)).setText("200m");
			else
				((TextView)findViewById(R.id.rdrangetxt)).setText(metricSteps[stepIndex].label);
		}
		else {
			targetDistance = imperialSteps[stepIndex].meters;
			((TextView)findViewById(R.id.rdrangetxt)).setText(imperialSteps[stepIndex].label);				
		}
		
		Prefs.put(activity, activity.getString(R.string.targetdistance), "" + targetDistance);
		
		if (schMode == 1) updateRadar(-12);
		else 
			if (compass!=null) updateRadar(CompassSensor.getAzimuth());				
	}
	
	private LocationListener locationListener;
	
	/**
	 * Removes the GPS listener from the application-context LocationManager and closes the
	 * database helper.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (layoutListener != null)
        	decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		
        // The listener is registered on the application context, so it is removed here to stop
        // callbacks after the activity is gone.
        if (locationListener != null) {
        	try {
        		LocationManager loctMgr = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        		loctMgr.removeUpdates(locationListener);
        	}
        	catch (Exception ex) {}
        }
        if (dbHelper != null)
        	dbHelper.close();
	}
	
	/**
	 * Ignores the intent's contents. Each broadcast only posts a redraw through the handler using
	 * the compass's static azimuth.
	 */
	private class LocationReceiver extends BroadcastReceiver {
		Handler handler;

		public LocationReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.post(new Runnable() {
				public void run() {
					if (compass!=null) updateRadar(CompassSensor.getAzimuth());					
				}
			});
		}
	}
	
	/**
	 * Returns a number and a unit. unit == 1 is metric. Below 1000 m the distance is truncated to
	 * a multiple of 5, so 347.8 becomes "345" "m". From 1000 m up it shows km, with one decimal
	 * only when there is a fraction: 1500 gives "1.5", 2000 gives "2". String.format uses the
	 * default locale, so the decimal separator follows it.
	 */
	private String[] formatDistance(double meters, double unit) {
	    String[] ret = new String[2];
		String dist = "";
	    String units = "m";
    	if (unit == 1) { // metric
	        if (meters < 1000) {
	        	int sp = ((int)(meters/5))*5;
	        	dist = String.format("%d", sp);
	        } else {
	            double km = meters / 1000;
	            if (km % 1 > 0) { // # has decimal places
	                dist = String.format("%.1f", km);
	            } else {
	                dist = String.format("%d", (int)km);

	            }
	            units = "k" + units;
	        }
	    }
    	else { // imperial
    		// Below 1610 m the distance is in yards, truncated to a multiple of 5; for example,
    		// 100 m / 0.9144 = 109.4 becomes 105 yd. Otherwise it is miles at 1609 m each, so 3218
    		// gives "2" and 2414 gives "1.5".
    		if (meters < 1610) { // less than a mile, convert to yd

    			int sp = ((int)(meters/0.9144/5.0))*5;
            	dist = String.format("%d", sp);
    			
                units = "yd";

    		} else { // convert to mi
	            double mi = meters / 1609;
	            if (mi % 1 > 0) { // # has decimal places
	                dist = String.format("%.1f", mi);
	            } else {
	                dist = String.format("%d", (int)mi);
	            }
	            units = "mi";
    		}
    		
    	}
    	
    	ret[0] = dist;
    	ret[1] = units;
    	return ret;
	}
	
	/**
	 * Empties the list layout and adds one row per point. It loads all points, or the schedule in
	 * schMode 1. It returns early when the list is null, and in schMode 0 also when there is no
	 * fix or the fix is exactly (0,0), the state of LocationService's initial Location.
	 */
	private void refreshList() {
		LinearLayout parent = (LinearLayout) findViewById(R.id.distancelistlay);
		parent.removeAllViews();
		
		ArrayList<ListItem> distanceList =  AlarmListLoader.loadAll(activity, dbHelper);

		if (schMode == 1)
			distanceList =  AlarmListLoader.loadSchedule(activity, dbHelper);

		if (distanceList == null) return;
		
		Location lastLoc = LocationService.getLastLocation();		
		// A single Location whose coordinates are overwritten for each item.
		Location toLoc = new Location("gps");

		if (schMode == 0) {	
			
			if (lastLoc == null) return;
			if (lastLoc.getLatitude() == 0.0 && lastLoc.getLongitude() == 0.0)
				return;
			
		}
		
		for (ListItem listItem : distanceList) {
			
			if (schMode == 0) {
			
			// Only in schMode 0 are inactive points, those with value 0, left out.
			int active = listItem.getValues().getAsInteger(activity.getString(R.string.fieldActive));
			if (active == 0) continue; // inactive			
			}
				
			listItem.getValues().getAsLong(activity.getString(R.string.fieldId)).longValue();
			
			String pointName = listItem.getValues().getAsString(activity.getString(R.string.fieldName)).trim();
			
			toLoc.setLongitude(listItem.getValues().getAsFloat(activity.getString(R.string.fieldLon)));
			toLoc.setLatitude(listItem.getValues().getAsFloat(activity.getString(R.string.fieldLat)));
			toLoc.setAltitude(0);
			
			// Straight-line distance in meters from the last fix.
			double distance = lastLoc.distanceTo(toLoc);
			
			// fixed distances for these points in schedule mode
			if (schMode == 1) {
				if (pointName.startsWith("Han")) {
					distance = 76.0;
				}
				if (pointName.startsWith("Da")) {
					distance = 120.0;
				}
			}
			
			
			String distStrAr[] = formatDistance(distance, unitScale);
			String distStr = "?";
			if (distStrAr != null && distStrAr.length==2) {
				distStr = distStrAr[0] + " " + distStrAr[1];
			}
			
			TextView nameTxt = new TextView(activity);
			UiHelper.setTextStyle(activity, nameTxt, R.style.normalList);
			nameTxt.setText(pointName);
			nameTxt.setSingleLine();
			nameTxt.setEllipsize(TextUtils.TruncateAt.END);
	        	
			
			TextView distTxt = new TextView(activity);
			UiHelper.setTextStyle(activity, distTxt, R.style.normalList);
        	distTxt.setText(distStr);
        	distTxt.setSingleLine();        	
			distTxt.setGravity(Gravity.RIGHT);
        	
        	// Active 1 shows light green, -1 light red and any other value grey. Schedule mode
        	// forces green.
        	int active = listItem.getValues().getAsInteger(activity.getString(R.string.fieldActive));
        	int textColor = 0xFFCCCCCC;
        	if (active == 1) {  
	        	textColor = 0xFFE0FFE0;	
    		} else {
    			active = listItem.getValues().getAsInteger(activity.getString(R.string.fieldActive));
    			if (active == -1) {        		
        			textColor = 0xFFFFE0E0;	
        		}
    		}
        	if (schMode == 1) textColor = 0xFFE0FFE0;
        	
	        nameTxt.setTextColor(textColor);
	        distTxt.setTextColor(textColor);
	        
	        // Both widths are 0 with weights 4 and 1, so each row splits its width 4:1 between
	        // name and distance.
	        LinearLayout.LayoutParams tnameLayoutParams = 
	        		new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	        tnameLayoutParams.gravity = Gravity.LEFT;
	        tnameLayoutParams.weight = 4;
	        
	        LinearLayout.LayoutParams tdistLayoutParams = 
	        		new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	        tdistLayoutParams.gravity = Gravity.RIGHT;
	        tdistLayoutParams.weight = 1;
	        
	        LinearLayout itemLay = new LinearLayout(activity);
	        itemLay.setPadding(
	        		activity.getResources().getDimensionPixelSize(R.dimen.nlh_padding_left), 
	        		activity.getResources().getDimensionPixelSize(R.dimen.nlh_padding_top), 
	        		activity.getResources().getDimensionPixelSize(R.dimen.nlh_padding_left), 
	        		activity.getResources().getDimensionPixelSize(R.dimen.nlh_padding_top));
	        itemLay.addView(nameTxt, tnameLayoutParams);
	        itemLay.addView(distTxt, tdistLayoutParams);	        
	        ((LinearLayout) findViewById(R.id.distancelistlay)).addView(itemLay);	        
		}
	}
	
	
	/**
	 * Builds a new square RadarView on each call, replaces the old child and then rebuilds the
	 * list. In landscape the side is height − status space − accelwidth − status space/2; for
	 * example, 1080 − 0 − 200 − 0 = 880. In portrait it is width − accelwidth − status space/2,
	 * with a top margin of status space/2.
	 */
	private void updateRadar(float azimuth) {	
		
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		int height = point.y;
		int statusBarSpace = getStatusBarHeight();
		
		// Refreshes lastUpdate at most once per second.
		if (System.currentTimeMillis() - lastUpdate > 1000L) lastUpdate = System.currentTimeMillis();
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		if (width > height) {
			// reserve for statusbar

			layoutParams.width = layoutParams.height = height - statusBarSpace - getResources().getDimensionPixelSize(R.dimen.accelwidth)
						- statusBarSpace / 2;	
			findViewById(R.id.accelerator).setPadding(getResources().getDimensionPixelSize(R.dimen.radarlandpadding), getResources().getDimensionPixelSize(R.dimen.radarlandpadding), 
					getResources().getDimensionPixelSize(R.dimen.radarlandpadding), getResources().getDimensionPixelSize(R.dimen.radarlandpadding));
		}
			
		else {
			layoutParams.width = layoutParams.height = 
						width - getResources().getDimensionPixelSize(R.dimen.accelwidth) - statusBarSpace/2;
			layoutParams.topMargin = statusBarSpace/2;
		}			

		RadarView newRadarView = new RadarView(getApplicationContext(), dbHelper, layoutParams.width, layoutParams.height, azimuth, 
				this.getWindowManager().getDefaultDisplay().getRotation(), 
				targetDistance, showAll == 1, schMode);

		
		((RelativeLayout) findViewById(R.id.radarView)).removeAllViews();
		
		activity.findViewById(R.id.radarView).invalidate();
		
		((RelativeLayout) findViewById(R.id.radarView)).addView(newRadarView, layoutParams);			
			    
		refreshList();
		
	}
	
	@Override
	protected void onPause() {
		if (compass!=null) compass.stop();
		if (locationReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
		super.onPause();
	}
	
	/**
	 * Schedule mode returns before the compass restarts or the receiver is registered, so no
	 * broadcast redraws happen in that mode.
	 */
	@Override
	protected void onResume() {	
		super.onResume();
		
		if (schMode == 1) return;
		
	
			if (compass != null) compass.start(activity);
			
			if (locationReceiver == null)
				locationReceiver = new LocationReceiver(mainHandler);	
			intentFilter = new IntentFilter();
			intentFilter.addAction("gmin.app.confquesttions.LOCUPDT");
			LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, intentFilter);	

	}
	
	/**
	 * Restores the stored values, falling back to 1.0, 150 and 1, and selects the step whose
	 * meters equal targetDistance. With no match, such as the default 150, stepIndex keeps its
	 * current value (0 at first). updateScale then replaces targetDistance with that step's
	 * radius, for example 150 becomes 50 in metric.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		hideSystemUi();
		
		if (unitScale == -1) {
			try {
				unitScale = Double.parseDouble(Prefs.get(activity, activity.getString(R.string.unitscale)));
			}
			catch (Exception ex) {
				unitScale = 1.0;
			}	
		}

		if (targetDistance == -1) {
			try {
				targetDistance = Integer.parseInt(Prefs.get(activity, activity.getString(R.string.targetdistance)));
			}
			catch (Exception ex) {
				targetDistance = 150;
			}
		}
		
		
		if (unitScale == 1.0) {
			for(int i=0; i<metricSteps.length; i++) {
				if (targetDistance == metricSteps[i].meters) {
					stepIndex = i;
					break;
				}
			}
		}
		else {
			for(int i=0; i<imperialSteps.length; i++) {
				if (targetDistance == imperialSteps[i].meters) {
					stepIndex = i;
					break;
				}
			}
		}		

		if (showAll == -1) {
			try {
				showAll = Integer.parseInt(Prefs.get(activity, activity.getString(R.string.showall)));
			}
			catch (Exception ex) {
				showAll = 1;
			}
		}

		CheckBox chkbox = (CheckBox) findViewById(R.id.chkv);
		chkbox.setChecked(showAll == 1);
		
		
		updateScale();		

	              
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	
}
