/*
 * Form-side copy of one author entry of a knowledge document, holding plain strings for
 * fdAuthorFag, the owning document's id and the author element's id and name. getModelClass ties
 * the form to SysDocAuthor as its model.
 */
package com.selnotix.kmss.sys.doc.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;

/**
 * Form of an author of a knowledge document (SysDocAuthor).
 */
public class SysDocAuthorForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdAuthorFag;

	private String fdSysDocBaseInfoId;

	private String fdSysOrgElementId;

	private String fdSysOrgElementName;

	@Override
	public Class getModelClass() {
		return SysDocAuthor.class;
	}

	public String getFdAuthorFag() {
		return fdAuthorFag;
	}

	public void setFdAuthorFag(String fdAuthorFag) {
		this.fdAuthorFag = fdAuthorFag;
	}

	public String getFdSysDocBaseInfoId() {
		return fdSysDocBaseInfoId;
	}

	public void setFdSysDocBaseInfoId(String fdSysDocBaseInfoId) {
		this.fdSysDocBaseInfoId = fdSysDocBaseInfoId;
	}

	public String getFdSysOrgElementId() {
		return fdSysOrgElementId;
	}

	public void setFdSysOrgElementId(String fdSysOrgElementId) {
		this.fdSysOrgElementId = fdSysOrgElementId;
	}

	public String getFdSysOrgElementName() {
		return fdSysOrgElementName;
	}

	public void setFdSysOrgElementName(String fdSysOrgElementName) {
		this.fdSysOrgElementName = fdSysOrgElementName;
	}
}
