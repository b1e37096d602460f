/*
 * Builds the entries for the meeting calendar control. getDataList reads the request's type,
 * status, isHold and date-range parameters and assembles an HQL where clause and its parameters
 * step by step on one HQLInfo. It runs the query through the injected meeting service and turns
 * each meeting into a map of text, begin and end strings, id and link. The meeting service must be
 * set through its setter before any call.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingCalendarService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历服务类接口实现
 * 
 */
public class KmMeetingCalendarServiceImp extends BaseServiceImp implements IKmMeetingCalendarService,
		IXMLDataBean {


	// 会议业务接口
	private IKmMeetingMainService kmMeetingMainService;

	/**
	 * Injection point for the meeting service that getDataList queries; without it the findList
	 * call throws NullPointerException.
	 */
	public void setKmMeetingMainService(IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

	/**
	 * 会议日历控件参数
	 * 
	 * status
	 * 		会议状态，空表示以3开头的状态
	 * isHold
	 * 		是否只查询未结束的会议
	 * type
	 * 		all：全部，holding：我主持，attend：我参加，myMeeting：我参加或主持
	 */
	public List getDataList(RequestContext requestInfo) throws Exception {
	
		// Both range bounds are parsed with the pattern stored under the date.format.date resource
		// key; they only affect the query when isHold is empty.
		String beginDateStr = requestInfo.getParameter("begindate");
		Date beginDate = DateUtil.convertStringToDate(beginDateStr, ResourceUtil.getString("date.format.date"));
		String endDateStr = requestInfo.getParameter("enddate");
		Date endDate = DateUtil.convertStringToDate(endDateStr, ResourceUtil.getString("date.format.date"));
		String isHold = requestInfo.getParameter("isHold");
		String status = requestInfo.getParameter("status");
		String type = requestInfo.getParameter("type");
		String whereBlock = null;
		HQLInfo hqlInfo = new HQLInfo();
		
		String currentUserId = UserUtil.getUser().getFdId();
		// An empty, missing or "all" type starts the clause with the always-true 1 = 1, so the
		// later steps can append " and ..." without checking whether a clause exists.
		if (StringUtil.isNull(type) || type.equals("") || type.equals("all")) {
			// 不按类型划分
			whereBlock = " 1 = 1 ";
		} else if (type.equals("holding")) {
			// 我主持
			whereBlock = "kmMeetingMain.fdEmcee.fdId=:currentUserId";
			hqlInfo.setParameter("currentUserId", currentUserId);
		} else if (type.equals("attend")) {
			// 我参加
			whereBlock = "kmMeetingMain.fdId in " +
					"(select kmMeetingMain from KmMeetingMain " +
					"where (kmMeetingMain.fdKmMeetingMainAttendPerson.fdId=:currentUserId or " +
							"kmMeetingMain.fdSummaryInputPerson.fdId=:currentUserId))";
			// The subquery matches meetings where the current user is an attend person or the
			// summary input person; unlike "holding" it does not test the emcee.
			hqlInfo.setParameter("currentUserId", currentUserId);
		} else if(type.equals("myMeeting")) {
			// 只关注我参加或主持的会议
			whereBlock = "(kmMeetingMain.fdEmcee.fdId=:currentUserId or " +
					"kmMeetingMain.fdId in " +
					"(select kmMeetingMain from KmMeetingMain " +
					"where (kmMeetingMain.fdKmMeetingMainAttendPerson.fdId=:currentUserId or " +
							"kmMeetingMain.fdSummaryInputPerson.fdId=:currentUserId)))";
			hqlInfo.setParameter("currentUserId", currentUserId);
		}
		
		
		// 会议状态
		if(StringUtil.isNotNull(status)) {
			// A given status is matched exactly; otherwise any docStatus beginning with 3 is
			// accepted.
			whereBlock += " and kmMeetingMain.docStatus=:status";
			hqlInfo.setParameter("status", status);
		} else {
			whereBlock += " and kmMeetingMain.docStatus like '3%'";
		}
		
		List rtnList = new ArrayList();

		// A non-empty isHold replaces the date range with a test against the current time in
		// milliseconds. A meeting is kept while its hold date plus hold time is not yet past, and
		// begindate and enddate are ignored.
		if(StringUtil.isNotNull(isHold)) {
			// 正在进行的会议，大于当前时间的会议
			whereBlock += " and kmMeetingMain.hbmHoldDate+kmMeetingMain.hbmHoldTime >= :hbmHoldTime ";
			hqlInfo.setParameter("hbmHoldTime", Long.valueOf(System.currentTimeMillis()));
		} else {
			// Without isHold the range is half-open: meetings on the begin day are included,
			// meetings on the end day are not.
			whereBlock += " and ( kmMeetingMain.hbmHoldDate >= :hbmHoldDate1 and kmMeetingMain.hbmHoldDate < :hbmHoldDate2 )";
			hqlInfo.setParameter("hbmHoldDate1", new Long(DateUtil.getDateNumber(beginDate)));
			hqlInfo.setParameter("hbmHoldDate2", new Long(DateUtil.getDateNumber(endDate)));
		}

		String orderBy = "kmMeetingMain.hbmHoldDate";

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		// The query uses the SYS_READER authorization check type and is ordered by hold date, so
		// entries come back earliest first.
		hqlInfo.setAuthCheckType("SYS_READER");
		List<KmMeetingMain> list = kmMeetingMainService.findList(hqlInfo);
		for (int i = 0; i < list.size(); i++) {
			KmMeetingMain kmMeetingMain = list.get(i);

			String hrefStr = requestInfo.getContextPath()
					+ ModelUtil.getModelUrl(kmMeetingMain);
			String text = kmMeetingMain.getDocSubject();
			
			// 会议开始时间精确到小时分钟，请求时不带这部分参数
			String realStartTime = DateUtil.convertDateToString(kmMeetingMain
					.getFdHoldTime(), "HH:mm");
			
			// When formatting yields null the time becomes 00:00. For example, hold date string D
			// with start 09:30 and no finish time gives begindate "D 09:30" and enddate "D 00:00".
			if (realStartTime == null) {
				realStartTime = "00:00";
			}
			String realEndTime = DateUtil.convertDateToString(kmMeetingMain
					.getFdFinishTime(), "HH:mm");
			
			if (realEndTime == null) {
				realEndTime = "00:00";
			}
			
			String holdDateStr = DateUtil.convertDateToString(kmMeetingMain
					.getFdHoldDate(), ResourceUtil
					.getString("date.format.date"));
			
			String begindate = holdDateStr + " " + realStartTime;
			String enddate = holdDateStr + " " + realEndTime;
			Map node = new HashMap();
			node.put("text", text);
			node.put("begindate", begindate);
			node.put("enddate", enddate);
			node.put("modelId", kmMeetingMain.getFdId());
			node.put("href", hrefStr);
			// isAutoFetch is always the string "false", sent with the meeting's id and its
			// context-relative link.
			node.put("isAutoFetch", "false");
			rtnList.add(node);
		}

		return rtnList;
	}
}
