package com.selnotix.kmss.third.alimeeting.service;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.alimeeting.model.AliMeeting;

import java.util.List;

/**
 * Operations on Aliyun video meetings, keyed by the EKP meeting id. The local AliMeeting record
 * links that id to the Aliyun meeting code and UUID. Lookups that take both id and code need both
 * to match the same record. getAliMeetingInfo returns the local record id, not anything from
 * Aliyun.
 */
public interface IAliMeetingService extends IBaseService {

    /**
     * 同步参会人到阿里云
     *
     * @param meetingPersonList 参会人列
     * @return 是否同步成功
     * @throws Exception
     */
    Boolean syncMeetingPersonToAliyun(List<SysOrgPerson> meetingPersonList) throws Exception;

    /**
     * 创建云会议
     *
     * @param fdAliCreatorId  创建者ID
     * @param fdMeetingId     EKP会议ID
     * @param fdMeetingName   会议名称
     * @param meetingPersonList  参会人列表
     * @return 是否创建成功
     * @throws Exception
     */
    Boolean createAliyunMeeting(String fdAliCreatorId, String fdMeetingId,String fdMeetingName,List<SysOrgElement> meetingPersonList) throws Exception;

    /**
     * 加入会议
     *
     * @param fdMeetingId   EKP会议ID
     * @param fdMeetingCode 阿里云会议码
     * @return 会议信息
     * @throws Exception
     */
    JSON joinAliyunMeeting(String fdMeetingId, String fdMeetingCode) throws Exception;

    /**
     * 根据EKP会议ID查询阿里云会议
     *
     * @param fdMeetingId   EKP会议ID
     * @return 阿里云会议
     * @throws Exception
     */
    AliMeeting findByMeetingId(String fdMeetingId) throws Exception;

    /**
     * 根据EKP会议ID和阿里云会议码查询阿里云会议
     *
     * @param fdMeetingId   EKP会议ID
     * @param fdMeetingCode 阿里云会议码
     * @return 阿里云会议
     * @throws Exception
     */
    AliMeeting findByMeetingIdAndMeetingCode(String fdMeetingId, String fdMeetingCode) throws Exception;

    /**
     * 查询阿里云会议码
     *
     * @param fdMeetingId EKP会议ID
     * @return 阿里云会议码
     * @throws Exception
     */
    String getAliMeetingCode(String fdMeetingId) throws Exception;

    /**
     * 获取阿里视频会议信息ID
     *
     * @param fdMeetingId EKP会议ID
     * @return 阿里视频会议信息ID，未找到时为空串
     */
    String getAliMeetingInfo(String fdMeetingId) throws Exception;

    /**
     * 更新阿里视频会议信息
     *
     * @param meetingInfo 会议信息
     * @return 是否更新成功
     * @throws Exception
     */
    public boolean updateAliMeetingInfo(String meetingInfo) throws Exception;

    /**
     * 根据EKP会议ID更新阿里视频会议信息
     *
     * @param fdMeetingId EKP会议ID
     * @param meetingPersons  参会人员
     * @return 是否更新成功
     * @throws Exception
     */
    public boolean updateAliMeetingInfoByMeetingId(String fdMeetingId,List<SysOrgElement> meetingPersons) throws Exception;
}
