package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmmonitor.service.ILbpmAnalysisConfigService;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Flow monitor service implementation: process overview counts, paging and
 * HQL/SQL statistics queries for the LBPM monitor.
 */
public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp implements
		ISysLbpmMonitorFlowService {
	private static final Log logger = LogFactory.getLog(SysLbpmMonitorFlowServiceImp.class);
	private ProcessExecuteService processExecuteService;
	private ILbpmProcessService lbpmProcessService;
	private ISysCategoryMainService sysCategoryMainService;

	protected ILbpmExpecterLogService expecterLogService;
	private ProcessServiceManager processServiceManager;
	private ISysOrgElementService sysOrgElementService;

	private AccessManager accessManager;

	private ILbpmTemplateService lbpmTemplateService;

    private ILbpmAnalysisConfigService lbpmAnalysisConfigService = (ILbpmAnalysisConfigService) SpringBeanUtil.getBean("lbpmAnalysisConfigService");

	@Override
	public Integer updateQueueCount(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
		requestInfo.setAttribute("type", "queue");
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue");

		Integer count = lbpmProcessService.getCount(hqlInfo);
		return count;
	}


	public HQLInfo resetHQLInfo(String whereBlock, String joinBlock) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setJoinBlock(joinBlock);
		return hqlInfo;
	}

    public void resetRequestContext(RequestContext requestInfo) {
    	requestInfo.setParameterMap(new HashMap());
    }

	@Override
	public void getProcessOverView(
			RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
		Map<String, Object> counts = new HashMap<String, Object>();
		String whereBlock = hqlInfo.getWhereBlock();
		String joinBlock = hqlInfo.getJoinBlock();
		Map<String, String[]> paramsMap = new HashMap<String, String[]>();

		paramsMap.put("fdStatus", new String[] {"all"});
		requestInfo.setParameterMap(paramsMap);
		Integer all = findPage(requestInfo, hqlInfo).getTotalrows();
		counts.put("all", all);

		resetRequestContext(requestInfo);
		paramsMap.put("fdStatus", new String[] {"20;40"});
		requestInfo.setParameterMap(paramsMap);

		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		Integer totalrow = this.findPage(requestInfo, hqlInfo).getTotalrows();
		counts.put("run", totalrow);

		//流程暂停
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		totalrow = getPause(requestInfo, hqlInfo).getTotalrows();
		counts.put("pause", totalrow);

		//流程重启
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		totalrow = getProcessRestart(requestInfo, hqlInfo).getTotalrows();
		counts.put("restart", totalrow);

		//已到期的
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		Integer expiredTotal = getExpiredCount(requestInfo, hqlInfo);
		counts.put("expired", expiredTotal);

		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		paramsMap.put("fdStatus", new String[] {"21"});
		requestInfo.setParameterMap(paramsMap);
		totalrow = findPage(requestInfo, hqlInfo).getTotalrows();
		counts.put("error", totalrow);

		//无权限处理人的流程
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		totalrow = getInvalidHandler(requestInfo, hqlInfo).getTotalrows();
		counts.put("invaild", totalrow);


		//队列
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		totalrow = findQueueTaskPage(requestInfo, hqlInfo).getTotalrows();
		counts.put("queue", totalrow);

		SimpleDateFormat formate = new SimpleDateFormat(ResourceUtil.getString("date.format.date"));
		Calendar calendar = Calendar.getInstance();
		String endTime = formate.format(calendar.getTime());

		//已结束
		resetRequestContext(requestInfo);
		paramsMap.put("fdStatus", new String[] {"00;30"});
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);

		requestInfo.setParameterMap(paramsMap);
		//已结束
		int processingNumber = findPage(requestInfo, hqlInfo).getTotalrows();

		int processingNumber1 = all - processingNumber;

		counts.put("all_finish", processingNumber);
		counts.put("all_run", processingNumber1);

		//近一年
		calendar.add(Calendar.YEAR, -1);
		String startTime = formate.format(calendar.getTime());

		String[] qCreateDate = new String[]{startTime, endTime};

		resetRequestContext(requestInfo);
		paramsMap.put("q.fdCreateTime", qCreateDate);
		paramsMap.put("fdStatus", new String[] {"all"});
		requestInfo.setParameterMap(paramsMap);
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);

		int nearlyYear = findPage(requestInfo, hqlInfo).getTotalrows();

		paramsMap.put("fdStatus", new String[] {"00;30"});
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		//已结束
		processingNumber = findPage(requestInfo, hqlInfo).getTotalrows();

		processingNumber1 = nearlyYear - processingNumber;

		//近1年流程总计
		counts.put("nearlyYear", nearlyYear);
		//近1年运行中的流程
		counts.put("nearlyYear_run", processingNumber1);

		//近1年已结束的流程
		counts.put("nearlyYear_finish", processingNumber);

		//近一月
		calendar.add(Calendar.YEAR, 1);
		calendar.add(Calendar.MONTH, -1);
		startTime = formate.format(calendar.getTime());
		qCreateDate[0] = startTime;

		resetRequestContext(requestInfo);
		paramsMap.put("q.fdCreateTime", qCreateDate);
		paramsMap.put("fdStatus", new String[] {"all"});
		requestInfo.setParameterMap(paramsMap);
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);

		int nearlyMonth = findPage(requestInfo, hqlInfo).getTotalrows();

		paramsMap.put("fdStatus", new String[] {"00;30"});
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		//已结束
		processingNumber = findPage(requestInfo, hqlInfo).getTotalrows();

		processingNumber1 = nearlyMonth - processingNumber;

		//近1月
		counts.put("nearlyMonth", nearlyMonth);
		counts.put("nearlyMonth_run", processingNumber1);
		counts.put("nearlyMonth_finish", processingNumber);

		//近一周
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		startTime = formate.format(calendar.getTime());
		qCreateDate[0] = startTime;

		resetRequestContext(requestInfo);
		paramsMap.put("q.fdCreateTime", qCreateDate);
		paramsMap.put("fdStatus", new String[] {"all"});
		requestInfo.setParameterMap(paramsMap);
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);

		int nearlyWeek = findPage(requestInfo, hqlInfo).getTotalrows();

		paramsMap.put("fdStatus", new String[] {"00;30"});
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		//已结束
		processingNumber = findPage(requestInfo, hqlInfo).getTotalrows();

		processingNumber1 = nearlyWeek - processingNumber;

		//近一周
		counts.put("nearlyWeek", nearlyWeek);
		counts.put("nearlyWeek_run", processingNumber1);
		counts.put("nearlyWeek_finish", processingNumber);

		//待办任务发送趋势
		calendar = Calendar.getInstance();
		String[] times = new String[10];
		Integer[] eachCounts = new Integer[10];

		for(int i = 0; i < 10; i++) {
			int timeTemp = calendar.get(Calendar.DAY_OF_MONTH);
			if(i > 0) {
				--timeTemp;
			}
			calendar.set(Calendar.DAY_OF_MONTH, timeTemp);
			startTime = formate.format(calendar.getTime());
			endTime = formate.format(calendar.getTime());

			qCreateDate = new String[]{startTime, endTime};
			hqlInfo = new HQLInfo();
			hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem");
			if (qCreateDate.length > 0)
				appendDateToHq("fdStartDate",
						qCreateDate, "lbpmWorkitem", hqlInfo, requestInfo.getLocale());

			Integer worFlowCount = lbpmProcessService.getCount(hqlInfo);

			times[i] = (calendar.get(Calendar.MONTH) + 1) + "-" +calendar.get(Calendar.DAY_OF_MONTH) ;
			eachCounts[i] = worFlowCount;
		}
		counts.put("workItem_times", times);
		counts.put("workItem_counts", eachCounts);
		requestInfo.setAttribute("counts", counts);
	}


    private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        if (ordertype != null
                && ordertype.equalsIgnoreCase("down"))
            isReserve = true;

        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (s_pageno != null && s_pageno.length() > 0)
            pageno = Integer.parseInt(s_pageno);
        if (s_rowsize != null && s_rowsize.length() > 0)
            rowsize = Integer.parseInt(s_rowsize);
        if (isReserve) {
            orderby += " desc";
        }

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);

        return hqlInfo;
    }
	/**
	 * 根据传入的HQL信息拼接好的hqlBlock以及获取的查询条件的值，创建Query方法
	 *
	 * @param hqlInfo
	 * @param pageSize
	 * @return
	 */
	protected Query createHQLQuery(StatHqlInfo hqlInfo, int pageSize) {
		// 创建Query
		Query result = getBaseDao().getHibernateSession().createQuery(
				hqlInfo.getHqlBlock());
		// 定位分页的起始、结束位置
		result.setFirstResult(0);
		result.setMaxResults(pageSize);
		// 设置带有查询条件的值
		for (HQLParameter tmpParam : hqlInfo.getParameterList()) {
			if (tmpParam.getValue() instanceof Collection) {
				Collection<?> value = (Collection<?>) tmpParam.getValue();
				result.setParameterList(tmpParam.getName(), value);
			} else
				result.setParameter(tmpParam.getName(), tmpParam.getValue());
		}
		return result;
	}

	/**
	 * @param selectHqlInfoParam
	 * @param fromHqlInfoParam
	 * @param whereHqlInfoParam
	 * @param groupByHqlInfoParam
	 * @param orderByHqlInfoParam
	 * @return
	 */
	protected StatHqlInfo getHQL(StatHqlInfo selectHqlInfoParam,
			StatHqlInfo fromHqlInfoParam, StatHqlInfo whereHqlInfoParam,
			StatHqlInfo groupByHqlInfoParam, StatHqlInfo orderByHqlInfoParam) {
		// 返回的HQL信息封装对象
		StatHqlInfo resultHqlInfo = new StatHqlInfo();
		StatHqlInfo selectHqlInfo = selectHqlInfoParam;
		StatHqlInfo fromHqlInfo = fromHqlInfoParam;
		// 查询条件的hql信息对象
		StatHqlInfo whereHqlInfo = whereHqlInfoParam;
		StatHqlInfo groupByHqlInfo = groupByHqlInfoParam;
		StatHqlInfo orderByHqlInfo = orderByHqlInfoParam;
		// 设置拼接好的hqlBlock
		resultHqlInfo.setHqlBlock("" + selectHqlInfo + fromHqlInfo + whereHqlInfo
				+ groupByHqlInfo + orderByHqlInfo);
		return resultHqlInfo;
	}

	private Query queryProcessTempleteInfo(LbpmProcess lbpmProcess) {
		// 查询信息的Hql对象
		StatHqlInfo selectHql = new StatHqlInfo();
		// select部分的hql语句
		selectHql.setHqlBlock("select  count(lbpmProcess.fdTemplateModelId)," +
				"lbpmProcess.fdTemplateModelId  ");
		// from 部分hql语句
		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from "+LbpmProcess.class.getName()+" lbpmProcess ");

		String fdModelSearch = "";
		if (lbpmProcess != null){
			if (StringUtil.isNotNull(lbpmProcess.getFdModelName())){
				fdModelSearch =  " and lbpmProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
			}
		}

		// 查询条件部分的hql语句对象
		StatHqlInfo whereHql = new StatHqlInfo();

		String hql = " where lbpmProcess.fdTemplateModelId is not null " + fdModelSearch
				+ " and exists (select lbpmWorkitem.fdId from "+LbpmWorkitem.class.getName()+" lbpmWorkitem "
				+ " where lbpmWorkitem.fdProcess.fdId=lbpmProcess.fdId" +
				" and lbpmWorkitem.fdActivityType in ('reviewWorkitem','signWorkitem') "
				+ " and lbpmWorkitem.fdStatus in ('"+ "20" + "','"+ "50" + "','" + "51" +"') )"
				+ " and lbpmProcess.fdLastHandleTime is not null and lbpmProcess.fdStatus in ('"+"20"+"')";

		whereHql.setHqlBlock(hql);
		// 分组部分的hql以及，分组的条件在此设置
		StatHqlInfo groupHql = new StatHqlInfo();
		groupHql.setHqlBlock(" group by lbpmProcess.fdTemplateModelId ");
		// order部分的hql语句
		StatHqlInfo orderByHql = new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(lbpmProcess.fdTemplateModelId) desc ");
		// 从上面的5个组建部分的hql信息对象，转换为一个能描述完整的hql信息。。的hql信息对象
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);
		// 将上面 resultHqlInfo中的hql与相关参数转换为一个一个可以被执行的query的对象
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	private Query queryUpcomingProcessCount(LbpmProcess lbpmProcess) {
		// 查询信息的Hql对象
		StatHqlInfo selectHql = new StatHqlInfo();
		// select部分的hql语句
		selectHql.setHqlBlock("select  count(distinct lbpmWorkitem.fdProcess.fdId)  ");
		// from 部分hql语句

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from "+LbpmWorkitem.class.getName()+" lbpmWorkitem ");

		String fdModelSearch = "";
		if (lbpmProcess != null){
			if (StringUtil.isNotNull(lbpmProcess.getFdModelName())){
				fdModelSearch =  " and lbpmWorkitem.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
			}
		}

		// 查询条件部分的hql语句对象
		StatHqlInfo whereHql = new StatHqlInfo();
		String hql = " where lbpmWorkitem.fdProcess.fdTemplateModelId is not null " + fdModelSearch + " and lbpmWorkitem.fdStatus in ('"+ "20" + "','"+ "50"+ "','"+ "51" + "') "
				+ " and lbpmWorkitem.fdActivityType in ('reviewWorkitem','signWorkitem') "
				+ " and lbpmWorkitem.fdProcess.fdLastHandleTime is not null and lbpmWorkitem.fdProcess.fdStatus in ("+ "20" +")";

		whereHql.setHqlBlock(hql);
		// 分组部分的hql以及，分组的条件在此设置
		StatHqlInfo groupHql = new StatHqlInfo();
		// order部分的hql语句
		StatHqlInfo orderByHql = new StatHqlInfo();

		// 从上面的5个组建部分的hql信息对象，转换为一个能描述完整的hql信息。。的hql信息对象
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);
		// 将上面 resultHqlInfo中的hql与相关参数转换为一个一个可以被执行的query的对象
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	private Query queryUpcomingProcessPeopleCount(LbpmProcess lbpmProcess) {
		// 查询信息的Hql对象
		StatHqlInfo selectHql = new StatHqlInfo();
		// select部分的hql语句
		selectHql.setHqlBlock("select  count(distinct fdExpecter) ");
		// from 部分hql语句

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(" from "+LbpmWorkitem.class.getName()+" lbpmWorkitem ");

		String fdModelSearch = "";
		if (lbpmProcess != null){
			if (StringUtil.isNotNull(lbpmProcess.getFdModelName())){
				fdModelSearch =  " and lbpmWorkitem.fdProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
			}
		}

		// 查询条件部分的hql语句对象
		StatHqlInfo whereHql = new StatHqlInfo();

		String hql = " where lbpmWorkitem.fdStatus in ('"+ "20" +"','"+ "50" +"','"+ "51" +"') "
				+ " and lbpmWorkitem.fdProcess.fdStatus='"+ "20" +"' "
				+ " and lbpmWorkitem.fdActivityType in ('reviewWorkitem','signWorkitem') "
				+ "and lbpmWorkitem.fdExpecter.fdOrgType=8 " +  fdModelSearch;

		whereHql.setHqlBlock(hql);
		// 分组部分的hql以及，分组的条件在此设置
		StatHqlInfo groupHql = new StatHqlInfo();
		// order部分的hql语句
		StatHqlInfo orderByHql = new StatHqlInfo();

		// 从上面的5个组建部分的hql信息对象，转换为一个能描述完整的hql信息。。的hql信息对象
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);
		// 将上面 resultHqlInfo中的hql与相关参数转换为一个一个可以被执行的query的对象
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	private Query queryUpcomingProcessPersonPostCount(LbpmProcess lbpmProcess) {

		String fdModelSearch = "";
		if (lbpmProcess != null){
			if (StringUtil.isNotNull(lbpmProcess.getFdModelName())){
				fdModelSearch =  " and lp.fd_Model_Name in " + lbpmProcess.getFdModelName() + " ";
			}
		}

		final String sql = "SELECT COUNT(distinct sopp.fd_personid) FROM sys_org_post_person sopp, lbpm_workitem lw,lbpm_process lp "
				+ " WHERE sopp.fd_postid=lw.fd_expected_id  AND lw.fd_activity_type in( 'reviewWorkitem','signWorkitem')"
			+ " AND lw.fd_process_id=lp.fd_id and lp.fd_status='"+ "20" +"' AND lw.fd_Status in ('"+ "20"+"','"+"50"
				+ "','"+"51" +"') "+fdModelSearch;


		getBaseDao().getHibernateTemplate().getSessionFactory().getCurrentSession();

		Query query = (Query) getBaseDao().getHibernateTemplate().execute(
				new HibernateCallback() {
					// 在这个方法中可以实现自己想要的hibernate功能,HibernateTemplate帮助实现事务等功能
					@Override
					public Object doInHibernate(Session session)
							throws HibernateException, SQLException {
						// 根据给出的sql生成一个query
						SQLQuery query = session.createSQLQuery(sql);
						return query;
					}
				});
		return query;
	}

	private List<Map<String, Object>> queryTemplateNameAndCountList(List<Object[]> result) throws Exception {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		for (Object[] item : result) {
			Map<String, Object> returnData = new HashMap<String, Object>();
			String processCount = item[0] == null ? "" : item[0].toString();
			String fdTemplateModelId = item[1] == null ? "" : item[1].toString();
			if (StringUtil.isNotNull(fdTemplateModelId)) {
				LbpmTemplate lbpmTemplate = lbpmTemplateService.getLbpmTemplateByModel(fdTemplateModelId);
				String docSubject = "";
				if (lbpmTemplate != null) {
					docSubject = getDocSubject(getMainModelPerstenceService().findByPrimaryKey(fdTemplateModelId,
							lbpmTemplate.getFdModelName(), true));
				}

				returnData.put("fdTemplateModelId", fdTemplateModelId);
				returnData.put("fdName", docSubject);
			} else {
				returnData.put("fdTemplateModelId", "");
				returnData.put("fdName", "");
			}
			returnData.put("processCount", processCount);
			returnList.add(returnData);
		}
		return returnList;
	}

}
