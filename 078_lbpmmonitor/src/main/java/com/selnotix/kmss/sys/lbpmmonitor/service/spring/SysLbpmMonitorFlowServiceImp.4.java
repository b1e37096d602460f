package com.selnotix.kmss.sys.lbpmmonitor.service.spring;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperatorLog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp
		implements ISysLbpmMonitorFlowService {
	
	/**
	 * 审批/会签节点处理人数
	 */
	private Query queryHandlerPeopleCount(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("  select count(distinct lhw.fdHandler.fdId) ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmHistoryWorkitem.class.getName()
				+ " lhw ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lhw.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(" where  lhw.fdNode.fdNodeType in ('reviewNode','signNode') " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	/**
	 * 获取 节点统数量
	 */
	private Query queryNodeRejectCountInfo(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql
				.setHqlBlock("  select lhn.fdTargetId, count(lhn.fdTargetId) as rejectCount,lhn.fdProcess.fdTemplateModelId ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmHistoryNode.class.getName()
				+ " lhn ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lhn.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(" where lhn.fdProcess.fdTemplateModelId is not null and lhn.fdNodeType='reviewNode' and lhn.fdRouteType='BACK'" + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();
		groupHql.setHqlBlock(" group by lhn.fdTargetId,lhn.fdProcess.fdTemplateModelId ");

		StatHqlInfo orderByHql = new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(lhn.fdTargetId) desc ");

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 获取 人员退回统数量
	 */
	private Query queryNodeRejectPeopleCount(LbpmProcess lbpmProcess) {
		
		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lp.fd_Model_Name in " + lbpmProcess.getFdModelName() + " ";
		}
		
		String sql = "SELECT COUNT(DISTINCT lhw.fd_handler_id) FROM lbpm_history_workitem lhw,lbpm_process lp WHERE  lhw.fd_process_id = lp.fd_id and lp.FD_TEMPLATE_MODEL_ID is not null AND EXISTS (SELECT 1 FROM lbpm_history_node lhn1 WHERE EXISTS ( SELECT 1 FROM lbpm_history_node lhn WHERE  lhn.fd_target_id = lhn1.fd_fact_node_id  AND lhn.fd_route_type = 'BACK'  AND lhn.fd_node_type = 'reviewNode' and lhn1.fd_process_id=lhn.fd_process_id ) AND lhn1.fd_id=lhw.fd_node_id ) " + fdModelSearch;
				
		getBaseDao().getHibernateTemplate().getSessionFactory().getCurrentSession();
		Query query = (Query) getBaseDao().getHibernateTemplate().execute(new HibernateCallback() {
			
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				SQLQuery query = session.createSQLQuery(sql);
				query.setFirstResult(0);
				query.setMaxResults(10);
				return query;
			}
		});
		
		return query;
	}
	
	/**
	 * 获取流程退回数量
	 */
	private Query queryNodeRejectProcessCount(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("  select count(lbpmProcess.fdId)");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmProcess.class.getName()
				+ " lbpmProcess ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lbpmProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(" where  exists (select lhn.fdId from LbpmHistoryNode lhn  where lhn.fdProcess.fdId=lbpmProcess.fdId and lhn.fdNodeType='reviewNode' and lhn.fdRouteType='BACK') " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	/**
	 * 获取节点退回次数统计
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getNodeRejectCountList(LbpmProcess lbpmProcess)
			throws Exception {
		List<Object[]> result = queryNodeRejectCountInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryNodeNameAndCountList(result);
		
		//获取退回人数
		List<Object[]> processCountResult = queryNodeRejectPeopleCount(lbpmProcess).list();
		String rejectPeopleCount = "0";
		for (Object item : processCountResult) {
			rejectPeopleCount = item.toString();
		}
		if (returnList != null && returnList.size() > 0) {
			returnList.get(0).put("rejectPeopleCount", rejectPeopleCount);
		}
		
		//获取退回流程数
		List<Object[]> rejectProcessResult = queryNodeRejectProcessCount(lbpmProcess).list();
		String rejectProcessCount = "0";
		for (Object item : rejectProcessResult) {
			rejectProcessCount = item.toString();
		}
		if (returnList != null && returnList.size() > 0) {
			returnList.get(0).put("rejectProcessCount", rejectProcessCount);
		}
		
		
		return returnList;
	}

	/**
	 * 获取节点超时统数量
	 */
	private Query queryNodeTimeoutCountInfo(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql
				.setHqlBlock("  select lhn.fdFactNodeId,count(*) as timeoutNodeCount,lhn.fdProcess.fdTemplateModelId ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from "
				+ LbpmProcessOverTimeOperationLog.class.getName() + " lhn ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lhn.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(" where lhn.fdProcess.fdTemplateModelId is not null and lhn.operatingType=1 and lhn.dayOfPassRuleType=0 and lhn.dayOfPassType=1 " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();
		groupHql.setHqlBlock(" group by lhn.fdFactNodeId,lhn.fdProcess.fdTemplateModelId ");

		StatHqlInfo orderByHql = new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	/**
	 * 获取人员超时人数
	 */
	private Query queryNodeTimeoutPeopleCount(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("  select count(distinct lhw.fdExpected.fdId) ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmProcessOverTimeOperatorLog.class.getName()
				+ " lhw ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lhw.fdProcessOperatingLog.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(" where   lhw.fdProcessOperatingLog.dayOfPassType=1 " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	/**
	 * 获取流程超时数量
	 */
	private Query queryNodeTimeoutProcessCount(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("  select count(*) ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmProcess.class.getName()
				+ " lbpmProcess ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lbpmProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(
				" where exists (select 1 from "+LbpmProcessOverTimeOperationLog.class.getName() +" lpoto where"
				+" lpoto.operatingType=1 and lpoto.dayOfPassRuleType=0 and lpoto.dayOfPassType=1 and lpoto.fdProcess.fdId=lbpmProcess.fdId )  " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 获取流程超时次数统计
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getNodeTimeoutCountList(LbpmProcess lbpmProcess)
			throws Exception {
		List<Object[]> result = queryNodeTimeoutCountInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryNodeNameAndCountList(result);
		
		//处理人数
		List<Object[]> peopleCountResult = queryNodeTimeoutPeopleCount(lbpmProcess).list();
		for (Object item : peopleCountResult) {
			String timeOutPeopleCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				returnList.get(0).put("timeOutPeopleCount", timeOutPeopleCount);
			}
		}
		//处理流程数
		List<Object[]> timeoutCountResult = queryNodeTimeoutProcessCount(lbpmProcess).list();
		for (Object item : timeoutCountResult) {
			String timeoutCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				returnList.get(0).put("timeOutProcessCount", timeoutCount);
			}
		}
		
		return returnList;
	}

	/**
	 * 获取节点办理中统数量
	 */
	private Query queryNodeUpcomingCountInfo(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql
				.setHqlBlock("  select ln.fdFactNodeId,count(*) as timeoutNodeCount,ln.fdProcess.fdTemplateModelId ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmNode.class.getName()
				+ " ln ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and ln.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(" where  ln.fdProcess.fdTemplateModelId is not null and ln.fdNodeType in ('reviewNode','signNode') " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdFactNodeId,ln.fdProcess.fdTemplateModelId ");

		StatHqlInfo orderByHql = new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 获取人员办理中人数
	 */
	private Query queryNodeUpcomingPeopleCount(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("  select count(distinct lwi.fdExpecter.fdId) ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmWorkitem.class.getName()
				+ " lwi ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lwi.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(
				" where lwi.fdExpecter.fdOrgType=8 and exists (select ln.fdId from " + LbpmNode.class.getName() + " ln "
				+" where ln.fdNodeType in('reviewNode','signNode') and ln.fdFactNodeId=lwi.fdNode.fdFactNodeId)  " + fdModelSearch +")");

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	/**
	 * 获取流程办理中数量
	 */
	private Query queryNodeUpcomingProcessCount(LbpmProcess lbpmProcess) {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("  select count(*) ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmProcess.class.getName()
				+ " lbpmProcess ");

		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lbpmProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
		}
		
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(
				" where  exists (select ln.fdId from "+LbpmNode.class.getName()+" ln "
				+" where ln.fdNodeType in ('reviewNode','signNode') and ln.fdProcess.fdId=lbpmProcess.fdId ) " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	/**
	 * 获取节点办理中统计数量
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getNodeUpcomingCountList(LbpmProcess lbpmProcess)
			throws Exception {
		List<Object[]> result = queryNodeUpcomingCountInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryNodeNameAndCountList(result);
		
		//当前流程数量
		List<Object[]> processCountList = queryNodeUpcomingProcessCount(lbpmProcess).list();
		for (Object item : processCountList) {
			String processCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		
		int peopleTotal = 0;
		List<Object[]> peopleCountList = queryNodeUpcomingPeopleCount(lbpmProcess).list();
		for (Object item : peopleCountList) {
			String peopleCount = item.toString();
			peopleTotal += Integer.parseInt(peopleCount);
		}
		
		//岗位对应的待办人数
		List<Object[]> peoplePostCountResult = queryUpcomingProcessPersonPostCount(lbpmProcess).list();
		for (Object item : peoplePostCountResult) {
			String peopleCount = item.toString();
			peopleTotal += Integer.parseInt(peopleCount);
		}
		
		if (returnList != null && returnList.size() > 0) {
			returnList.get(0).put("peopleCount", peopleTotal);
		}
		
		return returnList;
	}
	
	private List<Map<String, Object>> queryPeopleNameAndCountList(List<Object[]> result) throws Exception {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		
		for (Object[] item:result){
			Map<String, Object> returnDate = new HashMap<String, Object>();
			String fdId = item[0] == null ? "" : item[0].toString();
			String fdName = item[1] == null ? "" : item[1].toString();
			String peopleCount = item[2] == null ? "" : item[2].toString();
			StringBuilder deptName = new StringBuilder();
			
			if(StringUtil.isNotNull(fdId)) {
				deptName.append("(");
				SysOrgElement sysOrgElement = (SysOrgElement)sysOrgElementService.findByPrimaryKey(fdId);
				fdName = sysOrgElement.getFdName();
				String deptName1 = sysOrgElement.getFdParentsName();
				deptName.append(deptName1);
				deptName.append(")");
			}
			
			returnDate.put("fdId", fdId);
			returnDate.put("fdName", fdName + deptName.toString());
			returnDate.put("processCount", peopleCount);
			returnList.add(returnDate);
		}

		return returnList;
	}
	
	/**
	 * 获取办理平均时长
	 */
	private Query queryPeopleApprovalTimeCountInfo() {

		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql
				.setHqlBlock("  select ln.fdHandler.fdId, ln.fdHandler.fdName, (sum(ln.fdCostTime)/count(*)/1000/60/60) as timeoutNodeCount ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from " + LbpmHistoryWorkitem.class.getName() + " ln ");

		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(" where  ln.fdNode.fdNodeType='reviewNode' and ln.fdNode.fdStatus= '30' ");

		StatHqlInfo groupHql = new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdHandler.fdId , ln.fdHandler.fdName ");

		StatHqlInfo orderByHql = new StatHqlInfo();
		orderByHql.setHqlBlock(" order by sum(ln.fdCostTime)/count(*) desc ");

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getPeopleApprovalTimeCountList()
			throws Exception {
		List<Object[]> result = queryPeopleApprovalTimeCountInfo().list();
		List<Map<String, Object>> returnList = queryPeopleNameAndCountList(result);
		return returnList;
	}

	private ISysOrgElementService sysOrgElementService;
}
