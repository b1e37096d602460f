/*
 * Supplies calendar entries for a date range. It reads begindate, enddate and an optional status
 * from the request, turns the dates into numeric bounds and queries bookings whose period touches
 * that range. Each booking's date and time are kept as separate numbers, which are summed both in
 * the HQL and when the entry is formatted. Every match becomes a map of display fields: subject,
 * department, start, end, link, resource name and status.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.resource.model.KmResourceMain;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源日历树
 */
public class KmResourceCalendarTreeService implements IXMLDataBean {

	/**
	 * Provides both the model name used as the HQL alias and the findList call that runs the
	 * query.
	 */
	private IKmResourceMainService kmResourceMainService;

	private ISysCategoryMainService categoryMainService;

	public IKmResourceMainService getKmResourceMainService() {
		return kmResourceMainService;
	}

	public void setKmResourceMainService(
			IKmResourceMainService kmResourceMainService) {
		this.kmResourceMainService = kmResourceMainService;
	}

	public void setCategoryMainService(
			ISysCategoryMainService categoryMainService) {
		this.categoryMainService = categoryMainService;
	}

	@Override
	public List getDataList(RequestContext requestInfo)
			throws Exception {

		// Both values are parsed as date-only strings with the request locale, and the times of
		// day are set separately below.
		String beginDateStr = requestInfo.getParameter("begindate");
		String endDateStr = requestInfo.getParameter("enddate");

		// 只需要document表名，查出所有属性
		String tableName = ModelUtil.getModelTableName(kmResourceMainService
				.getModelName());
		//是否显示草稿
		String status= requestInfo.getParameter("status");
		
		List returnList = new ArrayList();

		String whereBlock = "";
		HQLInfo info = new HQLInfo();

		// 处理开始时间
		Date beginDate = DateUtil.convertStringToDate(beginDateStr, "date",
				requestInfo.getLocale());
		Date beginTime = DateUtil.convertStringToDate("00:00", "time",
				requestInfo.getLocale());
		// The lower bound is the begin day at 00:00, and the upper bound below is the end day at
		// 23:59, so the range runs from the start of the first day to 23:59 on the last.
		Long beginDateTime = DateUtil.getDateTimeNumber(beginDate, beginTime);

		// 处理结束时间
		Date endDate = DateUtil.convertStringToDate(endDateStr, "date",
				requestInfo.getLocale());
		Date endTime = DateUtil.convertStringToDate("23:59", "time",
				requestInfo.getLocale());
		Long endDateTime = DateUtil.getDateTimeNumber(endDate, endTime);
		/**
		 * 查询日程表中在日历视图日期范围内所有的日程，构造与日历日期执勤的匹配
		 */
		// 一日程开始时间在范围内，或者在范围内结束
		whereBlock = new StringBuilder("((").append(tableName).append(
				".hbmStartDate+").append(tableName).append(
				".hbmStartTime>=:beginDateTime and ").append(tableName).append(
				".hbmStartDate+").append(tableName).append(
				".hbmStartTime<=:endDateTime)").toString();
		// With the clause above, a booking matches if its start falls in the range, its finish
		// falls in the range, or it starts before the range and ends after it. Example for a 1st
		// to 7th view: a booking from the 3rd to the 5th matches the first clause, the 28th of the
		// month before to the 3rd matches the second, and the 28th to the 10th matches only the
		// third.
		whereBlock += new StringBuilder(" or (").append(tableName).append(
				".hbmFinishDate+").append(tableName).append(
				".hbmFinishTime>=:beginDateTime and ").append(tableName)
				.append(".hbmFinishDate+").append(tableName).append(
						".hbmFinishTime<=:endDateTime)").toString();
		// 一日程包含了时间范围
		whereBlock += new StringBuilder(" or (").append(tableName).append(
				".hbmStartDate+").append(tableName).append(
				".hbmStartTime<:beginDateTime and ").append(tableName).append(
				".hbmFinishDate+").append(tableName)
			.append(".hbmFinishTime>:endDateTime))").toString();
		info.setParameter("beginDateTime", beginDateTime);
		info.setParameter("endDateTime", endDateTime);
		// A missing status or "all" excludes statuses '10' and '20'; any other value keeps only
		// that status. The condition is appended after the outer parentheses, so it limits all
		// three time clauses.
		if(StringUtil.isNull(status) || status.equals("all")){
			whereBlock+=" and docStatus <> '10' and docStatus <> '20'";
		}else{
			whereBlock += " and docStatus = :status";
			info.setParameter("status", status);
		}

		info.setWhereBlock(whereBlock);
		List list = kmResourceMainService.findList(info);
		for (int i = 0; i < list.size(); i++) {
			KmResourceMain kmResourceMain = (KmResourceMain) list.get(i);
			Map node = new HashMap();
			node.put("text", kmResourceMain.getDocSubject());
			// A booking with no department still gets applyDept as an empty string, so every node
			// has the same keys.
			if(kmResourceMain.getDocDept()!=null){
			node.put("applyDept", kmResourceMain.getDocDept().getFdName());
			}else{
				node.put("applyDept", "");
			}
			// The date and time parts are summed as milliseconds into one Date and then formatted
			// with the pattern stored under date.format.datetime.
			node.put("begindate", DateUtil.convertDateToString(new
					Date(kmResourceMain.getHbmStartDate()
							.longValue()
							+ kmResourceMain.getHbmStartTime()
									.longValue()),ResourceUtil
									.getString("date.format.datetime")));
			node.put("enddate", DateUtil.convertDateToString(new
					Date(kmResourceMain.getHbmFinishDate()
							.longValue()
							+ kmResourceMain.getHbmFinishTime()
							.longValue()),ResourceUtil
							.getString("date.format.datetime")));
			// The model URL is prefixed with the context path, so the link works under any
			// deployment path.
			node.put("href",requestInfo
					.getContextPath() + ModelUtil.getModelUrl(kmResourceMain));
			// Each matching booking is expected to have resource info, because its name is read
			// here without a null check.
			node.put("strKey",kmResourceMain.getFdResourceInfo()
							.getFdName());
			node.put("nodeType",kmResourceMain.getDocStatus());
			returnList.add(node);
		}
		return returnList;
	}
}
