/*
 * App config for sensitive-word checking, stored through BaseAppConfig under the keys isCheck and
 * fdSensitiveWord, and edited on the page that getJSPUrl names.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

public class KmsCommonSensitive extends
		BaseAppConfig {

	public KmsCommonSensitive() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/kms/common/kms_common_sensitive/kmsCommonSensitive_edit.jsp";
	}
	
	/**
	 * Returns the text "false" when no isCheck value is stored, so the result is never null.
	 */
	public String getIsCheck() {
		String isCheck = getValue("isCheck");
		if (isCheck == null) {
			return "false";
		}
		return isCheck;
	}
	
	public void setIsCheck(String isCheck) {
		setValue("isCheck", isCheck);
	}
	
	public String getFdSensitiveWord() {
		return getValue("fdSensitiveWord");
	}
	
	public void setFdSensitiveWord(String fdSensitiveWord) {
		setValue("fdSensitiveWord", fdSensitiveWord);
	}
	
	@Override
	public String getModelDesc() {
		return ResourceUtil.getString(
				"kms-common:kmsCommonSensitive.setting");
	}
}
