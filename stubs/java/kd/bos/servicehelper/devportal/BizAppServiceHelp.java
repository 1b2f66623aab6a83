/* Stand-in for the platform's app service: the app id of the stored form with that number, or null. */
package kd.bos.servicehelper.devportal;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class BizAppServiceHelp {
	public static String getAppIdByFormNum(String formNum) {
		String id = MetadataDao.getIdByNumber(formNum, MetaCategory.Form);
		return id == null ? null : MetadataDao.forms.get(id).getBizappId();
	}
}
