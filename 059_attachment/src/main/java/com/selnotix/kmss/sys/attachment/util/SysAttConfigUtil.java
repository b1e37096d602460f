package com.selnotix.kmss.sys.attachment.util;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;
import com.selnotix.kmss.sys.attachment.model.SysAttConfig;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the attachment settings (SysAttConfig). The online tool types are codes chosen on the
 * settings page (e.g. "0" none, "1" WPS cloud, "4" WPS center, "6" WPS center V6); an unset or
 * unreadable setting gives null.
 */
public class SysAttConfigUtil {

	private static final Logger logger = LoggerFactory.getLogger(SysAttConfigUtil.class);

	public static String getConfigInfo(String key) {
		try {
			return new SysAttConfig().getDataMap().get(key);
		} catch (Exception e) {
			logger.error("Cannot read the attachment setting " + key, e);
			return null;
		}
	}

	/** Online editing tool on the PC. */
	public static String getOnlineToolType() {
		return getConfigInfo("onlineToolType");
	}

	/** Online reading tool on the PC. */
	public static String getReadOLConfig() {
		return getConfigInfo("readOLConfig");
	}

	/** Reading tool on mobiles ("0" none, "1" JG, "2", "6" ...). */
	public static String isReadJGForMobile() {
		return getConfigInfo("onlineMobileToolType");
	}

	public static String isReadWPSForMobile() {
		return getConfigInfo("onlineMobileToolTypeWps");
	}

	public static String isReadWPSCloudForMobile() {
		return getConfigInfo("onlineMobileToolTypeWpsCloud");
	}

	public static String isReadWPSCenterForMobile() {
		return getConfigInfo("onlineMobileToolTypeWpsCenter");
	}

	public static String isReadWPSCenterV6ForMobile() {
		return getConfigInfo("onlineMobileToolTypeWpsCenterV6");
	}

	/** Whether the WPS center V6 integration is switched on in its own settings. */
	public static boolean isWpsCenterV6Enabled() {
		Map<String, String> data = BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.wps.model.ThirdWpsCenterV6Config");
		return data != null && "true".equals(data.get("thirdWpsCenterV6Enabled"));
	}
}
