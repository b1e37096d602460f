/*
 * Persistent model of one course note that holds its text, the client address, and the creation
 * time and creator. getFormClass points the framework to KmsCourseNotesForm.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.kms.common.forms.KmsCourseNotesForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 课程笔记: a note a user took on a document (fdModelName, fdModelId), with the address it was
 * written from.
 */
public class KmsCourseNotes extends BaseCoreInnerModel {

	private static final long serialVersionUID = 1L;

	/** 笔记内容 */
	protected String fdNotesContent;

	/**
	 * The address is stored as plain text and its format is not checked, so any string is
	 * accepted.
	 */
	protected String fdIp;

	/**
	 * Creation time and creator are plain properties, filled by whoever saves the note rather than
	 * by this class.
	 */
	protected Date docCreateTime;

	protected SysOrgPerson docCreator;

	public String getFdNotesContent() {
		return fdNotesContent;
	}

	public void setFdNotesContent(String fdNotesContent) {
		this.fdNotesContent = fdNotesContent;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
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

	@Override
	public Class getFormClass() {
		return KmsCourseNotesForm.class;
	}
}
