package controller;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/** A GATT characteristic of the device. */
public class d {
	private final BluetoothGattCharacteristic characteristic;

	public d(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public UUID a() {
		return characteristic.getUuid();
	}
}
