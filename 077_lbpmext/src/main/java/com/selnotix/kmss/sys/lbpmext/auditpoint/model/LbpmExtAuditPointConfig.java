/*
 * Exposes the audit point module's application settings, edited through config.jsp, with one
 * isPrintShow value stored through the inherited key-value accessors.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 审批关键点配置类
 */
public class LbpmExtAuditPointConfig extends BaseAppConfig {
	
	public LbpmExtAuditPointConfig() throws Exception {
		super();
	}
	
	public String getJSPUrl() {
		return "/sys/lbpmext/auditpoint/config.jsp";	
	}

	public String getIsPrintShow() {
		// Read and written under the key isPrintShow; the value is kept as a string.
		return this.getValue("isPrintShow");
	}
	
	public void setIsPrintShow(String value) {
		this.setValue("isPrintShow", value);
	}

    public String getModelDesc() {
        return ResourceUtil.getString("sys-lbpmext-auditpoint:table.lbpmExtAuditPoint.config");
    }
}
