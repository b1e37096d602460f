/*
 * Finds the control name configured for an attachment key and model name. On first use,
 * getExtensionInfo builds a map from plugin extensions, keyed by key plus model name, whose
 * entries hold a config class and property. getConfigOcxName looks up that entry, instantiates the
 * config class and reads the property. It reads from the data map for BaseAppConfig subclasses and
 * through a bean getter otherwise. Failures yield an empty string.
 */
package com.selnotix.kmss.sys.attachment.ocx;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class SysAttOcxPluginUtil {

	private static final String POINT_ID = "com.selnotix.kmss.sys.attachment.ocx";
	/**
	 * Volatile together with the synchronized builder lets threads see the map only once it is
	 * fully filled.
	 */
	private static volatile Map<String, JSONObject> extensionMapInfo = null;

	/**
	 * 根据key和modelName获取控件名称
	 *
	 * @param fdKey
	 * @param fdModelName
	 * @return ocxName
	 */
	public static String getConfigOcxName(String fdKey, String fdModelName) {

		String ocxName = "";
		try {
			if (extensionMapInfo == null) {
				getExtensionInfo();
			}
			// Keys are joined with no separator, e.g. key "mainDoc" and model "a.B" give
			// "mainDoca.B".
			JSONObject ocxInfJson = extensionMapInfo.get(fdKey + fdModelName);
			if (ocxInfJson != null) {
				String configClass = ocxInfJson.getString("configClass");
				String configProperty = ocxInfJson.getString("configProperty");
				boolean useAgreement = false;
				// Sample models read config only when the /km/agreement module exists; otherwise
				// ocxName stays "".
				if (fdModelName.startsWith("com.selnotix.kmss.km.sample")) {
					// 样本模块仅在存在/km/agreement模块时读取配置
					if (ProfileMenuUtil.moduleExist("/km/agreement")) {
						useAgreement = true;
					}
				} else {
					useAgreement = true;
				}
				if (useAgreement) {
					// 从配置类中读取控件名称
					Object configObj = ClassUtils.forName(configClass).newInstance();
					if (configObj instanceof BaseAppConfig) {
						BaseAppConfig info = (BaseAppConfig) configObj;
						String configValue = info.getDataMap().get(configProperty);
						if (StringUtil.isNotNull(configValue))
							ocxName = configValue;
					} else {// 如果没继承BaseAppConfig，则通过对应configProperty的get方法读取
						// Calls the getter for configProperty; non-String results are ignored.
						Object obj = PropertyUtils.getSimpleProperty(configObj, configProperty);
						if (obj != null && obj instanceof String) {
							ocxName = obj.toString();
						}
					}
				}
			}

		} catch (Exception e) {
		}

		// Any exception is swallowed, for example a null fdModelName or an unloadable class, so
		// callers get "".
		return ocxName;
	}

	private static synchronized void getExtensionInfo() {
		// Checked again inside the lock so a thread that waited does not rebuild the map.
		if (extensionMapInfo == null) {
			Map<String, JSONObject> map = new HashMap<String, JSONObject>();
			String point = POINT_ID;
			IExtension[] extensions = Plugin.getExtensions(point, "*", "type");
			if (extensions != null && extensions.length != 0) {
				for (IExtension extension : extensions) {
					String fdKeyStr = Plugin.getParamValueString(extension, "fdKey");// 附件标示
					String fdModelNameStr = Plugin.getParamValueString(extension, "fdModelName");// 模块标识
					String configClass = Plugin.getParamValueString(extension, "configClass");// 控件配置类
					String configProperty = Plugin.getParamValueString(extension, "configProperty");// 配置字段
					JSONObject ocxInfJson = new JSONObject();
					ocxInfJson.put("configClass", configClass);
					ocxInfJson.put("configProperty", configProperty);
					// Both params are comma-separated lists, and every pair shares one JSON
					// object: "a,b" with "M1,M2" gives aM1, aM2, bM1 and bM2. Parts are not
					// trimmed, and later extensions overwrite earlier ones for the same key.
					String[] fdKeyArr = fdKeyStr.split(",");
					String[] fdModelNameArr = fdModelNameStr.split(",");
					for (String fdKey : fdKeyArr) {
						for (String fdModelName : fdModelNameArr) {
							map.put(fdKey + fdModelName, ocxInfJson);
						}
					}
				}
			}
			// Assigned only after it is fully built; with no extensions it is an empty map, so
			// later calls do not retry.
			extensionMapInfo = map;
		}
	}

}
