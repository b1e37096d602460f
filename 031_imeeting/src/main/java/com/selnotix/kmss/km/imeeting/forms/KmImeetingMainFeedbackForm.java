/*
 * Holds a meeting feedback as strings (meeting id, creator, operate type and agenda ids) and
 * converts it to KmImeetingMainFeedback. fdDetailForms is a list whose elements are this same form
 * class, so one form can carry several single feedbacks.
 */
package com.selnotix.kmss.km.imeeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMainFeedback;
import com.selnotix.kmss.util.AutoArrayList;

/**
 * Form of a meeting feedback; fdDetailForms lists the single feedbacks of a meeting.
 */
public class KmImeetingMainFeedbackForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String fdMeetingId;

	public String getFdMeetingId() {
		return fdMeetingId;
	}

	public void setFdMeetingId(String fdMeetingId) {
		this.fdMeetingId = fdMeetingId;
	}

	protected String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	protected String fdOperateType;

	public String getFdOperateType() {
		return fdOperateType;
	}

	public void setFdOperateType(String fdOperateType) {
		this.fdOperateType = fdOperateType;
	}

	protected String fdAgendaIds;

	public String getFdAgendaIds() {
		return fdAgendaIds;
	}

	public void setFdAgendaIds(String fdAgendaIds) {
		this.fdAgendaIds = fdAgendaIds;
	}

	/**
	 * Created with the field, so getFdDetailForms returns a list rather than null unless
	 * setFdDetailForms is given null.
	 */
	protected AutoArrayList fdDetailForms = new AutoArrayList(KmImeetingMainFeedbackForm.class);

	public AutoArrayList getFdDetailForms() {
		return fdDetailForms;
	}

	public void setFdDetailForms(AutoArrayList fdDetailForms) {
		this.fdDetailForms = fdDetailForms;
	}

	/**
	 * With no getToModelPropertyMap override here, conversion uses only the inherited map.
	 */
	@Override
	public Class getModelClass() {
		return KmImeetingMainFeedback.class;
	}
}
