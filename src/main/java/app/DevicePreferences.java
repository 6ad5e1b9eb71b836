package app;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the names of the logged-in devices in SharedPreferences. */
public class DevicePreferences {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("vispect_sdk", Context.MODE_PRIVATE);
	}

	/** The name of the device that has just logged in. */
	public static void saveLoginDeviceName(String name) {
		preferences.edit().putString("login_device_name", name).apply();
	}

	/** The name of the last device whose login was reported successful. */
	public static void saveLastDeviceName(String name) {
		preferences.edit().putString("last_device_name", name).apply();
	}
}
