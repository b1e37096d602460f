package com.selnotix.kmss.sys.lbpmmonitor.service.spring;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmmonitor.forms.SysLbpmMonitorForm;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmmonitor.util.DbType;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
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
import org.hibernate.SessionFactory;
import org.hibernate.dialect.DB2Dialect;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.Oracle9Dialect;
import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.engine.SessionFactoryImplementor;
import org.springframework.orm.hibernate3.HibernateCallback;

public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp
		implements
			ISysLbpmMonitorFlowService {
	private ILbpmTemplateService lbpmTemplateService;
	/**
	 * 查询重点监控流程-新建流程
	 */
	@Override
	public List<Map<String, Object>> getCreateProcessList(SysLbpmMonitorForm sysLbpmMonitorForm) throws Exception {
		// step1，获得流程模板及其流程数量
		List<Object[]> resultTotal = queryCreateProcessListInfo(null, sysLbpmMonitorForm).list();
		List<Map<String, Object>> returnTotalList = queryTemplateNameAndCountList(resultTotal);
		if (returnTotalList == null || returnTotalList.size() == 0) {
			return new ArrayList<Map<String, Object>>();
		}
		// step2,获得【已创建】【运行中】【已废弃】【已结束】状态下的数据
		// step2.1，获得fdTemplateModelId In的查询条件语句
		StringBuilder inFdTemplateModelId = getFdTempletModelIdInSearchByList(returnTotalList);

		// step2.2，获得流程的总量
		List queryTotal = queryCreateProcessCount(null, sysLbpmMonitorForm).list();
		for (Object item : queryTotal) {
			String totalCount = item.toString();
			if (returnTotalList != null && returnTotalList.size() > 0) {
				Map<String, Object> ham = returnTotalList.get(0);
				ham.put("totalCount", totalCount);
			}
		}
		// step2.2，获得仅仅是【已创建】状态下有数据
		LbpmProcess processCreatedStatus = new LbpmProcess();
		processCreatedStatus.setFdStatus("10");
		processCreatedStatus.setFdTemplateModelId(inFdTemplateModelId
				.toString());
		List<Object[]> resultCreated = queryCreateProcessListInfo(
				processCreatedStatus,sysLbpmMonitorForm).list();
		Map<String, Map<String, Object>> returnCreatedList = queryTemplateNameAndCountMap(resultCreated);
		LbpmProcess processActivatedStatus = new LbpmProcess();
		processActivatedStatus.setFdStatus("20");
		processActivatedStatus.setFdTemplateModelId(inFdTemplateModelId
				.toString());
		// step2.3，获得仅仅是【运行中】状态下有数据
		List<Object[]> resultActivated = queryCreateProcessListInfo(
				processActivatedStatus,sysLbpmMonitorForm).list();
		Map<String, Map<String, Object>> returnActivatedList = queryTemplateNameAndCountMap(resultActivated);

		// step2.4，获得该流程模板此流程状态下的总量
		List queryRunTotal = queryCreateProcessCount(processActivatedStatus,sysLbpmMonitorForm).list();
		// 第一条用于标识，该流程的总量
		for (Object item : queryRunTotal) {
			String runTotalCount = item.toString();
			if (returnTotalList != null && returnTotalList.size() > 0) {
				Map<String, Object> ham = returnTotalList.get(0);
				ham.put("runTotalCount", runTotalCount);
			}
		}

		// step2.5，获得该流程模板此流程状态下的总量
		LbpmProcess processAbandonedStatus = new LbpmProcess();
		processAbandonedStatus.setFdStatus("00");
		processAbandonedStatus.setFdTemplateModelId(inFdTemplateModelId
				.toString());
		List queryAbandonedTotal = queryCreateProcessCount(processAbandonedStatus,sysLbpmMonitorForm).list();
		// 第一条用于标识，该流程的总量
		for (Object item : queryAbandonedTotal) {
			String abandonedTotalCount = item.toString();
			if (returnTotalList != null && returnTotalList.size() > 0) {
				Map<String, Object> ham = returnTotalList.get(0);
				ham.put("abandonedTotalCount", abandonedTotalCount);
			}
		}
		// step2.5，获得仅仅是【已废弃】状态下有数据
		List<Object[]> resultAbandoned = queryCreateProcessListInfo(
				processAbandonedStatus,sysLbpmMonitorForm).list();
		Map<String, Map<String, Object>> returnAbandonedList = queryTemplateNameAndCountMap(resultAbandoned);

		// step2.6，获得该流程模板此流程状态下的总量
		LbpmProcess processCompletedStatus = new LbpmProcess();
		processCompletedStatus.setFdStatus("30");
		processCompletedStatus.setFdTemplateModelId(inFdTemplateModelId
				.toString());
		List queryCompletedTotal = queryCreateProcessCount(
				processCompletedStatus,sysLbpmMonitorForm).list();
		// 第一条用于标识，该流程的总量
		for (Object item : queryCompletedTotal) {
			String completeTotalCount = item.toString();
			if (returnTotalList != null && returnTotalList.size() > 0) {
				Map<String, Object> ham = returnTotalList.get(0);
				ham.put("completeTotalCount", completeTotalCount);
			}
		}
		// step2.7，获得仅仅是【已结束】状态下有数据
		List<Object[]> resultCompleted = queryCreateProcessListInfo(
				processCompletedStatus,sysLbpmMonitorForm).list();
		Map<String, Map<String, Object>> returnCompletedList = queryTemplateNameAndCountMap(resultCompleted);

		// step3，合并数据
		for (Map<String, Object> map : returnTotalList) {
			// 已创建
			Map<String, Object> tempCreated = returnCreatedList.get(map
					.get("fdTemplateModelId"));
			if (tempCreated == null) {
				map.put("createCount", 0);
			} else {
				map.put("createCount", tempCreated.get("processCount"));
			}
			// 运行中
			Map<String, Object> tempActivated = returnActivatedList.get(map
					.get("fdTemplateModelId"));
			if (tempActivated == null) {
				map.put("activatedCount", 0);
			} else {
				map.put("activatedCount", tempActivated.get("processCount"));
			}

			// 已废弃
			Map<String, Object> tempAbandoned = returnAbandonedList.get(map
					.get("fdTemplateModelId"));
			if (tempAbandoned == null) {
				map.put("abandonedCount", 0);
			} else {
				map.put("abandonedCount", tempAbandoned.get("processCount"));
			}

			// 已结束
			Map<String, Object> tempCompleted = returnCompletedList.get(map
					.get("fdTemplateModelId"));
			if (tempCompleted == null) {
				map.put("completedCount", 0);
			} else {
				map.put("completedCount", tempCompleted.get("processCount"));
			}
		}
		return returnTotalList;

	}
	/**
	 * 构建流转平均时长的查询，取前10条
	 * 
	 * @param lbpmProcess
	 * @return
	 */
	private Query queryApprovalTimeInfo(LbpmProcess lbpmProcess) {
		//sum(fdCostTime)  /1000/60/60 以小时为单位
		// step1,获得select 条件
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql
				.setHqlBlock("select  (sum(lbpmProcess.fdCostTime)/count(lbpmProcess.fdTemplateModelId)/1000/60/60) as hour,lbpmProcess.fdTemplateModelId  ");
		// step2,获得from 条件
		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(
				LbpmProcess.class.getName()).append(" lbpmProcess ").toString());

		// --------------------------where和where之后
		String fdModelSearch = "";
		if (lbpmProcess != null
				&& StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = new StringBuilder(
					" and lbpmProcess.fdModelName in ").append(
					lbpmProcess.getFdModelName()).append(" ").toString();
		}
		// step3,获得where的条件
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql
				.setHqlBlock(new StringBuilder(
						" where lbpmProcess.fdTemplateModelId is not null  and lbpmProcess.fdLastHandleTime is not null and lbpmProcess.fdStatus in ('30','00') ")
						.append(fdModelSearch).toString());

		// step4,group By 的条件
		StatHqlInfo groupHql = new StatHqlInfo();
		groupHql.setHqlBlock(" group by lbpmProcess.fdTemplateModelId ");
		// step5,order by
		StatHqlInfo orderByHql = new StatHqlInfo();
		orderByHql
				.setHqlBlock(" order by sum(lbpmProcess.fdCostTime)/count(lbpmProcess.fdTemplateModelId) desc ");
		// step6,获取空间的所有的条件，组装查询
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);
		Query q = this.createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 当流转平均时长查询时
	 * 
	 * @param lbpmProcess
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Map<String, Object>> getApprovalTimeList(LbpmProcess lbpmProcess) throws Exception {
		// step1，获得平均流转时长最长的前10条流程模板
		List<Object[]> result = queryApprovalTimeInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryTemplateNameAndCountList(result);
		// step2，获得【已结束】、【已废弃】状态下的流程总量
		lbpmProcess.setFdStatus("'30','00'");
		List queryTotal = queryCreateProcessCount(lbpmProcess, null).list();
		for (Object item : queryTotal) {
			String totalCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				Map<String, Object> ham = returnList.get(0);
				ham.put("totalCount", totalCount);
			}
		}
		// step3，参与的流程的模板总和
		List templateList = queryProcessTemplateCount(lbpmProcess).list();
		for (Object item : templateList) {
			String templateCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				Map<String, Object> ham = returnList.get(0);
				ham.put("templateCount", templateCount);
			}
		}

		return returnList;

	}
	// ---------------------------------流转平均时长统计，流程统计，结束---------------------------------------------

	// --------------------------------节点审批，开始-----------------------------

	/**
	 * 根据节点id和流程模板id获得当前节点的名称及多语言信息
	 * 
	 * @param templateModelId
	 *            流程模板id
	 * @param factNodeId
	 *            节点id
	 * @return 流程节点对象
	 */
	private LbpmNode getLbpmNodeByFactNodeIdAndTemplateModelId(final String templateModelId, final String factNodeId) {
		final String sql = "SELECT "
				+ "  ln1.fd_fact_node_name, "
				+ " ln1.fd_langs " + "  FROM " + " lbpm_process lp, "
				+ " lbpm_node ln1" + "   WHERE lp.fd_id=ln1.fd_process_id "
				+ " AND ln1.fd_fact_node_id=:factNodeId "
				+ "  AND lp.fd_template_model_id=:templateModelId ";
		final String templateModelId1 = templateModelId;
		final String factNodeId1 = factNodeId;
		this.getBaseDao().getHibernateTemplate()
				.getSessionFactory().getCurrentSession();
		Query query = (Query) this.getBaseDao().getHibernateTemplate().execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session session) throws HibernateException, SQLException {
						SQLQuery query = session.createSQLQuery(sql);
						query.setString("factNodeId", factNodeId1);
						query.setString("templateModelId", templateModelId1);
						query.setFirstResult(0);
						query.setMaxResults(1);
						return query;
					}
				});
		LbpmNode lbpmNode = null;
		List<Object[]> restul = query.list();
		if (restul != null && restul.size() > 0) {
			lbpmNode = new LbpmNode();
			for (Object[] item : restul) {
				lbpmNode.setFdFactNodeName((String) item[0]);
				lbpmNode.setFdLangs((String) item[1]);
			}
			return lbpmNode;
		} else {
			return lbpmNode;
		}
	}

	/**
	 * 根据节点id和流程模板id获得历史节点的名称及多语言信息
	 * 
	 * @param templateModelId
	 *            流程模板id
	 * @param factNodeId
	 *            节点id
	 * @return 流程节点对象
	 */
	private LbpmNode getLbpmHistoryNodeByFactNodeIdAndTemplateModelId(
			final String templateModelId, final String factNodeId) {
		final String sql = "SELECT "
				+ "  ln1.fd_fact_node_name, "
				+ " ln1.fd_langs " + "  FROM " + " lbpm_process lp, "
				+ " LBPM_HISTORY_NODE ln1"
				+ "   WHERE lp.fd_id=ln1.fd_process_id "
				+ " AND ln1.fd_fact_node_id=:factNodeId "
				+ "  AND lp.fd_template_model_id=:templateModelId ";
		final String templateModelId1 = templateModelId;
		final String factNodeId1 = factNodeId;
		this.getBaseDao().getHibernateTemplate()
				.getSessionFactory().getCurrentSession();
		Query query = (Query) this.getBaseDao().getHibernateTemplate().execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session session) throws HibernateException, SQLException {
						SQLQuery query = session.createSQLQuery(sql);
						query.setString("factNodeId", factNodeId1);
						query.setString("templateModelId", templateModelId1);
						query.setFirstResult(0);
						query.setMaxResults(1);
						return query;
					}
				});
		LbpmNode lbpmNode = null;
		List<Object[]> restul = query.list();
		if (restul != null && restul.size() > 0) {
			lbpmNode = new LbpmNode();
			for (Object[] item : restul) {
				lbpmNode.setFdFactNodeName((String) item[0]);
				lbpmNode.setFdLangs((String) item[1]);
			}
			return lbpmNode;
		} else {
			return lbpmNode;
		}
	}

	/**
	 * query集合转换成map集合
	 * 
	 * @return
	 * @throws Exception 
	 */
	private List<Map<String, Object>> queryNodeNameAndCountList(
			List<Object[]> result) throws Exception {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		Map<String, Object> returnDate = null;
		for (Object[] item : result) {
			returnDate = new HashMap<String, Object>();
			String fdFactNodeId = item[0] == null ? "" : item[0].toString();
			String nodeCount = item[1] == null ? "" : item[1].toString();
			String fdTemplateModelId = item[2] == null ? "" : item[2]
					.toString();
            LbpmNode lbpmNode =getLbpmHistoryNodeByFactNodeIdAndTemplateModelId(fdTemplateModelId,fdFactNodeId);
            if(lbpmNode==null){
            	lbpmNode = getLbpmNodeByFactNodeIdAndTemplateModelId(fdTemplateModelId,fdFactNodeId);
            }
			String nodeName ="";
			if(lbpmNode!=null){
				 nodeName = NodeInstanceUtils.getValueByUserLang(lbpmNode.getFdLangs(),lbpmNode.getFdFactNodeName());
			}
			StringBuilder docSubject = new StringBuilder("");
			if(StringUtil.isNotNull(fdTemplateModelId)){
				LbpmTemplate lbpmTemplate = lbpmTemplateService.getLbpmTemplateByModel(fdTemplateModelId);
				docSubject.append("(");
				if(lbpmTemplate!=null){
				docSubject.append(getDocSubject(getMainModelPerstenceService().findByPrimaryKey(fdTemplateModelId, lbpmTemplate.getFdModelName(), true)));
				}
				docSubject.append(")");
			}
			
			returnDate.put("fdFactNodeId", fdFactNodeId);
			returnDate.put("fdName", new StringBuilder(String.valueOf(nodeName)).append(docSubject.toString()).toString());
			returnDate.put("processCount", nodeCount);
			returnDate.put("fdTemplateModelId", fdTemplateModelId);
			returnList.add(returnDate);
		}
		return returnList;
	}
	
	/**
	 * 获得数据库的类型
	 * 
	 * @return
	 */
	public DbType getCurrDbType() {
		SessionFactory sessionFactory = this.getBaseDao().getHibernateSession()
				.getSessionFactory();
		if (sessionFactory instanceof SessionFactoryImplementor) {
			Dialect dialect = ((SessionFactoryImplementor) sessionFactory)
					.getDialect();
			if (dialect instanceof Oracle9Dialect) {
				return DbType.Oracle;
			} else if (dialect instanceof DB2Dialect) {
				return DbType.DB2;
			} else if (dialect instanceof SQLServerDialect) {
				return DbType.SQLServer;
			} else if (dialect instanceof MySQLDialect) {
				return DbType.MySQL;
			}
		}
		throw new RuntimeException("不支持相应的数据库方言");
	}

	/**
	 * 查询历史节点的平均审批时长（小时），取前10条
	 * 
	 * @param lbpmProcess
	 * @return
	 */
	private Query queryNodeApprovalTimeInfo(LbpmProcess lbpmProcess) {
		// --------------------------where和where之后
		String fdModelSearch = "";
		if (lbpmProcess != null
				&& StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = new StringBuilder(" and lp.FD_MODEL_NAME in ")
					.append(lbpmProcess.getFdModelName()).append(" ")
					.toString();
		}

		String sqlTemp = "";
		if (DbType.DB2.equals(getCurrDbType())) {
			sqlTemp = new StringBuilder(
					"select  lhn.FD_FACT_NODE_ID,sum(timestampdiff(8,char(timestamp(lhn.fd_finish_date)-timestamp(lhn.fd_start_date))))"
							+ "/count(*) as avgHour,lp.FD_TEMPLATE_MODEL_ID from lbpm_history_node lhn,LBPM_PROCESS lp "
							+ "where LHN.FD_PROCESS_ID=LP.FD_ID and lhn.fd_start_date is not NULL and lhn.fd_finish_date is not "
							+ "NULL and lhn.fd_node_type in ('reviewNode','signNode') and lhn.fd_route_type  is not null  and lp.FD_TEMPLATE_MODEL_ID is not null ")
					.append(fdModelSearch)
					.append(" group by lhn.FD_FACT_NODE_ID,lp.FD_TEMPLATE_MODEL_ID ")
					.append("order by  ")
					.append("sum(timestampdiff(8,char(timestamp(lhn.fd_finish_date)-timestamp(lhn.fd_start_date))))/count(*) ")
					.append("desc").toString();
		} else if (DbType.Oracle.equals(getCurrDbType())) {
			sqlTemp = new StringBuilder(
					"select  lhn.FD_FACT_NODE_ID,sum( ROUND(TO_NUMBER(to_date(to_char(lhn.fd_finish_date,'yyyy-MM-dd hh24:mi:ss'),'yyyy-MM-dd hh24:mi:ss')"
							+ "- to_date(to_char(lhn.fd_start_date,'yyyy-MM-dd hh24:mi:ss'),'yyyy-MM-dd hh24:mi:ss'))*24))/count(*) as avgHour,lp.FD_TEMPLATE_MODEL_ID "
							+ "from lbpm_history_node lhn,LBPM_PROCESS lp where LHN.FD_PROCESS_ID=LP.FD_ID "
							+ "and lhn.fd_start_date is not NULL and lhn.fd_finish_date is not NULL and lhn.fd_node_type in ('reviewNode','signNode') "
							+ "and lhn.fd_route_type  is not null  and lp.FD_TEMPLATE_MODEL_ID is not null ")
					.append(fdModelSearch)
					.append(" group by lhn.FD_FACT_NODE_ID,lp.FD_TEMPLATE_MODEL_ID ")
					.append("order by  ")
					.append("sum( ")
					.append("ROUND( ")
					.append(
							"TO_NUMBER(to_date(to_char(lhn.fd_finish_date,'yyyy-MM-dd hh24:mi:ss'),'yyyy-MM-dd hh24:mi:ss') ")
					.append(
							"- to_date(to_char(lhn.fd_start_date,'yyyy-MM-dd hh24:mi:ss'),'yyyy-MM-dd hh24:mi:ss'))*24))/count(*) ")
					.append("desc").toString();
		} else if (DbType.SQLServer.equals(getCurrDbType())) {
			sqlTemp = new StringBuilder(
					"select  lhn.FD_FACT_NODE_ID,sum( datediff( hour, lhn.fd_start_date,lhn.fd_finish_date ))"
							+ "/count(*) as avgHour,lp.FD_TEMPLATE_MODEL_ID from lbpm_history_node lhn,LBPM_PROCESS lp where "
							+ "LHN.FD_PROCESS_ID=LP.FD_ID and lhn.fd_start_date is not NULL and lhn.fd_finish_date is not "
							+ "NULL and lhn.fd_node_type in ('reviewNode','signNode') and lhn.fd_route_type  is not null  and lp.FD_TEMPLATE_MODEL_ID is not null ")
					.append(fdModelSearch)
					.append(" group by lhn.FD_FACT_NODE_ID,lp.FD_TEMPLATE_MODEL_ID ")
					.append("order by  ").append("sum( ")
					.append("datediff( hour, lhn.fd_start_date,lhn.fd_finish_date ))/count(*) ")
					.append("desc").toString();
		} else {// is mysql
			sqlTemp = new StringBuilder(
					"SELECT  lhn.FD_FACT_NODE_ID, SUM( TIMESTAMPDIFF( HOUR, lhn.fd_start_date,lhn.fd_finish_date ))/COUNT(*) AS avgHour,"
							+ "\nlp.FD_TEMPLATE_MODEL_ID FROM lbpm_history_node lhn,LBPM_PROCESS lp WHERE LHN.FD_PROCESS_ID=LP.FD_ID AND "
							+ "lhn.fd_start_date IS NOT NULL AND lhn.fd_finish_date IS NOT NULL AND lhn.fd_node_type IN ('reviewNode','signNode') AND "
							+ "lhn.fd_route_type  IS NOT NULL  AND lp.FD_TEMPLATE_MODEL_ID IS NOT NULL ")
					.append(fdModelSearch)
					.append("GROUP BY lhn.FD_FACT_NODE_ID,lp.FD_TEMPLATE_MODEL_ID ")
					.append("ORDER BY  ")
					.append("SUM( ")
					.append(
							"TIMESTAMPDIFF( HOUR, lhn.fd_start_date,lhn.fd_finish_date ))/COUNT(*) ")
					.append("DESC").toString();
		}

		final String sql = sqlTemp;

		Query query = (Query) this.getBaseDao().getHibernateTemplate().execute(
				new HibernateCallback() {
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
	 * 节点审核
	 * 
	 * @param lbpmProcess
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Map<String, Object>> getNodeApprovalTimeList(LbpmProcess lbpmProcess) throws Exception {
		// step2.1，获得平均审批时长最长的前10条流程节点，按模板分组
		List<Object[]> result = queryNodeApprovalTimeInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryNodeNameAndCountList(result);
		// step2.2.1，设置总参与过的流程数
		List<Object[]> processCountResult = queryCreateProcessCount(
				lbpmProcess, null).list();
		for (Object item : processCountResult) {
			String processCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				Map<String, Object> ham = returnList.get(0);
				ham.put("totalProcessCount", processCount);
			}
		}
		// step2.2.2，获得参与过的人员数量
		String peopleTotal = "0";
		List<Object[]> queryHandlerPeopleResult = queryHandlerPeopleCount(
				lbpmProcess).list();

		for (Object item : queryHandlerPeopleResult) {
			peopleTotal = (item).toString();
		}
		if (returnList != null && returnList.size() > 0) {
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;
	}

}
