/* Stand-in for the platform's interface of this service: what the host asks of the product-model settings. */
package kd.bos.product;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface ProductSettingService {
	List<String> getAppNumBlackList();

	List<String> getAppIdBlackList();

	List<String> getCloudIdBlackList();

	List<String> getFormBlackList();

	List<String> getFormBlackListByAppId(String id);

	List<String> getFormIdBlackListByAppId(String id);

	Map<String, Map<String, Object>> getFormCtlMetaSetting(String formNum);

	List<String> getFormDisVistCtl(String formNum);

	QFilter[] getFormBlacklistFilters(QFilter[] filters, String filterKey);

	List<String> getListDisVistCtl(String formNum);

	List<String> getListDisVistField(String formNum);

	List<String> getMobDisVistCtl(String formNum);

	List<String> getMobListDisVistCtl(String formNum);

	List<String> getAppMenuBlackList(String id);

	Map<String, List<String>> getBlackMenuAndApp(Map<String, String> appMap);

	List<String> getFormDisVisitField(String formNum);

	void clearAllCache();

	void clearCacheInService();

	Map<String, Map<String, Object>> getListCtlMetaInstruct(String formNum);

	List<Map<String, Object>> getFormHideInstructions(String formNum);

	List<Map<String, Object>> getListHideInstructions(String formNum);

	List<String> getFeatureBlackListByAppId(String appIdOrNum);

	boolean hasBlackFeature(String appIdOrNum, String featureNum);
}
