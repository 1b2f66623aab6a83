/* Stand-in for the platform's data reader: the stored metadata of that id and type, or null. */
package kd.bos.data;

import kd.bos.metadata.dao.MetadataDao;

public class BusinessDataReader {
	public static Object read(String id, Class<?> type, boolean loadRef) {
		Object meta = MetadataDao.forms.get(id);
		return type.isInstance(meta) ? meta : null;
	}
}
