/* Stand-in for the platform's licence service: the run mode of this installation. */
package kd.bos.license.api;

public interface ILicenseService {
	int getModeType();
}
