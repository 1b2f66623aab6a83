/* Stand-in for the platform's licence service: reports the run mode set by the system property license.modetype (unset is 0); it grants nothing. */
package kd.bos.license.api;

public class SystemPropertyLicenseService implements ILicenseService {
	@Override
	public int getModeType() {
		return Integer.getInteger("license.modetype", 0);
	}
}
