/* Stand-in for the platform's log, handed on to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void info(String text) {
		logger.info(text);
	}

	public void error(String text, Throwable error) {
		logger.log(Level.SEVERE, text, error);
	}
}
