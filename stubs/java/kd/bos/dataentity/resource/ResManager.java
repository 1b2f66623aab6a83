/* Stand-in for the platform's resource manager: gives the default text, since the translations are the platform's. */
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String resId, String project, Object... args) {
		return text;
	}
}
