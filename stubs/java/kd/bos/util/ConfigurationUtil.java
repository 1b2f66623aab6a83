/* Stand-in for the platform's configuration centre: keys are system properties; change sets one and tells its listeners. */
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationUtil {
	private static final Map<String, List<ConfigurationChangeListener>> listeners = new ConcurrentHashMap<>();

	public static void observeChange(String key, ConfigurationChangeListener listener) {
		listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public static void change(String key, String value) {
		System.setProperty(key, value);
		listeners.getOrDefault(key, List.of()).forEach(listener -> listener.onChange(key, value));
	}
}
