/* Stand-in for the platform's service registry: the implementation registered for an interface through java.util.ServiceLoader. */
package kd.bos.service;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
	private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

	public static <T> T getService(Class<T> type) {
		return type.cast(services.computeIfAbsent(type, t -> ServiceLoader.load(t).findFirst().orElse(null)));
	}
}
