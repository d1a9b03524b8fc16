package gmin.app.personalradar.free;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P2PBgService2 extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
