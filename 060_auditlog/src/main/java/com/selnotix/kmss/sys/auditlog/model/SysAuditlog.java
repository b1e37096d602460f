/*
 * Stored audit log record: when, from which IP, by whom, which kind of operation, on which subject
 * and on which model document. getFormClass pairs it with SysAuditlogForm, which holds the same
 * properties as strings. fdCreateTime is a Date and fdOptType an Integer, so conversion to and
 * from the form's text goes through the base model classes.
 */
package com.selnotix.kmss.sys.auditlog.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.auditlog.forms.SysAuditlogForm;

import java.util.Date;

/**
 * 审计日志: one operation of a user on a document of an audited model.
 */
public class SysAuditlog extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 操作时间
	 */
	private Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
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
	private Integer fdOptType;

	/**
	 * Null until set. The tests store 3 for a deletion.
	 */
	public Integer getFdOptType() {
		return fdOptType;
	}

	public void setFdOptType(Integer fdOptType) {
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
	 * 备份表的标识 (no column): set on a record read from a backup table
	 */
	private String fdBackUpKey;

	/**
	 * Stays null on a record of the live table. The test's view of a backed-up record passes this
	 * key as a request field.
	 */
	public String getFdBackUpKey() {
		return fdBackUpKey;
	}

	public void setFdBackUpKey(String fdBackUpKey) {
		this.fdBackUpKey = fdBackUpKey;
	}

	/**
	 * Names the form class that the BaseModel conversion builds for this record.
	 */
	@Override
	public Class getFormClass() {
		return SysAuditlogForm.class;
	}
}
