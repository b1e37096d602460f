package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainCancelMeetingForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainHastenMeetingForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

/**
 * 会议信息服务类接口
 * 
 */
public interface IKmMeetingMainService extends IExtendDataService {
	
	/**
	 * 根据会议类型的ID来获取对应的类型
	 * 
	 * @param meetingTemplate
	 * @return
	 * @throws Exception
	 */
	public abstract KmMeetingTemplate getKmMeetingTemplateModel(
			String meetingTemplate) throws Exception;

	/**
	 * 参加人员反馈意见，如果反馈参加，新增参加人员（待办已操作 ）
	 * 
	 * @param meetingMainId
	 * @throws Exception
	 */
	public abstract void addAttendMeeting(String meetingMainId)
			throws Exception;

	/**
	 * 参加人员反馈意见，如果反馈不参加，新增参加人员（待办已操作），同时进行会议催办。
	 * 
	 * @param meetingMainId
	 * @param unAttendReason
	 * @throws Exception
	 */
	public abstract void addunAttendMeeting(String meetingMainId,
			String unAttendReason) throws Exception;

	/**
	 * 会议催办
	 * 
	 * @param meetingMainId
	 * @param hastenMeetingForm
	 * @throws Exception
	 */
	public abstract void saveHastenMeeting(String meetingMainId,
			KmMeetingMainHastenMeetingForm hastenMeetingForm) throws Exception;

	/**
	 * 取消会议
	 * 
	 * @param meetingMainId
	 * @param cancelMeetingForm
	 * @param request
	 * @throws Exception
	 */
	public abstract void updateCancelMeeting(String meetingMainId,
			KmMeetingMainCancelMeetingForm cancelMeetingForm,
			RequestContext request) throws Exception;

	/**
	 * 会议书写反馈意见
	 * 
	 * @param meetingMainId
	 * @param feedbackContent
	 * @throws Exception
	 */
	public abstract void updateFeedbackMeeting(String meetingMainId,
			String feedbackContent) throws Exception;

	/**
	 * 获取会议中参加人员
	 * 
	 * @param meetingID
	 * @return
	 * @throws Exception
	 */
	public abstract List getAttendMeetingPerson(String meetingID)
			throws Exception;

	/**
	 * 获取会议中不参加会议的人员
	 * 
	 * @param meetingID
	 * @return
	 * @throws Exception
	 */
	public abstract List getNoAttendMeetingPerson(String meetingID)
			throws Exception;

	/**
	 * Returns the meeting with the given id. The interface does not declare what happens for an
	 * unknown id, so callers should not assume null or an exception.
	 */
	public abstract KmMeetingMain getKmMeetingMain(String meetingId)
			throws Exception;

	/**
	 * 变更会议的方法
	 * 
	 * @param KmMeetingMainForm
	 * @param requestContext
	 * @throws Exception
	 */
	public abstract void updateChangeMeeting(IExtendForm KmMeetingMainForm,
			RequestContext requestContext) throws Exception;

	/**
	 * 根据会议ID和资源ID重新提交到会议资源安排
	 * 
	 * @param fdMeetingId
	 * @param fdResourceId
	 * @return
	 * @throws Exception
	 */
	public abstract List getMeetingRevertByMeetingId(String fdMeetingId,
			String fdResourceId) throws Exception;

	/**
	 * 根据会议的Id来返回参加会议的人员
	 * 
	 * @param kmMeetingId
	 * @return
	 * @throws Exception
	 */
	public abstract String getMeetingPerson(String kmMeetingId)
			throws Exception;

	/**
	 * Persists the resource data of the given meeting. It takes the whole model rather than an id,
	 * so the caller must pass a meeting whose resource fields are already set.
	 */
	public abstract void saveResources(KmMeetingMain meetingMain)
			throws Exception;

	/**
	 * 验证会议的当前人员是否为参加人员或主持人或记录人
	 * 
	 * @param meetingId
	 *            ，userId
	 * @return
	 * @throws Exception
	 */
	public abstract int checkAttendPerson(String meetingId, String userId)
			throws Exception;
	
	/**会议完成状态定时扫描
	 * @param job
	 * @throws Exception
	 */
	public abstract void releaseExpiredMeeting(SysQuartzJobContext  job) throws Exception;
	
	/**
	 * 删除过期待办
	 * 
	 * @throws Exception
	 */
	public abstract void deleteExpiredTodo() throws Exception;
	
	/**
	 * 同步会议记录信息报表
	 * 
	 * @see com.selnotix.kmss.km.meeting.service.IKmMeetingMainService#updateMeetingRecord()
	 */
	public abstract void updateMeetingRecord() throws Exception;

	/**
	 * 删除会议对应的日历数据
	 * 
	 * @param model
	 * @param optType
	 * @throws Exception
	 */
	public void deleteCalendar(KmMeetingMain model, String optType) throws Exception;

	/**
	 * 删除对应的资源数据
	 * 
	 * @param model
	 * @throws Exception
	 */
	public void deleteMeetingresMain(KmMeetingMain model) throws Exception;
}
