package app;

import android.content.Context;

import interf.ConnectionStateListener;
import interf.IBle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import service.Vispect_SDK_BleService;
import utils.Vispect_SDK_CodeUtil;

/**
 * The library's state: the caller's context, the BLE service, the logged-in address and flags.
 * Start it with init(context) before using a helper.
 */
public class Vispect_SDK_AppContext {
	private static final Vispect_SDK_AppContext instance = new Vispect_SDK_AppContext();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private Context context;
	private Vispect_SDK_BleService ble;
	private String address;
	private boolean flag;
	private ConnectionStateListener connectionStateListener;

	public static Vispect_SDK_AppContext c() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		ble = new Vispect_SDK_BleService(this.context);
	}

	public void setConnectionStateListener(ConnectionStateListener listener) {
		connectionStateListener = listener;
	}

	public IBle getBle() {
		return ble;
	}

	/** Writes the frame given as hex text to the connected device. */
	public void write(String code) {
		Vispect_SDK_BleService.write(Vispect_SDK_CodeUtil.stringToBytes(code));
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Context getContext() {
		return context;
	}

	public void e(boolean flag) {
		this.flag = flag;
	}

	public boolean h() {
		return flag;
	}

	public boolean i() {
		return false;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public ConnectionStateListener getConnectionStateListener() {
		return connectionStateListener;
	}
}
