package gmin.app.personalradar.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RTCAlarmRcv4Beep extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
