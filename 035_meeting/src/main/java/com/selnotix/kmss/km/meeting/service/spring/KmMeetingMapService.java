/*
 * Builds a one-day list of meetings for a place-based map view. From the nowdate parameter it
 * computes the day's bounds at 00:00 and 23:59 and selects meetings with docStatus "30" that
 * overlap that day. The optional type parameter narrows the list to meetings the current user
 * attends, counting emcee, summary input person or attendee by authorised org ids, or to meetings
 * the user hosts as emcee. Each meeting becomes a map of subject, department, formatted start and
 * end, link, creator and place; meetings with neither a hold place nor other-place text are left
 * out.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmMeetingMapService implements IXMLDataBean {
	private IKmMeetingMainService kmMeetingMainService;

	/**
	 * @return the kmMeetingMainService
	 */
	public IKmMeetingMainService getKmMeetingMainService() {
		return kmMeetingMainService;
	}

	/**
	 * @param kmMeetingMainService
	 *            the kmMeetingMainService to set
	 */
	public void setKmMeetingMainService(
			IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		//安排日期
		String nowDate = requestInfo.getParameter("nowdate");
		List returnList = new ArrayList();
		int i = 0;
		String meetingMainTable =ModelUtil.getModelTableName(kmMeetingMainService.getModelName());

		String status = requestInfo.getParameter("status");
		HQLInfo info = new HQLInfo();
		// The single page fetched below holds at most 1000 meetings, so any beyond that for the
		// day are not returned.
		info.setRowSize(1000);
		//组装where 条件
		String whereBlock = "";
		// nowdate is parsed with the request locale, and the same day is joined with 00:00 and
		// 23:59 into numbers comparable with hbmHoldDate+hbmHoldTime and
		// hbmFinishDate+hbmFinishTime.
		Date beginDate=DateUtil.convertStringToDate(nowDate, "date",requestInfo.getLocale());
		Date beginTime=DateUtil.convertStringToDate("00:00", "time",requestInfo.getLocale());
		Long beginDateTime=DateUtil.getDateTimeNumber(beginDate, beginTime);

		Date endDate=DateUtil.convertStringToDate(nowDate, "date",requestInfo.getLocale());
		Date endTime=DateUtil.convertStringToDate("23:59", "time",requestInfo.getLocale());
		Long endDateTime=DateUtil.getDateTimeNumber(endDate, endTime);

		// Three clauses cover every overlap with the day: start within it, finish within it, or
		// start before and finish after it. For day D, a meeting from D 09:00 to D+1 10:00 matches
		// the first clause, and one from D-1 10:00 to D+1 09:00 matches only the third.
		whereBlock="((kmMeetingMain.hbmHoldDate+kmMeetingMain.hbmHoldTime>=:beginDateTime"
			+" and"
			+" kmMeetingMain.hbmHoldDate+kmMeetingMain.hbmHoldTime<=:endDateTime )";
		whereBlock+=" or (kmMeetingMain.hbmFinishDate+kmMeetingMain.hbmFinishTime>=:beginDateTime"
		+" and kmMeetingMain.hbmFinishDate+kmMeetingMain.hbmFinishTime<=:endDateTime)";
	    
		whereBlock+=" or (kmMeetingMain.hbmHoldDate+kmMeetingMain.hbmHoldTime<:beginDateTime"
		+" and kmMeetingMain.hbmFinishDate+kmMeetingMain.hbmFinishTime>:endDateTime))";
		info.setParameter("beginDateTime", beginDateTime);
		info.setParameter("endDateTime", endDateTime);

		//状态为发布的
		whereBlock+=" and kmMeetingMain.docStatus='30'";

        
		String currentUserId = UserUtil.getUser().getFdId();
		String type = requestInfo.getParameter("type");
		// With no type, or any value other than attend or holding, no user filter is added and
		// every published meeting overlapping the day is listed.
		if(StringUtil.isNotNull(type)){
			//参加召会
			if("attend".equals(type)){
				info.setDistinctType(1);
				// The left join keeps meetings without attendee rows so emcee and summary-person
				// matches survive, and the IN list over the user's org ids closes the parenthesis
				// opened after "and".
				info.setJoinBlock("left join kmMeetingMain.fdKmMeetingMainAttendPerson attendPerson");
				whereBlock += " and ( kmMeetingMain.fdEmcee.fdId=:currentUserId";
				whereBlock += " or kmMeetingMain.fdSummaryInputPerson.fdId=:currentUserId";
				whereBlock += " or "
						+ HQLUtil.buildLogicIN("attendPerson.fdId",
								UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds()) + ")";
				info.setParameter("currentUserId", currentUserId);
			}else if(type.equals("holding")){//我主持的
				whereBlock += " and kmMeetingMain.fdEmcee.fdId=:currentUserId";
				info.setParameter("currentUserId", currentUserId);
			}
		}
		info.setWhereBlock(whereBlock);
		List list = kmMeetingMainService.findPage(info).getList();
		for (i = 0; i < list.size(); i++) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) list.get(i);
			Map node = new HashMap();
			node.put("text", kmMeetingMain.getDocSubject());
			if(kmMeetingMain.getDocDept()!=null)
				node.put("applyDept", kmMeetingMain.getDocDept().getFdName());
			else
				node.put("applyDept","");
			// Hold and finish dates are read as epoch-millisecond longs and formatted as
			// yyyy-MM-dd. Times are converted with DateUtil.getTimeByNubmer and formatted as
			// HH:mm.
			node.put("bDate",DateUtil.convertDateToString(new Date(kmMeetingMain.getHbmHoldDate().longValue()),"yyyy-MM-dd"));
			node.put("bTime",DateUtil.convertDateToString(DateUtil.getTimeByNubmer(kmMeetingMain.getHbmHoldTime().longValue()),"HH:mm"));
			node.put("eDate",DateUtil.convertDateToString(new Date(kmMeetingMain.getHbmFinishDate().longValue()),"yyyy-MM-dd"));
			node.put("eTime",DateUtil.convertDateToString(DateUtil.getTimeByNubmer(kmMeetingMain.getHbmFinishTime().longValue()),"HH:mm"));
			// Unlike the portlet service, the link here starts with the request's context path,
			// followed by the model URL.
			node.put("href", requestInfo.getContextPath()+ModelUtil.getModelUrl(kmMeetingMain));
			node.put("meetingsubject",kmMeetingMain.getDocSubject());
			node.put("meetingid",kmMeetingMain.getFdId());
			node.put("creator", kmMeetingMain.getDocCreator().getFdName());
			node.put("color","#FF0000");
			// A linked hold place takes priority: its name and fdId fill sourceName and SID with
			// otherSource "0". Otherwise the free-text place fills both sourceName and SID with
			// otherSource "1".
			if(kmMeetingMain.getFdHoldPlace()!=null){
				node.put("sourceName", kmMeetingMain.getFdHoldPlace().getFdName());
				node.put("SID",kmMeetingMain.getFdHoldPlace().getFdId());
				node.put("otherSource","0");
				returnList.add(node);
			}else if(StringUtil.isNotNull(kmMeetingMain.getFdOtherHoldPlace())){
				node.put("sourceName", kmMeetingMain.getFdOtherHoldPlace());
				node.put("SID",kmMeetingMain.getFdOtherHoldPlace());
				node.put("otherSource","1");
				returnList.add(node);
			}
		}
		// Meetings with neither kind of place were never added, so returnList can be shorter than
		// the fetched list.
		return returnList;
	}

}
