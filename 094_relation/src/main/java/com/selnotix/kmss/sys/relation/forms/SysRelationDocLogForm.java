/*
 * Form for one relation document log entry, converted to a SysRelationDocLog model. It holds the
 * id, model name and subject of a main document and of a related document, plus an opener id, a
 * creator id and a creation time. The fields are protected, so subclasses can read and set them
 * directly. reset clears all nine fields before the inherited reset runs.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.relation.model.SysRelationDocLog;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class SysRelationDocLogForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String fdMainId;

	protected String fdMainModelName;

	protected String fdMainSubject;

	protected String fdRelationDocId;

	protected String fdRelationDocModelName;

	protected String fdRelationSubject;

	protected String fdAuthOpenerId;

	protected String docCreatorId;
	
	/**
	 * docCreateTime is the only field that is not a string.
	 */
	protected Date docCreateTime;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	public String getFdMainSubject() {
		return fdMainSubject;
	}

	public void setFdMainSubject(String fdMainSubject) {
		this.fdMainSubject = fdMainSubject;
	}

	public String getFdRelationDocId() {
		return fdRelationDocId;
	}

	public void setFdRelationDocId(String fdRelationDocId) {
		this.fdRelationDocId = fdRelationDocId;
	}

	public String getFdRelationDocModelName() {
		return fdRelationDocModelName;
	}

	public void setFdRelationDocModelName(String fdRelationDocModelName) {
		this.fdRelationDocModelName = fdRelationDocModelName;
	}

	public String getFdRelationSubject() {
		return fdRelationSubject;
	}

	public void setFdRelationSubject(String fdRelationSubject) {
		this.fdRelationSubject = fdRelationSubject;
	}

	public String getFdAuthOpenerId() {
		return fdAuthOpenerId;
	}

	public void setFdAuthOpenerId(String fdAuthOpenerId) {
		this.fdAuthOpenerId = fdAuthOpenerId;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}
	
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Returns a raw Class; the model class stays fixed whatever the field values are.
	 */
	@Override
	public Class getModelClass() {
		return SysRelationDocLog.class;
	}
	
	/**
	 * Every field, including docCreateTime, goes back to null, so values from an earlier binding
	 * do not persist. super.reset runs last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdMainId = null;
		this.fdMainModelName = null;
		this.fdMainSubject = null;
		this.fdRelationDocId = null;
		this.fdRelationDocModelName = null;
		this.fdRelationSubject = null;
		this.fdAuthOpenerId = null;
		this.docCreatorId = null;
		this.docCreateTime = null;
		super.reset(mapping, request);
	}
	
}
