package utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/** Named notifications: each observer of a name gets a NotificationData. */
public class Vispect_SDK_NotifyCenter {
	private static final Map<String, Center> centers = new HashMap<String, Center>();

	public static class NotificationData {
		private final String name;
		private final Object object;

		public NotificationData(String name, Object object) {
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

	private static class Center extends Observable {
		void post(Object data) {
			setChanged();
			notifyObservers(data);
		}
	}

	public static synchronized void addObserver(String name, Observer observer) {
		centers.computeIfAbsent(name, key -> new Center()).addObserver(observer);
	}

	public static synchronized void removeObserver(String name, Observer observer) {
		Center center = centers.get(name);
		if (center != null) {
			center.deleteObserver(observer);
		}
	}

	public static void postNotification(String name, Object object) {
		Center center;
		synchronized (Vispect_SDK_NotifyCenter.class) {
			center = centers.get(name);
		}
		if (center != null) {
			center.post(new NotificationData(name, object));
		}
	}
}
