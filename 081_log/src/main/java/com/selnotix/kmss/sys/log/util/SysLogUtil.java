/*
 * Static helpers for the log module that delegate to the authentication and version utilities.
 */
package com.selnotix.kmss.sys.log.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.version.Description;
import com.selnotix.kmss.util.version.VersionXMLUtil;

/**
 * 日志模块的公共方法
 */
public class SysLogUtil {

	/**
	 * Cached after the first read that finds a baseline; while it is null, each call reads the
	 * file again.
	 */
	private static String serverVersion;

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysAuthenUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * The baseline of the system, from KmssConfig/version/description.xml; null when the file
	 * names none.
	 */
	public static String getServerVersion() {
		if (serverVersion == null) {
			Description description = VersionXMLUtil
					.getInstance(ConfigLocationsUtil.getKmssConfigPath()
							+ "/version/description.xml")
					.getDescriprion();
			// If there is no description, no module or no baseline, the cache stays null and null
			// is returned.
			if (description != null && description.getModule() != null) {
				serverVersion = description.getModule().getBaseline();
			}
		}
		return serverVersion;
	}
}
