package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmmonitor.service.ILbpmAnalysisConfigService;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperatorLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;

public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp implements ISysLbpmMonitorFlowService {

	private ILbpmProcessService lbpmProcessService;
	private ProcessServiceManager processServiceManager;
	private AccessManager accessManager;
	private ILbpmAnalysisConfigService lbpmAnalysisConfigService=(ILbpmAnalysisConfigService) SpringBeanUtil.getBean("lbpmAnalysisConfigService");
	private Query queryTimeOutTurnDoProcessCount(LbpmProcess lbpmProcess) {
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("  select count(*) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(LbpmProcess.class.getName()).append(" lbpmProcess ").toString());
		
		StatHqlInfo whereHql = new StatHqlInfo();
		StatHqlInfo groupHql = new StatHqlInfo();
		StatHqlInfo orderByHql = new StatHqlInfo();
		String fdModelSearch="";
		if(lbpmProcess!=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch=new StringBuilder(" and lbpmProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		String analysisConfigSearch="";
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)) {
			analysisConfigSearch=" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=lpoto.fdProcessOperatingLog.dayOfPassRuleType and lac.handlerPersonType=lpoto.fdWorkItemStatus ) ";
		}else {
			analysisConfigSearch=" and lpoto.fdProcessOperatingLog.dayOfPassRuleType=1 and lpoto.fdWorkItemStatus=20 ";
		}
		whereHql.setHqlBlock(
				new StringBuilder(" where exists (select lpoto.fdId from ")
				.append(LbpmProcessOverTimeOperatorLog.class.getName()).append(" lpoto where lpoto.fdProcessOperatingLog.fdProcess.fdId=lbpmProcess.fdId ")
				.append(" and  lpoto.fdProcessOperatingLog.operatingType=1 and lpoto.fdProcessOperatingLog.dayOfPassType=2 ")
				.append(analysisConfigSearch)
				.append(")").append(fdModelSearch).toString());
		StatHqlInfo resultHqlInfo = getHQL(selectHql,fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	@Override
	public List<Map<String, Object>> getPeopleTimeOutTurnDoCountList(LbpmProcess lbpmProcess)
			throws Exception {
		List<Object[]> result = queryPeopleTimeOutTurnDoCountInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryPeopleNameAndCountList(result);
		List<Object[]> processCountResult = queryTimeOutTurnDoProcessCount(lbpmProcess).list();
		for(Object item : processCountResult) {
			String processCount = item.toString();
			if(returnList!=null && returnList.size()>0) {
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal=0;
		List<Object[]> peopleCountResult=queryTimeOutTurnDoPeopleCount(lbpmProcess).list();
		for(Object item : peopleCountResult) {
			String peopleCount = item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}
		if(returnList!=null && returnList.size()>0) {
			returnList.get(0).put("peopleCount", peopleTotal);
		}
		return returnList;
	}
	@Override
	public Page findPage(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		buildPriviQueryHql(hqlInfo);
		buildSearchInfoHql(requestInfo,hqlInfo);
		buildCurrentHandlerHql(requestInfo, hqlInfo);
		String orderBy = hqlInfo.getOrderBy();
		if(StringUtil.isNotNull(orderBy)){
			if(orderBy.contains("fdCurrentHandler")){
				if(StringUtil.isNull(requestInfo.getParameter("q.fdCurrentHandler"))){
					StringBuffer buff = new StringBuffer();
					if(StringUtil.isNotNull(hqlInfo.getJoinBlock())){
						buff.append(hqlInfo.getJoinBlock());
					}
					buff.append(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog lbpmExpecterLog");
					hqlInfo.setJoinBlock(buff.toString());
					String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
							"lbpmExpecterLog.fdProcessId=lbpmProcess.fdId");
					hqlInfo.setWhereBlock(whereBlock);
				}
				if(orderBy.contains("desc")){
					orderBy = "lbpmExpecterLog.fdHandler desc";
				}else{
					orderBy = "lbpmExpecterLog.fdHandler";
				}
	}
	}
		String joinBlock = hqlInfo.getJoinBlock();
		if(joinBlock!=null && joinBlock.contains(",") && StringUtil.isNotNull(orderBy)){
			if(orderBy.contains(".")){
				hqlInfo.setOrderBy(orderBy);
	}else{
				hqlInfo.setOrderBy(new StringBuilder("lbpmProcess.").append(orderBy).toString());
	}
	}
		return lbpmProcessService.findPage(hqlInfo);
	}
	@Override
	public Page getInvalidHandler(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		List<String> invalidProcessIds = getInvalidHandler();
		if (invalidProcessIds.isEmpty()) {
			return Page.getEmptyPage();
		}
		List<String> notRepeatProcessIds = new ArrayList<String>();
		// 转化审批中流程理由里面有相同数据，审批中实体里面去重
		ArrayUtil.concatTwoList(invalidProcessIds, notRepeatProcessIds);
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", notRepeatProcessIds));
		return findPage(requestInfo, hqlInfo);
	}
	
	private List<String> getInvalidHandler() {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmExpecterLog.fdProcessId");
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog");
		StringBuffer buffer = new StringBuffer();
		buffer.append("lbpmExpecterLog.fdIsActive=:isActive");
		buffer.append(" and (");
		buffer.append("lbpmExpecterLog.fdHandler.fdIsAvailable = :fdIsAvailable ");
		buffer.append(" or (lbpmExpecterLog.fdHandler.fdOrgType=:orgType and ( 0=size(lbpmExpecterLog.fdHandler.hbmPersons)");
		buffer.append(" or 0<(select count(org.fdId) from SysOrgElement org where org.fdId = lbpmExpecterLog.fdHandler.hbmPersons.fdId and org.fdIsAvailable=:fdSubAvailable) ))");
		buffer.append(")");
		hqlInfo.setWhereBlock(buffer.toString());
		hqlInfo.setParameter("isActive", Boolean.TRUE);
		hqlInfo.setParameter("fdIsAvailable", Boolean.FALSE);
		hqlInfo.setParameter("orgType", Integer.valueOf(4));
		hqlInfo.setParameter("fdSubAvailable", Boolean.FALSE);
		List<String> invalidProcessIds = null;
		try {
			invalidProcessIds = lbpmProcessService.findList(hqlInfo);
		} catch (Exception e) {
			throw new WorkflowRuntimeException(e);
		}
		return invalidProcessIds;
	}
	/**
	 * 
	 * <p>
	 * 最新操作
	 * </p>
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Page getRecentHandle(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		StringBuffer buff = new StringBuffer();
		if(StringUtil.isNotNull(hqlInfo.getJoinBlock())){
			buff.append(hqlInfo.getJoinBlock());
		}
		buff.append(",com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote lbpmAuditNote");
		hqlInfo.setJoinBlock(buff.toString());
		String where = "lbpmAuditNote.fdProcess.fdId=lbpmProcess.fdId and lbpmAuditNote.fdActionKey like :actionKey";
		if (!UserUtil.getKMSSUser().isAdmin()) {
			where += " and lbpmAuditNote.fdHandler.fdId=:auditNoteHandlerId ";
			hqlInfo.setParameter("auditNoteHandlerId", UserUtil.getUser().getFdId());
		}
		hqlInfo.setParameter("actionKey", "admin_%");
		hqlInfo.setWhereBlock(where);
		hqlInfo.setDistinctType(1);
		return findPage(requestInfo, hqlInfo);
	}
	
	private int getExpiredCount(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		String whereBlock = hqlInfo.getWhereBlock();
		String joinBlock = hqlInfo.getJoinBlock();
		int limitExpiredCount = getLimitExpired(requestInfo, hqlInfo).getTotalrows();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setJoinBlock(joinBlock);
		int expiredCount = getExpired(requestInfo, hqlInfo).getTotalrows();
		return (limitExpiredCount + expiredCount);
	}
	/**
	 * <p> 环节超期
	 * </p>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Page getLimitExpired(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		String hql = "select operationLog from LbpmWorkitem lbpmWorkitem,"
				+ "LbpmProcessLimitTimeOperatorLog operatorLog,"
				+ "LbpmProcessLimitTimeOperationLog operationLog where "
				+ "lbpmWorkitem.fdId = operatorLog.fdWorkItemId and "
				+ "operatorLog.fdProcessOperatingLog.fdId = operationLog.fdId and lbpmWorkitem.fdStatus = '20'";
		List limitInfos = lbpmProcessService.getBaseDao().getHibernateSession()
				.createQuery(hql).list();
		if (limitInfos == null || limitInfos.isEmpty()) {
			return Page.getEmptyPage();
		}
		List<LbpmProcessLimitTimeOperationLog> infos = new ArrayList<LbpmProcessLimitTimeOperationLog>();
		LbpmProcessLimitTimeOperationLog operationLog = null;
		for (int i = 0; i < limitInfos.size(); i++) {
			operationLog = (LbpmProcessLimitTimeOperationLog) limitInfos.get(i);
			String processId = operationLog.getFdProcess().getFdId();
			String fdNodeId = operationLog.getFdNodeId();
			boolean isSame = false;
			for (int j = 0; j < infos.size(); j++) {
				if (infos.get(j).getFdProcess().getFdId().equals(processId)
						&& infos.get(j).getFdNodeId().equals(fdNodeId)) {
					isSame = true;
				}
			}
			if (!isSame) {
				infos.add(operationLog);
			}
		}
		List<String> allProcessIds = new ArrayList<String>();
		List<String> processIds = new ArrayList<String>();
		List<String> nodeIds = new ArrayList<String>();
		LbpmProcessLimitTimeOperationLog log = null;
		for (int i = 0; i < infos.size(); i++) {
			log = infos.get(i);
			String processId = log.getFdProcess().getFdId();
			String nodeId = log.getFdNodeId();
			allProcessIds.add(processId);
			nodeIds.add(nodeId);
			if (!processIds.contains(processId)) {
				processIds.add(processId);
}
		}
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId",
				processIds));
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess");
		Page page = findPage(requestInfo, hqlInfo);
		List<LbpmWorkitem> lws = null;
		// 获取所有所要处理的环节
		Map<String, List> lwMap = getActiveWorkItem(allProcessIds, nodeIds);
		LbpmWorkitem lw = null;
		Map<String, String> arrivalTimeMap = new HashMap<String, String>();
		Map<String, String> timeLimitMap = new HashMap<String, String>();
		Map<String, String> timeoutMap = new HashMap<String, String>();
		Date nowTime = Calendar.getInstance().getTime();
		for (int i = 0; i < infos.size(); i++) {
			operationLog = infos.get(i);
			String processId = operationLog.getFdProcess().getFdId();
			String nodeId = operationLog.getFdNodeId();
			int rule = operationLog.getDayOfPassRuleType();
			int dayOflimit = operationLog.getLimitSetDay();
			int hourOflimit = operationLog.getLimitSetHour();
			int minuOfLimit = operationLog.getLimitSetMinu();
			StringBuffer buff = new StringBuffer();
			buff.append(dayOflimit == 0 ? "" : dayOflimit + ResourceUtil
					.getString("FlowChartObject.Lang.Node.day", "sys-lbpmservice"))
					.append(hourOflimit == 0 ? "" : hourOflimit + ResourceUtil
							.getString("FlowChartObject.Lang.Node.hour","sys-lbpmservice"))
					.append(minuOfLimit == 0 ? "" : minuOfLimit + ResourceUtil
							.getString("FlowChartObject.Lang.Node.minute","sys-lbpmservice"));
			timeLimitMap.put(processId, getLimitTimeStr(timeLimitMap, processId,
					buff.toString()));
			if (rule == 0) {
				LbpmNode node = (LbpmNode) accessManager.get(LbpmNode.class,
						nodeId);
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("processId", processId);
				values.put("nodeId", nodeId);
				LbpmQuartz quartz = (LbpmQuartz) accessManager.findFirst(
						"LbpmQuartz.findByProcessIdAndNodeId", values);
				arrivalTimeMap.put(processId, getArrivalTimeStr(arrivalTimeMap,
						processId, node.getFdStartDate()));
				Date endTime = processServiceManager.getLbpmTimeCountService()
						.getEndTimeForWorkingHours(
								node.getFdProcess().getFdIdentity(),
								quartz.getFdCreateTime(), dayOflimit,
								hourOflimit, minuOfLimit);
				timeoutMap.put(processId, getTimeoutStr(timeoutMap, processId,
						endTime, nowTime));
			} else {
				lws = lwMap.get(processId + ";" + nodeId);
				lw = null;
				if (lws.size() > 0) {
					lw = lws.get(0);
					Map<String, Object> values = new HashMap<String, Object>();
					values.put("processId", processId);
					values.put("nodeId", nodeId);
					values.put("taskId", lw.getFdId());
					LbpmQuartz quartz = (LbpmQuartz) accessManager.findFirst(
							"LbpmQuartz.findByProcessIdAndNodeIdAndTaskId",
							values);
					arrivalTimeMap.put(processId, getArrivalTimeStr(
							arrivalTimeMap, processId, lw.getFdStartDate()));
					Date endTime = processServiceManager
							.getLbpmTimeCountService()
							.getEndTimeForWorkingHours(lw.getFdExpecter(),
									quartz.getFdCreateTime(), dayOflimit,
									hourOflimit, minuOfLimit);
					timeoutMap.put(processId, getTimeoutStr(timeoutMap,
							processId, endTime, nowTime));
				}
			}
		}
		requestInfo.setAttribute("arrivalTimeMap", arrivalTimeMap);
		requestInfo.setAttribute("timeLimitMap", timeLimitMap);
		requestInfo.setAttribute("timeoutMap", timeoutMap);
		return page;
	}
	private List getLimitExpired() throws Exception {
		String hql = "select operationLog.fdProcess.fdId from LbpmWorkitem lbpmWorkitem,"
				+ "LbpmProcessLimitTimeOperatorLog operatorLog,"
				+ "LbpmProcessLimitTimeOperationLog operationLog where "
				+ "lbpmWorkitem.fdId = operatorLog.fdWorkItemId and "
				+ "operatorLog.fdProcessOperatingLog.fdId = operationLog.fdId and "
				+ "lbpmWorkitem.fdStatus = '20' "
				+ "group by operationLog.fdProcess.fdId";
		List processIds = lbpmProcessService.getBaseDao().getHibernateSession()
				.createQuery(hql).list();
		if (processIds == null) {
			return new ArrayList<>();
		}
		return processIds;
	}
	private List<String> getLimitExpiredNode() throws Exception {
		String hql = "select operationLog.fdProcess.fdId,operationLog.fdNodeId "
				+ "from LbpmWorkitem lbpmWorkitem,"
				+ "LbpmProcessLimitTimeOperatorLog operatorLog,"
				+ "LbpmProcessLimitTimeOperationLog operationLog where "
				+ "lbpmWorkitem.fdId = operatorLog.fdWorkItemId and "
				+ "operatorLog.fdProcessOperatingLog.fdId = operationLog.fdId and lbpmWorkitem.fdStatus = '20'"
				+ " group by operationLog.fdProcess.fdId,operationLog.fdNodeId";
		List limitInfos = lbpmProcessService.getBaseDao().getHibernateSession()
				.createQuery(hql).list();
		Object[] notifyInfo = null;
		List<String> nodeIds = new ArrayList<String>();
		for (int i = 0; i < limitInfos.size(); i++) {
			notifyInfo = (Object[]) limitInfos.get(i);
			String notifyNodeId = (String) notifyInfo[1];
			nodeIds.add(notifyNodeId);
		}
		return nodeIds;
	}
	private String getLimitTimeStr(Map<String, String> timeLimitMap,
			String processId, String time) {
		StringBuffer limitBuff = new StringBuffer();
		if (timeLimitMap.containsKey(processId)) {
			limitBuff.append(timeLimitMap.get(processId));
			limitBuff.append("<br/>");
			limitBuff.append(time);
		} else {
			limitBuff.append(time);
	}
		return limitBuff.toString();
	}
	private String getTimeoutStr(Map<String, String> timeoutMap,
			String processId, Date endTime, Date nowTime) {
		StringBuffer buff = new StringBuffer();
		if (timeoutMap.containsKey(processId)) {
			buff.append(timeoutMap.get(processId));
			buff.append("<br/>");
			buff.append(formatTime(nowTime.getTime() - endTime.getTime()));
		} else {
			buff.append(formatTime(nowTime.getTime() - endTime.getTime()));
	}
		return buff.toString();
	}
	private String getArrivalTimeStr(Map<String, String> arrivalTimeMap,
			String processId, Date startDate) {
		StringBuffer buff = new StringBuffer();
		String pattern = ResourceUtil.getString("date.format.datetime");
		if (arrivalTimeMap.containsKey(processId)) {
			buff.append(arrivalTimeMap.get(processId));
			buff.append("<br/>");
			buff.append(DateUtil.convertDateToString(startDate, pattern));
		} else {
			buff.append(DateUtil.convertDateToString(startDate, pattern));
		}
		return buff.toString();
	}
	@SuppressWarnings("unchecked")
	private Map<String, List> getActiveWorkItem(List<String> processIds,
			List<String> nodeIds) {
		Map<String, List> lwMap = new HashMap<String, List>();
		Map<String, Object> values = null;

		for (int i = 0; i < processIds.size(); i++) {
			values = new HashMap<String, Object>();
			values.put("fdProcessId", processIds.get(i));
			values.put("nodeId", nodeIds.get(i));
			values.put("fdStatus", "20");
			lwMap.put(processIds.get(i) + ";" + nodeIds.get(i), accessManager
					.find("LbpmWorkitem.findByProcessIdAndNodeAndStatusAndActivityType",
							values));
		}
		return lwMap;
	}
}
