package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresMainRefuceForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresSelectForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 会议资源服务类接口
 * 
 * 
 */
public interface IKmMeetingresMainService extends IExtendDataService{

	/**
	 * 资源分配保存提交
	 * @param id
	 * @param drawTime
	 * @param reqCxt
	 * @throws Exception
	 */
	public abstract String updateDrawTime(String[] id, String drawTime, RequestContext reqCxt) throws Exception;

	/**
	 * Counterpart of updateDrawTime: records one return time for every resource id in the array.
	 */
	public abstract void updateReturnTime(String[] id, String returnTime, RequestContext requestContext) throws Exception;

	/**
	 * Saves the refusal reason carried by the form; referUrl is passed along with it.
	 */
	public abstract void updateRefuceReason(KmMeetingresMainRefuceForm kmMeetingresMainRefuceForm, String referUrl) throws Exception;

	/**
	 * 创建基于机构树和日期的统计报表
	 * @param unitIds
	 * @param month
	 * @throws Exception
	 */
	public abstract String createReportByUnitMon(String unitIds, String month) throws Exception;

	/**
	 * 创建会议资源使用统计报表
	 * @param ids
	 * @param units
	 * @throws Exception
	 */
	public abstract String createReportByMon(String ids, String units) throws Exception;

	/**
	 * 查询可用会议资源
	 * @param meetingresSelectForm
	 * @param request
	 * @return
	 */
	public abstract List findSelectFreeList(KmMeetingresSelectForm meetingresSelectForm, HttpServletRequest request) throws Exception;

	/**
	 * 检测是否存在多个会议选择了同一个会议资源
	 * @param resourceId
	 * @return
	 * @throws Exception
	 */
	public abstract List checkResourceConfict(String resourceId) throws Exception;

	/**
	 * 归还会议资源定时任务
	 * @param job
	 * @throws Exception
	 */
	public void resourceReturnAwoke(SysQuartzJobContext job) throws Exception;

	/**
	 * 处理未指定会议资料管理员的逻辑
	 * @throws Exception
	 */
	public abstract void noKeeperProcess() throws Exception;

	/**
	 * 选择会议资源时,验证是否选中重复的资源
	 * @param ids
	 * @return
	 */
	public abstract String validateRepeatResource(String[] ids) throws Exception;

	/**
	 * Unlike findSelectFreeList, this returns a Map rather than a List, so callers read results by
	 * key.
	 */
	public abstract Map findSelectAllList(KmMeetingresSelectForm summaryForm, HttpServletRequest request) throws Exception;

	/**
	 * Returns a Map like findSelectAllList, but built from the extra selection data.
	 */
	public abstract Map findSelectExtraList(KmMeetingresSelectForm summaryForm,HttpServletRequest request) throws Exception;

	/**
	 * List variant of findSelectExtraList, parallel to findSelectFreeList.
	 */
	public abstract List findSelectFreeExtraList(KmMeetingresSelectForm selectForm,HttpServletRequest request) throws Exception;

}
