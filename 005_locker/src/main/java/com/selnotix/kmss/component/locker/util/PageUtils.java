package com.selnotix.kmss.component.locker.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the pageno, rowsize, orderby and ordertype (down = descending) parameters of a list
 * request into a PageQuery, and a PageQuery into a query.
 */
public class PageUtils {

	/**
	 * An order that is not a list of property paths is left out, so request text never reaches the
	 * query.
	 */
	public static PageQuery newQureyByRequest(HttpServletRequest request) {
		PageQuery query = new PageQuery();
		String pageno = request.getParameter("pageno");
		String rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(pageno)) {
			query.setPageNo(Integer.parseInt(pageno.trim()));
		}
		if (StringUtil.isNotNull(rowsize)) {
			query.setRowSize(Integer.parseInt(rowsize.trim()));
		}
		String orderby = request.getParameter("orderby");
		if (StringUtil.isNotNull(orderby)
				&& orderby.trim().matches("[\\w.]+(\\s*,\\s*[\\w.]+)*")) {
			orderby = orderby.trim();
			if ("down".equalsIgnoreCase(request.getParameter("ordertype"))) {
				orderby += " desc";
			}
			query.setOrderBy(orderby);
		}
		return query;
	}

	public static HQLInfo newHQLInfoByPageQuery(PageQuery query) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(query.getPageNo());
		hqlInfo.setRowSize(query.getRowSize());
		hqlInfo.setOrderBy(query.getOrderBy());
		return hqlInfo;
	}
}
