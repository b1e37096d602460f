package com.selnotix.kmss.common.test;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs how long a named step takes: call logCurrentTime(name, true, class) when it starts and
 * logCurrentTime(name, false, class) when it ends; the time between is logged at debug level on
 * the class's logger. Start times are kept per thread.
 */
public class TimeCounter {

	private static final ThreadLocal<Map<String, Long>> STARTS = new ThreadLocal<Map<String, Long>>() {
		@Override
		protected Map<String, Long> initialValue() {
			return new HashMap<String, Long>();
		}
	};

	public static void logCurrentTime(String name, boolean isStart, Class clazz) {
		Logger logger = LoggerFactory.getLogger(clazz == null ? TimeCounter.class : clazz);
		if (!logger.isDebugEnabled()) {
			return;
		}
		String key = (clazz == null ? "" : clazz.getName()) + "#" + name;
		long now = System.currentTimeMillis();
		if (isStart) {
			STARTS.get().put(key, now);
			logger.debug(name + " start");
		} else {
			Long start = STARTS.get().remove(key);
			logger.debug(name + " end" + (start == null ? "" : ", " + (now - start) + "ms"));
		}
	}
}
