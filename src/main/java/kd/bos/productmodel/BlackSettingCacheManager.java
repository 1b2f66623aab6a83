/*
 * Resolves the blacklists of the current run mode (apps, clouds, forms, menus and features) from the
 * file blacksetting_<modeType>.json, through the two cache tiers of FormSettingCacheManager, keyed by
 * account and run mode: the distributed tier keeps the file's JSON, the local tier the parsed setting.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

public class BlackSettingCacheManager {

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache(null, new DistributeCacheHAPolicy());
	private static final String RESOURCE_KEY = "product.blacksetting";
	private static final String LOCAL_KEY = "cache_productblacksetting";
	private static final String CACHE_FIELD = "blacksetting";

	/**
	 * The content of one blacklist file; a key that the file leaves out reads as empty.
	 */
	static class BlackSetting {
		Map<String, String> apps = new HashMap<>();
		Map<String, String> clouds = new HashMap<>();
		Map<String, Map<String, String>> forms = new HashMap<>();
		Map<String, List<String>> menus = new HashMap<>();
		Map<String, List<String>> features = new HashMap<>();
	}

	private static String getKeySuffix(int modeType) {
		return "_" + RequestContext.get().getAccountId() + "_" + modeType;
	}

	/**
	 * A local miss reads the distributed tier, and a miss there reads the file; a missing file is
	 * kept as an empty setting, so it is not looked for again until the cache is cleared.
	 */
	private static BlackSetting getBlackSetting() {
		int modeType = FormSettingCacheManager.getProductModel();
		String suffix = getKeySuffix(modeType);
		LocalMemoryCache localCache = FormSettingCacheManager.getLocalCache();
		BlackSetting setting = (BlackSetting) localCache.get(LOCAL_KEY + suffix);
		if (setting == null) {
			String str = cache.get(RESOURCE_KEY + suffix, CACHE_FIELD);
			if (StringUtils.isBlank(str)) {
				String content = ProductFileUtil.loadFileContent("/resources/productmodel",
						"blacksetting_" + modeType + ".json");
				str = StringUtils.isBlank(content) ? "{}" : content;
				cache.put(RESOURCE_KEY + suffix, CACHE_FIELD, str);
			}
			setting = SerializationUtils.fromJsonString(str, BlackSetting.class);
			localCache.put(LOCAL_KEY + suffix, setting);
		}
		return setting;
	}

	/**
	 * App id → app number.
	 */
	public static Map<String, String> getAllAppInfoBlackList() {
		return getBlackSetting().apps;
	}

	/**
	 * Cloud id → cloud number.
	 */
	public static Map<String, String> getAllBlackCloudList() {
		return getBlackSetting().clouds;
	}

	/**
	 * Form id → form number, over all apps.
	 */
	public static Map<String, String> getAllFormInfoBlackList() {
		Map<String, String> forms = new HashMap<>();
		getBlackSetting().forms.values().forEach(forms::putAll);
		return forms;
	}

	/**
	 * Form id → form number of one app.
	 */
	public static Map<String, String> getFormInfoBlackListByAppId(String appId) {
		return getBlackSetting().forms.getOrDefault(appId, new HashMap<>());
	}

	public static List<String> getBlackMenuByAppId(String appId) {
		return getBlackSetting().menus.getOrDefault(appId, new ArrayList<>());
	}

	/**
	 * Each app id of the map's keys that has blacklisted menus → those menu ids.
	 */
	public static Map<String, List<String>> getBlackMenuAndApp(Map<String, String> appMap) {
		BlackSetting setting = getBlackSetting();
		Map<String, List<String>> result = new HashMap<>();
		for (String appId : appMap.keySet()) {
			List<String> menus = setting.menus.get(appId);
			if (menus != null && !menus.isEmpty()) {
				result.put(appId, menus);
			}
		}
		return result;
	}

	public static List<String> getBlackFeatureByAppId(String appId) {
		return getBlackSetting().features.getOrDefault(appId, new ArrayList<>());
	}

	public static void clearAllCacheData() {
		clearAllCacheData(true);
	}

	/**
	 * Drops the parsed setting of this service instance; with clearAll the file's JSON in the
	 * distributed tier too, so that the file is read again.
	 */
	public static void clearAllCacheData(boolean clearAll) {
		String suffix = getKeySuffix(FormSettingCacheManager.getProductModel());
		FormSettingCacheManager.getLocalCache().remove(LOCAL_KEY + suffix);
		if (clearAll) {
			cache.remove(RESOURCE_KEY + suffix);
		}
	}
}
