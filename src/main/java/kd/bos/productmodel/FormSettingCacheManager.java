/*
 * Resolves per-form product settings through two cache tiers, both keyed by the current account
 * and license mode type. getCacheData first looks in a local in-memory map of converted
 * IFormBlackCacheData objects. On a miss it calls getFormSttingFromCache, which reads a JSON
 * string from the distributed cache and, if that is also missing, loads the setting file through
 * loadFormSettingFromFile and stores the result as JSON. updateCache writes converted entries
 * straight into the local map, and clearCache drops both tiers for the current key. Every key is
 * built from RequestContext.get() and the license service, so all calls must run inside a request
 * context.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.productmodel.cache.IFormBlackCacheData;
import kd.bos.service.ServiceFactory;

/**
 * 单表单缓存，通过获取文件读取数据
 */
public class FormSettingCacheManager {

    /**
     * Distributed cache shared by all forms; each entry sits under the key from
     * getResourceCacheKey, with the form number as the field.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy());

    /**
     * Lifetime of local cache entries, read from a system property; the default of 86400 seconds
     * is one day.
     */
    private static int timeoutSeconds = Integer.getInteger("sys.modeltype.timeout", 86400);
    private static String Cache_ResourceKey = "product.formsetting";

    private static final Log log = LogFactory.getLog(FormSettingCacheManager.class);
    private static final String SPAN_FORMSETTING = "blacklistsetting";

    /**
     * The config is rebuilt on every call and passed to the factory's get-or-create lookup for the
     * named region, so callers must not hold on to the returned cache.
     */
    static LocalMemoryCache getLocalCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(timeoutSeconds);
        info.setMaxMemSize(300);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("sys_modeltype", "blacklistdata", info);
    }

    /**
     * Drops every form for the current account and mode from both tiers at once, while other
     * accounts and modes keep their entries.
     */
    protected static void clearCache() {
        cache.remove(getResourceCacheKey());
        getLocalCache().remove(getCacheDataKey());

    }

    static int getProductModel() {
        ILicenseService service = ServiceFactory.getService(ILicenseService.class);
        return service.getModeType();
    }

    /**
     * For account "100" in mode 2 this gives "product.formsetting_100_2", so changing the mode
     * type makes lookups read a different set of entries.
     */
    private static String getResourceCacheKey() {

        RequestContext rs = RequestContext.get();
        return Cache_ResourceKey + "_" + rs.getAccountId() + "_" + getProductModel();

    }

    /**
     * A blank string counts as a miss. The loaded setting is written back even when it is an empty
     * default, so later calls deserialize it instead of reading the file again.
     */
    protected static ProductFormSetting getFormSttingFromCache(String formNum) {
        String str = cache.get(getResourceCacheKey(), formNum);
        ProductFormSetting data = null;
        if (StringUtils.isBlank(str)) { // 如果缓存中不存在，则读取文件并转化为对象
            data = loadFormSettingFromFile(formNum);
            cache.put(getResourceCacheKey(), formNum, SerializationUtils.toJsonString(data));
        } else {
            data = SerializationUtils.fromJsonString(str, ProductFormSetting.class);
        }
        return data;
    }

    /**
     * Uses the same account and mode suffix as getResourceCacheKey but a different prefix; this key
     * addresses the whole form map in the local cache.
     */
    private static String getCacheDataKey() {
        RequestContext rs = RequestContext.get();
        return "cache_productformsetting_" + rs.getAccountId() + "_" + getProductModel();
    }


    private static IFormBlackCacheData convertToCacheData(ProductFormSetting file) {
        return file.createCacheData();
    }

    /**
     * The map is filled in place and then put back, so the first call for a key stores a fresh
     * map, and later calls add to that same map.
     */
    protected static IFormBlackCacheData getCacheData(String formNum) {

        String cacheKey = getCacheDataKey();
        LocalMemoryCache localCache = getLocalCache();
        Map<String, IFormBlackCacheData> cacheMap = (Map<String, IFormBlackCacheData>) localCache.get(cacheKey);
        if (cacheMap == null) {
            cacheMap = Collections.synchronizedMap(new HashMap<>(8));
        }
        IFormBlackCacheData data = cacheMap.get(formNum);
        // A local miss goes through the distributed tier, so a file loaded once feeds both tiers.
        if (data == null) {
            ProductFormSetting file = getFormSttingFromCache(formNum);
            data = convertToCacheData(file);
            cacheMap.put(formNum, data);
            localCache.put(cacheKey, cacheMap);
        }
        return data;
    }

    /**
     * 不重写缓存，直接获取
     *
     * @param formNum 表单标识
     * @return 单表单设置
     */
    protected static ProductFormSetting loadFormSettingFromFile(String formNum) {
        // Never returns null: a blank app number, blank file content or any exception all yield
        // new ProductFormSetting(formNum). Files are read under "/resources/app/<appNum>" with a
        // name built from the app, the form and the mode type.
        String appNum = null;
        try (EntityTraceSpan span = EntityTracer.create(SPAN_FORMSETTING,
                "FormSettingCacheManager.loadFormSettingFromFile")) {
            // The form tag is attached only when the span reports real-time tracing.
            if (span.isRealtime()) {
                span.addLocaleTag("formNum", formNum);
            }
            FormSettingUtil formSettingUtil = new FormSettingUtil();
            appNum = formSettingUtil.getBizappNumber(formNum);
            if (StringUtils.isBlank(appNum)) {
                return new ProductFormSetting(formNum);
            }
            String fileName = ProductFileUtil.getFormFileName(appNum, formNum, getProductModel());
            String content = ProductFileUtil.loadFileContent("/resources/app/" + appNum, fileName);
            ProductFormSetting loaded = null;
            if (StringUtils.isNotBlank(content)) {
                loaded = SerializationUtils.fromJsonString(content, ProductFormSetting.class);
            } else {
                loaded = new ProductFormSetting(formNum);
            }
            return loaded;
        } catch (Exception e) {
            log.error("读取表单" + formNum + "的设置文件有误！", e);
            // 返回空数据
            return new ProductFormSetting(formNum);
        }
    }

    /**
     * Returns at most one element, the parent form's setting, read from the file without touching
     * either cache. The list is empty when the form id is blank, the metadata is null, or the
     * parent has no number.
     */
    public static List<ProductFormSetting> loadParentFormSetting(String formNum) {
        String id = MetadataDao.getIdByNumber(formNum, MetaCategory.Form);
        if (StringUtils.isBlank(id)) {
            log.info(String.format(ResManager
                            .loadKDString("根据编码：%1$s 获取到id为：%2$s，无法读取元数据。", "FormSettingCacheManager_0",
                                    "bos-productmodel-resource", new Object[0]),
                    formNum, id));
            return new ArrayList<>(1);
        }
        DesignFormMeta formMeta = (DesignFormMeta) BusinessDataReader.read(id,
                OrmUtils.getDataEntityType(DesignFormMeta.class), false);
        List<ProductFormSetting> parentSetting = new ArrayList<>();
        // Missing metadata is treated the same as a form with no parent.
        String parentId = formMeta == null ? "" : formMeta.getParentId();
        if (StringUtils.isNotBlank(parentId)) {
            String parentNum = MetadataDao.getNumberById(parentId);
            if (StringUtils.isNotBlank(parentNum)) {
                parentSetting.add(loadFormSettingFromFile(parentNum));
            }

        }
        return parentSetting;
    }

    /**
     * Null or empty input changes nothing. Entries whose conversion returns null are skipped, and
     * existing entries with the same form number are replaced. Only the local tier is written; the
     * distributed cache keeps its JSON.
     */
    protected static void updateCache(List<ProductFormSetting> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        String cacheKey = getCacheDataKey();
        LocalMemoryCache localCache = getLocalCache();
        Map<String, IFormBlackCacheData> cacheMap = (Map<String, IFormBlackCacheData>) localCache.get(cacheKey);
        if (cacheMap == null) {
            cacheMap = Collections.synchronizedMap(new HashMap<>(files.size()));
        }
        for (ProductFormSetting file : files) {
            IFormBlackCacheData data = convertToCacheData(file);
            if (data != null) {
                cacheMap.put(file.getFormNum(), data);
            }
        }
        localCache.put(cacheKey, cacheMap);
    }

}
