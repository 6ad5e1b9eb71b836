package bean;

import android.bluetooth.BluetoothDevice;

import service.Vispect_SDK_BleService;

public class BLEDevice {
	private final BluetoothDevice bluetoothDevice;

	public BLEDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public boolean isConntect() {
		return Vispect_SDK_BleService.isConnected(bluetoothDevice.getAddress());
	}
}
