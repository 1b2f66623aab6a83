/*
 * Drives the product-setting service through ServiceFactory on the example's apps, forms and data
 * files. It checks the form settings, the blacklists, how a form's app folder is chosen, parent
 * settings, cache clearing, the run-mode and switch gates, and the blacklist filter. The caches
 * key on account and run mode, and setUp derives the account from the test's display name. setUp
 * also puts run mode 2 back and saves the example metadata again, because some tests move the mode
 * to 1 or 4 and the system property outlives a test.
 */
package kd.bos.productmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.product.ProductSettingService;
import kd.bos.productmodel.example.ProductSettingExample;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ConfigurationUtil;

/**
 * Runs the service as the host does, on the example's data; each test has an account of its own,
 * so that the caches of one test do not serve another.
 */
class ProductSettingServiceTest {

	private final ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);

	@BeforeEach
	void setUp(TestInfo test) {
		// Some tests leave the mode at 1 or 4; the property is JVM-wide, so it is reset here.
		System.setProperty("license.modetype", "2");
		RequestContext.create(test.getDisplayName());
		ProductSettingExample.registerMetadata();
	}

	@Test
	void formSettingIsReadFromItsFile() {
		// These values come from the example's mode-2 file of fa_card, which getFormFileName names
		// fa_fa_card_2.json.
		assertEquals(Map.of("originalval", Map.of("visible", false)), service.getFormCtlMetaSetting("fa_card"));
		assertEquals(Map.of("billlistap", Map.of("pagesize", 20)), service.getListCtlMetaInstruct("fa_card"));
		assertEquals(List.of("tbdepre"), service.getFormDisVistCtl("fa_card"));
		assertEquals(List.of("tbchange"), service.getListDisVistCtl("fa_card"));
		assertEquals(List.of("depreuse"), service.getListDisVistField("fa_card"));
		assertEquals(List.of("mobdepre"), service.getMobDisVistCtl("fa_card"));
		assertEquals(List.of("mobchange"), service.getMobListDisVistCtl("fa_card"));
		assertEquals(List.of("assetbook"), service.getFormDisVisitField("fa_card"));
		assertEquals(List.of(Map.of("key", "advconap", "hide", true)), service.getFormHideInstructions("fa_card"));
		assertEquals(List.of(Map.of("key", "toolbarap", "hide", true)), service.getListHideInstructions("fa_card"));
	}

	@Test
	void folderFollowsTheApp() {
		MetadataDao.save(new AppInfo("t_basedata", "basedata", BOSRuntime.BOS_CLOUD_ID));
		MetadataDao.save(new AppInfo("t_devp", "devp", BOSRuntime.BOS_CLOUD_ID));
		MetadataDao.save(new AppInfo("t_cts", "cts", "cloud_fi"));
		MetadataDao.save(new DesignFormMeta("t_bd_material", "bd_material", "t_basedata", null));
		MetadataDao.save(new DesignFormMeta("t_devp_form", "devp_form", "t_devp", null));
		MetadataDao.save(new DesignFormMeta("t_cts_form", "cts_form", "t_cts", null));
		MetadataDao.save(new DesignFormMeta("t_lost_form", "lost_form", "t_lost", null));
		FormSettingUtil util = new FormSettingUtil();
		assertEquals("basedata", util.getBizappNumber("bd_material"));
		assertEquals("bos", util.getBizappNumber("devp_form"));
		assertEquals("bos", util.getBizappNumber("cts_form"));
		assertEquals("fa", util.getBizappNumber("fa_card"));
		// A form whose app is unknown, or a form with no metadata, gives an empty app number
		// rather than null.
		assertEquals("", util.getBizappNumber("lost_form"));
		assertEquals("", util.getBizappNumber("no_such_form"));
	}

	@Test
	void missingFileOrAppGivesEmptySetting() {
		// fa_assetcard has metadata but no mode-2 file, and no_such_form has neither; both give
		// empty results rather than null.
		assertTrue(service.getFormDisVistCtl("fa_assetcard").isEmpty());
		assertTrue(service.getFormCtlMetaSetting("no_such_form").isEmpty());
	}

	@Test
	void filesAreReadOnceUntilCleared() throws Exception {
		// Mode 4 keeps these files and cache keys apart from the example's mode-2 ones.
		System.setProperty("license.modetype", "4");
		// target/test-classes is on the test class path, so loadFileContent finds
		// /resources/app/fa/fa_fa_card_4.json and /resources/productmodel/blacksetting_4.json
		// here.
		Path folder = Path.of("target/test-classes/resources");
		Path formFile = folder.resolve("app/fa/fa_fa_card_4.json");
		Path blackFile = folder.resolve("productmodel/blacksetting_4.json");
		Files.createDirectories(formFile.getParent());
		Files.createDirectories(blackFile.getParent());
		try {
			writeSettings(formFile, blackFile, "one");
			assertSettings("one");
			writeSettings(formFile, blackFile, "two");
			// Without bos.product.setting.clear this clear does not make the files be read again,
			// so one is still served although the files now say two.
			service.clearCacheInService();
			assertSettings("one");
			System.setProperty("bos.product.setting.clear", "true");
			// With the property set, the same call makes both files be read again, giving two.
			service.clearCacheInService();
			assertSettings("two");
			System.clearProperty("bos.product.setting.clear");
			writeSettings(formFile, blackFile, "three");
			// Without the property again, three is on disk but two stays cached.
			assertSettings("two");
			// clearAllCache rereads the files without any property, giving three.
			service.clearAllCache();
			assertSettings("three");
		} finally {
			// The files are deleted so that mode 4 has no settings afterwards; the filter test
			// needs an empty mode-4 blacklist.
			System.clearProperty("bos.product.setting.clear");
			Files.deleteIfExists(formFile);
			Files.deleteIfExists(blackFile);
		}
	}

	private void writeSettings(Path formFile, Path blackFile, String value) throws Exception {
		Files.writeString(formFile, "{\"formDisVistCtl\": [\"" + value + "\"]}");
		// The app id is the JSON key, so getAppIdBlackList gives [value]; the form file sets only
		// formDisVistCtl.
		Files.writeString(blackFile, "{\"apps\": {\"" + value + "\": \"app\"}}");
	}

	private void assertSettings(String value) {
		assertEquals(List.of(value), service.getFormDisVistCtl("fa_card"));
		assertEquals(List.of(value), service.getAppIdBlackList());
	}

	@Test
	void parentFormSettingIsReadFromTheParentsFile() {
		// fa_assetcard's parent is fa_card, whose file holds tbdepre; a form with no parent, or
		// with no metadata, gives an empty list.
		List<ProductFormSetting> parent = FormSettingCacheManager.loadParentFormSetting("fa_assetcard");
		assertEquals(1, parent.size());
		assertEquals(List.of("tbdepre"), parent.get(0).getFormDisVistCtl());
		assertTrue(FormSettingCacheManager.loadParentFormSetting("fa_card").isEmpty());
		assertTrue(FormSettingCacheManager.loadParentFormSetting("no_such_form").isEmpty());
	}

	@Test
	void updateCacheReplacesTheLocalEntry() {
		// Loads and caches fa_card first, so the check shows updateCache replacing an entry that
		// is already there.
		assertEquals(List.of("tbdepre"), service.getFormDisVistCtl("fa_card"));
		FormSettingCacheManager.updateCache(List.of(new ProductFormSetting("fa_card")));
		assertTrue(service.getFormDisVistCtl("fa_card").isEmpty());
	}

	@Test
	void concurrentLookupsOfNewFormsKeepEveryEntry(TestInfo test) throws Exception {
		// fa_card counts too: 8 threads times 2000 new forms give 16000 entries, and this one
		// makes 16001.
		service.getFormDisVistCtl("fa_card");
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			String prefix = "form_" + t + "_";
			threads[t] = new Thread(() -> {
				// The context belongs to each thread, so each worker sets the same account and
				// writes into the same local map.
				RequestContext.create(test.getDisplayName());
				for (int i = 0; i < 2000; i++) {
					service.getFormDisVistCtl(prefix + i);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// This is the local map of form settings for this account in mode 2; a lost concurrent
		// write would leave it below 16001.
		Map<?, ?> local = (Map<?, ?>) FormSettingCacheManager.getLocalCache()
				.get("cache_productformsetting_" + test.getDisplayName() + "_2");
		assertEquals(16001, local.size());
	}

	@Test
	void blacklistsAreReadFromTheFile() {
		assertEquals(List.of("app_hr"), service.getAppIdBlackList());
		assertEquals(List.of("hr"), service.getAppNumBlackList());
		assertEquals(List.of("cloud_hr"), service.getCloudIdBlackList());
		// The forms of all apps are merged through HashMaps, so their order is not fixed and they
		// are compared as a set.
		assertEquals(Set.of("fa_depre", "hr_emp"), Set.copyOf(service.getFormBlackList()));
		// app_hr has no blacklisted menus, so only app_fa appears.
		assertEquals(Map.of("app_fa", List.of("menu_fa_depre")),
				service.getBlackMenuAndApp(Map.of("app_fa", "fa", "app_hr", "hr")));
	}

	@Test
	void appNumberAndIdGiveTheSameAnswer() {
		// Lookups accept an app number or an app id, and fa and app_fa give the same lists.
		assertEquals(List.of("fa_depre"), service.getFormBlackListByAppId("fa"));
		assertEquals(List.of("fa_depre"), service.getFormBlackListByAppId("app_fa"));
		assertEquals(List.of("form_fa_depre"), service.getFormIdBlackListByAppId("fa"));
		assertEquals(List.of("form_fa_depre"), service.getFormIdBlackListByAppId("app_fa"));
		assertEquals(List.of("menu_fa_depre"), service.getAppMenuBlackList("fa"));
		assertEquals(List.of("menu_fa_depre"), service.getAppMenuBlackList("app_fa"));
		assertEquals(List.of("fa_multibook"), service.getFeatureBlackListByAppId("fa"));
		assertEquals(List.of("fa_multibook"), service.getFeatureBlackListByAppId("app_fa"));
	}

	@Test
	void hasBlackFeatureOnlyForTheAppsFeatures() {
		assertTrue(service.hasBlackFeature("fa", "fa_multibook"));
		assertFalse(service.hasBlackFeature("fa", "fa_other"));
		// A feature counts only within its own app's list, so hr does not have fa_multibook.
		assertFalse(service.hasBlackFeature("hr", "fa_multibook"));
	}

	@Test
	void otherRunModeOrSwitchOffGivesEmptyAnswers() {
		System.setProperty("license.modetype", "1");
		assertGatedOff();
		System.setProperty("license.modetype", "2");
		ConfigurationUtil.change("sys.productmodelsetting.enable", "false");
		try {
			assertGatedOff();
		} finally {
			ConfigurationUtil.change("sys.productmodelsetting.enable", "true");
		}
		assertEquals(List.of("app_hr"), service.getAppIdBlackList());
	}

	private void assertGatedOff() {
		assertTrue(service.getAppIdBlackList().isEmpty());
		assertTrue(service.getFormBlackListByAppId("fa").isEmpty());
		assertTrue(service.getAppMenuBlackList("fa").isEmpty());
		assertFalse(service.hasBlackFeature("fa", "fa_multibook"));
		assertTrue(service.getFormDisVistCtl("fa_card").isEmpty());
		// When gated off, getBlackMenuAndApp gives null, not an empty map.
		assertNull(service.getBlackMenuAndApp(Map.of("app_fa", "fa")));
	}

	@Test
	void filterLeavesBlacklistedFormsOut() {
		QFilter[] two = { new QFilter("status", "=", "C"), new QFilter("enable", "=", true) };
		// A blank field name gives back the very same array.
		assertSame(two, service.getFormBlacklistFilters(two, ""));
		// null filters with a field give one not-in filter over the blacklisted numbers; the set's
		// order varies, so either string passes.
		QFilter[] one = service.getFormBlacklistFilters(null, "number");
		assertEquals(1, one.length);
		assertTrue(Set.of("number not in [fa_depre, hr_emp]", "number not in [hr_emp, fa_depre]")
				.contains(one[0].toString()));
		assertEquals(3, service.getFormBlacklistFilters(two, "number").length);
		// Without a blacksetting_4.json the blacklist is empty, and the same array comes back.
		System.setProperty("license.modetype", "4");
		assertSame(two, service.getFormBlacklistFilters(two, "number"));
	}
}
