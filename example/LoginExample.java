import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.Vispect_SDK_AppContext;
import bean.BLEDevice;
import com.example.vispect_blesdk.LoginDeviceHelper;
import device.BleDeviceStandIn;
import interf.BleLoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part: start the library, then log in to a device (here the stand-in of stubs/). */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
	@Test
	public void run() {
		Vispect_SDK_AppContext.c().init(RuntimeEnvironment.getApplication());
		Vispect_SDK_AppContext.c().setConnectionStateListener(state -> System.out.println("connection state " + state));
		BleDeviceStandIn device = new BleDeviceStandIn("00:11:22:33:44:55", "VISPECT-1");
		new LoginDeviceHelper(RuntimeEnvironment.getApplication()).LoginDevice(new BLEDevice(device.device),
				new BleLoginListener() {
					@Override
					public void onSuccess() {
						System.out.println("logged in to " + device.device.getName());
					}

					@Override
					public void onFail(int code) {
						System.out.println("login failed: " + code);
					}
				});
		shadowOf(Looper.getMainLooper()).idle();
	}
}
