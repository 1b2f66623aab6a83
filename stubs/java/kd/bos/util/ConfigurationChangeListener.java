/* Stand-in for the platform's configuration listener. */
package kd.bos.util;

public interface ConfigurationChangeListener {
	void onChange(Object key, Object newValue);
}
