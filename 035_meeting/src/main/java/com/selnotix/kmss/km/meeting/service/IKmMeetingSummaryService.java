/*
 * Declares the meeting-summary service on top of the base service. It adds a meeting lookup by id,
 * a summary lookup by meeting id, a lookup of summaries by template id, and hastenMeetingSummary,
 * which takes a scheduler job context.
 */
package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingSummary;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

/**
 * 会议纪要服务类接口
 * 
 * 
 */
public interface IKmMeetingSummaryService extends IBaseService{
	
	public abstract KmMeetingMain getKmMeetingMainModel(String summaryId) throws Exception;

	public abstract KmMeetingSummary getKmMeetingSummaryByMeetingId(String meetingId) throws Exception;
	
	public abstract List getKmMeetingSummaryByMeetingTemplateId(String templateId) throws Exception;
	
	/**
	 * 会议纪要报送催办
	 * @param job
	 * @throws Exception
	 */
	public abstract void hastenMeetingSummary(SysQuartzJobContext job) throws Exception;

}
