/*
 * Web-side copy of an audit log record. Every field is a String here, including the time and the
 * operation type that SysAuditlog keeps as Date and Integer. getModelClass pairs the form with
 * SysAuditlog for the ExtendForm base. reset nulls all nine fields before handing on to the base
 * reset, so a new field needs its own line there.
 */
package com.selnotix.kmss.sys.auditlog.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.auditlog.model.SysAuditlog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 审计日志 Form
 */
public class SysAuditlogForm extends ExtendForm {

	/**
	 * 操作时间
	 */
	private String fdCreateTime;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * IP地址
	 */
	private String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * 操作者
	 */
	private String fdOperator;

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	/**
	 * 操作者ID
	 */
	private String fdOperatorId;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	/**
	 * 操作类型
	 */
	private String fdOptType;

	/**
	 * Text of the model's Integer operation type. The tests log 3 for a deletion and filter on
	 * "3".
	 */
	public String getFdOptType() {
		return fdOptType;
	}

	public void setFdOptType(String fdOptType) {
		this.fdOptType = fdOptType;
	}

	/**
	 * 操作目标
	 */
	private String fdSubject;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	/**
	 * 操作对象的模型名
	 */
	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 操作对象ID
	 */
	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 备份表的标识
	 */
	private String fdBackUpKey;

	public String getFdBackUpKey() {
		return fdBackUpKey;
	}

	public void setFdBackUpKey(String fdBackUpKey) {
		this.fdBackUpKey = fdBackUpKey;
	}

	/**
	 * The fields are cleared before super.reset, so the base class resets its own state last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdCreateTime = null;
		fdIp = null;
		fdOperator = null;
		fdOperatorId = null;
		fdOptType = null;
		fdSubject = null;
		fdModelName = null;
		fdModelId = null;
		fdBackUpKey = null;
		super.reset(mapping, request);
	}

	/**
	 * Tells the base form which model class this form converts to and from.
	 */
	@Override
	public Class getModelClass() {
		return SysAuditlog.class;
	}
}
