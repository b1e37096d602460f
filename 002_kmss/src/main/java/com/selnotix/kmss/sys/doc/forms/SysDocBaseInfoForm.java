/*
 * Web form for the shared fields of a knowledge document, in which every value, dates included,
 * travels as a string. reset clears the fields before a request fills them again.
 * getToModelPropertyMap tells the conversion how the id fields become organization objects on the
 * model, while SysDocBaseInfo's own map gives the way back. Subclasses inherit the protected
 * fields and extend both reset and the property map.
 */
package com.selnotix.kmss.sys.doc.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of SysDocBaseInfo: subject, content, dates and the ids and names of creator, author and
 * department; subclasses add their own fields.
 */
public class SysDocBaseInfoForm extends ExtendAuthForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so subclass forms can read and reset these fields directly.
	 */
	protected String docSubject = null;

	protected String docContent = null;

	protected String docCreateTime = null;

	protected String docAlterTime = null;

	protected String docPublishTime = null;

	protected String docCreatorId = null;

	protected String docCreatorName = null;

	protected String docAuthorId = null;

	protected String docAuthorName = null;

	protected String docDeptId = null;

	protected String docDeptName = null;

	/** Attachment fields of the document, by key (for subclasses that are IAttachmentForms). */
	protected AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public Class getModelClass() {
		return SysDocBaseInfo.class;
	}

	/**
	 * Clears only this class's fields and then calls the parent reset for the inherited ones;
	 * attachmentForms is not cleared here.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		docContent = null;
		docCreateTime = null;
		docAlterTime = null;
		docPublishTime = null;
		docCreatorId = null;
		docCreatorName = null;
		docAuthorId = null;
		docAuthorName = null;
		docDeptId = null;
		docDeptName = null;
		super.reset(mapping, request);
	}

	/**
	 * Built once per form instance on first use and then reused.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's entries so the inherited conversions stay, then adds three
			// more; a put under a key the parent already uses overrides the parent's entry.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each id field is mapped to the named model property as an object of the given class.
			// The creator must be a SysOrgPerson, while the author and the department take any
			// SysOrgElement.
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAuthorId", new FormConvertor_IDToModel("docAuthor", SysOrgElement.class));
			toModelPropertyMap.put("docDeptId", new FormConvertor_IDToModel("docDept", SysOrgElement.class));
		}
		return toModelPropertyMap;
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

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocAuthorId() {
		return docAuthorId;
	}

	public void setDocAuthorId(String docAuthorId) {
		this.docAuthorId = docAuthorId;
	}

	public String getDocAuthorName() {
		return docAuthorName;
	}

	public void setDocAuthorName(String docAuthorName) {
		this.docAuthorName = docAuthorName;
	}

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}
}
