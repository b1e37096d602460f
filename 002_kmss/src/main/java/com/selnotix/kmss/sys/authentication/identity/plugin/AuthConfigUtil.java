/*
 * Static checks that read the electronic authentication configuration to tell whether given
 * authorization modes are enabled. Each of the three methods loads the configuration class by name
 * on every call and returns false when it cannot be loaded. Two of them look for one code in a
 * ';'-separated list, and the third only tests whether its setting is present.
 */
package com.selnotix.kmss.sys.authentication.identity.plugin;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取电子认证配置
 * 
 */
public class AuthConfigUtil {

	private static Logger logger = LoggerFactory.getLogger(AuthConfigUtil.class);
							
	/**
	 * 委托代理配置
	 * 
	 * @return
	 */
	public static boolean isAgent() {
		// Any failure to load or instantiate the class is swallowed, and the null check below
		// turns it into false.
		BaseAppConfig appConfig = null;
		try {
			appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.elec.authentication.model.AuthConfig").newInstance();
		} catch (Exception e) {
		}
		if (appConfig == null) {
			return false;
		}
		Map<String, String> dataMap = appConfig.getDataMap();
		// Example: a value of "2;1" splits into "2" and "1", and the loop returns true on "1";
		// "2;3" returns false.
		String enterprtiseAuthElements = dataMap.get("enterprtise.authhenType");
		if (StringUtil.isNotNull(enterprtiseAuthElements)) {
			String[] arr = enterprtiseAuthElements.split(";");
			for (String key : arr) {
				if ("1".equals(key)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 单位法人授权配置
	 * 
	 * @return
	 */
	public static boolean islegalPerson() {
		BaseAppConfig appConfig = null;
		try {
			appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.elec.authentication.model.AuthConfig").newInstance();
		} catch (Exception e) {
		}
		if (appConfig == null) {
			return false;
		}
		Map<String, String> dataMap = appConfig.getDataMap();
		// Reads the same setting as isAgent but looks for code "2", so "1;2" gives true and "1"
		// gives false.
		String enterprtiseAuthElements = dataMap.get("enterprtise.authhenType");
		if (StringUtil.isNotNull(enterprtiseAuthElements)) {
			String[] arr = enterprtiseAuthElements.split(";");
			for (String key : arr) {
				if ("2".equals(key)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 他人意愿授权配置
	 * 
	 * @return
	 */
	public static boolean isOtherPerson() {
		BaseAppConfig appConfig = null;
		try {
			appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.elec.authentication.model.AuthConfig").newInstance();
		} catch (Exception e) {
		}
		if (appConfig == null) {
			return false;
		}
		Map<String, String> dataMap = appConfig.getDataMap();
		// Any non-null value counts as enabled; the listed methods are not inspected.
		String enterprtiseAuthElements = dataMap.get("person.will.certMethod");
		if (StringUtil.isNotNull(enterprtiseAuthElements)) {
			return true;
		}
		return false;
	}
}
