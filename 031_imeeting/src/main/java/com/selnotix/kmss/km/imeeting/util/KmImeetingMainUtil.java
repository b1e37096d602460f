/*
 * Helper routines for the meeting module. They fill a model from "i."-prefixed request parameters,
 * following the data dictionary. They narrow caller-supplied HQLInfo queries to meetings the
 * current user has approved or must approve, meetings held in the next seven days, or meetings the
 * user joined. They also decide whether the user is a workflow handler or may view feedback.
 * Services are fetched from Spring on first use and kept in static fields that the methods read
 * through the getters. The query builders change the passed HQLInfo in place and also return it,
 * so a where block the caller set first gets the new filter joined onto it.
 */
package com.selnotix.kmss.km.imeeting.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingConfig;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainFeedbackService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class KmImeetingMainUtil {

	/**
	 * Cached service beans; each stays null until its getter first runs, then holds the bean found
	 * by name in Spring.
	 */
	private static IKmImeetingMainService kmImeetingMainService;
	private static ISysOrgCoreService sysOrgCoreService;
	private static IKmImeetingMainFeedbackService feedbackService;
	private static ProcessExecuteService processExecuteService;

	public static IKmImeetingMainService getKmImeetingMainService() {
		if (kmImeetingMainService == null) {
			kmImeetingMainService = (IKmImeetingMainService) SpringBeanUtil
					.getBean("kmImeetingMainService");
		}
		return kmImeetingMainService;
	}

	/**
	 * 组织架构服务
	 * 
	 * @return
	 */
	public static ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	public static IKmImeetingMainFeedbackService getFeedbackService() {
		if (feedbackService == null) {
			feedbackService = (IKmImeetingMainFeedbackService) SpringBeanUtil
					.getBean("kmImeetingMainFeedbackService");
		}
		return feedbackService;
	}
	protected static ProcessExecuteService getProcessExecuteService() {
		if (processExecuteService == null) {
			processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteServiceTarget");
		}
		return processExecuteService;
	}

	/**
	 * Copies request parameters named "i.<property>" into the model, using only the first value of
	 * each. For example, "i.fdName"=["Weekly"] sets fdName to "Weekly", while a bare "i." key or a
	 * blank first value is ignored.
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext request) throws Exception {
		if (request.getParameterMap() == null) {
			return;
		}
		String modelName = ModelUtil.getModelClassName(model);
		SysDataDict dataDict = SysDataDict.getInstance();
		// Assumes the data dictionary knows the model class; its property map decides which
		// parameters are accepted and how they are converted.
		Map<String, SysDictCommonProperty> propMap = dataDict.getModel(
				modelName).getPropertyMap();
		Iterator it = request.getParameterMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) it
					.next();
			String key = entry.getKey();
			if (key.length() < 3 || !key.startsWith("i."))
				continue;
			String[] values = entry.getValue();
			if (values == null || values.length == 0
					|| StringUtil.isNull(values[0]))
				continue;
			String propName = key.substring(2);
			// 属性只读时，不处理，保护数据安全
			if (!PropertyUtils.isWriteable(model, propName))
				continue;
			SysDictCommonProperty prop = propMap.get(propName);
			// A parameter is applied only when the dictionary lists the property as not read-only
			// and displayable, on top of the bean having a setter.
			if (prop != null && !prop.isReadOnly() && prop.isCanDisplay()) {
				if (prop instanceof SysDictSimpleProperty) {
					// Simple properties are set from the raw string, leaving type conversion to
					// BeanUtils.
					BeanUtils.copyProperty(model, propName, values[0]);
				} else if (prop instanceof SysDictModelProperty) {
					// Reference properties hold another entity, so the parameter is taken as its
					// primary key and loaded through the service bean the dictionary names for the
					// target type. With no dictionary entry or no service, the parameter is
					// dropped.
					SysDictModel dictModel = dataDict.getModel(prop.getType());
					if (dictModel == null)
						continue;
					IBaseService service = null;
					String beanName = dictModel.getServiceBean();
					if (StringUtil.isNotNull(beanName)) {
						service = (IBaseService) SpringBeanUtil.getBean(beanName);
					}
					if (service == null)
						continue;
					IBaseModel value = service.findByPrimaryKey(values[0]);
					BeanUtils.copyProperty(model, propName, value);
				}
			}
		}
	}

	/**
	 * Limits hqlInfo to meetings the current user has already approved or is currently asked to
	 * approve. It first runs two id queries, then adds an IN condition on fdId.
	 */
	public static HQLInfo bulidApprovalForMeHql(HQLInfo hqlInfo) throws Exception{
		// 我已审批的
		String selectBlock = "kmImeetingMain.fdId";
		HQLInfo approvedHqlInfo  = new HQLInfo();
		approvedHqlInfo.setSelectBlock(selectBlock);
		SysFlowUtil.buildLimitBlockForMyApproved("kmImeetingMain",approvedHqlInfo);
		List approvedIds = getKmImeetingMainService().findValue(approvedHqlInfo);
		// 待我审批的
		HQLInfo approvalHqlInfo  = new HQLInfo();
		approvalHqlInfo.setSelectBlock(selectBlock);
		SysFlowUtil.buildLimitBlockForMyApproval("kmImeetingMain",approvalHqlInfo);
		List approvalIds = getKmImeetingMainService().findValue(approvalHqlInfo);
		//将我已处理的和待我审批的放到一起
		List allIds = approvalIds;
		// Joins the two id lists so one IN clause covers both approved and pending meetings.
		ArrayUtil.concatTwoList(approvedIds, allIds);
		if (allIds != null && !allIds.isEmpty()) {
			// 拼接hql
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					HQLUtil.buildLogicIN("kmImeetingMain.fdId", allIds));
			hqlInfo.setWhereBlock(whereBlock);
		}else {
			// With no matching ids, the caller's where block is replaced rather than extended by a
			// condition that is never true, so the query returns no rows.
			String whereBlock = "1 = 2";
			hqlInfo.setWhereBlock(whereBlock);
		}
		return hqlInfo;
	}

	/**
	 * 即将召开的会议处理
	 * @param hqlInfo
	 * @return
	 */
	public static HQLInfo buildComingMeetingHql(HQLInfo hqlInfo) throws Exception{
		// Formatting and re-parsing the current time drops the milliseconds, so both bounds are
		// whole seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		Date nowTime = sdf.parse(sdf.format(new Date()));
		String whereBlock = hqlInfo.getWhereBlock();
		Calendar cBegin = Calendar.getInstance();
		cBegin.setTime(nowTime);
		Date beginDay = cBegin.getTime();
		Calendar cEnd = Calendar.getInstance();
		cEnd.setTime(nowTime);
		// The window runs from now to the same clock time seven days later; a call at 09:30:15
		// covers hold dates up to 09:30:15 a week on.
		cEnd.add(Calendar.DATE, 7);
		Date endDay = cEnd.getTime();
		// Keeps only meetings whose docStatus is '30' and whose hold date falls inside the window;
		// the bounds go in as named parameters rather than as text.
		whereBlock = StringUtil.linkString(whereBlock, " and"," (kmImeetingMain.fdHoldDate BETWEEN " +
				":beginDate  and :endDate) and kmImeetingMain.docStatus = '30'");
		hqlInfo.setParameter("beginDate",beginDay);
		hqlInfo.setParameter("endDate",endDay);
		hqlInfo.setWhereBlock(whereBlock);
		return hqlInfo;
	}

	/**
	 * 我参与的会议
	 * @param hqlInfo
	 * @return
	 */
	public static HQLInfo buildMyJoinedHQL(HQLInfo hqlInfo) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		Date nowTime = sdf.parse(sdf.format(new Date()));
		String whereBlock = hqlInfo.getWhereBlock();
		// Collects the distinct meeting ids of feedback the current user created with operate type
		// '01'. Only those meetings whose hold date is not after now are then kept.
		HQLInfo feedbackHql = new HQLInfo();
		feedbackHql.setDistinctType(1);
		feedbackHql.setSelectBlock("kmImeetingMainFeedback.fdMeeting.fdId");
		feedbackHql.setWhereBlock("kmImeetingMainFeedback.docCreator.fdId = :fdCurUserId " +
				"and kmImeetingMainFeedback.fdOperateType = '01'");
		feedbackHql.setParameter("fdCurUserId", UserUtil.getKMSSUser().getUserId());
		List<String> meetingIds = getFeedbackService().findList(feedbackHql);
		if (meetingIds != null && !meetingIds.isEmpty()) {
			whereBlock= StringUtil.linkString(whereBlock, " and ",
					HQLUtil.buildLogicIN("kmImeetingMain.fdId", meetingIds) + " and kmImeetingMain.fdHoldDate <= :nowTime");
			hqlInfo.setParameter("nowTime", nowTime);
			hqlInfo.setWhereBlock(whereBlock);
		}else{
			// No such feedback means no joined meetings, so the where block becomes an
			// always-false condition and any earlier filter is discarded.
			hqlInfo.setWhereBlock("1 = 2");
		}
		return hqlInfo;
	}

	/**
	 * 判断当前用户是否为该流程的当前处理人或历史处理人
	 * @param fdModelId
	 * @return
	 * @throws Exception
	 */
	public static boolean checkIsProcessHandler (String fdModelId) throws Exception {
		// True when the process instance loaded for this model id marks the current user as its
		// handler or a past handler; a missing instance counts as false.
		ProcessInstanceInfo processInstanceInfo = getProcessExecuteService().load(fdModelId);
		if (processInstanceInfo != null){
			if(!processInstanceInfo.isHandler() && !processInstanceInfo.isHistoryhandler()){
				return false;
			}else{
				return true;
			}
		}else{
			return false ;
		}

	}


	/**
	 * 判断当前用户是否可以查看反馈信息（依据权限配置）
	 * @param fdMeetingId
	 * @return
	 * @throws Exception
	 */
	public static Boolean isCanLookFeedback(String fdMeetingId) throws Exception {
		//如果是管理员直接返回
		if (UserUtil.getKMSSUser().isAdmin()) {
			return Boolean.TRUE;
		}
		// Admins have already passed; everyone else starts denied and needs a match from the
		// configured viewer codes.
		Boolean flag = Boolean.FALSE;
		// 获取反馈信息的系统配置
		KmImeetingConfig kmImeetingConfig = new KmImeetingConfig();
		KmImeetingMain kmImeetingMain = (KmImeetingMain) getKmImeetingMainService().
				findByPrimaryKey(fdMeetingId, KmImeetingMain.class, true);
		String currentUserId = UserUtil.getKMSSUser().getUserId();
		// The setting is a ";"-separated list of codes: "1" creator, "2" host, "3" summary input
		// person. For "1;3" and a user who is only the summary input person, "1" fails, "3"
		// matches and the loop stops.
		String feedbackPersons = kmImeetingConfig.getFeedbackViewPerson();
		if (StringUtil.isNotNull(feedbackPersons)) {
			//获取可查看人信息
			String[] personArray = feedbackPersons.split(";");
			for (int i = 0; i < personArray.length; i++) {
				if ("1".equals(personArray[i])) {
					//创建人
					if (currentUserId.equals(kmImeetingMain.getDocCreator().getFdId())) {
						flag = Boolean.TRUE;
						break;
					}
				} else if ("2".equals(personArray[i])) {
					//主持人
					SysOrgPerson fdHost = kmImeetingMain.getFdHost();
					if (fdHost != null) {
						if (currentUserId.equals(fdHost.getFdId())) {
							flag = Boolean.TRUE;
							break;
						}
					}
				} else if ("3".equals(personArray[i])) {
					//总结填写人
					SysOrgElement summaryer = kmImeetingMain.getFdSummaryInputPerson();
					if ( summaryer != null ) {
						if (currentUserId.equals(summaryer.getFdId())) {
							flag = Boolean.TRUE;
							break;
						}
					}
				}
			}
			// Meeting readers are checked only if no role code matched, after expanding them to
			// person ids, and only when the setting is non-empty. An empty setting leaves
			// non-admins denied.
			if (!flag) {
				//会议查阅人
				List readers =  kmImeetingMain.getAuthReaders();
				List<String> readersIds =  getSysOrgCoreService().expandToPersonIds(readers);
				if (readersIds.contains(currentUserId)) {
					flag = Boolean.TRUE;
				}
			}
		}

		return flag;
	}
}
