/*
 * Backs the workflow monitor screens. It builds filtered process pages, dashboard counts and
 * top-ten statistics, and it runs admin operations on selected processes. Most paged lists end in
 * findPage, which adds the privilege filter, the request's search criteria and the current-handler
 * join to a caller-supplied HQLInfo before handing it to lbpmProcessService. Because each of those
 * steps changes that HQLInfo in place, callers that query more than once rebuild it first.
 * Statistics methods either assemble HQL from five StatHqlInfo fragments through getHQL and
 * createHQLQuery, or run native SQL through the Hibernate template, and then turn the rows into
 * maps whose first entry often also carries summary totals. Admin operations such as handler
 * change, retry, expiry reminders and privileger edits pack JSON operation parameters and pass
 * them to processExecuteService one process at a time.
 */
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
import org.springframework.orm.hibernate5.HibernateCallback;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmmonitor.forms.SysLbpmMonitorForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperatorLog;
import com.selnotix.kmss.util.ModelUtil;
import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.type.StandardBasicTypes;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmmonitor.util.DbType;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.DB2Dialect;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.Oracle9Dialect;
import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig;
import org.apache.commons.collections.CollectionUtils;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import java.util.Date;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.util.CriteriaValue;
import java.text.ParseException;
import java.util.Iterator;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import net.sf.json.JSONObject;
import org.springframework.util.Assert;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import java.util.Collections;
import java.util.Comparator;
import com.selnotix.kmss.util.ClassUtils;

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

    /**
     * Looked up from the Spring context when the instance is created rather than set by a setter,
     * so that bean must already exist when this service is constructed. Only the timeout jump and
     * turn-do queries read it, to decide between the analysis-config condition and the fixed
     * default condition.
     */
    private ILbpmAnalysisConfigService lbpmAnalysisConfigService = (ILbpmAnalysisConfigService) SpringBeanUtil.getBean("lbpmAnalysisConfigService");

	/**
	 * Counts queue rows under the caller's HQLInfo. The model name is forced to LbpmQueue, so any
	 * where block already on hqlInfo must use that entity's properties. The request attribute
	 * type=queue is set before counting, so it is present even if the count throws.
	 */
	@Override
	public Integer updateQueueCount(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
		requestInfo.setAttribute("type", "queue");
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue");

		return lbpmProcessService.getCount(hqlInfo);
	}


	/**
	 * Builds a fresh HQLInfo that carries only the given where and join text. findPage and the
	 * filters it calls append to the where block, the join block and the parameters. Reusing one
	 * HQLInfo across several counts would therefore stack conditions. Order by, paging and
	 * parameters of the original are not carried over.
	 */
	public HQLInfo resetHQLInfo(String whereBlock, String joinBlock) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setJoinBlock(joinBlock);
		return hqlInfo;
	}

    /**
     * Swaps in a new empty parameter map so that criteria set for the previous count do not leak
     * into the next one. The map is replaced, not cleared, so the paramsMap held by
     * getProcessOverView keeps its keys and can be attached again.
     */
    public void resetRequestContext(RequestContext requestInfo) {
    	requestInfo.setParameterMap(new HashMap());
    }

	/**
	 * Fills the request attribute "counts" with the dashboard totals. Each figure is the total row
	 * number of a paged query run on a rebuilt HQLInfo that starts from the caller's where and
	 * join blocks, with the request parameters set to a chosen fdStatus or creation-date range.
	 * Finished means status 00 or 30, and running figures are derived by subtraction. The last
	 * part builds a ten-day trend of workitems started per day.
	 */
	@Override
	public void getProcessOverView(
			RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
		// Values are Integer counts, except workItem_times and workItem_counts, which hold the
		// arrays for the trend chart.
		Map<String, Object> counts = new HashMap<String, Object>();
		String whereBlock = hqlInfo.getWhereBlock();
		String joinBlock = hqlInfo.getJoinBlock();
		Map<String, String[]> paramsMap = new HashMap<String, String[]>();

		paramsMap.put("fdStatus", new String[] {"all"});
		requestInfo.setParameterMap(paramsMap);
		// The first count runs on the caller's own hqlInfo, which findPage then changes. Every
		// later count starts from a copy made by resetHQLInfo.
		Integer all = findPage(requestInfo, hqlInfo).getTotalrows();
		counts.put("all", all);

		resetRequestContext(requestInfo);
		// Two statuses separated by ";" make buildSearchInfoHql emit an IN clause over 20 and 40.
		paramsMap.put("fdStatus", new String[] {"20;40"});
		requestInfo.setParameterMap(paramsMap);

		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		Integer totalrow = this.findPage(requestInfo, hqlInfo).getTotalrows();
		counts.put("run", totalrow);

		//流程暂停
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		// Pause, restart, expired, invalid-handler and queue counts run with an empty parameter
		// map, so no fdStatus criterion is present. Only the filters those methods build
		// themselves apply, plus the search defaults where buildSearchInfoHql is reached.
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
		// getExpiredCount adds the limit-expired total to the expired total. Both underlying
		// queries replace the where block with their own process-id list, so the caller's where
		// text does not narrow these two counts.
		Integer expiredTotal = getExpiredCount(requestInfo, hqlInfo);
		counts.put("expired", expiredTotal);

		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		resetRequestContext(requestInfo);
		// The same paramsMap is attached again, and put overwrites the earlier fdStatus, so this
		// count is status 21 only.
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
		// Queue tasks created in the last five minutes are not counted, because findQueueTaskPage
		// filters on their creation time.
		totalrow = findQueueTaskPage(requestInfo, hqlInfo).getTotalrows();
		counts.put("queue", totalrow);

		// The window bounds are formatted as date-only strings, because the q.fdCreateTime
		// criterion is parsed back as a date in appendDateToHq.
		SimpleDateFormat formate = new SimpleDateFormat(ResourceUtil.getString("date.format.date"));
		Calendar calendar = Calendar.getInstance();
		// endTime is today, and it stays the end of the year, month and week windows below.
		String endTime = formate.format(calendar.getTime());

		//已结束
		resetRequestContext(requestInfo);
		paramsMap.put("fdStatus", new String[] {"00;30"});
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);

		requestInfo.setParameterMap(paramsMap);
		//已结束
		int processingNumber = findPage(requestInfo, hqlInfo).getTotalrows();

		// Running is derived, not queried. For example, 120 processes in the all-count with 80 in
		// status 00 or 30 gives all_run 40. It therefore covers every status the all-count admits
		// other than 00 and 30, not only 20 and 40.
		int processingNumber1 = all - processingNumber;

		counts.put("all_finish", processingNumber);
		counts.put("all_run", processingNumber1);

		//近一年
		calendar.add(Calendar.YEAR, -1);
		// The calendar is moved in place: one year back here, then restored and moved one month
		// back, then restored and moved seven days back. Each window therefore ends today and
		// starts one year, one month or one week earlier.
		String startTime = formate.format(calendar.getTime());

		String[] qCreateDate = new String[]{startTime, endTime};

		resetRequestContext(requestInfo);
		// q.fdCreateTime becomes a range on lbpmProcess.fdCreateTime in appendDateToHq, with the
		// start shifted to the last second of the previous day so the whole start day counts.
		paramsMap.put("q.fdCreateTime", qCreateDate);
		paramsMap.put("fdStatus", new String[] {"all"});
		requestInfo.setParameterMap(paramsMap);
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);

		int nearlyYear = findPage(requestInfo, hqlInfo).getTotalrows();

		// paramsMap is the very map attached to the request, so changing fdStatus here changes the
		// request without another setParameterMap call. The date range stays in place, which makes
		// this the finished count for the same window.
		paramsMap.put("fdStatus", new String[] {"00;30"});
		hqlInfo = resetHQLInfo(whereBlock, joinBlock);
		//已结束
		processingNumber = findPage(requestInfo, hqlInfo).getTotalrows();

		// Example: 300 processes created in the last year, 200 of them finished, gives
		// nearlyYear_run 100.
		processingNumber1 = nearlyYear - processingNumber;

		//近1年流程总计
		counts.put("nearlyYear", nearlyYear);
		//近1年运行中的流程
		counts.put("nearlyYear_run", processingNumber1);

		//近1年已结束的流程
		counts.put("nearlyYear_finish", processingNumber);

		//近一月
		calendar.add(Calendar.YEAR, 1);
		// Adding one year undoes the earlier subtraction before the calendar steps back one month.
		calendar.add(Calendar.MONTH, -1);
		startTime = formate.format(calendar.getTime());
		// qCreateDate is the same array already stored in paramsMap, so writing its start element
		// also changes the map's value. The end element stays today.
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
		// The week window starts seven days back. On day D it covers day D-7 through day D, which
		// is eight calendar days counting both ends.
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
		// A fresh calendar restarts at the current time, because the one above has been moved for
		// the windows.
		String[] times = new String[10];
		Integer[] eachCounts = new Integer[10];

		// Ten iterations walk back one day at a time from today. Index 0 is today and index 9 is
		// nine days ago, so both arrays run newest first.
		for(int i = 0; i < 10; i++) {
			int timeTemp = calendar.get(Calendar.DAY_OF_MONTH);
			if(i > 0) {
				--timeTemp;
			}
			// A day of 0 relies on the calendar's lenient rollover. On the 3rd, the iterations
			// give the 3rd, the 2nd and the 1st, then day 0 becomes the last day of the previous
			// month, and the walk continues from there.
			calendar.set(Calendar.DAY_OF_MONTH, timeTemp);
			startTime = formate.format(calendar.getTime());
			// Start and end are the same day. appendDateToHq turns them into the range from the
			// previous day's last second to this day's last second, which is exactly one day.
			endTime = formate.format(calendar.getTime());

			qCreateDate = new String[]{startTime, endTime};
			// A new HQLInfo is built for each day, with no caller where block and no privilege
			// filter, so the trend counts every workitem whoever is viewing.
			hqlInfo = new HQLInfo();
			hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem");
			if (qCreateDate.length > 0)
				appendDateToHq("fdStartDate",
						qCreateDate, "lbpmWorkitem", hqlInfo, requestInfo.getLocale());

			Integer worFlowCount = lbpmProcessService.getCount(hqlInfo);

			// Calendar months are zero-based, so one is added. The label for the fifth day of the
			// third month reads "3-5".
			times[i] = (calendar.get(Calendar.MONTH) + 1) + "-" +calendar.get(Calendar.DAY_OF_MONTH) ;
			eachCounts[i] = worFlowCount;
		}
		counts.put("workItem_times", times);
		counts.put("workItem_counts", eachCounts);
		// The whole map is exposed as one request attribute for the page to read.
		requestInfo.setAttribute("counts", counts);
	}


    /**
     * Reads paging and sorting straight from the servlet request. The page number defaults to 0
     * and the row size to the system setting, and a non-numeric value makes parseInt throw
     * NumberFormatException. An ordertype of "down", in any case, appends " desc" to the sort
     * field, so "fdCreateTime" becomes "fdCreateTime desc".
     */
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
		// Always starts at the first row, so pageSize acts as a top-N limit, and every caller in
		// this class passes 10. Parameters are bound from the StatHqlInfo's own list, which stays
		// empty unless the caller copied the where fragment's parameters onto it.
		result.setMaxResults(pageSize);
		// 设置带有查询条件的值
		for (HQLParameter tmpParam : hqlInfo.getParameterList()) {
			// Collection values go through setParameterList so that they expand inside "in
			// (:name)". Any other value is bound as a single value.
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
		// Only the HQL text of the result is set, by joining the string forms of the five parts in
		// select, from, where, group, order sequence. The parts' parameters are not copied, so
		// callers that bind values add whereHql's list to the result afterwards. Each fragment
		// must carry its own surrounding spaces, because nothing is inserted between parts.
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

	/**
	 * Top ten templates by number of running processes (status 20, handled at least once) that
	 * have an open review or sign workitem. Rows are [count, fdTemplateModelId], the shape that
	 * queryTemplateNameAndCountList reads.
	 */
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
				// The model name is pasted after "in" without binding, so the caller must pass a
				// ready, parenthesised list of quoted names such as ('x.A','y.B'). Every
				// fdModelSearch fragment below follows the same convention.
				fdModelSearch =  " and lbpmProcess.fdModelName in " + lbpmProcess.getFdModelName() + " ";
			}
		}

		// 查询条件部分的hql语句对象
		StatHqlInfo whereHql = new StatHqlInfo();

		// The exists subquery keeps only processes with at least one review or sign workitem in
		// status 20, 50 or 51. Workitems are not counted themselves, so each process counts once
		// per template.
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
		// Sorted by count, descending, and cut to ten rows by createHQLQuery.
		orderByHql.setHqlBlock(" order by count(lbpmProcess.fdTemplateModelId) desc ");
		// 从上面的5个组建部分的hql信息对象，转换为一个能描述完整的hql信息。。的hql信息对象
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);
		// 将上面 resultHqlInfo中的hql与相关参数转换为一个一个可以被执行的query的对象
		return createHQLQuery(resultHqlInfo, 10);
	}

	/**
	 * Counts distinct running processes that have a review or sign workitem in status 20, 50 or
	 * 51. The single scalar row becomes totalProcessCount on the first map of the result list.
	 */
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
		// The same conditions as the template query, applied from the workitem side. Counting
		// distinct process ids stops a process from counting once per workitem.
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
		return createHQLQuery(resultHqlInfo, 10);
	}

	/**
	 * Counts distinct expecters of open review or sign workitems in running processes, limited to
	 * expecters of org type 8. Expecters of other types are not counted here; posts are counted
	 * separately through their members by queryUpcomingProcessPersonPostCount.
	 */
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
		return createHQLQuery(resultHqlInfo, 10);
	}

	private Query queryUpcomingProcessPersonPostCount(LbpmProcess lbpmProcess) {

		String fdModelSearch = "";
		if (lbpmProcess != null){
			if (StringUtil.isNotNull(lbpmProcess.getFdModelName())){
				fdModelSearch =  " and lp.fd_Model_Name in " + lbpmProcess.getFdModelName() + " ";
			}
		}

		// Native SQL is used because the post-person link table is reached directly. It counts
		// distinct persons holding a post that is the expected handler of an open review or sign
		// workitem in a running process. The names are table columns, not entity properties.
		final String sql = "SELECT COUNT(distinct sopp.fd_personid) FROM sys_org_post_person sopp, lbpm_workitem lw,lbpm_process lp "
				+ " WHERE sopp.fd_postid=lw.fd_expected_id  AND lw.fd_activity_type in( 'reviewWorkitem','signWorkitem')"
			+ " AND lw.fd_process_id=lp.fd_id and lp.fd_status='"+ "20" +"' AND lw.fd_Status in ('"+ "20"+"','"+"50"
				+ "','"+"51" +"') "+fdModelSearch;


		getBaseDao().getHibernateTemplate().getSessionFactory().getCurrentSession();

		// The callback only creates the SQLQuery inside the template's session and returns it. The
		// query runs later, when the caller calls list(), and no row limit is set on it.
		Query query = (Query) getBaseDao().getHibernateTemplate().execute(
				new HibernateCallback() {
					// 在这个方法中可以实现自己想要的hibernate功能,HibernateTemplate帮助实现事务等功能
					@Override
					public Object doInHibernate(Session session)
							throws HibernateException {
						// 根据给出的sql生成一个query
						SQLQuery query = session.createSQLQuery(sql);
						return query;
					}
				});
		return query;
	}

	/**
	 * Turns [count, templateModelId] rows into maps with fdTemplateModelId, fdName and
	 * processCount, kept in query order, with counts stored as strings. The name comes from
	 * loading the template's main model, through the model name recorded on its LbpmTemplate, and
	 * reading its title with getDocSubject.
	 */
	private List<Map<String, Object>> queryTemplateNameAndCountList(List<Object[]> result) throws Exception {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		for (Object[] item : result) {
			Map<String, Object> returnData = new HashMap<String, Object>();
			String processCount = item[0] == null ? "" : item[0].toString();
			String fdTemplateModelId = item[1] == null ? "" : item[1].toString();
			// Rows with an empty template id still produce an entry, with empty id and name, so
			// that list positions match the query rows.
			if (StringUtil.isNotNull(fdTemplateModelId)) {
				LbpmTemplate lbpmTemplate = lbpmTemplateService.getLbpmTemplateByModel(fdTemplateModelId);
				String docSubject = "";
				if (lbpmTemplate != null) {
					// No template record leaves the name empty. A model that yields no title gives
					// whatever getDocSubject returns, which can be null.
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

	/**
	 * Resolves a display title through a chain of fallbacks: a non-empty docSubject from
	 * IDocSubjectModel, then the data dictionary's display property, then a docSubject property,
	 * then an fdName property, else null. The reflection steps fall through only on an exception,
	 * so a property that exists but holds null is returned as null without trying the next one.
	 */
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
		// The dictionary is looked up by the model's class name. A reflection failure on the
		// display property is swallowed so that the generic property names can still be tried.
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
		// fdName is tried only when reading docSubject throws, for instance when the class has no
		// such property.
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
		// Takes the same input rows as queryTemplateNameAndCountList, but keys the result by
		// template id so that per-status counts can be looked up during merging. The name here is
		// the template model's fdName column, read with a one-column HQL select, not the main
		// model's title.
		Map<String, Map<String, Object>> returnList = new HashMap<String, Map<String, Object>>();
		for (Object[] item : result) {
			Map<String, Object> returnData = new HashMap<String, Object>();
			String processCount = item[0].toString();
			String fdTemplateModelId = item[1].toString();
			// Rows with an empty template id are dropped entirely here, unlike in the list
			// variant.
			if (StringUtil.isNotNull(fdTemplateModelId)) {
				LbpmTemplate lbpmTemplate = lbpmTemplateService.getLbpmTemplateByModel(fdTemplateModelId);
				String fdName = null;
				if (lbpmTemplate != null) {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setModelName(lbpmTemplate.getFdModelName());
				// Selecting one column makes each result a scalar, so the first element's toString
				// is the name.
				hqlInfo.setSelectBlock("fdName");
				hqlInfo.setWhereBlock("fdId=:fdId");
				hqlInfo.setParameter("fdId", fdTemplateModelId);
				List fdModels = this.getBaseDao().findList(hqlInfo);
				if (fdModels != null && fdModels.size() > 0) {
					Object obj = fdModels.get(0);
					fdName = obj.toString();
				}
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
		// Builds the pending-approval panel: the top ten templates by running processes with open
		// review or sign work, with totalProcessCount and peopleCount added to the first map only.
		// When no template row comes back, the list is empty and both totals are dropped.
		List<Object[]> result = this.queryProcessTempleteInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryTemplateNameAndCountList(result);
		List<Object[]> processCountResult = this.queryUpcomingProcessCount(lbpmProcess).list();
		// A single-column count query yields plain scalars, not arrays, despite the declared
		// List<Object[]>. Iterating as Object and using toString works either way.
		for (Object item : processCountResult) {
			String processCount = item.toString();
			if (returnList != null && returnList.size() > 0) {
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		// peopleCount adds two separate counts: persons expected directly, and persons reached
		// through expected posts. For example, 12 direct persons and 5 post members give 17.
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
		// Top ten templates by number of overtime operation log rows with operatingType 1, for
		// processes in status 20 or 30. Rows are [count, templateModelId]. Log rows are counted,
		// so a process with several such rows counts several times.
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
		// Counts distinct expected org ids over operator log rows whose parent operation log has
		// operatingType 1 and a template, for processes in status 20 or 30. The path runs through
		// fdProcessOperatingLog because the operator log reaches the process only through its
		// operation log.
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
		return createHQLQuery(resultHqlInfo, 10);
	}

	/**
	 * 超时流程数量
	 * 
	 * @param lbpmProcess
	 * @return 流程条数
	 */
	private Query queryLimitProcessCount(LbpmProcess lbpmProcess) {
		// Counts distinct processes that have any overtime operation log with a template, whatever
		// its operatingType, in status 20 or 30. The result becomes totalProcessCount.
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
		return createHQLQuery(resultHqlInfo, 10);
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
		// Per-template count of processes in one status that have an operatingType 1 overtime log.
		// lbpmProcess must be non-null, with fdTemplateModelId set to the IN-list text from
		// getFdTempletModelIdInSearchByList, which is pasted in unbound. The form argument is not
		// read.
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("select count(lbpmProcess.fdTemplateModelId),lbpmProcess.fdTemplateModelId  ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcess.class.getName()).append(" lbpmProcess ").toString());
		// Only 20 and 30 are recognised. Any other status leaves the process status unfiltered.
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
		// The exists subquery ties each process to its own log rows through fdProcess.fdId, so a
		// process counts once even when it has many log rows.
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
		// whereHql binds no parameters in this query, so copying its list adds nothing. The same
		// step in the date-aware builders is what carries their date values.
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
		// Top ten templates by overtime log rows. Each template map gains activatedCount and
		// completedCount, the numbers of status 20 and status 30 processes with such logs, and the
		// first map also gains totalPeopleCount and totalProcessCount. The per-status queries are
		// restricted to the ten template ids found first.
		List<Object[]> result = this.queryTimeOutProcessListInfo(lbpmProcess).list();
		List<Map<String, Object>> returnList = queryTemplateNameAndCountList(result);
		if (returnList == null || returnList.size() == 0) {
			return new ArrayList<Map<String, Object>>();
		}
		// The early return above guarantees at least one id, so this IN list always has content.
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
		// Each count query yields one row, and its value overwrites the key on the first map.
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
		// Templates missing from a per-status result get 0. For example, a template whose overtime
		// processes are all finished gets activatedCount 0.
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

	/**
	 * Builds literal IN-list text from the fdTemplateModelId values, in list order. For example,
	 * ids a and b give " ('a','b' ) ". A null or empty list gives empty text, which is why callers
	 * return early before using an empty ranking.
	 */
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
		// Counts handled processes that have a template, optionally narrowed by the model list, a
		// status and creation dates. Only fdModelName and fdStatus of lbpmProcess are read, so a
		// template id set on it has no effect. Either argument may be null.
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
		// The status text goes between the parentheses as given, so it may be one value or a
		// quoted list. For example, "'30','00'" gives in ('30','00').
		if (lbpmProcess != null && lbpmProcess.getFdStatus() != null) {
			whereHqlB.append(new StringBuilder(" and lbpmProcess.fdStatus in (")
					.append(lbpmProcess.getFdStatus()).append(")").toString());
		}

		// The start bound is exclusive and is moved to the last second of the previous day, so
		// everything created on the start day itself passes. A start at midnight of day D gives
		// fdCreateTime > D-1 23:59:59.
		if (sysLbpmMonitorForm != null && sysLbpmMonitorForm.getCreateTimeStart() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime> :fdCreateTimeStart) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeStart());
			c.add(Calendar.DATE, -1);
			c.add(Calendar.HOUR, 23);
			c.add(Calendar.MINUTE, 59);
			c.add(Calendar.SECOND, 59);
			whereHql.setParameter("fdCreateTimeStart", c.getTime(), StandardBasicTypes.TIMESTAMP);
		}
		// The end bound is moved one day forward with the time unchanged, so an end at midnight of
		// day E gives fdCreateTime < E+1 00:00:00, which includes all of day E. The zero additions
		// to hour, minute and second change nothing.
		if (sysLbpmMonitorForm != null && sysLbpmMonitorForm.getCreateTimeEnd() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime< :fdCreateTimeEnd) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeEnd());
			c.add(Calendar.DATE, 1);
			c.add(Calendar.HOUR, 0);
			c.add(Calendar.MINUTE, 0);
			c.add(Calendar.SECOND, 0);
			whereHql.setParameter("fdCreateTimeEnd", c.getTime(), StandardBasicTypes.TIMESTAMP);
		}
		whereHql.setHqlBlock(whereHqlB.toString());

		StatHqlInfo groupHql = new StatHqlInfo();// 分组

		StatHqlInfo orderByHql = new StatHqlInfo();// 排序

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		// getHQL does not carry parameters, so the date values are copied onto the result here
		// before the query is built.
		resultHqlInfo.setParameter(whereHql.getParameterList());
		return createHQLQuery(resultHqlInfo, 10);
	}

	/**
	 * 状态为30或00的流程所涉及的模板个数
	 * 
	 * @param lbpmProcess
	 *            模块条件
	 * @return 模板个数
	 */
	private Query queryProcessTemplateCount(LbpmProcess lbpmProcess) {
		// Counts distinct templates among processes in status 30 or 00. Only fdModelName of the
		// argument is read, because the statuses are fixed.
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
		return createHQLQuery(resultHqlInfo, 10);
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
		// Top ten templates by processes created in the form's date range. The form must not be
		// null, because its dates are read without a check. Template and status filters apply only
		// when fdTemplateModelId is set, and the status is then pasted unquoted after "=", for
		// example fdStatus=20.
		StatHqlInfo selectHql = new StatHqlInfo();
		selectHql.setHqlBlock("select count(lbpmProcess.fdTemplateModelId),lbpmProcess.fdTemplateModelId  ");

		StatHqlInfo fromHql = new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ")
				.append(LbpmProcess.class.getName()).append(" lbpmProcess ").toString());

		StatHqlInfo whereHql = new StatHqlInfo();
		StringBuffer whereHqlB = new StringBuffer();
		whereHqlB.append(
				" where lbpmProcess.fdTemplateModelId is not null  and lbpmProcess.fdLastHandleTime is not null ");
		// The template id text is an IN list from getFdTempletModelIdInSearchByList, pasted in
		// unbound.
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdTemplateModelId())) {
			whereHqlB.append(new StringBuilder(" and lbpmProcess.fdTemplateModelId in ")
					.append(lbpmProcess.getFdTemplateModelId()).toString());
			if (lbpmProcess != null && lbpmProcess.getFdStatus() != null) {
				whereHqlB.append(
						new StringBuilder(" and lbpmProcess.fdStatus=").append(lbpmProcess.getFdStatus()).toString());
			}
		}
		// The date bounds follow the same rule as in queryCreateProcessCount, so both the start
		// day and the end day are fully included.
		if (sysLbpmMonitorForm.getCreateTimeStart() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime> :fdCreateTimeStart) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeStart());
			c.add(Calendar.DATE, -1);
			c.add(Calendar.HOUR, 23);
			c.add(Calendar.MINUTE, 59);
			c.add(Calendar.SECOND, 59);
			whereHql.setParameter("fdCreateTimeStart", c.getTime(), StandardBasicTypes.TIMESTAMP);
		}
		if (sysLbpmMonitorForm.getCreateTimeEnd() != null) {
			whereHqlB.append(" and (lbpmProcess.fdCreateTime< :fdCreateTimeEnd) ");
			Calendar c = Calendar.getInstance();
			c.setTime(sysLbpmMonitorForm.getCreateTimeEnd());
			c.add(Calendar.DATE, 1);
			c.add(Calendar.HOUR, 0);
			c.add(Calendar.MINUTE, 0);
			c.add(Calendar.SECOND, 0);
			whereHql.setParameter("fdCreateTimeEnd", c.getTime(), StandardBasicTypes.TIMESTAMP);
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
	/**
	 * 查询重点监控流程-新建流程
	 */
	@Override
	public List<Map<String, Object>> getCreateProcessList(SysLbpmMonitorForm sysLbpmMonitorForm) throws Exception {
		// step1，获得流程模板及其流程数量
		List<Object[]> resultTotal = queryCreateProcessListInfo(null, sysLbpmMonitorForm).list();
		// Builds the new-process panel. Step one ranks templates by processes created in the date
		// range. Those ranked ids then restrict per-status breakdowns for status 10, 20, 00 and
		// 30, which are merged into each template's map. Overall totals go on the first map as
		// totalCount, runTotalCount, abandonedTotalCount and completeTotalCount.
		List<Map<String, Object>> returnTotalList = queryTemplateNameAndCountList(resultTotal);
		if (returnTotalList == null || returnTotalList.size() == 0) {
			return new ArrayList<Map<String, Object>>();
		}
		// step2,获得【已创建】【运行中】【已废弃】【已结束】状态下的数据
		// step2.1，获得fdTemplateModelId In的查询条件语句
		StringBuilder inFdTemplateModelId = getFdTempletModelIdInSearchByList(returnTotalList);

		// step2.2，获得流程的总量
		List queryTotal = queryCreateProcessCount(null, sysLbpmMonitorForm).list();
		// totalCount counts all handled processes with a template created in the date range,
		// across every template, not only the ten listed.
		for (Object item : queryTotal) {
			String totalCount = item.toString();
			if (returnTotalList != null && returnTotalList.size() > 0) {
				Map<String, Object> ham = returnTotalList.get(0);
				ham.put("totalCount", totalCount);
			}
		}
		// step2.2，获得仅仅是【已创建】状态下有数据
		LbpmProcess processCreatedStatus = new LbpmProcess();
		// The status is passed without quotes, so the HQL compares fdStatus=10.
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
			// queryCreateProcessCount ignores the template id set on processActivatedStatus, so
			// runTotalCount covers status 20 across every template in the range.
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
			// A template absent from a status result gets 0. Otherwise it gets the count string
			// from that query.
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
		// Top ten templates by average duration in hours, over finished or abandoned processes
		// (status 30 or 00). The value is sum(fdCostTime)/count/1000/60/60, treating fdCostTime as
		// milliseconds. For example, two processes of 3,600,000 and 10,800,000 ms average
		// 7,200,000 ms, which gives 2. Rows are [hours, templateModelId], so processCount later
		// holds hours.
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
		return this.createHQLQuery(resultHqlInfo, 10);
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
		// Adds totalCount and templateCount to the first map. lbpmProcess must be non-null, and
		// its fdStatus is overwritten, so the caller's object is changed by this call.
		List<Map<String, Object>> returnList = queryTemplateNameAndCountList(result);
		// step2，获得【已结束】、【已废弃】状态下的流程总量
		lbpmProcess.setFdStatus("'30','00'");
		// The quoted list "'30','00'" fits inside queryCreateProcessCount's parentheses and gives
		// in ('30','00').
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
		// Counts templates over the same two statuses, because queryProcessTemplateCount reads
		// only the model list from lbpmProcess.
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
		// Finds a current node with this fact node id in any process of the template, and returns
		// a detached LbpmNode holding only its name and language data. The native SQL binds both
		// ids and is limited to one row, so which process's node supplies the name is left to the
		// database. Returns null when nothing matches.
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
		// The callback only prepares the query with its bound ids and limits, and list() below
		// runs it.
		Query query = (Query) this.getBaseDao().getHibernateTemplate().execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session session) throws HibernateException {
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
			// The limit allows at most one row, so the loop just copies that row.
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
		// The same lookup against the history node table. queryNodeNameAndCountList tries this one
		// first and falls back to current nodes.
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
					public Object doInHibernate(Session session) throws HibernateException {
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
		// Turns [factNodeId, value, templateModelId] rows into maps for the node charts. fdName is
		// the localised node name followed by the template title in parentheses, for example node
		// "Review" of template "Leave" becomes "Review(Leave)". The middle column is stored as
		// processCount whatever it measures, so for the approval-time chart it holds average
		// hours.
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		Map<String, Object> returnDate = null;
		for (Object[] item : result) {
			returnDate = new HashMap<String, Object>();
			String fdFactNodeId = item[0] == null ? "" : item[0].toString();
			String nodeCount = item[1] == null ? "" : item[1].toString();
			String fdTemplateModelId = item[2] == null ? "" : item[2]
					.toString();
            // History nodes are checked first, and current nodes only when no history node
            // matches. Each row therefore costs one or two native queries, plus the template
            // lookups below.
            LbpmNode lbpmNode =getLbpmHistoryNodeByFactNodeIdAndTemplateModelId(fdTemplateModelId,fdFactNodeId);
            if(lbpmNode==null){
            	lbpmNode = getLbpmNodeByFactNodeIdAndTemplateModelId(fdTemplateModelId,fdFactNodeId);
            }
			String nodeName ="";
			if(lbpmNode!=null){
				 // Picks the name for the user's language from the stored language data, with the
				 // plain fact node name as the default.
				 nodeName = NodeInstanceUtils.getValueByUserLang(lbpmNode.getFdLangs(),lbpmNode.getFdFactNodeName());
			}
			StringBuilder docSubject = new StringBuilder("");
			// With a template id but no template record, the suffix is just "()". With no template
			// id at all, there is no suffix.
			if(StringUtil.isNotNull(fdTemplateModelId)){
				LbpmTemplate lbpmTemplate = lbpmTemplateService.getLbpmTemplateByModel(fdTemplateModelId);
				docSubject.append("(");
				if(lbpmTemplate!=null){
				docSubject.append(getDocSubject(getMainModelPerstenceService().findByPrimaryKey(fdTemplateModelId, lbpmTemplate.getFdModelName(), true)));
				}
				docSubject.append(")");
			}
			
			returnDate.put("fdFactNodeId", fdFactNodeId);
			// String.valueOf keeps the concatenation working even if the localised name came back
			// null.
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
		// Maps the session factory's dialect to DbType with instanceof, so dialect subclasses map
		// like their parent. Checks run in the order Oracle, DB2, SQL Server, MySQL.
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
		// Any other dialect, or a session factory that is not a SessionFactoryImplementor, ends
		// here with a RuntimeException.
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
		// Top ten (fact node, template) pairs by average hours between start and finish of history
		// review or sign nodes that have a route type. Native SQL is used because date arithmetic
		// differs by database. Each branch yields the same columns [factNodeId, avgHour,
		// templateModelId].
		if (lbpmProcess != null
				&& StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = new StringBuilder(" and lp.FD_MODEL_NAME in ")
					.append(lbpmProcess.getFdModelName()).append(" ")
					.toString();
		}

		String sqlTemp = "";
		// getCurrDbType is called again in each condition, so an unsupported dialect throws before
		// any SQL is built.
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
			// This branch is reached only for MySQL, because getCurrDbType throws for every other
			// unmatched dialect.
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

		// No parameters are bound, since the model filter is already in the text. The ten-row
		// limit is set on the native query itself.
		Query query = (Query) this.getBaseDao().getHibernateTemplate().execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session session) throws HibernateException {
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
		// Returns the node duration ranking with totalProcessCount and peopleCount on the first
		// map. The process count comes from queryCreateProcessCount, so it uses whatever fdStatus
		// is set on lbpmProcess.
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

		// The count query returns one row, so the last value seen wins, and "0" remains when no
		// row comes back.
		for (Object item : queryHandlerPeopleResult) {
			peopleTotal = (item).toString();
		}
		if (returnList != null && returnList.size() > 0) {
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;
	}
	
	/**
	 * 审批/会签节点处理人数
	 */
	private Query queryHandlerPeopleCount(LbpmProcess lbpmProcess) {

		// Counts distinct handlers of history workitems on review or sign nodes, optionally
		// limited to the model list.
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

		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * 获取 节点统数量
	 */
	private Query queryNodeRejectCountInfo(LbpmProcess lbpmProcess) {

		// Top ten (target node, template) pairs by number of BACK routes taken from review nodes.
		// Rows are [fdTargetId, count, templateModelId], so queryNodeNameAndCountList names the
		// node that the work was sent back to.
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

		return createHQLQuery(resultHqlInfo, 10);
	}

	/**
	 * 获取 人员退回统数量
	 */
	private Query queryNodeRejectPeopleCount(LbpmProcess lbpmProcess) {
		
		// Native SQL that counts distinct handlers of history workitems on nodes that some review
		// node in the same process sent work back to. The model filter uses the lp alias and goes
		// at the end of the outer where clause.
		String fdModelSearch = "";
		if (lbpmProcess != null && StringUtil.isNotNull(lbpmProcess.getFdModelName())) {
			fdModelSearch = " and lp.fd_Model_Name in " + lbpmProcess.getFdModelName() + " ";
		}
		
		String sql = "SELECT COUNT(DISTINCT lhw.fd_handler_id) FROM lbpm_history_workitem lhw,lbpm_process lp WHERE  lhw.fd_process_id = lp.fd_id and lp.FD_TEMPLATE_MODEL_ID is not null AND EXISTS (SELECT 1 FROM lbpm_history_node lhn1 WHERE EXISTS ( SELECT 1 FROM lbpm_history_node lhn WHERE  lhn.fd_target_id = lhn1.fd_fact_node_id  AND lhn.fd_route_type = 'BACK'  AND lhn.fd_node_type = 'reviewNode' and lhn1.fd_process_id=lhn.fd_process_id ) AND lhn1.fd_id=lhw.fd_node_id ) " + fdModelSearch;
				
		getBaseDao().getHibernateTemplate().getSessionFactory().getCurrentSession();
		Query query = (Query) getBaseDao().getHibernateTemplate().execute(new HibernateCallback() {
			
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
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

		// Counts processes with at least one history review node routed BACK.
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

		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * 获取节点退回次数统计
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getNodeRejectCountList(LbpmProcess lbpmProcess)
			throws Exception {
		// Back-route ranking with rejectPeopleCount and rejectProcessCount on the first map. Both
		// default to "0" when their query returns no row.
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

		// Top ten (fact node, template) pairs by number of overtime operation log rows with
		// operatingType 1, dayOfPassRuleType 0 and dayOfPassType 1. Rows match the [node, count,
		// template] shape of queryNodeNameAndCountList.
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

		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * 获取人员超时人数
	 */
	private Query queryNodeTimeoutPeopleCount(LbpmProcess lbpmProcess) {

		// Counts distinct expected org ids over operator logs whose operation log has
		// dayOfPassType 1, optionally by the model list.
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

		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * 获取流程超时数量
	 */
	private Query queryNodeTimeoutProcessCount(LbpmProcess lbpmProcess) {

		// Counts processes with at least one operation log that meets the same three conditions as
		// the node ranking.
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

		return createHQLQuery(resultHqlInfo, 10);
	}

	/**
	 * 获取流程超时次数统计
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getNodeTimeoutCountList(LbpmProcess lbpmProcess)
			throws Exception {
		// Adds timeOutPeopleCount and timeOutProcessCount to the first map. Both stay absent when
		// the ranking is empty.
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

		// Top ten (fact node, template) pairs by number of current review or sign node rows. The
		// alias timeoutNodeCount is only a column label here.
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

		return createHQLQuery(resultHqlInfo, 10);
	}

	/**
	 * 获取人员办理中人数
	 */
	private Query queryNodeUpcomingPeopleCount(LbpmProcess lbpmProcess) {

		// Counts distinct person expecters (org type 8) of workitems whose node's fact id equals
		// that of some current review or sign node.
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
		// The subquery matches on fact node id alone, so any process having a review or sign node
		// with that fact id qualifies the workitem.
		whereHql.setHqlBlock(
				" where lwi.fdExpecter.fdOrgType=8 and exists (select ln.fdId from " + LbpmNode.class.getName() + " ln "
				+" where ln.fdNodeType in('reviewNode','signNode') and ln.fdFactNodeId=lwi.fdNode.fdFactNodeId)  " + fdModelSearch);

		StatHqlInfo groupHql = new StatHqlInfo();

		StatHqlInfo orderByHql = new StatHqlInfo();

		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql,
				groupHql, orderByHql);

		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * 获取流程办理中数量
	 */
	private Query queryNodeUpcomingProcessCount(LbpmProcess lbpmProcess) {

		// Counts processes with at least one current review or sign node.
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

		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * 获取节点办理中统计数量
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getNodeUpcomingCountList(LbpmProcess lbpmProcess)
			throws Exception {
		// Current-node ranking with totalProcessCount and peopleCount on the first map.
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
		// Post members come from queryUpcomingProcessPersonPostCount, which applies its own
		// workitem and process status filters, and their count is added to the direct-person
		// count.
		for (Object item : peoplePostCountResult) {
			String peopleCount = item.toString();
			peopleTotal += Integer.parseInt(peopleCount);
		}
		
		if (returnList != null && returnList.size() > 0) {
			returnList.get(0).put("peopleCount", peopleTotal);
		}
		
		return returnList;
	}
	
	/**
	 * Turns [orgId, name, count] rows into maps with fdId, fdName and processCount. When an id is
	 * present, the org element is loaded and the name becomes its fdName followed by its parents'
	 * name in parentheses, replacing the name from the row.
	 */
	private List<Map<String, Object>> queryPeopleNameAndCountList(List<Object[]> result) throws Exception {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		
		for (Object[] item:result){
			Map<String, Object> returnDate = new HashMap<String, Object>();
			String fdId = item[0] == null ? "" : item[0].toString();
			String fdName = item[1] == null ? "" : item[1].toString();
			String peopleCount = item[2] == null ? "" : item[2].toString();
			StringBuilder deptName = new StringBuilder();
			
			// The element is read without a null check, so every id in the rows must resolve to an
			// existing org element.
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

		// Top ten handlers by average fdCostTime in hours, over history workitems on review nodes
		// whose node status is "30". There is no model filter. Rows are [handlerId, handlerName,
		// hours], so processCount holds hours.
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

		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * Returns the handler rows only, with no totals added to the first map.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getPeopleApprovalTimeCountList()
			throws Exception {
		List<Object[]> result = queryPeopleApprovalTimeCountInfo().list();
		return queryPeopleNameAndCountList(result);
	}

	/**
	 * Native SQL ranking expected org elements by the number of running processes in which they
	 * have an open review or sign workitem. Rows are [expectedId, name, count].
	 */
	private Query getPeopleReviewProcessList(final LbpmProcess lbpmProcess) {
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and lp.fd_Model_Name in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		// The inner select groups by process and expected id, so a process counts once per
		// expecter even with several workitems. The outer select counts those pairs and joins
		// sys_org_element for the name.
		final String sql=new StringBuilder("SELECT bc.fd_expected_id")
		.append(",soe.fd_name").append(",COUNT(*) FROM ")
		.append("(SELECT lw.fd_process_id as fd_process_id,lw.fd_expected_id as fd_expected_id FROM lbpm_workitem lw,lbpm_process lp WHERE lw.fd_process_id=lp.fd_id AND lw.fd_Activity_Type in ('reviewWorkitem','signWorkitem') AND lw.fd_status in ('20','50','51') ")
		.append("and lp.fd_status='20'")
		.append(fdModelSearch)
		.append(" AND lp.fd_template_model_id is not null ")
		.append(" GROUP BY lw.fd_process_id,lw.fd_expected_id) ")
		.append(" bc,sys_org_element soe ")
		.append(" WHERE bc.fd_expected_id=soe.fd_id GROUP BY bc.fd_expected_id,soe.fd_name ")
		.append(" ORDER BY COUNT(*) DESC ") .toString();
		
		this.getBaseDao().getHibernateTemplate().getSessionFactory().getCurrentSession();
		
		Query query = (Query) this.getBaseDao().getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
	        	SQLQuery  query=session.createSQLQuery(sql);
	        	query.setFirstResult(0);
	        	query.setMaxResults(10);
	            return query;
	        }
		});
		return query;
	}

	/**
	 * Pending-by-person ranking plus the same totalProcessCount and peopleCount as
	 * getUpcomingProcessList, computed with the same queries.
	 */
	@Override
	public  List<Map<String,Object>>  getPeopleReviewProcessCountList(LbpmProcess lbpmProcess) throws Exception{
		List<Object[]> result=getPeopleReviewProcessList(lbpmProcess).list();
		List<Map<String, Object>>  returnList=queryPeopleNameAndCountList(result);
		List<Object[]> processCountResult=queryUpcomingProcessCount(lbpmProcess).list();
		for(Object item:processCountResult){
			String processCount=item.toString();
			if(returnList !=null && returnList.size()>0){
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal=0;

		List<Object[]> peopleCountResult=queryUpcomingProcessPeopleCount(lbpmProcess).list();

		List<Object[]> peoplePostCountResult=queryUpcomingProcessPersonPostCount(lbpmProcess).list();
		for(Object item:peopleCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		for(Object item:peoplePostCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		if(returnList !=null && returnList.size()>0){
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;

	}
	
	
	//催办次数（流程）
	private Query queryPeopleUrgentCountInfo(LbpmProcess lbpmProcess){
		// Top ten expected org elements by operator log rows whose operation log has operatingType
		// 2 and whose workitem status is "20". Rows are [id, name, count].
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select ln.fdExpected.fdId,ln.fdExpected.fdName, count(*) as urgentCount ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		whereHql.setHqlBlock(new StringBuilder(" where "
				+ " ln.fdProcessOperatingLog.operatingType=2"
				+ " and ln.fdWorkItemStatus='20' ")
				.append(fdModelSearch)
				.toString());  
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdExpected.fdId,ln.fdExpected.fdName ");
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		return createHQLQuery(resultHqlInfo, 10);
	}


	//催办的人数（流程）
	private Query queryPeopleUrgentCount(LbpmProcess lbpmProcess){
		// Counts distinct expected elements over the same rows as the ranking.
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(distinct fdExpected) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		whereHql.setHqlBlock(new StringBuilder(" where "
				+ " ln.fdProcessOperatingLog.operatingType=2"
				+ " and ln.fdWorkItemStatus='20' ")
				.append(fdModelSearch)
				.toString());  
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
	
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		return createHQLQuery(resultHqlInfo, 10);
	}

	
	//催办流程的总数，（流程）
	private Query queryProcessUrgentCount(LbpmProcess lbpmProcess){
		// Counts processes that have at least one operation log with operatingType 2.
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(*) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcess.class.getName() ).append(" lbpmProcess ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and lpot.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		// The model filter uses the lpot alias, so it is appended before the subquery's closing
		// parenthesis, where that alias is in scope.
		whereHql.setHqlBlock(new StringBuilder(" where  exists (select lpot.fdId from "
				+ LbpmProcessOverTimeOperationLog.class.getName()).append(" lpot")
				.append(" where lpot.operatingType=2 and "
				+ " lpot.fdProcess.fdId=lbpmProcess.fdId ")
				.append(fdModelSearch)
				.append(" ) ").toString()); 

		
		StatHqlInfo groupHql=new StatHqlInfo();
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		return createHQLQuery(resultHqlInfo, 10);
	}
	
	
	
	/**
	 * Ranking with totalProcessCount and peopleCount on the first map. The people count is parsed
	 * as an integer from a single scalar row.
	 */
	@Override
	public  List<Map<String,Object>>  getPeopleUrgentCountList(LbpmProcess lbpmProcess) throws Exception{
		
		
		
		List<Object[]> result=queryPeopleUrgentCountInfo(lbpmProcess).list();
		List<Map<String, Object>>  returnList=queryPeopleNameAndCountList(result);
		List<Object[]> processCountResult=queryProcessUrgentCount(lbpmProcess).list();
		for(Object item:processCountResult){
			String processCount=item.toString();
			if(returnList !=null && returnList.size()>0){
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal=0;

		List<Object[]> peopleCountResult=queryPeopleUrgentCount(lbpmProcess).list();
		for(Object item:peopleCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		if(returnList !=null && returnList.size()>0){
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;
	}

	
	
	//跳转的人数，跳转的数量（流程）
	private Query queryPeopleTimeOutJumpCountInfo(LbpmProcess lbpmProcess){
		// Top ten expected elements by operator log rows whose operation log has operatingType 1
		// and dayOfPassType 1, further limited by the analysis config condition below. Rows are
		// [id, name, count].
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select ln.fdExpected.fdId,ln.fdExpected.fdName, count(*) as urgentCount ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		// When any LbpmAnalysisConfig row exists, a log row matches if some config has the same
		// rule type and a handlerPersonType equal to the row's workitem status. With no config
		// rows, a fixed rule type 1 and status 20 apply. The config list is read again on every
		// call.
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}

		// Both added fragments start with " and ", so they chain directly after the base
		// conditions.
		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=1 ")
				.append(analysisConfigSearch)
				.append(fdModelSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdExpected.fdId,ln.fdExpected.fdName ");
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql) ;
		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * Counts distinct expected ids over the same rows as the jump ranking.
	 */
	private Query queryTimeOutJumpPeopleCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(distinct ln.fdExpected.fdId ) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}

		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=1 ")
				.append(analysisConfigSearch)
				.append(fdModelSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
	
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * Counts processes with at least one operator log that meets the jump conditions.
	 */
	private Query queryTimeOutJumpProcessCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(*) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcess.class.getName() ).append(" lbpmProcess ").toString());
		
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and lbpmProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=lpoto.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=lpoto.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and lpoto.fdProcessOperatingLog.dayOfPassRuleType=1 and lpoto.fdWorkItemStatus=20 ";
		}
		
		// The config condition sits inside the exists subquery because it uses the lpoto alias.
		// The model filter uses lbpmProcess, so it follows the closing parenthesis.
		whereHql.setHqlBlock(new StringBuilder(" where exists (select lpoto.fdId from ")
				.append(LbpmProcessOverTimeOperatorLog.class.getName())
				.append(" lpoto "
				+ "where lpoto.fdProcessOperatingLog.fdProcess.fdId=lbpmProcess.fdId "
				+ " and  lpoto.fdProcessOperatingLog.operatingType=1 and"
				+ " lpoto.fdProcessOperatingLog.dayOfPassType=1 ")
				.append(analysisConfigSearch)
				.append(" )")
				.append(fdModelSearch)
				.toString()); 

		
		StatHqlInfo groupHql=new StatHqlInfo();
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * Jump ranking with totalProcessCount and peopleCount on the first map.
	 */
	@Override
	public  List<Map<String,Object>>  getPeopleTimeOutJumpCountList(LbpmProcess lbpmProcess) throws Exception{
		
		
		
		List<Object[]> result=queryPeopleTimeOutJumpCountInfo(lbpmProcess).list();
		List<Map<String, Object>>  returnList=queryPeopleNameAndCountList(result);
		List<Object[]> processCountResult = queryTimeOutJumpProcessCount(lbpmProcess).list();
		for(Object item:processCountResult){
			String processCount=item.toString();
			if(returnList !=null && returnList.size()>0){
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal=0;

		List<Object[]> peopleCountResult=queryTimeOutJumpPeopleCount(lbpmProcess).list();
		for(Object item:peopleCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		if(returnList !=null && returnList.size()>0){
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;
	}
	
	//超时转办的人数，转办的数量
	private Query queryPeopleTimeOutTurnDoCountInfo(LbpmProcess lbpmProcess){
		// Same as the jump ranking, but with dayOfPassType 2 in place of 1.
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select ln.fdExpected.fdId,ln.fdExpected.fdName, count(*) as urgentCount ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}

		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=2 ")
				.append(analysisConfigSearch).append(" ")
				.append(fdModelSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdExpected.fdId,ln.fdExpected.fdName ");
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		return createHQLQuery(resultHqlInfo, 10);
	}
	
	/**
	 * Counts distinct expected ids for the dayOfPassType 2 rows.
	 */
	private Query queryTimeOutTurnDoPeopleCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(distinct ln.fdExpected.fdId) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		// The model filter is appended to the config condition text, which has the same effect as
		// appending it to the where block.
		analysisConfigSearch += fdModelSearch;
		StatHqlInfo whereHql=new StatHqlInfo();
		
		
		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=2 ")
				.append(analysisConfigSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
	
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		return createHQLQuery(resultHqlInfo, 10);
	}
	/**
	 * Counts processes with at least one operator log meeting the dayOfPassType 2 conditions, with
	 * the config condition inside the subquery and the model filter outside it.
	 */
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
		return createHQLQuery(resultHqlInfo, 10);
	}
	/**
	 * Turn-do ranking with totalProcessCount and peopleCount on the first map.
	 */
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
	/**
	 * Central pager for process lists. It adds the privilege filter, the request's search criteria
	 * and the current-handler filter to hqlInfo, in that order, and then rewrites the sort. The
	 * hqlInfo is changed in place, so callers must not reuse it for another query.
	 */
	@Override
	public Page findPage(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		buildPriviQueryHql(hqlInfo);
		buildSearchInfoHql(requestInfo,hqlInfo);
		buildCurrentHandlerHql(requestInfo, hqlInfo);
		String orderBy = hqlInfo.getOrderBy();
		if(StringUtil.isNotNull(orderBy)){
			// A sort on fdCurrentHandler has no process column of its own, so it becomes a sort on
			// the handler of the joined expecter log.
			if(orderBy.contains("fdCurrentHandler")){
				// When a current-handler filter is present, buildCurrentHandlerHql has already
				// joined lbpmExpecterLog under the same alias, so it is not joined a second time.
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
				// Any "desc" in the requested order keeps descending order on the handler column.
				if(orderBy.contains("desc")){
					orderBy = "lbpmExpecterLog.fdHandler desc";
				}else{
					orderBy = "lbpmExpecterLog.fdHandler";
				}
	}
	}
		String joinBlock = hqlInfo.getJoinBlock();
		// The rewritten sort, including the handler sort, is stored only when the join block
		// contains a comma. A bare field then gets the lbpmProcess prefix, for example
		// "fdCreateTime desc" becomes "lbpmProcess.fdCreateTime desc". Without a comma join, the
		// orderBy already on hqlInfo is used.
		if(joinBlock!=null && joinBlock.contains(",") && StringUtil.isNotNull(orderBy)){
			if(orderBy.contains(".")){
				hqlInfo.setOrderBy(orderBy);
	}else{
				hqlInfo.setOrderBy(new StringBuilder("lbpmProcess.").append(orderBy).toString());
	}
	}
		return lbpmProcessService.findPage(hqlInfo);
	}
	/**
	 * Lists processes whose active expecter logs point at an invalid handler. An empty id list
	 * returns an empty page before any IN clause is built.
	 */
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
		// The where block is replaced, not extended, by an IN over the de-duplicated ids.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", notRepeatProcessIds));
		return findPage(requestInfo, hqlInfo);
	}
	
	/**
	 * Returns the process id of every active expecter log whose handler is unavailable, or is of
	 * org type 4 with no persons or with at least one unavailable person. One process can appear
	 * several times, once per matching log.
	 */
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
			// Query failures are rethrown unchecked, as WorkflowRuntimeException.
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
		// Lists processes with an audit note whose action key starts with "admin_". Non-admins see
		// only notes they handled themselves. The where block passed in is replaced, not extended.
		// Distinct is set because one process can have many such notes.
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
	
	/**
	 * Adds the limit-expired page total to the expired page total. getLimitExpired overwrites the
	 * where block of the shared hqlInfo, so the where and join blocks saved here are put back
	 * before the second query.
	 */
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
		// Lists processes with an open (status 20) workitem tied to a limit-time operator log, and
		// fills three request maps keyed by process id: arrival time, configured limit and time
		// past the deadline. Log rows are first reduced to one per (process, node) pair, then the
		// page is fetched by process id. The details are computed for every pair, not only for
		// processes on the current page.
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
		// A log is kept only if no kept log has the same process id and node id, so the first log
		// met for each pair wins. The check scans the kept list for each row.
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
		// allProcessIds and nodeIds stay parallel, one entry per pair, for getActiveWorkItem,
		// while processIds is the distinct set used for the page filter. For example, pairs
		// (p1,n1) and (p1,n2) give allProcessIds [p1,p1], nodeIds [n1,n2] and processIds [p1].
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
		// Replaces any where block with the id filter. The model name is set so the page holds
		// LbpmProcess rows.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId",
				processIds));
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess");
		Page page = findPage(requestInfo, hqlInfo);
		List<LbpmWorkitem> lws = null;
		// 获取所有所要处理的环节
		Map<String, List> lwMap = getActiveWorkItem(allProcessIds, nodeIds);
		LbpmWorkitem lw = null;
		// Each map value gains one "<br/>"-separated line per pair of the same process, in the
		// order of infos, so line n of each map refers to the same node.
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
			// Zero parts are skipped. For example, 1 day, 0 hours and 30 minutes gives "1" and the
			// day word, then "30" and the minute word.
			StringBuffer buff = new StringBuffer();
			buff.append(dayOflimit == 0 ? "" : dayOflimit + ResourceUtil
					.getString("FlowChartObject.Lang.Node.day", "sys-lbpmservice"))
					.append(hourOflimit == 0 ? "" : hourOflimit + ResourceUtil
							.getString("FlowChartObject.Lang.Node.hour","sys-lbpmservice"))
					.append(minuOfLimit == 0 ? "" : minuOfLimit + ResourceUtil
							.getString("FlowChartObject.Lang.Node.minute","sys-lbpmservice"));
			timeLimitMap.put(processId, getLimitTimeStr(timeLimitMap, processId,
					buff.toString()));
			// Rule 0 times the node: the arrival is the node's start, and the deadline is counted
			// in working hours for the process identity from the node-level quartz row. Any other
			// rule times the first open workitem of the pair, using its expecter's working hours
			// and its task-level quartz row.
			if (rule == 0) {
				LbpmNode node = accessManager.get(LbpmNode.class,
						nodeId);
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("processId", processId);
				values.put("nodeId", nodeId);
				LbpmQuartz quartz = (LbpmQuartz) accessManager.findFirst(
						"LbpmQuartz.findByProcessIdAndNodeId", values);
				arrivalTimeMap.put(processId, getArrivalTimeStr(arrivalTimeMap,
						processId, node.getFdStartDate()));
				// A deadline still in the future gives a negative difference, and formatTime then
				// prints an empty string because every part is zero or negative.
				Date endTime = processServiceManager.getLbpmTimeCountService()
						.getEndTimeForWorkingHours(
								node.getFdProcess().getFdIdentity(),
								quartz.getFdCreateTime(), dayOflimit,
								hourOflimit, minuOfLimit);
				timeoutMap.put(processId, getTimeoutStr(timeoutMap, processId,
						endTime, nowTime));
			} else {
				// Pairs with no open workitem get no arrival or timeout line, although their limit
				// line was still added above.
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
		// The maps are handed to the page as request attributes, under the same names that
		// getExpired uses.
		requestInfo.setAttribute("arrivalTimeMap", arrivalTimeMap);
		requestInfo.setAttribute("timeLimitMap", timeLimitMap);
		requestInfo.setAttribute("timeoutMap", timeoutMap);
		return page;
	}
	/**
	 * Distinct ids of processes with an open workitem linked to a limit-time operator log,
	 * collected with group by. Used to check that a process still qualifies before acting on it.
	 */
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
	/**
	 * Node ids from the same join, grouped by process and node. Only the node ids are returned, so
	 * a node id appears once for each process it is paired with.
	 */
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
	/**
	 * Appends time to the existing value for the process, separated by "<br/>", or starts a new
	 * value. For example, "1 day" followed by "2 hours" gives "1 day<br/>2 hours". The caller
	 * stores the result back into the map.
	 */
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
	/**
	 * Same appending rule for the overdue text, where each line is now minus endTime formatted by
	 * formatTime.
	 */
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
	/**
	 * Same appending rule for arrival times, formatted with the date.format.datetime pattern.
	 */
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
	/**
	 * Runs one named query per (process, node) pair for workitems in status 20, and keys each
	 * result list as "processId;nodeId". The two lists must have the same length and line up by
	 * index. A repeated pair just overwrites its entry.
	 */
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

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService#getExpired(com.selnotix.kmss.common.actions.RequestContext, com.selnotix.kmss.common.dao.HQLInfo)
	 */
	@Override
	public Page getExpired(RequestContext requestInfo, HQLInfo hqlInfo)
			throws Exception {
		// Lists the processes found by getExpired and sets arrival, limit and overdue maps as
		// request attributes. An empty id list returns an empty page before any IN clause is
		// built.
		List<String> expiredProcessIds = getExpired();
		if (expiredProcessIds.isEmpty()) {
            //没有超时的流程
            return Page.getEmptyPage();
        }

		// This replaces any where block the caller set, so only the expired ids filter the page.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", expiredProcessIds));
		Page page = findPage(requestInfo, hqlInfo);
		// Page rows are cast to LbpmProcess, so the hqlInfo must be querying processes.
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
		// distinct makes each process appear once even when it has several overdue workitems.
		String hql = "select distinct(lbpmHistoryWorkitem.fdProcess.fdId)"
				+ " from LbpmHistoryWorkitem lbpmHistoryWorkitem,LbpmQuartz lbpmQuartz"
				+ " where lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdId"
				+ " and lbpmQuartz.fdListenerId =:listenerId and lbpmQuartz.fdTimes > 0"
				+ " and lbpmHistoryWorkitem.fdFinishDate is null "
				+ " and lbpmHistoryWorkitem.fdProcess.docDeleteFlag=0 ";
		return (List<String>) lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql).setString("listenerId","lbpmDayOfNotifyListener").list();
	}

	/**
	 * Distinct node ids of unfinished workitems with an active day-of-notify quartz row. It uses
	 * the same join as getExpired, but without the deleted-process check.
	 */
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
		return (List<String>) lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql).setString("listenerId","lbpmDayOfNotifyListener").list();
	}

	/**
	 * Same join as getExpiredNode, returning quartz row ids, which getExpiredTime uses to find the
	 * row that made a node overdue.
	 */
	private List<String> getExpireQuartz(List<String> expiredProcessIds) throws Exception {
		String hql = "select distinct(lbpmQuartz.fdId)"
				+ " from LbpmHistoryWorkitem lbpmHistoryWorkitem,LbpmQuartz lbpmQuartz"
				+ " where lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdId"
				+ " and lbpmQuartz.fdListenerId =:listenerId and lbpmQuartz.fdTimes > 0"
				+ " and lbpmHistoryWorkitem.fdFinishDate is null";
		if (expiredProcessIds != null && !expiredProcessIds.isEmpty()) {
			hql += " and " + HQLUtil.buildLogicIN("lbpmHistoryWorkitem.fdProcess.fdId", expiredProcessIds);
		}
		return (List<String>) lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql).setString("listenerId","lbpmDayOfNotifyListener").list();
	}

	/**
	 * Builds the three display maps for the given processes and expired node ids. Each process is
	 * loaded by id and its current nodes are scanned, and only nodes in expiredNodeIds add lines.
	 */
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
        // Example: 2 days, 0 hours and 15 minutes prints "2" with the day word followed by "15"
        // with the minute word.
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
			// The deadline is computed a second time for the subtraction. Both calls run the same
			// queries, and the first has already shown the value is not null.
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
			// getExpireQuartz is run again for each quartz row of the node and matched by row id,
			// so only a row that is itself overdue decides the deadline.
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

	/**
	 * Quartz rows of the node for review workitems only, looked up by the node's process instance
	 * id, the node id and the task type.
	 */
	private List<LbpmQuartz> findByProcessIdAndNodeIdAndTaskType(LbpmNode node) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", node.getFdProcessInstanceId());
		params.put("nodeId", node.getFdId());
		params.put("taskType", "reviewWorkitem");
		return findQuartz("LbpmQuartz.findByProcessIdAndNodeIdAndTaskType",
				params);
	}

	/**
	 * Same lookup with the task type given as an array of the review and sign workitem types, for
	 * the named query that takes a list.
	 */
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

		// Each part is the remainder left after the larger units are removed. For example,
		// 3,661,000 ms gives day 0, hour 1, minute 1, second 1. Long division truncates toward
		// zero, so a negative input gives no positive part and prints nothing.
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

	/**
	 * Builds a "module/category+template" path for the process's document. The flow definition for
	 * the process's model name supplies the template model and the property on the main model that
	 * points at the template. The main model is loaded with the process's own fdId.
	 */
	@Override
	public String getTempathPath(LbpmProcess lbpmProcess) throws Exception {
		String templatePath = "";
		IBaseModel model = null;
		// This load and the configuration lookups run outside the try, so their failures
		// propagate, unlike the template lookups below.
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
			// The handler ids are the user's auth org ids bound as a list, so a privileger row for
			// any of those ids grants visibility.
			hqlInfo.setParameter("handlerId", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		}
	}

	/**
	 * Turns the request criteria into where conditions and parameters on hqlInfo: status, module,
	 * template or category, subject, creator, the delete flag and creation dates, in that order.
	 * Conditions are joined with " and " through StringUtil.linkString. Parameter names are fixed,
	 * so a second call on the same hqlInfo rebinds the same names.
	 */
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
		// modelName is the module chosen in the navigation, and the criteria value is used only
		// when it is missing.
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
		// Category filtering depends on nodeType. TEMPLATE treats q.docCategory as a template id,
		// CATEGORY expands it through getTemplateIds, and any other nodeType ignores the category.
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
		// Deleted processes are excluded whatever the other criteria are.
		whereBlock = StringUtil.linkString(whereBlock, " and ", " lbpmProcess.docDeleteFlag=0 ");
		hqlInfo.setWhereBlock(whereBlock);
		// Runs after the where block is stored on hqlInfo, so the date condition sees all the
		// conditions built above.
		String[] fdCreateTimes = requestInfo.getParameterValues("q.fdCreateTime");
		if (fdCreateTimes != null && fdCreateTimes.length > 0) {
			appendDateToHq("fdCreateTime", fdCreateTimes, "lbpmProcess", hqlInfo, requestInfo.getLocale());
		}
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	private List<String> getTemplateIds(String fdTemplateModelName,String categoryId)throws Exception{
		// This needs a public no-arg constructor. The instance only decides which property holds
		// the category.
		Object newInstance = Class.forName(fdTemplateModelName).newInstance();
		String categoryModelKey = "docCategory";
		if (newInstance instanceof ISysSimpleCategoryModel) {
			categoryModelKey = "fdParent";
		}
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setModelName(fdTemplateModelName);
		// The table alias from ModelUtil prefixes the category path, so the condition reads
		// alias.docCategory.fdHierarchyId or alias.fdParent.fdHierarchyId.
		String tableName = ModelUtil.getModelTableName(fdTemplateModelName);
		StringBuilder sb = new StringBuilder(String.valueOf(tableName));
		sb.append(".").append(categoryModelKey)
				.append(".fdHierarchyId like :_treeHierarchyId");
		hqlInfo.setWhereBlock(sb.toString());
		// This is a contains match on the hierarchy id, so templates in any category whose path
		// includes categoryId also match, not just direct children.
		hqlInfo.setParameter("_treeHierarchyId","%"+categoryId+"%");
		List templates=findList(hqlInfo);
		List<String> ids = new ArrayList<String>();
		// Only IBaseModel results contribute ids, and an empty result gives an empty list.
		if(!ArrayUtil.isEmpty(templates)){
			for (int i = 0; i < templates.size(); i++) {
				Object obj =templates.get(i);
				if(obj instanceof IBaseModel){
					IBaseModel baseModel = (IBaseModel) obj;
					ids.add(baseModel.getFdId());
				}
			}
		}
		return ids;
	}
	/**
	 * Appends one date condition on shortName.key to hqlInfo's where block, joined with " and "
	 * when the block is not empty. Two values give a range, and one value gives equality.
	 * Parameter names derive from key, so two calls with the same key rebind the same names.
	 */
	private static void appendDateToHq(String key, String[] params,String shortName, HQLInfo hqlInfo, Locale locale) {
		String whereBlock = hqlInfo.getWhereBlock();
		if (whereBlock == null) {
			whereBlock = "";
		}
		if (whereBlock.length() > 0) {
			whereBlock += " and ";
		}
		if (params.length > 1) { // Between
			Date values0 = new Date();
			Date values1 = new Date();
			if (StringUtil.isNull(params[0])) {
				// This writes the marker back into the caller's array, so the caller sees "min" or
				// "max" in place of an empty bound.
				params[0] = "min";
			} else {
				values0 = DateUtil.convertStringToDate(params[0], "date", locale);
				Calendar c = Calendar.getInstance();
				c.setTime(values0);
				// The start bound is moved back to 23:59:59 of the previous day. For example, a
				// start of day D becomes D-1 23:59:59, so anything stamped at or after that
				// instant matches.
				c.add(Calendar.DATE, -1);
				c.add(Calendar.HOUR, 23);
				c.add(Calendar.MINUTE, 59);
				c.add(Calendar.SECOND, 59);
				values0 = c.getTime();

			}
			if (StringUtil.isNull(params[1])) {
				params[1] = "max";
			} else {
				values1 = DateUtil.convertStringToDate(params[1], "date", locale);
				Calendar c = Calendar.getInstance();
				c.setTime(values1);
				// The end bound is pushed to 23:59:59 of the same day, so the whole end day is
				// included.
				c.add(Calendar.HOUR, 23);
				c.add(Calendar.MINUTE, 59);
				c.add(Calendar.SECOND, 59);
				values1 = c.getTime();
			}
			// If both bounds are empty, this branch still runs and compares against values1, which
			// is still the current time, giving "<= now".
			if (params[0].equalsIgnoreCase("min")) {
				whereBlock += "(" + shortName + "." + key + " <= :" + key + ") ";
				hqlInfo.setParameter(key, values1);
			} else if (params[1].equalsIgnoreCase("max")) {
				whereBlock += "(" + shortName+ "." + key + " >= :" + key + ") ";
				hqlInfo.setParameter(key, values0);
			} else {
				// With both bounds set, the condition is a BETWEEN from the shifted start to the
				// end of the end day. For example, D to E becomes D-1 23:59:59 through E 23:59:59.
				whereBlock += "(" + shortName + "." + key + " BETWEEN :" + key
						+ "Begin and :" + key + "End) ";
				hqlInfo.setParameter(key + "Begin", values0);
				hqlInfo.setParameter(key + "End", values1);
			}
		} else {
			whereBlock += "(" + shortName + "." + key + " = :" + key + ") ";
			// A single value is bound as a date-typed equality, not as a range.
			hqlInfo.setParameter(key, DateUtil.convertStringToDate(params[0], "date", locale), StandardBasicTypes.DATE);
		}
		hqlInfo.setWhereBlock(whereBlock);

	}

	/**
	 * Restricts processes to those with an active expecter log whose handler is the chosen element
	 * or one of its posts. Nothing happens when q.fdCurrentHandler is empty.
	 */
	private void buildCurrentHandlerHql(RequestContext requestInfo,HQLInfo hqlInfo) throws Exception {
		String fdCurrentHandler = requestInfo.getParameter("q.fdCurrentHandler");
		if(StringUtil.isNotNull(fdCurrentHandler)){
			StringBuffer buff = new StringBuffer();
			if(StringUtil.isNotNull(hqlInfo.getJoinBlock())){
				buff.append(hqlInfo.getJoinBlock());
			}
			// The join block is comma-separated, so this adds the log entity as a further joined
			// entity. Any existing join block is kept in front.
			buff.append(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog lbpmExpecterLog");

			hqlInfo.setJoinBlock(buff.toString());
			// The main query must use the alias lbpmProcess, or this condition cannot resolve.
			String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "lbpmExpecterLog.fdProcessId=lbpmProcess.fdId"
					+ " and lbpmExpecterLog.fdIsActive=:isActive"
					+ " and lbpmExpecterLog.fdHandler.fdId in(:currentHandlerIds)");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("isActive", Boolean.TRUE);
			hqlInfo.setParameter("currentHandlerIds", getOrgAndPost(fdCurrentHandler));
		}

	}

	/**
	 * Returns the element's post ids followed by its own id, used as the current-handler IN list.
	 * The element must exist, because its posts are read without a null check.
	 */
	private List getOrgAndPost(String orgId) throws Exception {
		List<String> postList = new ArrayList<String>();
		SysOrgElement org = (SysOrgElement)sysOrgElementService.findByPrimaryKey(orgId);
		List<SysOrgElement> posts = org.getFdPosts();
		for (SysOrgElement post : posts) {
			if(!postList.contains(orgId)){
				postList.add(post.getFdId());
			}
		}
		// The element's own id is always added after its post ids.
		postList.add(orgId);
		return postList;
	}



	/**
	 * Returns a JSON reason when the process cannot be handled. It returns null when no reason is
	 * found or the main document does not load. Process suspension is checked first, then each
	 * current node in order, and the first match wins.
	 */
	@Override
	public JSONObject checkValid(String processId) throws Exception {
		ProcessInstanceInfo processInstanceInfo = processExecuteService.load(processId);
		ProcessInstance processInstance = processInstanceInfo.getProcessInstance();

		// The main document is loaded by the process's own fdId and model name. When it is
		// missing, no check runs and the result is null.
		IBaseModel baseModel = processServiceManager.getMainModelPerstenceService().findByPrimaryKey(processInstance.getFdId(), processInstance.getFdModelName(), true);
		if(baseModel!=null){
			String docSubject = LbpmTemplateUtil.getDocSubject(baseModel);
			if (processInstanceInfo.isSuspended()) {
				return buildJson(processId, docSubject, ResourceUtil.getString("sysLbpmMonitor.notify.processSuspend", "sys-lbpmmonitor"),processInstance.getFdModelName());
			}
			List<NodeInstanceInfo> nodeList = processInstanceInfo.getCurrentNodeInfos();
			for (NodeInstanceInfo nodeInstanceInfo : nodeList) {
				if (nodeInstanceInfo.isSuspended()) {
					return buildJson(processId, docSubject, ResourceUtil.getString("sysLbpmMonitor.notify.nodeSuspend", "sys-lbpmmonitor"),
							processInstance.getFdModelName());
				}
				// 判断节点是否为草稿
				if ((nodeInstanceInfo.getNodeDefinitionInfo().getDefinition() instanceof DraftNode)) {
					return buildJson(processId, docSubject, ResourceUtil.getString("sysLbpmMonitor.notify.draftNode", "sys-lbpmmonitor"),
							processInstance.getFdModelName());
				}
			}
		}
		return null;

	}

	/**
	 * Puts the four fields on a new object. accumulate on a key not yet present behaves like put.
	 */
	private JSONObject buildJson(String processId, String docSubject,String processStatus,String fdModelName) {
		JSONObject obj = new JSONObject();
		obj.accumulate("id", processId);
		obj.accumulate("docSubject", docSubject);
		obj.accumulate("status", processStatus);
		obj.accumulate("fdModelName", fdModelName);
		return obj;
	}

	/**
	 * Replaces current handlers on the listed processes with targetOrgElemIds, issuing one
	 * admin_changeCurHandler operation per node that has replaceable tasks. With
	 * onlyModifyInValidHandler set, only tasks whose handler isInValid reports as invalid are
	 * replaced.
	 */
	@Override
	public void updateHandler(String processIds, String targetOrgElemIds,boolean onlyModifyInValidHandler) throws Exception {
		// Ids are comma-separated. Each process is handled in turn.
		Assert.notNull(processIds,"流程Id不能为空");
		Assert.notNull(targetOrgElemIds,"新处理人不能为空");
		String[] processId = processIds.split(",");
		// The notify type is read once and used for every process.
		String notifyType = new LbpmSettingDefault().getDefaultNotifyType();
		for (String id : processId) {
			LbpmProcess lbpmProcess= (LbpmProcess) lbpmProcessService.findByPrimaryKey(id);
			// Only active logs are read. Their fact ids link each task to a node through the
			// node's fact node id.
			List<LbpmExpecterLog> logs = expecterLogService.findActiveByProcessId(id, true);
			if(logs==null || logs.isEmpty()){
				// This throws part-way through the list. Operations for processes earlier in the
				// list have already been executed.
				throw new WorkflowRuntimeException("没有找到流程fdId:"+id+"的预计处理人日志");
			}
			List<LbpmNode> nodes = lbpmProcess.getFdNodes();
			// The same operationParam and params objects are reused for every node. activityType,
			// taskId and taskIds are overwritten before each execute call.
			JSONObject operationParam = new JSONObject();
			operationParam.put("operationType", "admin_changeCurHandler");
			JSONObject params = new JSONObject();
			params.put("repHandlerIds", targetOrgElemIds);
			params.put("auditNote", "");
			params.put("notifyType", notifyType);
			for (LbpmNode node : nodes) {
				// Share-review nodes are skipped entirely.
				if ("shareReviewNode".equals(node.getFdNodeType()))
					continue;
				// The operation runs only for nodes that have at least one replaceable task.
				String taskIds = getReplaceTasks(logs,node.getFdFactNodeId(),onlyModifyInValidHandler);
				if(StringUtil.isNotNull(taskIds)){
					operationParam.put("activityType", node.getFdNodeType());
					operationParam.put("taskId", node.getFdId());
					params.put("taskIds", taskIds);
					operationParam.put("param", params);
					doProcessExecute(id, lbpmProcess.getFdModelName(), operationParam);
				}
			}
		}
	}

	/**
	 * Collects the task ids of active logs on the given fact node. They are joined with ";". The
	 * set drops duplicates and does not keep order.
	 */
	protected String getReplaceTasks(List<LbpmExpecterLog> logs, String fdFactId, boolean onlyModifyInValidHandler) {
		Set<String> taskIds = new HashSet<String>();
		for (LbpmExpecterLog log : logs) {
			// Every log needs a non-null fact id, or this comparison throws.
			if (!(log.getFdFactId().equals(fdFactId)))
				continue;
			if ("draftWorkitem".equals(log.getFdTaskType())) {

				logger.debug("处于起草人节点的流程不作‘修改处理人’的操作,忽略,流程fdId:"
						+ log.getFdProcessId());
				// Hitting a draft work item ends the whole scan. Tasks collected before it are
				// still returned.
				break;
			}

			if ("communicateWorkitem".equals(log.getFdTaskType())) {
				logger.debug("忽略被沟通人工作项,流程fdId:"
						+ log.getFdProcessId());
				continue;
			}
			// 被授权人不处理
			if("2".equals(log.getFdHandlerType())) {
				logger.debug("忽略被授权人无效的流程fdId:"
						+ log.getFdProcessId());
				continue;
			}
			// With the flag set, only logs whose handler counts as invalid are kept.
			if(onlyModifyInValidHandler && !isInValid(log.getFdHandler())){
				continue;
			}
			taskIds.add(log.getFdTaskId());
		}
		// An empty set joins to an empty string, which the caller treats as no task to replace.
		return StringUtil.join(taskIds, ";");
	}
	/**
	 * An unavailable element is always invalid. Type 8 is otherwise valid. Type 4 is invalid when
	 * any of its persons is unavailable. Other types are judged only by their own flag.
	 */
	private boolean isInValid(SysOrgElement fdHandler) {
		if(!fdHandler.getFdIsAvailable()){
			return true;
		}
		if(fdHandler.getFdOrgType()==8){
			return false;
		}
		if(fdHandler.getFdOrgType()==4){
			List<SysOrgElement> persons = fdHandler.getFdPersons();
			for (SysOrgElement person : persons) {
				if(!person.getFdIsAvailable()){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Runs one operation of the given type on each listed process, addressed to its first node,
	 * with the audit note and notify type as parameters.
	 */
	@Override
	public void updateProcess(String processIds, String auditNode, String operationType,String notifyType) throws Exception {

		Assert.notNull(processIds,"流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);//获取流程
			List<LbpmNode> nodes = process.getFdNodes();//获取流程的节点
			LbpmNode fdTask = null;
			// fdTask is always null here, so the first node is always used. An empty node list
			// makes get(0) throw.
			if(fdTask==null){
				fdTask=nodes.get(0);
			}
			JSONObject operationParam = new JSONObject();
			operationParam.put("operationType", operationType);
			operationParam.put("activityType", fdTask.getFdNodeType());
			operationParam.put("taskId", fdTask.getFdId());
			JSONObject params = new JSONObject();
			params.put("auditNote", auditNode);
			params.put("notifyType", notifyType);
			operationParam.put("param", params);
			// Processes are executed in turn, so an exception stops the loop and leaves the
			// earlier processes already changed.
			doProcessExecute(processId, process.getFdModelName(), operationParam);
		}
	}

	/**
	 * Retries or otherwise handles erroneous processes. Ids that are missing, have no loadable
	 * main document, are no longer in error or have no error queue are skipped. The rest each get
	 * one operation aimed at the node the error came from, carrying rerunIfError and the error
	 * queue id.
	 */
	@Override
	public void updateProcessError(String processIds, String auditNode, String operationType,String rerunIfError,String notifyType) throws Exception {

		Assert.notNull(processIds,"流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);//获取流程
			IBaseModel model = null;
			if (process != null) {

				// If the main document fails to load or is missing, that process is skipped
				// without logging.
				try {
					model = getBaseDao().findByPrimaryKey(process.getFdId(), process.getFdModelName(), true);
				} catch (Exception e) {
					continue;
				}
				if (model == null) {
					continue;
				}

				// Only processes still marked as erroneous and still having an error queue are
				// acted on.
				if (!process.isError()) {
					logger.debug(processId + "对应的流程不是异常流程已经被移除,忽略......");
					continue;
				}
				LbpmErrorQueue errorQueue =getErrorQueue(processId);
				if (errorQueue == null) {
					logger.debug("找不到该流程：" + processId + "对应的异常队列,忽略......");
					continue;
				}

				List<LbpmNode> nodes = process.getFdNodes();
				LbpmNode fdTask = null;
				// Prefer the node the error came from. Fall back to the first node when no fact id
				// matches.
				for (LbpmNode node : nodes) {
					if (node.getFdFactNodeId().equals(errorQueue.getFdSourceNodeFactId())) {
						fdTask = node;
						break;
					}
				}
				if(fdTask==null){
					fdTask=nodes.get(0);
				}

					JSONObject operationParam = new JSONObject();
					operationParam.put("operationType", operationType);
					operationParam.put("activityType", fdTask.getFdNodeType());
					operationParam.put("taskId", fdTask.getFdId());
					JSONObject params = new JSONObject();
					params.put("rerunIfError", rerunIfError);
					params.put("auditNote", auditNode);
					// Only the one queue entry found for this process is passed.
					params.put("errorQueueIds", errorQueue.getFdId());
					params.put("notifyType", notifyType);
					operationParam.put("param", params);
					doProcessExecute(processId, process.getFdModelName(), operationParam);
			}
		}
	}


	/**
	 * Applies an operation to each listed process that still appears in getInvalidHandler's
	 * result, addressed to its first node.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void updateProcessInvalidHandler(String processIds, String auditNode, String operationType,String notifyType) throws Exception {

		Assert.notNull(processIds,"流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);//获取流程

			// The invalid-handler list is reloaded for each id, after the process has already been
			// loaded. Ids no longer in that list are skipped.
			List<String> invalidHandlerIds = getInvalidHandler();
			if (!invalidHandlerIds.contains(processId)) {
				logger.debug(processId + "对应的流程不是处理人无效的流程已经被移除,忽略......");
				continue;
			}
			List<LbpmNode> nodes = process.getFdNodes();
			LbpmNode fdTask = null;
			// fdTask is always null here, so the operation always targets the first node.
			if(fdTask==null){
				fdTask=nodes.get(0);
			}
			JSONObject operationParam = new JSONObject();
			operationParam.put("operationType", operationType);
			operationParam.put("activityType", fdTask.getFdNodeType());
			operationParam.put("taskId", fdTask.getFdId());
			JSONObject params = new JSONObject();
			params.put("auditNote", auditNode);
			params.put("notifyType", notifyType);
			operationParam.put("param", params);
			doProcessExecute(processId, process.getFdModelName(), operationParam);

		}
	}

	/**
	 * Acts on listed processes that still qualify under the list they came from: method
	 * "getLimitExpired" rechecks the limit-time list, and "getExpired" rechecks the day-of-notify
	 * list. For every node of the process still in that list's node ids, it runs the operation and
	 * then writes an overtime operation log and its operator log.
	 */
	@Override
	public void updateProcessExpired(String processIds, String auditNode, String operationType, String notifyType, String method)
			throws Exception {
		Assert.notNull(processIds, "流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);
			List<String> nodeIds = null;
			// 判断流程Id是否仍在对应的待审超时流程中
			if ("getLimitExpired".equals(method)) {
				if (!getLimitExpired().contains(processId)) {
					logger.debug(processId + "对应的流程不是待审超时的流程已经被移除,忽略......");
					continue;
				}
				// The node ids cover all limit-expired pairs, not only this process, and matching
				// against this process's nodes narrows them.
				nodeIds = getLimitExpiredNode();
			}
			if ("getExpired".equals(method)) {
				if (!getExpired().contains(processId)) {
					logger.debug(processId + "对应的流程不是待审超时的流程已经被移除,忽略......");
					continue;
				}
				// Passing null drops the process filter, so every expired node id comes back and
				// is then matched against this process's nodes.
				nodeIds = getExpiredNode(null);
			}
			// If method matches neither known value, or the lookup gives null, the list stays
			// empty. No node then matches, and nothing is executed or logged for that process.
			if (nodeIds == null) {
				nodeIds = new ArrayList<String>();
			}
			List<LbpmNode> nodes = process.getFdNodes();
			for (LbpmNode node : nodes) {
				// 之前待审超时的节点，重新判断是否还在新的待审超时节点内
				if (nodeIds.contains(node.getFdId())) {
					// 构建doProcessExecute所需的参数
					JSONObject operationParam = new JSONObject();
					operationParam.put("operationType", operationType);
					operationParam.put("activityType", node.getFdNodeType());
					operationParam.put("taskId", node.getFdId());
					JSONObject params = new JSONObject();
					params.put("auditNote", auditNode);// 处理意见
					params.put("notifyType", notifyType);// 通知方式
					operationParam.put("param", params);
					// The operation runs before the logs are written. If execute throws, this node
					// gets no log, and the exception ends the loop for all remaining process ids.
					doProcessExecute(processId, process.getFdModelName(), operationParam);// 执行流程操作
					// 记录操作日志
					ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
							.getBean("lbpmProcessOverTimeOperationLogService");
					LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService
							.addNotifyOperationLog(process, node);// 插入操作日志
					// The operator log is linked to the operation log returned above, so it must
					// be written second.
					ILbpmProcessOverTimeOperatorLogService processOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
							.getBean("lbpmProcessOverTimeOperatorLogService");
					processOverTimeOperatorLogService.addNotifyOperatorLog(node, fdProcessOperatingLog);
				}
			}
		}
	}

	/**
	 * Scheduled job body. For each process returned by getExpired, it collects the handlers of
	 * active expecter logs on the expired nodes and sends them one reminder in the system notify
	 * type, with the admin person set as the notice's document creator.
	 */
	@Override
	public void doProcessExpiredToDo(SysQuartzJobContext context) throws Exception {
		List<String> expiredProcessIds = getExpired();
		// Returns before reading the system notify type when there is nothing to remind.
		if (expiredProcessIds.isEmpty()) {
			return;
		}
		LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
		// The notify type is read once and used for every process.
		String notifyType = lbpmBaseInfo.getSystemNotifyType();
		for (String processId : expiredProcessIds) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);
			List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
			List<LbpmNode> nodes = process.getFdNodes();
			for (LbpmNode node : nodes) {
				// getExpiredNode(null) runs once per node and returns every expired node id across
				// all processes. The node is kept only if its id is in that list.
				if (getExpiredNode(null).contains(node.getFdId())) {
					List<LbpmExpecterLog> expecterLogs = expecterLogService.findActiveByProcessId(processId, true);
					for (LbpmExpecterLog expecterLog : expecterLogs) {
						// Handlers are collected only from active expecter logs whose fact id
						// equals the node's fact node id. Duplicates are not removed from the
						// target list.
						if (expecterLog.getFdFactId().equals(node.getFdFactNodeId())) {
							targets.add(expecterLog.getFdHandler());
						}
					}
				}
			}
			// A notification is sent only when at least one handler was found for the process.
			if (targets != null && !targets.isEmpty()) {
				// The targets, notify type and process go into the NotifyContext together with the
				// fixed values 2 and "3", and the message key comes from buildNotifyMessageKey.
				NotifyContext notifyContext = new NotifyContext(targets, notifyType, 2, process, "3");
				// 通知内容
				notifyContext.setNotifyMessageKey(buildNotifyMessageKey(process));
				notifyContext.setDocCreator(processServiceManager.getOrgParseService().getAdminPerson());
				notifyContext.setParameter1("support_moretimes_send_todo");
				processServiceManager.getNotifyService().send(notifyContext);
			}
		}

	}

	/**
	 * Expects the process to have a creator, whose name fills the docCreator parameter of the
	 * message.
	 */
	private NotifyMessageKey buildNotifyMessageKey(LbpmProcess process) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey.setMsgKey("sys-lbpmmonitor:sysLbpmMonitor.notify.reminder.currhandler");
		messageKey.addReplaceParameter("docCreator", new NotifyTextHolder(process.getFdCreator().getFdName(), "$org.fdName$",
				new Object[] { process.getFdCreator() }));
		return messageKey;
	}

	/**
	 * 执行流程操作功能
	 */
	private void doProcessExecute(String fdModelId, String fdModelName, JSONObject operationParamJson) throws Exception {
		// Unpacks operationType, activityType, taskId and the string form of the param object from
		// the JSON into OperationParameters, and executes them against the process under the given
		// model name. Each key must be present, because JSONObject.getString throws for a missing
		// key.
		OperationParameters operParameters = new OperationParameters(fdModelId, operationParamJson.getString("operationType"),
				operationParamJson.getString("activityType"), operationParamJson.getString("taskId"),
				operationParamJson.getString("param"));
		ExecuteParameters exeParameters = new ExecuteParameters(fdModelName, fdModelId);
		processExecuteService.execute(operParameters, exeParameters, null);
	}

	@SuppressWarnings("unchecked")
	private LbpmErrorQueue getErrorQueue(String fdProcessId) throws Exception {
		// Returns the first error queue row for the process, or null when there is none. When
		// there are several rows, only the first is used.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue");
		hqlInfo.setWhereBlock("lbpmErrorQueue.fdProcessId=:fdProcessId");
		hqlInfo.setParameter("fdProcessId", fdProcessId);
		List<LbpmErrorQueue> list = (List<LbpmErrorQueue>) findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}
	/**
	 * Edits privilegers on the listed processes. Type 1 adds each org element, type 2 removes
	 * each, and type 3 clears all privilegers and then adds the given ones. Process ids are
	 * comma-separated and org ids are semicolon-separated, and any other type changes nothing.
	 */
	@Override
	public void updatePrivileger(String processIds, String targetOrgElemIds, String type) {
		Assert.notNull(processIds, "流程Id不能为空");
		Assert.notNull(targetOrgElemIds, "新处理人不能为空");
		String[] processIdArr = processIds.split(",");
		String[] orgIdArr = targetOrgElemIds.split(";");
		List<String> fdProcessIds = ArrayUtil.convertArrayToList(processIdArr);
		if ("1".equals(type)) {
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId) ? null
						: getLbpmOrgParseService().findByPrimaryKey(orgId);
				addLbpmRtNodeHandlersDefine(fdProcessIds, element, false);
			}
		} else if ("2".equals(type)) {
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId) ? null
						: getLbpmOrgParseService().findByPrimaryKey(orgId);
				this.deleteAllByAttributeAndProcessIdAndHandler(fdProcessIds, element);
			}
		} else if ("3".equals(type)) {
			// The delete runs first, so the adds below can pass reset=true and skip the duplicate
			// check: the rows were just removed.
			this.deleteAllByAttributeAndProcessId(fdProcessIds);
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId) ? null
						: getLbpmOrgParseService().findByPrimaryKey(orgId);
				this.addLbpmRtNodeHandlersDefine(fdProcessIds, element, true);
			}
		}

	}

	private void deleteAllByAttributeAndProcessIdAndHandler(List<String> processIds, SysOrgElement element) {
		// An empty id list issues no delete and touches no read rights.
		if (processIds.isEmpty()) {
			return;
		}
		// Deletes the runtime privileger rows for this handler on all listed processes in one
		// named-query call, then revokes read rights process by process.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeName", "privilegerIds");
		params.put("processInstanceIds", processIds);
		params.put("handlerId", element.getFdId());
		accessManager.execute("LbpmRtNodeHandlersDefine.deleteAllByAttributeAndProcessIdAndHandler", params);
		/**
		 * 移除文档阅读权限
		 */
		for (String pid : processIds) {
			LbpmProcess entity = accessManager.get(LbpmProcess.class, pid);
			IBaseModel model = null;
			// Processes with no entity, or whose model lookup returns null or throws, are skipped
			// without error.
			if (entity != null) {
				try {
					model = getBaseDao().findByPrimaryKey(entity.getFdId(), entity.getFdModelName(), true);
					if (model == null) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
			} else {
				continue;
			}
			// Read rights of draft documents are left alone, matching addLbpmRtNodeHandlersDefine,
			// which grants none for drafts.
			boolean isDraft = "10".equals(entity.getFdStatus());
			if (isDraft) {
				continue;
			}
			// A handler with any history workitem counted for this document keeps read access.
			// Only pure privilegers lose it.
			boolean isRelatedHandler = isRelatedHandler(entity.getFdModelId(), element.getFdId());
			if (isRelatedHandler) {
				continue;
			}
			IBaseModel mModel = this.getMainModelPerstenceService().findByPrimaryKey(entity.getFdModelId(),
					entity.getFdModelName(), true);
			if (mModel != null) {
				List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
				readers.add(element);
				IBaseAuthModel baseAuthModel = (IBaseAuthModel) mModel;
				boolean flag = false;
				List<?> authOtherReaders = baseAuthModel.getAuthOtherReaders();
				// removeAll returns true only when the list changed, so the document is updated
				// only if the handler really was a reader.
				if (authOtherReaders != null && authOtherReaders.removeAll(readers)) {
					flag = true;
				}
				if (flag) {
					accessManager.update(baseAuthModel);
				}
			}
		}

	}

	/**
	 * Deletes every runtime privileger row of the listed processes in one call. Document read
	 * rights are not changed by this method.
	 */
	private void deleteAllByAttributeAndProcessId(List<String> processIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeName", "privilegerIds");
		params.put("processInstanceIds", processIds);
		accessManager.execute("LbpmRtNodeHandlersDefine.deleteAllByAttributeAndProcessId", params);
	}

	/**
	 * Adds the element as a privileger to each listed process that exists and whose main model
	 * loads. Processes that already have it are skipped unless reset is set. Document read rights
	 * are granted except on drafts.
	 */
	private void addLbpmRtNodeHandlersDefine(List<String> processIds, SysOrgElement element, boolean reset) {
		for (String pid : processIds) {
			LbpmProcess entity = accessManager.get(LbpmProcess.class, pid);
			IBaseModel model = null;
			if (entity != null) {
				try {
					model = getBaseDao().findByPrimaryKey(entity.getFdId(), entity.getFdModelName(), true);
					if (model == null) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
			} else {
				continue;
			}
			// With reset the runtime rows were already cleared, so the count stays 0 and every
			// process gets a new row.
			int count = 0;
			if (!reset) {
				count = findRtCountByProcessIdAndAttributeAndHandler(entity.getFdId(), element.getFdId());
			}
			// Only a newly saved privileger row triggers the read-right grant, so an existing
			// privileger gets no second grant.
			if (count == 0) {
				LbpmRtNodeHandlersDefine dh = new LbpmRtNodeHandlersDefine();
				dh.setFdAttribute("privilegerIds");
				dh.setFdFactId("00");
				dh.setFdHandler(element);
				dh.setFdProcess(entity);
				// The index is the count of existing privileger rows before this save. For
				// example, 2 existing rows give index 2, placing the new row last.
				dh.setFdIndex(findCountByProcessIdAndAttribute(pid));
				accessManager.save(dh);
				// 给文档加阅读权限
				boolean isDraft = "10".equals(entity.getFdStatus());
				if (!isDraft) {
					IBaseModel mModel = this.getMainModelPerstenceService().findByPrimaryKey(entity.getFdModelId(),
							entity.getFdModelName(), true);
					if (mModel != null) {
						List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
						readers.add(element);
						this.getMainModelPerstenceService().addMainModelReadRight(mModel, readers);
					}
				}
			}
		}

	}

	/**
	 * Counts the process's existing privileger rows through the LbpmRtNodeHandlersDefine named
	 * query, and the count becomes the next index.
	 */
	private int findCountByProcessIdAndAttribute(String fdProcessId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("attribute", "privilegerIds");
		return accessManager.findCount("LbpmRtNodeHandlersDefine.findCountByProcessIdAndAttribute", params);
	}

	/**
	 * This counts through the node-definition handler query, not the runtime table used by
	 * findRtCountByProcessIdAndAttributeAndHandler.
	 */
	private int findCountByProcessIdAndAttributeAndHandler(String fdProcessId, String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("attribute", "privilegerIds");
		params.put("handlerId", handlerId);
		return accessManager.findCount("LbpmNodeDefinitionHandler.findCountByProcessIdAndAttributeAndHandler", params);
	}

	/**
	 * Counts privileger rows for this handler on the process through the LbpmRtNodeHandlersDefine
	 * named query. A non-zero count means the handler is already a privileger.
	 */
	private int findRtCountByProcessIdAndAttributeAndHandler(String fdProcessId,String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("attribute", "privilegerIds");
		params.put("handlerId", handlerId);
		return accessManager.findCount("LbpmRtNodeHandlersDefine.findCountByProcessIdAndAttributeAndHandler", params);
	}

	/**
	 * True when the named query counts at least one history workitem for the given id and handler.
	 * The caller passes the document's model id as processId.
	 */
	private boolean isRelatedHandler(String fdProcessId, String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("handlerId", handlerId);
		Integer count = accessManager.findCount("LbpmHistoryWorkitem.findCountByProcessIdAndExpecterId", params);
		if (count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void updateUnavailableProcess(String modelName) throws Exception {
		// 模块是否存在，如果存在，返回
		SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(modelName);
		// Only models with no flow definition in the system configuration have their processes
		// deleted.
		if (sysCfgFlowDef != null) {
			return;
		}
		// 模块不存在，则将该模块相关的流程实例删除掉
		@SuppressWarnings("unchecked")
		List<String> fdIds = lbpmProcessService.getBaseDao().getHibernateSession()
				.createQuery("select fdId from LbpmProcess where fdModelName=:modelName").setString("modelName", modelName)
				.list();
		// The warning is logged once, before the deletions start.
		if (!fdIds.isEmpty()) {
			logger.warn("[" + modelName + "]" + "对应的模块已不存在，将删除此域模型相关流程实例");
		}
		for (String fdId : fdIds) {
			// The guard avoids building the message when debug logging is off.
			if (logger.isDebugEnabled()) {
				logger.debug("删除【文档不存在】的流程实例:{\"fdId\":" + fdId + ",\"modelName\":" + modelName + "}");
			}
			// Each process is deleted separately. An exception stops the remaining deletions.
			processExecuteService.delete(fdId);
		}
	}

	/**
	 * Loads the main document through the persistence service held by the process service manager.
	 */
	@Override
	public IBaseModel findModel(String modelId, String modelName) {
		return processServiceManager.getMainModelPerstenceService().findByPrimaryKey(modelId, modelName,
				true);
	}

	/**
	 * Collaborators are set by these setters. processServiceManager also backs
	 * getMainModelPerstenceService and getLbpmOrgParseService, so those need it set first.
	 */
	public void setProcessExecuteService(ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}

	public void setSysCategoryMainService(ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public void setExpecterLogService(ILbpmExpecterLogService expecterLogService) {
		this.expecterLogService = expecterLogService;
	}

	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public IMainModelPerstenceService getMainModelPerstenceService() {
		return processServiceManager.getMainModelPerstenceService();
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setLbpmTemplateService(ILbpmTemplateService lbpmTemplateService) {
		this.lbpmTemplateService = lbpmTemplateService;
	}

	public ILbpmOrgParseService getLbpmOrgParseService() {
		return processServiceManager.getOrgParseService();
	}

	/**
	 * Lists processes whose status disagrees with their document's docStatus, for one module taken
	 * from the fdModelName criterion.
	 */
	@Override
	public Page getStatusError(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
		String fdModelName = "";
		String statusErrorType = "";
		CriteriaValue cv = new CriteriaValue(requestInfo.getRequest());
		fdModelName = cv.poll("fdModelName");
		statusErrorType = cv.poll("statusErrorType");
		// 模型名会拼入查询语句，只接受类名格式
		if (StringUtil.isNotNull(fdModelName) && fdModelName.matches("[A-Za-z0-9_.$]+")) {
			String whereBlock = hqlInfo.getWhereBlock();
			String modelName = fdModelName;
			int i = fdModelName.lastIndexOf('.');
			if (i > -1) {
				modelName = fdModelName.substring(i + 1);
			}
			// Worked example of the alias: "com.a.FooBar" becomes "fooBar1", so the join reads
			// ",com.a.FooBar fooBar1".
			String tableName = modelName.substring(0, 1).toLowerCase() + modelName.substring(1) + "1";
			StringBuffer buff = new StringBuffer();
			if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
				buff.append(hqlInfo.getJoinBlock());
			}
			// The main model is added as a comma join. The fdId equality added below is what ties
			// each document to its process row, so the join and that condition must stay together.
			buff.append("," + fdModelName + " " + tableName);
			hqlInfo.setJoinBlock(buff.toString());
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdId=" + tableName + ".fdId");
			// 只查询正常的流程
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.docDeleteFlag=0");
			// "flow" and "doc" each select one status mismatch between the process and the
			// document. Any other value, including empty, selects either mismatch.
			if ("flow".equals(statusErrorType)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdStatus='" + "20" + "' "
						+ "and " + tableName + ".docStatus='" + "30" + "'");
			} else if ("doc".equals(statusErrorType)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdStatus='" + "30" + "' "
						+ "and " + tableName + ".docStatus='" + "20" + "'");
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"(" + "(lbpmProcess.fdStatus='" + "20" + "' and " + tableName
								+ ".docStatus='" + "30" + "') or "
								+ "(lbpmProcess.fdStatus='" + "30" + "' and " + tableName
								+ ".docStatus='" + "20" + "')" + ")");
			}
			hqlInfo.setWhereBlock(whereBlock);
			return this.findPage(requestInfo, hqlInfo);
		}
		// A missing model name, or one that fails the class-name pattern, returns an empty page
		// instead of querying without the join.
		return Page.getEmptyPage();
	}

    /**
     * Builds the module list for the status-mismatch page, mapping model class name to localised
     * module name for flow definitions whose model implements IDocStatusModel, sorted for display.
     */
    public static List<Map.Entry<String, String>> getDocStatusModuleMap() {
        Map<String, String> moduleMap = new HashMap<>();
        List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance()
                .getAllFlowDef();
        for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
            // Only the first flow definition for a model name is kept. Definitions without a
            // module message key are skipped.
            if (moduleMap.get(sysCfgFlowDef.getModelName()) == null
                    && StringUtil.isNotNull(sysCfgFlowDef.getModuleMessageKey())) {
                try {
                    Class<?> modelClass = ClassUtils.forName(sysCfgFlowDef.getModelName());
                    // Only models implementing IDocStatusModel are listed, since only they carry a
                    // document status. A model whose message key resolves to an empty string is
                    // also left out.
                    if (IDocStatusModel.class.isAssignableFrom(modelClass)) {
                        String moduleName = ResourceUtil
                                .getString(sysCfgFlowDef.getModuleMessageKey());
                        if (StringUtil.isNotNull(moduleName)) {
                            moduleMap.put(sysCfgFlowDef.getModelName(), moduleName);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // 设置了但没找到类，不作异常处理
                }
            }
        }
        // Built fresh on each call from the system configuration, so it reflects the flow
        // definitions loaded at that time.
        List<Map.Entry<String, String>> sortedModuleList = new ArrayList<>(moduleMap.entrySet());
        // Sorted by the pinyin of the display name, not by the model class name.
        Collections.sort(sortedModuleList, new Comparator<Map.Entry<String,String>>(){
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return ChinesePinyinComparator.compare(o1.getValue(), o2.getValue());
            }
        });
        return sortedModuleList;
    }


    /**
     * Resolves the selected mismatches. "doc" sets the documents' docStatus to "30", which answers
     * the process 30 and document 20 case. "flow" sets the processes' fdStatus to "30", which
     * answers the process 20 and document 30 case. Any other type does nothing.
     */
    @Override
    public void updateErrorStatus(RequestContext requestInfo) throws Exception {
        // The selected ids come from the List_Selected parameter and are bound as a list.
        String[] ids = requestInfo.getParameterValues("List_Selected");
        // 文档
        String statusErrorType = requestInfo
                .getParameter("statusErrorType");
        // 更新文档的状态
        if ("doc".equals(statusErrorType)) {
            String modelName = requestInfo.getParameter("fdModelName");
            int i = modelName.lastIndexOf('.');
            if (i > -1) {
                modelName = modelName.substring(i + 1);
            }
            // 实体名无法作为参数绑定，只接受合法的类名
            if (!modelName.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                // A name that is not a plain class name is silently ignored and nothing is
                // updated.
                return;
            }
            String tableName = modelName.substring(0, 1).toLowerCase()
                    + modelName.substring(1);
            // The entity name cannot be bound as a parameter, so it is concatenated into the HQL.
            // The regex above limits it to a bare identifier. The alias lower-cases the first
            // letter, e.g. "a.b.KmReviewMain" gives the entity "KmReviewMain" and the alias
            // "kmReviewMain".
            String strSql = "update " + modelName + " " + tableName + " set "
                    + tableName + ".docStatus = '" + "30" + "' where "
                    + tableName + ".fdId in (:ids)";
            lbpmProcessService.getBaseDao().getHibernateSession().createQuery(strSql)
                    .setParameterList("ids", ids).executeUpdate();
        } else if ("flow".equals(statusErrorType)) {
            // getStatusError joins document and process on equal fdId, so the same selected ids
            // serve as process ids here and as document ids in the "doc" branch.
            String strSql = "update LbpmProcess lbpmProcess set lbpmProcess.fdStatus = '30' where lbpmProcess.fdId in (:ids)";
            lbpmProcessService.getBaseDao().getHibernateSession().createQuery(strSql)
                    .setParameterList("ids", ids).executeUpdate();
        }
    }


    /**
     * Lists processes that have a restart log. The caller's join block is replaced by the
     * restart-log join, and the method builds its own criteria and sort before calling
     * lbpmProcessService.findPage directly, without findPage's privilege and current-handler
     * steps.
     */
    @Override
    public Page getProcessRestart(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception {
        // The join block starts with a comma, so the restart log is added as a second entity in
        // the from clause and joined through the where block below.
        hqlInfo.setJoinBlock(
                ",com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessRestartLog lbpmProcessRestartLog");
        StringBuilder whereBlock = new StringBuilder();
        whereBlock.append(" lbpmProcess.fdId=lbpmProcessRestartLog.fdProcessId");

        // Non-admins only see restarts whose log they created.
        if (!UserUtil.getKMSSUser().isAdmin()) {
            whereBlock
                    .append(" and lbpmProcessRestartLog.docCreator=:docCreator");
            hqlInfo.setParameter("docCreator", UserUtil.getUser());
        }

        hqlInfo.setWhereBlock(whereBlock.toString());
        // One process can match several restart log rows in this join, so the result is made
        // distinct.
        hqlInfo.setDistinctType(1);
        // Runs after the restart join is set, so any module join it adds is appended after the
        // restart log.
        buildHqlProcessRestart(requestInfo, hqlInfo);
        String orderBy = hqlInfo.getOrderBy();
        if (StringUtil.isNotNull(orderBy)) {
            // A bare sort field is qualified with the lbpmProcess alias so it does not become
            // ambiguous once other entities are joined.
            if (orderBy.contains(".")) {
                hqlInfo.setOrderBy(orderBy);
            } else {
                hqlInfo.setOrderBy("lbpmProcess." + orderBy);
            }
        }
        // The page rows come from the restart query as built here.
        return lbpmProcessService.findPage(hqlInfo);
    }

    /**
     * Criteria builder for the restart list: module, subject, creator, delete flag and creation
     * date. It has no status, category or current-handler criteria. Entity and field names are
     * checked against an identifier pattern before they are pasted into HQL.
     */
    private void buildHqlProcessRestart(RequestContext requestInfo, HQLInfo hqlInfo) {
        String whereBlock = hqlInfo.getWhereBlock();
        // The module chosen in the left tree wins. The fdModelName search criterion is used only
        // when it is absent.
        String fdModelName = requestInfo.getParameter("modelName");// 按左侧模块分类
        if (StringUtil.isNull(fdModelName)) {
            CriteriaValue cv = new CriteriaValue(requestInfo.getRequest());
            fdModelName = cv.poll("fdModelName");
        }
        if (StringUtil.isNotNull(fdModelName)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "lbpmProcess.fdModelName=:fdModelName");
            hqlInfo.setParameter("fdModelName", fdModelName);
        }
        String fdSubject = requestInfo.getParameter("q.docSubject");// 主题名
        // With a known module, the subject is matched on that module's own subject field. This
        // needs the module entity joined by sharing its fdId with the process. Without a module,
        // the subject is matched on lbpmProcess.docSubject.
        if (StringUtil.isNotNull(fdModelName) && StringUtil.isNotNull(fdSubject)) {
            String docSubjectFiled = LbpmMonitorUtil.getDocSubjectFiled(fdModelName);
            // Only the short class name is used as the entity name in the join. For example,
            // "com.x.FooMain" joins as "FooMain fooMain".
            int i = fdModelName.lastIndexOf('.');
            if (i > -1) {
                fdModelName = fdModelName.substring(i + 1);
            }
            // 实体名无法作为参数绑定，只接受合法的类名
            if (fdModelName.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                String tableName = fdModelName.substring(0, 1).toLowerCase()
                        + fdModelName.substring(1);
                if (StringUtil.isNotNull(docSubjectFiled)
                        && docSubjectFiled.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
                    whereBlock = StringUtil.linkString(whereBlock, " and ", tableName + "." + docSubjectFiled + " like :fdSubject");
                    hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%"); 
                }
                StringBuffer buff = new StringBuffer();
                if (StringUtil.isNotNull(hqlInfo.getJoinBlock()))
                    buff.append(hqlInfo.getJoinBlock());
                buff.append("," + fdModelName + " " + tableName);
                hqlInfo.setJoinBlock(buff.toString());
                // The model entity is joined even when no subject field was found, so the match
                // still narrows to processes of that model.
                whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdId=" + tableName + ".fdId");
            }
        } else if (StringUtil.isNull(fdModelName) && StringUtil.isNotNull(fdSubject)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.docSubject like :fdSubject");
            hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%"); 
        }
        String fdCreator = requestInfo.getParameter("q.fdCreator");// 创建人
        if (StringUtil.isNotNull(fdCreator)) {
            // The same person id matches either the creator or the identity the process was
            // started under.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " ( lbpmProcess.fdCreator.fdId=:fdCreator or lbpmProcess.fdIdentity.fdId=:fdIdentity)");
            hqlInfo.setParameter("fdCreator", fdCreator);
            hqlInfo.setParameter("fdIdentity", fdCreator);
        }
        whereBlock = StringUtil.linkString(whereBlock, " and ", " lbpmProcess.docDeleteFlag=0 ");
        // The local where block must be stored before appendDateToHq, which only receives hqlInfo.
        hqlInfo.setWhereBlock(whereBlock);
        String[] fdCreateTimes = requestInfo.getParameterValues("q.fdCreateTime");// 创建时间
        if (fdCreateTimes != null && fdCreateTimes.length > 0) {// 创建时间
            appendDateToHq("fdCreateTime", fdCreateTimes, "lbpmProcess", hqlInfo,
                    requestInfo.getLocale());
        }
    }

    /**
     * Lists processes waiting in the queue, with the privilege, search and current-handler filters
     * that findPage uses, but with its own select block and sort rewrite.
     */
    @Override
    public Page findQueueTaskPage(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
        buildPriviQueryHql(hqlInfo);
        // Each row holds the process, the queue task's create time and the queue task's id, not
        // just the process.
        hqlInfo.setSelectBlock("lbpmProcess,lbpmQueueTask.fdCreateTime,lbpmQueueTask.fdId");
        StringBuffer sbuff = new StringBuffer();
        if (StringUtil.isNotNull(hqlInfo.getJoinBlock()))
            sbuff.append(hqlInfo.getJoinBlock());
        sbuff.append(
                ",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueueTask lbpmQueueTask");
        hqlInfo.setJoinBlock(sbuff.toString());
        // 5分钟内队列不进行展示
        String where = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                "lbpmQueueTask.fdProcessId=lbpmProcess.fdId and lbpmQueueTask.fdCreateTime < :fdCreateTime");
        // Five minutes in milliseconds is 5 * 60 * 1000 = 300,000, so queue tasks newer than the
        // current time minus 300,000 ms are hidden.
        long etime = System.currentTimeMillis() - 5 * 60 * 1000;
        Date time = new Date(etime);
        hqlInfo.setParameter("fdCreateTime", time);
        hqlInfo.setWhereBlock(where);
        // Search criteria are added after the queue join and time filter, while the privilege
        // filter ran first, before the queue join was appended.
        buildSearchInfoHql(requestInfo, hqlInfo);
        buildCurrentHandlerHql(requestInfo, hqlInfo);
        String orderBy = hqlInfo.getOrderBy();
        // The "exeTime" column has no field of its own and is sorted by the queue task's create
        // time. Any "desc" in the string keeps the descending order.
        if (StringUtil.isNotNull(orderBy) && orderBy.contains("exeTime")) {
            if (orderBy.contains("desc")) {
                orderBy = "lbpmQueueTask.fdCreateTime desc";
            } else {
                orderBy = "lbpmQueueTask.fdCreateTime";
            }
        }

        String joinBlock = hqlInfo.getJoinBlock();
        if (joinBlock != null && joinBlock.contains(",")
                && StringUtil.isNotNull(orderBy)) {
            if (orderBy.contains(".")) {
                hqlInfo.setOrderBy(orderBy);
            } else {
                hqlInfo.setOrderBy("lbpmProcess." + orderBy);
            }
        }
        // Because the select block returns three columns, each page row is an array, not a bare
        // LbpmProcess.
        return lbpmProcessService.findPage(hqlInfo);
    }


    @Override
    public Page getPause(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
        // Paused means either a suspended execution or a process with status '40'. A process can
        // appear in both lists.
        String hql1 = "select lbpmExecution.fdProcessInstance.fdId from LbpmExecution lbpmExecution,LbpmProcess lbpmProcess where lbpmExecution.fdProcessInstance.fdId=lbpmProcess.fdId and lbpmExecution.fdState='suspended'";
        String hql2 = "select lbpmProcess.fdId from LbpmProcess lbpmProcess where lbpmProcess.fdStatus ='40'";
        // Both id lists are fetched in full with no privilege or model filter, and findPage
        // applies those afterwards.
        List processIds = lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql1)
                .list();
        List processIds2 = lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql2)
                .list();
        processIds.addAll(processIds2);
        // Returning early avoids building an IN clause over an empty list.
        if (processIds.isEmpty()) {
            // 没有暂停的流程
            return Page.getEmptyPage();
        }
        // 去重
        List notRepeatProcessIds = new ArrayList();
        // Copies the ids into the new list, dropping duplicates, per the comment above.
        ArrayUtil.concatTwoList(processIds, notRepeatProcessIds);
        // The incoming where block is replaced, not extended.
        hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", notRepeatProcessIds));
        return findPage(requestInfo, hqlInfo);
    }


    @Override
    public Page getDraftExpired(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
        // Processes whose draft workitem is unfinished and still has a reject-notify quartz with
        // fdTimes above zero.
        String hql = "select distinct(lbpmHistoryWorkitem.fdProcess.fdId) from LbpmHistoryWorkitem lbpmHistoryWorkitem,"
                + "LbpmQuartz lbpmQuartz where lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdNode.fdId and "
                + "lbpmHistoryWorkitem.fdActivityType = 'draftWorkitem' and lbpmQuartz.fdListenerId =:listenerId and "
                + "lbpmQuartz.fdTimes > 0 and lbpmHistoryWorkitem.fdFinishDate is null and "
                + "lbpmHistoryWorkitem.fdProcess.docDeleteFlag=0 ";
        List<String> expiredProcessIds = lbpmProcessService.getBaseDao().getHibernateSession()
                .createQuery(hql)
                .setString("listenerId", "lbpmRejectNotifyDraftListener").list();
        if (expiredProcessIds.isEmpty()) {
            // 没有退回草稿超时的流程
            return Page.getEmptyPage();
        }
        hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", expiredProcessIds));
        Page page = findPage(requestInfo, hqlInfo);
        // 处理数据
        Map<String, String> timeLimitMap = new HashMap<>();
        Map<String, String> timeoutMap = new HashMap<>();
        // Only processes on the current page get limit and timeout entries.
        List<LbpmProcess> processes = page.getList(); 
        for (LbpmProcess process : processes) {
            // Assumes activity "N2" is the draft node. Any other node type there throws
            // ClassCastException.
            DraftNode definition = (DraftNode) processServiceManager.getProcessInfoLoader()
                    .loadProcessDefinition(process).findActivity("N2");
            StringBuffer timeLimit = new StringBuffer();
            // Zero parts are omitted. For example, 1 day, 0 hours and 30 minutes becomes "1" + day
            // + "30" + minute. All zero gives an empty string.
            if (definition.getRejectNotifyDraft() > 0) {
                timeLimit.append(definition.getRejectNotifyDraft() + ResourceUtil
                        .getString("FlowChartObject.Lang.Node.day", "sys-lbpmservice"));
            }
            if (definition.getHourOfRejectNotifyDraft() > 0) {
                timeLimit.append(definition.getHourOfRejectNotifyDraft() + ResourceUtil
                        .getString("FlowChartObject.Lang.Node.hour", "sys-lbpmservice"));
            }
            if (definition.getMinuteOfRejectNotifyDraft() > 0) {
                timeLimit.append(definition.getMinuteOfRejectNotifyDraft() + ResourceUtil
                        .getString("FlowChartObject.Lang.Node.minute", "sys-lbpmservice"));
            }
            timeLimitMap.put(process.getFdId(), timeLimit.toString());
            // 处理超时退回草稿任务的Quartz，用于计算退回处理时间
            HQLInfo info = new HQLInfo();
            info.setModelName(LbpmQuartz.class.getName());
            StringBuffer buff = new StringBuffer();
            if (StringUtil.isNotNull(hqlInfo.getJoinBlock()))
                buff.append(hqlInfo.getJoinBlock());
            // For drafts, the quartz row is matched on the node id, whereas getExpired matches it
            // on the workitem id.
            buff.append(",LbpmHistoryWorkitem lbpmHistoryWorkitem");
            info.setJoinBlock(buff.toString());
            info.setWhereBlock("lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdNode.fdId and "
                    + "lbpmHistoryWorkitem.fdActivityType = 'draftWorkitem' and lbpmQuartz.fdListenerId =:listenerId and "
                    + "lbpmQuartz.fdTimes > 0 and lbpmHistoryWorkitem.fdFinishDate is null and "
                    + "lbpmHistoryWorkitem.fdProcess.docDeleteFlag=0 and lbpmHistoryWorkitem.fdProcess.fdId = :fdProcessId");
            info.setParameter("fdProcessId", process.getFdId());
            info.setParameter("listenerId", "lbpmRejectNotifyDraftListener");
            // Looks up the quartz for this one process, to get the time the reject-notify
            // countdown started.
            List<LbpmQuartz> quartzs = this.findList(info);
            if (!ArrayUtil.isEmpty(quartzs)) {
                // The deadline is counted in working hours from the first quartz's create time. It
                // is then compared with now to form the timeout text.
                Date endTime = processServiceManager.getLbpmTimeCountService()
                        .getEndTimeForWorkingHours(process.getFdIdentity(),
                                quartzs.get(0).getFdCreateTime(),
                                definition.getRejectNotifyDraft(),
                                definition.getHourOfRejectNotifyDraft(),
                                definition.getMinuteOfRejectNotifyDraft());
                timeoutMap.put(process.getFdId(),
                        getTimeoutStr(timeoutMap, process.getFdId(), endTime, new Date()));
            }
        }
        // Both maps are keyed by process id and cover only processes on the current page.
        requestInfo.setAttribute("timeLimitMap", timeLimitMap);
        requestInfo.setAttribute("timeoutMap", timeoutMap);
        return page;
    }

}
