/*
 * Fills a caller-supplied SearchSourceBuilders with the query, sort and paging used to export
 * logs, reading criteria from request parameters. Each public builder adds clauses for one kind of
 * log and then calls setFixedSearchParam for the settings all exports share. The system and notify
 * builders need q.fdYear and q.fdMonth, which buildDateRange turns into a month range and a search
 * index; the id builder uses them only for the index. Nothing is kept between calls.
 */
package com.selnotix.kmss.sys.log.util.export.util;

import com.selnotix.kmss.sys.log.service.ISysLogEsSearchService;
import com.selnotix.kmss.sys.log.service.spring.SysLogUserOperBuilder;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysLogExportSearchBuilder {

	private static Log log = LogFactory.getLog(SysLogExportSearchBuilder.class);

	/**
	 * Export page size; buildIdsSearchBuilder replaces it afterwards with the id count.
	 */
	private static final int MAX_SIZE = 1000;
	
	/**
	 * Two list methods restrict fdModelName by package prefix, four filter on a fixed fdUserGrade
	 * value, listNonTripartite adds nothing, and any other value, null included, throws before the
	 * request is read. SysLogUserOperBuilder then adds request criteria under the key "Action-"
	 * plus listMethod, e.g. "Action-listOrg".
	 */
	public static void buildOperSearchBuilder(HttpServletRequest request, String listMethod, SearchSourceBuilders searchSourceBuilders) throws Exception {
		if ("listAuth".equals(listMethod)) {
			searchSourceBuilders.must(ElasticQueryBuilders.prefix("fdModelName", "com.selnotix.kmss.sys.authorization"));
		} else if ("listNonTripartite".equals(listMethod)) {
		} else if ("listOrg".equals(listMethod)) {
			searchSourceBuilders.must(ElasticQueryBuilders.prefix("fdModelName", "com.selnotix.kmss.sys.organization"));
		} else if ("listSecadmin".equals(listMethod)) {
			searchSourceBuilders.filter(ElasticQueryBuilders.term("fdUserGrade", 4));
		} else if ("listSecauditor".equals(listMethod)) {
			searchSourceBuilders.filter(ElasticQueryBuilders.term("fdUserGrade", 8));
		} else if ("listSysadmin".equals(listMethod)) {
			searchSourceBuilders.filter(ElasticQueryBuilders.term("fdUserGrade", 2));
		} else if ("listUser".equals(listMethod)) {
			searchSourceBuilders.filter(ElasticQueryBuilders.term("fdUserGrade", 1));
		}else {
			throw new IllegalArgumentException("listMethod is invalid");
		}
		SysLogUserOperBuilder.buildEventType(request,searchSourceBuilders);
		SysLogUserOperBuilder.buider(searchSourceBuilders,request,"Action-"+listMethod);
		// An empty type is not "system", so sorting is by fdCreateTime.
		setFixedSearchParam("", searchSourceBuilders);
	}

	/**
	 * Each non-blank q. parameter adds a term: client IP and subject as must, the rest as filter;
	 * blank ones add nothing.
	 */
	public static void buildSystemSearchBuilder(HttpServletRequest request, SearchSourceBuilders searchSourceBuilders, ISysLogEsSearchService sysLogSystemService) {
		String fdClientIp = request.getParameter("q.fdClientIp");
		String fdSubject = request.getParameter("q.fdSubject");
		String fdSuccess = request.getParameter("q.fdSuccess");
		String fdType = request.getParameter("q.fdType");
		String fdServiceBean = request.getParameter("q.fdServiceBean");
		if (StringUtils.isNotBlank(fdClientIp)) {
			searchSourceBuilders.must(ElasticQueryBuilders.term("fdClientIp", fdClientIp));
		}
		if (StringUtils.isNotBlank(fdSubject)) {
			searchSourceBuilders.must(ElasticQueryBuilders.term("fdSubject", fdSubject));
		}
		if (StringUtils.isNotBlank(fdSuccess)) {
			searchSourceBuilders.filter(ElasticQueryBuilders.term("fdSuccess", fdSuccess));
		}
		if (StringUtils.isNotBlank(fdType)) {
			searchSourceBuilders.filter(ElasticQueryBuilders.term("fdType", fdType));
		}
		if (StringUtils.isNotBlank(fdServiceBean)) {
			searchSourceBuilders.filter(ElasticQueryBuilders.term("fdServiceBean", fdServiceBean));
		}
		buildDateRange(request,searchSourceBuilders,sysLogSystemService);

		setFixedSearchParam("system", searchSourceBuilders);
	}

	/**
	 * Spans one whole month: month "2" gives day 1 00:00:00 to day 28 23:59:59, or 29 in a leap
	 * year, since the last day comes from the calendar. A blank year or month throws with a
	 * localized message.
	 */
	private static void buildDateRange(HttpServletRequest request, SearchSourceBuilders searchSourceBuilders, ISysLogEsSearchService sysLogSystemService) {
		String year = request.getParameter("q.fdYear");
		String month = request.getParameter("q.fdMonth");
		if (!StringUtils.isBlank(year) && !StringUtils.isBlank(month)) {
			String startTime = year + "-" + month + "-1 00:00:00";
			Date date = DateUtil.convertStringToDate(year+month, "yyyyMM");
			Calendar calendar = DateUtil.getCalendar(date);
			int activeMaxNum = calendar.getActualMaximum(Calendar.DATE);
			String endTime = year + "-" + month + "-" + activeMaxNum + " 23:59:59";
			searchSourceBuilders.filter(ElasticQueryBuilders.range("fdStartTime", startTime, endTime));
			searchSourceBuilders.setIndex(sysLogSystemService.getSearchIndex(DateUtil.convertStringToDate(year + month, "yyyyMM")));
		} else {
			throw new IllegalArgumentException(ResourceUtil.getString("sys-log:page.error.criteria.yearmonth"));
		}
	}

	/**
	 * Any id matches through should clauses. Size is set after setFixedSearchParam so it equals
	 * ids.length; in the other order it would stay 1000.
	 */
	public static void buildIdsSearchBuilder(String[] ids, String eventType, SearchSourceBuilders searchSourceBuilders, HttpServletRequest request, ISysLogEsSearchService sysLogSystemService) {
		for (String id : ids) {
			searchSourceBuilders.should(ElasticQueryBuilders.term("fdId", id));
		}
		String year = request.getParameter("q.fdYear");
		String month = request.getParameter("q.fdMonth");
		searchSourceBuilders.setIndex(sysLogSystemService.getSearchIndex(DateUtil.convertStringToDate(year + month, "yyyyMM")));
		setFixedSearchParam(eventType, searchSourceBuilders);
		searchSourceBuilders.size(ids.length);
	}

	/**
	 * Sorts ascending on fdStartTime for type "system" and on fdCreateTime otherwise, sets size
	 * and offset 1, drops records whose fdSource phrase-matches a fixed value, and turns on scan
	 * mode.
	 */
	public static void setFixedSearchParam(String type, SearchSourceBuilders searchSourceBuilders) {
		if ("system".equals(type)) {
			searchSourceBuilders.sort("fdStartTime", SearchSourceBuilders.SortOrder.ASC);
		} else {
			searchSourceBuilders.sort("fdCreateTime", SearchSourceBuilders.SortOrder.ASC);
		}
		searchSourceBuilders.size(MAX_SIZE);
		searchSourceBuilders.from(1);
		searchSourceBuilders.mustNot(ElasticQueryBuilders.matchPhrase("fdSource", "ekp-cloud"));
		searchSourceBuilders.setScan(true);
	}

	/**
	 * Notify type and subject become must terms when non-blank; year and month are required, and
	 * "notify" sorts by fdCreateTime.
	 */
	public static void buildNotifySearchBuilder(HttpServletRequest request, SearchSourceBuilders searchSourceBuilders, ISysLogEsSearchService searchService) {
		String fdNotifyType = request.getParameter("q.fdNotifyType");
		String fdSubject = request.getParameter("q.fdSubject");
		if (StringUtils.isNotBlank(fdNotifyType)) {
			searchSourceBuilders.must(ElasticQueryBuilders.term("fdNotifyType", fdNotifyType));
		}
		if (StringUtils.isNotBlank(fdSubject)) {
			searchSourceBuilders.must(ElasticQueryBuilders.term("fdSubject", fdSubject));
		}
		buildDateRange(request, searchSourceBuilders, searchService);
		setFixedSearchParam("notify", searchSourceBuilders);
	}
}
