package com.selnotix.kmss.sys.lbpmmonitor.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmmonitor.forms.SysLbpmMonitorForm;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperatorLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Hibernate;
import org.hibernate.Query;

public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp implements ISysLbpmMonitorFlowService {

	private ILbpmTemplateService lbpmTemplateService;

	public String getDocSubject(IBaseModel mainModel) {
		if (mainModel instanceof IDocSubjectModel) {
			IDocSubjectModel model = (IDocSubjectModel) mainModel;
			if (model != null) {
				String docSubject = model.getDocSubject();
				if (StringUtil.isNotNull(docSubject)) {
					return docSubject;
				}
			}
		}
		String className = ModelUtil.getModelClassName(mainModel);
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(className);
		if (sysDictModel != null) {
			String displayProperty = sysDictModel.getDisplayProperty();
			if (StringUtil.isNotNull(displayProperty)) {
				try {
					return (String) PropertyUtils.getSimpleProperty(mainModel, displayProperty);
				} catch (Exception e) {
				}
			}
		}
		try {
			return (String) PropertyUtils.getSimpleProperty(mainModel, "docSubject");
		} catch (Exception e) {
			try {
				return (String) PropertyUtils.getSimpleProperty(mainModel, "fdName");
			} catch (Exception e1) {
			}
		}
		return null;
	}

	/**
	 * 封装模板名称和数量
	 * 
	 * @param result
	 *            数量和模型id
	 * @return 模板名称和数量
	 * @throws Exception
	 */
	private Map<String, Map<String, Object>> queryTemplateNameAndCountMap(List<Object[]> result)
			throws Exception {
		Map<String, Map<String, Object>> returnList = new HashMap<String, Map<String, Object>>();
		for (Object[] item : result) {
			Map<String, Object> returnData = new HashMap<String, Object>();
			String processCount = item[0].toString();
			String fdTemplateModelId = item[1].toString();
			if (StringUtil.isNotNull(fdTemplateModelId)) {
				LbpmTemplate lbpmTemplate = lbpmTemplateService.getLbpmTemplateByModel(fdTemplateModelId);
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setModelName(lbpmTemplate.getFdModelName());
				hqlInfo.setSelectBlock("fdName");
				hqlInfo.setWhereBlock("fdId=:fdId");
				hqlInfo.setParameter("fdId", fdTemplateModelId);
				List fdModels = this.getBaseDao().findList(hqlInfo);
				String fdName = null;
				if (fdModels != null && fdModels.size() > 0) {
					Object obj = fdModels.get(0);
					fdName = obj.toString();
				}
				returnData.put("fdName", fdName);
				returnData.put("processCount", processCount);
				returnList.put(fdTemplateModelId, returnData);
			}
		}
		return returnList;
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService#getUpcomingProcessList(com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess)
	 */
	@Override
	public List<Map<String, Object>> getUpcomingProcessList(LbpmProcess lbpmProcess) throws Exception {
		List<Object[]> result = this.queryProcessTempleteInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryTemplateNameAndCountList(result);
		List<Object[]> processCountResult = this.queryUpcomingProcessCount(lbpmProcess).list();
		for (Object item : processCountResult) {
			String processCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal = 0;
		List<Object[]> peopleCountResult = this.queryUpcomingProcessPeopleCount(lbpmProcess).list();
		List<Object[]> peoplePostCountResult = this.queryUpcomingProcessPersonPostCount(lbpmProcess).list();
		for (Object item : peopleCountResult) {
			String peopleCount = item.toString();
			peopleTotal = peopleTotal + Integer.parseInt(peopleCount);
		}
		for (Object item : peoplePostCountResult) {
			String peopleCount = item.toString();
			peopleTotal = peopleTotal + Integer.parseInt(peopleCount);
		}
		if (returnList != null && returnList.size() > 0) {
			returnList.get(0).put("peopleCount", peopleTotal);
		}
		return returnList;
	}

	/**
	 * 按模板统计超时记录
	 * 
	 * @param lbpmProcess
	 * @return 超时记录数量(数量+模板)
	 */
	private Query queryTimeOutProcessListInfo(LbpmProcess lbpmProcess) {
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("select count(lpol.fdTemplateModelId),lpol.fdTemplateModelId  ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcessOverTimeOperationLog.class.getName()).append(" lpol ").toString());
		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = new StringBuilder(" and lpol.fdProcess.fdModelName in ")
					.append(lbpmProcess.getFdModelName()).append(" ").toString();
		}

		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(new StringBuilder(
				" where lpol.operatingType=1 and lpol.fdTemplateModelId is not null and lpol.fdProcess.fdStatus in('20','30')")
						.append(fdModelSearch).toString());

		StatHqlInfo groupHql = new StatHqlInfo();// 分组
		groupHql.setHqlBlock(" group by lpol.fdTemplateModelId ");

		StatHqlInfo orderByHql = new StatHqlInfo();  
		orderByHql.setHqlBlock(" order by count(lpol.fdTemplateModelId) desc ");

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 超时涉及的人员数量
	 * 
	 * @param lbpmProcess
	 * @return 人员数量
	 */
	private Query queryTimeOutProcessPeopleCount(LbpmProcess lbpmProcess) {
		StatHqlInfo selectHql = new StatHqlInfo();
		// 防止有多人和人员岗位重叠
		selectHql.setHqlBlock("select  count(distinct lpol.fdExpected.fdId) ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcessOverTimeOperatorLog.class.getName()).append(" lpol ").toString());
		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = new StringBuilder(" and lpol.fdProcessOperatingLog.fdProcess.fdModelName in ")
					.append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(new StringBuilder(
				" where lpol.fdProcessOperatingLog.operatingType=1 and lpol.fdProcessOperatingLog.fdTemplateModelId is not null  and lpol.fdProcessOperatingLog.fdProcess.fdStatus in('20','30')")
						.append(fdModelSearch).toString());

		StatHqlInfo groupHql = new StatHqlInfo();// 分组

		StatHqlInfo orderByHql = new StatHqlInfo();// 排序

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 超时流程数量
	 * 
	 * @param lbpmProcess
	 * @return 流程条数
	 */
	private Query queryLimitProcessCount(LbpmProcess lbpmProcess) {
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("select  count(distinct lpol.fdProcess.fdId) ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcessOverTimeOperationLog.class.getName()).append(" lpol ").toString());
		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = new StringBuilder(" and lpol.fdProcess.fdModelName in ")
					.append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		StatHqlInfo whereHql = new StatHqlInfo();
		whereHql.setHqlBlock(new StringBuilder(
				" where lpol.fdTemplateModelId is not null  and lpol.fdProcess.fdStatus in('20','30')")
				.append(fdModelSearch).toString()); //只要超时，不管是否处理，处理中待处理的都计算在内
		StatHqlInfo groupHql = new StatHqlInfo();// 分组

		StatHqlInfo orderByHql = new StatHqlInfo();// 排序

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 按模板统计指定状态下有超时记录的流程数量
	 * 
	 * @param lbpmProcess
	 *            流程状态和模板id条件
	 * @param sysLbpmMonitorForm
	 * @return 流程数量(数量+模板)
	 */
	private Query queryTimeOutProcessCount(LbpmProcess lbpmProcess, SysLbpmMonitorForm sysLbpmMonitorForm) {
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("select count(lbpmProcess.fdTemplateModelId),lbpmProcess.fdTemplateModelId  ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcess.class.getName()).append(" lbpmProcess ").toString());
		String searchSatus = "";
		if (lbpmProcess != null) { 
			if ("30".equals(lbpmProcess.getFdStatus())) {
				searchSatus = " and lbpmProcess.fdStatus in ('30') "; //结束状态的流程
			}
			if ("20".equals(lbpmProcess.getFdStatus())) {
				searchSatus = " and lbpmProcess.fdStatus in ('20') "; //激活状态的流程
			}
		} 
		StatHqlInfo whereHql = new StatHqlInfo();
		StringBuffer whereHqlB = new StringBuffer();
		whereHqlB.append(new StringBuilder(
				" where lbpmProcess.fdTemplateModelId is not null  and lbpmProcess.fdLastHandleTime is not null ")
						.append(searchSatus).append(" and exists (select lpoto.fdId from")
						.append(" LbpmProcessOverTimeOperationLog lpoto ").append(
								" where lpoto.operatingType=1 and lpoto.fdTemplateModelId is not null") //结束、激活的流程，与超时处理数据关联
						.append(" and  lpoto.fdProcess.fdId=lbpmProcess.fdId").append(
								" and lpoto.fdTemplateModelId in ")
						.append(lbpmProcess.getFdTemplateModelId()).append(") ").toString());
		whereHql.setHqlBlock(whereHqlB.toString());

		StatHqlInfo groupHql = new StatHqlInfo();// 分组
		groupHql.setHqlBlock(" group by lbpmProcess.fdTemplateModelId ");

		StatHqlInfo orderByHql = new StatHqlInfo();// 排序

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		resultHqlInfo.setParameter(whereHql.getParameterList());
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 超时流程列表
	 * 
	 * @param lbpmProcess
	 * @return 超时流程数量(模板+流程条数)
	 * @throws Exception
	 */
	@Override
	public List<Map<String, Object>> getTimeOutProcessList(LbpmProcess lbpmProcess) throws Exception {
		List<Object[]> result = this.queryTimeOutProcessListInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryTemplateNameAndCountList(result);
		if (returnList == null || returnList.size() == 0) {
			return new ArrayList<Map<String, Object>>();
		}
		StringBuilder inFdTemplateModelId = this.getFdTempletModelIdInSearchByList(returnList);
		// 激活的流程下，超时未处理，这里只查出激活状态的
		LbpmProcess processActivatedStatus = new LbpmProcess();
		processActivatedStatus.setFdStatus("20");
		processActivatedStatus.setFdTemplateModelId(inFdTemplateModelId.toString());
		List<Object[]> resultActivated = this.queryTimeOutProcessCount(processActivatedStatus, null).list();
		Map<String, Map<String, Object>> returnActivatedList = queryTemplateNameAndCountMap(resultActivated);
		// 结束状态
		LbpmProcess processCompletedStatus = new LbpmProcess();
		processCompletedStatus.setFdStatus("30");
		processCompletedStatus.setFdTemplateModelId(inFdTemplateModelId.toString());
		List<Object[]> resultCompleted = this.queryTimeOutProcessCount(processCompletedStatus, null).list();
		Map<String, Map<String, Object>> returnCompletedList = queryTemplateNameAndCountMap(resultCompleted);
		//totalPeopleCount、totalProcessCount都在第一行
		List<Object[]> timeoutPeopleList = this.queryTimeOutProcessPeopleCount(lbpmProcess).list();
		for (Object item : timeoutPeopleList) {
			String processCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				returnList.get(0).put("totalPeopleCount", processCount);
			}
		}
		List<Object[]> limitProcessList = this.queryLimitProcessCount(lbpmProcess).list();
		for (Object item : limitProcessList) {
			String processCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		for (Map<String, Object> map : returnList) {
			Map<String, Object> tempActivated = returnActivatedList.get(map.get("fdTemplateModelId"));
			if (tempActivated == null) {
				map.put("activatedCount", 0);
			} else {
				map.put("activatedCount", tempActivated.get("processCount"));
			}
			Map<String, Object> tempCompleted = returnCompletedList.get(map.get("fdTemplateModelId"));
			if (tempCompleted == null) {
				map.put("completedCount", 0);
			} else {
				map.put("completedCount", tempCompleted.get("processCount"));
			}
		}
		return returnList;
	}

	private StringBuilder getFdTempletModelIdInSearchByList(List<Map<String, Object>> returnList) {
		StringBuilder inFdTemplateModelId = new StringBuilder("");
		if (returnList != null && returnList.size() > 0) {
			inFdTemplateModelId.append(" (");
			for (int i = 0; i < returnList.size(); i++) {
				Map<String, Object> objMap = returnList.get(i);
				String fdTemplateModelId = (String) objMap.get("fdTemplateModelId");
				if (i == 0) {
					inFdTemplateModelId.append(new StringBuilder("'").append(fdTemplateModelId).append("'").toString());
				} else {
					inFdTemplateModelId
							.append(new StringBuilder(",'").append(fdTemplateModelId).append("'").toString());
				}
			}
			inFdTemplateModelId.append(" ) ");
			return inFdTemplateModelId;
		}
		return inFdTemplateModelId;
	}

	/**
	 * 当前流程状态下创建的流程
	 * 
	 * @param lbpmProcess
	 *            流程状态
	 * @param sysLbpmMonitorForm
	 *            创建日期
	 *          
	 * @return 流程条数
	 */
	private Query queryCreateProcessCount(LbpmProcess lbpmProcess, SysLbpmMonitorForm sysLbpmMonitorForm) {
		StatHqlInfo selectHql = new StatHqlInfo();// Select块
		selectHql.setHqlBlock("select  count(lbpmProcess.fdId)  ");

		StatHqlInfo fromHql = new StatHqlInfo();// From块
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcess.class.getName()).append(" lbpmProcess").toString());
		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {

			fdModelSearch = new StringBuilder(" and lbpmProcess.fdModelName in ")
					.append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		StatHqlInfo whereHql = new StatHqlInfo();// Where块
		StringBuffer whereHqlB = new StringBuffer();
		whereHqlB.append(new StringBuilder(
				" where lbpmProcess.fdTemplateModelId is not null and lbpmProcess.fdLastHandleTime is not null ")
						.append(fdModelSearch).toString());
		if (lbpmProcess != null && lbpmProcess.getFdStatus() != null) {
			whereHqlB.append(new StringBuilder(" and lbpmProcess.fdStatus in (")
					.append(lbpmProcess.getFdStatus()).append(")").toString());
		}

		if (sysLbpmMonitorForm != null && sysLbpmMonitorForm.getCreateTimeStart() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime> :fdCreateTimeStart) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeStart());
			c.add(Calendar.DATE, -1);
			c.add(Calendar.HOUR, 23);
			c.add(Calendar.MINUTE, 59);
			c.add(Calendar.SECOND, 59);
			whereHql.setParameter("fdCreateTimeStart", c.getTime(), Hibernate.TIMESTAMP);
		}
		if (sysLbpmMonitorForm != null && sysLbpmMonitorForm.getCreateTimeEnd() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime< :fdCreateTimeEnd) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeEnd());
			c.add(Calendar.DATE, 1);
			c.add(Calendar.HOUR, 0);
			c.add(Calendar.MINUTE, 0);
			c.add(Calendar.SECOND, 0);
			whereHql.setParameter("fdCreateTimeEnd", c.getTime(), Hibernate.TIMESTAMP);
		}
		whereHql.setHqlBlock(whereHqlB.toString());

		StatHqlInfo groupHql = new StatHqlInfo();// 分组

		StatHqlInfo orderByHql = new StatHqlInfo();// 排序

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		resultHqlInfo.setParameter(whereHql.getParameterList());
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 状态为30或00的流程所涉及的模板个数
	 * 
	 * @param lbpmProcess
	 *            模块条件
	 * @return 模板个数
	 */
	private Query queryProcessTemplateCount(LbpmProcess lbpmProcess) {
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("select  count(DISTINCT lbpmProcess.fdTemplateModelId)  ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcess.class.getName()).append(" lbpmProcess ").toString());
		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = new StringBuilder(" and lbpmProcess.fdModelName in ")
					.append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		StatHqlInfo whereHql = new StatHqlInfo();
		StringBuffer whereHqlB = new StringBuffer();
		whereHqlB.append(new StringBuilder(
				" where lbpmProcess.fdTemplateModelId is not null and lbpmProcess.fdStatus in('30','00') ")
						.append(fdModelSearch).toString());
		whereHql.setHqlBlock(whereHqlB.toString());

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		resultHqlInfo.setParameter(whereHql.getParameterList());
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	/**
	 * 按模板统计创建的流程数量
	 * 
	 * @param lbpmProcess
	 *            模板id和流程状态条件
	 * @param sysLbpmMonitorForm
	 *            创建日期
	 * @return 流程数量(数量+模板)
	 */
	private Query queryCreateProcessListInfo(LbpmProcess lbpmProcess, SysLbpmMonitorForm sysLbpmMonitorForm) {
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("select count(lbpmProcess.fdTemplateModelId),lbpmProcess.fdTemplateModelId  ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcess.class.getName()).append(" lbpmProcess ").toString());

		StatHqlInfo whereHql = new StatHqlInfo();
		StringBuffer whereHqlB = new StringBuffer();
		whereHqlB.append(
				" where lbpmProcess.fdTemplateModelId is not null  and lbpmProcess.fdLastHandleTime is not null ");
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdTemplateModelId())) {
			whereHqlB.append(new StringBuilder(" and lbpmProcess.fdTemplateModelId in ")
					.append(lbpmProcess.getFdTemplateModelId()).toString());
			if (lbpmProcess != null && lbpmProcess.getFdStatus() != null) {
				whereHqlB.append(
						new StringBuilder(" and lbpmProcess.fdStatus=").append(lbpmProcess.getFdStatus()).toString());
			}
		}
		if (sysLbpmMonitorForm.getCreateTimeStart() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime> :fdCreateTimeStart) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeStart());
			c.add(Calendar.DATE, -1);
			c.add(Calendar.HOUR, 23);
			c.add(Calendar.MINUTE, 59);
			c.add(Calendar.SECOND, 59);
			whereHql.setParameter("fdCreateTimeStart", c.getTime(), Hibernate.TIMESTAMP);
		}
		if (sysLbpmMonitorForm.getCreateTimeEnd() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime< :fdCreateTimeEnd) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeEnd());
			c.add(Calendar.DATE, 1);
			c.add(Calendar.HOUR, 0);
			c.add(Calendar.MINUTE, 0);
			c.add(Calendar.SECOND, 0);
			whereHql.setParameter("fdCreateTimeEnd", c.getTime(), Hibernate.TIMESTAMP);
		}
		whereHql.setHqlBlock(whereHqlB.toString());

		StatHqlInfo groupHql = new StatHqlInfo();// 分组
		groupHql.setHqlBlock(" group by lbpmProcess.fdTemplateModelId ");

		StatHqlInfo orderByHql = new StatHqlInfo();// 排序
		orderByHql.setHqlBlock(" order by count(lbpmProcess.fdTemplateModelId) desc ");

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		resultHqlInfo.setParameter(whereHql.getParameterList());
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
}
