package com.selnotix.kmss.km.imeeting.synchro.interfaces;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会议同步SPI扩展提供者
 * 
 * 若要实现会议数据的同步功能，需要实现此接口，实现发布会议、更新会议、取消会议的操作。
 * 
 */
public interface IMeetingSynchroProvider {
	/**
	 * 发布会议。由于第三方会议通知的唯一标识不可知，所以通过此接口返回第三方会议通知的唯一标识
	 * 
	 * @return 返回此会议在第三方的唯一标识
	 * @param meeting
	 *            要发布到外部系统的会议通知
	 */
	public String sendMeeting(SynchroCommonMetting meeting) throws Exception;

	/**
	 * 更新会议
	 * 
	 * @param meetingId
	 *            第三方会议通知的唯一标识
	 * @param meeting
	 *            要更新的会议
	 */
	public void updateMeeting(String meetingId, SynchroCommonMetting meeting)
			throws Exception;

	/**
	 * 取消会议
	 * 
	 * @param meetingId
	 *            第三方会议通知的唯一标识
	 * @param meeting
	 *            要取消的会议
	 */
	public void cancelMeeting(String meetingId, SynchroCommonMetting meeting,
			String cancelReason) throws Exception;

	/**
	 * 删除会议
	 * 
	 * @param meetingId
	 *            第三方会议通知的唯一标识
	 * @param meeting
	 *            要删除的会议
	 */
	public void deleteMeeting(String meetingId, SynchroCommonMetting meeting)
			throws Exception;

	/**
	 * 获取参会人员对指定会议的响应状态
	 * 
	 * @param meetingId
	 *            会议ID
	 * @param personId
	 *            参会人员ID
	 */
	public Map<String, IMeetingResponseType> getMeetingResponse(
			String meetingId, String personId);

	/**
	 * 获取指定会议的所有参会人员的响应状态
	 * 
	 * @param meetingId
	 *            会议ID
	 * @return 会议的所有参会人员的响应状态
	 */
	public List<SynchroMeetingResponse> getMeetingResponseList(
			String meetingId, String desc);

	/**
	 * 是否启用同步
	 */
	public boolean isSynchroEnable() throws Exception;

	/**
	 * 获取指定参会人员的会议安排
	 * 
	 * @param personId
	 *            参会人员ID
	 * @param newDate
	 *            同步开始时间
	 * @return 指定参会人员的会议安排
	 */
	public List<SynchroCommonMetting> getMeetings(String personId, Date newDate)
			throws Exception;

	/**
	 * 获取所有需要同步的人员
	 * 
	 * @return 会议参会人员ID列表
	 */
	public List<String> getPersonIdsToSyncro();

	/**
	 * 选中人员是否需要同步
	 * 
	 * @param personId
	 *            人员ID
	 */
	public boolean isNeedSyncro(String personId);

	/**
	 * 获取已经删除的第三方服务器的日程列表
	 * 
	 * @param personId
	 *            人员ID
	 * @return 已经删除的日程ID列表
	 */
	public List<String> getDeletedMeetings(String personId, Date newDate)
			throws Exception;

	/**
	 * 构造新的实例
	 * 
	 * @param meetingMainId
	 *            会议ID
	 * @return IMeetingSynchroProvider
	 */
	public IMeetingSynchroProvider getNewInstance(String meetingMainId);

	/** The answers of the given persons to their meetings there, one map a meeting. */
	public List<Map<String, Object>> getMeetingsResponse(Set<String> personIds) throws Exception;
}
