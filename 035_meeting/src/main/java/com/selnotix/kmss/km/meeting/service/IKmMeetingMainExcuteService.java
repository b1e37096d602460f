package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainExcute;

import java.util.List;

/**
 * 会议记录服务类接口
 * 
 * 
 */
public interface IKmMeetingMainExcuteService extends IBaseService{
	/**
	 * 根据会议记录的ID获取对应的会议
	 * @param meetingMainExcuteId
	 * @return
	 * @throws Exception
	 */
	public abstract KmMeetingMain getKmMeetingMainModel(String meetingMainExcuteId) throws Exception;
	
	/**
	 * 根据会议的ID获取对应的会议记录
	 * @param meetingMainId
	 * @return
	 * @throws Exception
	 */
	public abstract KmMeetingMainExcute getKmMeetingMainExcuteByMeetingId(String meetingMainId) throws Exception;
	
	/**
	 * 根据会议模板的ID获取对应的会议记录的信息
	 * @param templateId
	 * @return
	 * @throws Exception
	 */
	public abstract List getKmMeetingMainExcuteByTemplateId(String templateId) throws Exception;
}
