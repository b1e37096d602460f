package com.selnotix.kmss.sys.ui.util;

import com.selnotix.kmss.sys.ui.model.SysUiConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the UI settings (SysUiConfig).
 */
public class SysUiConfigUtil {

	private static final Log logger = LogFactory.getLog(SysUiConfigUtil.class);

	/**
	 * Whether switching the area also switches to the area's portal ("isRoamSwitchPortal" =
	 * "true").
	 */
	public static boolean getIsRoamSwitchPortal() {
		try {
			return "true".equals(new SysUiConfig().getDataMap().get("isRoamSwitchPortal"));
		} catch (Exception e) {
			logger.error("读取界面配置失败", e);
			return false;
		}
	}
}
