package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainCancelForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainHastenForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Main meeting service. Methods taking SysQuartzJobContext are scheduled jobs, and the cache
 * methods hold values across the cluster for download links.
 */
public interface IKmImeetingMainService extends IExtendDataService {
	
	/**
	 * 发送会议通知
	 * 
	 * @param kmImeetingMain
	 */
	public void saveSendMeetingNotify(KmImeetingMain kmImeetingMain)
			throws Exception;
	/**
	 * 发送催办通知
	 * @param kmImeetingMain
	 * @param hastenForm
	 * @throws Exception
	 */
	public void saveHastenMeeting(KmImeetingMain kmImeetingMain,KmImeetingMainHastenForm hastenForm) throws Exception;
	
	/**
	 * 会议被取消后修改会议内容
	 * @param mainModel
	 * @param cancelForm
	 * @throws Exception
	 */
	public void updateCancelMeeting(KmImeetingMain mainModel,KmImeetingMainCancelForm cancelForm) throws Exception;

  /**
	 * 获取参会人（主持人、参会人、列席人、与会领导）
	 * @param mainModel
	 * @return
	 * @throws Exception
	 */
	public List<SysOrgElement> getAllAttendPersons(KmImeetingMain mainModel)
			throws Exception;

	/**
	 * 获取阅读人
	 * @return
	 */
	public List<SysOrgElement> getViewSumPersons(KmImeetingMain mainModel) throws Exception;

	/**
	 * 会议申请草稿、会议议题草稿超过多长时间删除Task
	 * 
	 * @param sysQuartzJobContext
	 * @throws Exception
	 */
	public void deleteExpiredTodo(SysQuartzJobContext sysQuartzJobContext)
			throws Exception;

	/**
	 * 发送督促上传附件的待办
	 * @param sysQuartzJobContext
	 * @throws Exception
	 */
	public void sendHastenUploadAttTodo(SysQuartzJobContext sysQuartzJobContext) throws Exception;
	
	/**
	 * 定时检查当前会议状态是否为“取消”
	 * @param sysQuartzJobContext
	 * @throws Exception
	 */
	public void checkIsCancel(SysQuartzJobContext sysQuartzJobContext)
			throws Exception;

	/**
	 * 将会议信息同步到日程和日历
	 */
	public void synchroInQuart(SysQuartzJobContext sysQuartzJobContext) throws Exception;

	/**
	 * Scheduled job taking a quartz context, declared separately from deleteExpiredTodo, which
	 * handles meeting and topic drafts.
	 */
	public void deleteMeetingExpiredTodo(SysQuartzJobContext quartzJobContext) throws Exception;

	/**
	 * 查询使用旧模板的会议，将其更改为新模板
	 * @param oldTemplateId
	 * @param newTemplateId
	 * @throws Exception
	 */
	public int updateDucmentTemplate(String oldTemplateId,String newTemplateId)throws Exception;
	
	/**
	 * 判断场所和设备是否空闲
	 * 
	 * @param request
	 * @throws Exception
	 */
	public List<Map<String, Object>> checkFree(RequestContext request) throws Exception;

	/**
	 * 根据会议方案更新设备、材料、其他
	 * 
	 * @param imeetingMainForm
	 * @param request
	 */
	public void updateEmcc(KmImeetingMainForm imeetingMainForm, RequestContext request) throws Exception;

	/**
	 * 提前结束会议
	 * 
	 * @param mainModel
	 * @throws Exception
	 */
	public void updateEarlyEndMeeting(KmImeetingMain mainModel)
			throws Exception;
	
	/**
	 * 将rtf、gao、watermark流转换为String 存放到Map
	 * @param request
	 * @throws Exception
	 */
	public String putToKmImeetingList(HttpServletRequest request) throws Exception;
	
	/**
	 * 获取：列表流转换为String 存放到Map
	 * @param request
	 * @throws Exception
	 */
	public List getKmImeetingList(HttpServletRequest request) throws Exception;
	
	/**
	 * 集群环境下缓存某一个对象,用于链接下载
	 * @param key
	 * @param strValue
	 */
	public void setCache(String key, String strValue) throws Exception;
	
	/**
	 * 从集群环境缓存中获取对象,用于链接下载
	 * @param key
	 * @return
	 */
	public Object getCache(String key) throws Exception;
	
	/**
	 * 从集群环境缓存中清除对象,用于链接下载
	 * @param key
	 * @return
	 */
	public void cleanCacheByKey(String key) throws Exception;
	

	/**
	 * 构建会议的查询条件
	 * @param request
	 */
	public HQLInfo buildImeetingHql(RequestContext request) throws Exception;
	
	/**
	 * 构建范围外会议的查询条件
	 * @param request
	 * @throws Exception
	 */
	public HQLInfo buildImeetingRangeHql(RequestContext request) throws Exception;
	
	/**
	 * 获取普通会议
	 * 
	 * @param request
	 * @param isPrivate 是否私有
	 * @throws Exception
	 */
	public List<KmImeetingMain> findNormalMain(RequestContext request, Boolean isPrivate) throws Exception;

	/**
	 * 获取范围外的普通会议
	 * 
	 * @param request
	 * @param canReadAll 是否能阅读所有会议
	 * @throws Exception
	 */
	public List<KmImeetingMain> findRangeMain(RequestContext request, Boolean canReadAll) throws Exception;

	/**
	 * 获取与会的普通会议
	 * 
	 * @param request
	 * @throws Exception
	 */
	public List<KmImeetingMain> findMyNormalMain(RequestContext request) throws Exception;

	/**
	 * 获取范围外与会的普通会议
	 * 
	 * @param request
	 * @throws Exception
	 */
	public List<KmImeetingMain> findMyRangeMain(RequestContext request) throws Exception;

	/**
	 * 获取视频会议的Portlet
	 * 
	 * @param request
	 * @throws Exception
	 */
	public Map<String, ?> listPortlet(RequestContext request) throws Exception;
	

	/**
	 * 获取普通会议列表
	 * 
	 * @param request
	 * @throws Exception
	 */
	public List<KmImeetingMain> findKmIMeetingMain(RequestContext request,
                                                   Boolean checkCurrent) throws Exception;	
	
	/**
	 * Takes no checkCurrent flag, unlike findKmIMeetingMain.
	 */
	public List<KmImeetingMain> findKmIMeetingListMain(RequestContext request) throws Exception;
	/**
	 * 按议程获取反馈列表
	 * 
	 * @param meetingId
	 * @param agendaId
	 * @param isConf
	 * @throws Exception
	 */
	public List findFeedBackByAgenda(String meetingId, String agendaId,
                                     Boolean isConf) throws Exception;

	/**
	 * 不同类型的到场人员
	 * @param unitId
	 * @param countType
	 * @param start
	 * @param end
	 * @return
	 * @throws Exception
	 */
	Integer getAttendStatCount(String unitId,String countType,Date start,Date end) throws Exception;
	
	/**
	 * 同步到博恩的信息
	 * 
	 * @param main
	 * @throws Exception
	 */
	public void addSyncToBoen(KmImeetingMain main) throws Exception;
	
	/**
	 * Update counterpart of addSyncToBoen, for a meeting already synced.
	 */
	public void updateSyncToBoen(KmImeetingMain main) throws Exception;
	
	/**
	 * 从博恩同步参会信息
	 * @param main
	 * @return
	 * @throws Exception
	 */
	public String addAttFromBoen(KmImeetingMain main) throws Exception;
	
	/**
	 * 用于博恩的会议同步测试（同步参会状态）
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public String addAttFromBoenTest(HttpServletRequest request) throws Exception;
	
	/**
	 * 从博恩同步会议参会信息
	 * 
	 * @param sysQuartzJobContext
	 * @throws Exception
	 */
	public void syncAttFromBoen(SysQuartzJobContext sysQuartzJobContext) throws Exception;
	
	/**
	 * 与博恩同步，更新会议开始状态
	 * @param main
	 * @return
	 * @throws Exception
	 */
	public String updateBeginMeeting(KmImeetingMain main) throws Exception;
	
	/**
	 * 与博恩同步创建会议
	 * @param jobContext
	 */
	public void syncMeetingToBoen(SysQuartzJobContext jobContext) throws Exception;

	/**
	 * Syncs one meeting to Kk and returns the outcome as a String.
	 */
	public String addSyncToKk(KmImeetingMain kmImeetingMain) throws Exception;

	/**
	 * Scheduled job form of the Kk sync, driven by a quartz job context.
	 */
	public void syncMeetingToKk(SysQuartzJobContext jobContext) throws Exception;

	/**
	 * Decides for one meeting whether its Kk video can be entered. The result is a Boolean
	 * wrapper.
	 */
	public Boolean canEnterKkVedio(KmImeetingMain kmImeetingMain) throws Exception;

	/**
	 * 获取会议纪要阅读人ID对象
	 * @param kmImeetingMain
	 * @return
	 * @throws Exception
	 */
	public List<SysOrgElement> getSummaryNotifyPerson(KmImeetingMain kmImeetingMain) throws Exception;
	
	/**
	 * 检查会议是否修改或删除
	 * @param kmImeetingMain
	 * @return
	 */
	public String getChangeType(KmImeetingMain kmImeetingMain);
	
	/**
	 * 获取旧会议修改之前的一些对象的Id的字符串
	 * @param kmImeetingMain
	 * @param elementIds
	 * @return
	 */
	public String getOldMeetingObjIds(KmImeetingMain kmImeetingMain,
			String elementIds);
	
	/**
	 * 定时检查是否需要同步到日程
	 * @param context
	 * @throws Exception
	 */
	public void syncMeetingToSchedule(SysQuartzJobContext context)
			throws Exception;

}
