/*
 * Maps a form number to the folder name its setting files live under. The answer for each app id
 * is cached per thread. An empty string means no app could be resolved.
 */
package kd.bos.productmodel;

import java.util.HashSet;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * 相关业务处理
 */
public class FormSettingUtil {

	protected String getBizappNumber(String formNum) {
		if (StringUtils.isBlank(formNum)) {
			return "";
		}
		String bizappId = BizAppServiceHelp.getAppIdByFormNum(formNum);
		if (StringUtils.isBlank(bizappId)) {
			return "";
		}
		// "basedata" keeps its own number. Apps whose cloud passes BOSRuntime.isBOSCloud, or whose
		// number is in bampMoveAppList, map to "bos", and every other app maps to its own number.
		return ThreadCache.get("FormSetting.getAppMasterNumber." + bizappId, () -> {
			AppInfo appInfo = MetadataDao.getMasterAppInfo(bizappId);
			if (appInfo == null) {
				return "";
			}
			if ("basedata".equals(appInfo.getNumber())) {
				// 基础资料文件夹放在basedata下，应用编号和文件夹不一致时，需要区分
				return appInfo.getNumber();
			} else {
				return BOSRuntime.isBOSCloud(appInfo.getCloudId()) || isBAMPMoveApp(appInfo.getNumber())
						? "bos" : appInfo.getNumber();
			}
		});
	}

	/**
	 * Whether the app number is in bampMoveAppList.
	 */
	private boolean isBAMPMoveApp(String appNum) {
		if (bampMoveAppList.contains(appNum)) {
			return true;
		}
		return false;
	}

	/**
	 * Fixed set of app numbers whose files are read from the "bos" folder; it is filled once in
	 * the static block and only read afterwards.
	 */
	private static Set<String> bampMoveAppList = new HashSet<String>(7);

	static {
		bampMoveAppList.add("base");
		bampMoveAppList.add("cts");
		bampMoveAppList.add("secm");
		bampMoveAppList.add("customize");
		bampMoveAppList.add("open");
		bampMoveAppList.add("sbd");
		bampMoveAppList.add("mpdm");
		bampMoveAppList.add("gmc");
	}

}
