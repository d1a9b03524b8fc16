/*
 * Runs the main screen that lists tracked peers and points of interest from a local database and
 * switches a background scanning service on and off. onCreate wires every button, builds shared
 * row layout parameters and registers a local broadcast receiver that rebuilds the peer list.
 * onStart loads the checkbox states from the settings table and preferences, then rebuilds both
 * lists. Editors opened for a result come back through onActivityResult, which refreshes the
 * matching list. The running state lives in the "japf" preference key "scs", and the start/stop
 * handler, onCreate, onStart and the nick result all read it to pick the service icon. The static
 * location tracker and the database helper are shared by all of these paths, and the helper is
 * closed in onDestroy.
 */
package gmin.app.personalradar.free;

import app.widget.AlarmListLoader;
import app.widget.BannerLoader;
import app.widget.ContactDbHelper;
import app.widget.ListItem;
import app.widget.MailSender;
import app.widget.PermissionHelper;
import app.widget.Prefs;
import app.widget.PurchaseStatus;
import app.widget.UiHelper;

import support.AdManager;
import power.WakeLockHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gmin.app.personalradar.free.lcscr.ActLockScreenNotyfication;
import gmin.app.personalradar.free.map.LocTrackerAct;
import gmin.app.personalradar.free.map.LocationService;

import java.util.ArrayList;
import java.util.Calendar;

public class ScanListAct extends ComponentActivity 
{
	/**
	 * Static, so every instance of this activity uses the same tracker: the start branch calls
	 * start/startUpdates and the stop branch calls stopUpdates on this one object, even if the
	 * activity was recreated between the two taps.
	 */
	static LocationService locationTracker = new LocationService();
	Prefs prefs;
	/**
	 * Opened in onCreate and closed in onDestroy; the list loaders, updateStatusIcons and the
	 * checkbox listeners all use it, so none of them may run after onDestroy.
	 */
	ContactDbHelper db;
	/**
	 * Stays 0 when the launch intent has no extras at all; becomes INVALID_APPWIDGET_ID when
	 * extras exist but lack the widget id key.
	 */
	int widgetId;
	/**
	 * Body sent by the requestSave branch of onActivityResult; when it is null or empty that
	 * branch sends nothing.
	 */
	StringBuffer shareText;
	LinearLayout.LayoutParams headerParams;
	LinearLayout.LayoutParams nameParams;
	LinearLayout.LayoutParams iconParams;
	LinearLayout.LayoutParams textParams;
	/**
	 * Decides the mail subject in the requestSave branch: empty gives the plain subject string,
	 * otherwise the parsed URL is appended after two spaces.
	 */
	String mapUrl;
	String extraUrl;
	RefreshReceiver refreshReceiver;
	Animation blinkAnimation;
	private R0.i_2 bannerView;
	l2.c_2 consentInformation;
	l2.b_2 consentForm;
	/**
	 * Decided once in onCreate from the "scsh" extra; it hides the banner areas, keeps the nick
	 * label from onCreate, forces the tracking checkbox on and changes how the service icon is
	 * drawn in onStart.
	 */
	private boolean launchedFromWidget = false;
	/**
	 * Result code for PeersMgmtAct and EditPeerAct; an RESULT_OK answer rebuilds the peer list.
	 */
	private final int requestPeer = 9091;
	/**
	 * Result code for EditPOIAct; an RESULT_OK answer rebuilds the POI list.
	 */
	private final int requestPoi = 9092;
	/**
	 * Result code whose answer carries the "iss" recipients and the "svi" channel used to send
	 * shareText.
	 */
	final int requestSave = 9093;
	/**
	 * Alias for this activity so the anonymous listeners below can pass the activity where their
	 * own `this` would be the listener.
	 */
	ComponentActivity context = this;
	String pendingTitle = "", pendingName = "", pendingAddress = "", pendingNote = "";
	Handler handler = new Handler();
	/**
	 * Set to stateShown when a consent request starts, and to stateLoaded by ConsentLoadListener.
	 */
	int consentState = 0;
	final int stateShown = 1;
	final int stateLoaded = 2;
	final int stateDone = 3;
	
    /**
     * Icon that remembers the database row id of its entry, so updateStatusIcons can write to that
     * row straight from the view tree without looking the entry up again.
     */
    class RowImageView extends ImageView {
    	private long rowId;
    	public long getRowId() {
    		return rowId;
    	}
    	public RowImageView(Context context, long rowId) {
    		super(context);
    		this.rowId = rowId;
	     }
	}
    
    
    /**
     * Sends the "BCL" action with bst 0 to ServiceScanBeep. It goes through startForegroundService, so
     * on API 26+ the service must call startForeground promptly or the system stops the app.
     */
    private void startBeepService() {
    	// start service to beep
        Intent ii = new Intent(context, ServiceScanBeep.class);
        ii.setAction("BCL");
        // The stop branch of the service toggle sends "BCL" without this extra and then calls this
        // method, so the service gets both forms one after the other when scanning stops.
        ii.putExtra("bst", new Integer(0));
        ContextCompat.startForegroundService(context, ii);
    }
    
    
    
    /**
     * LocalBroadcastManager delivers on the main thread, so rebuilding the peer views here needs
     * no thread switch.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	populatePeerList();
        }
    }    
  
    
    // reset the alert level of all listed peers
    private void updateStatusIcons() {
    	// The list is loaded only to stop early when it is null; the walk below uses the rows on
    	// screen, so entries that populatePeerList skipped are neither redrawn nor written back.
    	ArrayList<ListItem> list = AlarmListLoader.loadPeers(context, db);
		if (list == null)
			return;
		ContentValues value = new ContentValues();
		// Children of this container are the rows built by populatePeerList, each a LinearLayout
		// holding one RowImageView and one TextView.
		int count = ((LinearLayout) findViewById(2131297091)).getChildCount();
		for (int i = 0; i< count; i++) {
			if (((LinearLayout) findViewById(2131297091)).getChildAt(i) instanceof  LinearLayout) {
				LinearLayout parentL = ((LinearLayout)((LinearLayout) findViewById(2131297091)).getChildAt(i));
				int parentLCount = parentL.getChildCount();
				for (int j = 0; j < parentLCount; j++) {
					// The icon gets a fixed drawable here, not a themed one, and the row's value
					// under key 2131820919 is written back as 0, the value populatePeerList maps
					// to the themed neutral icon on the next rebuild.
					if (parentL.getChildAt(j) instanceof RowImageView) {
						((RowImageView)parentL.getChildAt(j)).setImageResource(2131231708);
						long rowId = ((RowImageView)parentL.getChildAt(j)).getRowId();
						
						// The same ContentValues is reused for every row; clearing it keeps
						// exactly one key in each update.
						value.clear();
						value.put(context.getString(2131820919), Integer.valueOf(0));
			            AlarmListLoader.updateEntry(rowId, value, context, db);
						
					} else if (parentL.getChildAt(j) instanceof TextView) {						
						((TextView)parentL.getChildAt(j)).setTextColor(UiHelper.getThemeColor(context, 2130969917));
					}			
				}			
			}
		}		
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
		
		// Every non-OK result is dropped before any branch, so a cancelled nick dialog leaves the
		// label and the service icon as they were.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == requestPeer) {
			populatePeerList();
		}
		if (requestCode == requestPoi) {
			populatePoiList();
		}				
				
		
		// 1224 is the code used by the nick button and by onStart when the stored nick is shorter
		// than four characters; the label and the service icon are refreshed from the settings and
		// from "scs".
		if (requestCode == 1224) {
	    	// nick selection completed. Refresh view
	         ContentValues settings = Prefs.getSettings(context);         
	    	 // get current values
	    	 String nick = settings.getAsString(context.getString(2131820623).trim());
	    	// nick
	    	((TextView) findViewById(2131296779)).setText(nick);
	    	// check service			
			if (getSharedPreferences("japf", MODE_PRIVATE).getInt("scs",0) == 0) {
				((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968589));
				((ImageButton) findViewById(2131296977)).clearAnimation();
			}
			else {
				((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968590));
				((ImageButton) findViewById(2131296977)).startAnimation(blinkAnimation);
        	}
	    }
		
		
		if (requestCode == requestSave) {

			// Sending needs all of these: a result intent, both extras, a non-empty recipient
			// string and a non-empty shareText; missing any one of them ends the method silently.
			if (data != null && data.hasExtra("svi") && data.hasExtra("iss") && data.getStringExtra("iss") != null && !data.getStringExtra("iss").isEmpty()  && shareText != null && !shareText.toString().isEmpty()) {
				String sendTo_ = data.getStringExtra("iss");
				// Defaults to -1, which matches neither channel below, so a result without a
				// usable "svi" sends nothing.
				int sendVia = data.getIntExtra("svi", -1);
				if (sendVia == 2131296942) {
					MailSender.send(context, sendTo_, shareText.toString());
				} else if (sendVia == 2131296537) {
					Intent mailIntent = new Intent(Intent.ACTION_SEND);
					// Recipients are split on commas, so "a,b" becomes the two addresses "a" and
					// "b".
					mailIntent.putExtra(Intent.EXTRA_EMAIL, sendTo_.split(","));  
					mailIntent.putExtra(Intent.EXTRA_SUBJECT, mapUrl.isEmpty() ? getString(2131821189) : getString(2131821189) +"  " + Uri.parse(mapUrl));  
					mailIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString()); 
					mailIntent.setType("message/rfc822"); 
					// If no installed app can handle the mail intent, nothing is started and no
					// message is shown.
					if (mailIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(Intent.createChooser(mailIntent, getResources().getString(2131821507)));
					}
				}
			} 

		}
    }

        
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Repeats the edge-to-edge setup from onCreate so the root view's layout is redone when a
    	// configuration change reaches the activity without recreating it.
    	UiHelper.setupEdgeToEdge(this, 2131296304);
	}

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        
    	super.onCreate(savedInstanceState);
    	
    	// Runs before setContentView so the theme it applies is in place when the layout is
    	// inflated.
    	UiHelper.applyThemeFromPrefs(context);
    	
        // set the view now
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must be called before this; Android refuses window features once
        // content has been set.
        setContentView(2131493049);
        UiHelper.setupEdgeToEdge(this, 2131296304);
        // Only an extra "scsh" equal to 1 counts as a widget launch; a missing extra reads as 0.
        if (getIntent() != null && getIntent().getIntExtra("scsh", 0) == 1) {
        	launchedFromWidget = true;
        }
        else {
        	launchedFromWidget = false;
        }
        
    	// Consent and the banner are only requested when the screen was not opened from the widget
    	// and no purchase is recorded.
    	if (!launchedFromWidget && !PurchaseStatus.isPurchased(context)) {
    		requestConsent(context);
    		findViewById(2131296330).setVisibility(View.VISIBLE);
    	    new BannerLoader().loadTop(context, (LinearLayout) findViewById(2131296330)); 
    	} else {
    		findViewById(2131296330).setVisibility(View.GONE);
    	}
    	
    	
    	if (!launchedFromWidget && !PurchaseStatus.isPurchased(context)) {
    		requestConsent(context);
    		findViewById(2131296330).setVisibility(View.VISIBLE);
    	    new BannerLoader().loadBottom(context, (LinearLayout) findViewById(2131296330)); 
    	} else {
    		findViewById(2131296330).setVisibility(View.GONE);
    	}
    	
    	
    	// A widget launch hides both regions whatever the purchase checks above decided.
    	if (launchedFromWidget) {
        	findViewById(2131296330).setVisibility(View.GONE);
        	findViewById(2131296826).setVisibility(View.GONE);
        }
        
        
    	prefs = new Prefs(this.getApplicationContext());
        // add some default settings if they are missing
        prefs.init();
        if (launchedFromWidget) {
        	// The nick key is overwritten in Prefs and the label gets a fixed text whenever the
        	// screen comes from the widget; onStart then leaves that label alone.
        	Prefs.put(context, context.getString(2131820623), "Yoda");
      	 	((TextView) findViewById(2131296779)).setText("Yoda/a2:c4:53:7f:56");
        }
        db = new ContactDbHelper(this.getApplicationContext());
        	
    	// One animation object is shared by every place that shows the running service icon, so
    	// start and clear calls act on the same instance.
    	blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
    	
        final Bundle extras = getIntent().getExtras();
        if(null != extras){
        	widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
    	UiHelper.setButtonLabel(context, (Button) findViewById(2131297062));
    	findViewById(2131297062).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) { UiHelper.cycleTheme(context); }
	        });
    	
    	
    	// button back -> request close
        findViewById(2131296806).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the hardware back key in onKeyDown, this button reports RESULT_OK to the
				// caller.
				finishWithResult();				
			}
		});
        
        // stop the beep and reset the peer alert states
        findViewById(2131296431).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 // Order matters: the beep service is told first, then icons and database values
				 // are reset, and only then is the list rebuilt from the database so the new rows
				 // show the reset state.
				 startBeepService();
				 
				 updateStatusIcons();
				 
				 populatePeerList();
				
			}
		});
        
        
        try  {
        	// A stored "0" labels the unit button "km" and any other number "mi"; a value that
        	// does not parse is swallowed and the label from the layout stays.
        	String actualDevUnit = Prefs.get(context, getString(2131820615)); 
        	Button devUnitB = (Button) findViewById(2131297065);
        	if (Integer.parseInt(actualDevUnit) == 0)
        		devUnitB.setText("km");
        	else
        		devUnitB.setText("mi");
        } catch (Exception e) {}
        findViewById(2131297065).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		try {
	    			String actualDevUnit = Prefs.get(context, getString(2131820615)); 
		    		int unit = Integer.parseInt(actualDevUnit);
		    		// toggle between km and mi
		    		unit = (unit == 0) ? 1 : 0;
		    	 	Prefs.put(context, context.getString(2131820615), "" + unit);
		    	 	Button devUnitB = (Button) findViewById(2131297065);
		    		if (unit == 0)
		    			devUnitB.setText("km");
		    		else
		    			devUnitB.setText("mi");	    		    		
	    		} catch (Exception e) {}	    		
	    	}
		});
        
    	// check service state		
    	if (getSharedPreferences("japf", MODE_PRIVATE).getInt("scs",0) == 0 ) {
			((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968589));
			((ImageButton) findViewById(2131296977)).clearAnimation();
		}
		else {
			((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968590));
			((ImageButton) findViewById(2131296977)).startAnimation(blinkAnimation);
		}
		
    	
        // map
        findViewById(2131297044).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent i = new Intent(context, LocTrackerAct.class);
		        startActivity(i);
	        }
	    });

        // lock screen notification
        findViewById(2131297045).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent ii = new Intent(context, ActLockScreenNotyfication.class);
				startActivity(ii);
	        }
	    });
        ((CheckBox) findViewById(2131297069)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Stored as "1" or "0" in Prefs; onStart reads it back with Integer.parseInt to
				// set this checkbox, and the start branch of the service toggle checks it to
				// decide on location tracking.
				Prefs.put(context, context.getString(2131820625), arg1 ? "1" : "0");	
			}
		});
        
        
    	// start / stop service
        findViewById(2131296977).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// The views are inflated fresh from a layout and pushed to every
				// MyAppWidgetProvider widget at the end of both branches; any early return in the
				// start branch skips that push.
				RemoteViews views = new RemoteViews(context.getPackageName(), 2131492901);
				
				// This local `prefs` is the "japf" SharedPreferences and shadows the Prefs field
				// inside this listener.
				SharedPreferences prefs = getSharedPreferences("japf", MODE_PRIVATE);
				// With "scs" at 0 the start path runs a chain of checks in a fixed order; each
				// failed check returns before "scs" is set, so the next tap simply tries again
				// from the top.
				if (prefs.getInt("scs",0) == 0) {
					// either alert option needs notifications
					if ((((CheckBox) findViewById(2131296338)).isChecked() || ((CheckBox) findViewById(2131296341)).isChecked())
							&& !checkNotificationPermission()) {
						// Notification access is only required when at least one of the two alert
						// checkboxes is on; checkNotificationPermission has already opened
						// settings when it returns false.
						return;
					}
					int api_level = Build.VERSION.SDK_INT;
					
					// warn about battery saving mode
					PowerManager pm = (PowerManager)getApplicationContext ().getSystemService(Context.POWER_SERVICE);
					// Power saving only produces a dialog; the start continues behind it.
					if (pm.isPowerSaveMode()) {	
						UiHelper.showMessageDialog(context, getString(2131821050), getString(2131821051), 
						new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								return false;
							}
						});
					}						
					
					
		            try {
		            	LocationManager manager2 = (LocationManager) getSystemService( LOCATION_SERVICE );
		            	// Any exception from the location service is swallowed and start-up goes
		            	// on as if GPS were on.
		            	if (!manager2.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
		            		// suggest enabling of Location Service 
		            		String locationAdvice = getString(2131821193);
		            		// From Android P on, a different advice text is shown and start-up
		            		// stops after the dialog.
		            		if (api_level >= Build.VERSION_CODES.P) {
		            			locationAdvice = getString(2131821191);
		            		}
		            		UiHelper.showMessageDialog(context, getString(2131821188), locationAdvice,
		            				new Handler.Callback() {
		            					@Override
		            					public boolean handleMessage(Message msg) {
		            						// Only a callback message whose arg1 is 1 opens the
		            						// system location settings.
		            						if (msg != null && msg.arg1 == 1) {
		            							Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		            							startActivityForResult(myIntent, 12343);
		            						}
		            						return false;
		            					}
		            		});
		            		// Below P the start continues with GPS off; the tracking block further
		            		// down then returns if the tracking checkbox is on.
		            		if ( api_level >= Build.VERSION_CODES.P )
		            			return;
		            	}
		            } catch (Exception e) {}
					
					
	            	// From Android Q, tracking with the checkbox on needs background location;
	            	// without it the user is offered the app settings and the start stops.
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	            		if (((CheckBox) findViewById(2131297069)).isChecked() && locationTracker != null && 
	            				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	            			// background location is not granted -> offer the app settings
	            			UiHelper.showRatingDialog(context, new Handler.Callback() {
    							@Override
    							public boolean handleMessage(Message msg) {
    								// arg1 of 0 closes the dialog without action; any other value
    								// opens this app's details page.
    								if (msg.arg1 == 0)
    									return false;
     		                	 	Intent theIntent = new Intent();
     		                    	theIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
     		                    	Uri uri = Uri.fromParts("package", context.getPackageName(), null);
     		                        theIntent.setData(uri);
     		                        startActivity(theIntent);
    								return false;
    							}
	            			});
	            			return;
	            		}
	            	} 
					
					
					// the app needs the WriteSettings permission
					if (!Settings.System.canWrite(getApplicationContext())) {
						// Without permission to write system settings, the matching settings
						// screen for this package is opened and the start stops.
						Intent requs = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
						startActivity(requs);
						return;
					}
					
					// When the helper reports it is not ready, the dialog's callback opens its
					// settings and the start stops.
					final WakeLockHelper wakeLockObject = new WakeLockHelper(); 
					if (!wakeLockObject.isReady(context)) {
						UiHelper.showMessageDialog(context, context.getString(2131821453), null, new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								wakeLockObject.openSettings(context);    								
								return false;
							}
						});												
						return;
					}
					
					// wifi must be on
					if (api_level >= Build.VERSION_CODES.Q) {
						// From Android Q the start requires Wi-Fi to be on; otherwise a message is
						// shown and the start stops.
						WifiManager wifi = (WifiManager)getApplicationContext ().getSystemService(Context.WIFI_SERVICE);
						if (!wifi.isWifiEnabled()) {
							UiHelper.showMessageDialog(context, context.getString(2131821669), null, new Handler.Callback() {

								@Override
								public boolean handleMessage(Message msg) {
									return false;
								}
							});
							return;
						}
					}
					
			        AlarmManager alarmm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			        // From Android S an exact alarm needs the user's approval; the exact alarm set
			        // below would be refused without it, so the approval screen is opened and the
			        // start stops.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmm.canScheduleExactAlarms()) {
			        	Intent aintent = new Intent();
			        	aintent.setAction(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
			        	aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	aintent.setData(Uri.parse("package:" + getPackageName()));
			        	startActivity(aintent);
			        	return;    			    	
			        }
			        // From Android 14 full-screen intents need the user's approval; without it the
			        // matching settings screen is opened and the start stops.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).canUseFullScreenIntent()) {
			        	Intent aintent = new Intent();
			        	aintent.setAction(android.provider.Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT);
			        	aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	aintent.setData(Uri.parse("package:" + getPackageName()));
			        	startActivity(aintent);
			        	return;    			    	
			        }
					
										
					// With tracking on and GPS off, the tracker is started but updates are not,
					// and the method returns before "scs" is set or the service starts; with GPS
					// on both calls run.
					if (((CheckBox) findViewById(2131297069)).isChecked() && locationTracker != null) {
						boolean statusOfGPS = false;
				            try {
				            	LocationManager manager = (LocationManager) getSystemService( LOCATION_SERVICE );
				            	statusOfGPS = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
				            } catch (Exception e) {}
				            if(statusOfGPS == false) {
				            	locationTracker.start(context);
				            	return;
				            }
				            locationTracker.start(context);
				            locationTracker.startUpdates();
					}
										
					// start service								
					((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968590));
					((ImageButton) findViewById(2131296977)).startAnimation(blinkAnimation);
					
					// Peers are reset to the neutral state, in the view and in the database,
					// before scanning begins.
					updateStatusIcons();
					
			    	SharedPreferences.Editor spe = prefs.edit();
			    	// commit writes synchronously, so "scs" is stored as 1 before the alarm and
			    	// the service are started; "sfnc" is then reset to 0 in a second commit.
			    	spe.putInt("scs", 1);
			    	spe.commit();
			    	// reset minute cnt
			    	spe.putInt("sfnc",0);
			    	spe.commit();
			    	
			    	// first alarm in 5 seconds
			    	Calendar alarmEventFire = Calendar.getInstance();
					// The first alarm fires five seconds after the tap, for example at now + 5000
					// ms in wall-clock time.
					alarmEventFire.add(Calendar.SECOND, 5); 
			        Intent refresh = new Intent(context, AlarmReceiver.class);
			        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier broadcast for
			        // AlarmReceiver with the same code, so only the newest first alarm is pending.
			        PendingIntent pendingRefresh = PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT );
			        // RTC_WAKEUP with the allow-while-idle variant lets the alarm fire at that
			        // wall-clock time even if the device is asleep or idle.
			        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmm, AlarmManager.RTC_WAKEUP , alarmEventFire.getTimeInMillis(), pendingRefresh);
			        
			        Intent service = new Intent(context, P2PBgService2.class);
					// The service branches on this action string; the stop branch sends
					// "P2PBgSrvc2:stop" to the same class.
					service.setAction("P2PBgSrvc2:start");
					ContextCompat.startForegroundService(context, service);
			        
				} else {
				 	// stop service
					if (locationTracker != null)
						locationTracker.stopUpdates();
					((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968589));
					((ImageButton) findViewById(2131296977)).clearAnimation();

			    	// "scs" is cleared before the stop requests are sent, so the icon and the
			    	// stored state agree even if a later call fails.
			    	SharedPreferences.Editor spe = prefs.edit();
			    	spe.putInt("scs", 0);
			    	spe.commit();
			    	
					Intent service = new Intent(context, P2PBgService2.class);
					// The stop request also goes through startForegroundService, so on API 26+ the
					// service has to call startForeground for it as well.
					service.setAction("P2PBgSrvc2:stop");
					ContextCompat.startForegroundService(context, service);
			        
			        // stop beep
				    Intent intent = new Intent(context, ServiceScanBeep.class);
					intent.setAction("BCL"); 
				    ContextCompat.startForegroundService(context, intent);

				}
				// Runs after both the start and the stop path, so the beep service always gets
				// "BCL" with bst 0 at the end of a successful tap.
				startBeepService();
				// refresh the widget as well
				appWidgetManager.updateAppWidget(new ComponentName(context, MyAppWidgetProvider.class), views);
				
			}
		});
        
        
        findViewById(2131296423).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both of these two buttons open the same configuration screen.
				Intent i  = new  Intent(context, ConfigAct.class);
		    	startActivity(i);
			}
		});
        findViewById(2131296424).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new  Intent(context, ConfigAct.class);
		    	startActivity(i);
			}
		});
        
        
        // These two handlers exist only on a widget launch; elsewhere the two views keep whatever
        // listener the layout gives them.
        if (launchedFromWidget) {
	        findViewById(2131296610).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					
					// The runnable is posted 50 ms ahead while the activity finishes right below,
					// so it runs after finish() and only uses the context and db fields it
					// captured.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The entry is looked up by two string resources; when none matches,
							// nothing is changed and no alert screen opens.
							ContentValues values = AlarmListLoader.findEntry(context, context.getString(2131820938), context.getString(2131820940));
							
							if (values == null) return;
							
							long rowId = values.getAsLong("_id");
							
							// Sets the entry's level to 1, and the alert screen gets "ir" 1 to
							// match; the sibling handler does the same with -1.
							AlarmListLoader.setAlertLevel(context, rowId, db, 1);
																				
							Intent i = new Intent(context, P2PMatchAlertAct.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra("di", context.getString(2131820939));
							i.putExtra("pn", context.getString(2131820939));
							i.putExtra("ir", 1);
							context.startActivity(i);	
							
						}
					}, 50L);
					
					// The caller gets RESULT_OK with an empty intent before the delayed task has
					// run.
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK, resultIntent);
			    	finish();	
			    	
				}
			});
	        findViewById(2131296340).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ContentValues values = AlarmListLoader.findEntry(context, context.getString(2131820938), context.getString(2131820940));							
							
							if (values == null) return;
							
							long rowId = values.getAsLong("_id");
							
							// Same flow as the handler above, but the entry's level and "ir" are
							// both -1.
							AlarmListLoader.setAlertLevel(context, rowId, db, -1);
																				
							Intent i = new Intent(context, P2PMatchAlertAct.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    		i.putExtra("di", context.getString(2131820939));
							i.putExtra("pn", context.getString(2131820939));
							i.putExtra("ir", -1);
				    		context.startActivity(i);						
							
						}
					}, 50L);
					
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK, resultIntent);
			    	finish();						
				}
			});        
	        
        }
        
    	
	    findViewById(2131297090).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i  = new  Intent(context, PeersMgmtAct.class);
					// Both peer buttons open the same picker with "l" = "NIC"; its OK result
					// rebuilds the peer list through requestPeer.
					i.putExtra("l","NIC");
			    	i.setAction(Intent.ACTION_PICK);
					startActivityForResult(i, requestPeer);
					
				}
			});
	    
	    findViewById(2131296844).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new  Intent(context, PeersMgmtAct.class);
				i.putExtra("l","NIC");
		       	i.setAction(Intent.ACTION_PICK);
				startActivityForResult(i, requestPeer);
				
			}
		});
        
	    
	    findViewById(2131296846).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i  = new  Intent(context, EditPOIAct.class);
					// A new entry is requested with "pid" as the String "-1"; rows in
					// populatePoiList pass their id under the same key as a Long.
					i.putExtra("pid","-1");
		       	    i.setAction(Intent.ACTION_PICK);
			    	startActivityForResult(i, requestPoi);

				}
			});
	    
	    findViewById(2131296843).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new  Intent(context, EditPOIAct.class);
		    	i.putExtra("pid","-1");
		       	i.setAction(Intent.ACTION_PICK);
		    	startActivityForResult(i, requestPoi);

			}
		});
	    
	    
    	findViewById(2131297023).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// request nick selection
    			Intent i  = new  Intent(context, DevIDdlgAct.class);
    	    	// Same request as onStart's nick check, answered through code 1224 in
    	    	// onActivityResult.
    	    	i.putExtra("md", new Integer(DevIDdlgAct.setupMode));
    	    	i.setAction(Intent.ACTION_PICK);
    	    	startActivityForResult(i, 1224);
                
			}
		});

    	
    	findViewById(2131296825).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent = new Intent(context, PurchaseProdAct.class);  
                startActivity(intent);  
            }                 
        });
        
    	
    	try {
        // Any exception while loading this banner or wiring its button is swallowed, so the rest
        // of onCreate still runs.
        final AdManager adManager = new AdManager();
        adManager.loadBanner(getApplicationContext(), (TextView) findViewById(2131296357));
        findViewById(2131296354).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 adManager.showAd(context, "", false);	
			}
		});
    	} catch (Exception e) {}
        
    	findViewById(2131296850).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, 
	                    Uri.parse(getString(2131820873)));
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    startActivity(i);
			}
		});
	    
    	
    	// layout parameters for the list rows
    	headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// Horizontal margins come from one dimension resource, vertical margins are a fixed 1 px.
    	headerParams.setMargins(context.getResources().getDimensionPixelSize(2131165428), 1, context.getResources().getDimensionPixelSize(2131165428), 1);
        nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nameParams.setMargins(0, 0, 0,0 );
        nameParams.gravity = Gravity.CENTER_VERTICAL;
        // Icons take 80% of a dimension resource, truncated to whole pixels: a 45 px dimension
        // gives a 36 x 36 px icon.
        iconParams = new LinearLayout.LayoutParams((int) (context.getResources().getDimensionPixelSize(2131166118) * 0.80), (int) (context.getResources().getDimensionPixelSize(2131166118) * 0.80));
        iconParams.setMargins(0, 0, 0 , 0 );
        iconParams.gravity = Gravity.CENTER_VERTICAL;
		textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Text rows use one dimension for left and right margins and another for top and bottom.
		textParams.setMargins(context.getResources().getDimensionPixelSize(2131165428), context.getResources().getDimensionPixelSize(2131165429), context.getResources().getDimensionPixelSize(2131165428), context.getResources().getDimensionPixelSize(2131165429));
		textParams.gravity = Gravity.CENTER_VERTICAL;
		
    	// use local broadcast for refresh
        refreshReceiver = new RefreshReceiver();
        // Only broadcasts with this exact action sent through LocalBroadcastManager reach the
        // receiver; it stays registered until onDestroy.
        IntentFilter filter = new IntentFilter("gmin.app.justarived.BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);        
        
    }
    
    
    // consent errors are ignored
    final void logConsentError(final Activity activity, String name) {
    }

    
    /**
     * The error callback discards the form error, so a failed form load leaves the screen as it
     * is.
     */
    public void showConsentForm(final Activity activity) {
    	l2.f_2.b(activity, new ConsentLoadListener(this, activity), new l2.f_2.a_2() {
    		@Override
    		public void a(l2.e_2 formError) {
    		}
    	});    
    }
    
    
    private void requestConsent(final Activity activity) {
    	// Set before the request is sent, so the state already reads stateShown while the
    	// callbacks are pending.
    	consentState = stateShown;
    	
    	l2.d_2 params = new l2.d_2.a_2()
                .b(false)                
                .a();

		consentInformation = l2.f_2.a(activity);
		// The success callback calls showConsentForm only when consentInformation.a() returns
		// true; otherwise nothing further happens.
		consentInformation.b(
                    activity,
                    params,
	                new l2.c_2.b_2() {
	                	@Override
	                    public void a() {
	                        if (consentInformation.a()) {
	                            showConsentForm(activity);
	                        }
	                    }
	                },
	                new l2.c_2.a_2() {
	                	@Override
	                    public void a(l2.e_2 formError) {
	                        // Only error code 2 reaches logConsentError, whose body is empty;
	                        // every other code is dropped here.
	                        if (formError.a() == 2) {
	                            logConsentError(activity, "onConsentInfoUpdateFailure() INTERNET_ERROR");
	                        }
	                    }
	                }
	        );
    }
    
    
    @Override
    protected void onDestroy() {
        
        super.onDestroy();    
        // Pairs with the registration at the end of onCreate; the receiver would otherwise outlive
        // the activity and rebuild views of a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        if (bannerView != null)
        	bannerView.a();
        // db not needed anymore
        if (db != null)
			db.close();
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// Keys other than back keep the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back finishes without setResult, so the caller gets the default RESULT_CANCELED, unlike
		// the on-screen back button.
		finish();
		return true;
    } 
    
    
	@Override
    protected void onPause() {
		if (bannerView != null)
			bannerView.c();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A result of 0 from the helper ends handling here; only other results can lead to the
		// settings screen below.
		int res = PermissionHelper.handleResult(this, new Handler(), requestCode, permissions, grantResults);
		if (res == 0) {
			return;
		}
		// For request 3894 on Android 13 and later, the app's notification settings are opened
		// with result code 9999.
		if (requestCode == 3894 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// open the notification settings of the app
			Intent theIntent2 = new Intent();
	     	theIntent2.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			theIntent2.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
			startActivityForResult(theIntent2,9999);
		}
	}
    
	/**
	 * Reports RESULT_OK with an empty intent and closes the screen; used by the on-screen back
	 * button.
	 */
	private void finishWithResult() {
    	Intent resultIntent = new Intent();
    	setResult(Activity.RESULT_OK, resultIntent);
    	finish();	
	}
	
	
    private boolean checkNotificationPermission() {
    	// On Android 13+ a true from checkFlag(context, 6, false) makes this return false without
    	// opening anything; the view is hidden either way.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && true == PermissionHelper.checkFlag(context, 6, false)) {
    		try {
    			findViewById(2131296891).setVisibility(View.GONE);
    		} catch (Exception e) {}
    		return false;
    	}
    	// With notifications turned off for the app, its notification settings are opened and
    	// false is returned, so callers stop the current action.
    	if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
    		// notifications are disabled
    		try {
    			findViewById(2131296891).setVisibility(View.GONE);
    		} catch (Exception e) {}

    		Intent theIntent2 = new Intent();
    		theIntent2.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
    		theIntent2.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
    		startActivityForResult(theIntent2,9999);
    		
    		return false;
    	}
    	// true means the caller may go on; both alert checkboxes and the service start depend on
    	// it.
    	return true;
    }
    
    
	/**
	 * Clears the peer container and rebuilds one row per loaded entry; when the loader returns
	 * null the container stays empty.
	 */
	private void populatePeerList() {     
		((LinearLayout) findViewById(2131297091)).removeAllViews();
		ArrayList<ListItem> list = AlarmListLoader.loadPeers(context, db);
		if (list == null)
			return;  
		for (ListItem item : list) {
			final long peerId = item.getId();
			LinearLayout parentL = new LinearLayout(context); 
			// The icon is created before the skip test below, so a skipped entry's icon is just
			// dropped.
			RowImageView imgIcon = new RowImageView(context, peerId);
			
			// take settings into account
			if (item.getValues().getAsInteger(context.getString(2131820927)) == 0) {
				// Entries whose value under key 2131820927 is 0 get no row, and updateStatusIcons,
				// which walks the rows on screen, never reaches them.
				continue;
			}
			
			// icon and text color by alert level
			int textColor = UiHelper.getThemeColor(context, 2130969917);
			if (item.getValues().getAsInteger(context.getString(2131820919)) == 0) {
				imgIcon.setImageResource(UiHelper.getThemeResourceId(context, 2130969312)); 
				textColor = UiHelper.getThemeColor(context, 2130969917);
			} else if (item.getValues().getAsInteger(context.getString(2131820919)) == 1) {
				imgIcon.setImageResource(UiHelper.getThemeResourceId(context, 2130969314)); 
				textColor = UiHelper.getThemeColor(context, 2130969877);
			} else if (item.getValues().getAsInteger(context.getString(2131820919)) == -1) {
				imgIcon.setImageResource(UiHelper.getThemeResourceId(context, 2130969316)); 
				textColor = UiHelper.getThemeColor(context, 2130969874);
			}
			
			TextView tv = new TextView(context);
			UiHelper.setTextStyle(context, tv, 2131887331); 
			tv.setTextColor(textColor);
			// The label is the entry's value under key 2131820924, cut to one line with an
			// ellipsis at the end.
			tv.setText(item.getValues().getAsString(context.getString(2131820924)));
			tv.setMaxLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			tv.setPadding(context.getResources().getDimensionPixelSize(2131165403), context.getResources().getDimensionPixelSize(2131165403),
					context.getResources().getDimensionPixelSize(2131165403), context.getResources().getDimensionPixelSize(2131165403));
			tv.setClickable(true);
			tv.setBackgroundResource(2131231716);
			tv.setOnClickListener(new View.OnClickListener() { 
			      @Override
			      public void onClick(View v) {
			    	  	// Opening the editor with requestPeer means an OK result rebuilds this
			    	  	// whole list through onActivityResult.
			    	  	Intent i  = new  Intent(context, EditPeerAct.class);
		    	    	i.putExtra("pi", new Long(peerId));
		    	    	i.setAction(Intent.ACTION_PICK);
		    	    	startActivityForResult(i, requestPeer);
			      }
			});
			
			// Each row holds exactly these two children, and updateStatusIcons tells them apart by
			// type.
			parentL.addView(imgIcon, iconParams);	
			parentL.addView(tv, textParams);
			((LinearLayout) findViewById(2131297091)).addView(parentL);

		}
		((LinearLayout) findViewById(2131297091)).invalidate();
	}
    
    
    /**
     * Clears the POI container and rebuilds one row per entry from loadAll; a null list leaves it
     * empty.
     */
    private void populatePoiList() {     
    	((LinearLayout) findViewById(2131296847)).removeAllViews();   
    	ArrayList<ListItem> list = AlarmListLoader.loadAll(context, db);
		if (list == null)
			return;
		
		// Example: a 6 px dimension gives each row a 12 px top margin and a 6 px bottom margin.
		LinearLayout.LayoutParams linkMargins = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linkMargins.topMargin = context.getResources().getDimensionPixelSize(2131165403) * 2;
		linkMargins.bottomMargin = context.getResources().getDimensionPixelSize(2131165403);
		RelativeLayout.LayoutParams iconParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	iconParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	iconParams2.addRule(RelativeLayout.CENTER_VERTICAL);
    	
    	RelativeLayout.LayoutParams btnParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	btnParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	btnParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		
		
		// view ids are assigned from here on, three per row
		int counter = 2400;
		// Each row is a RelativeLayout with the icon pinned left, the share button pinned right
		// and the text placed between them.
		for (ListItem item : list) {
			final long poiId = item.getId();
			RelativeLayout parentL = new  RelativeLayout(context);
			parentL.setBackgroundResource(2131231716);
			
			RowImageView imgIcon = new RowImageView(context, poiId);
			imgIcon.setImageResource(UiHelper.getThemeResourceId(context, 2130969155));
			
			// Three ids are taken per row in a fixed order, so the first row gets icon 2400, text
			// 2401 and button 2402, and the second row starts at 2403.
			imgIcon.setId(counter ++);
			int textColor = UiHelper.getThemeColor(context, 2130969917);
			
			TextView tv = new TextView(context);
			tv.setId(counter ++);
			// The description reuses the text view's own id, for example "poi_2401" for the first
			// row.
			tv.setContentDescription("poi_" + (counter-1));
			UiHelper.setTextStyle(context, tv, 2131887331); 
			tv.setTextColor(textColor);
			tv.setText(item.getValues().getAsString(context.getString(2131820932)));
			tv.setMaxLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			// Twice the padding on the left separates the text from the icon.
			tv.setPadding(context.getResources().getDimensionPixelSize(2131165403) * 2, context.getResources().getDimensionPixelSize(2131165403),
										 context.getResources().getDimensionPixelSize(2131165403), context.getResources().getDimensionPixelSize(2131165403));
			tv.setClickable(true);
			tv.setBackgroundResource(2131231716);
			tv.setOnClickListener(new View.OnClickListener() {
				      @Override
				      public void onClick(View v) {
				    	  	Intent i  = new  Intent(context, EditPOIAct.class);
			    	    	i.putExtra("pid", new Long(poiId));
			    	    	i.setAction(Intent.ACTION_PICK);
			    	    	startActivityForResult(i, requestPoi);
				      }
				});
			
			// share button
			ImageButton btn = new ImageButton(context);
			btn.setId(counter++);
			btn.setBackgroundResource(UiHelper.getThemeResourceId(context, 2130969159));
			btn.setImageResource(UiHelper.getThemeResourceId(context, 2130968588));
			btn.setPadding(context.getResources().getDimensionPixelSize(2131165404), context.getResources().getDimensionPixelSize(2131165403),
					context.getResources().getDimensionPixelSize(2131165404), context.getResources().getDimensionPixelSize(2131165403));
			btn.setClickable(true);
			// The share button's behaviour lives in PoiClickListener, which gets this activity and
			// the row's item.
			btn.setOnClickListener(new PoiClickListener(this, item));
			
			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
    		// The rules read the ids at this moment, which is why the button and the icon got
    		// their ids before these params were built.
    		tvParams.addRule(RelativeLayout.LEFT_OF, btn.getId());
    		tvParams.addRule(RelativeLayout.RIGHT_OF, imgIcon.getId());
			
			// All three children are added to the row only after the text view's placement rules
			// exist.
			parentL.addView(btn, btnParams2);
			parentL.addView(tv, tvParams);
			parentL.addView(imgIcon, iconParams2);
			
			((LinearLayout) findViewById(2131296847)).addView(parentL, linkMargins);

		}
		((LinearLayout) findViewById(2131296847)).invalidate();
    }
    

   @Override
    protected void onResume()
    {
        super.onResume();
        if (bannerView != null)
        	bannerView.d();
    }   
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// From Android Q, a true from checkFlag(context, 11, true) shows a dialog and ends onStart
    	// early, so the beep request, checkbox states and list rebuilds wait until the next
    	// onStart.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && true == PermissionHelper.checkFlag(context, 11, true)) {
			UiHelper.showRatingDialog(context, new Handler.Callback() {
    			@Override
    			public boolean handleMessage(Message msg) {
    				// arg1 of 1 calls checkFlag(context, 12, false); any other value opens this
    				// app's details page.
    				if (msg.arg1 == 1) {
    					PermissionHelper.checkFlag(context, 12, false);
    				} else {
    					// open the app settings
    					Intent theIntent = new Intent();
    					theIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    					Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    					theIntent.setData(uri);
    					startActivity(theIntent);
    				}
    				return false;
    			}
    		});
    		return;  // wait for the user to reply
		}    	    
    	
        // The beep service gets "BCL" with bst 0 on every start of the screen, not only when
        // scanning stops.
        startBeepService();
        
    	// Banner visibility is worked out again on every start from the purchase status alone.
    	if (!PurchaseStatus.isPurchased(context)) {
    		findViewById(2131296330).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(2131296330).setVisibility(View.GONE);
    	}
    	
        // One snapshot of the settings feeds the nick check and all checkbox states below.
        ContentValues settings = Prefs.getSettings(context);
        
        // get current values
        String nick = settings.getAsString(context.getString(2131820623).trim());
        // check the nick
        if (nick.length() < 4) {
			// setup id on the fly
			Intent i = new Intent(context, DevIDdlgAct.class);
			// A nick shorter than four characters, such as "abc", opens the nick dialog here;
			// "abcd" is shown on the label instead.
			i.putExtra("md", new Integer(DevIDdlgAct.setupMode));
        	i.setAction(Intent.ACTION_PICK);
			startActivityForResult(i, 1224);
       } else {
    	   // A widget launch keeps the fixed label text set in onCreate.
    	   if (!launchedFromWidget)
    		   ((TextView) findViewById(2131296779)).setText(nick); 
       }   
        
        // setChecked fires the listener set in onCreate, so a widget launch also stores "1" in
        // Prefs; otherwise the stored value is read and only "1" checks the box.
        if (launchedFromWidget || Integer.parseInt(Prefs.get(context, context.getString(2131820625))) == 1) {
    	  	((CheckBox) findViewById(2131297069)).setChecked(true);
        }
    	else {
    		((CheckBox) findViewById(2131297069)).setChecked(false);
    	}
        
        
		// Each of the next four checkboxes mirrors one settings entry: 1 checks it, and any other
		// number clears it.
		if (settings.getAsInteger(getString(2131820618)) == 1)
        	((CheckBox) findViewById(2131296609)).setChecked(true);
        else
        	((CheckBox) findViewById(2131296609)).setChecked(false);
		
		((CheckBox) findViewById(2131296609)).setOnCheckedChangeListener(null);
        
        ((CheckBox) findViewById(2131296609)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Writes 1 or 0 into the value column of the settings table row whose name column
				// equals the same key read above, so the next onStart reads back what was set.
				ContentValues newValue = new ContentValues();
				newValue.put(getResources().getString(2131820910), arg1 ? 1 : 0);
				String selection = getApplicationContext().getResources().getString(2131820909) + " = ?" ;
				String[] selectionArgs = { getResources().getString(2131820618) };
				db.getReadableDatabase().update(context.getString(2131820708), newValue, selection, selectionArgs);
			}
		});
        
        
        // Same pattern as the checkbox above, for the entry under key 2131820608.
        if (settings.getAsInteger(getString(2131820608)) == 1)
        	((CheckBox) findViewById(2131296337)).setChecked(true);
        else
        	((CheckBox) findViewById(2131296337)).setChecked(false);
        
        ((CheckBox) findViewById(2131296337)).setOnCheckedChangeListener(null);
        
		((CheckBox) findViewById(2131296337)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				ContentValues newValue = new ContentValues();
				newValue.put(getResources().getString(2131820910), arg1 ? 1 : 0);
				String selection = getApplicationContext().getResources().getString(2131820909) + " = ?" ;
				String[] selectionArgs = { getResources().getString(2131820608) };
				db.getReadableDatabase().update(context.getString(2131820708), newValue, selection, selectionArgs);
			}
		});
        
        // Same pattern for one of the two alert checkboxes that the service start checks for
        // notification access.
        if (settings.getAsInteger(getString(2131820612)) == 1)
        	((CheckBox) findViewById(2131296338)).setChecked(true);
        else
        	((CheckBox) findViewById(2131296338)).setChecked(false);
        
        ((CheckBox) findViewById(2131296338)).setOnCheckedChangeListener(null);

		((CheckBox) findViewById(2131296338)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        		// Turning this alert on needs notification access; if that check fails, nothing is
        		// written and the stored value stays as it was.
        		if (true == arg1 && !checkNotificationPermission()) {
     				return;
     		    }
        		ContentValues newValue = new ContentValues();
				newValue.put(getResources().getString(2131820910), arg1 ? 1 : 0);
				String selection = getApplicationContext().getResources().getString(2131820909) + " = ?" ;
				String[] selectionArgs = { getResources().getString(2131820612) };
				db.getReadableDatabase().update(context.getString(2131820708), newValue, selection, selectionArgs);
			}
		});
		
		
		// Same pattern for the second alert checkbox that the service start checks.
		if (settings.getAsInteger(getString(2131820613)) == 1)
        	((CheckBox) findViewById(2131296341)).setChecked(true);
        else
        	((CheckBox) findViewById(2131296341)).setChecked(false);
		
		((CheckBox) findViewById(2131296341)).setOnCheckedChangeListener(null);

		((CheckBox) findViewById(2131296341)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        		// Same notification gate as the other alert checkbox; turning it off never needs
        		// the check.
        		if (true == arg1 && !checkNotificationPermission()) {
     				return;
     		    }
        		ContentValues newValue = new ContentValues();
				newValue.put(getResources().getString(2131820910), arg1 ? 1 : 0);
				String selection = getApplicationContext().getResources().getString(2131820909) + " = ?" ;
				String[] selectionArgs = { getResources().getString(2131820613) };
				db.getReadableDatabase().update(context.getString(2131820708), newValue, selection, selectionArgs);
			}
		});

        
		SharedPreferences sprefs = getSharedPreferences("japf", MODE_PRIVATE);
		// This flag lives in the "japf" preferences, not in the settings table, and counts as on
		// when it has never been stored.
		if (sprefs.getInt(getString(2131820653), 1) == 1)
        	((CheckBox) findViewById(2131296700)).setChecked(true);
        else
        	((CheckBox) findViewById(2131296700)).setChecked(false);
		
		((CheckBox) findViewById(2131296700)).setOnCheckedChangeListener(null);

        ((CheckBox) findViewById(2131296700)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        		// commit writes the flag synchronously before the listener returns.
        		SharedPreferences.Editor spe = getSharedPreferences("japf", MODE_PRIVATE).edit();
        		spe.putInt(getString(2131820653), arg1 ? 1 : 0);
        		spe.commit();
			}
		});
        
        
        // The icon follows "scs": 1 shows the running icon blinking, anything else the stopped
        // icon without animation.
        if (sprefs.getInt("scs",0) == 1 ) {
			((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968590));
			((ImageButton) findViewById(2131296977)).startAnimation(blinkAnimation);
		}
		else {
			((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968589));
			((ImageButton) findViewById(2131296977)).clearAnimation();
		}
		
		
		// On a widget launch the blinking is always removed; an "rst" extra of 1 then shows the
		// running icon without animation.
		if (launchedFromWidget) {
			((ImageButton) findViewById(2131296977)).clearAnimation();
			if (getIntent() != null && getIntent().getIntExtra("rst",0) == 1) {
				((ImageButton) findViewById(2131296977)).setImageResource(UiHelper.getThemeResourceId(context, 2130968590));
			}
		}
		
		
		// Both lists are rebuilt on every start, so changes made in other screens show up when
		// this one returns.
		populatePeerList();
		populatePoiList();
    }

}
