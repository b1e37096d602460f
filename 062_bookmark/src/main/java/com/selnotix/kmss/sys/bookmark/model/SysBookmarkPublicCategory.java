package com.selnotix.kmss.sys.bookmark.model;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * A public bookmark category, seen by everyone; it records who changed it last and when.
 */
public class SysBookmarkPublicCategory extends SysBookmarkCategory {

	private static final long serialVersionUID = 1L;

	protected SysOrgPerson docAlteror;

	protected Date docAlterTime;

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
}
