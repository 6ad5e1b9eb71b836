package service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import controller.BleGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A GATT service of the device and its characteristics. */
public class Vispect_SDK_BleGattService {
	private final BluetoothGattService service;

	public Vispect_SDK_BleGattService(BluetoothGattService service) {
		this.service = service;
	}

	public UUID getUuid() {
		return service.getUuid();
	}

	public List<BleGattCharacteristic> getCharacteristics() {
		List<BleGattCharacteristic> characteristics = new ArrayList<BleGattCharacteristic>();
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
			characteristics.add(new BleGattCharacteristic(characteristic));
		}
		return characteristics;
	}
}
