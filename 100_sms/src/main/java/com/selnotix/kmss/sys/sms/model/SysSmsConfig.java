/*
 * Typed accessors over the string key-value settings that BaseAppConfig holds for the SMS module.
 * Each getter reads one named key and each setter writes it, and getJSPUrl names the page that
 * edits them. Values stay strings, and SysSmsShortMessageServiceImp parses the two delete settings
 * as whole day counts.
 */
package com.selnotix.kmss.sys.sms.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysSmsConfig extends BaseAppConfig {
	public SysSmsConfig() throws Exception {
		super();
	}
	
	@Override
	public String getJSPUrl() {
		return "/sys/sms/sys_sms_config/sysSmsConfig_edit.jsp";
	}
	
	/**
	 * When the stored value is null or empty, this returns the sys-sms resource text
	 * sysSmsConfig.content.default, so a blank setting yields the default message body.
	 */
	public String getFdContent() {
		String content = getValue("fdContent");
		if (StringUtil.isNull(content)) {
			content = ResourceUtil.getString(
					"sysSmsConfig.content.default", "sys-sms");
		}
		return content;
	}
	
	public void setFdContent(String fdContent) {
		setValue("fdContent", fdContent);
	}
	
	public String getFdUpperLimit() {
		return getValue("fdUpperLimit");
	}
	
	public void setFdUpperLimit(String fdUpperLimit) {
		setValue("fdUpperLimit", fdUpperLimit);
	}

	public String getFdDns() {
		return getValue("fdDns");
	}

	public void setFdDns(String fdDns) {
		setValue("fdDns", fdDns);
	}

	public String getFdCorpID() {
		return getValue("fdCorpID");
	}

	public void setFdCorpID(String fdCorpID) {
		setValue("fdCorpID", fdCorpID);
	}

	public String getFdTimeOut() {
		return getValue("fdTimeOut");
	}

	public void setFdTimeOut(String fdTimeOut) {
		setValue("fdTimeOut", fdTimeOut);
	}
	
	public String getFdDeleteTime() {
		return getValue("fdDeleteTime");
	}
	
	public void setFdDeleteTime(String fdDeleteTime) {
		setValue("fdDeleteTime", fdDeleteTime);
	}
	
	public String getFdDeleteFailureTime() {
		return getValue("fdDeleteFailureTime");
	}
	
	/**
	 * The parameter is named fdDeleteTime, but it is written to the fdDeleteFailureTime key, which
	 * is separate from the key setFdDeleteTime uses.
	 */
	public void setFdDeleteFailureTime(String fdDeleteTime) {
		setValue("fdDeleteFailureTime", fdDeleteTime);
	}
}
