/* Stand-in for the platform's distributed cache: kept in this process's memory, key -> field -> value. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	private final Map<String, Map<String, String>> values = new ConcurrentHashMap<>();

	public String get(String key, String field) {
		Map<String, String> fields = values.get(key);
		return fields == null ? null : fields.get(field);
	}

	public void put(String key, String field, String value) {
		values.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field, value);
	}

	public void remove(String key) {
		values.remove(key);
	}
}
