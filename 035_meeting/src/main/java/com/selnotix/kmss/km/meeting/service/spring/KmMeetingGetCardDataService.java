/*
 * Lists published meeting summaries of one meeting template whose planned hold date falls in a
 * window around a given date, as card data. getDataList needs modelId, dataTime and periodType;
 * the period type sets the window's half-width in days. Each matching summary becomes a map of
 * title, creator, creation time and view link. The summary service is looked up lazily from the
 * Spring context.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.meeting.model.KmMeetingSummary;
import com.selnotix.kmss.km.meeting.service.IKmMeetingSummaryService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmMeetingGetCardDataService implements IXMLDataBean {

	private IKmMeetingSummaryService kmMeetingSummaryService;
	
	/**
	 * Fetches the kmMeetingSummaryService bean by name on first use and reuses the cached field
	 * afterwards; the request argument is not read.
	 */
	protected IKmMeetingSummaryService getKmMeetingSummaryService(
			HttpServletRequest request) {
		if (kmMeetingSummaryService == null) {
			kmMeetingSummaryService = (IKmMeetingSummaryService) SpringBeanUtil
					.getBean("kmMeetingSummaryService");
		}
		return kmMeetingSummaryService;
	}

	public List getDataList(RequestContext xmlContext) throws Exception {

		List returnList = new ArrayList();
		String modelId = xmlContext.getParameter("modelId");

		String periodType = xmlContext.getParameter("periodType");
		String dataTime = xmlContext.getParameter("dataTime");
		// If any of the three parameters is missing, no query runs and an empty list is returned.
		if (StringUtil.isNotNull(modelId)
				&& StringUtil.isNotNull(dataTime)
				&& StringUtil.isNotNull(periodType)) {
			Date time = DateUtil.convertStringToDate(dataTime, "date", xmlContext.getLocale());
			// 开始时间
			int before = 0;
			// 结束时间，天数
			int after = 0;
			// Period types 1 to 4 give windows of 180, 45, 15 and 3 days on each side. Any other
			// number leaves both offsets at 0, and because the bounds are exclusive no summary can
			// match. A non-numeric periodType makes parseInt throw NumberFormatException.
			switch (Integer.parseInt(periodType)) {
			case 1:
				before = -180;
				after = 180;
				break;
			case 2:
				before = -45;
				after = 45;
				break;
			case 3:
				before = -15;
				after = 15;
				break;
			case 4:
				before = -3;
				after = 3;
				break;
			}
			Calendar beforeCal = Calendar.getInstance();
			beforeCal.setTime(time);
			beforeCal.add(Calendar.DAY_OF_MONTH, before);
			Date beforeTime = beforeCal.getTime();
			Calendar afterCal = Calendar.getInstance();
			afterCal.setTime(time);
			afterCal.add(Calendar.DAY_OF_MONTH, after);
			HQLInfo hqlInfo = new HQLInfo();
			Date afterTime = afterCal.getTime();
			// Both bounds are strict. With periodType 3 and date D, a summary matches only if its
			// planned date lies strictly between D minus 15 days and D plus 15 days and its
			// docStatus is 30.
			String whereBlock = ""
					+ "kmMeetingSummary.fdMeetingTemplate.fdId = :modelId"
					+ " and kmMeetingSummary.fdPlanHoldDate >:beforeTime"
					+ " and kmMeetingSummary.fdPlanHoldDate <:afterTime "
					+ " and kmMeetingSummary.docStatus = "
					+ "30";
			// Summaries are sorted by creation time, newest first.
			String orderBy = "kmMeetingSummary.docCreateTime desc";

			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("modelId", modelId);
			hqlInfo.setParameter("beforeTime", beforeTime);
			hqlInfo.setParameter("afterTime", afterTime);
			hqlInfo.setOrderBy(orderBy);
			List list = getKmMeetingSummaryService(xmlContext.getRequest())
					.findList(hqlInfo);
			for (int i = 0; i < list.size(); i++) {
				KmMeetingSummary kmMeetingSummary = (KmMeetingSummary) list.get(i);
				HashMap node = new HashMap();
				node.put("title", kmMeetingSummary.getDocSubject());
				node.put("creator", kmMeetingSummary.getDocCreator().getFdName());
				// The creation time is formatted with the datetime pattern in the request locale.
				node.put("created", DateUtil.convertDateToString(kmMeetingSummary
								.getDocCreateTime(), "datetime", xmlContext.getLocale()));
				node.put("url", "/km/meeting/km_meeting_summary/kmMeetingSummary.do?method=view&amp;fdId="
								+ kmMeetingSummary.getFdId());
				returnList.add(node);
			}
			return returnList;
		}
		return returnList;
	}
}
