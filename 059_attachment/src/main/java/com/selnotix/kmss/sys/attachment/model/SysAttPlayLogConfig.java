/*
 * Play-log settings for attachments. Values are read straight from the inherited data map, the
 * settings page is a fixed JSP, and newInstance wraps the throwing constructor.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class SysAttPlayLogConfig extends BaseAppConfig {

	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SysAttPlayLogConfig.class);

	public SysAttPlayLogConfig() throws Exception {
		super();
	}

	@Override
	public String getValue(String key) {
		// Looks the key up directly in the data map.
		return getDataMap().get(key);
	}

	@Override
	public String getJSPUrl() {
		return "/sys/attachment/sys_att_play_log/config.jsp";
	}

	/**
	 * Returns null when construction throws; only the exception text is logged, so callers must
	 * check for null.
	 */
	public static SysAttPlayLogConfig newInstance() {
		SysAttPlayLogConfig config = null;
		try {
			config = new SysAttPlayLogConfig();
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return config;
	}
}
