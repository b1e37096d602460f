package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's calendar sharing record: who may read, edit and modify the calendars of its creator.
 */
public class SysCalendarAuth extends BaseCreateInfoModel {

	protected List<SysOrgElement> authReaders = new ArrayList<>();

	protected List<SysOrgElement> authEditors = new ArrayList<>();

	protected List<SysOrgElement> authModifiers = new ArrayList<>();

	protected String fdEditorShareMemberIds;

	public List<SysOrgElement> getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List<SysOrgElement> authReaders) {
		this.authReaders = authReaders;
	}

	public List<SysOrgElement> getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List<SysOrgElement> authEditors) {
		this.authEditors = authEditors;
	}

	public List<SysOrgElement> getAuthModifiers() {
		return authModifiers;
	}

	public void setAuthModifiers(List<SysOrgElement> authModifiers) {
		this.authModifiers = authModifiers;
	}

	public String getFdEditorShareMemberIds() {
		return fdEditorShareMemberIds;
	}

	public void setFdEditorShareMemberIds(String fdEditorShareMemberIds) {
		this.fdEditorShareMemberIds = fdEditorShareMemberIds;
	}

	/** The record has no form of its own. */
	public Class getFormClass() {
		return null;
	}
}
