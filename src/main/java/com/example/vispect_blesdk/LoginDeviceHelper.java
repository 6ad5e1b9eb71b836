package com.example.vispect_blesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.DevicePreferences;
import app.Vispect_SDK_AppContext;

import bean.BLEDevice;
import bean.Command;

import controller.BleGattCharacteristic;
import controller.CommandController;

import interf.BleLoginListener;
import interf.IBle;
import interf.SetLanguageCallback;
import interf.onGetLanguageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import service.Vispect_SDK_BleGattService;
import service.Vispect_SDK_BleService;

import utils.Vispect_SDK_CodeUtil;
import utils.Vispect_SDK_NotifyCenter;
import utils.Vispect_SDK_NotifyCenter.NotificationData;
import utils.Vispect_SDK_Utils;
import utils.Vispect_SDK_XuLog;

/**
 * Runs one login attempt at a time: connect, parse the discovered GATT services, then wait for
 * login notifications and report onSuccess or a numeric failure code (1020, 1021, 1022, 1024,
 * 1026, 1027) to the listener.
 */
public class LoginDeviceHelper implements Observer {
	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";
	BLEDevice currDevice;
	BleLoginListener listener;
	Context context;
	private static final String TAG = "LoginDeviceHelper";
	
	private SetLanguageCallback setLanguageCallback;
	private onGetLanguageCallback getLanguageCallback;
	
	IBle mBle;
	/**
	 * Set true only once services are parsed and the 5000 ms timeout is armed; every result path
	 * clears it, so a late timeout run does nothing.
	 */
	boolean relogin = false;
	/**
	 * Static and built without a Looper argument, so it binds to the looper of the thread that
	 * first loads this class; the timeout runs there.
	 */
	static Handler myhandler = new Handler();
	
	/**
	 * Login timeout: disconnect, then report 1022 and clear the listener.
	 */
	private Runnable reloginrunnable = new Runnable() {

		@Override
		public void run() {
			if(relogin) {
				// 先断开 
				Vispect_SDK_XuLog.d(TAG, "断开连接之前的连接");
				mBle.disconnect(currDevice.getBluetoothDevice().getAddress());
				// Blocks the handler's thread for one second between the disconnect request and
				// the failure report.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(listener != null) {
					listener.onFail(1022);
					mBleReceiver.clearAbortBroadcast();
					context.unregisterReceiver(mBleReceiver);
					listener = null;
				}
			}
		}
	};


	public LoginDeviceHelper(Context context) {
		this.context = context;
		mBle = Vispect_SDK_AppContext.c().getBle();
	}

	/**
	 * Removes the timeout before disconnecting so no 1022 arrives afterwards. Does not notify the
	 * listener and does nothing more when no device is connected.
	 */
	public void cancelLogin() {
		relogin = false;
		myhandler.removeCallbacks(reloginrunnable);
		if (currDevice != null && currDevice.isConntect()) {
			
			mBle.disconnect(currDevice.getBluetoothDevice().getAddress());
			Vispect_SDK_XuLog.d(TAG, "cancelLogin");
		}
	}
	/**
	 * Observers and the receiver are registered before the connect request so no event is missed.
	 * On 1020 (null device) or 1021 (connect refused) they stay registered until release().
	 */
	public void LoginDevice(BLEDevice device, BleLoginListener bleLoginListener) {
		relogin = false;
		myhandler.removeCallbacks(reloginrunnable);
		this.listener = bleLoginListener;
		Vispect_SDK_NotifyCenter.addObserver(String.valueOf(-69), this);
		Vispect_SDK_NotifyCenter.addObserver(String.valueOf(-66), this);
		Vispect_SDK_NotifyCenter.addObserver("BLE_LOGIN_SUCCESS", this);
		context.registerReceiver(mBleReceiver, Vispect_SDK_BleService.getIntentFilter());
		
		// A still-connected previous device is dropped before currDevice is replaced.
		if (this.currDevice != null && this.currDevice.isConntect()) {
			mBle.disconnect(this.currDevice.getBluetoothDevice().getAddress());
			Vispect_SDK_XuLog.d(TAG, "发现之前的gatt已连接 现在开始断开");
		}
		this.currDevice = device;
		if(this.currDevice == null) {
			Vispect_SDK_XuLog.e(TAG, "device == null");
			relogin = false;
			if(bleLoginListener != null) {
				bleLoginListener.onFail(1020);
			}
			return;
		}
		// 连接具体蓝牙
		boolean requestConnect = mBle.requestConnect(this.currDevice
				.getBluetoothDevice().getAddress());
		// On success the flow continues in mBleReceiver once services are discovered.
		if (requestConnect) {
			Vispect_SDK_XuLog.e(TAG, "request connect success");
		}
		else {
			relogin = false;
			if(bleLoginListener != null) {
				bleLoginListener.onFail(1021);
			}
			
		}
	}

	
	private ArrayList<ArrayList<BleGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BleGattCharacteristic>>();

	/**
	 * Runs on ACTION_GATT_SERVICES_DISCOVERED. UUIDs are upper-cased to match the BLE_SERVICES and
	 * BLE_CHARACTERISTICS keys, with "noknow" for unknown ones; only mGattCharacteristics outlives
	 * the call. A null list returns before the timeout is armed.
	 */
	final void displayGattServices(List<Vispect_SDK_BleGattService> gattServices) {
		Vispect_SDK_AppContext.c().e(false);
		Vispect_SDK_XuLog.e("写出的数据", "我调用了一次");
		if (gattServices == null) {
			return;
		}
		String unknownServiceString = "noknow";
		String unknownCharaString = "noknow";
		ArrayList<Map<String, String>> gattServiceData = new ArrayList<Map<String, String>>();
		ArrayList<ArrayList<Map<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<Map<String, String>>>();
		// Reassigned rather than appended to, so a repeated discovery starts empty.
		mGattCharacteristics = new ArrayList<ArrayList<BleGattCharacteristic>>();
		// 循环处理 所有服务的所有特性
		for (Vispect_SDK_BleGattService gattService : gattServices) {
			HashMap<String, String> currentServiceData = new HashMap<String, String>();
			String uuid = gattService.getUuid().toString().toUpperCase();
			currentServiceData.put(LIST_NAME,
					Vispect_SDK_Utils.BLE_SERVICES.containsKey(uuid) ? Vispect_SDK_Utils.BLE_SERVICES.get(uuid)
							: unknownServiceString);
			currentServiceData.put(LIST_UUID, uuid);
			gattServiceData.add(currentServiceData);

			ArrayList<Map<String, String>> gattCharacteristicGroupData = new ArrayList<Map<String, String>>();

			List<BleGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			ArrayList<BleGattCharacteristic> charas = new ArrayList<BleGattCharacteristic>();

			for (final BleGattCharacteristic gattCharacteristic : gattCharacteristics) {
				charas.add(gattCharacteristic);

				HashMap<String, String> currentCharaData = new HashMap<String, String>();
				uuid = gattCharacteristic.getUuid().toString().toUpperCase();
				currentCharaData.put(LIST_NAME,
						Vispect_SDK_Utils.BLE_CHARACTERISTICS.containsKey(uuid) ? Vispect_SDK_Utils.BLE_CHARACTERISTICS.get(uuid)
								: unknownCharaString);
				currentCharaData.put(LIST_UUID, uuid);

				gattCharacteristicGroupData.add(currentCharaData);
			}
			mGattCharacteristics.add(charas);
			gattCharacteristicData.add(gattCharacteristicGroupData);
		}

		// 设备连接成功
		CommandController.setOnInitCompletedCallback(new CommandController.onInitCompletedCallback() {

			@Override
			public void onInitCompleteCallback() {
				
			}
		});
		
		// Replaces any earlier static listener. Packets longer than 20 bytes are parsed with true,
		// others with false: 21 bytes gives true, 20 gives false.
		Vispect_SDK_BleService.setListener(new Vispect_SDK_BleService.onDataReceiveListener() {
			@Override
			public void onDataRecieve(byte[] value) {
				long start = System.currentTimeMillis();
				String code = Vispect_SDK_CodeUtil.bytesToString(value);
				if (value.length > 20) {
					Command command = CommandController.parse(code);
					CommandController.dispatch(command, true);
				} else {
					Command command = CommandController.parse(code);
					CommandController.dispatch(command, false);
				}
				long end = System.currentTimeMillis();
				Vispect_SDK_XuLog.w(TAG, "解析数据的时间：" + (end - start));
			}
		});

		
		// The data listener is already installed here; keep that order so data arriving after init
		// has a parser.
		Vispect_SDK_BleService.initBLE(currDevice.getBluetoothDevice().getAddress());
		relogin = true;
		// The timeout is armed only after init; from here any path that clears relogin turns it
		// into a no-op.
		myhandler.postDelayed(reloginrunnable, 5000);
	}

	/**
	 * Stores the callback and sends the command; the device's reply reaches the callback in update().
	 */
	public void getLanguage(onGetLanguageCallback callback) {
		this.getLanguageCallback = callback;
		Vispect_SDK_NotifyCenter.addObserver("GETLANGUAGE", this);
		int[] first = new int[2];
		first[0] = 0x39;
		first[1] = 0x04;
		Command command = CommandController.build(first);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}
	
	public void setLanguage(int lang,SetLanguageCallback callback) {
		this.setLanguageCallback = callback;
		Vispect_SDK_NotifyCenter.addObserver("SETLANGUAGE", this);
		// Only the low 8 bits of lang are sent, as two hex digits: 5 gives "05", 300 gives "2c",
		// -1 gives "ff".
		String data = String.format("%02x", (byte) lang);
		int[] first = new int[2];
		first[0] = 0x39;
		first[1] = 0x05;
		Command command = CommandController.build(data, first);
		Vispect_SDK_AppContext.c().write(command.toCode());
	}
	
	/**
	 * Precondition: mBleReceiver must still be registered, or unregisterReceiver throws
	 * IllegalArgumentException. Several result paths have already unregistered it.
	 */
	public void release() {
		context.unregisterReceiver(mBleReceiver);
		listener = null;
		Vispect_SDK_NotifyCenter.removeObserver(String.valueOf(-69), this);
		Vispect_SDK_NotifyCenter.removeObserver(String.valueOf(-66), this);
		Vispect_SDK_NotifyCenter.removeObserver("BLE_LOGIN_SUCCESS", this);
		Vispect_SDK_NotifyCenter.removeObserver("GETLANGUAGE", this);
		Vispect_SDK_NotifyCenter.removeObserver("SETLANGUAGE", this);
	}

	final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();
			// A disconnect ends the attempt: the timeout is removed, the listener gets 1024 if
			// still set and is then cleared, and the state observer gets -1 either way.
			if (Vispect_SDK_BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
				Vispect_SDK_XuLog.e(TAG, "设备 gatt断开");
				relogin = false;
				myhandler.removeCallbacks(reloginrunnable);
				if(listener != null) {
					listener.onFail(1024);
					mBleReceiver.clearAbortBroadcast();
					context.unregisterReceiver(mBleReceiver);
					listener = null;
				}
				if(Vispect_SDK_AppContext.c().getConnectionStateListener() != null) {
					Vispect_SDK_AppContext.c().getConnectionStateListener().onConnectionStateChange(-1);
				}
			} else if (Vispect_SDK_BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				CommandController.parse("950000");
				displayGattServices(Vispect_SDK_BleService.getSupportedGattServices());
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		NotificationData notificationData = (NotificationData) data;
		if ("GETLANGUAGE".equals(notificationData.getName()) && getLanguageCallback != null) {
			getLanguageCallback.onGetLanguage(Integer.parseInt((String) notificationData.getObject(), 16));
		}
		if ("SETLANGUAGE".equals(notificationData.getName()) && setLanguageCallback != null) {
			// The device answers 00 when it has taken the language.
			setLanguageCallback.onSetLanguage("00".equals(notificationData.getObject()));
		}
		if ("BLE_LOGIN_SUCCESS".equalsIgnoreCase(notificationData
				.getName())) {
			Vispect_SDK_XuLog.e(TAG, "ble login success");
			DevicePreferences.init(context);
			// currDevice must be non-null here; a success notification without a prior LoginDevice
			// with a device throws.
			DevicePreferences.saveLoginDeviceName(currDevice.getBluetoothDevice().getName());
			Vispect_SDK_AppContext.c().setAddress(
					currDevice.getBluetoothDevice().getAddress());
			Vispect_SDK_NotifyCenter.postNotification("com.xtremeprog.sdk.ble.gatt_connected",
					null);
			boolean h = Vispect_SDK_AppContext.c().h();
			if (!h) {
				
				if (listener != null) {
					relogin = false;
					myhandler.removeCallbacks(reloginrunnable);
					listener.onSuccess();
					listener = null;
					DevicePreferences.init(Vispect_SDK_AppContext.c().getContext());
					DevicePreferences.saveLastDeviceName(currDevice.getBluetoothDevice().getName());

					context.unregisterReceiver(mBleReceiver);

					// h() is read again because listener.onSuccess() ran in between.
					h = Vispect_SDK_AppContext.c().h();
					if (!h) {
						Command command = CommandController.build(new int[] { 0x23, 0x00 });
						Vispect_SDK_AppContext.c().write(command.toCode());
					}
					if(Vispect_SDK_AppContext.c().getConnectionStateListener() != null) {
						Vispect_SDK_AppContext.c().getConnectionStateListener().onConnectionStateChange(1);
					}
					// The language sync runs on the getExecutor() executor, off this thread.
					Vispect_SDK_AppContext.c().getExecutor().execute(new Runnable() {
						
						@Override
						public void run() {
							Vispect_SDK_LanguageDatabase.getInstance(context).getLanguagesInThreadSync();
						}
					});
				}
			} else {
				// When h() is true the listener is untouched and the timeout stays armed.
				Command command = CommandController.build(false,new int[] {
						(byte) 0xDB, 0x00 });
				Vispect_SDK_AppContext.c().write(command.toCode());
			}
		}

		if (String.valueOf(-69).equalsIgnoreCase(
				notificationData.getName())) {
			// A null object throws here. "02" runs the ready sequence; any other value is treated
			// as updating.
			String result = (String) notificationData.getObject();
			Vispect_SDK_XuLog.d(TAG, "BB result:" + result);
			if (result.equals("02")) {
				Command command1 = CommandController.build(false,new int[] { 0x9B, 0x02 });
				Vispect_SDK_AppContext.c().write(command1.toCode());
				
				Command command2 = CommandController.build(new int[] { 0x64, 0x00 });
				Vispect_SDK_AppContext.c().write(command2.toCode());
				// The two 200 ms pauses block the notifying thread for 400 ms in total.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Command command3 = CommandController.build(new int[] { 0x64, 3 });
				Vispect_SDK_AppContext.c().write(command3.toCode());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Command command4 = CommandController.build(false, new int[] { (byte) 0xA4, 0x00 });
				Vispect_SDK_AppContext.c().write(command4.toCode());
				
				if (listener != null) {
					relogin = false;
					listener.onSuccess();
					listener = null;
					if(Vispect_SDK_AppContext.c().getConnectionStateListener() != null) {
						Vispect_SDK_AppContext.c().getConnectionStateListener().onConnectionStateChange(1);
					}
				}
			} else {
				// 更新中
				Vispect_SDK_XuLog.d(TAG, "发现S款设备当前的生成正在处于IAP区");
				// If i() is true the listener fails with 1026; otherwise a command is sent and the
				// listener keeps waiting.
				if(Vispect_SDK_AppContext.c().i()) {
					if(listener != null) {
						relogin = false;
						listener.onFail(1026);
						Vispect_SDK_XuLog.d(TAG, "返回 BLE_DEVICE_UPDATEING 错误");
						listener = null;
					}
				} else {
					Command command1 = CommandController.build(false,new int[] { (byte) 0xDE, 0x00 });
					Vispect_SDK_AppContext.c().write(command1.toCode());
				}
			}
		}

		if (String.valueOf(-66).equalsIgnoreCase(
				notificationData.getName())) {
			String result = (String) notificationData.getObject();
			Vispect_SDK_XuLog.d(TAG, "BE result:" + result);
			// "01" succeeds; any other value fails with 1027. The early returns skip nothing,
			// since this is the last check.
			if (result.equals("01")) {
				// 发现B款设备正常
				Command command1 = CommandController.build(false,new int[] { 0x9B, 0x02 });
				Vispect_SDK_AppContext.c().write(command1.toCode());
				
				if (listener != null) {
					relogin = false;
					listener.onSuccess();
					context.unregisterReceiver(mBleReceiver);
					if(Vispect_SDK_AppContext.c().getConnectionStateListener() != null) {
						Vispect_SDK_AppContext.c().getConnectionStateListener().onConnectionStateChange(1);
					}
					listener = null;
				} else {
					return;
				}
			} else {
				// 更新中
				if (listener != null) {
					relogin = false;
					listener.onFail(1027);
					context.unregisterReceiver(mBleReceiver);
					listener = null;
				} else {
					return;
				}
			}
		}

	}
}
