/* Stand-in for the platform's local memory cache: an entry expires after the configured timeout in seconds. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMemoryCache {
	private record Entry(Object value, long expiresAt) {
	}

	private final Map<String, Entry> entries = new ConcurrentHashMap<>();
	private final long timeoutMillis;

	LocalMemoryCache(int timeoutSeconds) {
		this.timeoutMillis = timeoutSeconds * 1000L;
	}

	public Object get(String key) {
		Entry entry = entries.get(key);
		return entry == null || entry.expiresAt() < System.currentTimeMillis() ? null : entry.value();
	}

	public void put(String key, Object value) {
		entries.put(key, new Entry(value, System.currentTimeMillis() + timeoutMillis));
	}

	public void remove(String key) {
		entries.remove(key);
	}
}
