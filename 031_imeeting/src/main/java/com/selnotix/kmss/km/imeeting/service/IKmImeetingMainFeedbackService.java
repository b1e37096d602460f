package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingAgenda;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMainFeedback;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Feedback records are kept per person and meeting. Counts come back as Long, and exports use
 * Apache POI's HSSF, the legacy .xls format.
 */
public interface IKmImeetingMainFeedbackService extends IBaseService {

	/**
	 * 保存反馈信息
	 * 
	 * @param mainModel
	 * @throws Exception
	 */
	void saveFeedbacks(KmImeetingMain mainModel) throws Exception;

	/**
	 * 删除反馈
	 * 
	 * @param mainModel
	 * @throws Exception
	 */
	void deleteFeedbacks(KmImeetingMain mainModel) throws Exception;

	/**
	 * 根据人员Id获取该人员在会议中的反馈类型
	 * 
	 * @param elementId
	 * @param meetingId
	 * @return
	 */
	String getOptTypeByPerson(String elementId, String meetingId)
			throws Exception;

	/**
	 * 查询反馈情况，得到旁听、请假等人员
	 * 
	 * @throws Exception
	 */
	List<SysOrgElement> getPersonsByOptType(String optType, String meetingId)
			throws Exception;

	/**
	 * 查询反馈情况，得到旁听、请假等人员
	 * 
	 * @throws Exception
	 */
	List<String> getPersonIdsByOptType(String optType, String meetingId)
			throws Exception;

	/**
	 * @param fdModelId
	 * @throws Exception
	 */
	Long getCountByMeetingAndType(String fdModelId,String feedbackType)
			throws Exception;
	
	/**
	 * @param fdModelId
	 * @throws Exception
	 */
	Long getAttendCountByMeeting(String fdModelId)
			throws Exception;
	
	/**
	 * @param fdModelId
	 * @throws Exception
	 */
	Long getUnAttendCountByMeeting(String fdModelId)
			throws Exception;
	
	/**
	 * @param fdModelId
	 * @throws Exception
	 */
	Long getFeedbackCountByMeeting(String fdModelId)
			throws Exception;

	/**
	 * 将会议反馈信息以excel导出
	 * 
	 * @param mainModel
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getFeedBackExport(KmImeetingMain mainModel,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception;

	/**
	 * 获取反馈不同数据s
	 * 		@param fdModelId
	 * 		@param feedbackType 等于Empty表示情况下查询所有类型的反馈
	 * 		@return 该议题反馈情况
	 * @throws Exception
	 */
	List findFeedBackByType(String fdModelId, String feedbackType,String unitId, String fdAgendaId) throws Exception;

	/**
	 * 议题审批页面的议题反馈列表，按审批身份区分查询
	 */
	List findFeedBackByRole(String unitId, String meetingId, KmImeetingAgenda agenda,String fbType,boolean deputy) throws Exception;

	/**
	 * 获取与会单位签到信息，列表内容查询
	 * @return 与会部门以及到会数量情况
	 */
	List<KmImeetingMainFeedback> findSignByMeetingIdAndUnitId(String meetingId,String unitId)
			throws Exception;

	/**
	 * 获取未签到或未签到参会人员列表
	 *
	 * @param meetingId
	 * @return
	 * @throws Exception
	 */
	List<KmImeetingMainFeedback> findToSysAttend(String meetingId)
			throws Exception;

	/**
	 * 获取已签到未参会人员列表
	 *
	 * @param meetingId
	 * @return
	 * @throws Exception
	 */
	List<KmImeetingMainFeedback> findToSignAndAttened(String meetingId)
			throws Exception;
	
	/**
	 * 按人员和会议查询反馈记录
	 * @param userId
	 * @param meetingId
	 * @throws Exception
	 */
	List<KmImeetingMainFeedback> findFeedbackByUserIdAndMeetingId(String userId,String meetingId) throws Exception;

	/**
	 * Takes a single meeting, unlike the quartz job of the same name in the main service, which
	 * takes a job context.
	 */
	void syncMeetingToSchedule(KmImeetingMain kmImeetingMain) throws Exception;

	/**
	 * Looks up one feedback record for one org element id within the record with id main_id.
	 */
	public KmImeetingMainFeedback findFeedBackByElement(String fdElementId, String main_id) throws Exception;

	/**
	 * Adds a feedback of the given type for one org element on the meeting.
	 */
	void addFeedBack(KmImeetingMain kmImeetingMain, SysOrgElement elem, String feedBackType) throws Exception;

	/**
	 * Returns the feedback information of one meeting as a JSON array.
	 */
	JSONArray getFeedbackInfo(String meetingId) throws Exception;

    /**
     * Unlike getFeedBackExport, which takes the response, this returns the workbook and leaves
     * writing it to the caller. An HSSF sheet holds at most 65,536 rows.
     */
    public HSSFWorkbook exportFeedbacks(String fdId) throws Exception;

	/**
	 * 获取会议的反馈单位
	 * @param meetingId
	 * @throws Exception
	 */
    List<String> findFeedBackUnitId(String meetingId) throws Exception;
}
