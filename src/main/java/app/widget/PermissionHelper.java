/*
 * Maps a flag to the runtime permissions it needs on this Android version and checks which of them
 * are missing. When asked to, and when given an activity, it requests the missing ones with the
 * flag's request code. handleResult reduces the grant results of such a request to 0 or 1.
 */
package app.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions by flag: 6 notifications (asked with request code 3894), 11 the location
 * that Wi-Fi Direct discovery needs (checked) and 12 the same (asked with 3895).
 */
public class PermissionHelper {

	/**
	 * True while a permission of the flag is missing; unless onlyCheck, the missing ones are then
	 * requested. Unknown flags are never missing.
	 */
	public static boolean checkFlag(Context c, int flag, boolean onlyCheck) {
		String[] wanted;
		int requestCode;
		if (flag == 6) {
			// Below Android 13 there is no notification permission, so the list is empty and flag
			// 6 is never missing.
			wanted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[] { Manifest.permission.POST_NOTIFICATIONS } : new String[0];
			requestCode = 3894;
		} else if (flag == 11 || flag == 12) {
			// From Android 13 discovery also needs NEARBY_WIFI_DEVICES; both permissions go into
			// one request.
			wanted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					? new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES }
					: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
			requestCode = 3895;
		} else {
			return false;
		}
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : wanted) {
			if (ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// A request needs an Activity; with any other context the missing permissions are only
		// reported.
		if (!missing.isEmpty() && !onlyCheck && c instanceof Activity) {
			((Activity) c).requestPermissions(missing.toArray(new String[0]), requestCode);
		}
		// The result reflects the state before any request, because the answer to a request
		// arrives later, through handleResult.
		return !missing.isEmpty();
	}

	/**
	 * 0 when every requested permission was granted, 1 otherwise (also for an empty, cancelled
	 * request).
	 */
	public static int handleResult(Activity a, Handler h, int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array counts as refused.
		if (grantResults.length == 0) {
			return 1;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return 1;
			}
		}
		return 0;
	}
}
