package com.example.vispect_blesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;

import app.Vispect_SDK_AppContext;
import bean.BLEDevice;
import bean.OBDAutoCrackElement;
import controller.CommandController;
import device.BleDeviceStandIn;
import interf.BleLoginListener;
import interf.OBDAutoCrackCallback;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.Vispect_SDK_NotifyCenter;
import utils.Vispect_SDK_NotifyCenter.NotificationData;

@RunWith(RobolectricTestRunner.class)
public class BleSdkTest {
	private final List<String> events = new ArrayList<String>();
	private final BleLoginListener listener = new BleLoginListener() {
		@Override
		public void onSuccess() {
			events.add("success");
		}

		@Override
		public void onFail(int code) {
			events.add("fail " + code);
		}
	};
	private final Observer observer = (o, data) -> {
		NotificationData notification = (NotificationData) data;
		events.add(notification.getName() + " " + notification.getObject());
	};
	private final OBDAutoCrackCallback crackCallback = (OBDAutoCrackCallback) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { OBDAutoCrackCallback.class },
			(proxy, method, args) -> events.add(method.getName()));
	private Application application;
	private LoginDeviceHelper helper;
	private BleDeviceStandIn device;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		Vispect_SDK_AppContext.c().init(application);
		Vispect_SDK_AppContext.c().setConnectionStateListener(state -> events.add("state " + state));
		helper = new LoginDeviceHelper(application);
		device = new BleDeviceStandIn("00:11:22:33:44:55", "VISPECT-1");
	}

	@After
	public void forgetHelper() {
		for (String name : new String[] { "-69", "-66", "BLE_LOGIN_SUCCESS" }) {
			Vispect_SDK_NotifyCenter.removeObserver(name, helper);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(BleDeviceStandIn device) {
		events.clear();
		helper.LoginDevice(device == null ? null : new BLEDevice(device.device), listener);
		idle();
	}

	@Test
	public void logsInToPlainSAndBDevices() throws Exception {
		Vispect_SDK_NotifyCenter.addObserver("com.xtremeprog.sdk.ble.gatt_connected", observer);
		login(device);
		assertEquals(Arrays.asList("com.xtremeprog.sdk.ble.gatt_connected null", "success", "state 1"), events);
		assertEquals(Arrays.asList("9500", "2300"), device.received.subList(0, 2));
		assertEquals("VISPECT-1", application.getSharedPreferences("vispect_sdk", Context.MODE_PRIVATE).getString("last_device_name", null));
		Vispect_SDK_NotifyCenter.removeObserver("com.xtremeprog.sdk.ble.gatt_connected", observer);

		int[][] models = { { 0xBB, 2 }, { 0xBE, 1 }, { 0xBB, 0 } };
		for (int i = 0; i < models.length; i++) {
			BleDeviceStandIn other = new BleDeviceStandIn("00:11:22:33:44:6" + i, "VISPECT-S");
			other.model = models[i][0];
			other.state = models[i][1];
			login(other);
			assertEquals(Arrays.asList("success", "state 1"), events);
			assertTrue(new BLEDevice(other.device).isConntect());
			assertEquals(i == 2, other.received.contains("de00"));
		}
		assertFalse(device.received.contains("de00"));
	}

	@Test
	public void loginFailures() throws Exception {
		login(null);
		assertEquals(Arrays.asList("fail 1020"), events);

		device.model = 0xBE;
		login(device);
		assertEquals(Arrays.asList("fail 1027"), events);

		BleDeviceStandIn silent = new BleDeviceStandIn("00:11:22:33:44:66", "VISPECT-2");
		silent.silent = true;
		login(silent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList("fail 1022"), events);
		CommandController.dispatch(CommandController.parse("be01"), false); // a status reply after the failure
		assertEquals(Arrays.asList("fail 1022"), events);

		login(silent);
		silent.drop();
		idle();
		CommandController.dispatch(CommandController.parse("be01"), false);
		assertEquals(Arrays.asList("fail 1024", "state -1"), events);
	}

	@Test
	public void cancelLoginDisconnectsWithoutCallback() {
		device.silent = true;
		login(device);
		assertTrue(new BLEDevice(device.device).isConntect());
		helper.cancelLogin();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(new BLEDevice(device.device).isConntect());
		assertTrue(events.isEmpty());
	}

	@Test
	public void languageIsSyncedAfterLoginThenSetAndRead() throws Exception {
		device.language = 7;
		login(device);
		Future<?> synced = Vispect_SDK_AppContext.c().getExecutor().submit(() -> { });
		while (!synced.isDone()) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(7, DatabaseUtils.longForQuery(
				Vispect_SDK_LanguageDatabase.getInstance(application).getReadableDatabase(), "SELECT lang FROM language", null));

		events.clear();
		helper.setLanguage(5, success -> events.add("set " + success));
		idle();
		assertEquals(5, device.language);
		helper.getLanguage(lang -> events.add("get " + lang));
		helper.setLanguage(300, success -> events.add("set " + success));
		idle();
		assertEquals(Arrays.asList("set true", "get 5", "set true"), events);
		assertTrue(device.received.contains("39052c"));
	}

	@Test
	public void releaseStopsBothHelpers() {
		device.model = 0xBB;
		device.state = 2;
		login(device);
		events.clear();
		OBDAutoCrackHelper crack = new OBDAutoCrackHelper();
		crack.startGetAllCANDataList(1000, crackCallback);
		helper.getLanguage(lang -> events.add("get " + lang));
		crack.release();
		helper.release();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(events.isEmpty());
	}

	@Test
	public void autoCrackStepsReachTheDevice() {
		login(device);
		events.clear();
		for (String name : new String[] { "GETBEFILTERLIST", "GETREVIEWSTATUS", "GETBEFILTERLISTSIZE" }) {
			Vispect_SDK_NotifyCenter.addObserver(name, observer);
		}
		OBDAutoCrackHelper crack = new OBDAutoCrackHelper();
		crack.startGetAllCANDataList(1000, crackCallback);
		idle();
		assertEquals(Arrays.asList("onStartGetAllCANDataListSuccess"), events);
		assertFalse(device.received.contains("640c"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(device.received.contains("640c"));
		crack.startToFilterOutChangedData(10);
		crack.startToFilterOutFixedData(10);
		crack.restartToCrack();
		crack.startReview(new OBDAutoCrackElement("0102", 10), new OBDAutoCrackElement("0304", 1));
		idle();
		crack.getCurReviewStatus();
		crack.stopReview();
		crack.getCurBeFilterList();
		idle();
		assertTrue(device.received.containsAll(Arrays.asList("640801020a030401", "6409")));
		assertEquals(Arrays.asList("onStartGetAllCANDataListSuccess", "GETBEFILTERLISTSIZE 0002",
				"onStartFilterOutChangedDataSuccess", "onStartToFilterOutFixedDataSuccess", "onRestartToCrackSuccess",
				"onStartReviewSuccess", "GETREVIEWSTATUS 01", "GETBEFILTERLIST 01020a030401"), events);
		crack.release();
	}

	@Test
	public void autoCrackFailures() {
		login(device);
		events.clear();
		OBDAutoCrackHelper crack = new OBDAutoCrackHelper();
		crack.startGetAllCANDataList(0, crackCallback);
		crack.startToFilterOutChangedData(0);
		crack.startToFilterOutFixedData(0);
		crack.startReview(new OBDAutoCrackElement("0102", 10), new OBDAutoCrackElement("0909", 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("onStartGetAllCANDataListFailed", "onStartFilterOutChangedDataFailed",
				"onStartToFilterOutFixedDataFailed", "onStartReviewFailed"), events);
		crack.release();
	}
}
