/*
 * onStartCommand always enters the foreground first, then either stops, or on the first start
 * creates the WidgetUpdater and registers the peers and "BCL" receivers; a later start only sets
 * mode 1 again. Each peers-changed broadcast reaches matchPeers, which compares the shown peers'
 * device names with lastSeen, writes alert levels through AlarmListLoader and calls alert for
 * every change. stopScan undoes the setup and returns at once when updater is null, so a stop
 * followed by onDestroy runs it only once.
 */
package gmin.app.personalradar.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.widget.AlarmListLoader;
import app.widget.ContactDbHelper;
import app.widget.ListItem;
import app.widget.NotificationHelper;
import app.widget.Prefs;
import app.widget.WidgetUpdater;

import java.util.HashSet;

/**
 * Foreground service of the scan. It runs a WidgetUpdater in mode 1, whose RadarSensor keeps
 * Wi-Fi Direct discovery going, and matches every peers-changed list against the shown peers by
 * device name: a peer that appears gets alert level 1, one that the last match found and is gone
 * gets -1. It compares with that last match, not with the stored levels, so a Reset holds. Each
 * change refreshes the lists, beeps, and notifies or opens P2PMatchAlertAct as the settings say.
 * While it runs, an RTCAlarmRcv4Beep takes the lock screen's local "BCL".
 */
public class P2PBgService2 extends Service {
	public static final String ACTION_START = "P2PBgSrvc2:start";
	public static final String ACTION_STOP = "P2PBgSrvc2:stop";
	/**
	 * Id of the ongoing foreground notification; alert ids start at ALERT_ID_BASE and stay apart
	 * from it, for example peer 3 gets 1003.
	 */
	static final int NOTIFICATION_ID = 16;
	/** Alert notifications use this plus the peer's row id. */
	static final int ALERT_ID_BASE = 1000;

	WidgetUpdater updater;
	/** Devices of the shown peers that the last match found; forgotten when the scan stops. */
	private HashSet<String> lastSeen = new HashSet<String>();
	private final BroadcastReceiver peersReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a device list is ignored.
			WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
			if (list != null) {
				matchPeers(list);
			}
		}
	};
	private final RTCAlarmRcv4Beep beepReceiver = new RTCAlarmRcv4Beep();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start came through startForegroundService, so even a stop enters the foreground.
		startForeground(NOTIFICATION_ID, NotificationHelper.build(this, NOTIFICATION_ID,
				getString(R.string.this_app_name), getString(R.string.job_service_scan_setup)));
		// A null intent is treated as a start.
		if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			stopScan();
			stopForeground(STOP_FOREGROUND_REMOVE);
			stopSelf();
			return START_NOT_STICKY;
		}
		// updater is non-null exactly while the receivers are registered, and stopScan relies on
		// that.
		if (updater == null) {
			updater = new WidgetUpdater(getApplicationContext());
			updater.setMode((byte) 1);
			updater.start();
			ContextCompat.registerReceiver(this, peersReceiver,
					new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
			LocalBroadcastManager.getInstance(this).registerReceiver(beepReceiver, new IntentFilter("BCL"));
		} else {
			// a later start (the minute alarm) restarts discovery
			updater.setMode((byte) 1);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopScan();
		super.onDestroy();
	}

	private void stopScan() {
		if (updater == null) {
			return;
		}
		// The receivers are removed first, so no match or beep runs while the updater stops.
		unregisterReceiver(peersReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(beepReceiver);
		updater.requestStop();
		updater.releaseSensor();
		updater = null;
		// Because lastSeen is cleared, the next scan reports every peer that is present as newly
		// arrived.
		lastSeen.clear();
	}

	/** Sets the alert level of each shown peer that came or went, and raises its alert. */
	void matchPeers(WifiP2pDeviceList list) {
		HashSet<String> seen = new HashSet<String>();
		for (WifiP2pDevice device : list.getDeviceList()) {
			// Peers are matched by device name only, so two devices with the same name count as
			// one.
			seen.add(device.deviceName);
		}
		HashSet<String> found = new HashSet<String>();
		ContactDbHelper db = new ContactDbHelper(this);
		for (ListItem item : AlarmListLoader.loadPeers(this, db)) {
			// prepare fills in isactive and effect, so the unboxing below never meets a null.
			item.prepare();
			ContentValues v = item.getValues();
			if (v.getAsInteger(getString(R.string.db_scanlog_isactive)) != 1) {
				continue;
			}
			String device = v.getAsString(getString(R.string.db_scanlog_device));
			// A missing or empty device name never counts as present.
			boolean present = device != null && device.length() > 0 && seen.contains(device);
			// found only receives present devices, which are never null, so a peer without a
			// device is never wasPresent and never changes level.
			boolean wasPresent = lastSeen.contains(device);
			if (present) {
				found.add(device);
			}
			// With lastSeen {A} and a list {B}, the peer on A gets -1, the peer on B gets 1, and
			// found becomes {B}.
			if (present == wasPresent) {
				continue;
			}
			int level = present ? 1 : -1;
			AlarmListLoader.setAlertLevel(this, item.getId(), db, level);
			alert((int) item.getId(), device, v.getAsString(getString(R.string.db_scanlog_name)), level);
		}
		db.close();
		// Only shown peers that are present go into found, so hiding a peer drops it without a
		// "left" alert.
		lastSeen = found;
	}

	private void alert(int peerId, String device, String name, int level) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("gmin.app.justarived.BROADCAST"));
		Intent beep = new Intent(this, ServiceScanBeep.class);
		beep.setAction("BPT");
		// The beep starts for every change, whatever the notify and screen settings say.
		ContextCompat.startForegroundService(this, beep);

		boolean notify = "1".equals(Prefs.get(this, getString(R.string.prefkey_notify)));
		boolean screen = "1".equals(Prefs.get(this, getString(R.string.prefkey_alert_screen)));
		// With both settings off, a change only refreshes the lists and beeps.
		if (!notify && !screen) {
			return;
		}
		// Arrival and departure of one peer share this id, so the newer notification replaces the
		// older one.
		int id = ALERT_ID_BASE + peerId;
		Notification n = NotificationHelper.build(this, id, getString(R.string.this_app_name),
				getString(level == 1 ? R.string.scan_arrived : R.string.scan_left, name));
		// With the screen setting on, the notification also carries P2PMatchAlertAct as its
		// full-screen intent, with the device, name and level as extras.
		if (screen) {
			Intent a = new Intent(this, P2PMatchAlertAct.class);
			a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			a.putExtra("di", device);
			a.putExtra("pn", name);
			a.putExtra("ir", level);
			n.fullScreenIntent = PendingIntent.getActivity(this, id, a,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, n);
	}
}
