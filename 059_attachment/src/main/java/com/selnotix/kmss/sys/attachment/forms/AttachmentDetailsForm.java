/*
 * Holds one attachment field of a document form. All its properties are plain get/set pairs with
 * no logic. fdMulti starts as "true", and attachments starts as an empty AutoArrayList built with
 * SysAttMainForm.class.
 */
package com.selnotix.kmss.sys.attachment.forms;

import com.selnotix.kmss.util.AutoArrayList;

/**
 * One attachment field of a document form: which document and key it belongs to, the
 * attachments it holds (attachmentIds, ';'-separated, and their forms or models), the ones
 * removed while editing (deletedAttachmentIds) and its display settings.
 */
public class AttachmentDetailsForm {

	private String fdKey;

	private String fdModelId;

	private String fdModelName;

	private String fdAttType;

	/**
	 * Kept as the text "true" or another string, not a boolean, and "true" until set.
	 */
	private String fdMulti = "true";

	private String extParam;

	/**
	 * Ids of the field's current attachments as one string.
	 */
	private String attachmentIds;

	/**
	 * Ids removed from the field during editing, kept apart from attachmentIds.
	 */
	private String deletedAttachmentIds;

	/**
	 * Created with SysAttMainForm.class as the class of its entries, so a new form always has a
	 * non-null list.
	 */
	private AutoArrayList attachments = new AutoArrayList(SysAttMainForm.class);

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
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

	public String getFdAttType() {
		return fdAttType;
	}

	public void setFdAttType(String fdAttType) {
		this.fdAttType = fdAttType;
	}

	public String getFdMulti() {
		return fdMulti;
	}

	public void setFdMulti(String fdMulti) {
		this.fdMulti = fdMulti;
	}

	public String getExtParam() {
		return extParam;
	}

	public void setExtParam(String extParam) {
		this.extParam = extParam;
	}

	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	public String getDeletedAttachmentIds() {
		return deletedAttachmentIds;
	}

	public void setDeletedAttachmentIds(String deletedAttachmentIds) {
		this.deletedAttachmentIds = deletedAttachmentIds;
	}

	public AutoArrayList getAttachments() {
		return attachments;
	}

	public void setAttachments(AutoArrayList attachments) {
		this.attachments = attachments;
	}
}
