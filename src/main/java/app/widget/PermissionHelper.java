package app.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class PermissionHelper {
	public static boolean checkFlag(Context c, int flag, boolean onlyCheck) {
		return false;
	}

	public static int handleResult(Activity a, Handler h, int requestCode, String[] permissions, int[] grantResults) {
		return 0;
	}
}
