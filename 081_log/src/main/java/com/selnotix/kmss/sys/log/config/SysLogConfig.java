/*
 * Holds the log module's settings as static fields with built-in defaults, which initConfig
 * overwrites from log4j.properties, the kmss config keys and an optional onesearch properties
 * file. Fields keep their defaults until initConfig runs. Settings are applied in order, so a
 * failure partway leaves earlier fields updated and later ones at their prior values.
 */
package com.selnotix.kmss.sys.log.config;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysLogConfig {
	
	private static Logger logger = LoggerFactory.getLogger(SysLogConfig.class);
	
	/**
	 * Relative path appended to the web content directory in initConfig to find the file that
	 * supplies logSource.
	 */
	public static String ONESEARCH_FILE_NAME = "/WEB-INF/KmssConfig/third/ftsearch/onesearch.properties";
	/**
	 * 本地保存的日志文件后缀
	 */
	public static final String LOG_SUFFIX = ".log";
	/**
	 * 本地保存的日志文件推送速度文件后缀
	 */
	public static final String LOG_SPEED_SUFFIX = ".c";
	/**
	 * 睡眠多长时间，默认15分钟
	 */
	public static final int SLEEP_TIME = 900000;
	/**
	 * 出错后睡眠多长时间
	 */
	public static final int ERROR_SLEEP_TIME = 600000;
	/**
	 * 扫描多少记录，默认100
	 */
	public static final int BATCH_SIZE = 100;
	/**
	 * 日志每次切割文件大小
	 */
	public static final int SHARE_NUM = 5;
	/**
	 * 线程数
	 */
	public static final int THREAD_NUM = 5;
	/**
	 * 每次最大并发数
	 */
	public static final int SEMAPHORE_NUM = 5;
	/**
	 * 日志来源系统名称
	 */
	public static String logSource = "ekp";
	
	public static final String FILE_ENCODE = "UTF-8";
	
	public static String urls;
	
	public static Boolean openLogService = false;
	
	public static ElasticUtil.RuleType indexRules = ElasticUtil.RuleType.WEEK;
	
	public static String logPattern = "localLogWriter";
	
	public static String logPath = "operlogs";
	
	public static String elasticPathRepo;
	
	public static Integer backCycle = 1;
	
	public static Integer cleanCycle = 1;
	
	public static Integer CLEAR_SNAP_INTERVAL = 2;

	public static Boolean elasticHttps = false;
	
	public static String elasticUser;
	public static String elasticPassword;
	
	/**
	 * 是否支持所有模块日志
	 */
	public static final boolean ALL_MODEL_ENABLE = true;
	
	/**
	 * Debug模式
	 */
	public static final boolean DEBUG_MODE = "true".equals(ResourceUtil.getKmssConfigString("log.elastic.debug"));
	
	public static void initConfig() {
        try {
            Properties properties = new Properties();
            // If log4j.properties is not on the classpath the stream is null, Properties.load
            // throws, and the catch skips every later setting.
            try (InputStream in = SysLogConfig.class.getClassLoader().getResourceAsStream("log4j.properties")) {
                properties.load(in);
            }
            String logPath = properties.getProperty("log4j.appender.LocalLog.File");
            if (StringUtils.isNotBlank(logPath)) {
                // Keeps the directory part of the appender file, e.g. "logs/oper/app.log" gives
                // "logs/oper"; a path with no slash leaves the default.
                int idx = logPath.lastIndexOf("/");
                if (idx != -1) {
                	SysLogConfig.logPath = logPath.substring(0, idx);
                }
            }
            String tmpV = ResourceUtil.getKmssConfigString("log.elastic.urls");
        	// Strips one trailing slash, e.g. "host:9200/" becomes "host:9200"; urls is assigned
        	// even when the key is empty.
        	if (!StringUtils.isEmpty(tmpV) && tmpV.endsWith("/")) {
        		tmpV = tmpV.substring(0,tmpV.length()-1);
        	}
        	urls = tmpV;
        	tmpV = ResourceUtil.getKmssConfigString("log.elastic.user");
        	// User and password are only overwritten by non-empty values, so a repeated call keeps
        	// the earlier ones.
        	if (!StringUtils.isEmpty(tmpV)) {
        		elasticUser =tmpV;
        	}
        	tmpV = ResourceUtil.getKmssConfigString("log.elastic.password");
        	if (!StringUtils.isEmpty(tmpV)) {
        		elasticPassword =tmpV;
        	}
        	String indexRule = ResourceUtil.getKmssConfigString("log.elastic.index.rules");
        	// Any value other than the month or day rule, including an absent key, falls back to
        	// WEEK.
        	if (ElasticUtil.RuleType.MONTH.getValue().equals(indexRule)) {
        		indexRules = ElasticUtil.RuleType.MONTH;
        	} else if (ElasticUtil.RuleType.DAY.getValue().equals(indexRule)) {
        		indexRules = ElasticUtil.RuleType.DAY;
        	} else {
        		indexRules = ElasticUtil.RuleType.WEEK;
        	}
        	String backCy = ResourceUtil.getKmssConfigString("log.elastic.back.cycle");
        	if (StringUtils.isNotBlank(backCy)) {
        		// A non-numeric value makes Integer.valueOf throw, which aborts the remaining
        		// settings through the catch.
        		backCycle = Integer.valueOf(backCy);
        	}
        	String cleanCy = ResourceUtil.getKmssConfigString("log.elastic.clean.cycle");
        	if (StringUtils.isNotBlank(cleanCy)) {
        		cleanCycle = Integer.valueOf(cleanCy);
        	}
        	elasticPathRepo = ResourceUtil.getKmssConfigString("log.elastic.path.repo");
        	String stV = ResourceUtil.getKmssConfigString("log.openLogService");
        	if (StringUtils.isNotBlank(stV)) {
        		// Boolean.valueOf yields true only for "true" ignoring case; any other text turns
        		// the service off.
        		openLogService = Boolean.valueOf(stV);
        	}
        	String logPattern = ResourceUtil.getKmssConfigString("kmss.oper.log.store.pattern");
        	if (StringUtils.isNotBlank(logPattern)) {
        		// The local variable shadows the field, hence the class-qualified name; an
        		// unrecognised pattern leaves the current writer name unchanged.
        		if (LogConstant.LogStorePattern.LOCAL_FILE.getVal().equals(logPattern)) {
        			SysLogConfig.logPattern = "localLogWriter";
        		} else if (LogConstant.LogStorePattern.MQ.getVal().equals(logPattern)) {
        			SysLogConfig.logPattern = "mqLogWriter";
        		}
        	}
        	// 单点搜索的配置文件
        	String path = new StringBuilder(String.valueOf(ConfigLocationsUtil.getWebContentPath())).append(ONESEARCH_FILE_NAME).toString();
        	File osFile = new File(path);
        	// When the file is absent, logSource keeps its current value.
        	if (osFile.exists()) {
        		properties = new Properties();
                try (InputStream in = FileUtil.getInputStream(osFile)) {
                    properties.load(in);
                }
                // 来源标识
                String source = properties.getProperty("kmss.onesearch.config.system");
                if (StringUtils.isNotBlank(source)) {
                	logSource = source;
                }
        	}
        } catch (Exception e) {
            logger.error("读取配置文件错误",e);
        }

        
	}
}
