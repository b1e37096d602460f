/*
 * Collects extensions named validate from one extension point into a cached list of maps holding
 * customerName, producerName and the validateBean object. The list is loaded with double-checked
 * locking on the class and published through a volatile field.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报名验证权限插件工具类
 * 
 */
public class ValidatePluginUtil {

	// 扩展点名称
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice.auth.validate";

	// 存储验证器信息
	private static volatile List<Map<String, Object>> validators = new ArrayList<Map<String, Object>>();

	/**
	 * 获取全部扩展点为validate的扩展点，并将其参数以List方式返回
	 * 
	 * @return List<Map<String, Object>>
	 */
	public static List<Map<String, Object>> getValidators() {
		if (!validators.isEmpty()) {
			return validators;
		}
		synchronized (ValidatePluginUtil.class) {
			if (!validators.isEmpty()) {
				return validators;
			}
			IExtensionPoint exsionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
			// The list is built locally and assigned once at the end, so the unlocked check above
			// never sees a half-filled list. With no validate extensions it stays empty and each
			// call rescans.
			List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();
			for (IExtension e : exsionPoint.getExtensions()) {
				if ("validate".equals(e.getAttribute("name"))) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("customerName", Plugin.getParamValueString(e, "customerName"));
					param.put("producerName", Plugin.getParamValueString(e, "producerName"));
					// The validateBean value is stored as the raw parameter object from
					// getParamValue, which is why these maps are typed Object rather than String.
					param.put("validateBean", Plugin.getParamValue(e, "validateBean"));
					loaded.add(param);
				}
			}
			validators = loaded;
		}
		return validators;
	}
}
