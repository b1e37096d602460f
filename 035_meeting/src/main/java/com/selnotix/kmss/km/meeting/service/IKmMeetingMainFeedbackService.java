package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

/**
 * 参加人员反馈服务类接口
 * 
 * 
 */
public interface IKmMeetingMainFeedbackService extends IBaseService {

	/**
     * 参加人员反馈意见，如果反馈参加，新增参加人员（待办已操作 ）
     * 
     * @param meetingMainId
     * @throws Exception
     */
    public abstract void addAttend(String meetingMainId) throws Exception;

    /**
     * 参加人员反馈意见，如果反馈不参加，新增参加人员（待办已操作），同时进行会议催办。
     * 
     * @param meetingMainId
     * @param unAttendReason
     * @throws Exception
     */
    public abstract void addUnAttend(String meetingMainId,
            String unAttendReason) throws Exception;

    /**
     * 根据会议中的Id和操作状态来返回参加会议的人员
     * 
     * @param meetingMainId
     * @param operateState
     * @return
     * @throws Exception
     */
    public abstract List getFeedbackByOperateType(String meetingMainId,
            String operateState) throws Exception;

    /**
     * 获取会议中参加人员
     * 
     * @param meetingID
     * @return
     * @throws Exception
     */
    public abstract List getAttendPerson(String meetingID) throws Exception;

    /**
     * 获取会议中不参加会议的人员
     * 
     * @param meetingID
     * @return
     * @throws Exception
     */
    public abstract List getNoAttendPerson(String meetingID) throws Exception;
    
    /**
     * 验证会议的当前人员是否为参加人员或主持人或记录人
     * @param meetingId，userId
     * @return
     * @throws Exception
     */
    public abstract int checkAttendPerson(String meetingId, String userId) throws Exception;
}
