/* Stand-in for the platform's cache settings: the local cache's timeout in seconds (its size is not bounded here). */
package kd.bos.cache;

public class CacheConfigInfo {
	int timeout;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setMaxMemSize(int maxMemSize) {
	}
}
