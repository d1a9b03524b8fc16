package device;

import android.content.Context;

public class DeviceIdProvider {
	public static String getDeviceId(Context c) {
		return "";
	}
}
