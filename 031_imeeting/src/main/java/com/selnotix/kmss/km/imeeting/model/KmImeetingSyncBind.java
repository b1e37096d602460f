/*
 * Holds one timestamp per owner and fdAppKey pair; KmImeetingSyncBindServiceImp finds rows by
 * fdOwner.fdId and fdAppKey and reads, overwrites or deletes them.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * When a person's meetings were last taken in from an outside system (fdAppKey).
 */
public class KmImeetingSyncBind extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdAppKey;

	public String getFdAppKey() {
		return fdAppKey;
	}

	public void setFdAppKey(String fdAppKey) {
		this.fdAppKey = fdAppKey;
	}

	protected SysOrgElement fdOwner;

	public SysOrgElement getFdOwner() {
		return fdOwner;
	}

	public void setFdOwner(SysOrgElement fdOwner) {
		this.fdOwner = fdOwner;
	}

	/**
	 * Null until set; the service returns null both for a row holding no timestamp and when no row
	 * matches.
	 */
	protected Date fdSyncTimestamp;

	public Date getFdSyncTimestamp() {
		return fdSyncTimestamp;
	}

	public void setFdSyncTimestamp(Date fdSyncTimestamp) {
		this.fdSyncTimestamp = fdSyncTimestamp;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
