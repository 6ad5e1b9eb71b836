package interf;

public interface IBle {
	boolean requestConnect(String address);

	void disconnect(String address);
}
