/*
 * Supplies portal data listing the current user's meetings. getDataList takes either a "date" or a
 * "month" request parameter and turns it into an inclusive day range. It queries meetings whose
 * docStatus starts with "3" and in which the user is emcee, attendee or summary input person, held
 * within that range. Each meeting is then turned into a map: date mode gives id, name, time and an
 * isToday flag, while month mode gives start and finish date, text and a holding-time span.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的会议安排
 */
public class KmMeetingShowInfoOnPortal implements IXMLDataBean {
	private IKmMeetingMainService kmMeetingMainService;

	// 获得会议数据
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String date = requestInfo.getParameter("date");
		String month = requestInfo.getParameter("month");
		String tableName=ModelUtil.getModelTableName(this.kmMeetingMainService.getModelName());
		HQLInfo hqlInfo = new HQLInfo();
		// The LIKE pattern matches every docStatus value that begins with "3".
		String whereBlock = tableName+".docStatus like '3%'";
		
		String joinBlock="";
		String beginDateStr = "";
		String endDateStr = "";
		String currentUserId = UserUtil.getUser().getFdId();
		
		// A date such as Y-3-5 is normalised to Y-03-05 before it is parsed with the
		// date.format.date pattern.
		if (StringUtil.isNotNull(date)) {
			date = formatDateString(date);
			beginDateStr = date;
			endDateStr = date;
		}
		// When both parameters are present, month overwrites the range set from date, but the
		// output below still uses the date format because that branch is checked first.
		if (StringUtil.isNotNull(month)) {
			beginDateStr = month;
			endDateStr = this.getMonthEnd(month, requestInfo);
		}
		Date beginDate = DateUtil.convertStringToDate(beginDateStr,ResourceUtil.getString("date.format.date"));
		Date endDate = DateUtil.convertStringToDate(endDateStr,ResourceUtil.getString("date.format.date"));
		// The user matches either as emcee or, through the subquery, as attendee or summary input
		// person; all three conditions are bound to the single currentUserId parameter.
		whereBlock+=" and (kmMeetingMain.fdEmcee.fdId=:currentUserId or kmMeetingMain.fdId in (select kmMeetingMain from KmMeetingMain where (kmMeetingMain.fdKmMeetingMainAttendPerson.fdId=:currentUserId or kmMeetingMain.fdSummaryInputPerson.fdId=:currentUserId)))";
		hqlInfo.setParameter("currentUserId", currentUserId);
		// Hold dates are compared as DateUtil.getDateNumber values, and the end bound is
		// the start of the day after the end date, exclusive.
		whereBlock += " and ( kmMeetingMain.hbmHoldDate >= :beginDate and kmMeetingMain.hbmHoldDate < :endDate)";
		hqlInfo.setParameter("beginDate", new Long(DateUtil.getDateNumber(beginDate)));
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(endDate);
		// Because DAY_OF_YEAR is added through Calendar, an end date on the last day of a month or
		// year rolls over correctly into the next one.
		endCalendar.add(Calendar.DAY_OF_YEAR, 1);
		hqlInfo.setParameter("endDate", new Long(DateUtil.getDateNumber(endCalendar.getTime())));
		hqlInfo.setWhereBlock(whereBlock);
		List list = kmMeetingMainService.findList(hqlInfo);
		List rtnList = new ArrayList();
		if (StringUtil.isNotNull(date)) {
			for (int i = 0; i < list.size(); i++) {
				KmMeetingMain kmMeetingMain = (KmMeetingMain) list.get(i);
				Map node = new HashMap();
				node.put("id", kmMeetingMain.getFdId());
				node.put("name", kmMeetingMain.getDocSubject());
				node.put("datetime", DateUtil.convertDateToString(kmMeetingMain.getFdHoldDate(),
						"time", requestInfo.getLocale()));
				// Every entry in date mode is flagged "true", whatever the requested day is.
				node.put("isToday", "true");
				rtnList.add(node);
			}
			return rtnList;
		} else if (StringUtil.isNotNull(month)) {
			for (int i = 0; i < list.size(); i++) {
				KmMeetingMain kmMeetingMain = (KmMeetingMain) list.get(i);
				String text = kmMeetingMain.getDocSubject();
				Map node = new HashMap();
				node.put("startdate", DateUtil.convertDateToString(kmMeetingMain.getFdHoldDate(), ResourceUtil.getString("date.format.date")));
				// The finish date is also taken from the hold date, so every month entry spans a
				// single day.
				node.put("finishdate", DateUtil.convertDateToString(kmMeetingMain.getFdHoldDate(), ResourceUtil.getString("date.format.date")));
				node.put("text", text);
				// A missing time falls back to "00:00", so a meeting with neither time shows
				// "00:00-00:00".
				java.lang.String realStartTime=DateUtil.convertDateToString(kmMeetingMain.getFdHoldTime(),"HH:mm");
				if(realStartTime==null)
					realStartTime="00:00";
				java.lang.String realEndTime=DateUtil.convertDateToString(kmMeetingMain.getFdFinishTime(),"HH:mm");
				if(realEndTime==null)
					realEndTime="00:00";
				node.put("holdingTime", realStartTime+"-"+realEndTime);
				rtnList.add(node);
			}
			return rtnList;
		}
		// With neither parameter set, an empty list is returned, but only after the query has
		// already run.
		return rtnList;
	}

	public void setKmMeetingMainService(
			IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

	/**
	 * With three dash-separated parts, it pads month and day to two digits. With any other count,
	 * it treats the value as year-month, pads the month and appends "-01", so Y-7 becomes Y-07-01.
	 */
	private String formatDateString(String date) {
		if (StringUtil.isNotNull(date)) {
			String[] tmp = date.split("-");
			if (tmp.length == 3) {
				if (tmp[1].length() < 2) {
					tmp[1] = "0" + tmp[1];
				}
				if (tmp[2].length() < 2) {
					tmp[2] = "0" + tmp[2];
				}
				return tmp[0] + "-" + tmp[1] + "-" + tmp[2];
			} else {
				if (tmp[1].length() < 2) {
					tmp[1] = "0" + tmp[1];
					return tmp[0] + "-" + tmp[1] + "-01";
				} else {
					return tmp[0] + "-" + tmp[1] + "-01";
				}
			}
		}
		return null;
	}

	/**
	 * 根据传入的月份第一天，返回该月最后一天
	 * 
	 * @param firstDay
	 * @param requestInfo
	 * @return
	 */
	private String getMonthEnd(String firstDay,RequestContext requestInfo) {
		// The first day is parsed with the locale's "date" format, moved forward one month and
		// then back one day. For example, the first day of a 30-day month gives the 30th, and the
		// first of February in a leap year gives the 29th.
		Date date = DateUtil.convertStringToDate(firstDay,"date",requestInfo.getLocale());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return DateUtil.convertDateToString(calendar.getTime(),
				"date", requestInfo.getLocale());
	}
}
