/*
 * Form for SysTagSearchRecord entries: which tag was searched, by whom and when, all as strings.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.tag.model.SysTagSearchRecord;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTagSearchRecordForm extends ExtendForm {

	private String fdTagId = null;

	public String getFdTagId() {
		return fdTagId;
	}

	public void setFdTagId(String fdTagId) {
		this.fdTagId = fdTagId;
	}

	private String fdSearcherId = null;

	public String getFdSearcherId() {
		return fdSearcherId;
	}

	public void setFdSearcherId(String fdSearcherId) {
		this.fdSearcherId = fdSearcherId;
	}

	/**
	 * The search time is held as text, not as a date.
	 */
	private String fdSearchTime = null;

	public String getFdSearchTime() {
		return fdSearchTime;
	}

	public void setFdSearchTime(String fdSearchTime) {
		this.fdSearchTime = fdSearchTime;
	}

	/**
	 * Resets the tag, searcher and time to null before the parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdTagId = null;
		this.fdSearcherId = null;
		this.fdSearchTime = null;
		super.reset(mapping, request);
	}

	/**
	 * Links the form to SysTagSearchRecord for conversion.
	 */
	@Override
	public Class getModelClass() {
		return SysTagSearchRecord.class;
	}
}
