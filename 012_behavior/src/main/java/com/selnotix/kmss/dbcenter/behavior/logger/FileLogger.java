/*
 * Writes behaviour records as plain text lines into per-type log files through a single shared
 * instance. Each type gets its own log4j logger with a daily-rolling file appender; loggers are
 * built on first use and cached in a concurrent map. reload clears that cache, so the next write
 * for each type rebuilds its logger from the current configuration.
 */
package com.selnotix.kmss.dbcenter.behavior.logger;

import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FileLogger {
	private static final Log logger = LogFactory.getLog(FileLogger.class);

	private static final FileLogger instance = new FileLogger();

	public static FileLogger getInstance() {
		return instance;
	}

	/**
	 * Cache from log type to logger; reads take no lock, and loadLog does the creation under
	 * synchronization.
	 */
	private Map<String, Logger> logMap = new ConcurrentHashMap<String, Logger>();

	/**
	 * Logger that discards every info call; it is returned when the appender cannot be created, so
	 * writes for that type are silently dropped.
	 */
	private Logger empty = new Logger(FileLogger.class.getName()) {
		@Override
		public void info(Object message) {
		}
	};

	private FileLogger() {
	}

	public void reload() {
		logMap.clear();
	}

	/**
	 * Empty or null messages are ignored, and surrounding whitespace is trimmed before writing.
	 */
	public void info(String type, String message) {
		if (StringUtil.isNull(message)) {
			return;
		}
		Logger log = logMap.get(type);
		if (log == null) {
			log = loadLog(type);
		}
		log.info(message.trim());
	}

	/**
	 * Checks the map again inside the lock so two threads that both missed the cache build only
	 * one logger per type; a failed build caches the discarding logger until reload.
	 */
	private synchronized Logger loadLog(String type) {
		Logger log = logMap.get(type);
		if (log != null) {
			return log;
		}
		log = buildLog(type);
		logMap.put(type, log);
		return log;
	}

	/**
	 * The configured path loses one trailing slash, so "/logs/" becomes "/logs"; without a
	 * setting, files go under the resource path in a "behavior" folder.
	 */
	public String getLogFilePath() {
		String filePath = ResourceUtil.getKmssConfigString("kmss.behavior.logPath");
		if (StringUtil.isNull(filePath)) {
			filePath = ResourceUtil.getKmssConfigString("kmss.resource.path") + "/behavior";
		} else if (filePath.endsWith("/")) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}
		return filePath;
	}

	private Logger buildLog(String type) {
		SysClusterServer server = SysClusterParameter.getInstance().getLocalServer();
		// On a server that is not anonymous in the cluster its key is added to the name, so type
		// "request" gives request.<key>.log; otherwise it gives request.log.
		String serverKey = server.getFdAnonymous() ? "" : "." + server.getFdKey();
		String filePath = getLogFilePath() + "/" + type + serverKey + ".log";

		DailyRollingFileAppender appender = null;
		try {
			// The date pattern makes rolled files end in ".log.yyyy-MM-dd", which is the name form
			// LogFileDeleteJob matches.
			appender = new DailyRollingFileAppender(new SimpleLayout(), filePath, "'.'yyyy-MM-dd");
		} catch (IOException e) {
			logger.error("无法创建Log4j的Appender对象", e);
			return empty;
		}
		appender.setEncoding("UTF-8");

		Logger log = Logger.getLogger("dbcenter.behavior.logger." + type);
		// Additivity is off so behaviour lines reach only this file and not the appenders of
		// parent loggers.
		log.setAdditivity(false);
		log.setLevel(Level.INFO);
		// Logger.getLogger returns the same named logger after a reload, so earlier appenders are
		// removed before the new one is added.
		log.removeAllAppenders();
		log.addAppender(appender);
		return log;
	}
}
