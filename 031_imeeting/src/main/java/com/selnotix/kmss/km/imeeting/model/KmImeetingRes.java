/*
 * Stores a meeting room's name and its keeper. The keeper may be any SysOrgElement, not only a
 * person, and getFormClass returns null.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 会议室: a meeting room, looked after by its keeper.
 */
public class KmImeetingRes extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 保管员
	 */
	protected SysOrgElement docKeeper;

	public SysOrgElement getDocKeeper() {
		return docKeeper;
	}

	public void setDocKeeper(SysOrgElement docKeeper) {
		this.docKeeper = docKeeper;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
