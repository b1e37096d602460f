package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * A type of handling opinion that handlers can pick when they approve; only available types
 * (fdIsAvailable) are offered.
 */
public class LbpmAuditNoteType extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/** 是否启用 */
	private Boolean fdIsAvailable = Boolean.TRUE;

	private SysOrgElement docCreator;

	private Date docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
