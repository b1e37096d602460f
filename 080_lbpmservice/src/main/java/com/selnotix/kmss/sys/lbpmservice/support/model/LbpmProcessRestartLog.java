/*
 * Plain model of one restart record: process id, the user, the time and an integer restart flag,
 * with no form class and no property map of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * Records that a user restarted a process (fdProcessId) and when.
 */
public class LbpmProcessRestartLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdProcessId;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	/** 重启标记 */
	private Integer fdRestartFlag;

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * The flag is a nullable Integer with no default, so a record saved without setting it has no
	 * flag value.
	 */
	public Integer getFdRestartFlag() {
		return fdRestartFlag;
	}

	public void setFdRestartFlag(Integer fdRestartFlag) {
		this.fdRestartFlag = fdRestartFlag;
	}

	@Override
	public Class<?> getFormClass() {
		// No form class is declared for this model.
		return null;
	}
}
