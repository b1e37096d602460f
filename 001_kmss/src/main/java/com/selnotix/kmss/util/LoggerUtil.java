/*
 * Raises a class's Logback logger to DEBUG at runtime, but only once AppContext.isInit is true;
 * before that the call does nothing. It casts the SLF4J factory to Logback's LoggerContext, so
 * Logback must be the bound backend.
 */
package com.selnotix.kmss.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.selnotix.kmss.common.AppContext;

import org.slf4j.LoggerFactory;

public class LoggerUtil {

	public static void setLoggerDebug(Class<?> clazz) {
		if (AppContext.isInit) {
			LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
			Logger vLogger = loggerContext.getLogger(clazz);
			if (vLogger != null) {
				vLogger.setLevel(Level.toLevel("debug"));
			}
		}
	}
}
