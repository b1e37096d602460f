/*
 * Supplies the handwriting control's version string and download path from kmss configuration,
 * falling back to the built-in constants when StringUtil.isNull reports the configured value
 * missing.
 */
package com.selnotix.kmss.sys.lbpmservice.handsignture;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class JgIWebRevisionUtil {
	
	/**
	 * Comma-separated version, used when sys.att.jg.handsignatureversion is unset.
	 */
	public static final String JG_WEBREVISION_VERSION = "5,0,0,0";
	
	public static final String JG_WEBREVISION_DOWNLOAD_URL = "/sys/attachment/plusin/iWebRevision.cab";

	public static String getJGIWebRevisionVersion() {
		String version = ResourceUtil.getKmssConfigString("sys.att.jg.handsignatureversion");
		if (StringUtil.isNull(version)) {
			version = JG_WEBREVISION_VERSION;
		}
		return version;
	}
	
	public static String getJGIWebRevisionDownLoadUrl() {
		String versionUrl = ResourceUtil.getKmssConfigString("sys.att.jg.handsignatureurl");
		if (StringUtil.isNull(versionUrl)) {
			versionUrl = JG_WEBREVISION_DOWNLOAD_URL;
		}
		return versionUrl;
	}
	
	

}
