/*
 * log4j layout that writes only the rendered message followed by a line separator, with no time,
 * level or logger name.
 */
package com.selnotix.kmss.dbcenter.behavior.logger;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class SimpleLayout extends Layout {

	public String format(LoggingEvent event) {
		return event.getRenderedMessage() + LINE_SEP;
	}

	/**
	 * Returning true tells log4j this layout does not render throwables itself.
	 */
	public boolean ignoresThrowable() {
		return true;
	}

	public void activateOptions() {
	}
}
