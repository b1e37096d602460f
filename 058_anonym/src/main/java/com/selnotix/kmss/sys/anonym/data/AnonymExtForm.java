/*
 * Subclasses inherit plain bound fields. Only the attachment map has behaviour of its own: reset
 * swaps in a new map before the parent reset runs, so attachment forms bound during one use of the
 * form do not carry over to the next. getAttachmentForms hands out that same map, which satisfies
 * IAttachmentForm.
 */
package com.selnotix.kmss.sys.anonym.data;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form side of AnonymExtModel: source model link, category, anonym id, status, delete flag, dates and the
 * attachment forms of an anonymous-data record.
 */
public abstract class AnonymExtForm extends ExtendForm implements IAttachmentForm {

	private String fdModelId;

	private String fdModelName;

	private String fdKey;

	private String fdAnonymId;

	/**
	 * Status and the delete flag are Integer, unlike the text fields, so they are null until
	 * something sets them.
	 */
	private Integer fdStatus;

	private Integer fdDelete;

	private String anonymCateId;

	private String anonymCateName;

	/**
	 * All three times are kept as strings, in whatever text form the caller sets.
	 */
	private String docCreateTime;

	private String docAlterTime;

	private String docPublishTime;

	/**
	 * Also built when the object is constructed, so getAttachmentForms returns a map even before
	 * the first reset.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The map is replaced rather than cleared, so a map handed out earlier keeps its entries;
		// only this form's reference starts over.
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		super.reset(mapping, request);
	}

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdAnonymId() {
		return fdAnonymId;
	}

	public void setFdAnonymId(String fdAnonymId) {
		this.fdAnonymId = fdAnonymId;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Integer getFdDelete() {
		return fdDelete;
	}

	public void setFdDelete(Integer fdDelete) {
		this.fdDelete = fdDelete;
	}

	public String getAnonymCateId() {
		return anonymCateId;
	}

	public void setAnonymCateId(String anonymCateId) {
		this.anonymCateId = anonymCateId;
	}

	public String getAnonymCateName() {
		return anonymCateName;
	}

	public void setAnonymCateName(String anonymCateName) {
		this.anonymCateName = anonymCateName;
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
}
