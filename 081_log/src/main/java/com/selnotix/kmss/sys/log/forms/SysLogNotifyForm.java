/*
 * Notification log form that adds subject, description, notify type and targets to the shared log
 * base form and fixes its log type to NOTIFY.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;
import com.selnotix.kmss.sys.log.util.LogConstant;

/**
 * 通知日志form。
 * 
 */
public class SysLogNotifyForm extends SysLogBaseForm {
	private static final long serialVersionUID = 1L;
	private String fdSubject;
	private String fdDesc;
	private String fdNotifyType;
	private String fdNotifyTargets;
	/**
	 * Always reports NOTIFY whatever the field values are, so code working with the base type can
	 * tell this kind of entry apart.
	 */
	@Override
	public LogConstant.LogType getFdLogType() {
		return LogConstant.LogType.NOTIFY;
	}
	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdNotifyTargets() {
		return fdNotifyTargets;
	}

	public void setFdNotifyTargets(String fdNotifyTargets) {
		this.fdNotifyTargets = fdNotifyTargets;
	}
}
