/* Stand-in for the platform's trace span: real-time when java.util.logging is at FINE, where its tags are logged. */
package kd.bos.dataentity.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EntityTraceSpan implements AutoCloseable {
	private static final Logger logger = Logger.getLogger(EntityTraceSpan.class.getName());
	private final String name;

	EntityTraceSpan(String name) {
		this.name = name;
	}

	public boolean isRealtime() {
		return logger.isLoggable(Level.FINE);
	}

	public void addLocaleTag(String key, String value) {
		logger.fine(name + " " + key + "=" + value);
	}

	@Override
	public void close() {
	}
}
