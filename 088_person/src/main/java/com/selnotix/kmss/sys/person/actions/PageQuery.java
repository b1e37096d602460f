package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Paging by the request's pageno, rowsize, orderby and ordertype parameters, over a query or over
 * a list already in memory.
 */
public class PageQuery {

	/**
	 * The page of the list asked for by the request, also put in the "queryPage" attribute.
	 */
	public static Page findPage(HttpServletRequest request, List<?> list) {
		Page page;
		if (list == null || list.isEmpty()) {
			page = Page.getEmptyPage();
		} else {
			page = new Page();
			page.setPageno(getInt(request.getParameter("pageno"), 1));
			page.setRowsize(getInt(request.getParameter("rowsize"), Page.DEFAULT_ROWSIZE));
			page.setTotalrows(list.size());
			page.excecute();
			page.setList(list.subList(page.getStart(),
					Math.min(page.getEnd() + 1, list.size())));
		}
		request.setAttribute("queryPage", page);
		return page;
	}

	/**
	 * A query holding the page and the order asked for by the request; an order that is not a list
	 * of property names is left out.
	 */
	public static HQLInfo buidPageHQLInfo(HttpServletRequest request) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(getInt(request.getParameter("pageno"), 1));
		hqlInfo.setRowSize(getInt(request.getParameter("rowsize"), Page.DEFAULT_ROWSIZE));
		String orderby = request.getParameter("orderby");
		if (StringUtil.isNotNull(orderby)
				&& orderby.trim().matches("[\\w.]+(\\s*,\\s*[\\w.]+)*")) {
			orderby = orderby.trim();
			if ("down".equalsIgnoreCase(request.getParameter("ordertype"))) {
				orderby += " desc";
			}
			hqlInfo.setOrderBy(orderby);
		}
		return hqlInfo;
	}

	private static int getInt(String value, int defaultValue) {
		if (StringUtil.isNull(value)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
