/*
 * Turns a search page's conditions and order into settings on a service's HQLInfo. buildHQLInfo
 * wraps each entry's property in a RelationCondition and passes them, with the condition's title,
 * through an anonymous ISearchEntry to the plugins' SearchHQLUtil, which does the building.
 * buildHQLOrderBy writes the order clause itself and leaves the HQLInfo untouched when it has
 * nothing to add.
 */
package com.selnotix.kmss.sys.search;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.plugins.interfaces.ISearchEntry;
import com.selnotix.kmss.sys.relation.web.RelationCondition;
import com.selnotix.kmss.sys.search.web.SearchCondition;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.sys.search.web.SearchOrderBy;
import com.selnotix.kmss.sys.search.web.SearchOrderByColumn;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds to a query of a service the conditions (request parameters as in
 * com.selnotix.kmss.plugins.SearchHQLUtil) and the order of a search page.
 */
public class SearchHQLUtil {

	public static void buildHQLInfo(IBaseService service, RequestContext request,
			HQLInfo hqlInfo, final SearchCondition condition) throws Exception {
		// Built once before the call, so the anonymous entry returns this same list on every
		// getConditions call.
		final List conditions = new ArrayList();
		for (Object entry : condition.getEntries()) {
			conditions.add(new RelationCondition(((SearchConditionEntry) entry).getProperty()));
		}
		com.selnotix.kmss.plugins.SearchHQLUtil.buildHQLInfo(service, request, hqlInfo,
				new ISearchEntry() {
					@Override
					public String getTitle() {
						return condition.getTitle();
					}

					@Override
					public List getConditions() {
						return conditions;
					}
				});
	}

	/**
	 * The search's order columns, unless the request gives an orderby.
	 */
	public static void buildHQLOrderBy(IBaseService service, RequestContext request,
			HQLInfo hqlInfo, SearchOrderBy orderBy) {
		// A non-empty orderby parameter, or no order columns, leaves whatever order hqlInfo
		// already has.
		if (StringUtil.isNotNull(request.getParameter("orderby"))
				|| orderBy.getColumns().isEmpty()) {
			return;
		}
		// "down", or "desc" in any case, sorts descending; any other value, null included, sorts
		// ascending.
		String type = "down".equals(orderBy.getOrderType())
				|| "desc".equalsIgnoreCase(orderBy.getOrderType()) ? " desc" : "";
		String alias = ModelUtil.getModelTableName(service.getModelName());
		List<String> orders = new ArrayList<String>();
		for (SearchOrderByColumn column : orderBy.getColumns()) {
			orders.add(alias + "." + column.getProperty().getName() + type);
		}
		// With alias t, columns fdName and fdOrder and type "down", this sets "t.fdName
		// desc,t.fdOrder desc".
		hqlInfo.setOrderBy(StringUtil.join(orders, ","));
	}
}
