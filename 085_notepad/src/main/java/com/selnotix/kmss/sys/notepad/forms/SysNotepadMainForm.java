/*
 * Form bean for a note: subject, content and the creator name and create time shown on the page,
 * bound to SysNotepadMain. `reset` clears the four fields before the base reset. The cached
 * property map copies the base mappings but marks docCreateTime as not converted, so a posted time
 * never reaches the model.
 */
package com.selnotix.kmss.sys.notepad.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.notepad.model.SysNotepadMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * The form of a note.
 * 
 * @see com.selnotix.kmss.sys.notepad.model.SysNotepadMain
 */
public class SysNotepadMainForm extends ExtendForm {

	/**
	 * Built lazily by `getToModelPropertyMap` and shared by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String docSubject;

	private String docContent;

	/** shown only: the DAO sets the creator and time on add, an edit keeps them */
	private String docCreateTime;

	/**
	 * Filled from the model's docCreator.fdName when SysNotepadMain converts to this form.
	 */
	private String docCreatorName;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears the values of a previous request so a reused form starts empty.
		docSubject = null;
		docContent = null;
		docCreateTime = null;
		docCreatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysNotepadMain> getModelClass() {
		return SysNotepadMain.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Without this, the displayed time string would be converted back onto the model on
			// update.
			map.addNoConvertProperty("docCreateTime");
			toModelPropertyMap = map;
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

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}
}
