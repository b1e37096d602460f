/*
 * Adds to ExtendAuthTmpForm a repElement and an element, each as an id and name pair, plus a
 * reader note flag. reset nulls the four element fields, restores the flag to "1" and then resets
 * the parent, and getModelClass pairs the form with ExtendAuthTmpModel.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 对某文档临时权限进行修改操作
 * 
 */
public class ChangeTmpRightForm extends ExtendAuthTmpForm {

	protected String repElementId;

	public String getRepElementId() {
		return repElementId;
	}

	public void setRepElementId(String repElementId) {
		this.repElementId = repElementId;
	}

	protected String repElementName;

	public String getRepElementName() {
		return repElementName;
	}

	public void setRepElementName(String repElementName) {
		this.repElementName = repElementName;
	}

	protected String elementId;

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	protected String elementName;

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	
	/**
	 * Package-private, unlike the protected fields. The initializer and reset both set "1", so a
	 * reused form starts from the same value as a new one.
	 */
	String authReaderNoteFlag="1";

	public String getAuthReaderNoteFlag() {
		return authReaderNoteFlag;
	}

	public void setAuthReaderNoteFlag(String authReaderNoteFlag) {
		this.authReaderNoteFlag = authReaderNoteFlag;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		repElementId = null;
		repElementName = null;
		elementId = null;
		elementName = null;
		this.authReaderNoteFlag = "1";
		super.reset(mapping, request);
	}

    /**
     * Returns the ExtendAuthTmpModel class literal through a raw Class return type.
     */
    @SuppressWarnings("unchecked")
	public Class getModelClass() {
		return ExtendAuthTmpModel.class;
	}

}
