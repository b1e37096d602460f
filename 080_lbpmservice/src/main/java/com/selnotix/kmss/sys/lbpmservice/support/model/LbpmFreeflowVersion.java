package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * Marks who last edited the free flow of a process and when (docAlterTime); while the freeze
 * window runs, other users may not edit it. One row per user and process.
 */
public class LbpmFreeflowVersion extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdProcessId;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private Date docAlterTime;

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

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
