/*
 * Carries one change record of a meeting between page and model: the kind of change, its text, its
 * date, and the meeting's id and name, all held as strings. getModelClass pairs the form with
 * KmImeetingMainHistory.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMainHistory;

/**
 * Form of one change record of a meeting.
 */
public class KmImeetingMainHistoryForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String fdOptType;

	public String getFdOptType() {
		return fdOptType;
	}

	public void setFdOptType(String fdOptType) {
		this.fdOptType = fdOptType;
	}

	protected String fdOptContent;

	public String getFdOptContent() {
		return fdOptContent;
	}

	public void setFdOptContent(String fdOptContent) {
		this.fdOptContent = fdOptContent;
	}

	/**
	 * The date is held as a plain string here, so this form neither parses nor checks it.
	 */
	protected String fdOptDate;

	public String getFdOptDate() {
		return fdOptDate;
	}

	public void setFdOptDate(String fdOptDate) {
		this.fdOptDate = fdOptDate;
	}

	protected String fdMeetingId;

	public String getFdMeetingId() {
		return fdMeetingId;
	}

	public void setFdMeetingId(String fdMeetingId) {
		this.fdMeetingId = fdMeetingId;
	}

	protected String fdMeetingName;

	public String getFdMeetingName() {
		return fdMeetingName;
	}

	public void setFdMeetingName(String fdMeetingName) {
		this.fdMeetingName = fdMeetingName;
	}

	/**
	 * Names KmImeetingMainHistory as the model paired with this form.
	 */
	@Override
	public Class getModelClass() {
		return KmImeetingMainHistory.class;
	}
}
