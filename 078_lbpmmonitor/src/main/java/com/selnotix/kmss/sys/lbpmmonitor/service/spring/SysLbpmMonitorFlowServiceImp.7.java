package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实现工作流实例监控功能
 *
 */
@SuppressWarnings("unused")
public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp implements ISysLbpmMonitorFlowService {

	private static final Log logger = LogFactory.getLog(SysLbpmMonitorFlowServiceImp.class);
	private ILbpmProcessService lbpmProcessService;
	private ProcessServiceManager processServiceManager;
	private AccessManager accessManager;

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService#getExpired(com.selnotix.kmss.common.actions.RequestContext, com.selnotix.kmss.common.dao.HQLInfo)
	 */
	@Override
	public Page getExpired(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		List<String> expiredProcessIds = getExpired();
		if (expiredProcessIds.isEmpty()) {
            //没有超时的流程
            return Page.getEmptyPage();
        }

		// This replaces any where block the caller set, so only the expired ids filter the page.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", expiredProcessIds));
		Page page = findPage(requestInfo, hqlInfo);
		List<String> expiredProcessIdsList = new ArrayList<String>();
		for (Iterator iterator = page.getList().iterator(); iterator.hasNext();) {
			LbpmProcess process = (LbpmProcess) iterator.next();
			expiredProcessIdsList.add(process.getFdId());
		}

		// Node and timing details are computed only for processes on the current page, not for the
		// whole expired set.
		List<String> expiredNode = getExpiredNode(expiredProcessIdsList);
		Map<String, Map<String, String>> expiredInfo = getExpiredInfo(expiredProcessIdsList, expiredNode);

		requestInfo.setAttribute("arrivalTimeMap", expiredInfo.get("arrivalTimeMap")); // 到达时间
		requestInfo.setAttribute("timeLimitMap", expiredInfo.get("timeLimitMap")); //时限设置
		requestInfo.setAttribute("timeoutMap", expiredInfo.get("timeoutMap")); //超时时长
		return page;
	}
	/**
	 * A process counts as expired when an unfinished workitem has a quartz row for the
	 * day-of-notify listener with fdTimes above zero. Deleted processes are left out.
	 */
	private List<String> getExpired() throws Exception {
		String hql = "select distinct(lbpmHistoryWorkitem.fdProcess.fdId)"
				+ " from LbpmHistoryWorkitem lbpmHistoryWorkitem,LbpmQuartz lbpmQuartz"
				+ " where lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdId"
				+ " and lbpmQuartz.fdListenerId =:listenerId and lbpmQuartz.fdTimes > 0"
				+ " and lbpmHistoryWorkitem.fdFinishDate is null "
				+ " and lbpmHistoryWorkitem.fdProcess.docDeleteFlag=0 ";
		List<String> expiredProcessIds = (List<String>) lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql).setString("listenerId","lbpmDayOfNotifyListener").list();
		return expiredProcessIds;
	}

	private List<String> getExpiredNode(List<String> expiredProcessIds) throws Exception {
		String hql = "select distinct(lbpmHistoryWorkitem.fdNode.fdId)"
				+ " from LbpmHistoryWorkitem lbpmHistoryWorkitem,LbpmQuartz lbpmQuartz"
				+ " where lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdId"
				+ " and lbpmQuartz.fdListenerId =:listenerId and lbpmQuartz.fdTimes > 0"
				+ " and lbpmHistoryWorkitem.fdFinishDate is null";
		// An empty or null list drops the process filter, so the query then covers every process.
		if (expiredProcessIds != null && !expiredProcessIds.isEmpty()) {
			hql += " and " + HQLUtil.buildLogicIN("lbpmHistoryWorkitem.fdProcess.fdId", expiredProcessIds);
		}
		List<String> expiredNodeIds = (List<String>) lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql).setString("listenerId","lbpmDayOfNotifyListener").list();
		return expiredNodeIds;
	}

	private List<String> getExpireQuartz(List<String> expiredProcessIds) throws Exception {
		String hql = "select distinct(lbpmQuartz.fdId)"
				+ " from LbpmHistoryWorkitem lbpmHistoryWorkitem,LbpmQuartz lbpmQuartz"
				+ " where lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdId"
				+ " and lbpmQuartz.fdListenerId =:listenerId and lbpmQuartz.fdTimes > 0"
				+ " and lbpmHistoryWorkitem.fdFinishDate is null";
		if (expiredProcessIds != null && !expiredProcessIds.isEmpty()) {
			hql += " and " + HQLUtil.buildLogicIN("lbpmHistoryWorkitem.fdProcess.fdId", expiredProcessIds);
		}
		List<String> expiredQuartzIds = (List<String>) lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql).setString("listenerId","lbpmDayOfNotifyListener").list();
		return expiredQuartzIds;
	}

	private Map<String, Map<String, String>> getExpiredInfo(List<String> expiredProcessIds, List<String> expiredNodeIds) throws Exception {
		Map<String, Map<String, String>> expiredInfoMap = new HashMap<>();
		Map<String, String> arrivalTimeMap = new HashMap<>();
		Map<String, String> timeLimitMap = new HashMap<>();
		Map<String, String> timeoutMap = new HashMap<>();
		for (String processId : expiredProcessIds) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);
			// Processes whose model is not in the data dictionary are skipped and get no entries
			// in any map.
			if(SysDataDict.getInstance().getModel(process.getFdModelName()) == null) {continue;}
			 List<LbpmNode> nodes= process.getFdNodes();
			 // A process with several expired nodes gets one "</br>"-separated line per node in
			 // all three maps. Empty strings are still appended, so line n of each map refers to
			 // the same node.
			 for (LbpmNode node : nodes) {
				 if (expiredNodeIds.contains(node.getFdId())) {
					 if (arrivalTimeMap.containsKey(processId)) {
						 arrivalTimeMap.put(processId, arrivalTimeMap.get(processId).toString() + "</br>" + DateUtil.convertDateToString(node.getFdStartDate(), "datetime", UserUtil.getKMSSUser().getLocale()));
					 }else {
						 arrivalTimeMap.put(processId, DateUtil.convertDateToString(node.getFdStartDate(), "datetime", UserUtil.getKMSSUser().getLocale()));
					 }
					 if (timeLimitMap.containsKey(processId)) {
						 timeLimitMap.put(processId, timeLimitMap.get(processId).toString() + "</br>" + getTimeLimit(process, node));
					 }else {
						 timeLimitMap.put(processId, getTimeLimit(process, node));
					 }
					 if (timeoutMap.containsKey(processId)) {
						 timeoutMap.put(processId, timeoutMap.get(processId).toString() + "</br>" + getTimeout(node, expiredProcessIds));
					 }else {
						 timeoutMap.put(processId, getTimeout(node, expiredProcessIds));
					 }
				 }
			 }
		}
		expiredInfoMap.put("arrivalTimeMap", arrivalTimeMap);
		expiredInfoMap.put("timeLimitMap", timeLimitMap);
		expiredInfoMap.put("timeoutMap", timeoutMap);
		return expiredInfoMap;
	}

	private String getTimeLimit(LbpmProcess process, LbpmNode node) {
		// The definition found for the node's fact node id is cast to a manual node. Each unit is
		// printed only when above zero, so a node with no limit yields an empty string.
		ManualNodeDefinition definition = (ManualNodeDefinition)processServiceManager.getProcessInfoLoader().loadProcessDefinition(process).findActivity(node.getFdFactNodeId());
        StringBuffer timeLimit = new StringBuffer();
        if (definition.getDayOfNotify() > 0) {
        	timeLimit.append(definition.getDayOfNotify() +
        			ResourceUtil.getString("FlowChartObject.Lang.Node.day", "sys-lbpmservice"));
        }
        if (definition.getHourOfNotify() > 0) {
        	timeLimit.append(definition.getHourOfNotify() +
        			ResourceUtil.getString("FlowChartObject.Lang.Node.hour", "sys-lbpmservice"));
        }
        if (definition.getMinuteOfNotify() > 0) {
        	timeLimit.append(definition.getMinuteOfNotify() +
        			ResourceUtil.getString("FlowChartObject.Lang.Node.minute", "sys-lbpmservice"));
        }
        return timeLimit.toString();
	}

	private String getTimeout(LbpmNode node, List<String> expiredProcessIds) throws Exception {
		StringBuffer timeout = new StringBuffer();
		// Empty result when no matching quartz row exists, its cron cannot be parsed, or the
		// deadline is still ahead.
		Date d = getExpiredTime(node, expiredProcessIds);
		if (d != null) {
			long now = new Date().getTime();
			long expiredTime = getExpiredTime(node, expiredProcessIds).getTime();
			if (now > expiredTime) {
				timeout.append(formatTime(now - expiredTime));
			}
		}
		return timeout.toString();
	}

	/**
	 * The first quartz row of the node that is in the expired set decides. The deadline is the
	 * next cron fire time after that row was created. An unparseable cron gives null.
	 */
	private Date getExpiredTime(LbpmNode node, List<String> expiredProcessIds) throws Exception {
		Date d = null;
		List<LbpmQuartz> quartzList = findByProcessIdAndNodeIdAndTaskTypes(node);
		CronExpression expression = null;
		for (LbpmQuartz quartz : quartzList) {
			if (getExpireQuartz(expiredProcessIds).contains(quartz.getFdId())) {
				try {
					expression = new CronExpression(quartz.getFdCronExpression());
				} catch (ParseException e) {
					return null;
				}
				d = expression.getNextValidTimeAfter(quartz.getFdCreateTime());
				break;
			}
		}
		return d;
	}

	private List<LbpmQuartz> findByProcessIdAndNodeIdAndTaskType(LbpmNode node) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", node.getFdProcessInstanceId());
		params.put("nodeId", node.getFdId());
		params.put("taskType", "reviewWorkitem");
		return findQuartz("LbpmQuartz.findByProcessIdAndNodeIdAndTaskType",
				params);
	}

	private List<LbpmQuartz> findByProcessIdAndNodeIdAndTaskTypes(LbpmNode node) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", node.getFdProcessInstanceId());
		params.put("nodeId", node.getFdId());
		params.put("taskType", new String[] { "reviewWorkitem", "signWorkitem" });
		return findQuartz("LbpmQuartz.findByProcessIdAndNodeIdAndTaskTypes",
				params);
	}

	private List<LbpmQuartz> findQuartz(String queryName,
			Map<String, Object> parameters) {
		List<LbpmQuartz> results = accessManager.find(queryName, parameters);
		// Never returns null, so callers can iterate directly.
		if (CollectionUtils.isEmpty(results)) {
			return new ArrayList<LbpmQuartz>();
		} else {
			return results;
		}
	}

	/**
	 * Rounds up to whole minutes and carries upward, so the result never understates the overdue
	 * time. Example: 90,061,000 ms is 1 day 1 h 1 min 1 s, which prints as 1 day 1 hour 2 minutes.
	 * Zero gives an empty string.
	 */
	public static String formatTime(Long ms) {

		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;

		StringBuffer sb = new StringBuffer();

		if (second > 0) {
			minute += 1;
		}

		// A carry to exactly 60 minutes drops the minute part and adds an hour. Example: 3,599,000
		// ms (59 min 59 s) prints as 1 hour.
		if (minute > 0) {
			if (minute < 60) {
				sb.append(
						minute + ResourceUtil.getString(
								"FlowChartObject.Lang.Node.minute",
								"sys-lbpmservice"));
			} else {
				hour += 1;
			}
		}
		// Parts are inserted at the front so the output reads day, hour, minute. An hour carry
		// that reaches 24 drops the hour part and adds a day.
		if (hour > 0) {
			if (hour < 24) {
				sb.insert(0,
						hour + ResourceUtil.getString(
								"FlowChartObject.Lang.Node.hour",
								"sys-lbpmservice"));
			} else {
				day += 1;
			}
		}
		if (day > 0) {
			sb.insert(0,
					day + ResourceUtil.getString(
							"FlowChartObject.Lang.Node.day", "sys-lbpmservice"));
		}
		return sb.toString();
	}

	@Override
	public String getTempathPath(LbpmProcess lbpmProcess) throws Exception {
		String templatePath = "";
		IBaseModel model = null;
		model = lbpmProcessService.getBaseDao().findByPrimaryKey(lbpmProcess.getFdId(), lbpmProcess.getFdModelName(), true);
		SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(lbpmProcess.getFdModelName());
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(sysCfgFlowDef.getTemplateModelName());
		String templatePropertyName = sysCfgFlowDef.getTemplatePropertyName();
		String moduleName = ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey());	//模块名称
		String categoryName = "";
		String templateName = "";
		// Falls back to the module name alone. The category and template part is added only when
		// both lookups succeed. Errors inside the try are logged rather than thrown.
		templatePath = moduleName;
		try {
			if (StringUtil.isNotNull(templatePropertyName)) {
				IBaseModel templateModel = (IBaseModel) PropertyUtils.getSimpleProperty(model, templatePropertyName);
				if(templateModel != null){
					categoryName = LbpmMonitorUtil.getTemplateHierarchy(templateModel, sysDictModel);
				    templateName = LbpmMonitorUtil.getDocSubject(sysDictModel, templateModel);
				    templatePath = templatePath + "/" + categoryName + templateName;
				}
			}
		} catch (Exception e) {
			logger.error("获取流程实例的分类/模板路径信息时出错!", e);
		}
		return templatePath;
	}

	// 非管理员只能查看自己拥有特权人权限的流程
	private void buildPriviQueryHql(HQLInfo hqlInfo) {
		// Admins and holders of the lbpm admin role see every process. Everyone else only sees
		// processes that list one of their auth org ids as a privileger handler.
		if (!UserUtil.getKMSSUser().isAdmin() && !UserUtil.checkRole("ROLE_SYS_LBPM_ADMIN")) {
			hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess");
			StringBuffer buff = new StringBuffer();
			if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
				buff.append(hqlInfo.getJoinBlock());
			}
			// The handler entity is added as a comma join. Its link to the process is made in the
			// where block below.
			buff.append(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine handler");
			hqlInfo.setJoinBlock(buff.toString());
			String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
					"handler.fdAttribute=:attribute and lbpmProcess.fdId=handler.fdProcess.fdId"
							+ " and handler.fdHandler.fdId in (:handlerId) and lbpmProcess.docDeleteFlag=0");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("attribute", "privilegerIds");
			hqlInfo.setParameter("handlerId", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		}
	}

	private void buildSearchInfoHql(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
		String whereBlock = hqlInfo.getWhereBlock();
		String fdStatus = requestInfo.getParameter("fdStatus");
		// The exact value "all" restricts to processes that have been handled, or that are
		// unhandled with status 21. Any other value containing "all" adds no status filter.
		// Clearing fdStatus skips the status filter that follows.
		if (!StringUtil.isNull(fdStatus) && fdStatus.contains("all")) {
			if ("all".equals(fdStatus)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" ( lbpmProcess.fdLastHandleTime is null and lbpmProcess.fdStatus = '21' or lbpmProcess.fdLastHandleTime is not null ) ");
			}
			fdStatus = "";
		} else {
			// Without "all", status 10 is always excluded, even when explicit statuses are also
			// given.
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdStatus !=:createStatus");
			hqlInfo.setParameter("createStatus", "10");
		}
		if (StringUtil.isNotNull(fdStatus)) {
			// Statuses are separated by ";". Several values give an IN clause, and one value gives
			// an equality test.
			String[] fdStatusArray = fdStatus.split(";");
			if (fdStatusArray.length > 1) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdStatus in (:fdStatus)");
				hqlInfo.setParameter("fdStatus", ArrayUtil.convertArrayToList(fdStatusArray));
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdStatus=:fdStatus");
				hqlInfo.setParameter("fdStatus", fdStatusArray[0]);
			}
		}
		String fdModelName = requestInfo.getParameter("modelName");
		if (StringUtil.isNull(fdModelName)) {
			// Falls back to the criteria parameter when no explicit modelName is given.
			CriteriaValue cv = new CriteriaValue(requestInfo.getRequest());
			fdModelName = cv.poll("fdModelName");
		}
		if (StringUtil.isNotNull(fdModelName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		String docCategoryId = requestInfo.getParameter("q.docCategory");
		String nodeType = requestInfo.getParameter("nodeType");
		String fdTemplateModelName = null;
		if (StringUtil.isNotNull(fdModelName)) {
			fdTemplateModelName = SysConfigs.getInstance().getFlowDefByMain(fdModelName).getTemplateModelName();
		}
		if (StringUtil.isNotNull(docCategoryId) && "TEMPLATE".equalsIgnoreCase(nodeType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" lbpmProcess.fdTemplateModelId  = :fdTemplateModelId");
			hqlInfo.setParameter("fdTemplateModelId", docCategoryId);
		} else if (StringUtil.isNotNull(docCategoryId) && "CATEGORY".equalsIgnoreCase(nodeType)) {
			List<String> templateIds = getTemplateIds(fdTemplateModelName, docCategoryId);
			if (templateIds.size() > 0) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"lbpmProcess.fdTemplateModelId in (:fdTemplateModelIds)");
				hqlInfo.setParameter("fdTemplateModelIds", templateIds);
			} else {
				// Keeps the category filter in force even when the category has no templates,
				// instead of silently dropping it.
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"lbpmProcess.fdTemplateModelId in ('')");
			}
		}
		String fdSubject = requestInfo.getParameter("q.docSubject");
		if (StringUtil.isNotNull(fdModelName) && StringUtil.isNotNull(fdSubject)
				&& SysDataDict.getInstance().getModel(fdModelName) != null) {
			// 按主文档的标题字段查询，需关联主文档表
			String modelName = fdModelName;
			// The join alias is the simple class name with a lowercase first letter. Example:
			// "a.b.KmReviewMain" becomes "kmReviewMain".
			int i = fdModelName.lastIndexOf('.');
			if (i > -1) {
				modelName = fdModelName.substring(i + 1);
			}
			String tableName = modelName.substring(0, 1).toLowerCase() + modelName.substring(1);
			String docSubjectFiled = LbpmMonitorUtil.getDocSubjectFiled(fdModelName);
			if (StringUtil.isNotNull(docSubjectFiled)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						tableName + "." + docSubjectFiled + " like :fdSubject");
				// Wildcards are added on both sides, so "%" and "_" in the input also act as
				// wildcards.
				hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%");
			}
			StringBuffer buff = new StringBuffer();
			if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
				buff.append(hqlInfo.getJoinBlock());
			}
			// The main document is joined on shared fdId even when no subject field is known. Only
			// the like condition depends on that field.
			buff.append("," + fdModelName + " " + tableName);
			hqlInfo.setJoinBlock(buff.toString());
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"lbpmProcess.fdId=" + tableName + ".fdId");
		} else if (StringUtil.isNull(fdModelName) && StringUtil.isNotNull(fdSubject)) {
			// With no model chosen, the subject is matched against the process's own docSubject.
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.docSubject like :fdSubject");
			hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%");
		}
		String fdCreator = requestInfo.getParameter("q.fdCreator");
		if (StringUtil.isNotNull(fdCreator)) {
			// One id matches either the creator or the identity.
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" ( lbpmProcess.fdCreator.fdId=:fdCreator or lbpmProcess.fdIdentity.fdId=:fdIdentity)");
			hqlInfo.setParameter("fdCreator", fdCreator);
			hqlInfo.setParameter("fdIdentity", fdCreator);
		}
		whereBlock = StringUtil.linkString(whereBlock, " and ", " lbpmProcess.docDeleteFlag=0 ");
		hqlInfo.setWhereBlock(whereBlock);
		// Runs after the where block is stored on hqlInfo, so the date condition sees all the
		// conditions built above.
		String[] fdCreateTimes = requestInfo.getParameterValues("q.fdCreateTime");
		if (fdCreateTimes != null && fdCreateTimes.length > 0) {
			appendDateToHq("fdCreateTime", fdCreateTimes, "lbpmProcess", hqlInfo, requestInfo.getLocale());
		}
	}

}
