package utils;

public class Vispect_SDK_NotifyCenter$NotificationData {
	private final String name;
	private final Object object;

	public Vispect_SDK_NotifyCenter$NotificationData(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}
}
