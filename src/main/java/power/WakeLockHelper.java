package power;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
	public PowerManager.WakeLock acquire(Context c, String tag) {
		return null;
	}

	public void release(Context c, PowerManager.WakeLock lock) {
	}

	public boolean isReady(Context c) {
		return true;
	}

	public void openSettings(Context c) {
	}
}
