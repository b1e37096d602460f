/*
 * Form for one attachment record, paired with SysAttMain through getModelClass. Every property,
 * including size, order and creation time, is a String with a plain getter and setter, so values
 * stay text in the form. The class itself does no parsing or checks.
 */
package com.selnotix.kmss.sys.attachment.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;

/**
 * Form of one attachment (SysAttMain); its fields are copied by name from the model.
 */
public class SysAttMainForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdModelId;

	/**
	 * The key of the attachment field the attachment belongs to.
	 */
	private String fdKey;

	private String fdFileName;

	private String fdContentType;

	/**
	 * Size held as text, not a number.
	 */
	private String fdSize;

	private String fdFileId;

	private String fdAttType;

	/**
	 * Order held as text, not a number.
	 */
	private String fdOrder;

	private String fdUploaderId;

	/**
	 * Creation time as a string, not a Date.
	 */
	private String docCreateTime;

	/**
	 * Returns SysAttMain so the ExtendForm base knows the model this form pairs with.
	 */
	@Override
	public Class getModelClass() {
		return SysAttMain.class;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}

	public String getFdSize() {
		return fdSize;
	}

	public void setFdSize(String fdSize) {
		this.fdSize = fdSize;
	}

	public String getFdFileId() {
		return fdFileId;
	}

	public void setFdFileId(String fdFileId) {
		this.fdFileId = fdFileId;
	}

	public String getFdAttType() {
		return fdAttType;
	}

	public void setFdAttType(String fdAttType) {
		this.fdAttType = fdAttType;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdUploaderId() {
		return fdUploaderId;
	}

	public void setFdUploaderId(String fdUploaderId) {
		this.fdUploaderId = fdUploaderId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
