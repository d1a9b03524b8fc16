/*
 * Hashes the Android id joined to the package name with SHA-256 and formats the first five bytes
 * as hex separated by colons. The same device and package always give the same code, and any
 * exception gives an empty string.
 */
package device;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * This device's stable code, five hex bytes such as "a2:c4:53:7f:56", made from the Android id
 * and the package name.
 */
public class DeviceIdProvider {
	public static String getDeviceId(Context c) {
		String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest((androidId + "/" + c.getPackageName()).getBytes("UTF-8"));
			// Formatter prints a negative byte as its unsigned value, so each part is exactly two
			// hex digits.
			return String.format("%02x:%02x:%02x:%02x:%02x", hash[0], hash[1], hash[2], hash[3], hash[4]);
		} catch (Exception e) {
			return "";
		}
	}
}
