/* Stand-in for the platform's runtime facts: which cloud id is the platform's own. */
package kd.bos.entity;

public class BOSRuntime {
	public static final String BOS_CLOUD_ID = "bos_cloud";

	public static boolean isBOSCloud(String cloudId) {
		return BOS_CLOUD_ID.equals(cloudId);
	}
}
