/*
 * Binds a name and a category to the KmMeetingresMeetingItem model, and reset clears both before
 * the base reset runs.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMeetingItem;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingresMeetingItemForm extends ExtendForm {

	private String fdName = null;

	/**
	 * Kept as a plain string; this form declares no property map of its own to convert it.
	 */
	private String fdCategory = null;
	
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(String fdCategory) {
		this.fdCategory = fdCategory;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdCategory = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmMeetingresMeetingItem.class;
	}

}
