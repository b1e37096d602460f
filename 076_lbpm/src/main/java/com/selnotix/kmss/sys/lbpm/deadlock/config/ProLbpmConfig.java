/*
 * Wraps the application configuration for the process engine's tunable settings, with static
 * helpers that hide construction failures by returning null or an empty string.
 */
package com.selnotix.kmss.sys.lbpm.deadlock.config;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 流程引擎可调项配置
 *
 */
public class ProLbpmConfig extends BaseAppConfig {
	public ProLbpmConfig() throws Exception{
		super();
	}

	public String getJSPUrl() {
		return "/sys/lbpm/deadlock/pro_lbpm_config.jsp";
	}
	@Override
	public String getValue(String name) {
		return super.getValue(name);
	}
	/**
	 * 获取流程引擎配置，创建失败时返回null
	 */
	public static ProLbpmConfig get() {
		try {
			return new ProLbpmConfig();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取流程引擎指定配置项，出错时返回空字符串
	 * @param key
	 */
	public static String get(String key) {
		// If construction fails, get() yields null and the resulting exception is swallowed here,
		// so callers receive "" instead.
		try {
			return get().getValue(key);
		} catch (Exception e) {
		}
		return "";
	}

}
