/*
 * Records one person's answer to a meeting: the meeting, who answered and when, the kind of
 * answer, and the agenda items it covers. It pairs the model with KmImeetingMainFeedbackForm.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainFeedbackForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 会议回执: one person's answer to a meeting. fdOperateType "01" attends, "02" declines;
 * fdAgendaIds holds the ";"-joined ids of the agenda items the answer covers.
 */
public class KmImeetingMainFeedback extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected KmImeetingMain fdMeeting;

	public KmImeetingMain getFdMeeting() {
		return fdMeeting;
	}

	public void setFdMeeting(KmImeetingMain fdMeeting) {
		this.fdMeeting = fdMeeting;
	}

	/**
	 * The answering person is a SysOrgPerson, so a group or department cannot be stored here.
	 */
	protected SysOrgPerson docCreator;

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Kept as a code string; this class does not reject codes other than those in the class
	 * comment.
	 */
	protected String fdOperateType;

	public String getFdOperateType() {
		return fdOperateType;
	}

	public void setFdOperateType(String fdOperateType) {
		this.fdOperateType = fdOperateType;
	}

	/**
	 * For example, two agenda items with ids a1 and b2 are stored as a1;b2. The string is neither
	 * split nor checked in this class.
	 */
	protected String fdAgendaIds;

	public String getFdAgendaIds() {
		return fdAgendaIds;
	}

	public void setFdAgendaIds(String fdAgendaIds) {
		this.fdAgendaIds = fdAgendaIds;
	}

	@Override
	public Class getFormClass() {
		return KmImeetingMainFeedbackForm.class;
	}
}
