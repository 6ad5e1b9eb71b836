package utils;

import java.util.HashMap;

/** The device's GATT service and characteristics, by upper-case UUID. */
public class Vispect_SDK_Utils {
	public static final String SERVICE_UUID = "0000FFF0-0000-1000-8000-00805F9B34FB";
	public static final String NOTIFY_UUID = "0000FFF1-0000-1000-8000-00805F9B34FB";
	public static final String WRITE_UUID = "0000FFF2-0000-1000-8000-00805F9B34FB";
	public static final HashMap<String, String> BLE_SERVICES = new HashMap<String, String>();
	public static final HashMap<String, String> BLE_CHARACTERISTICS = new HashMap<String, String>();

	static {
		BLE_SERVICES.put(SERVICE_UUID, "Vispect service");
		BLE_CHARACTERISTICS.put(NOTIFY_UUID, "notify");
		BLE_CHARACTERISTICS.put(WRITE_UUID, "write");
	}
}
