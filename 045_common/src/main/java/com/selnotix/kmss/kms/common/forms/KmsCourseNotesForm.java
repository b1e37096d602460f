/*
 * Form for course notes: it adds the notes text to the inherited inner-form fields, clears it on
 * reset and binds the form to KmsCourseNotes.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.kms.common.model.KmsCourseNotes;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 课程笔记 表单
 */
public class KmsCourseNotesForm extends BaseCoreInnerForm {

	private static final long serialVersionUID = 1L;

	protected String fdNotesContent = null;

	public String getFdNotesContent() {
		return fdNotesContent;
	}

	public void setFdNotesContent(String fdNotesContent) {
		this.fdNotesContent = fdNotesContent;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Cleared before the parent reset so no notes text survives between requests.
		fdNotesContent = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsCourseNotes.class;
	}
}
