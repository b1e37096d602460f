/*
 * Feeds portal portlets as an IXMLDataBean. With fdPortlet=portlet it returns KmMeetingresInfo
 * entities straight from a query that carries an area check. Otherwise it returns one page of
 * meetings with docStatus "30" in which the current user is emcee, summary input person, or an
 * attendee matched against their authorised org ids. Each of those meetings is turned into a map
 * of text, created, creator and href. fdToAttend=1 keeps only meetings whose finish date plus time
 * is not before now, sorted by hold time ascending; any other value sorts all matches descending.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmMeetingMainPortletService implements IXMLDataBean {
	private IKmMeetingMainService kmMeetingMainService;
	
	private Log logger = LogFactory.getLog(this.getClass());

	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdPortlet = requestInfo
				.getParameter("fdPortlet");
		String fdToAttend = requestInfo
				.getParameter("fdToAttend");
		// This branch returns entity objects, not maps, so callers receive a different element
		// type than from the default branch below.
		if ("portlet".equals(fdPortlet)) {//查询与会资源
		    HQLInfo hqlInfo = new HQLInfo();
		    hqlInfo.setModelName(KmMeetingresInfo.class.getName());
		    hqlInfo.setWhereBlock("kmMeetingresInfo.fdMeetingResource = 1 and (kmMeetingresInfo.fdIsAbandon = null or  kmMeetingresInfo.fdIsAbandon = 1)");
		    hqlInfo.setOrderBy("kmMeetingresInfo.fdOrder,kmMeetingresInfo.fdName");
		    hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
		    List<KmMeetingresInfo> meetingInfoList = kmMeetingMainService.findList(hqlInfo);
			return meetingInfoList;
		}
		// 普通门户中的召会管理
		String para = requestInfo.getParameter("rowsize");
		
		StringBuffer whereBlock = new StringBuffer();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setDistinctType(1);
		// The left join keeps meetings that have no attendee rows, so emcee or summary-person
		// matches still appear; distinct type 1 is set alongside it.
		hqlInfo.setJoinBlock("left join kmMeetingMain.fdKmMeetingMainAttendPerson attendPerson");
		whereBlock.append("( kmMeetingMain.fdEmcee.fdId=:userId  ");
		whereBlock.append(" or kmMeetingMain.fdSummaryInputPerson.fdId=:userId ");
		// The attendee test is an IN list built from every org id in the user's auth info, placed
		// inline rather than bound, so its length follows that list.
		whereBlock.append(" or " + HQLUtil.buildLogicIN("attendPerson.fdId",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds()));
		whereBlock.append(") and kmMeetingMain.docStatus=:status");
		
		if ("1".equals(fdToAttend)) {
			// Now is taken as epoch milliseconds and compared against the sum of the stored finish
			// date and finish time fields.
			long nowDateTime = new Date().getTime();
			whereBlock.append(" and (kmMeetingMain.hbmFinishDate+kmMeetingMain.hbmFinishTime)>=:nowDateTime");
			hqlInfo.setParameter("nowDateTime", nowDateTime);
			hqlInfo.setOrderBy("kmMeetingMain.fdHoldDateTime asc");
		} else {
			hqlInfo.setOrderBy("kmMeetingMain.fdHoldDateTime desc");
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		// One bound userId serves both the emcee test and the summary-person test.
		hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("status", "30");
		
		// Only the first page is fetched. A given rowsize sets the page size and must parse as an
		// int, or parseInt throws NumberFormatException; without it, HQLInfo's own row size
		// applies.
		hqlInfo.setPageNo(1);
		if (!StringUtil.isNull(para)) {
			hqlInfo.setRowSize(Integer.parseInt(para));
		}
		
		List rtnList = kmMeetingMainService.findPage(hqlInfo).getList();
		logger.debug("rtnList.size()=" + rtnList.size());
		for (int i = 0; i < rtnList.size(); i++) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) rtnList.get(i);
			Map map = new HashMap();
			map.put("text", kmMeetingMain.getDocSubject());
			map.put("created", DateUtil.convertDateToString(kmMeetingMain
							.getDocPublishTime(), "date", requestInfo
							.getLocale()));
			map.put("creator", kmMeetingMain.getDocCreator().getFdName());
			StringBuffer sb = new StringBuffer();
			
			sb.append("/km/meeting/km_meeting_main/kmMeetingMain.do?method=view");
			
			sb.append("&fdId=" + kmMeetingMain.getFdId());
			map.put("href", sb.toString());
			// Each entity is replaced in place by its map, so the returned list holds only maps.
			// For example, a meeting with fdId abc gets href
			// /km/meeting/km_meeting_main/kmMeetingMain.do?method=view&fdId=abc, with no context
			// path in front.
			rtnList.set(i, map);
		}
		return rtnList;
	}

	/**
	 * @param kmMeetingMainService
	 *            the kmMeetingMainService to set
	 */
	public void setKmMeetingMainService(
			IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

}
