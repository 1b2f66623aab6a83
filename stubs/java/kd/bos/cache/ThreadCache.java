/* Stand-in for the platform's per-request cache: a key is computed once per request context on this thread. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.context.RequestContext;

public class ThreadCache {
	private static final ThreadLocal<RequestContext> owner = new ThreadLocal<>();
	private static final ThreadLocal<Map<String, Object>> values = ThreadLocal.withInitial(HashMap::new);

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Supplier<T> supplier) {
		if (owner.get() != RequestContext.get()) {
			owner.set(RequestContext.get());
			values.get().clear();
		}
		return (T) values.get().computeIfAbsent(key, k -> supplier.get());
	}
}
