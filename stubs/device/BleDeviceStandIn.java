package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import utils.Vispect_SDK_CodeUtil;
import utils.Vispect_SDK_Utils;

/**
 * A plain stand-in of the vehicle's BLE box, for tests and the example only; not the device.
 * Under Robolectric's Bluetooth shadows it answers the connection, offers the one service, reads
 * each frame written to it and answers by the protocol from what it was sent and how it was set,
 * through the GATT callback's onCharacteristicChanged, on the main looper.
 */
public class BleDeviceStandIn extends BluetoothGattCallback
		implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	/** How it answers the login: 0 plain, 0xBB an S model, 0xBE a B model, with its state byte. */
	public int model;
	public int state;
	public int language;
	/** A silent device connects but answers no frame. */
	public boolean silent;
	/** The filtered CAN list it holds: two bytes of id and one of index an element, as hex. */
	public String filterList = "01020a030401";
	public final List<String> received = new ArrayList<String>();
	public final BluetoothDevice device;
	private boolean reviewing;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothGattService service = new BluetoothGattService(
			UUID.fromString(Vispect_SDK_Utils.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
			UUID.fromString(Vispect_SDK_Utils.NOTIFY_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_READ);
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	public BleDeviceStandIn(String address, String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setName(name);
		shadow.setGattConnectionInterceptor(this);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(Vispect_SDK_Utils.WRITE_UUID),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
	}

	@Override
	public void onNewGattConnection(BluetoothGatt gatt) {
		this.gatt = gatt;
		final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		app = shadow.getGattCallback();
		shadow.setGattCallback(this);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		handler.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	/** The link drops from the device's side. */
	public void drop() {
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		shadow.notifyDisconnection(device.getAddress());
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		app.onServicesDiscovered(gatt, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		app.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		String frame = Vispect_SDK_CodeUtil.bytesToString(characteristic.getValue());
		received.add(frame);
		final String answer = silent ? null : answer(frame.substring(0, 4), frame.substring(4));
		if (answer != null) {
			handler.post(() -> {
				byte[] value = Vispect_SDK_CodeUtil.stringToBytes(answer);
				notify.setValue(value);
				app.onCharacteristicChanged(gatt, notify, value);
			});
		}
		app.onCharacteristicWrite(gatt, characteristic, status);
	}

	private String answer(String command, String data) {
		switch (command) {
		case "9500":
			return model == 0 ? "9500" : String.format("%02x%02x", model, state);
		case "de00": // leaves its update area
			state = 2;
			return "bb02";
		case "3904":
			return String.format("3904%02x", language);
		case "3905":
			language = Integer.parseInt(data, 16);
			return "390500";
		case "6404":
		case "6405":
		case "6406":
			return command + (Integer.parseInt(data, 16) > 0 ? "0000" : "0001");
		case "6407":
			return "64070000";
		case "6408":
			reviewing = data.length() == 12 && holds(data.substring(0, 6)) && holds(data.substring(6));
			return reviewing ? "64080000" : "64080001";
		case "6409":
			reviewing = false;
			return "64090000";
		case "640a":
			return "640a" + filterList;
		case "640b":
			return reviewing ? "640b01" : "640b00";
		case "640c":
			return String.format("640c%04x", filterList.length() / 6);
		default:
			return null;
		}
	}

	private boolean holds(String element) {
		for (int i = 0; i + 6 <= filterList.length(); i += 6) {
			if (filterList.startsWith(element, i)) {
				return true;
			}
		}
		return false;
	}
}
