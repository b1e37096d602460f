/*
 * Connects the meeting feedback pages to the generic action handling by supplying their service,
 * which is looked up from the bean container as "kmMeetingMainFeedbackService" on first use and
 * then cached.
 */
package com.selnotix.kmss.km.meeting.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainFeedbackService;

import javax.servlet.http.HttpServletRequest;

/**
 * 功能：会议反馈单
 * 
 * 
 */
public class KmMeetingMainFeedbackAction extends ExtendAction {
	// 取会议反馈的基类实例
	protected IKmMeetingMainFeedbackService kmMeetingMainFeedbackService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmMeetingMainFeedbackService == null) {
			kmMeetingMainFeedbackService = (IKmMeetingMainFeedbackService) getBean("kmMeetingMainFeedbackService");
		}
		return kmMeetingMainFeedbackService;
	}

}
