/*
 * Sends every SSO client log call through one SLF4J logger with a fixed category name, so all the
 * static methods write to the same place and setLevel changes the level for all of them.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import org.slf4j.LoggerFactory;

/**
 * SSO客户端的静态日志入口，日志级别可由SSO配置文件的log.level指定
 */
public abstract class Logger {

	private static final org.slf4j.Logger logger = LoggerFactory
			.getLogger("com.selnotix.kmss.sys.authentication.ssoclient");

	/**
	 * 设置日志级别（debug、info、warn、error等），底层日志实现不支持时忽略
	 */
	public static void setLevel(String level) {
		// The level changes only when the SLF4J binding is Logback; with any other binding the
		// call does nothing. An unknown name falls back to INFO, so "verbose" gives INFO, and a
		// null level throws on trim.
		if (logger instanceof ch.qos.logback.classic.Logger) {
			((ch.qos.logback.classic.Logger) logger).setLevel(
					ch.qos.logback.classic.Level.toLevel(level.trim(),
							ch.qos.logback.classic.Level.INFO));
		}
	}

	public static boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public static boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}

	public static void debug(String msg) {
		logger.debug(msg);
	}

	public static void warn(String msg) {
		logger.warn(msg);
	}

	public static void warn(String msg, Throwable e) {
		logger.warn(msg, e);
	}

	public static void error(String msg) {
		logger.error(msg);
	}

	public static void error(String msg, Throwable e) {
		logger.error(msg, e);
	}

}
