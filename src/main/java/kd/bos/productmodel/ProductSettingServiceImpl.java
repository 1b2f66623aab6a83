/*
 * Implements ProductSettingService by gating every query on a process-wide switch and on the
 * license mode type. Queries then delegate to BlackSettingCacheManager for app, cloud, form, menu
 * and feature blacklists, and to FormSettingCacheManager for per-form control settings. When the
 * switch is off or the mode is not 2 or 4, queries return new empty collections,
 * getBlackMenuAndApp returns null, and the clear methods do nothing. Methods that accept an app id
 * or number first normalize it through getAppId, and most blacklist queries log their result as
 * JSON.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class ProductSettingServiceImpl implements ProductSettingService {
	private static Log log = LogFactory.getLog(ProductSettingServiceImpl.class);
	private static final String PRODUCTMODELENABLE = "sys.productmodelsetting.enable";
	/**
	 * Defaults to true. The static block reads it once and registers a listener that refreshes it
	 * on configuration changes.
	 */
	private static boolean applyModelSetting = true;
	static {
		// 默认为true
		applyModelSetting = Boolean.parseBoolean(System.getProperty(PRODUCTMODELENABLE, "true"));
		ConfigurationUtil.observeChange(PRODUCTMODELENABLE, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				// The listener ignores newValue and reads the system property again, so the flag
				// follows whatever the property holds when the notification arrives.
				ProductSettingServiceImpl.applyModelSetting = Boolean
						.parseBoolean(System.getProperty(PRODUCTMODELENABLE, "true"));
			}
		});

	}
	/**
	 * Template with placeholders for the mode type and the JSON map, shared by the app and cloud
	 * blacklist logs.
	 */
	private String getLogMessage() {
		return ResManager.loadKDString("运行模式：%1$s，应用黑名单：%2$s", "ProductSettingServiceImpl_0",
				"bos-productmodel-resource", new Object[0]);
	}

	@Override
	public List<String> getAppNumBlackList() {
		if (applyModelSetting && isUltimateMode()) {
			Map<String, String> map = BlackSettingCacheManager.getAllAppInfoBlackList();
			log.info(String.format(getLogMessage(), getProductModel(),
					map == null ? "" : SerializationUtils.toJsonString(map)));
			// Returns the map's values, while getAppIdBlackList returns the keys of the same map.
			return map == null ? new ArrayList<String>() : new ArrayList<>(map.values());
		}
		return new ArrayList<String>();
	}

	@Override
	public List<String> getAppIdBlackList() {
		if (applyModelSetting && isUltimateMode()) {
			Map<String, String> map = BlackSettingCacheManager.getAllAppInfoBlackList();
			log.info(String.format(getLogMessage(), getProductModel(),
					map == null ? "" : SerializationUtils.toJsonString(map)));
			return map == null ? new ArrayList<>() : new ArrayList<>(map.keySet());
		}
		return new ArrayList<String>();
	}

	@Override
	public List<String> getCloudIdBlackList() {
		if (applyModelSetting && isUltimateMode()) {
			Map<String, String> map = BlackSettingCacheManager.getAllBlackCloudList();
			log.info(String.format(getLogMessage(), getProductModel(),
					map == null ? "" : SerializationUtils.toJsonString(map)));
			// Cloud ids are the keys of the cloud blacklist map.
			return map == null ? new ArrayList<String>() : new ArrayList<>(map.keySet());
		}
		return new ArrayList<String>();
	}

	@Override
	public List<String> getFormBlackList() {
		if (applyModelSetting && isUltimateMode()) {
			Map<String, String> map = BlackSettingCacheManager.getAllFormInfoBlackList();
			log.info(String.format(
					ResManager.loadKDString("运行模式：%1$s，表单黑名单：%2$s", "ProductSettingServiceImpl_1",
							"bos-productmodel-resource", new Object[0]),
					getProductModel(), map == null ? "" : SerializationUtils.toJsonString(map)));
			return map == null ? new ArrayList<String>() : new ArrayList<>(map.values());
		}
		return new ArrayList<String>();
	}

	@Override
	public List<String> getFormBlackListByAppId(String id) {
		if (applyModelSetting && isUltimateMode()) {
			id = getAppId(id);
			Map<String, String> map = BlackSettingCacheManager.getFormInfoBlackListByAppId(id);
			// Form values for the resolved app; getFormIdBlackListByAppId returns the keys of the
			// same map instead.
			return map == null ? new ArrayList<String>() : new ArrayList<>(map.values());

		}
		return new ArrayList<String>();
	}

	/**
	 * Falls back to the input when no app has that number. A real id therefore passes through
	 * unchanged, and a known number is converted to its id.
	 */
	private String getAppId(String idOrNum) {
		String appId = AppReader.getAppIdByNumber(idOrNum);
		if (StringUtils.isBlank(appId)) {
			return idOrNum;
		} else {
			return appId;
		}
	}

	@Override
	public List<String> getFormIdBlackListByAppId(String id) {
		if (applyModelSetting && isUltimateMode()) {
			id = getAppId(id);
			Map<String, String> map = BlackSettingCacheManager.getFormInfoBlackListByAppId(id);
			return map == null ? new ArrayList<String>() : new ArrayList<>(map.keySet());

		}
		return new ArrayList<String>();
	}

	@Override
	public Map<String, Map<String, Object>> getFormCtlMetaSetting(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			// May read a setting file on the first call for a form, because
			// FormSettingCacheManager fills its caches lazily.
			return FormSettingCacheManager.getCacheData(formNum).getFormCtlMetaSetting();
		}
		return new HashMap<>();
	}

	@Override
	public List<String> getFormDisVistCtl(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getFormDisVistCtl();
		}
		return new ArrayList<>();
	}

	@Override
	public QFilter[] getFormBlacklistFilters(QFilter[] filters, String filterKey) {
		// The filter is built from getFormBlackList, so when the switch is off the list is empty
		// and the filters come back unchanged.
		QFilter qFilter = wrapNotinFilter(getFormBlackList(), filterKey);
		return addFilterToFilters(filters, qFilter);
	}

	/**
	 * Returns null for an empty list or empty key; any exception while building the filter is
	 * logged and also gives null.
	 */
	private static QFilter wrapNotinFilter(List<String> formBlackList, String filterKey) {
		try {
			if (formBlackList == null || formBlackList.isEmpty() || StringUtils.isEmpty(filterKey)) {
				return null;
			}
			return new QFilter(filterKey, "not in", formBlackList);
		} catch (Exception e) {
			log.error("根据" + filterKey + "封装表单黑名单到QFilter[]有误！", e);
			return null;
		}
	}

	/**
	 * A null filter returns the input as is. A null array yields a one-element array, and
	 * otherwise a new array is built with the filter appended, so two filters in give a
	 * three-element array out while the caller's array stays unmodified.
	 */
	private static QFilter[] addFilterToFilters(QFilter[] filters, QFilter newFilter) {
		try {
			if (newFilter == null) {
				return filters;
			}
			if (filters == null) {
				filters = new QFilter[] { newFilter };
			} else {
				List<QFilter> filterList = new ArrayList<>(Arrays.asList(filters));
				filterList.add(newFilter);
				filters = filterList.toArray(new QFilter[filterList.size()]);
			}
		} catch (Exception e) {
			log.error("添加表单黑名单到QFilter[]有误！", e);
		}
		return filters;
	}

	@Override
	public List<String> getListDisVistCtl(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getListDisVistCtl();
		}
		return new ArrayList<>();
	}
	
	@Override
	public List<String> getListDisVistField(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getListDisVistField();
		}
		return new ArrayList<>();
	}

	@Override
	public List<String> getMobDisVistCtl(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getMobDisVistCtl();
		}
		return new ArrayList<>();
	}

	@Override
	public List<String> getMobListDisVistCtl(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getMobListDisVistCtl();
		}
		return new ArrayList<>();
	}

	@Override
	public List<String> getAppMenuBlackList(String id) {
		if (applyModelSetting && isUltimateMode()) {
			id = getAppId(id);
			List<String> menus = BlackSettingCacheManager.getBlackMenuByAppId(id);
			log.info(String.format("appid：%s,运行模式：%s，黑名单菜单：%s", id, getProductModel(),
					menus == null ? "" : SerializationUtils.toJsonString(menus)));
			// The manager's list is returned directly, so the result can be null rather than
			// empty.
			return menus;

		}
		return new ArrayList<String>();
	}

	@Override
	public Map<String, List<String>> getBlackMenuAndApp(Map<String, String> appMap) {
		if (applyModelSetting && isUltimateMode()) {
			Map<String, List<String>> result = BlackSettingCacheManager.getBlackMenuAndApp(appMap);
			log.info(String.format("运行模式：%s，黑名单菜单：%s", getProductModel(),
					result == null ? "" : SerializationUtils.toJsonString(result)));
			return result;
		}
		// When gated off, this returns null instead of an empty map, unlike the other queries.
		return null;
	}

	@Override
	public List<String> getFormDisVisitField(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getFormDisVisitField();
		}
		return new ArrayList<>();
	}

	private int getProductModel() {
		ILicenseService service = ServiceFactory.getService(ILicenseService.class);
		return service.getModeType();
	}

	/**
	 * The license service is queried on every call, so a mode change takes effect without a
	 * restart.
	 */
	private boolean isUltimateMode() {
		int model = getProductModel();
		return model == 2 || model == 4;
	}

	@SuppressWarnings("all")
	@Override
	public void clearAllCache() {
		// Unlike clearCacheInService, this always clears both managers when the gate passes.
		if (applyModelSetting && isUltimateMode()) {
			BlackSettingCacheManager.clearAllCacheData();
			FormSettingCacheManager.clearCache();

		}
	}

	@SuppressWarnings("all")
	@Override
	public void clearCacheInService() {
		if (applyModelSetting && isUltimateMode()) {
			// A property that is blank or unset counts as false. In that case form settings stay
			// cached and the flag is passed to BlackSettingCacheManager as false.
			String enableClear = System.getProperty("bos.product.setting.clear", "false");
			boolean clearBlackSetting = false;
			if (StringUtils.isNotBlank(enableClear)) {
				clearBlackSetting = Boolean.parseBoolean(enableClear);
			}
			BlackSettingCacheManager.clearAllCacheData(clearBlackSetting);
			if (clearBlackSetting) {
				FormSettingCacheManager.clearCache();
			}

		}
	}

	@Override
	public Map<String, Map<String, Object>> getListCtlMetaInstruct(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getListCtlMetaSetting();
		}
		return new HashMap<>();
	}

	@Override
	public List<Map<String, Object>> getFormHideInstructions(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getFormCtlHideInstructions();
		}
		return new ArrayList<>();
	}

	@Override
	public List<Map<String, Object>> getListHideInstructions(String formNum) {
		if (applyModelSetting && isUltimateMode()) {
			return FormSettingCacheManager.getCacheData(formNum).getListCtlHideInstructions();
		}
		return new ArrayList<>();
	}

	@Override
	public List<String> getFeatureBlackListByAppId(String appIdOrNum) {
		if (applyModelSetting && isUltimateMode()) {
			String appId = getAppId(appIdOrNum);
			List<String> features = BlackSettingCacheManager.getBlackFeatureByAppId(appId);
			log.info(String.format("appid：%s,运行模式：%s，黑名单特性：%s", appId, getProductModel(),
					features == null ? "" : SerializationUtils.toJsonString(features)));
			return features;
		}
		return new ArrayList<>();
	}

	@Override
	public boolean hasBlackFeature(String appIdOrNum, String featureNum) {
		if (applyModelSetting && isUltimateMode()) {
			String appId = getAppId(appIdOrNum);
			List<String> featureBlackList = getFeatureBlackListByAppId(appId);
			if (featureBlackList != null && !featureBlackList.isEmpty()) {
				return featureBlackList.contains(featureNum);
			} else {
				return false;
			}
		}
		return false;
	}

}
