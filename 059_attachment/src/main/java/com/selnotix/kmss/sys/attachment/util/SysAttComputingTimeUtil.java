/*
 * Lazily builds and caches the computing-time providers registered under one extension point. Each
 * becomes a plugin model with its key, name, provider object and optional time interval.
 */
package com.selnotix.kmss.sys.attachment.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.model.SysAttComputingTimePlugin;
import com.selnotix.kmss.sys.attachment.service.ISysAttComputingTimeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>附件转储计算时间工具类
 *
 */
public class SysAttComputingTimeUtil {

	private static final String ID = "com.selnotix.kmss.sys.attachment.computing.time";

	private static List<SysAttComputingTimePlugin> extensionList = null;

	/**
	 * Synchronization means concurrent first calls build the list only once. Every later call
	 * returns the same cached list.
	 */
	public static synchronized List<SysAttComputingTimePlugin> getExtensionList() {
		if (extensionList == null) {
			// The "*" model and "time" item ask for every registration of this point.
			IExtension[] extensions = Plugin.getExtensions(ID, "*", "time");
			extensionList = new ArrayList<>();
			for (IExtension iExtension : extensions) {
				SysAttComputingTimePlugin config = new SysAttComputingTimePlugin();
				config.setKey(Plugin.getParamValueString(iExtension, "key"));
				config.setName(Plugin.getParamValueString(iExtension, "name"));
				config.setProvider(
						(ISysAttComputingTimeService) Plugin.getParamValue(
								iExtension, "provider"));
				String timeInterval = Plugin.getParamValueString(iExtension,
						"timeInterval");
				// A blank timeInterval leaves the interval unset on the model.
				if (StringUtil.isNotNull(timeInterval)) {
					config.setTimeInterval(Integer.parseInt(timeInterval));
				}
				extensionList.add(config);
			}
		}
		return extensionList;
	}
}
