/*
 * One entry of a mobile link group: an icon, a name, a URL, a target, an import type and a
 * creation time, tied to an FsscMobileLink through docMain and, separately, through fdPortalLink.
 * It is bound to FsscMobileLinkDetailForm, and getToFormPropertyMap flattens both links into id
 * and name form fields.
 */
package com.selnotix.kmss.fssc.mobile.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.mobile.forms.FsscMobileLinkDetailForm;
import java.util.Date;

/**
 * FsscMobileLinkDetail
 */
public class FsscMobileLinkDetail extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The owning link group; its id and name reach the form as docMainId and docMainName.
	 */
	private FsscMobileLink docMain;

	private String fdIcon;

	private String fdName;

	private String fdUrl;

	/**
	 * A second reference to an FsscMobileLink, kept apart from docMain, so the two may name
	 * different groups.
	 */
	private FsscMobileLink fdPortalLink;

	private Date docCreateTime;

	private String fdTarget;

	private String fdImportType;

	public FsscMobileLink getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscMobileLink docMain) {
		this.docMain = docMain;
	}

	public String getFdIcon() {
		return fdIcon;
	}

	public void setFdIcon(String fdIcon) {
		this.fdIcon = fdIcon;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public FsscMobileLink getFdPortalLink() {
		return fdPortalLink;
	}

	public void setFdPortalLink(FsscMobileLink fdPortalLink) {
		this.fdPortalLink = fdPortalLink;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdTarget() {
		return fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}

	@Override
	public Class<FsscMobileLinkDetailForm> getFormClass() {
		return FsscMobileLinkDetailForm.class;
	}

	/**
	 * Static, so it is built on the first call to getToFormPropertyMap and then shared by every
	 * instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// For a detail whose docMain has the id d1 and the name Home, the form gets a
			// docMainId of d1 and a docMainName of Home; the fdPortalLink pair below works the
			// same way.
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("fdPortalLink.fdId", "fdPortalLinkId");
			toFormPropertyMap.put("fdPortalLink.fdName", "fdPortalLinkName");
		}
		return toFormPropertyMap;
	}
}
