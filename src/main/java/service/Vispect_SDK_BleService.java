package service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import interf.IBle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import utils.Vispect_SDK_Utils;

/**
 * Holds the one GATT connection to the device: connects, discovers its services, enables the
 * notify characteristic, writes frames and hands received data to the data listener.
 */
public class Vispect_SDK_BleService implements IBle {
	public static final String ACTION_GATT_DISCONNECTED = "com.example.vispect_blesdk.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.vispect_blesdk.ACTION_GATT_SERVICES_DISCOVERED";
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static volatile BluetoothGatt mGatt;
	private static volatile boolean connected;
	private static onDataReceiveListener mListener;
	private final Context context;

	public interface onDataReceiveListener {
		void onDataRecieve(byte[] value);
	}

	public Vispect_SDK_BleService(Context context) {
		this.context = context;
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		return filter;
	}

	public static void setListener(onDataReceiveListener listener) {
		mListener = listener;
	}

	public static boolean isConnected(String address) {
		BluetoothGatt gatt = mGatt;
		return connected && gatt != null && gatt.getDevice().getAddress().equals(address);
	}

	@Override
	public boolean requestConnect(String address) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
		connected = false;
		mGatt = device.connectGatt(context, false, callback);
		return mGatt != null;
	}

	/** Closes the connection to address; a closed connection reports nothing more. */
	@Override
	public void disconnect(String address) {
		BluetoothGatt gatt = mGatt;
		if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
			mGatt = null;
			connected = false;
			gatt.disconnect();
			gatt.close();
		}
	}

	public static List<Vispect_SDK_BleGattService> getSupportedGattServices() {
		BluetoothGatt gatt = mGatt;
		if (gatt == null) {
			return null;
		}
		List<Vispect_SDK_BleGattService> services = new ArrayList<Vispect_SDK_BleGattService>();
		for (BluetoothGattService service : gatt.getServices()) {
			services.add(new Vispect_SDK_BleGattService(service));
		}
		return services;
	}

	/** Enables notifications of the device at address, then sends it the login command. */
	public static void initBLE(String address) {
		BluetoothGattCharacteristic notify = characteristic(mGatt, Vispect_SDK_Utils.NOTIFY_UUID);
		if (notify == null || !isConnected(address)) {
			return;
		}
		mGatt.setCharacteristicNotification(notify, true);
		BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			login();
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mGatt.writeDescriptor(descriptor);
	}

	private static void login() {
		write(new byte[] { (byte) 0x95, 0x00 });
	}

	public static boolean write(byte[] frame) {
		BluetoothGatt gatt = mGatt;
		BluetoothGattCharacteristic characteristic = characteristic(gatt, Vispect_SDK_Utils.WRITE_UUID);
		if (characteristic == null) {
			return false;
		}
		characteristic.setValue(frame);
		return gatt.writeCharacteristic(characteristic);
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String uuid) {
		BluetoothGattService service = gatt == null ? null
				: gatt.getService(UUID.fromString(Vispect_SDK_Utils.SERVICE_UUID));
		return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (gatt != mGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				connected = false;
				mGatt = null;
				gatt.close();
				context.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt == mGatt && status == BluetoothGatt.GATT_SUCCESS) {
				context.sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (gatt == mGatt && CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
				login();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (mListener != null) {
				mListener.onDataRecieve(characteristic.getValue());
			}
		}
	};
}
