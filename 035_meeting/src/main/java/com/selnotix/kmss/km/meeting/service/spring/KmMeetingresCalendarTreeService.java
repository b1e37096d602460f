/*
 * Feeds a calendar view with meeting-resource bookings that overlap a requested date range. The
 * begin and end date parameters become numeric bounds at 00:00 and 23:59, and an HQL where block
 * selects bookings that overlap that span. An optional status narrows the result. Each booking
 * found becomes a map of display fields: subject, department, formatted start and end, link,
 * resource name and status.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMainService;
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

public class KmMeetingresCalendarTreeService implements IXMLDataBean {

	private IKmMeetingresMainService kmMeetingresMainService;

	public IKmMeetingresMainService getKmMeetingresMainService() {
		return kmMeetingresMainService;
	}

	public void setKmMeetingresMainService(
			IKmMeetingresMainService kmMeetingresMainService) {
		this.kmMeetingresMainService = kmMeetingresMainService;
	}

	private ISysCategoryMainService categoryMainService;

	public void setCategoryMainService(
			ISysCategoryMainService categoryMainService) {
		this.categoryMainService = categoryMainService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {

		requestInfo.getParameter("categoryId");
		String beginDateStr = requestInfo.getParameter("begindate"); // 会议资源日历
		// 开始时间
		String endDateStr = requestInfo.getParameter("enddate");
		String tableName = ModelUtil.getModelTableName(kmMeetingresMainService
		                .getModelName());
		String status = requestInfo.getParameter("status");

		List returnList = new ArrayList();
		String whereBlock = "";
		// Each bound is one number built from a date plus a time of day, the same form the query
		// compares against by adding the stored date and time columns.
		Date beginDate = DateUtil.convertStringToDate(beginDateStr, "date",
				requestInfo.getLocale());
		Date beginTime = DateUtil.convertStringToDate("00:00", "time",
				requestInfo.getLocale());
		// 查询开始时间
		Long beginDateTime = DateUtil.getDateTimeNumber(beginDate, beginTime);
		Date endDate = DateUtil.convertStringToDate(endDateStr, "date",
				requestInfo.getLocale());
		Date endTime = DateUtil.convertStringToDate("23:59", "time",
				requestInfo.getLocale());
		// 查询结束时间
		Long endDateTime = DateUtil.getDateTimeNumber(endDate, endTime);
		// The three clauses cover every overlap: the booking starts inside the range, finishes
		// inside it, or starts before it and finishes after it. A booking from 08:00 the day
		// before to 10:00 on the first day is caught by the second clause.
		whereBlock = "((" + tableName + ".hbmStartDate+" + tableName
		                + ".hbmStartTime>=" + beginDateTime + " and " + tableName
				+ ".hbmStartDate+" + tableName + ".hbmStartTime<="
		                + endDateTime + ")";
		whereBlock += " or (" + tableName + ".hbmFinishDate+" + tableName
		                + ".hbmFinishTime>=" + beginDateTime + " and "
		                + tableName + ".hbmFinishDate+" + tableName
				+ ".hbmFinishTime<=" + endDateTime + ")";
		whereBlock += " or (" + tableName + ".hbmStartDate+" + tableName
		                + ".hbmStartTime<" + beginDateTime + " and "
		                + tableName + ".hbmFinishDate+" + tableName
				+ ".hbmFinishTime>" + endDateTime + "))";
		HQLInfo info = new HQLInfo();
		// With status missing or set to all, docStatus 10 and 20 are excluded. Otherwise the given
		// status is bound as a named parameter rather than concatenated into the query.
		if (StringUtil.isNull(status) || status.equals("all")) {
			// 未指定状态时排除状态为10和20的文档
			whereBlock += " and " + tableName + ".docStatus <> '"
				+ "10" + "' and " + tableName
			                + ".docStatus <> '" + "20"
			                + "'";
		} else {
			whereBlock += " and " + tableName + ".docStatus = :status";
			info.setParameter("status", status);
		}
		info.setWhereBlock(whereBlock);
		// Results are sorted by the resource's order field and restricted by the area check.
		info.setOrderBy(" " + tableName + ".fdResourceInfo.fdOrder asc");
		info.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
		                SysAuthConstant.AreaCheck.YES);
		List list = kmMeetingresMainService.findList(info);

		for (int i = 0; i < list.size(); i++) {
			KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) list.get(i);
			Map node = new HashMap();
			node.put("text", kmMeetingresMain.getDocSubject());
			// applyDept falls back to an empty string when the booking has no department, so the
			// key is always present.
			if (kmMeetingresMain.getDocDept() != null) {
				node.put("applyDept", kmMeetingresMain.getDocDept().getFdName());
			} else {
				node.put("applyDept", "");
			}
			// Start and end are rebuilt by adding the stored date and time millisecond values,
			// then formatted with the datetime pattern from the resource bundle.
			node.put(
					"begindate",
					DateUtil.convertDateToString(
							new Date(kmMeetingresMain.getHbmStartDate()
									.longValue()
									+ kmMeetingresMain.getHbmStartTime()
											.longValue()),
							ResourceUtil.getString("date.format.datetime")));
			node.put(
					"enddate",
					DateUtil.convertDateToString(
							new Date(
									kmMeetingresMain.getHbmFinishDate()
											.longValue()
											+ kmMeetingresMain
													.getHbmFinishTime()
													.longValue()),
							ResourceUtil.getString("date.format.datetime")));
			node.put("href", requestInfo.getContextPath()
					+ ModelUtil.getModelUrl(kmMeetingresMain));
			// strKey is the resource name and nodeType is the booking's docStatus, which the view
			// uses to group and mark entries.
			node.put("strKey", kmMeetingresMain.getFdResourceInfo().getFdName());
			node.put("nodeType", kmMeetingresMain.getDocStatus());
			returnList.add(node);
		}
		return returnList;
	}
}
