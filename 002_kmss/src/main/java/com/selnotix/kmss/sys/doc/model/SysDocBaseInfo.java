/*
 * Persistent model for the fields that all knowledge documents share, extended by module models.
 * It names SysDocBaseInfoForm as its form class. Once per instance, it builds the map that copies
 * the ids and names of its organization links into that form's string fields, the reverse of the
 * form's own map. Only ids and names go to the form, not the linked elements themselves.
 */
package com.selnotix.kmss.sys.doc.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The common part of knowledge documents: subject, content, author(s), department, publish and
 * alteration data, on top of the creator, status and rights of ExtendAuthModel.
 */
public class SysDocBaseInfo extends ExtendAuthModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	protected String docContent;

	protected SysOrgElement docAuthor;

	/**
	 * Starts as an empty list, so a new document has no extra authors instead of null; the setter
	 * can still replace the list with any value, null included.
	 */
	protected List<SysDocAuthor> fdDocAuthorList = new ArrayList<SysDocAuthor>();

	protected SysOrgElement docDept;

	/**
	 * Dates are java.util.Date here but strings on the form.
	 */
	protected Date docPublishTime;

	protected Date docAlterTime;

	protected SysOrgElement docAlteror;

	protected String docCreatorClientIp;

	protected String docAlterClientIp;

	@Override
	public Class getFormClass() {
		return SysDocBaseInfoForm.class;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public SysOrgElement getDocAuthor() {
		return docAuthor;
	}

	public void setDocAuthor(SysOrgElement docAuthor) {
		this.docAuthor = docAuthor;
	}

	public List<SysDocAuthor> getFdDocAuthorList() {
		return fdDocAuthorList;
	}

	public void setFdDocAuthorList(List<SysDocAuthor> fdDocAuthorList) {
		this.fdDocAuthorList = fdDocAuthorList;
	}

	public SysOrgElement getDocDept() {
		return docDept;
	}

	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public String getDocCreatorClientIp() {
		return docCreatorClientIp;
	}

	public void setDocCreatorClientIp(String docCreatorClientIp) {
		this.docCreatorClientIp = docCreatorClientIp;
	}

	public String getDocAlterClientIp() {
		return docAlterClientIp;
	}

	public void setDocAlterClientIp(String docAlterClientIp) {
		this.docAlterClientIp = docAlterClientIp;
	}

	private ModelToFormPropertyMap toFormPropertyMap;

	/** The inherited entries plus the ids and names of the author, department and alteror. */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first call and kept. The parent's entries go in first, so the six added here,
		// for author, department and creator, override any entries under the same keys.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each key is a property path on the model and each value a form field name;
			// docAuthor.fdId, for instance, fills docAuthorId with the author element's id.
			toFormPropertyMap.put("docAuthor.fdId", "docAuthorId");
			toFormPropertyMap.put("docAuthor.fdName", "docAuthorName");
			toFormPropertyMap.put("docDept.fdId", "docDeptId");
			toFormPropertyMap.put("docDept.fdName", "docDeptName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}
}
