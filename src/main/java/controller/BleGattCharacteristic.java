package controller;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/** A GATT characteristic of the device. */
public class BleGattCharacteristic {
	private final BluetoothGattCharacteristic characteristic;

	public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}
}
