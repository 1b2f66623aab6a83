/* Stand-in for the platform's ORM helpers: an entity's type is its class here. */
package kd.bos.dataentity.utils;

public class OrmUtils {
	public static <T> Class<T> getDataEntityType(Class<T> type) {
		return type;
	}
}
