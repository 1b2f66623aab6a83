/* Stand-in for the platform's cache factory: in-memory caches, the same one for the same region (and type). */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
	private static final CacheFactory common = new CacheFactory();
	private final Map<String, Object> caches = new ConcurrentHashMap<>();

	public static CacheFactory getCommonCacheFactory() {
		return common;
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		return (DistributeSessionlessCache) caches.computeIfAbsent("distribute:" + region,
				k -> new DistributeSessionlessCache());
	}

	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
		return (LocalMemoryCache) caches.computeIfAbsent("local:" + region + ":" + type,
				k -> new LocalMemoryCache(info.timeout));
	}
}
