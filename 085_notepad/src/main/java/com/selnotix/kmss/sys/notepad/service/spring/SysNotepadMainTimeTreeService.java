/*
 * Builds time-tree nodes over the current user's notepad entries. Without a year parameter it
 * lists the years that have entries, and with one it lists that year's months. Each node is a map
 * holding display text from a localized pattern, the raw value, and a link to the list page, which
 * SysNotepadMainAction filters by year or year-month. Values come from HQL queries run through the
 * injected service and are gathered into a TreeSet with the descending comparator, which removes
 * repeats. The service must be set through its setter before getDataList runs.
 */
package com.selnotix.kmss.sys.notepad.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.notepad.service.ISysNotepadMainService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SysNotepadMainTimeTreeService implements IXMLDataBean {

	private ISysNotepadMainService sysNotepadMainService;

	public void setSysNotepadMainService(
			ISysNotepadMainService sysNotepadMainService) {
		this.sysNotepadMainService = sysNotepadMainService;
	}

	// sorts in descending order
	private Comparator<String> comparator = new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			// Longer values count as larger; values of equal length compare as text, so years and
			// months sort newest first.
			if (o1.length() != o2.length()) {
				// Comparing by length first keeps numbers in numeric order. For example,
				// compare("12","9") returns 1-2 = -1, so 12 sorts before 9, while plain text order
				// would put 9 first.
				return o2.length() - o1.length();
			}
			return o2.compareTo(o1);
		}
	};

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		String year = requestInfo.getParameter("year");
		String base = requestInfo.getRequest().getContextPath();
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		if (StringUtil.isNull(year)) {
			loadYearList(base, rtnList);
		} else {
			loadMonthList(base, rtnList, year);
		}
		return rtnList;
	}

	private void loadYearList(String base, List<Map<String, String>> rtnList)
			throws Exception {
		// The pattern is read from the sys-notepad resource bundle, and each year string is passed
		// to it as argument {0}.
		MessageFormat yearFomat = new MessageFormat(
				ResourceUtil.getString("tree.info.time.year",
						"sys-notepad"));

		String[] msg = new String[] { "" };
		for (String y : getHasDataYears()) {
			Map<String, String> node = new HashMap<String, String>();
			// One argument array is reused for every node, and only its single slot is overwritten
			// on each pass.
			msg[0] = y;
			node.put("text", yearFomat.format(msg));
			node.put("value", y);
			node.put("href",
					base
							+ "/sys/notepad/sys_notepad_main/sysNotepadMain.do?method=list&year="
							+ y);
			rtnList.add(node);
		}
	}

	private void loadMonthList(String base, List<Map<String, String>> rtnList,
			String year) throws Exception {
		MessageFormat monthFomat = new MessageFormat(
				ResourceUtil.getString("tree.info.time.month",
						"sys-notepad"));
		String[] msg = new String[] { "" };

		for (String m : getHasDataMonth(year)) {
			Map<String, String> node = new HashMap<String, String>();
			msg[0] = m;
			node.put("text", monthFomat.format(msg));
			node.put("value", m);
			node.put("href",
					base
							+ "/sys/notepad/sys_notepad_main/sysNotepadMain.do?method=list&month="
							+ year + "-" + m);
			node.put("isAutoFetch", "false");
			rtnList.add(node);
		}

	}

	private Set<String> getHasDataMonth(String year) throws Exception {
		List<?> allTime = getAllMonthByYear(year);
		// A value returned more than once by the query appears only once in the set.
		Set<String> month = new TreeSet<String>(comparator);
		Iterator<?> it = allTime.iterator();
		while (it.hasNext()) {
			// The query results are numbers, and toString turns them into the keys that the
			// comparator orders.
			String y = it.next().toString();
			month.add(y);
		}
		return month;

	}
	
	private Set<String> getHasDataYears() throws Exception {
		List<?> allTime = getAllYear();
		Set<String> yeas = new TreeSet<String>(comparator);
		Iterator<?> it = allTime.iterator();
		while (it.hasNext()) {
			String y = it.next().toString();
			yeas.add(y);
		}
		return yeas;

	}
	private List<?> getAllMonthByYear(String year) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("month(sysNotepadMain.docCreateTime)");
		// The where block limits results to the current user and the requested year.
		// Integer.parseInt throws on a non-numeric year.
		hqlInfo.setWhereBlock(getUserWhere() + "and year(sysNotepadMain.docCreateTime) = :year");
		hqlInfo.setParameter("year",Integer.parseInt(year));
		return sysNotepadMainService.findValue(hqlInfo);
	}
	private List<?> getAllYear() throws Exception {
		// The three arguments are the select expression, the where condition and an empty
		// order-by.
		return sysNotepadMainService.findValue("year(sysNotepadMain.docCreateTime)", getUserWhere(), "");
	}
	
	
	private String getUserWhere() {
		// The user id is embedded as a quoted literal here, whereas the list action binds it as a
		// parameter.
		return "sysNotepadMain.docCreator.fdId = '"+ UserUtil.getUser().getFdId() + "'";
	}
}
