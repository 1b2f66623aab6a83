/* Stand-in for the platform's distributed cache policy, which the in-memory cache does not need. */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
