package interf;

/** Told 1 when a device has logged in and -1 when its link drops. */
public interface ConnectionStateListener {
	void onConnectionStateChange(int state);
}
