/*
 * Holds two log settings as strings: the log modules to record and the number of months to retain.
 * It has no reset override and no model class.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class KmsLogConfigForm extends BaseForm {
	/**
	 * 日志记录模块
	 */
	protected String fdKmsLogTypes = null;
	public String getFdKmsLogTypes() {
		return fdKmsLogTypes;
	}

	public void setFdKmsLogTypes(String fdKmsLogTypes) {
		this.fdKmsLogTypes = fdKmsLogTypes;
	}
	
	/**
	 * 日志保留月数
	 */
	protected String fdRetainMonth = null;
	public String getFdRetainMonth() {
		return fdRetainMonth;
	}

	public void setFdRetainMonth(String fdRetainMonth) {
		this.fdRetainMonth = fdRetainMonth;
	}


}
