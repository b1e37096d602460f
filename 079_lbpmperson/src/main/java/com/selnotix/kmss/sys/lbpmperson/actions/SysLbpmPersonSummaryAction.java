/*
 * Serves workflow statistics for the logged-in user: how many processes they drafted, abandoned,
 * created or have to approve or have handled, plus bar-chart series of such counts by day or by
 * month. Every query is tied to the current user's id from UserUtil and keeps only rows with
 * docDeleteFlag=0. listAllCountSummary writes all counts as one JSON object, or hands back a
 * single count through the "lui-source" forward when oneCountType names it. The four chart methods
 * query through the sysLbpmCreateDaoImp bean and fill a StatResult with a title, axes and a series
 * of comma-joined strings, stored as the "result" attribute for the "barLine" forward. The monthly
 * methods pass control to the daily ones when a startTime parameter is present, and any exception
 * switches them to the "lui-failure" forward.
 */
package com.selnotix.kmss.sys.lbpmperson.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmperson.dao.ISysLbpmCreateDao;
import com.selnotix.kmss.sys.lbpmperson.util.StatAxis;
import com.selnotix.kmss.sys.lbpmperson.util.StatResult;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Web action whose handler methods are chosen by the request mapping; each method reads request
 * parameters and the current user and picks the forward or writes the response itself.
 */
public class SysLbpmPersonSummaryAction extends ExtendAction {
	private static final Log logger = LogFactory.getLog(SysLbpmPersonSummaryAction.class);
	/**
	 * Filled on first use by getServiceImp and reused by later calls on the same action instance.
	 */
	private ILbpmProcessService lbpmProcessService;



	/**
	 * Looks up the "lbpmProcessService" bean only while the field is null, so the lookup runs once
	 * and listAllCountSummary's repeated calls share one service.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	/**
	 * Pads only 1 to 9 to two digits ("7" becomes "07"); 10 to 12 stay as they are, and 0 or
	 * negative values get no padding.
	 */
	private static String fillZero(int i) {
		String str = "";
		if (i > 0 && i < 10) {
			str = "0" + i;
		} else {
			str = "" + i;
		}
		return str;
	}

	/**
	 * 列出综合统计
	 */
	public ActionForward listAllCountSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The encodings are set before any parameter is read or anything is written, so the JSON
		// printed at the end goes out as UTF-8.
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		Map result = new HashMap();
		//得到模块名
		String fdModelName = request.getParameter("mainModelName");
		/**
		 *我的起草
		 */
		HQLInfo hqlInfo = new HQLInfo();
		// Drafts here are status '10' rows that already have a last-handle time, counted only for
		// processes the current user created.
		hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdStatus ='10' and lbpmProcess.fdLastHandleTime !=null and lbpmProcess.docDeleteFlag=0 ");
		hqlInfo.setSelectBlock("count(lbpmProcess.fdId)");
		hqlInfo.setParameter("fdCreatorId",UserUtil.getKMSSUser().getUserId());
		// The model-name clause and its parameter are added only when mainModelName is present;
		// without it the count covers every module.
		if(StringUtil.isNotNull(request.getParameter("mainModelName"))){
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()+" and lbpmProcess.fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		// findValue on a count select returns a list whose first element is the count, which is
		// what gets stored under each key.
		List countValue = getServiceImp(request).findValue(hqlInfo);

		result.put("draftCount", countValue.get(0));

		/**
		 *我的废弃
		 */
		hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdStatus ='00' and lbpmProcess.fdLastHandleTime !=null and lbpmProcess.docDeleteFlag=0 ");
		// The where block set just above replaces the previous one whole, so the draft query's
		// model clause is gone and has to be added again below; the same HQLInfo object is reused
		// with its parameters set anew.
		hqlInfo.setSelectBlock("count(lbpmProcess.fdId)");
		hqlInfo.setParameter("fdCreatorId",UserUtil.getKMSSUser().getUserId());
		if(StringUtil.isNotNull(request.getParameter("mainModelName"))){
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()+" and lbpmProcess.fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		countValue = getServiceImp(request).findValue(hqlInfo);
		result.put("abandonCount", countValue.get(0));
		/**
		 *我的创建(除了草稿)
		 */
		hqlInfo = new HQLInfo();
		// Counts every status except '10', so abandoned ('00') processes are part of createCount
		// as well.
		hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdStatus <> '10' and lbpmProcess.docDeleteFlag=0 ");
		hqlInfo.setSelectBlock("count(lbpmProcess.fdId)");
		hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
		if(StringUtil.isNotNull(request.getParameter("mainModelName"))){
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()+" and lbpmProcess.fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		countValue = getServiceImp(request).findValue(hqlInfo);
		result.put("createCount", countValue.get(0));
		// When oneCountType asks for this count, the method stops here, so the approval queries
		// below never run; the count goes back as {"count": n} through the "lui-source" attribute
		// and forward.
		if ("createCount".equals(request.getParameter("oneCountType"))){
			JSONObject json = new JSONObject();
			json.put("count", countValue.get(0));
			request.setAttribute("lui-source", json.toString());
			return mapping.findForward("lui-source");
		}

		/**
		 * 我的审批-未审批
		 */
		hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(lbpmProcess.fdId)");
		// The pending-approval limit comes from SysFlowUtil.buildLimitBlockForMyApproval, which
		// extends this where block; unlike the other counts, no mainModelName clause is added to
		// this query.
		hqlInfo.setWhereBlock(" lbpmProcess.fdStatus !='10' and lbpmProcess.docDeleteFlag=0 ");
		SysFlowUtil.buildLimitBlockForMyApproval("lbpmProcess", hqlInfo);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);  //无视文档分级授权
		hqlInfo.setDistinctType(1);
		countValue = getServiceImp(request).findValue(hqlInfo);
		result.put("approvalCount", countValue.get(0));
		if ("approvalCount".equals(request.getParameter("oneCountType"))){
			JSONObject json = new JSONObject();
			json.put("count", countValue.get(0));
			request.setAttribute("lui-source", json.toString());
			return mapping.findForward("lui-source");
		}
		/**
		 * 我的审批-已审批
		 */
		hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" lbpmProcess.docDeleteFlag=0 ");
		// Restricted to processes the user has already handled through
		// SysFlowUtil.buildLimitBlockForMyApproved; the model clause is appended after that call,
		// so it joins the where block the helper produced.
		SysFlowUtil.buildLimitBlockForMyApproved("lbpmProcess", hqlInfo);
		hqlInfo.setSelectBlock("count(lbpmProcess.fdId)");
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);  //无视文档分级授权
		hqlInfo.setDistinctType(1);
		if(StringUtil.isNotNull(request.getParameter("mainModelName"))){
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()+" and lbpmProcess.fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		countValue = getServiceImp(request).findValue(hqlInfo);
		result.put("approvedCount", countValue.get(0));
		if ("approvedCount".equals(request.getParameter("oneCountType"))){
			JSONObject json = new JSONObject();
			json.put("count", countValue.get(0));
			request.setAttribute("lui-source", json.toString());
			return mapping.findForward("lui-source");
		}
		// The full map, with draftCount, abandonCount, createCount, approvalCount and
		// approvedCount, is printed as JSON; returning null means no forward follows.
		response.getWriter().print(JSONObject.fromObject(result).toString());
		return null;
	}

	/**
	 * 按月列出最近12个月的创建量
	 */
	public ActionForward listCreateSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A startTime parameter switches the request to the per-day chart, so this monthly view is
		// built only when no range is given.
		if(StringUtil.isNotNull(request.getParameter("startTime"))){
			return listCreateSummaryDay(mapping, form, request, response);
		}
		// The timer is started here and stopped after the try block, so it covers the query and
		// the chart building whether or not they fail.
		TimeCounter.logCurrentTime("Action-listCreateSummary", true, getClass());
		KmssMessages messages = new KmssMessages();
		String chartType = "barLine";
		try {
			StatResult result = new StatResult();
			Map<String, Object> title = new HashMap<>();
			title.put("text",ResourceUtil.getString("lbpmperson.summary.mycreate","sys-lbpmperson") );
			result.setTitle(title);
			StatAxis y = new StatAxis(
					ResourceUtil.getString("lbpmperson.chars.createCount", "sys-lbpmperson"),
					"value", null);
			result.setyAxis(y);
			// The DAO bean is fetched from Spring on every call instead of being kept in a field.
			ISysLbpmCreateDao sysLbpmCreateDaoImp=(ISysLbpmCreateDao)SpringBeanUtil.getBean("sysLbpmCreateDaoImp");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setRowSize(12);
			// Groups the user's non-draft processes by fdCreateMonth, newest first; with a row
			// size of 12 the page holds only the most recent month groups, which are then matched
			// against the calendar months built below.
			hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdStatus !='10' and lbpmProcess.docDeleteFlag=0 group by lbpmProcess.fdCreateMonth order by  fdCreateMonth desc");
			hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
			hqlInfo.setSelectBlock("count(lbpmProcess.fdCreateMonth),lbpmProcess.fdCreateMonth");
			hqlInfo.setModelName(LbpmProcess.class.getName());
			Page page = sysLbpmCreateDaoImp.findPage(hqlInfo);
			List data = page.getList();
			String xDataString = "";
			String totalString = "";
			// 计算最近12个月的数据
			if (data != null) {
				String[] last12Months = new String[12];
				Calendar cal = Calendar.getInstance();
				// Moving to day 1 before adding a month keeps a date such as the 31st from rolling
				// past the next month.
				cal.set(Calendar.DATE, 1);
				// Calendar months count from 0, so after moving one month ahead, MONTH equals the
				// current month's 1-based number; in December it rolls over to MONTH 0 of the next
				// year, which the loop below handles by using year minus one and month plus 12.
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
				// Fills the array from newest (index 11) to oldest (index 0); for example, if the
				// current month is March, MONTH reads 3, giving indexes 11, 10, 9 as year-03,
				// year-02, year-01, and from i=3 on (3-3+12=12) the previous year's 12 down to 04
				// at index 0.
				for (int i = 0; i < last12Months.length; i++) {
					if (cal.get(Calendar.MONTH) - i < 1) {
						last12Months[11 - i] = (cal.get(Calendar.YEAR) - 1) + "-"
								+ fillZero(cal.get(Calendar.MONTH) - i + 12);
					} else {
						last12Months[11 - i] = cal.get(Calendar.YEAR)
								+ "-"
								+ fillZero(cal.get(Calendar.MONTH) - i);
					}
				}
				// For each of the 12 months, oldest first, the matching query row gives the count;
				// a month with no row still gets a label and a zero, so both strings always hold
				// 12 comma-ended entries.
				for (int i = 0; i < last12Months.length; i++) {
					boolean hasIn = false;
					for (Object object : data) {
						Object[] item = (Object[])object;
						// Rows are Object arrays of [count, fdCreateMonth], and a month matches
						// only when its "yyyy-MM" text equals fdCreateMonth exactly.
						if (last12Months[i].equals((String)item[1])) {
							hasIn = true;
							xDataString += (String)item[1] + ",";
							totalString += ((Long)item[0] == null?"0": (Long)item[0] + ",");
							break;
						}
					}
					if (!hasIn) {
						xDataString += last12Months[i] + ",";
						totalString += "0" + ",";
					}
				}
			}
			// The trailing comma is cut off so the axis gets a plain comma-separated list of month
			// labels.
			result.setxAxis(new StatAxis(null, "category", xDataString.substring(0,
					xDataString.length() - 1)));
			Map<String, Object> seriesData = new HashMap<String, Object>();
			seriesData.put("name",ResourceUtil.getString("lbpmperson.chars.createCount","sys-lbpmperson"));
			seriesData.put("type","bar");
			seriesData.put("yAxisIndex",  "0");
			// Series values line up one-to-one with the x-axis labels in the same order; an empty
			// string is sent when no counts were built.
			seriesData.put("data", StringUtil.isNull(totalString)?"": totalString
					.substring(0, totalString.length() - 1));
			result.setSeriesData(seriesData);
			request.setAttribute("result", result);
		} catch (Exception e) {
			// Any failure in the query or the chart building is recorded in messages and printed,
			// and the request continues to the failure branch instead of throwing.
			messages.addError(e);
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-listCreateSummary", false, getClass());
		// The failure forward carries a localized "return.optFailure" message in "lui-source";
		// otherwise the "barLine" forward shows the "result" attribute.
		if (messages.hasError()) {
			request.setAttribute("lui-source",
					 new JSONObject().element("msg", ResourceUtil.getString("return.optFailure")));
			return getActionForward("lui-failure", mapping, form, request, response);
		} else {
			return getActionForward(chartType, mapping, form, request, response);
		}
	}

	/**
	 * 列出每天创建量(默认当前月)
	 */
	public ActionForward listCreateSummaryDay(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-listCreateSummaryDay", true, getClass());
		KmssMessages messages = new KmssMessages();
		String chartType = "barLine";
		try {
			StatResult result = new StatResult();
			Map<String, Object> title = new HashMap<>();
			title.put("text",ResourceUtil.getString("lbpmperson.summary.mycreate.day","sys-lbpmperson") );
			result.setTitle(title);
			StatAxis y = new StatAxis(
					ResourceUtil.getString("lbpmperson.chars.createCount", "sys-lbpmperson"),
					"value", null);
			result.setyAxis(y);
			// Both range bounds are epoch milliseconds as text; a value that is not a number
			// throws in Long.valueOf and ends in the failure forward.
			String st = request.getParameter("startTime");
			String et = request.getParameter("endTime");
			Date sDate = null;
			Date eDate = null;
			if(StringUtil.isNotNull(st)){
				sDate = new Date(Long.valueOf(st).longValue());
			}else {
				// Without startTime the range begins on the first day of the current month at hour
				// 0 and minute 0; seconds and milliseconds are left as they were.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				sDate = cal.getTime();
			}
			if(StringUtil.isNotNull(et)){
				eDate = new Date(Long.valueOf(et).longValue());
			}else {
				// Without endTime the range ends at the current moment, so the default chart runs
				// from the start of this month to now.
				eDate = new Date();
			}
			ISysLbpmCreateDao sysLbpmCreateDaoImp=(ISysLbpmCreateDao)SpringBeanUtil.getBean("sysLbpmCreateDaoImp");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setRowSize(100);
			// Groups by day of month together with fdCreateMonth, so the same day number in two
			// months stays in separate rows; the row size of 100 leaves room for ranges of about
			// three months.
			hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId and lbpmProcess.fdStatus !='10' and lbpmProcess.docDeleteFlag=0 and lbpmProcess.fdCreateTime>=:beginTime and lbpmProcess.fdCreateTime<=:endTime group by DAY(lbpmProcess.fdCreateTime),lbpmProcess.fdCreateMonth");
			hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
			hqlInfo.setParameter("beginTime", sDate);
			hqlInfo.setParameter("endTime", eDate);
			// Each row is [day of month, count, fdCreateMonth], the order the matching loop below
			// reads by index.
			hqlInfo.setSelectBlock("DAY(lbpmProcess.fdCreateTime),count(lbpmProcess.fdCreateMonth),lbpmProcess.fdCreateMonth");
			hqlInfo.setModelName(LbpmProcess.class.getName());
			Page page = sysLbpmCreateDaoImp.findPage(hqlInfo);
			List data = page.getList();
			String xDataString = "";
			String totalString = "";
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			List<String> days = new ArrayList<String>();
			Calendar cal = Calendar.getInstance();
			cal.setTime(sDate);
			// Steps one day at a time from sDate while still before eDate; for example, a range
			// from the 1st at 00:00 to the 3rd at 10:00 yields the 1st, 2nd and 3rd, and a start
			// at or after the end yields no days.
			while(cal.getTimeInMillis() < eDate.getTime()){
				days.add(df.format(cal.getTime()));
				cal.add(Calendar.DATE, 1);
			}
			for (int i = 0; i < days.size(); i++) {
				boolean hasIn = false;
				if (data != null) {
					for (Object object : data) {
						Object[] item = (Object[])object;
						Integer day = (Integer)item[0];
						// Rebuilds a "yyyy-MM-dd" key from the month text and the day padded to
						// two digits (5 becomes "05") so it can equal the formatted calendar day.
						String dstr = item[2] + "-" + (day>9?day:("0"+day));
						if (days.get(i).equals(dstr)) {
							hasIn = true;
							xDataString += dstr + ",";
							totalString += ((Long)item[1] == null?"0": (Long)item[1] + ",");
							break;
						}
					}
				}
				if (!hasIn) {
					xDataString += days.get(i) + ",";
					totalString += "0" + ",";
				}
			}
			// The x axis is set only when at least one day was listed, so an empty range leaves
			// the axis unset and the series data as "".
			if(StringUtil.isNotNull(xDataString)){
				result.setxAxis(new StatAxis(null, "category", xDataString.substring(0,
						xDataString.length() - 1)));
			}
			Map<String, Object> seriesData = new HashMap<String, Object>();
			seriesData.put("name",ResourceUtil.getString("lbpmperson.chars.createCount","sys-lbpmperson"));
			seriesData.put("type","bar");
			seriesData.put("yAxisIndex",  "0");
			seriesData.put("data", StringUtil.isNull(totalString)?"": totalString
					.substring(0, totalString.length() - 1));
			result.setSeriesData(seriesData);
			request.setAttribute("result", result);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-listCreateSummaryDay", false,  getClass());
		if (messages.hasError()) {
			request.setAttribute("lui-source",
					 new JSONObject().element("msg", ResourceUtil.getString("return.optFailure")));
			return getActionForward("lui-failure", mapping, form, request, response);
		} else {
			return getActionForward(chartType, mapping, form, request, response);
		}
	}

	/**
	 * 列出每天审批量(默认当前月)
	 */
	public ActionForward listApprovedSummaryDay(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same range handling and chart building as the daily creation chart, but counting
		// processes the user has handled rather than created; the timer reuses the label
		// "Action-listCreateSummaryDay".
		TimeCounter.logCurrentTime("Action-listCreateSummaryDay", true, getClass());
		KmssMessages messages = new KmssMessages();
		String chartType = "barLine";
		try {
			StatResult result = new StatResult();
			Map<String, Object> title = new HashMap<>();
			title.put("text",ResourceUtil.getString("lbpmperson.summary.myapproval.day","sys-lbpmperson") );
			result.setTitle(title);
			StatAxis y = new StatAxis(
					ResourceUtil.getString("lbpmperson.chars.approvedCount", "sys-lbpmperson"),
					"value", null);
			result.setyAxis(y);
			String st = request.getParameter("startTime");
			String et = request.getParameter("endTime");
			Date sDate = null;
			Date eDate = null;
			if(StringUtil.isNotNull(st)){
				sDate = new Date(Long.valueOf(st).longValue());
			}else {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				sDate = cal.getTime();
			}
			if(StringUtil.isNotNull(et)){
				eDate = new Date(Long.valueOf(et).longValue());
			}else {
				eDate = new Date();
			}
			ISysLbpmCreateDao sysLbpmCreateDaoImp=(ISysLbpmCreateDao)SpringBeanUtil.getBean("sysLbpmCreateDaoImp");
			//流程相关, lbpm流程处理人表
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(LbpmProcess.class.getName());
			// The comma join block adds LbpmHistoryWorkitem as a second entity, which the where
			// block links to the process by workitem.fdProcess.
			hqlInfo.setJoinBlock(",LbpmHistoryWorkitem workitem");
			hqlInfo.setRowSize(100);
			// Keeps processes where the current user handled a workitem other than the draft one;
			// the date range still applies to the process creation time, not to when the user
			// handled it.
			hqlInfo.setWhereBlock("lbpmProcess.fdId=workitem.fdProcess.fdId and lbpmProcess.fdStatus !='10' and workitem.fdHandler.fdId = :myHandlerIds and workitem.fdActivityType<>'draftWorkitem' and lbpmProcess.docDeleteFlag=0 "
					+" and lbpmProcess.fdCreateTime>=:beginTime and lbpmProcess.fdCreateTime<=:endTime");
			hqlInfo.setParameter("myHandlerIds",UserUtil.getKMSSUser().getUserId());
			hqlInfo.setParameter("beginTime", sDate);
			hqlInfo.setParameter("endTime", eDate);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);  //无视文档分级授权
			// The group-by clause is appended after every condition, since anything added after it
			// would land outside the where part.
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " group by DAY(lbpmProcess.fdCreateTime),lbpmProcess.fdCreateMonth");
			// Counting distinct process ids means a process the user handled several times counts
			// once in its day group.
			hqlInfo.setSelectBlock("DAY(lbpmProcess.fdCreateTime),count(distinct lbpmProcess.fdId),lbpmProcess.fdCreateMonth");
			String joinBlock = hqlInfo.getJoinBlock();
			String orderBy = hqlInfo.getOrderBy();
			// With two entities in the query, an order-by field without a dot is given the
			// lbpmProcess alias so it is not ambiguous; a field that already has a dot is kept as
			// it is.
			if (joinBlock != null && joinBlock.contains(",")
					&& StringUtil.isNotNull(orderBy)) {
				if(orderBy.contains(".")){
					hqlInfo.setOrderBy((orderBy));
				}else{
					hqlInfo.setOrderBy(" lbpmProcess."  + orderBy);
				}
			}
			Page page = sysLbpmCreateDaoImp.findPage(hqlInfo);
			List data = page.getList();
			String xDataString = "";
			String totalString = "";
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			List<String> days = new ArrayList<String>();
			Calendar cal = Calendar.getInstance();
			cal.setTime(sDate);
			while(cal.getTimeInMillis() < eDate.getTime()){
				days.add(df.format(cal.getTime()));
				cal.add(Calendar.DATE, 1);
			}
			for (int i = 0; i < days.size(); i++) {
				boolean hasIn = false;
				if (data != null) {
					for (Object object : data) {
						Object[] item = (Object[])object;
						Integer day = (Integer)item[0];
						String dstr = item[2] + "-" + (day>9?day:("0"+day));
						if (days.get(i).equals(dstr)) {
							hasIn = true;
							xDataString += dstr + ",";
							totalString += ((Long)item[1] == null?"0": (Long)item[1] + ",");
							break;
						}
					}
				}
				if (!hasIn) {
					xDataString += days.get(i) + ",";
					totalString += "0" + ",";
				}
			}
			if(StringUtil.isNotNull(xDataString)){
				result.setxAxis(new StatAxis(null, "category", xDataString.substring(0,
						xDataString.length() - 1)));
			}
			Map<String, Object> seriesData = new HashMap<String, Object>();
			seriesData.put("name",ResourceUtil.getString("lbpmperson.chars.approvedCount","sys-lbpmperson"));
			seriesData.put("type","bar");
			seriesData.put("yAxisIndex",  "0");
			seriesData.put("data", StringUtil.isNull(totalString)?"": totalString
					.substring(0, totalString.length() - 1));
			result.setSeriesData(seriesData);
			request.setAttribute("result", result);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-listCreateSummaryDay", false,  getClass());
		if (messages.hasError()) {
			request.setAttribute("lui-source",
					 new JSONObject().element("msg", ResourceUtil.getString("return.optFailure")));
			return getActionForward("lui-failure", mapping, form, request, response);
		} else {
			return getActionForward(chartType, mapping, form, request, response);
		}
	}

	/**
	 * 按月列出最近12个月的审批量
	 */
	public ActionForward listApprovedSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if(StringUtil.isNotNull(request.getParameter("startTime"))){
			return listApprovedSummaryDay(mapping, form, request, response);
		}
		// Starts the same timer label as the monthly creation chart, and the month list and
		// matching below follow that method step for step.
		TimeCounter.logCurrentTime("Action-listCreateSummary", true, getClass());
		KmssMessages messages = new KmssMessages();
		String chartType = "barLine";
		try {
			StatResult result = new StatResult();
			Map<String, Object> title = new HashMap<>();
			title.put("text",ResourceUtil.getString("lbpmperson.summary.myapproval","sys-lbpmperson") );
			result.setTitle(title);
			StatAxis y = new StatAxis(
					ResourceUtil.getString("lbpmperson.chars.approvedCount", "sys-lbpmperson"),
					"value", null);
			result.setyAxis(y);
			ISysLbpmCreateDao sysLbpmCreateDaoImp=(ISysLbpmCreateDao)SpringBeanUtil.getBean("sysLbpmCreateDaoImp");
			//流程相关, lbpm流程处理人表
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(LbpmProcess.class.getName());
			hqlInfo.setJoinBlock(",LbpmHistoryWorkitem workitem");
			hqlInfo.setRowSize(12);
			// Same handler and draft-workitem conditions as the daily approval chart, but with no
			// date range; months come from the process's fdCreateMonth.
			hqlInfo.setWhereBlock("lbpmProcess.fdId=workitem.fdProcess.fdId and lbpmProcess.fdStatus !='10' and workitem.fdHandler.fdId = :myHandlerIds and workitem.fdActivityType<>'draftWorkitem' and lbpmProcess.docDeleteFlag=0 ");
			hqlInfo.setParameter("myHandlerIds",UserUtil.getKMSSUser().getUserId());
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);  //无视文档分级授权
			// Groups by creation month, newest first, so with a row size of 12 the page holds the
			// most recent month groups.
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " group by lbpmProcess.fdCreateMonth order by lbpmProcess.fdCreateMonth desc");
			// Rows here are [distinct process count, fdCreateMonth], matching the index order the
			// month loop reads.
			hqlInfo.setSelectBlock("count(distinct lbpmProcess.fdId),lbpmProcess.fdCreateMonth");
			String joinBlock = hqlInfo.getJoinBlock();
			String orderBy = hqlInfo.getOrderBy();
			if (joinBlock != null && joinBlock.contains(",")
					&& StringUtil.isNotNull(orderBy)) {
				if(orderBy.contains(".")){
					hqlInfo.setOrderBy((orderBy));
				}else{
					hqlInfo.setOrderBy(" lbpmProcess."  + orderBy);
				}
			}
			Page page = sysLbpmCreateDaoImp.findPage(hqlInfo);
			List data = page.getList();
			String xDataString = "";
			String totalString = "";
			// 计算最近12个月的数据
			if (data != null) {
				String[] last12Months = new String[12];
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, 1);
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
				for (int i = 0; i < last12Months.length; i++) {
					if (cal.get(Calendar.MONTH) - i < 1) {
						last12Months[11 - i] = (cal.get(Calendar.YEAR) - 1) + "-"
								+ fillZero(cal.get(Calendar.MONTH) - i + 12);
					} else {
						last12Months[11 - i] = cal.get(Calendar.YEAR)
								+ "-"
								+ fillZero(cal.get(Calendar.MONTH) - i);
					}
				}
				for (int i = 0; i < last12Months.length; i++) {
					boolean hasIn = false;
					for (Object object : data) {
						Object[] item = (Object[])object;
						if (last12Months[i].equals((String)item[1])) {
							hasIn = true;
							xDataString += (String)item[1] + ",";
							totalString += ((Long)item[0] == null?"0": (Long)item[0] + ",");
							break;
						}
					}
					if (!hasIn) {
						xDataString += last12Months[i] + ",";
						totalString += "0" + ",";
					}
				}
			}
			result.setxAxis(new StatAxis(null, "category", xDataString.substring(0,
					xDataString.length() - 1)));
			Map<String, Object> seriesData = new HashMap<String, Object>();
			seriesData.put("name",ResourceUtil.getString("lbpmperson.chars.approvedCount","sys-lbpmperson"));
			seriesData.put("type","bar");
			seriesData.put("yAxisIndex",  "0");
			seriesData.put("data", StringUtil.isNull(totalString)?"": totalString
					.substring(0, totalString.length() - 1));
			result.setSeriesData(seriesData);
			request.setAttribute("result", result);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-listCreateSummary", false, getClass());
		if (messages.hasError()) {
			request.setAttribute("lui-source",
					 new JSONObject().element("msg", ResourceUtil.getString("return.optFailure")));
			return getActionForward("lui-failure", mapping, form, request, response);
		} else {
			return getActionForward(chartType, mapping, form, request, response);
		}
	}

	public ActionForward listApprovedSummaryPortlet(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Chooses which summary the portlet page shows: "listApprovedSummary" selects the
			// approval summary, and any other value, null included, selects the creation summary.
			String summary = request.getParameter("summary");
			if("listApprovedSummary".equals(summary)){
				request.setAttribute("summary", "portletApproved_summary");
			}else{
				request.setAttribute("summary", "portletCreate_summary");
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		if (messages.hasError()) {
			request.setAttribute("lui-source",
					 new JSONObject().element("msg", ResourceUtil.getString("return.optFailure")));
			return getActionForward("lui-failure", mapping, form, request, response);
		} else {
			// Both choices use the same "portletApprovedSummary" forward; only the "summary"
			// attribute set above differs.
			return getActionForward("portletApprovedSummary", mapping, form, request, response);
		}
	}
}
