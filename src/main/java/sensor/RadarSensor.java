/*
 * Holds one WifiP2pManager channel, opened on the main looper from the application context. Every
 * call is skipped when there is no manager or channel. After release() the channel is null, so the
 * mode calls do nothing.
 */
package sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;

/**
 * Drives Wi-Fi Direct peer discovery: the secondary mode discovers peers (the results arrive as
 * WIFI_P2P_PEERS_CHANGED_ACTION broadcasts), the primary mode stops discovering. Does nothing
 * on a device without Wi-Fi Direct.
 */
public class RadarSensor {
	private final WifiP2pManager manager;
	private WifiP2pManager.Channel channel;

	public RadarSensor(Context context) {
		Context app = context.getApplicationContext();
		manager = (WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE);
		if (manager != null) {
			// With a null listener, this class gets no callback if the framework drops the
			// channel.
			channel = manager.initialize(app, Looper.getMainLooper(), null);
		}
	}

	public void startPrimaryMode() {
		if (channel != null) {
			manager.stopPeerDiscovery(channel, null);
		}
	}

	/** Starts discovery, or starts it again when it has run out. */
	@SuppressLint("MissingPermission")
	public void startSecondaryMode() {
		if (channel != null) {
			// No action listener is passed, so results never come back to this class; peers arrive
			// only through the broadcast.
			manager.discoverPeers(channel, null);
		}
	}

	public void release() {
		if (channel == null) {
			return;
		}
		try {
			manager.stopPeerDiscovery(channel, null);
		} finally {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				channel.close();
			}
			channel = null;
		}
	}
}
