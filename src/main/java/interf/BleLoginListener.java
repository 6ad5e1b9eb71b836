package interf;

public interface BleLoginListener {
	void onSuccess();

	void onFail(int code);
}
