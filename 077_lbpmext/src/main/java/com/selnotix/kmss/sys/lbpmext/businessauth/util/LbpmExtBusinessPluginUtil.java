package com.selnotix.kmss.sys.lbpmext.businessauth.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.Map;

/**
 * 业务设置扩展点工具类。A business module registers a "businessSetting" item under
 * com.selnotix.kmss.sys.lbpmext.configBusiness with an "extItemKey" parameter and a "provider"
 * bean (IBusinessSwitchConfig).
 */
public abstract class LbpmExtBusinessPluginUtil {

	public static final String EXTENSION_POINT = "com.selnotix.kmss.sys.lbpmext.configBusiness";

	public static final String ITEM_NAME = "businessSetting";

	/**
	 * The first extension whose parameters equal every entry of attrMap, or null.
	 */
	public static IExtension getBusinessSettingInfoPlugin(Map<String, String> attrMap) {
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*", ITEM_NAME);
		if (extensions == null) {
			return null;
		}
		for (IExtension extension : extensions) {
			boolean match = true;
			for (Map.Entry<String, String> entry : attrMap.entrySet()) {
				if (!String.valueOf(entry.getValue()).equals(
						Plugin.getParamValueString(extension, entry.getKey()))) {
					match = false;
					break;
				}
			}
			if (match) {
				return extension;
			}
		}
		return null;
	}
}
