/* Stand-in for the platform's app reader: the id of the stored app with that number, or null. */
package kd.bos.metadata.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.metadata.dao.MetadataDao;

public class AppReader {
	public static String getAppIdByNumber(String number) {
		return MetadataDao.apps.values().stream().filter(app -> app.getNumber().equals(number)).map(AppInfo::getId)
				.findFirst().orElse(null);
	}
}
