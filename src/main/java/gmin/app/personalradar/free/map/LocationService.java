/*
 * Holds the shared last GPS fix and updates it from GPS. start saves the context and
 * LocationManager and opens location settings if GPS is off. startUpdates then registers
 * gpsListener for fixes every 5 s. Each fix computes the magnetic declination, saves it to Prefs,
 * copies the fix into lastLocation with altitude zeroed and sends the local broadcast
 * LocTrackerAct listens for. start must run first, since the listener uses appContext and
 * startUpdates does nothing without a manager.
 */
package gmin.app.personalradar.free.map;

import app.widget.Prefs;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import gmin.app.personalradar.free.R;

public class LocationService {

    private static float declination = 0;
	
	/**
	 * Starts as an empty Location at (0,0), which LocTrackerAct treats as no fix. gpsListener
	 * updates this object in place.
	 */
	static Location lastLocation = new Location(LocationManager.GPS_PROVIDER);
	
	public static Location getLastLocation() {
		return lastLocation;
	}
	
    static GeomagneticField geoField;
    static Context appContext=null;

    static LocationManager locationManager;
    boolean gpsEnabled = false;
    
    Handler handler = null;
        
    /**
     * Always returns true. The manager is created only once and then reused by later calls and
     * instances.
     */
    public boolean start(final Context appContext) {
    	declination = 0f;

    	LocationService.appContext = appContext;
    	
        if (locationManager==null) locationManager = (LocationManager)
        		appContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        
        try
        {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {}
        
		if (!gpsEnabled) {
			// notify user
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}

    	return true;
    }

	public void startUpdates() {
		if (locationManager!=null) {
        	try
        	{
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, gpsListener);
        	}
        	catch (SecurityException ex) {}
		}
	}
	
	public void stopUpdates() {
		if (locationManager!=null && gpsListener!=null) 
			locationManager.removeUpdates(gpsListener);			
	}
	
	LocationListener gpsListener = new LocationListener() {
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		@Override
		public void onLocationChanged(Location newLocation) {
			// The declination comes from the fix's position and altitude at the current time, and
			// is stored as text under locmagcorrection.
			geoField = new GeomagneticField(
			Double.valueOf(newLocation.getLatitude()).floatValue(),
			Double.valueOf(newLocation.getLongitude()).floatValue(),
			Double.valueOf(newLocation.getAltitude()).floatValue(),
			System.currentTimeMillis());
							
			Prefs.put(appContext, appContext.getString(R.string.locmagcorrection), ""+geoField.getDeclination());
			lastLocation.set(newLocation);
			lastLocation.setAltitude(0);				

			
			Intent serviceIntent = new Intent("gmin.app.confquesttions.LOCUPDT");
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(serviceIntent);
		}
	};
  
    LocationListener nullListener = new LocationListener() {
        public void onLocationChanged(Location location) {}
        public void onProviderDisabled(String s) {}
        public void onProviderEnabled(String s) {}
        public void onStatusChanged(String s, int i, Bundle b) {}
    };

}
