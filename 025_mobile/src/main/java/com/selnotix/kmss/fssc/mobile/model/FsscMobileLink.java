/*
 * A mobile link group with a name, a type, an availability flag, a creator, and creation and
 * change times, holding its FsscMobileLinkDetail entries in fdLinkDetail. It is a plain bean with
 * no form class, and each detail points back to a group through its own docMain and fdPortalLink
 * fields.
 */
package com.selnotix.kmss.fssc.mobile.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FsscMobileLink
 */
public class FsscMobileLink extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docAlterTime;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	private Boolean fdIsAvailable;

	/**
	 * Starts as an empty list, so a new group has zero details and can be added to at once; the
	 * setter replaces the list itself.
	 */
	private List<FsscMobileLinkDetail> fdLinkDetail = new ArrayList<FsscMobileLinkDetail>();

	private String fdName;

	private String fdType;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public List<FsscMobileLinkDetail> getFdLinkDetail() {
		return fdLinkDetail;
	}

	public void setFdLinkDetail(List<FsscMobileLinkDetail> fdLinkDetail) {
		this.fdLinkDetail = fdLinkDetail;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	@Override
	public Class getFormClass() {
		// Returns null, so no form class is bound to this model.
		return null;
	}
}
