/*
 * Struts-style action that serves the application-log pages. It runs paged log queries against
 * either the current log service or the history (outer) service, building HQL where clauses from
 * request parameters. It fills each returned log with a readable module name and operation text
 * from the log-type rule cache, builds the drill-down query for statistic views, and starts
 * background threads that synchronise log data and team data. Services are looked up by bean name
 * on first use and then kept in fields. Each handler collects exceptions into KmssMessages and
 * forwards to "failure" or to its named view.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.constant.KmsLogConstant;
import com.selnotix.kmss.kms.log.forms.KmsLogAppForm;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.model.KmsLogModule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.service.IKmsLogSynchronizeService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.service.spring.KmssJobLogger;
import com.selnotix.kmss.sys.log.service.spring.KmssJobLoggerFactoryBean;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 应用日志 Action
 */
public class KmsLogAppAction extends ExtendAction {
	/**
	 * Current log service, fetched lazily by getServiceImp; used by non-history list, listMonth
	 * and the config handlers.
	 */
	protected IKmsLogAppService kmsLogAppService;

	/**
	 * Log service under the bean name "outerKmsLogAppService"; list uses it when history=true, and
	 * personalList and gotoResultView always use it.
	 */
	protected IKmsLogAppService outerKmsLogAppService;

	/**
	 * Cached by getOrgService; buildFindPageHQLInfo does not use this field and looks the bean up
	 * through SpringBeanUtil on each call.
	 */
	protected ISysOrgElementService sysOrgElementService;

	protected IKmsLogContextCategoryService kmsLogContextCategoryService;

	protected IKmsLogSynchronizeService kmsLogSynchronizeService;

	/**
	 * The first call resolves the bean by name and stores it; later calls return the stored
	 * instance.
	 */
	protected ISysOrgElementService getOrgService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) getBean(
					"sysOrgElementService");
		}
		return sysOrgElementService;
	}

	/**
	 * Returns the narrower IKmsLogAppService type so callers can reach buildResultPage and
	 * getKmsLogAppConfigService without casting.
	 */
	@Override
	protected IKmsLogAppService getServiceImp(HttpServletRequest request) {
		if (kmsLogAppService == null) {
			kmsLogAppService = (IKmsLogAppService) getBean("kmsLogAppService");
		}
		return kmsLogAppService;
	}

	/**
	 * Declared as IBaseService because callers only need findPage and getModelName.
	 */
	protected IBaseService getOuterServiceImp(HttpServletRequest request) {
		if (outerKmsLogAppService == null) {
			outerKmsLogAppService = (IKmsLogAppService) getBean(
					"outerKmsLogAppService");
		}
		return outerKmsLogAppService;
	}

	protected IKmsLogContextCategoryService getKmsLogContextCategoryService(
			HttpServletRequest request) {
		if (kmsLogContextCategoryService == null) {
				kmsLogContextCategoryService =
				(IKmsLogContextCategoryService) getBean(
				"kmsLogContextCategoryService");
		}
		return kmsLogContextCategoryService;
	}

	/**
	 * Same lazy lookup; the synchronize service is handed to the worker threads started by
	 * updateLastDateAppConfig and addTeamInfo.
	 */
	protected IKmsLogSynchronizeService getIKmsLogSynchronizeService(
			HttpServletRequest request) {
		if (kmsLogSynchronizeService == null) {
			kmsLogSynchronizeService = 
					(IKmsLogSynchronizeService) getBean("kmsLogSynchronizeService");
		}
		return kmsLogSynchronizeService;
	}

	/**
	 * Builds the where block for list from the q.* parameters as an AND chain, binding every value
	 * as a named parameter rather than splicing it into the HQL text.
	 */
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo, ActionForm form) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// When present, q.fdCreateTime must carry two values, start then end, and either may be
		// empty; with only one value, reading index 1 throws and list shows the failure page.
		String[] createTime = request.getParameterValues("q.fdCreateTime");
		String operator = request.getParameter("q.fdOperator");
		if (!request.getMethod().equals("POST")) {
			KmsLogAppForm logForm = (KmsLogAppForm) form;
		}
		// Seeding with "1=1" lets every optional clause below start with " and " no matter which
		// filters are present.
		String whereBlock = "1=1";
		// 日志类型查询，多选值
		String[] fdOprateMethod = request.getParameterValues("q.fdOprateMethod");
		// Multi-select values are bound as a List so a single "in" parameter covers any number of
		// chosen methods.
		if (fdOprateMethod != null && fdOprateMethod.length > 0) {
			List<String> fdOprateMethods = Arrays.asList(fdOprateMethod);
			whereBlock += " and kmsLogApp.fdOprateMethod in (:fdOprateMethods) ";
			hqlInfo.setParameter("fdOprateMethods", fdOprateMethods);
		}
		// 操作人查询
		if(StringUtil.isNotNull(operator)) {
			HQLInfo hql = new HQLInfo();
			whereBlock += " and kmsLogApp.fdOperator = (:operator)";
			hqlInfo.setParameter("operator", operator);
		}
		// The start day is padded to 00:00:00 and the end day to 23:59:59, so both chosen days are
		// fully included.
		if (createTime != null) {
			String startDate = createTime[0];
			String endDate = createTime[1];
			if (StringUtil.isNotNull(startDate)) {
				whereBlock += " and kmsLogApp.fdCreateTime>=:startdate";
				Date date = DateUtil.convertStringToDate(
						startDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
				hqlInfo.setParameter("startdate", date);
			}
			if (StringUtil.isNotNull(endDate)) {
				whereBlock += " and kmsLogApp.fdCreateTime<=:endDate";
				Date date = DateUtil.convertStringToDate(
						endDate + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
				hqlInfo.setParameter("endDate", date);
			}
		}
		// Module keys follow the same multi-value "in" binding as the operate methods.
		String[] moduleKey = request.getParameterValues("q.moduleKey");
		if (moduleKey != null && moduleKey.length > 0) {
			List<String> moduleKeys = Arrays.asList(moduleKey);
			whereBlock += " and kmsLogApp.moduleKey in (:moduleKeys) ";
			hqlInfo.setParameter("moduleKeys", moduleKeys);
		}
		// The where block is set only once, at the end, so clauses that were skipped leave no
		// trace.
		hqlInfo.setWhereBlock(whereBlock);
	}

	/**
	 * Paged log list: reads paging and sort parameters, builds the where block, queries the
	 * current or history service, then fills display names before forwarding to "list".
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Boolean.valueOf gives false for a missing or non-"true" value, so the history
			// service is used only when history=true (any letter case).
			Boolean isHistory = Boolean.valueOf(request.getParameter("history"));
			// initFilter fills default date fields into the form for display; the query itself
			// reads the q.* parameters in changeFindPageHQLInfo.
			ActionForm newForm = this.initFilter(mapping, form, request, response);
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			int pageno = 0;
			// Defaults are page 0 and the system-configured row size; a non-numeric pageno or
			// rowsize throws NumberFormatException, which is caught and reported on the failure
			// page.
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// An orderby that HQLUtil.isPropertyList rejects is discarded, so arbitrary request
			// text never reaches the order clause.
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			// " desc" is appended only when a valid orderby remains; ordertype=down alone changes
			// nothing.
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			changeFindPageHQLInfo(request, hqlInfo, form);
			IBaseService baseService;
			// 历史日志
			if (isHistory != null && isHistory) {
				baseService = getOuterServiceImp(request);
			} else {
				baseService = getServiceImp(request);
			}
			Page page = baseService.findPage(hqlInfo);
			List<KmsLogApp> list = page.getList();
			// Each log's display text comes from the rule matched by model name and operate
			// method; logs with no matching rule keep whatever names they already had.
			for (KmsLogApp log : list) {
				KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(log.getModelName(), log.getFdOprateMethod());
				if (logType != null) {
					if (StringUtil.isNotNull(logType.getFdModuleKey())) {
						// Data source "0" uses the rule's extend names exactly as stored; every
						// other source resolves the rule's names as resource keys.
						if (StringUtil.isNotNull(log.getFdDataSource()) && "0".equals(log.getFdDataSource())) {
							log.setModuleName(logType.getFdExtendModuleName());
							log.setOperateText(logType.getFdExtendOperateName());
						} else {
							log.setModuleName(
									ResourceUtil.getString(PluginUtil.getModuleName(logType.getFdModuleKey())));
							log.setOperateText(ResourceUtil.getString(logType.getFdName()));
						}
					} else {
						// With no module key on the rule, the module name is derived from the
						// log's own model name instead.
						log.setModuleName(ResourceUtil.getString(PluginUtil.getModuleName(log.getModelName())));
						log.setOperateText(ResourceUtil.getString(logType.getFdName()));
					}
				}
			}
			request.setAttribute("queryPage", page);
			request.setAttribute(getFormName(newForm, request), newForm);
			// Records the query in the user-operation log, using the model name of whichever
			// service answered.
			UserOperHelper.logFindAll(page.getList(),baseService.getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}

	/**
	 * Leaves the whole query to the service's buildResultPage, which reads the request itself; the
	 * result goes to the same "list" view.
	 */
	public ActionForward listMonth(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listMonth", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			Page page = getServiceImp(request).buildResultPage(request);
			request.setAttribute("queryPage", page);
			UserOperHelper.logFindAll(page.getList(),getServiceImp(request).getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listMonth", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}

	/**
	 * Lists one person's logs from the history service between two months taken from fdTimeArea.
	 */
	public ActionForward personalList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ActionForm newForm = this.initFilter(mapping, form, request,
					response);
			request.setAttribute(getFormName(newForm, request), newForm);
			String fdPersonId = request.getParameter("fdPersonId");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");

			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// fdTimeArea is required; when it is missing, replace throws and the failure page is
			// shown.
			String fdTimeArea = request.getParameter("fdTimeArea");
			// The raw value is stored before the year and month characters are stripped, so the
			// page can show it back as it was entered.
			request.setAttribute("fdTimeArea", fdTimeArea);
			fdTimeArea = fdTimeArea.replace("年", "");
			fdTimeArea = fdTimeArea.replace("月", "");
			// After stripping, each side of "~" is read as four year digits followed by two month
			// digits, e.g. "yyyy年MM月~yyyy年MM月" becomes "yyyyMM~yyyyMM".
			String[] obj = fdTimeArea.split("~");
			Date starttime = new Date();
			GregorianCalendar time0 = new GregorianCalendar();
			int startytime = Integer
					.parseInt(obj[0].substring(0, 4).toString());
			int startmtime = Integer
					.parseInt(obj[0].substring(4, 6).toString());
			// Calendar 的月份从 0 开始
			time0.set(startytime, startmtime - 1, 1, 0, 0, 0);
			starttime = time0.getTime();

			Date endtime = new Date();
			GregorianCalendar time1 = new GregorianCalendar();
			int endytime = Integer.parseInt(obj[1].substring(0, 4).toString());
			int endtmtime = Integer.parseInt(obj[1].substring(4, 6).toString());
			// The end bound is the first day of the month after the end month; for end month 12 of
			// year Y this becomes year Y+1, month 1.
			if (endtmtime == 12) {
				endytime++;
				endtmtime = 1;
			} else {
				endtmtime++;
			}
			// Month 1 is set as calendar month 0, which gives January 1 of the advanced year.
			time1.set(endytime, endtmtime - 1, 1, 0, 0, 0);
			endtime = time1.getTime();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setOrderBy("kmsLogApp.fdCreateTime desc");
			// Start is inclusive and end is exclusive, so the whole end month is covered and
			// nothing from the following month is included.
			String whereblock = "kmsLogApp.fdOperator.fdId=:fdPersonId and kmsLogApp.fdCreateTime<:endtime and kmsLogApp.fdCreateTime>=:starttime";
			hqlInfo.setWhereBlock(whereblock);
			hqlInfo.setParameter("endtime", endtime);
			hqlInfo.setParameter("starttime", starttime);
			hqlInfo.setParameter("fdPersonId", fdPersonId);
			Page page = getOuterServiceImp(request).findPage(hqlInfo);
			List<KmsLogApp> list = page.getList();
			for (KmsLogApp log : list) {
				KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(log.getModelName(), log.getFdOprateMethod());
				if (logType != null) {
					// Unlike list, the module name here is always resolved from the rule's
					// fdModelName resource key.
					log.setModuleName(ResourceUtil.getString(logType.getFdModelName()));
					log.setOperateText(ResourceUtil.getString(logType.getFdName()));
				}
			}
			request.setAttribute("queryPage", page);
			UserOperHelper.logFindAll(page.getList(),getOuterServiceImp(request).getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			// fdGoalName is echoed back for the view only on success.
			String fdGoalName = request.getParameter("fdGoalName");
			request.setAttribute("fdGoalName", fdGoalName);
			return getActionForward("personList", mapping, form, request,
					response);
		}
	}

	/**
	 * Fills the form's start and end dates, and the operator when one was passed from a
	 * personal-log link; it returns the same form instance.
	 */
	protected ActionForm initFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmsLogAppForm logForm = (KmsLogAppForm) form;
		Boolean isHistory = Boolean.valueOf(request.getParameter("history"));
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		// 可能有查看个人日志传过来的参数
		String operatorId = request.getParameter("orgElementId");
		String operatorName = request.getParameter("orgElementName");
		// Defaults apply only when both dates are empty; if either one is given, both are used as
		// they arrived, even if one is empty.
		if (StringUtil.isNull(startDate) && StringUtil.isNull(endDate)) {
			// History defaults to the window from 60 days ago to 30 days ago; current logs default
			// to the last 30 days up to today.
			if (isHistory) {
				startDate = DateUtil.convertDateToString(
						DateUtil.getNextDay(new Date(), -60), "yyyy-MM-dd");
				endDate = DateUtil.convertDateToString(
						DateUtil.getNextDay(new Date(), -30), "yyyy-MM-dd");
			} else {
				endDate = DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
				startDate = DateUtil.convertDateToString(
						DateUtil.getNextDay(new Date(), -30), "yyyy-MM-dd");
			}
		}
		logForm.setStartTime(startDate);
		logForm.setEndTime(endDate);
		if (StringUtil.isNotNull(operatorId)) {
			logForm.setOrgElementId(operatorId);
			logForm.setOrgElementName(operatorName);
		}
		return form;
	}
	
	/**
	 * 跳转到结果列表视图页
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward gotoResultView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Drill-down from a statistic view: pages history logs newest first, with the filter built
		// by buildFindPageHQLInfo, and forwards to "personList".
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setOrderBy("kmsLogApp.fdCreateTime desc");
			this.buildFindPageHQLInfo(request, hqlInfo, form);
			Page page = getOuterServiceImp(request).findPage(hqlInfo);
			List<KmsLogApp> list = page.getList();
			for (KmsLogApp log : list) {
				KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(log.getModelName(), log.getFdOprateMethod());
				if (logType != null) {
					// This branch tests only for null, so an empty module key still goes through
					// PluginUtil.getModuleName.
					if (logType.getFdModuleKey() != null) {
						log.setModuleName(ResourceUtil.getString(PluginUtil.getModuleName(logType.getFdModuleKey())));
					} else {
						log.setModuleName(ResourceUtil.getString(
								PluginUtil.getModuleName(log.getModelName())));
					}
					log.setOperateText(ResourceUtil.getString(logType.getFdName()));
				}
			}

			request.setAttribute("queryPage", page);
			UserOperHelper.logFindAll(page.getList(),getOuterServiceImp(request).getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("personList", mapping, form,
					request, response);
		}
	}

	/**
	 * 获取多个月后的日期
	 *
	 * @param monthStartTime
	 * @param step
	 * @return
	 */
	private String getStrDate(String monthStartTime, int step) {
		// 获取月份
		int month = Integer.parseInt(monthStartTime.substring(5, 7)) + step;
		// 组装成日期字符串
		String dateStr = monthStartTime.substring(1, 5) + "-"
				+ (month <= 9 ? "0" + month : month) + "-" + "01";
		// Takes characters 1–4 as the year and 5–6 as the month plus step, padding months up to 9
		// (step 2 on month 05 gives "07"); the parse-and-format round trip returns the result in
		// PATTERN_DATE form.
		dateStr = DateUtil.convertDateToString(DateUtil
				.convertStringToDate(dateStr, DateUtil.PATTERN_DATE),
				DateUtil.PATTERN_DATE);

		return dateStr;
	}

	/**
	 * 获取第二天的日期
	 *
	 * @param date
	 * @return
	 */
	private String getStrDateForNextDay(String date) {
		// Moves an inclusive end day one day on, so it can serve as the exclusive "<" bound in
		// buildFindPageHQLInfo.
		Date dateTemp = DateUtil.getNextDay(
				DateUtil.convertStringToDate(date, DateUtil.PATTERN_DATE), 1);
		return DateUtil.convertDateToString(dateTemp, DateUtil.PATTERN_DATE);
	}
	
	/**
	 * 构建结果列表页面的HQLInfo
	 */
	protected void buildFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo, ActionForm form) throws Exception {
		// Builds the statistic drill-down filter: a time window chosen by fdTimeUnit, followed by
		// optional type, module, operator, category and target filters.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String startDate = "";
		String endDate = "";
		String fdTimeUnit = request.getParameter("fdTimeUnit");
		// 月度统计要+2
		if ("1".equals(fdTimeUnit)) {
			startDate = getStrDate(request.getParameter("monthStartTime"), 1);
			endDate = getStrDate(request.getParameter("monthEndTime"), 2);
			// 年度统计，endDate加一年
		} else if ("3".equals(fdTimeUnit)) {
			String yearStartTime = request.getParameter("yearStartTime");
			String yearEndTime = request.getParameter("yearEndTime");
			startDate = yearStartTime.substring(1, 5) + "-01-01";
			// The end becomes January 1 of the year after the end year, e.g. end year Y gives
			// "(Y+1)-01-01", an exclusive bound.
			endDate = (Integer.parseInt(yearEndTime.substring(1, 5)) + 1) + "-01-01";
			// 季度统计要+4
		} else if ("4".equals(fdTimeUnit)){
			startDate = getStrDate(request.getParameter("startTime"), 1);
			endDate = getStrDate(request.getParameter("endTime"), 4);
		} else if ("0".equals(fdTimeUnit) || "2".equals(fdTimeUnit)) {
			startDate = request.getParameter("startTime");
			endDate = getStrDateForNextDay(request.getParameter("endTime"));
		}
		// The computed window is exposed to the view before any filtering happens.
		request.setAttribute("startDate", startDate);
		request.setAttribute("endDate", endDate);
		String whereBlock = "1=1";
		String type = request.getParameter("type");
		if (StringUtil.isNotNull(type)) {
			whereBlock += " and fdOprateMethod=:type";
			hqlInfo.setParameter("type", type);
		}

		String moduleType = request.getParameter("moduleType");
		if (StringUtil.isNotNull(moduleType)) {
			// For "doc", knowledgeType holds model names separated by ";"; without it, every model
			// returned by PluginUtil.getMainModels(1) is allowed.
			if ("doc".equals(moduleType)) {
				String knowledgeType = request.getParameter("knowledgeType");
				if (StringUtil.isNotNull(knowledgeType)) {
					whereBlock += " and modelName in(:moduleType)";
					hqlInfo.setParameter("moduleType",
							Arrays.asList(knowledgeType.split(";")));
				} else {
					List<String> moduleTypeList = PluginUtil.getMainModels(1);
					whereBlock += " and modelName in(:moduleType)";
					hqlInfo.setParameter("moduleType", moduleTypeList);
				}
			} else if ("addAsk".equals(moduleType)) {
				// Each of these module types maps to one fixed model class name.
				whereBlock += " and modelName='com.selnotix.kmss.kms.ask.model.KmsAskTopic' ";
			} else if ("postAsk".equals(moduleType)) {
				whereBlock += " and modelName='com.selnotix.kmss.kms.ask.model.KmsAskPost' ";
			} else if ("kmtopic".equals(moduleType)) {
				whereBlock += " and modelName='com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain' ";
			} else if ("kmaps".equals(moduleType)) {
				whereBlock += " and modelName='com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain' ";
			}

		}

		// Matching on the hierarchy-id prefix selects the chosen org element and every element
		// beneath it, and their fdIds are bound as the operator list.
		String operatorId = request.getParameter("operatorId");
		if (StringUtil.isNotNull(operatorId)) {
			ISysOrgElementService orgService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
			HQLInfo orgQuery = new HQLInfo();
			orgQuery.setWhereBlock("fdHierarchyId like(:operatorId)");
			orgQuery.setParameter("operatorId",
					((SysOrgElement) orgService.findByPrimaryKey(operatorId)).getFdHierarchyId()
							+ "%");
			orgQuery.setSelectBlock("fdId");
			List list = orgService.findList(orgQuery);
			whereBlock += " and fdOperator in(:operatorId)";
			hqlInfo.setParameter("operatorId", list);
		}
		String docCategoryId = request.getParameter("docCategoryId");
		// The category's hierarchy prefix limits targets to documents in that category or its
		// subcategories; the context table depends on the module type, and a module type outside
		// these cases adds no category clause.
		if (StringUtil.isNotNull(docCategoryId)) {
			KmsLogContextCategory kmsLogContextCategory = (KmsLogContextCategory) getKmsLogContextCategoryService(
					request).findByPrimaryKey(docCategoryId);
			if ("doc".equals(moduleType)) {
				// Only documents whose docStatus is one of the three listed codes are counted.
				whereBlock += " and kmsLogApp.fdTargetId in(select k.docMainId from KmsLogDocContext k where k.docStatus in('30','40','50') and k.fdCategory.fdHierarchyId like(:docCategoryId))";
				hqlInfo.setParameter("docCategoryId",
						kmsLogContextCategory.getFdHierarchyId() + "%");
			} else if ("addAsk".equals(moduleType) || "postAsk".equals(moduleType)) {
				whereBlock += " and kmsLogApp.fdTargetId in(select k.docMainId from KmsLogAskContext k where k.fdCategory.fdHierarchyId like(:docCategoryId))";
				hqlInfo.setParameter("docCategoryId",
						kmsLogContextCategory.getFdHierarchyId() + "%");
			} else if("kmtopic".equals(moduleType)||"kmaps".equals(moduleType)){
				whereBlock += " and kmsLogApp.fdTargetId in(select k.docMainId from KmsLogCommonContext k where k.fdCategory.fdHierarchyId like(:docCategoryId))";
				hqlInfo.setParameter("docCategoryId",
						kmsLogContextCategory.getFdHierarchyId() + "%");
			}
		}
		String fdModelId = request.getParameter("fdModelId");
		if (StringUtil.isNotNull(fdModelId)) {
			whereBlock += " and kmsLogApp.fdTargetId = :fdModelId";
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		// Start is inclusive from midnight, while end is exclusive at midnight, which is why each
		// time unit pushed endDate past the chosen range.
		if (StringUtil.isNotNull(startDate)) {
			whereBlock += " and kmsLogApp.fdCreateTime>=:startdate";
			Date date = DateUtil.convertStringToDate(
					startDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
			hqlInfo.setParameter("startdate", date);
		}
		if (StringUtil.isNotNull(endDate)) {
			whereBlock += " and kmsLogApp.fdCreateTime<:endDate";
			Date date = DateUtil.convertStringToDate(
					endDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
			hqlInfo.setParameter("endDate", date);
		}
		// Without a category, targets are still limited to rows that exist in the matching context
		// table.
		if (StringUtil.isNull(docCategoryId) && StringUtil.isNotNull(moduleType)) {
			if ("doc".equals(moduleType)) {
				whereBlock += " and fdTargetId in(select kk.docMainId from KmsLogDocContext kk where kk.docStatus in('30','40','50'))";
			} else if ("addAsk".equals(moduleType) || "postAsk".equals(moduleType)) {
				whereBlock += " and fdTargetId in(select kk.docMainId from KmsLogAskContext kk)";
			} else if("kmtopic".equals(moduleType)||"kmaps".equals(moduleType)){
				whereBlock += " and fdTargetId in(select kk.docMainId from KmsLogCommonContext kk)";
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
	}
	
	/**
	 * Writes the stored log update time as raw Date.toString text, or an empty body when none is
	 * stored.
	 */
	public void getLastDateAppConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Date oldDate = getServiceImp(request).getKmsLogAppConfigService().getLogUpdateTime();
		response.getWriter().print(oldDate == null ? "" : oldDate.toString());
	}

	// 修改应用程序配置表中的时间
	public ActionForward updateLastDateAppConfig(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Starts a background log synchronisation up to updateTime, and returns as soon as the
		// thread is started, not when it finishes.
		TimeCounter.logCurrentTime("Action-updateLastDateAppConfig", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// 参数
			String updateTime = request.getParameter("updateTime");
			// 判空
			if (StringUtil.isNull(updateTime)) {
				// A missing updateTime ends the request on the failure page before any thread is
				// started.
				throw new NoRecordException();
			}
			// 获取应用程序配置表中的已更新时间
			Date oldDate = getServiceImp(request).getKmsLogAppConfigService().getLogUpdateTime();
			IKmsLogSynchronizeService synchronizeService = getIKmsLogSynchronizeService(request);
			// updateTime is parsed with the locale's "date.format.datetime" resource pattern, so
			// the client must send it in that format.
			String pattern = ResourceUtil.getString("date.format.datetime");
			// Exceptions inside the worker go to the job logger only; they never reach messages,
			// so the page reports success once the thread has started.
			Thread worker = new Thread(new Runnable() {
                @Override
				public void run() {
					KmssJobLoggerFactoryBean kmssJobLoggerFactory = 
							(KmssJobLoggerFactoryBean)SpringBeanUtil.getBean("kmssJobLoggerFactory");
					// Inside the anonymous Runnable, getClass() refers to the Runnable's class,
					// not to this action.
					KmssJobLogger job = kmssJobLoggerFactory.createInstance(getClass(), 
							"开始同步日志，开始时间为："+String.valueOf(oldDate)+",同步的截止时间为："+updateTime);
					try {
						// 开始同步日志
						synchronizeService.updateLogWithDate(
								DateUtil.convertStringToDate(updateTime, pattern));
					} catch (Exception e) {
						e.printStackTrace();
						job.logError(e);
					}
					if(job!=null){
						job.logEnd();
					}
				}
			});
			worker.start();
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-updateLastDateAppConfig", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

	// 同步组织架构的时间配置页面
	public ActionForward addTeamConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Shows the sync config page with three times formatted by the "time.sec" pattern in the
		// request locale: last log update (empty when none), team-add time and calc-config time.
		TimeCounter.logCurrentTime("Action-addTeamConfig", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// 先获取日志统计的时间
			Date oldDate = getServiceImp(request).getKmsLogAppConfigService().getLogUpdateTime();
			String oldDateStr = "";
			if(oldDate!=null){
				oldDateStr = DateUtil.convertDateToString(
					oldDate, "time.sec", request.getLocale());
			}
			request.setAttribute("oldDateStr",oldDateStr);
			String fdAddTeamTime = 
					DateUtil.convertDateToString(KmsLogConstant.queryLogFdAddTeamTime(), "time.sec",
							request.getLocale());
					
			request.setAttribute("fdAddTeamTime",fdAddTeamTime);
			
			String fdCalcCfgTime = 
					DateUtil.convertDateToString(KmsLogConstant.queryFdCalcCfgTime(), "time.sec",
							request.getLocale());
					
			request.setAttribute("fdCalcCfgTime", fdCalcCfgTime);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-addTeamConfig", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("addTeamConfig", mapping, form, request,
					response);
		}
	}

	// 同步组织架构 addTeamInfo
	public ActionForward addTeamInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Starts a background team-info synchronisation from fdAddTeamTime and returns right away;
		// an empty value throws UnexpectedRequestException before any thread starts.
		TimeCounter.logCurrentTime("Action-addTeamInfo", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdAddTeamTime = request.getParameter("fdAddTeamTime");
			if (StringUtil.isNull(fdAddTeamTime)) {
				throw new UnexpectedRequestException();
			}
			IKmsLogSynchronizeService synchronizeService = getIKmsLogSynchronizeService(request);
			String pattern = ResourceUtil.getString("date.format.datetime");
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					KmssJobLoggerFactoryBean kmssJobLoggerFactory = 
							(KmssJobLoggerFactoryBean)SpringBeanUtil.getBean("kmssJobLoggerFactory");
					KmssJobLogger job = kmssJobLoggerFactory.createInstance(getClass(), 
							"addTeamInfo, start: "+fdAddTeamTime.toString());
					// Failures are written to the job log only; the request has already finished
					// by the time this runs.
					try {
						// 开始同步
						synchronizeService
								.addTeamInfo(DateUtil.convertStringToDate(
										fdAddTeamTime, pattern));
					} catch (Exception e) {
						job.logError(e);
					}
					if(job!=null){
						job.logEnd();
					}
				}
			});
			worker.start();
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-addTeamInfo", false, getClass());

		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

	/**
	 * 查询select标签可用的模块
	 */
	public ActionForward queryModuleKey4query(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Builds the module choices for a select tag as a JSON array of text/value pairs, with the
		// localized module name as text and the module key as value.
		TimeCounter.logCurrentTime("Action-queryModuleKey4query", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			Map<String, KmsLogModule> moduleMap = PluginUtil.getAllModule();
			if (moduleMap != null && !moduleMap.isEmpty()) {
				Set<Map.Entry<String, KmsLogModule>> keySet = moduleMap.entrySet();
				for (Map.Entry<String, KmsLogModule> entry : keySet) {
					KmsLogModule module = entry.getValue();
					// Null entries are skipped, and modules whose category is "2" are left out of
					// the list.
					if (module == null) {
						continue;
					}
					// 不返回类别为2的模块
					if (!"2".equals(module.getModuleCategory())) {
						JSONObject jObject = new JSONObject();
						jObject.put("text", ResourceUtil.getString(module.getModuleName()));
						jObject.put("value", entry.getKey());
						array.add(jObject);
					}
				}
			}

			// The array is passed to the "lui-source" view through a request attribute, not
			// written to the response.
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}
}
