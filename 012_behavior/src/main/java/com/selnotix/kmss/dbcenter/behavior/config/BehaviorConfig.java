/*
 * Holds the behaviour-logging switch, read once at class load; only the exact string "true" turns
 * it on.
 */
package com.selnotix.kmss.dbcenter.behavior.config;

import com.selnotix.kmss.util.ResourceUtil;

public class BehaviorConfig {

	/**
	 * KMSSConfig配置文件中行为日志配置的启用状态
	 */
	public static final boolean ENABLED = "true".equals(ResourceUtil.getKmssConfigString("kmss.behavior.enabled"));
}
