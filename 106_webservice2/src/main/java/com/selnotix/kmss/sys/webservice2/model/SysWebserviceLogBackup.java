/*
 * Mirrors SysWebserviceLog property for property: the same twelve fields with the same names and
 * types, each with a plain getter and setter and no other logic. Only the table and the form class
 * differ, so a change to the fields of one model needs the same change in the other to keep the
 * two matching.
 */
package com.selnotix.kmss.sys.webservice2.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.webservice2.forms.SysWebserviceLogBackupForm;
import java.util.Date;

/**
 * A web service call log moved to the backup table (sys_webservice_log_backup).
 */
public class SysWebserviceLogBackup extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Display name; fdServiceBean below is the bean name that identifies the service.
	 */
	private String fdServiceName;

	private String fdServiceBean;

	/**
	 * The caller name; countAccessFrequency in SysWebserviceLogServiceImp queries SysWebserviceLog
	 * only, so rows here do not count toward the daily call number.
	 */
	private String fdUserName;

	private String fdClientIp;

	private Date fdStartTime;

	private Date fdEndTime;

	/**
	 * Holds the same result codes as SysWebserviceLog.fdExecResult.
	 */
	private String fdExecResult;

	private String fdErrorMsg;

	private Long fdRunTime;

	private String fdServiceMethod;

	private String fdRequestMsg;

	private String fdResponseMsg;

	@Override
	public Class getFormClass() {
		// Returns SysWebserviceLogBackupForm, its own form type, rather than the one
		// SysWebserviceLog uses.
		return SysWebserviceLogBackupForm.class;
	}

	public String getFdServiceName() {
		return fdServiceName;
	}

	public void setFdServiceName(String fdServiceName) {
		this.fdServiceName = fdServiceName;
	}

	public String getFdServiceBean() {
		return fdServiceBean;
	}

	public void setFdServiceBean(String fdServiceBean) {
		this.fdServiceBean = fdServiceBean;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdClientIp() {
		return fdClientIp;
	}

	public void setFdClientIp(String fdClientIp) {
		this.fdClientIp = fdClientIp;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getFdExecResult() {
		return fdExecResult;
	}

	public void setFdExecResult(String fdExecResult) {
		this.fdExecResult = fdExecResult;
	}

	public String getFdErrorMsg() {
		return fdErrorMsg;
	}

	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	public Long getFdRunTime() {
		return fdRunTime;
	}

	public void setFdRunTime(Long fdRunTime) {
		this.fdRunTime = fdRunTime;
	}

	public String getFdServiceMethod() {
		return fdServiceMethod;
	}

	public void setFdServiceMethod(String fdServiceMethod) {
		this.fdServiceMethod = fdServiceMethod;
	}

	public String getFdRequestMsg() {
		return fdRequestMsg;
	}

	public void setFdRequestMsg(String fdRequestMsg) {
		this.fdRequestMsg = fdRequestMsg;
	}

	public String getFdResponseMsg() {
		return fdResponseMsg;
	}

	public void setFdResponseMsg(String fdResponseMsg) {
		this.fdResponseMsg = fdResponseMsg;
	}
}
