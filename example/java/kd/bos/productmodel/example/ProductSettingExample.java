/*
 * Example: plays the host's part. It sets a request context and run mode 2, fills the metadata
 * stand-in, looks the service up and prints each job's result from the data files beside it.
 */
package kd.bos.productmodel.example;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.productmodel.FormSettingCacheManager;
import kd.bos.service.ServiceFactory;

/**
 * Runs every service call once on the example's apps and forms and prints each answer as "job:
 * result".
 */
public class ProductSettingExample {

	public static void main(String[] args) {
		// Run mode 2 picks the files with suffix _2, such as blacksetting_2.json and, for app fa
		// and form fa_card, fa_fa_card_2.json; the test shows that mode 1 gives empty answers
		// instead.
		System.setProperty("license.modetype", "2");
		// The cache keys end in the account id of this thread's context, so the context must exist
		// before the first service call; without it RequestContext.get() gives null there.
		RequestContext.create("example_account");
		// The forms must be saved before the lookups, so that fa_card resolves to its app fa.
		registerMetadata();
		ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);

		show("getFormCtlMetaSetting(fa_card)", service.getFormCtlMetaSetting("fa_card"));
		show("getListCtlMetaInstruct(fa_card)", service.getListCtlMetaInstruct("fa_card"));
		show("getFormDisVistCtl(fa_card)", service.getFormDisVistCtl("fa_card"));
		show("getListDisVistCtl(fa_card)", service.getListDisVistCtl("fa_card"));
		show("getListDisVistField(fa_card)", service.getListDisVistField("fa_card"));
		show("getMobDisVistCtl(fa_card)", service.getMobDisVistCtl("fa_card"));
		show("getMobListDisVistCtl(fa_card)", service.getMobListDisVistCtl("fa_card"));
		show("getFormDisVisitField(fa_card)", service.getFormDisVisitField("fa_card"));
		show("getFormHideInstructions(fa_card)", service.getFormHideInstructions("fa_card"));
		show("getListHideInstructions(fa_card)", service.getListHideInstructions("fa_card"));
		// fa_assetcard has no file of its own; this gives the setting of its parent fa_card, as a
		// list with one entry.
		show("loadParentFormSetting(fa_assetcard)",
				SerializationUtils.toJsonString(FormSettingCacheManager.loadParentFormSetting("fa_assetcard")));

		show("getAppIdBlackList", service.getAppIdBlackList());
		show("getAppNumBlackList", service.getAppNumBlackList());
		show("getCloudIdBlackList", service.getCloudIdBlackList());
		show("getFormBlackList", service.getFormBlackList());
		show("getFormBlackListByAppId(app_fa)", service.getFormBlackListByAppId("app_fa"));
		show("getFormIdBlackListByAppId(fa)", service.getFormIdBlackListByAppId("fa"));
		// With the field number, the result holds these two filters plus a third that leaves the
		// blacklisted form numbers out.
		QFilter[] filters = { new QFilter("status", "=", "C"), new QFilter("enable", "=", true) };
		show("getFormBlacklistFilters(2 filters, number)",
				Arrays.toString(service.getFormBlacklistFilters(filters, "number")));
		show("getAppMenuBlackList(fa)", service.getAppMenuBlackList("fa"));
		// Only app ids that have blacklisted menus come back, so with the example's file app_hr
		// drops out.
		show("getBlackMenuAndApp(app_fa, app_hr)",
				service.getBlackMenuAndApp(Map.of("app_fa", "fa", "app_hr", "hr")));
		show("getFeatureBlackListByAppId(app_fa)", service.getFeatureBlackListByAppId("app_fa"));
		show("hasBlackFeature(fa, fa_multibook)", service.hasBlackFeature("fa", "fa_multibook"));
		// On its own, clearCacheInService does not make the files be read again, as the test
		// shows; clearAllCache does, so the last call reads blacksetting_2.json anew.
		service.clearCacheInService();
		service.clearAllCache();
		show("getAppIdBlackList after clearAllCache", service.getAppIdBlackList());
	}

	/**
	 * The apps and forms of the example, as the platform's metadata repository would hold them.
	 */
	public static void registerMetadata() {
		// AppInfo takes id, number and cloud id; save keys by id, so calling this again overwrites
		// the entries rather than adding to them.
		MetadataDao.save(new AppInfo("app_fa", "fa", "cloud_fi"));
		MetadataDao.save(new AppInfo("app_hr", "hr", "cloud_hr"));
		// fa_assetcard names form_fa_card as its fourth argument, and loadParentFormSetting then
		// yields fa_card's setting.
		MetadataDao.save(new DesignFormMeta("form_fa_card", "fa_card", "app_fa", null));
		MetadataDao.save(new DesignFormMeta("form_fa_assetcard", "fa_assetcard", "app_fa", "form_fa_card"));
	}

	private static void show(String job, Object result) {
		System.out.println(job + ": " + result);
	}
}
