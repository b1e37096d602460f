/*
 * An app config whose edit page is the JSP below; compressSwitch is read as stored text through
 * getValue.
 */
package com.selnotix.kmss.sys.ui.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 界面配置
 */
public class SysUiConfig extends BaseAppConfig {

	public SysUiConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/ui/sys_ui_config/sysUiConfig_edit.jsp";
	}

	/**
	 * @return 是否压缩页面资源（"true"/"false"）
	 */
	public String getCompressSwitch() {
		return getValue("compressSwitch");
	}

}
