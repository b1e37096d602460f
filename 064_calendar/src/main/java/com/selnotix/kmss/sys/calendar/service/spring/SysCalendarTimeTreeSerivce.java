/*
 * Serves the nodes of a year and month navigation tree over the start dates of calendar time
 * entries. With no year parameter it returns one node per distinct start year. With a year it
 * returns one node per distinct start month within that year. Both levels collect the query values
 * into a TreeSet with a descending numeric comparator, which also removes duplicates. Each node
 * carries display text, a value and a link to the listCalendar action, filtered by that year or
 * month.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.calendar.constant.SysCalendarStatusConstant;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainTimeService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SysCalendarTimeTreeSerivce implements IXMLDataBean,
		SysCalendarStatusConstant {

	private ISysCalendarMainService sysCalendarMainService = null;

	/**
	 * Runs the year and month queries over fdStartDate.
	 */
	private ISysCalendarMainTimeService sysCalendarMainTimeService = null;

	/**
	 * This reverses the numeric order, so the newest year comes first. Months are compared
	 * as numbers, so months 1, 2, 10, 12 come out as 12, 10, 2, 1.
	 */
	private Comparator<String> comparator = new Comparator<String>() {

		@Override
		public int compare(String o1, String o2) {
			// The strings are trimmed and parsed as integers, so a non-numeric value throws
			// NumberFormatException. Equal numbers compare as 0, which is what lets the TreeSet
			// drop repeated years or months.
			return Integer.valueOf(o2.trim()).compareTo(Integer.valueOf(o1.trim()));
		}

	};

	@Override
	public List<Map<String, String>> getDataList(RequestContext request)
			throws Exception {
		// The choice between the two levels depends only on whether this parameter is blank.
		String year = request.getParameter("year");
		// The context path prefixes every href, so links resolve under the deployed application
		// root.
		String base = request.getRequest().getContextPath();
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// 如果没有选择年份，那么加载的是年份
		if (StringUtil.isNull(year)) {
			loadYearList(base, rtnList, request);
		} else {
			loadMonthList(base, rtnList, year, request);
		}
		return rtnList;
	}

	private void loadYearList(String base,
			List<Map<String, String>> rtnList, RequestContext request)
			throws Exception {
		// The year label comes from the resource pattern, with the year number filled in as
		// argument {0}.
		MessageFormat yearFomat = new MessageFormat(ResourceUtil.getString(
				"tree.info.time.year", "sys-calendar"));
		// A single array is reused as the format argument for every node; it is overwritten before
		// each call to format.
		String[] msg = new String[] { "" };
		for (String y : getHasDataYears(request)) {
			Map<String, String> node = new HashMap<String, String>();
			msg[0] = y;
			node.put("text", yearFomat.format(msg));
			node.put("value", y);
			node
					.put(
							"href",
							base
									+ "/sys/calendar/sys_calendar_main_time/sysCalendarMainTime.do?"
									+ "method=listCalendar&year=" + y);
			rtnList.add(node);
		}

	}

	/**
	 * Month labels are picked by position from the comma-separated calendar.month.names resource.
	 * Month m uses entry m-1, so the resource must list twelve names in January-first order.
	 */
	private void loadMonthList(String base,
			List<Map<String, String>> rtnList, String year, RequestContext request)
			throws Exception {
		String monthNames = ResourceUtil.getString("calendar.month.names");
		String[] monthNameArray = monthNames.split(",");
		String[] msg = new String[] { "" };
		for (String m : getHasDataMonth(year, request)) {
			Map<String, String> node = new HashMap<String, String>();
			// Month values come from the query as 1 to 12, so subtracting 1 turns them into array
			// indexes.
			node.put("text", monthNameArray[Integer.parseInt(m) - 1]);
			node.put("value", m);
			node.put("href", base
					+ "/sys/calendar/sys_calendar_main_time/sysCalendarMainTime.do?"
					+ "method=listCalendar&month=" + year + "-" + m);
			// Only month nodes set isAutoFetch to "false"; year nodes leave the key out.
			node.put("isAutoFetch", "false");
			rtnList.add(node);
		}
	}

	private Set<String> getHasDataMonth(String year, RequestContext request)
			throws Exception {
		// Unlike the year path, this list is used without a null check.
		List<?> allTime = getAllMonthByYear(year, request);
		Set<String> month = new TreeSet<String>(comparator);
		for (Iterator<?> it = allTime.iterator(); it.hasNext();) {
			String y = it.next().toString();
			month.add(y);
		}
		return month;
	}

	private List<?> getAllMonthByYear(String year, RequestContext request)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("month(sysCalendarMainTime.fdStartDate)");
		hqlInfo.setWhereBlock(" year(sysCalendarMainTime.fdStartDate) = :year");
		// A year that is not an integer throws NumberFormatException before any query runs.
		hqlInfo.setParameter("year", Integer.parseInt(year));
		return sysCalendarMainTimeService.findValue(hqlInfo);
	}

	private Set<String> getHasDataYears(RequestContext request)
			throws Exception {
		List<?> allTime = getAllYear(request);
		Set<String> yeas = new TreeSet<String>(comparator);
		// A null result from the query gives an empty set, so the tree simply has no year nodes.
		if (allTime != null) {
			for (Iterator<?> it = allTime.iterator(); it.hasNext();) {
				String y = it.next().toString();
				yeas.add(y);
			}
			return yeas;
		}
		return yeas;
	}

	private List<?> getAllYear(RequestContext request) throws Exception {
		// This has no where clause and an empty ordering, so it returns the year of every time
		// entry; ordering and de-duplication happen in the TreeSet.
		return sysCalendarMainTimeService.findValue(
				"year(sysCalendarMainTime.fdStartDate)", null, "");
	}

	public ISysCalendarMainService getSysCalendarMainService() {
		return sysCalendarMainService;
	}

	public void setSysCalendarMainService(
			ISysCalendarMainService sysCalendarMainService) {
		this.sysCalendarMainService = sysCalendarMainService;
	}

	public ISysCalendarMainTimeService getSysCalendarMainTimeService() {
		return sysCalendarMainTimeService;
	}

	public void setSysCalendarMainTimeService(
			ISysCalendarMainTimeService sysCalendarMainTimeService) {
		this.sysCalendarMainTimeService = sysCalendarMainTimeService;
	}


}
